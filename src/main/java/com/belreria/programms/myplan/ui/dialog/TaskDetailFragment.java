/*
 * Shows and edits one task, which onCreate loads from storage by the id in the arguments before
 * initViews fills the title, description, topic and deadline widgets. A deadline arrives either
 * from a picker activity (request codes 100 and 101) or from a dialog callback chosen by tag. Each
 * path sets the task's deadline, calls updateDeadlineViews, and then calls saveTask(true).
 * updateDeadlineViews redraws the buttons and also syncs the notify switch, which may reschedule
 * the reminder. When a detail pane is present, SaveWatcher saves and reports every title or
 * description change as it happens; onPause always writes the fields to storage. In read-only mode
 * the complete menu item is removed and every input view is disabled.
 */
package com.belreria.programms.myplan.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.activity.DatePickerActivity;
import com.belreria.programms.myplan.ui.activity.TimePickerActivity;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;
import com.belreria.programms.myplan.ui.dialog.impl.ConfirmDialog;
import com.belreria.programms.myplan.util.ContactUtils;

import java.util.Date;
import java.util.UUID;

public class TaskDetailFragment extends DialogHost implements View.OnClickListener, BaseDialog.Callback {

    private TextView createDateView;
    private TextView topicView;
    private SwitchCompat notifySwitch;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private Button deadlineDateButton;
    private Button deadlineTimeButton;
    private Button removeDeadlineButton;
    private Task task;
    /**
     * Created in initViews only when a detail pane is present and stays null otherwise, which is
     * why saveTask checks isDetailPresent before using it.
     */
    protected SaveWatcher watcher;

    /**
     * Watches the title and description fields and the buttons it is attached to. Every event
     * saves the task and reports it with deadlineChanged false.
     */
    private class SaveWatcher implements TextWatcher, View.OnClickListener {

