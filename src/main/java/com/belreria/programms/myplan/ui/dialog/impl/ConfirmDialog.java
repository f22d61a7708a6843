/*
 * Shows a yes/no confirmation titled with the inherited title. Yes hands the fragment arguments
 * back to the callback, and No reports a plain action with the tag.
 */
package com.belreria.programms.myplan.ui.dialog.impl;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

public class ConfirmDialog extends BaseDialog {

    private static final String TAG = ConfirmDialog.class.getSimpleName();

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }
    // This method creates if you passed the data object to the dialog using args
    public static ConfirmDialog newInstanceWithArgs(Bundle args) {
        ConfirmDialog cd = new ConfirmDialog();
        cd.setArguments(args);
        return cd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getContext())
                .title(title)
                .positiveText(android.R.string.yes)
                .onPositive((dialog, positiveAction) -> {
                    Log.d(TAG,"onPositive");
                    // The bundle is null for instances made with newInstance(), since they never
                    // get arguments.
                    callback.onDialogActionWithBundle(dialog, getTag(), getArguments());
                })
                .negativeText(android.R.string.no)
                .onNegative((dialog, negativeAction) -> {
                    Log.d(TAG,"onNegative");
                    callback.onDialogAction(dialog, getTag());
                })
                .build();
    }
}
