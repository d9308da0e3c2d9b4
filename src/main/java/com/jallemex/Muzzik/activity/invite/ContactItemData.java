/*
 * Plain holder for one contact's name, phone number and selected flag.
 */
package com.jallemex.Muzzik.activity.invite;

public class ContactItemData {
	public boolean check;
	public String name;
	public String number;
}
