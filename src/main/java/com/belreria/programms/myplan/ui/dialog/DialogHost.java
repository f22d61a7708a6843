/*
 * Base fragment that requires its host activity to implement ParentCallback and records whether
 * that activity shows a separate detail pane. onAttach stores the activity as listener and
 * onDetach clears it, so listener is usable only while attached. Subclasses must implement
 * scrollToTop and may override onTaskAction and refresh, which do nothing here.
 */
package com.belreria.programms.myplan.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.Task;

public abstract class DialogHost extends Fragment {
    private boolean hasDetailContainer;
    protected ParentCallback listener;

    // A detail container in the hosting activity means a two-pane layout
    private void checkDetailContainer(){
        // onResume repeats this check, because a recreated fragment's onCreate may run before the
        // activity has set its layout, giving a false result.
        hasDetailContainer = getActivity().findViewById(R.id.detail_fragment_container) != null;
    }

    public interface ParentCallback {
        void onTaskSelected(Task taskModel);

        void onTaskEdited(Task task, boolean deadlineChanged);

        void deleteTopic(String topic);

        void createTask(String topic, int taskType);

        void onTopicRenamed(String oldTopic, String newTopic);

        void completeTask(Task task);

        void openTopic(String topic);

        void deleteTask(Task task);

        void showAddButton();

        void hideAddButton();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ParentCallback) context;
        } catch (ClassCastException e) {
            // A host that does not implement ParentCallback fails at attach time with a message
            // naming the interface, instead of failing on the first callback.
            throw new ClassCastException(getString(
                    R.string.parent_implementation_exception,
                    ParentCallback.class.getSimpleName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDetailContainer();
    }

    /**
     * Required of every subclass; onTaskAction and refresh default to doing nothing.
     */
    public abstract void scrollToTop();

    public void onTaskAction(Task task, int action) { };

    public void refresh() { };

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDetailContainer();
    }

    public boolean isDetailPresent() {
        return hasDetailContainer;
    }
}
