/*
 * Static helpers around the system contacts provider, plus small UI checks. loadContact takes a
 * contact URI from a picker, reads the contact's id, phone flag and display name, then finds its
 * first phone number in a second query and stores it all on the task as a URI contact.
 * getContactPhoto reads a thumbnail URI in the same way. The remaining helpers handle the
 * keyboard, screen size, phone text and past deadlines.
 */
package com.belreria.programms.myplan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belreria.programms.myplan.App;
import com.belreria.programms.myplan.model.ContactTask;

import java.util.Date;

public class ContactUtils {

    public static String getContactPhoto(Uri contactUri) {

        ContentResolver cr = App.getInstance().getApplicationContext().getContentResolver();

        String projection[] = new String[] {ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};

        Cursor contactCursor = cr.query(contactUri, projection, null, null, null);

        try {
            // Reads only the first row, so the URI is expected to point at a single contact.
            contactCursor.moveToFirst();

            int uriIdx = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);

            return contactCursor.getString(uriIdx);

        } finally {
            contactCursor.close();
        }
    }

    public static String normalizePhone(String telephone) {

        // Only a leading plus is stripped, and it is checked before trimming, so "+123 " becomes
        // "123" while " +123" keeps its plus. An empty string throws at charAt(0).
        if (telephone.charAt(0) == '+')
            telephone = telephone.substring(1);
        return telephone.trim();
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 makes a plain show request, and a null manager is skipped.
            imm.showSoftInput(view, 0);
        }
    }

    public static boolean isTablet() {
        Configuration config = App.getInstance().getResources().getConfiguration();
        // Both conditions must hold, so a large screen in portrait reports false.
        return (config.smallestScreenWidthDp >= 600
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean loadContact(Uri data, ContactTask task) {
        final String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        ContentResolver cr = App.getInstance().getApplicationContext().getContentResolver();
        long contactId;
        int hasPhone;
        String name, telephone;

        // perform query thru application context
        Cursor cursor = cr.query(data, projection, null, null, null);
        try {
            // move to the first (unique) result
            cursor.moveToFirst();
            /* Extract contact info */
            // contact id value in this query
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            contactId = cursor.getLong(idColumn);
            // hasPhone value indicates, if user has phone numbers
            int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            hasPhone = cursor.getInt(phoneColumn);
            // contact name value
            int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            name = cursor.getString(nameColumn);
        } finally {
            cursor.close();
        }
        // Without the phone flag the task is left unchanged and false is returned, so callers can
        // tell that no number was found.
        if (hasPhone != 1) {
            // current contact has none phone numbers
            return false;
        } else {
            // perform query for contact's phone num by contact id
            StringBuilder contactIdWhereClause =
                    new StringBuilder(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                            .append(" = ?");
            // The contact id is bound through the ? placeholder, so it stays out of the SQL text.
            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                            contactIdWhereClause.toString(),
                            new String[] { String.valueOf(contactId) }, null);
            try {
                // take the first phone number
                phoneCursor.moveToFirst();
                // Column 0 is NUMBER, the only column projected; any further numbers are ignored.
                telephone = phoneCursor.getString(0);
            } finally {
                phoneCursor.close();
            }
            // update current task with got contact info
            task.setUriContact(data.toString(), name, telephone);
            return true;
        }
    }

    public static boolean isPast(Date deadline) {
        Date today = new Date();
        // Returns true only once now is strictly later than the deadline, so a time exactly equal
        // to it is not past.
        return today.after(deadline);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
