/*
 * Detail screen for a contact task, whose contact can be picked from the device contacts or typed
 * in by hand. onViewCreated opens a chooser dialog when the task has no contact. onSelection then
 * either launches the contacts picker, whose result returns in onActivityResult, or opens a manual
 * input dialog answered through onDialogActionWithBundle; each path stores the contact in the
 * task, refreshes the image, name and phone views and saves. The options menu supplies
 * callMenuItem, so refreshContactState runs from onCreateOptionsMenu, and onResume invalidates the
 * menu to repeat it.
 */
package com.belreria.programms.myplan.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.contact.ContactChooserDialog;
import com.belreria.programms.myplan.ui.dialog.contact.InputContactDialog;
import com.belreria.programms.myplan.util.ContactUtils;

import java.util.UUID;

public class CallTaskDetailFragment extends TaskDetailFragment implements MaterialDialog.ListCallback {
    private static final String TAG = CallTaskDetailFragment.class.getSimpleName();

    private ImageView contactImageView;
    private TextView nameView;
    private TextView phoneView;
    private ImageView changeContactImageView;

    /**
     * Set in onCreateOptionsMenu, to a hidden placeholder in read-only mode, so the view updates
     * have an item to enable or disable.
     */
    private MenuItem callMenuItem;

    private ContactChooserDialog createContactDialog;
    private InputContactDialog inputContactDialog;

    /**
     * The contact is loaded into the task first, so the name and phone read back below are the new
     * values. A contact without a number leaves the task and the views as they were.
     */
    private void handleContactUri(Uri contactUri) {
        if (ContactUtils.loadContact(contactUri, getTask()))
            updateContactViews(ContactUtils.getContactPhoto(contactUri), getTask().getContactName(),
                    getTask().getTelephone());
    }

    /**
     * A null photo shows the placeholder person image. The phone is normalized only for display;
     * this method leaves the task's stored number untouched. A contact enables the call item and
     * shows the change-contact icon, the reverse of clearContact.
     */
    private void updateContactViews(String photoUri, String name, String telNumber) {
        if (photoUri != null)
            contactImageView.setImageURI(Uri.parse(photoUri));
        else
            contactImageView.setImageResource(R.drawable.person_drawable);
        nameView.setText(name);

        telNumber = ContactUtils.normalizePhone(telNumber);
        phoneView.setText(telNumber);

        callMenuItem.setEnabled(true);
        changeContactImageView.setVisibility(View.VISIBLE);
    }

    /**
     * There are three cases. A typed-in contact shows its saved name and number without a photo, a
     * picked contact is reloaded from its stored contact URI, and a task with neither shows the
     * empty add-contact state.
     */
    private void refreshContactState() {
        if (getTask().isPhoneContact()) {
            updateContactViews(null, getTask().getContactName(), getTask().getTelephone());
        } else {
            if (getTask().isUriContact()) {
                handleContactUriString(getTask().getContactUri());
            } else {
                clearContact();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calltask_detail_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 380, the code pickContact uses, is handled. A
        // cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 380:
                    if (data != null) {
                        handleContactUri(data.getData());
                        saveTask(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void loadTask() {
        // The id comes from the arguments under task_id_arg. The type 2 is the same value
        // TaskActivity treats as a contact task, and getTask casts the result to ContactTask.
        setTaskModel(AppServices.getInstance().getStorage()
                .getTask((UUID) getArguments().get("task_id_arg"), 2));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        contactImageView = view.findViewById(R.id.calltask_detail_contact_imageview);
        // Both the contact image and the change-contact icon route to onClick, which opens the
        // chooser.
        contactImageView.setOnClickListener(this);
        nameView = view.findViewById(R.id.calltask_detail_name_et);
        phoneView = view.findViewById(R.id.calltask_detail_telephone_et);
        changeContactImageView = view.findViewById(R.id.calltask_detail_change_contact_img);
        changeContactImageView.setOnClickListener(this);

    }

    public ContactTask getTask() {
        return (ContactTask) super.getTaskModel();
    }

    private void onContactImageClicked() {
        showCreateContactDialog();
        setUserVisibleHint(false);

    }

    @Override
    public void onDialogAction(Dialog dialog, String tag) {
        super.onDialogAction(dialog, tag);
        switch (tag) {
            case "create_contact_dialog":
            case "input_contact_dialog":
                // Plain actions from either contact dialog only dismiss it. Entered data arrives
                // through onDialogActionWithBundle.
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDialogActionWithBundle(Dialog dialog, String tag, Bundle args) {
        super.onDialogActionWithBundle(dialog, tag, args);
        if (tag.equals("input_contact_dialog")) {
            final TextInputEditText nameInputEt = dialog.findViewById(R.id.in_cont_d_name_et);
            final TextInputEditText phoneInputEt = dialog.findViewById(R.id.in_cont_d_phone_et);

            String name = nameInputEt.getText().toString().trim();
            String phone = phoneInputEt.getText().toString().trim();

            // An empty phone leaves the task and the views unchanged, while the name may be empty.
            if (!TextUtils.isEmpty(phone)) {
                getTask().setPhoneContact(name, phone);
                updateContactViews(null, name, phone);
                saveTask(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Outside read-only mode the existing action item becomes the call button. In read-only
        // mode an invisible item stands in, so callMenuItem is set before refreshContactState runs
        // below.
        if (!ReadOnlyMode.isReadOnly()) {
            callMenuItem = menu.findItem(R.id.action_task_menu_item);
            callMenuItem.setIcon(R.drawable.ic_call);
        } else
            callMenuItem = menu.add("").setVisible(false);
        refreshContactState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read-only mode disables the views. Otherwise the chooser opens only when the task has no
        // contact, no detail pane is present and neither contact dialog exists yet. A dialog can
        // already exist after recreation, when the child fragment manager restores it, and this
        // check stops a second copy from being stacked.
        if (ReadOnlyMode.isReadOnly()) {
            disableViews((ViewGroup) view);
        } else if (!getTask().hasContact() && !isDetailPresent()
                && getChildFragmentManager().findFragmentByTag("create_contact_dialog") == null
                && getChildFragmentManager().findFragmentByTag("input_contact_dialog") == null) {
            // Ask for a contact right away when the task has none yet
            showCreateContactDialog();
        }
    }

    private void showCreateContactDialog() {
        createContactDialog = new ContactChooserDialog();
        createContactDialog.show(
                getChildFragmentManager(),
                "create_contact_dialog");
    }

    private void showInputContactDialog() {
        inputContactDialog = new InputContactDialog();
        inputContactDialog.show(
                getChildFragmentManager(),
                "input_contact_dialog");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch(v.getId()) {
            case R.id.calltask_detail_contact_imageview:
            case R.id.calltask_detail_change_contact_img:
                onContactImageClicked();

                break;
        }
    }

    @Override
    public Task getTaskModel() {
        return getTask();
    }

    @Override
    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Item 0 of the chooser list picks from the device contacts, and any other item opens
        // manual input.
        if (which == 0)
            pickContact();
        else
            showInputContactDialog();
    }

    private void clearContact() {
        contactImageView.setImageResource(R.drawable.add_contact_drawable);
        nameView.setText("");
        phoneView.setText("");
        callMenuItem.setEnabled(false);
        changeContactImageView.setVisibility(View.GONE);
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 380);
    }

    private void handleContactUriString(String s) {
            handleContactUri(Uri.parse(s));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the menu calls onCreateOptionsMenu again, which refreshes the contact views
        // from the task's current data.
        getActivity().invalidateOptionsMenu();
    }
}
