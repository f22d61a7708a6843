/*
 * Exercises call tasks from end to end. A call task is added from the main screen and its contact
 * is filled by picking one from AddressBook or by typing it. The test then checks the rows the
 * main list shows. It calls through the row button, the detail menu item and a reminder's action,
 * and each of these also completes the task. AddressBook answers contact queries only in the tests
 * that register it under ContactsContract.AUTHORITY. contactRules checks ContactUtils and
 * ContactTask directly.
 */
package com.belreria.programms.myplan;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.activity.TaskActivity;
import com.belreria.programms.myplan.ui.dialog.CallTaskDetailFragment;
import com.belreria.programms.myplan.util.ContactUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallsTest extends AppTestBase {

    /** The phone's address book: contact 7 has a number, contact 8 has none. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries are matched first because their URI does not end in a numeric id, so
            // ContentUris.parseId below would throw on them. The contact id arrives as the first
            // selection argument, and only "7" yields a number.
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
                if (args[0].equals("7")) phones.addRow(new Object[]{"+1 555 0100"});
                return phones;
            }
            // Any other URI is read as a single contact whose id is its last segment. Id 7 gives
            // HAS_PHONE_NUMBER 1 and "Ann Lee"; every other id gives 0 and "No Phone".
            long id = ContentUris.parseId(uri);
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
            contacts.addRow(new Object[]{id, id == 7 ? 1 : 0, id == 7 ? "Ann Lee" : "No Phone", null});
            return contacts;
        }

        /**
         * The provider is only read, so every write returns null or 0 and changes nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addingCallTaskAsksForPermissionsFirst() {
        MainActivity activity = startMain().get();
        // No permissions are granted here, so the first activity started is the permission
        // request. It asks for READ_CONTACTS before CALL_PHONE, and no call task is stored.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, addCallTask(activity).getAction());
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(storage().getCallTasks().isEmpty());
    }

    @Test
    public void pickedContactFillsTaskAndRowCallButtonCallsAndCompletes() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        grantCallPermissions();
        ActivityController<MainActivity> main = startMain();
        Intent detail = addCallTask(main.get());
        // 2 is the task type the detail screen receives for a call task; the same value selects
        // ContactTask in storage lookups.
        assertEquals(2, detail.getIntExtra("task_type_arg", 0));
        // Main is paused and stopped before the detail screen is built, as when one activity
        // covers another. Restarting it after the detail screen is destroyed is what brings the
        // new task into its list.
        main.pause().stop();
        ActivityController<TaskActivity> screen = Robolectric.buildActivity(TaskActivity.class, detail).setup();
        idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CallTaskDetailFragment);

        // Row 0 of the chooser starts ACTION_PICK on the contacts URI for a result.
        chooseContactWay(0);
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // a contact without a number leaves the task and the screen as they were
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
        assertEquals("", ((TextView) screen.get().findViewById(R.id.calltask_detail_name_et)).getText().toString());
        // Contact 8 has no number, so the name stays empty; tapping the contact image opens the
        // chooser again for a second pick.
        screen.get().findViewById(R.id.calltask_detail_contact_imageview).performClick();
        idle();
        chooseContactWay(0);
        pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("Ann Lee", ((TextView) screen.get().findViewById(R.id.calltask_detail_name_et)).getText().toString());
        // The field shows "1 555 0100", while the provider holds "+1 555 0100"; the call below
        // still dials the form with "+".
        assertEquals("1 555 0100", ((TextView) screen.get().findViewById(R.id.calltask_detail_telephone_et)).getText().toString());
        screen.pause().stop().destroy();

        main.restart().start().resume();
        idle();
        RecyclerView list = currentList(main.get());
        // A task without a deadline makes a single group, so the list has no header row. Its one
        // row reads "to", the name, the number and the topic.
        assertEquals(Collections.singletonList("to Ann Lee 1 555 0100 General"), rows(list));
        // a second call task's row shows only its own texts, also in a row that showed the first
        ContactTask numberOnly = new ContactTask("General");
        // A call task with an empty name and only a number; its row below shows just the number
        // and the topic.
        numberOnly.setPhoneContact("", "601 000 111");
        storage().insertTask(numberOnly);
        ContactTask noContact = new ContactTask("General");
        noContact.setTitle("Ask about rent");
        noContact.setDescription("Before noon");
        storage().insertTask(noContact);
        // Pausing and resuming makes the main screen read storage again. The rows then run from
        // the last inserted task to the first.
        main.pause().resume();
        idle();
        assertEquals(Arrays.asList("Ask about rent Before noon General", "601 000 111 General",
                "to Ann Lee 1 555 0100 General"), rows(list));
        // Row 2 belongs to Ann Lee. Its action button starts ACTION_CALL with the number as the
        // provider holds it and completes only that call task.
        list.getChildAt(2).findViewById(R.id.task_item_action_button).performClick();
        idle();
        Intent call = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0100", call.getDataString());
        assertEquals(1, storage().getCompletedCallTasks().size());
    }

    @Test
    public void typedContactIsTakenOnlyWithANumberAndDetailCallItemCalls() {
        grantCallPermissions();
        ContactTask task = new ContactTask("General");
        storage().insertTask(task);
        ActivityController<TaskActivity> screen = Robolectric.buildActivity(TaskActivity.class,
                TaskActivity.newIntent(app(), task.getUuid(), 2)).setup();
        idle();
        TextView name = screen.get().findViewById(R.id.calltask_detail_name_et);

        // The blank number " " goes first: the typed contact is refused and the name stays empty.
        // The contact image then reopens the chooser, so the second pass can enter "555 0199".
        for (String number : new String[]{" ", "555 0199"}) {
            chooseContactWay(1);
            MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.in_cont_d_name_et)).setText("Bob");
            ((EditText) input.findViewById(R.id.in_cont_d_phone_et)).setText(number);
            input.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            if (number.trim().isEmpty()) {
                assertEquals("", name.getText().toString());
                screen.get().findViewById(R.id.calltask_detail_contact_imageview).performClick();
                idle();
            }
        }
        assertEquals("Bob", name.getText().toString());

        // The menu item dials the typed number and finishes the screen. It stores the task as
        // completed, still as a phone contact; findTask's true flag looks among completed tasks.
        shadowOf(screen.get()).clickMenuItem(R.id.action_task_menu_item);
        Intent call = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("tel:555 0199", call.getDataString());
        ContactTask done = (ContactTask) storage().findTask(task.getUuid(), 2, true);
        assertTrue(done.isPhoneContact());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void reminderCallActionCallsTheContact() throws Exception {
        grantCallPermissions();
        ContactTask task = new ContactTask("General");
        task.setPhoneContact("Ann", "+1 555 0100");
        task.setDeadlineDate(new Date());
        storage().insertTask(task);
        // The notification is built directly instead of waiting for an alarm. For a call task its
        // first action is "Call", and sending it both dials and completes the task.
        android.app.Notification notification =
                com.belreria.programms.myplan.data.NotificationFactory.buildTaskNotification(app(), task);
        assertEquals("Call", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals("tel:+1 555 0100", shadowOf(app()).getNextStartedActivity().getDataString());
        assertEquals(1, storage().getCompletedCallTasks().size());
    }

    @Test
    public void contactRules() {
        // Surrounding spaces are trimmed: "+1 555 0100 " loses its "+", while a bare " +1" keeps
        // it.
        assertEquals("1 555 0100", ContactUtils.normalizePhone("+1 555 0100 "));
        assertEquals("+1", ContactUtils.normalizePhone(" +1"));

        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ContactTask task = new ContactTask("General");
        // Contact 8 has no number, so loadContact returns false and leaves the task without a
        // contact.
        assertFalse(ContactUtils.loadContact(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8), task));
        assertFalse(task.hasContact());

        task.setUriContact("content://contacts/7", "Ann", "1");
        assertTrue(task.isUriContact());
        // Setting a phone contact replaces the earlier URI contact and clears its URI.
        task.setPhoneContact("Bob", "2");
        assertTrue(task.isPhoneContact() && task.hasContact() && !task.isUriContact());
        assertNull(task.getContactUri());
        // The copy constructor keeps the contact kind but gives the copy a new uuid.
        ContactTask copy = new ContactTask(task);
        assertTrue(copy.isPhoneContact());
        assertFalse(copy.getUuid().equals(task.getUuid()));
    }
}
