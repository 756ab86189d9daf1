/*
 * Reads every contact from the device contacts provider and turns each one into a ContactItem
 * holding its ID, display name and one chosen phone number. The constructor stores the context in
 * a static field that the static getContactList uses, so a ContactDataSource must be constructed
 * before that method is called. For each contact that has a phone number, a second query fetches
 * its phone rows by contact ID.
 */
package za.co.talderex.priviro;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactDataSource {
    /**
     * Shared by all instances; each constructor call replaces it.
     */
    private static Context activity;

    public ContactDataSource (Context activity){
        ContactDataSource.activity = activity;
    }

    public static List<ContactItemInterface> getContactList(){
        String id = "";
        String name = "";
        final ContentResolver contentResolver = activity.getContentResolver();
        List<ContactItemInterface> contactList = new ArrayList<>();
        Cursor cursor =
               contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Iterate every contact in the phone
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String cellphone = "";
                String homePhone = "";
                String workPhone = "";
                String mainPhone = "";
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as a string and parsed; any value above zero triggers
                // the phone query for this contact.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                if (hasPhoneNumber > 0) {
                    Cursor phonesCursor =
                            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                                    null);
                    // If a contact has several numbers of one type, the last row returned wins,
                    // because each match overwrites the variable.
                    while (phonesCursor.moveToNext()) {
                        String phoneNumberValue = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int phoneType = Integer.parseInt(phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                        if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            cellphone = phoneNumberValue;
                        } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                            homePhone = phoneNumberValue;
                        } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                            workPhone = phoneNumberValue;
                        } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                            mainPhone = phoneNumberValue;
                        }
                    }
                    phonesCursor.close();
                }else {
                    cellphone = "";
                    homePhone = "";
                    workPhone = "";
                    mainPhone = "";

                }
                // Picks the main number in the order main, mobile, work, home. For example, a
                // contact with only a mobile and a work number gets the mobile one, and a contact
                // with no number gets an empty string.
                String mainNumber = "";
                if (mainPhone.length() > 0) {
                    mainNumber = mainPhone;
                } else if (cellphone.length() > 0) {
                    mainNumber = cellphone;
                } else if (workPhone.length() > 0) {
                    mainNumber = workPhone;
                } else if (homePhone.length() > 0) {
                    mainNumber = homePhone;
                }
                // Contacts without any number are still added, so the list holds one item per
                // contact row.
                contactList.add(new ContactItem(id, name, mainNumber));

            }
        }
        cursor.close();
        // An empty contacts table skips the loop and returns an empty list.
        return contactList;
    }
}