        /**
         * Writes the edit fields to storage first, so the listener is told about a task that
         * already matches storage.
         */
        private void saveAndNotify(boolean deadlineChanged) {
            saveFields();
            TaskDetailFragment.this.listener.onTaskEdited(task, deadlineChanged);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every keystroke, so each typed character triggers a storage write and a
            // listener call.
            saveAndNotify(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void onClick(View view) {
            saveAndNotify(false);
        }
    }

    /**
     * Task type 1 gives the plain task screen; any other value gives CallTaskDetailFragment.
     */
    public static TaskDetailFragment newInstance(int taskType, UUID taskId) {

        Bundle args = new Bundle();
        // The id is read back under "task_id_arg" in loadTask.
        args.putSerializable("task_id_arg", taskId);

        TaskDetailFragment fragment;
        if (taskType == 1) {
            fragment = new TaskDetailFragment();
        } else {
            fragment = new CallTaskDetailFragment();
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null date gives the primary color, a past date gives red, and a future date gives the
     * accent color.
     */
    private void styleDateButton(Button button, Date date) {
        if (date == null) {
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (ContactUtils.isPast(date)) {
            button.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            button.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    private void showDeadlineDate(Date date) {
        // The pattern gives day, month and four-digit year separated by colons.
        CharSequence charSequence = DateFormat.format("dd:MM:yyyy", date);
        deadlineDateButton.setText(charSequence.toString());
        styleDateButton(deadlineDateButton, date);
    }

    private void openTimePicker() {
        // With no deadline the picker starts from the current moment; its result comes back in
        // onActivityResult with request code 101.
        Date date = task.getDeadlineDate();
        if (date == null) {
            date = new Date();
        }
        Intent intent = TimePickerActivity.newIntent(getActivity(), date, isDetailPresent());
        startActivityForResult(intent, 101);
    }

    private void clearDeadline() {
        // Notification is switched off with the deadline, and any scheduled alarm for the task is
        // cancelled after the views show the empty state.
        task.setDeadlineDate(null);
        task.setNotifyDeadline(false);
        updateDeadlineViews();
        ReminderScheduler.cancelAlarm(getActivity(), task);
    }

    private void onNotifyToggled() {
        // When the switch is turned on, title and description are written to storage before the
        // alarm is scheduled for the task.
        task.setNotifyDeadline(notifySwitch.isChecked());
        if (notifySwitch.isChecked()) {
            saveFields();
            ReminderScheduler.scheduleAlarm(getActivity(), task);
        } else {
            ReminderScheduler.cancelAlarm(getActivity(), task);
        }
    }

    private void rescheduleNotification() {
        // Cancels the task's alarm and schedules it again, so the alarm follows the current
        // deadline.
        ReminderScheduler.cancelAlarm(getActivity(), task);
        ReminderScheduler.scheduleAlarm(getActivity(), task);
    }

    /**
     * Copies both edit fields into the task and writes the whole task, deadline included, to
     * storage.
     */
    private void saveFields() {
        task.setTitle(titleEdit.getText().toString());
        task.setDescription(descriptionEdit.getText().toString());
        AppServices.getInstance().getStorage().updateTask(task);
    }

    private void confirmDelete() {
        String title = getString(R.string.delete_task);
        // This fragment is the callback; a confirm arrives in onDialogActionWithBundle under the
        // tag "delete_dialog_fragment".
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        dialog.setCallback(this);
        dialog.setTitle(title);
        dialog.show(getChildFragmentManager(), "delete_dialog_fragment");
    }

    private void showDeadlineTime(Date date) {
        CharSequence charSequence = DateFormat.format("HH:mm", date);
        deadlineTimeButton.setText(charSequence.toString());
        styleDateButton(deadlineTimeButton, date);
    }

    private void openDatePicker() {
        // With no deadline the picker starts from today; its result comes back with request code
        // 100.
        Date date = task.getDeadlineDate();
        if (date == null) {
            date = new Date();
        }
        Intent intent = DatePickerActivity.createIntent(getActivity(), date, isDetailPresent());
        startActivityForResult(intent, 100);
    }

    private void updateNotifySwitch(Date date) {
        // No deadline leaves the switch off and disabled. With a deadline and notification on, an
        // unchecked switch is only checked, while an already checked one causes a reschedule.
        if (date == null) {
            notifySwitch.setChecked(false);
            notifySwitch.setEnabled(false);
        } else {
            if (!notifySwitch.isEnabled()) {
                notifySwitch.setEnabled(true);
            }
            if (task.isNotifyDeadline()) {
                if (!notifySwitch.isChecked()) {
                    notifySwitch.setChecked(true);
                } else {
                    rescheduleNotification();
                }
            }
        }
    }

    private void setDeadlineColor(int colorId) {
        int color = getResources().getColor(colorId);
        deadlineDateButton.setTextColor(color);
        deadlineTimeButton.setTextColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_detail_fragment, parent, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 100 and 101 match those sent by openDatePicker and openTimePicker.
            case 100:
                Log.d("task_detail_fragment", "DATE picker request code");
                if ((resultCode == Activity.RESULT_OK)) {
                    Log.d("task_detail_fragment", "result ok");
                    Date date = (Date) data.getSerializableExtra("date_arg");
                    Log.d("task_detail_fragment", "new date: " + date);
                    task.setDeadlineDate(date);
                    showDeadlineDate(date);
                    String timeLabel = getString(R.string.time);
                    // If the time button still shows its placeholder, no time has been chosen yet,
                    // so the time picker follows straight after the date. This check must come
                    // before updateDeadlineViews, which replaces the placeholder with the
                    // deadline's time.
                    if (deadlineTimeButton.getText().toString().equals(timeLabel)) {
                        openTimePicker();
                    }
                    updateDeadlineViews();
                    saveTask(true);
                } else {
                    Log.d("task_detail_fragment", "result other");
                    // A cancelled pick still redraws the deadline views from the task's unchanged
                    // deadline.
                    updateDeadlineViews();
                }
                break;
            case 101:
                Log.d("task_detail_fragment", "TIME picker request code");
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("task_detail_fragment", "result ok");
                    Date time = (Date) data.getSerializableExtra("time");
                    Log.d("task_detail_fragment", "new time: " + time);
                    // The returned value replaces the whole deadline, both date and time.
                    task.setDeadlineDate(time);
                    updateDeadlineViews();
                    saveTask(true);
                } else {
                    Log.d("task_detail_fragment", "result other");
                    updateDeadlineViews();
                }
                break;
        }
    }

    @Override
    public void onDialogAction(Dialog dialog, String tag) {
        Log.d("task_detail_fragment", "onNegativeButtonClick, tag: " + tag);
        // A dismissed date or time dialog only redraws the deadline views; a dismissed delete
        // dialog does nothing.
        switch (tag) {
            case "deadline_date_fragment":
                updateDeadlineViews();
                break;
            case "deadline_time_fragment":
                updateDeadlineViews();
                break;
            case "delete_dialog_fragment":
                break;
        }
    }

    @Override
    public void onDialogActionWithBundle(Dialog dialog, String tag, Bundle arguments) {
        Log.d("task_detail_fragment", "onPositiveButtonClick, tag: " + tag);
        switch (tag) {
            case "deadline_date_fragment":
                // Dialogs pass the deadline as milliseconds under "date_arg" or "time_arg"; this
                // branch follows the same order as the date picker result above.
                Date date = new Date(arguments.getLong("date_arg"));
                task.setDeadlineDate(date);
                showDeadlineDate(date);
                String timeTitle = getString(R.string.time);
                if (deadlineTimeButton.getText().toString().equals(timeTitle)) {
                    openTimePicker();
                }
                updateDeadlineViews();
                saveTask(true);
                break;
            case "deadline_time_fragment":
                Date time = new Date(arguments.getLong("time_arg"));
                task.setDeadlineDate(time);
                updateDeadlineViews();
                saveTask(true);
                break;
            case "delete_dialog_fragment":
                // The confirmed delete is handed to the listener; this fragment does not touch
                // storage for it.
                listener.deleteTask(task);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before onCreateView, because initViews reads the task to fill its views.
        loadTask();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.detail_task_menu, menu);
        // Read-only mode removes only the complete item; delete stays in the menu.
        if (ReadOnlyMode.isReadOnly()) {
            menu.removeItem(R.id.action_task_menu_item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCreateDate();
        showCompletedDate();
        updateDeadlineViews();
        if (ReadOnlyMode.isReadOnly()) {
            // Runs after the views are filled, so they show the task but no longer accept input.
            disableViews((ViewGroup) view);
        }
        focusTitleIfEmpty();
    }

    /**
     * Recurses into containers and disables only leaf views; the containers themselves stay
     * enabled.
     */
    protected void disableViews(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableViews((ViewGroup) child);
            } else {
                child.setFocusable(false);
                child.setEnabled(false);
            }
        }
    }

    /**
     * Replaces the task without redrawing any view.
     */
    public void setTaskModel(Task task) {
        this.task = task;
    }

    /**
     * Without a detail pane there is no watcher, so nothing is reported here; the deadline still
     * reaches storage when onPause calls saveFields.
     */
    protected void saveTask(boolean deadlineChanged) {
        if (isDetailPresent()) {
            watcher.saveAndNotify(deadlineChanged);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_task_menu_item:
                listener.completeTask(task);
                break;
            case R.id.delete_task_menu_item:
                confirmDelete();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public Task getTaskModel() {
        return task;
    }

    @Override
    public void scrollToTop() {

    }

    protected void focusTitleIfEmpty() {
        // Only in detail-pane mode, and only when the title is empty, such as for a new task.
        if (isDetailPresent() && titleEdit.getText().toString().isEmpty()) {
            titleEdit.requestFocus();
        }
    }

    protected void showCreateDate() {
        Date date = task.getCreateDate();
        CharSequence createDateString = DateFormat.format("dd MMM yyyy,  HH:mm", date);
        createDateView.setText(createDateString.toString());
    }

    /**
     * Must run after showCreateDate because it reads that text back. It builds two lines: the
     * creation date with its label, then the completion date with its label.
     */
    protected void showCompletedDate() {
        Date date = task.getCompletedDate();
        if (date != null) {
            String createdText = createDateView.getText().toString();
            String createdLabel = getString(R.string.created);
            CharSequence completedDate = DateFormat.format("dd MMM yyyy,  HH:mm", date);
            String doneText = getString(R.string.completed);
            String newText = createdText + " " + createdLabel + "\n" + completedDate.toString() + " " + doneText;
            createDateView.setText(newText);
        }
    }


    protected void updateDeadlineViews() {
        Date deadline = task.getDeadlineDate();
        if (deadline == null) {
            deadlineDateButton.setText(R.string.date);
            deadlineTimeButton.setText(R.string.time);
            // INVISIBLE keeps the button's space in the layout, so the deadline row does not
            // shift.
            removeDeadlineButton.setVisibility(View.INVISIBLE);
            setDeadlineColor(R.color.colorPrimary);
        } else {
            showDeadlineDate(deadline);
            showDeadlineTime(deadline);
            removeDeadlineButton.setVisibility(View.VISIBLE);
            if (ContactUtils.isPast(deadline)) {
                setDeadlineColor(android.R.color.holo_red_light);
            } else {
                setDeadlineColor(R.color.colorAccent);
            }
        }
        updateNotifySwitch(deadline);
    }

    protected void loadTask() {
        Bundle args = getArguments();
        UUID taskId = (UUID) args.getSerializable("task_id_arg");
        task = AppServices.getInstance().getStorage().getTask(taskId, 1);
    }

    protected void initViews(View view) {
        // Without a detail pane the fragment fills the screen, so the action bar gets an up arrow
        // and the edit title.
        if (!isDetailPresent()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit);
        }

        createDateView = view.findViewById(R.id.task_create_date_textview);

        topicView = view.findViewById(R.id.task_topic_textview);
        topicView.setText(task.getTheme());

        titleEdit = view.findViewById(R.id.task_title_edittext);
        titleEdit.setText(task.getTitle());

        descriptionEdit = view.findViewById(R.id.task_description_edittext);
        descriptionEdit.setText(task.getDescription());

        deadlineDateButton = view.findViewById(R.id.task_deadline_date_button);
        deadlineDateButton.setOnClickListener(this);
        deadlineTimeButton = view.findViewById(R.id.task_deadline_time_button);
        deadlineTimeButton.setOnClickListener(this);

        removeDeadlineButton = view.findViewById(R.id.remove_deadline_button);
        removeDeadlineButton.setOnClickListener(this);
        notifySwitch = view.findViewById(R.id.task_notify_deadline_switch);
        notifySwitch.setOnClickListener(this);

        // Watchers are added after setText, so filling the fields does not trigger a save.
        if (isDetailPresent()) {
            watcher = new SaveWatcher();
            titleEdit.addTextChangedListener(watcher);
            descriptionEdit.addTextChangedListener(watcher);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_deadline_date_button:
                openDatePicker();
                break;
            case R.id.task_deadline_time_button:
                openTimePicker();
                break;
            case R.id.remove_deadline_button:
                clearDeadline();
                // Reports the removal as a deadline change once clearDeadline has reset the task.
                saveTask(true);
                break;
            case R.id.task_notify_deadline_switch:
                onNotifyToggled();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause whatever the mode, so edits made without a watcher are stored too.
        saveFields();
    }
}
