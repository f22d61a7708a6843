/*
 * Shows a list of tasks in a RecyclerView, either for the topic passed to newInstance or for all
 * tasks when that topic is null. onCreate reads the topic from the arguments, and onCreateView
 * builds the list and calls refresh. The first refresh that runs while the fragment is added only
 * creates the adapter; loading happens on later refreshes, such as the one in onResume. After
 * that, onTaskAction patches the adapter one task at a time. A swipe on a task row hands the task
 * to the listener for deletion. The static taskType and sorting drive every query, and sorting
 * also decides read-only mode.
 */
package com.belreria.programms.myplan.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.tasklist.TaskListAdapter;
import com.belreria.programms.myplan.util.TaskQueries;

import java.util.List;

/**
 * Task list, either for one topic or for all tasks when topic is null. taskType and sorting are
 * static, so every instance and isReadOnly share them.
 */
public class ReadOnlyMode extends DialogHost {

    private static final String TAG = ReadOnlyMode.class.getSimpleName();

    /**
     * Read from the arguments in onCreate, and setTopic can change it later; null means all tasks.
     */
    private String topic;
    /**
     * Both values feed every query in loadTasks. Changing sorting also switches read-only mode.
     */
    public static int taskType = 20;
    public static int sorting = 21;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TaskListAdapter adapter;

    /**
     * Asks the adapter for the task's current row and scrolls there, so the task must already be
     * in the adapter.
     */
    private void scrollToTask(Task task) {
        int position = adapter.positionOf(task);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Returns true only on the call that creates the adapter. Both callers skip their work on that
     * call, so a new adapter gets its tasks on a later refresh.
     */
    private boolean initAdapterIfNeeded() {
        boolean isCreated = false;
        if (adapter == null) {
            adapter = new TaskListAdapter(topic);
            recyclerView.setAdapter(adapter);
            isCreated = true;
        }
        return isCreated;
    }

    /**
     * A null topic lists all tasks; otherwise only tasks with that topic. Both use the same static
     * taskType and sorting.
     */
    private void loadTasks() {
        List<Task> tasks;
        if (topic == null) {
            tasks = TaskQueries.getTasks(getActivity(), taskType, sorting);
        } else {
            tasks = TaskQueries.getThemedTasks(getActivity(), topic, taskType, sorting);
        }
        // The filter is set on every load because setTopic can change topic after the adapter was
        // built with the earlier value.
        adapter.setTopicFilter(topic);
        adapter.setTasks(tasks);
    }

    private void scrollToSection(Task toScroll) {
        // Scrolls to the section's offset, which is the first row of the section that holds the
        // task, not to the task's own row.
        recyclerView.scrollToPosition(adapter.findSectionOf(toScroll).getOffset());
    }

    /**
     * True only while sorting is 23. With the initial 21 it stays false until sorting is assigned
     * elsewhere.
     */
    public static boolean isReadOnly() {
        return sorting == 23;
    }

    public static ReadOnlyMode newInstance(String topic) {

        Bundle args = new Bundle();
        // Stored under "topic_title_arg", which onCreate reads back; a null topic passes through
        // and later selects all tasks.
        args.putString("topic_title_arg", topic);
        ReadOnlyMode fragment = new ReadOnlyMode();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // the add button is left alone in read-only mode
                if (!isReadOnly()) {
                    // When the list comes to rest without a detail pane, the add button is hidden
                    // only if the list has moved past its first row and the last row is visible.
                    // For example, with 10 rows, first visible 3 and last visible 9, it hides;
                    // with first visible 0 it shows. With a detail pane present, it is always
                    // shown at rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstItem = layoutManager.findFirstVisibleItemPosition();
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        if (!isDetailPresent()) {
                            if (firstItem > 0 && lastItem == layoutManager.getItemCount() - 1) {
                                listener.hideAddButton();
                            } else {
                                listener.showAddButton();
                            }
                        } else {
                            listener.showAddButton();
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        listener.hideAddButton();
                    }
                }
            }
        });
        // A drag direction of 0 and onMove returning false turn off reordering, so only left and
        // right swipes act.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof TaskListAdapter.TaskHolder) {
                    TaskListAdapter.TaskHolder holder = (TaskListAdapter.TaskHolder) viewHolder;
                    Task task = holder.getTask();
                    // The swiped task goes to the listener; this fragment does not remove the row
                    // itself, and the removal arrives later through onTaskAction with action 1.
                    listener.deleteTask(task);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof TaskListAdapter.HeaderHolder) {
                    // Returning 0 makes section headers unswipeable, so only task rows reach
                    // onSwiped.
                    return 0;
                } else {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            }
        };
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        // A view made again for a kept fragment takes its existing adapter.
        recyclerView.setAdapter(adapter);
        setupRecyclerView();
        // On the first view this only creates the adapter; on a recreated view the adapter already
        // exists, so tasks are reloaded.
        refresh();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        topic = args.getString("topic_title_arg");
    }

    @Override
    public void onTaskAction(Task task, int action) {
        // Does nothing when the fragment is detached, or when this call had to create the adapter.
        // The codes are: 0 updates a task in place, 1 removes it, 2 replaces it, 3 adds it, and 4
        // updates it with a true flag and then scrolls to its section. Scrolling happens only when
        // a detail pane is present.
        if (isAdded() && !initAdapterIfNeeded()) {
            switch (action) {
                case 0:
                    adapter.updateTask(task, false);
                    if (isDetailPresent()) {
                        scrollToTask(task);
                    }
                    break;
                case 1:
                    adapter.removeTask(task);
                    break;
                case 2:
                    Log.d(TAG, "replace");
                    adapter.replaceTask(task);
                    break;
                case 3:
                    Log.d(TAG, "insert");
                    adapter.addTask(task);
                    if (isDetailPresent()) {
                        scrollToTask(task);
                    }
                    break;
                case 4:
                    adapter.updateTask(task, true);
                    if (isDetailPresent()) {
                        scrollToSection(task);
                    }
                    break;
            }
            Log.d(TAG, "itemsCount: " + adapter.getItemCount());
        }
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            if (!initAdapterIfNeeded()) {
                loadTasks();
                // Redraws the whole list after setTasks has swapped the data.
                adapter.notifyDataSetChanged();
                Log.d(TAG, "itemsCount: " + adapter.getItemCount());
            }
        }
    }

    /**
     * Only stores the value; the list changes on the next refresh, where loadTasks uses it for
     * both the query and the adapter filter.
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes to the static taskType or sorting show up when the
        // screen returns.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
