/*
 * Prompts for a new name for an existing topic, which is passed in through the arguments. A
 * non-empty entry is sent to the BaseDialog callback with both the old and the new title.
 */
package com.belreria.programms.myplan.ui.dialog.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.belreria.programms.myplan.R;

public class RenameTopicDialog extends BaseDialog {

    public static RenameTopicDialog newInstance(String oldTopicTitle) {
        Bundle args = new Bundle();
        args.putString("topic_arg", oldTopicTitle);
        RenameTopicDialog dialog = new RenameTopicDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments exist only when the dialog was built through newInstance.
        String oldTopicTitle = getArguments().getString("topic_arg");

        // The layout's root view has to be an EditText, or this cast throws.
        EditText editText = (EditText)LayoutInflater.from(getActivity()).inflate(R.layout.rename_topic_dialog, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rename_to, oldTopicTitle))
                .setView(editText)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newTopicTitle = editText.getText().toString();
                        // An empty entry sends nothing to the callback; text made only of spaces
                        // still gets through.
                        if (!newTopicTitle.isEmpty()) {
                            Bundle args = new Bundle();
                            // Renaming "Work" to "Office", for example, sends topic_arg=Work and
                            // new_topic_arg=Office.
                            args.putString("topic_arg", oldTopicTitle);
                            args.putString("new_topic_arg", newTopicTitle);

                            callback.onDialogActionWithBundle(getDialog(), getTag(), args);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
