/*
 * Gives activities one shared setup path and empty defaults for the callbacks that fragments and
 * dialogs call on their host. onCreate inflates the layout named by getLayoutId and installs the
 * view with id toolbar as the action bar, so any overriding layout must contain that view. Every
 * ParentCallback method except onTaskEdited gets an empty body here, which keeps the class
 * abstract; subclasses override only the callbacks they act on.
 */
package com.belreria.programms.myplan.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.DialogHost;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;

public abstract class BaseActivity extends AppCompatActivity implements DialogHost.ParentCallback,
        BaseDialog.Callback {
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public void onTaskSelected(Task taskModel) { }

    @Override
    public void onDialogAction(Dialog dialog, String tag) {
    }

    @Override
    public void onDialogActionWithBundle(Dialog dialog, String tag, Bundle args) {
    }

    @Override
    public void deleteTopic(String topic) {

    }

    @Override
    public void createTask(String topic, int taskType) {

    }

    @Override
    public void onTopicRenamed(String oldTopic, String newTopic) {

    }

    @Override
    public void completeTask(Task task) {

    }

    @Override
    public void openTopic(String topic) {

    }

    @Override
    public void deleteTask(Task task) { }

    @Override
    public void showAddButton() {

    }

    @Override
    public void hideAddButton() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Default layout. Subclasses may return their own, which onCreate reads once.
     */
    protected int getLayoutId() {
        return R.layout.main_fragment_container;
    }
}
