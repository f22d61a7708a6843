/*
 * Asks for a new topic name in an EditText. On OK the text goes to the BaseDialog callback in a
 * bundle under "topic_title_arg". The keyboard opens when the dialog is shown and is hidden when
 * the dialog is cancelled.
 */
package com.belreria.programms.myplan.ui.dialog.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.util.ContactUtils;

public class CreateTopicDialog extends BaseDialog {

    public static CreateTopicDialog newInstance() {
        Bundle args = new Bundle();
        CreateTopicDialog dialog = new CreateTopicDialog();
        // The empty bundle is never read by this dialog; the result travels in a fresh bundle
        // built on click.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.create_topic_dialog, null);
        EditText editText = contentView.findViewById(R.id.create_topic_dialog_edittext);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_topic_dialog_title)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read at click time, and an empty entry is still sent
                                // as an empty string.
                                String topicTitle = editText.getText().toString();
                                Bundle args = new Bundle();
                                args.putString("topic_title_arg", topicTitle);

                                // The fragment's own dialog is passed, not the DialogInterface
                                // given to the listener.
                                callback.onDialogActionWithBundle(getDialog(), getTag(), args);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The keyboard is opened only once the window is showing, so the EditText can take focus.
        dialog.setOnShowListener(d -> ContactUtils.showKeyboard(editText));
        // This runs on cancel, for example on a back press.
        dialog.setOnCancelListener(d -> ContactUtils.hideKeyboard(editText));

        return dialog;
    }
}
