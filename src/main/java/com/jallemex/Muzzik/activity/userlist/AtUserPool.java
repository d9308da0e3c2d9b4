/*
 * Keeps the chosen names in one lazily created static list shared by every caller in the process.
 * AtList clears it on create and toggles names in it. getAtUsers returns that live list itself.
 */
package com.jallemex.Muzzik.activity.userlist;

import java.util.ArrayList;

public class AtUserPool {
	static ArrayList<String> users = null;
	
	private static ArrayList<String> getUsers() {
		if ( users == null ) {
			users = new ArrayList<String>();
		}
		return users;
	}
	
	public static int size() {
		return getUsers().size();
	}
	
	public static void clear() {
		getUsers().clear();
	}
	
	public static void addUser(String key) {
		getUsers().add(key);
	}
	
	/**
	 * Removes only the first matching entry, so a name added twice needs two deletes.
	 */
	public static void deleteUser(String key) {
		int size = getUsers().size();
		for (int i = 0; i < size; i++) {
			if ( getUsers().get(i).equals(key) ) {
				getUsers().remove(i);
				break;
			}
		}
	}
	
	public static boolean isContain(String key) {
		boolean isContain_ = false;
		if ( getUsers().size() > 0 ) {
			for ( String item : getUsers() ) {
				if ( item.equals(key) == true ) {
					isContain_ = true;
					break;
				}
			}
		}
		return isContain_;
	}
	
	public static ArrayList<String> getAtUsers() {
		getUsers();
		return users;
	}
	
	
}
