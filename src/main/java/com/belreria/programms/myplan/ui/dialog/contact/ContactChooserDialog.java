/*
 * Shows a two-item list dialog, one item to pick a contact and one to type one in. A tapped item
 * goes to a MaterialDialog.ListCallback found on the parent fragment or the hosting context, while
 * Cancel goes through the callback that BaseDialog resolves. onAttach has to run before
 * onCreateDialog, because the builder passes listCallback in as the item handler.
 */
package com.belreria.programms.myplan.ui.dialog.contact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.ui.dialog.DialogHost;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;

public class ContactChooserDialog extends BaseDialog {

    private MaterialDialog.ListCallback listCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            try {
                // With no parent fragment, the cast of null succeeds, so the finally block below
                // then takes the context instead.
                listCallback = (MaterialDialog.ListCallback) getParentFragment();
            } catch (ClassCastException e) {
                listCallback = (MaterialDialog.ListCallback) context;
            } finally {
                // The finally block runs on every path, but it only steps in when the field is
                // still null.
                if (listCallback == null) {
                    listCallback = (MaterialDialog.ListCallback) context;
                }
            }
        } catch (ClassCastException ce) {
            // Reached when context does not implement MaterialDialog.ListCallback either.
            throw new ClassCastException(getString(R.string.parent_implementation_exception, DialogHost.ParentCallback.class.getSimpleName()));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.contact_d_title)
                .items(new CharSequence[]{getString(R.string.pick_contact), getString(R.string.input_contact)})
                .itemsCallback(listCallback)
                .negativeText(android.R.string.cancel)
                .onNegative((dialog, which) -> callback.onDialogAction(dialog, getTag()))
                .build();
    }
}
