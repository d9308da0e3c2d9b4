/*
 * Declares an empty public class in util.data with no members.
 */
package util.data;

public class BitStream 
{
}
