package com.belreria.programms.myplan.ui.dialog.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.ui.dialog.DialogHost;

public abstract class BaseDialog extends DialogFragment {

    public interface Callback {
        /**
         * Performs a dialog action
         * @param dialog Dialog that performs the action
         * @param tag Action tag
         */
        void onDialogAction(Dialog dialog, String tag);
        /**
         * Performs a dialog action with some parameters
         * @param dialog Dialog that performs the action
         * @param tag Action tag
         * @param bundle Parameters
         */
        void onDialogActionWithBundle(Dialog dialog, String tag, Bundle bundle);
    }

    protected final String tag = getClass().getSimpleName();
    protected Callback callback;
    protected String title;
    /**
     * Defaults apply only when no saved state is restored over them.
     */
    protected int negativeTextId = android.R.string.no,
            positiveTextId = android.R.string.yes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            try {
                // Order of lookup: the parent fragment first, then the activity when the cast fails or
                // there is no parent fragment.
                callback = (Callback)getParentFragment();
            } catch (ClassCastException e) {
                callback = (Callback)getActivity();
            }
            if (callback == null)
                callback = (Callback)getActivity();
        } catch (ClassCastException ce) {
            // Thrown when neither object implements Callback.
            throw new ClassCastException(getString(R.string.parent_implementation_exception, DialogHost.ParentCallback.class.getSimpleName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState. A missing key reads as null or 0,
        // not as the defaults above.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            positiveTextId = savedInstanceState.getInt("positive_text_id");
            negativeTextId = savedInstanceState.getInt("negative_text_id");
        }
    }

    /**
     * A method which allows the user to pass a callback object implementing action result handler
     * @param callback Callback implementation
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Let's the user to set the dialog title
     * @param title Dialog title string
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Subclass click handlers use callback without a null check, so it must be set again
        // before they can fire.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("positive_text_id", positiveTextId);
        outState.putInt("negative_text_id", negativeTextId);
    }
}
