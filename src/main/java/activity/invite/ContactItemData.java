/*
 * Holds one contact's display name, phone number and chosen flag as public fields, with no
 * behavior.
 */
package activity.invite;

public class ContactItemData {
	public String name;
	public String number;
	public boolean check;
}
