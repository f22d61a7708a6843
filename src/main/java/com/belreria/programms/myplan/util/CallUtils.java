/*
 * Android helpers for calling a contact task's number and for requesting and checking the two
 * runtime permissions this needs, reading contacts and placing calls.
 */
package com.belreria.programms.myplan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.ContactTask;

public class CallUtils {
    private static final String TAG = CallUtils.class.getSimpleName();

    private CallUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        // Request contacts and call permissions
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void callContact(Context context, ContactTask task) {
        // The telephone must be set, since concat throws on a null argument.
        Uri uri = Uri.parse("tel:".concat(task.getTelephone()));
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The new-task flag lets the call start from a context that is not an Activity, such as
        // the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (SecurityException ex) {
            Toast.makeText(context, R.string.call_permission_exception, Toast.LENGTH_SHORT).show();
        }

    }

    public static boolean hasPermissions(Activity activity) {
        int result_call = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        int result_contacts = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        // Returns true only when both permissions are granted, the same pair that
        // requestPermissions asks for.
        return (result_call == PackageManager.PERMISSION_GRANTED
                && result_contacts == PackageManager.PERMISSION_GRANTED);
    }

}
