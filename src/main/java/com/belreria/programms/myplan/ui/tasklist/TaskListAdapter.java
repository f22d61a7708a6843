/*
 * Feeds a RecyclerView with tasks grouped into sections by deadline. Each task goes to the
 * TaskGroups group chosen for its deadline, and each group name maps to one TaskSection. Every
 * section owns a block of consecutive adapter rows starting at its offset. updatePositions
 * recomputes those offsets around each insert or remove notification, so the RecyclerView is told
 * correct positions. A header row per section exists only while more than one section is present,
 * and binding uses the context and callback captured when the adapter is attached to its
 * RecyclerView.
 */
package com.belreria.programms.myplan.ui.tasklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.GroupCount;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.model.TaskGroups;
import com.belreria.programms.myplan.model.TaskSection;
import com.belreria.programms.myplan.ui.dialog.DialogHost;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;
import com.belreria.programms.myplan.util.ContactUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TaskListAdapter extends RecyclerView.Adapter {
    private static final String TAG = TaskListAdapter.class.getSimpleName();

    /**
     * Both listener and context are taken from the RecyclerView on attach and stay null before
     * that.
     */
    private DialogHost.ParentCallback listener;
    private Map<String, TaskSection> sections;
    /**
     * A non-null filter hides the topic label on every task row.
     */
    private String topicFilter;
    private Context context;
    /**
     * Holds sections.size() > 1 as of the last header refresh; getItemViewType relies on it to
     * decide header rows.
     */
    private boolean hasMultipleSections;

    public TaskListAdapter(String topic) {
        topicFilter = topic;
        sections = new HashMap<>();
    }

    /**
     * Creates the section on first use and inserts the task with position argument 0. It then
     * recomputes offsets before asking the section for the task's row, so the insertion is
     * reported at its absolute adapter position.
     */
    private void addTaskToSection(String group, Task task) {
        TaskSection section = sections.get(group);

        if (section == null) {
            section = createSection(group);
        }

        section.addTask(task, 0);
        updatePositions();

        notifyItemInserted(section.rowOfTask(task));

    }

    /**
     * An empty section is dropped from the map. If its header row was showing, that row is
     * reported removed at the section's offset before offsets are recomputed. Returns true only
     * when the section was removed.
     */
    private boolean removeSectionIfEmpty(TaskSection section) {
        boolean removed = false;

        if (section.isEmpty()) {
            sections.remove(section.getGroup().getName());

            if (section.getGroup().isExpanded()) {
                notifyItemRemoved(section.getOffset());
            }

            updatePositions();
            removed = true;
        }

        return removed;
    }

    private TaskSection createSection(String group) {
        TaskSection section = new TaskSection(TaskGroups.getInstance().getGroup(group));

        sections.put(group, section);
        // A new section can raise the count above one, which turns headers on for every section.
        refreshSections();

        return section;
    }

    /**
     * Offsets are updated first because header toggling reports its inserts and removals at
     * section offsets.
     */
    private void refreshSections() {
        updatePositions();
        updateHeaderVisibility();
    }

    // Sections are laid out from the end of the sorted list, each starting after the rows of the previous one
    private void updatePositions() {
        List<TaskSection> sorted = new ArrayList<>();
        sorted.addAll(sections.values());

        Collections.sort(sorted);
        ListIterator<TaskSection> iterator = sorted.listIterator(sorted.size());
        // Example: sections sorted as [A with 3 rows, B with 2 rows] give B offset 0 and A offset
        // 2.
        int offset = 0;

        while (iterator.hasPrevious()) {
            TaskSection section = iterator.previous();
            section.setOffset(offset);
            offset += section.rowCount();
        }
    }

    // Headers are shown only when there is more than one section
    private void updateHeaderVisibility() {
        hasMultipleSections = sections.size() > 1;

        for (TaskSection section : sections.values()) {
            // The expanded flag doubles as "header row shown", so sections already in the wanted
            // state are skipped.
            if (section.getGroup().isExpanded() == hasMultipleSections) {
                continue;
            }

            section.getGroup().setExpanded(hasMultipleSections);

            // When a header appears, offsets are refreshed first so the insert lands at the
            // section's current start. When it disappears, the removal is reported at the old
            // offset before offsets shift.
            if (hasMultipleSections) {
                updatePositions();
                notifyItemInserted(section.getOffset());
            } else {
                notifyItemRemoved(section.getOffset());
                updatePositions();
            }
        }
    }

    /**
     * Stops at the first section that accepts the replacement; if no section holds the task,
     * nothing is notified.
     */
    private void updateInSection(Task task) {
        for (TaskSection section : sections.values()) {
            if (section.replaceTask(task)) {
                notifyItemChanged(section.rowOfTask(task));
                break;
            }
        }
    }

    /**
     * Returns the group of the section whose header sits at this position, or null for task rows
     * and positions past the end.
     */
    private GroupCount findGroupAt(int position) {
        for (TaskSection section : sections.values()) {
            if (section.isHeaderRow(position)) {
                return section.getGroup();
            }
        }

        return null;
    }

    /**
     * The row is read before removal, so the notification uses the task's old position. Afterwards
     * the emptied section may be dropped and headers may toggle, each with its own notifications.
     * Returns false, changing nothing, when no section holds the task.
     */
    private boolean removeTaskFromSections(Task task) {
        for (TaskSection section : sections.values()) {
            int position = section.rowOfTask(task);

            if (position != -1) {
                section.removeTask(task);
                notifyItemRemoved(position);
                updatePositions();
                removeSectionIfEmpty(section);
                refreshSections();

                return true;
            }
        }

        return false;
    }

    /**
     * Group boundaries are updated before every lookup, and then the deadline picks the group
     * name.
     */
    private void insertTask(Task task) {
        TaskGroups groups = TaskGroups.getInstance();
        groups.updateBoundaries();
        String group = groups.groupFor(task.getDeadlineDate());
        addTaskToSection(group, task);
    }

    /**
     * Checks each section that covers the position and returns the first non-null task. A row for
     * which the section gives no task falls through to the next section, and null comes back when
     * none yields a task.
     */
    public Task getTaskAt(int position) {
        for (TaskSection section : sections.values()) {
            if (section.containsRow(position)) {
                Task task = section.getTask(position);
                if (task != null)
                    return task;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Sum of rowCount over all sections, or 0 when there are none.
        int count = 0;

        for (TaskSection section : sections.values()) {
            count += section.rowCount();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows exist only while there are several sections. View type 1 is a header and
        // 0 is a task.
        if (hasMultipleSections) {
            for (TaskSection section : sections.values()) {
                if (section.isHeaderRow(position)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        // The hosting context must implement DialogHost.ParentCallback, or this cast throws
        // ClassCastException.
        listener = (DialogHost.ParentCallback) context;
    }

    /**
     * Linear scan over the sections; null when the task is in none of them.
     */
    public TaskSection findSectionOf(Task task) {
        for (TaskSection section : sections.values()) {
            if (section.rowOfTask(task) != -1) {
                return section;
            }
        }

        return null;
    }

    public void setTopicFilter(String topicFilter) {
        this.topicFilter = topicFilter;
    }

    /**
     * Clears the sections without a change notification and sorts the caller's list in place, so
     * the list must be modifiable and its tasks comparable. Each insert reports its own row, then
     * a final refresh settles offsets and headers.
     */
    public void setTasks(List<Task> tasks) {
        sections.clear();
        Collections.sort(tasks);

        for (Task task : tasks) {
            insertTask(task);
        }

        refreshSections();
    }

    public void removeTask(Task task) {
        removeTaskFromSections(task);
    }

    public void addTask(Task task) {
        insertTask(task);
    }

    /**
     * Removing first lets a task move to another group; a task that was not present is simply
     * added.
     */
    public void replaceTask(Task task) {
        removeTaskFromSections(task);
        insertTask(task);
    }

    /**
     * A changed deadline re-places the task. Otherwise only its row is refreshed in its current
     * section.
     */
    public void updateTask(Task task, boolean deadlineChanged) {
        if (deadlineChanged) {
            replaceTask(task);
        } else {
            updateInSection(task);
        }
    }

    /**
     * Absolute adapter row of the task, or -1 if no section holds it.
     */
    public int positionOf(Task task) {
        for (TaskSection section : sections.values()) {
            int position = section.rowOfTask(task);

            if (position != -1) {
                return position;
            }
        }

        return -1;
    }

    /**
     * View type 0 inflates a task row; any other value inflates a header row.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseHolder holder;

        if (viewType == 0) {
            View root = inflater.inflate(R.layout.task_item, parent, false);
            holder = new TaskHolder(root);
        } else {
            View root = inflater.inflate(R.layout.header_item, parent, false);
            holder = new HeaderHolder(root);
        }

        return holder;
    }

    public void bindHolder(BaseHolder holder, int position) {
        if (holder instanceof TaskHolder) {
            TaskHolder taskHolder = (TaskHolder) holder;
            // getTaskAt returns null when no section yields a task for this position.
            taskHolder.task = getTaskAt(position);
        } else {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // findGroupAt returns null for non-header rows, so header holders must only be bound
            // at header positions.
            headerHolder.headerText = findGroupAt(position).getName();
        }

        holder.bind();
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind();
    }

    public class HeaderHolder extends BaseHolder {
        private TextView headerView;
        private String headerText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header_item_textview);
        }

        @Override
        public void bind() {
            headerView.setText(headerText);
        }
    }

    /**
     * Binds one task row. Its bind steps run in a fixed order because later steps read what
     * earlier ones set.
     */
    public class TaskHolder extends BaseHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView descriptionView;
        private Button actionButton;
        private TextView topicView;
        private TextView deadlineView;

        // 50: task title shown, 51: contact name shown, 52: phone number shown
        private int titleMode;
        /**
         * Set by bindHolder before each bind and read by the click handler.
         */
        private Task task;

        public TaskHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            actionButton = itemView.findViewById(R.id.task_item_action_button);
            actionButton.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.task_title_item_textview);
            descriptionView = itemView.findViewById(R.id.task_description_item_textview);
            topicView = itemView.findViewById(R.id.task_item_topic_textview);
            deadlineView = itemView.findViewById(R.id.task_item_deadline_textview);
        }

        /**
         * Starts from the task's own title in mode 50. A type 2 task with an empty title shows its
         * contact name through the R.string.to format instead (51), or failing that its normalized
         * phone (52). With neither, the empty title stays in mode 50.
         */
        private void bindTitle() {
            titleView.setText(task.getTitle());
            titleMode = 50;
            if (task.getTaskType() == 2 && TextUtils.isEmpty(task.getTitle())) {
                ContactTask contact = (ContactTask) task;

                if (!TextUtils.isEmpty(contact.getContactName())) {
                    titleView.setText(context.getString(R.string.to, contact.getContactName()));
                    titleMode = 51;
                } else if (!TextUtils.isEmpty(contact.getTelephone())) {
                    titleView.setText(ContactUtils.normalizePhone(contact.getTelephone()));
                    titleMode = 52;
                }
            }
        }

        /**
         * Reads titleMode, so it must run after bindTitle. Example: a contact task with an empty
         * title, a name and a phone gets mode 51, so the description shows the normalized phone.
         * With a title and a name, mode 50 puts the name in the description even when description
         * text exists.
         */
        private void bindDescription() {
            if (task.getTaskType() == 2) {
                ContactTask contact = (ContactTask) task;
                // Cleared first, so modes 51 and 52 leave it empty when their field is missing and
                // a reused holder keeps no old text.
                descriptionView.setText("");

                switch (titleMode) {
                    case 50: {
                        if (!TextUtils.isEmpty(contact.getContactName())) {
                            descriptionView.setText(context.getString(R.string.to, contact.getContactName()));
                        } else if (TextUtils.isEmpty(contact.getDescription()) && !TextUtils.isEmpty(contact.getTelephone())) {
                            descriptionView.setText(contact.getTelephone());
                        } else {
                            descriptionView.setText(contact.getDescription());
                        }

                        break;
                    }

                    case 51: {
                        if (!TextUtils.isEmpty(contact.getTelephone())) {
                            descriptionView.setText(ContactUtils.normalizePhone(contact.getTelephone()));
                        }

                        break;
                    }

                    case 52: {
                        if (!TextUtils.isEmpty(contact.getDescription())) {
                            descriptionView.setText(contact.getDescription());
                        }

                        break;
                    }

                    default:
                        break;
                }
            } else {
                descriptionView.setText(task.getDescription());
            }
        }

        /**
         * Both branches set gravity, height and visibility because holders are reused for rows
         * with and without descriptions. An empty description lets the title fill the row,
         * centered vertically.
         */
        private void layoutTexts() {
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();

            if (descriptionView.getText().toString().isEmpty()) {
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                titleView.setLayoutParams(titleParams);

                descriptionView.setVisibility(View.GONE);
            } else {
                titleView.setGravity(Gravity.BOTTOM);
                titleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(titleParams);

                descriptionView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Today and tomorrow groups show the time, and other groups show day and month. A deadline
         * before the current moment is drawn red, any other in the accent color.
         */
        private void bindDeadline() {
            Date date = task.getDeadlineDate();

            if (date != null) {
                // Assumes the task is in a section, since findSectionOf returns null otherwise.
                String group = findSectionOf(task).getGroup().getName();

                String format;
                if (group.equals(TaskGroups.todayTitle)
                        || group.equals(TaskGroups.tomorrowTitle)) {
                    format = "HH:mm";
                } else {
                    format = "dd.MM";
                }

                deadlineView.setText(DateFormat.format(format, date));
                Date now = new Date();
                if (date.before(now)) {
                    deadlineView.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                } else {
                    deadlineView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
            } else {
                deadlineView.setText("");
            }
        }

        /**
         * The topic label is hidden when the list is already filtered by a topic, and shown
         * otherwise.
         */
        private void bindTopic() {
            if (topicFilter != null) {
                topicView.setText("");
                topicView.setVisibility(View.GONE);
            } else {
                topicView.setText(task.getTheme());
                topicView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Contact tasks get the call icon and are enabled only when hasContact is true; other
         * tasks get the complete icon and are enabled. The read-only check comes last, so it
         * overrides both.
         */
        private void bindActionButton() {
            if (task instanceof ContactTask) {
                actionButton.setBackgroundResource(R.drawable.call_drawable);

                if (((ContactTask) task).hasContact()) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            } else {
                if (!actionButton.isEnabled()) {
                    actionButton.setEnabled(true);
                }

                actionButton.setBackgroundResource(R.drawable.complete_drawable);
            }

            if (ReadOnlyMode.isReadOnly()) {
                actionButton.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // A click on the task_item_parent view opens the task, and the action button completes
            // it; other ids do nothing. Both go through the listener captured on attach.
            switch (v.getId()) {
                case R.id.task_item_parent:
                    listener.onTaskSelected(task);
                    break;

                case R.id.task_item_action_button:
                    listener.completeTask(task);
                    break;
            }
        }

        @Override
        public void bind() {
            // Order matters: bindDescription reads titleMode from bindTitle, and layoutTexts reads
            // the resulting description text.
            bindTitle();
            bindDescription();
            layoutTexts();
            bindDeadline();
            bindTopic();
            bindActionButton();
        }

        public Task getTask() {
            return task;
        }
    }
}
