/*
 * Shows the input_contact_dialog layout with Save and Cancel buttons, and both report to the
 * callback that BaseDialog resolves.
 */
package com.belreria.programms.myplan.ui.dialog.contact;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;

public class InputContactDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.input_contact)
                .customView(R.layout.input_contact_dialog, false)
                .positiveText(R.string.save)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, action) ->
                        callback.onDialogActionWithBundle(dialog, getTag(), null))
                .onNegative((dialog, action) -> callback.onDialogAction(dialog, getTag()))
                .build();
    }
}
