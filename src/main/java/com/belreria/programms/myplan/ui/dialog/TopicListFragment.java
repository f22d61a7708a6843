/*
 * Shows topics in a grid whose column count depends on screen rotation and width. The adapter
 * reports taps, long presses and add-task clicks back to this fragment. Long presses open a rename
 * or delete menu, and add-task clicks open a type dialog. All dialogs go into the child fragment
 * manager, and their answers return through BaseDialog.Callback and TopicTypeListener, matched by
 * tag. Creating, deleting and renaming are handed to the listener. The first refresh only creates
 * the adapter; topics are loaded from storage on later refreshes.
 */
package com.belreria.programms.myplan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.impl.BaseDialog;
import com.belreria.programms.myplan.ui.dialog.impl.ConfirmDialog;
import com.belreria.programms.myplan.ui.dialog.impl.RenameTopicDialog;
import com.belreria.programms.myplan.ui.dialog.impl.TopicTypeDialog;
import com.belreria.programms.myplan.ui.tasklist.TopicListAdapter;
import com.belreria.programms.myplan.util.CallUtils;

public class TopicListFragment extends DialogHost implements TopicListAdapter.TopicListener, BaseDialog.Callback, TopicTypeDialog.TopicTypeListener {

    private RecyclerView recyclerView;
    private TopicListAdapter adapter;

    private void showTopicMenu(String topicTitle, View topicView) {
        // The menu item chosen opens the matching dialog for this topic; any other item returns
        // false, so it counts as not handled.
        PopupMenu popup = new PopupMenu(getActivity(), topicView);
        popup.inflate(R.menu.topic_item_popup_menu);
        popup.setOnMenuItemClickListener(item -> {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.delete_topic_menu_item:
                    showDeleteDialog(topicTitle);
                    break;
                case R.id.rename_topic_menu_item:
                    showRenameDialog(topicTitle);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        });
        popup.show();
    }

    public static TopicListFragment newInstance() {
        return new TopicListFragment();
    }

    private void showCreateTaskDialog(String topic) {
        Log.d("topic_list_fragment", "show create task dialog, topic: " + topic);
        // The chosen type returns through onTopicTypeSelected with the same topic.
        TopicTypeDialog dialog = TopicTypeDialog.newInstance(topic);
        String title = getString(R.string.create_task);
        dialog.setTitle(title);
        dialog.show(getChildFragmentManager(), "create_task_dialog_tag");
    }

    private void showRenameDialog(String topicTitle) {
        RenameTopicDialog dialog = RenameTopicDialog.newInstance(topicTitle);
        dialog.show(getChildFragmentManager(), "rename_dialog_tag");
    }

    private void showDeleteDialog(String topicTitle) {
        // The topic name fills the title, and it travels in the arguments under "topic" so the
        // confirm callback can read it back.
        String title = getString(R.string.delete_topic, topicTitle);
        Bundle args = new Bundle();
        args.putString("topic", topicTitle);
        ConfirmDialog dialog = ConfirmDialog.newInstanceWithArgs(args);
        dialog.setTitle(title);
        dialog.show(getChildFragmentManager(), "delete_dialog_tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, container, false);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Landscape (ROTATION_90 or ROTATION_270) adds one column. Other rotations add two when the
        // display is wider than 2000 pixels. With a base of 2, that gives 3 columns or 4.
        int spanCount = getResources().getInteger(R.integer.topic_item_span_count);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = spanCount + 1;
        } else {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            if (size.x > 2000) {
                spanCount = spanCount + 2;
            }

        }
        recyclerView = view.findViewById(R.id.recyclerview);
        // The span count worked out above sets the number of grid columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setHasFixedSize(true);
        // A view made again for a kept fragment takes its existing adapter.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // the add button is left alone in read-only mode
                if (!ReadOnlyMode.isReadOnly()) {
                    // At rest the add button is always shown, unlike the task list, which can keep
                    // it hidden at the end.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        listener.showAddButton();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        listener.hideAddButton();
                    }
                }
            }
        });

        // Creates the adapter the first time; on a recreated view it reloads the topics.
        refresh();
        return view;
    }

    @Override
    public void onTopicTypeSelected(Dialog dialog, int topicTypeArg, String topic) {
        Log.d("topic_list_fragment", "onTaskTypeSelected, topic: " + topic);
        // Type 2 without the needed permissions only requests them, with request code 1, and
        // leaves the dialog open, so the user must choose again after granting. Every other case
        // creates the task and closes the dialog.
        if (topicTypeArg == 2 && !CallUtils.hasPermissions(getActivity())) {
            CallUtils.requestPermissions(getActivity(), 1);
        } else {
            listener.createTask(topic, topicTypeArg);
            dialog.dismiss();
        }
    }

    @Override
    public void onDialogAction(Dialog dialog, String tag) {

    }

    @Override
    public void onDialogActionWithBundle(Dialog dialog, String tag, Bundle arguments) {
        switch (tag) {
            case "delete_dialog_tag":
                String topicTitle = arguments.getString("topic");
                listener.deleteTopic(topicTitle);
                break;
            case "rename_dialog_tag":
                // A missing key gives null, which is passed on to onTopicRenamed unchanged.
                String currentTitle = arguments.getString("topic_arg", null);
                String newTitle = arguments.getString("new_topic_arg", null);
                listener.onTopicRenamed(currentTitle, newTitle);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTaskAction(Task task, int action) {
        // Any task change reloads the whole topic list instead of patching one entry.
        refresh();
    }

    @Override
    public void onTopicOpen(String topic, int position) {
        listener.openTopic(topic);
    }

    @Override
    public void onTopicLongPress(String topic, View topicView, int position) {
        // Position 0 gets no menu, so only the topics after it can be renamed or deleted.
        if (position > 0) {
            showTopicMenu(topic, topicView);
        }
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            // The call that creates the adapter does not load topics; the onResume refresh that
            // follows fills it.
            if (adapter == null) {
                adapter = new TopicListAdapter();
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
            } else {
                // Reads the full topic list from storage each time, then redraws every item.
                adapter.setTopics(AppServices.getInstance().getStorage().listTopics());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAddTaskClick(String topic, int topicPosition) {
        showCreateTaskDialog(topic);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so topics changed elsewhere appear when the screen returns.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
