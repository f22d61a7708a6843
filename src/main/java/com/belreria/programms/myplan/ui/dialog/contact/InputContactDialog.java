package com.belreria.programms.myplan.ui.dialog.contact;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.f;
import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;

public class InputContactDialog extends BaseDialog {

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new f.a(m())
                .a(R.string.input_contact)
                .a(R.layout.input_contact_dialog, false)
                .b(R.string.save)
                .c(android.R.string.cancel)
                .a((dialog, action) ->
                        callback.onDialogActionWithBundle(dialog, i(), null))
                .b((dialog, action) -> callback.onDialogAction(dialog, i()))
                .b();
    }
}
