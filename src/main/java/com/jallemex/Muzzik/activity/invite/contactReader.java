/*
 * Reads the device contacts through the contacts content provider and flattens them into one row
 * per phone number, each holding the name, the number and, when one exists, the contact photo.
 * read(Activity, Handler) stores the activity and handler and then builds the list, while the
 * no-argument read() reuses the stored activity. As each row is built, its name, number and
 * contact id are also posted as a Bundle to the stored handler, if there is one. The list is
 * rebuilt on every read and kept for getContactListSize.
 */
package com.jallemex.Muzzik.activity.invite;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class contactReader 
{
		/**
		 * Keys used both in each row map and in each posted bundle; the provider never sees these
		 * strings.
		 */
		public static final String kname = "ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME";
		public static final String knumber = "ContactsContract.CommonDataKinds.Phone.NUMBER";
		public static final String kheadimg = "ContactsContract.CommonDataKinds.Photo.PHOTO";
		Activity father ;
		LinkedList<HashMap<String, Object>> list;
	    /**
	     * COL_NAME and COL_HAS_PHONE index the selectCol projection, and COL_PHONE_NUMBER indexes
	     * selPhoneCols, where NUMBER comes first.
	     */
	    private static final int    COL_NAME = 0;
	    private static final int    COL_HAS_PHONE = 1;
	    private static final int    COL_ID = 2;
	    private static final int    COL_PHONE_NUMBER = 0;
	    private String selPhoneCols[] = new String[] {Phone.NUMBER, Phone.DISPLAY_NAME,Phone.TYPE,ContactsContract.CommonDataKinds.Photo.PHOTO};
	    String selectCol[] = new String[] {
	             ContactsContract.Contacts.DISPLAY_NAME,
	             ContactsContract.Contacts.HAS_PHONE_NUMBER,
	             ContactsContract.Contacts.PHOTO_ID,
	             ContactsContract.Contacts._ID
	           };
	    Handler message_queue = null;
	
		/**
		 * Call this at least once before read(), which reuses the activity stored here; a null
		 * handler only turns off message posting.
		 */
		public LinkedList<HashMap<String, Object>> read( Activity act, Handler msg_queue )
		{
			father = act ;
			message_queue = msg_queue;
			getContactList();
			return list;
		}
		public LinkedList<HashMap<String, Object>> read()
		{
			// Before any read(Activity, Handler) there is no activity to query with, so an empty
			// list is returned and the list field is left untouched.
			if( father == null ){
				return new LinkedList<HashMap<String, Object>>();
			}else{
				getContactList();
			}
			return list;
		}
	   private void getContactList()
	   {
			 // Drops contacts with a null or empty display name or a null has-phone flag; results
			 // come back sorted by localized name.
			 String select = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
	               + ContactsContract.Contacts.HAS_PHONE_NUMBER + " NOTNULL) AND ("
	               + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";
	    	 
	    	// Each call starts a new list, so repeated reads never pile up duplicate rows.
	    	list = new LinkedList<HashMap<String, Object>>();
	        Cursor cursor = father.getContentResolver().query(
	        			ContactsContract.Contacts.CONTENT_URI,
	        			selectCol,
	                     select,
	                     null,
	                     ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	        
	        cursor.moveToFirst();
	        
	        while(!cursor.isAfterLast())
	        {
	            int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
	            int hasPhone = cursor.getInt(COL_HAS_PHONE);
	            
	            // Only contacts flagged with a phone number get the second query, one per contact.
	            if(hasPhone>0)
	            {
	            	String contactName = cursor.getString(COL_NAME);
	            	Cursor phones = father.getContentResolver().query(Phone.CONTENT_URI, selPhoneCols,
	                        Phone.CONTACT_ID + " = " + contactId, null, null );
	            	Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId); 
	            	// The photo is decoded once per contact and the same Drawable is shared by all
	            	// of that contact's rows.
	            	InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(father.getContentResolver(),uri);
	            	Drawable head = Drawable.createFromStream(input, null);
	            	if( input != null ){
	            		try { input.close(); } catch (IOException e) { }
	            	}
	            	// A contact with two numbers yields two rows and two messages that share its
	            	// name and contact id.
	            	if( phones.moveToFirst() )
	            	{
	                do{
	                    String phoneNumber = phones.getString( COL_PHONE_NUMBER);
	                    HashMap<String, Object> row =new HashMap<String, Object>();
	                    row.put(kname, contactName);
	                    row.put(knumber,phoneNumber);
	                    if( head != null ){
	                    	row.put(kheadimg, head);
	                    }
	                    list.add(row);
	                    // each number is posted to the handler as a bundle
	                    Bundle bun  = new Bundle();
	                    bun.putString(kname, contactName);
	                    bun.putString(knumber, phoneNumber);
	                    bun.putInt("contactId", contactId);
	                    if( this.message_queue != null){
	                    	// The receiver reads the bundle from msg.obj using kname, knumber and
	                    	// "contactId".
	                    	Message msg = new Message();
	                    	msg.obj = bun;
	                    	this.message_queue.sendMessage( msg );
	                    }
	                }while(phones.moveToNext());
	            	}
	            	// The phone cursor is closed before moving on to the next contact.
	            	phones.close();
	               
	            }
	            cursor.moveToNext();
	        }

	               
	        cursor.close();
	        
	  }
	   /**
	    * Returns 0 before the first list is built; otherwise it gives the size of the most
	    * recently built list.
	    */
	   public int getContactListSize(){
           if( list == null ) return 0;
           else
        	   return list.size();
       }
}
