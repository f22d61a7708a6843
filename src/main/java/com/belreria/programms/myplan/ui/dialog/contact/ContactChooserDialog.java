package com.belreria.programms.myplan.ui.dialog.contact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.f;
import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.ui.dialog.DialogHost;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;

/**
 * Sends taps on the list items to listCallback and the cancel button to the base callback.
 */
public class ContactChooserDialog extends BaseDialog {

    private f.e listCallback;

    @Override
    public void a(Context context) {
        super.a(context);

        try {
            try {
                // A null result casts without error and is replaced from context in the finally
                // block; a failed cast falls back to context in the catch.
                listCallback = (f.e) r();
            } catch (ClassCastException e) {
                listCallback = (f.e) context;
            } finally {
                if (listCallback == null) {
                    listCallback = (f.e) context;
                }
            }
        } catch (ClassCastException ce) {
            // Reached when context does not implement f.e either.
            throw new ClassCastException(a(R.string.parent_implementation_exception, new Object[]{DialogHost.ParentCallback.class.getSimpleName()}));
        }
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new f.a(m())
                .a(R.string.contact_d_title)
                .a(new CharSequence[]{a(R.string.pick_contact), a(R.string.input_contact)})
                .a(listCallback)
                .c(android.R.string.cancel)
                .b((dialog, which) -> callback.onDialogAction(dialog, i()))
                .b();
    }
}
