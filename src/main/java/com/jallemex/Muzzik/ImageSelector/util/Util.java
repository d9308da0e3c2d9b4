/*
 * Tells whether s is null, empty or only whitespace: "  " gives true, " a " false.
 */
package com.jallemex.Muzzik.ImageSelector.util;

public class Util {

	public static boolean isNullOrWhiteSpace(String s) {
		return s == null || s.trim().length() == 0;
	}
}
