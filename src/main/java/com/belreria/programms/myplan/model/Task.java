/*
 * Base plan item identified by a UUID, holding text fields, create, deadline and completion dates,
 * notification, importance, color and repeat settings, and able to turn itself into database
 * column values. Identity is the UUID alone: equals and hashCode ignore every other field, so an
 * edited task with the same UUID finds or replaces the old one in lists. New tasks get a random
 * UUID, while TaskBuilder and the (UUID, Date) constructor keep a given one. Natural ordering
 * follows the completion date when one is set, otherwise the creation date.
 */
package com.belreria.programms.myplan.model;

import android.content.ContentValues;
import android.text.format.DateFormat;

import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.data.base.Record;

import java.util.Date;
import java.util.UUID;

public class Task implements Record, Comparable {

    protected final UUID uuid;
    protected String theme;
    protected String title;
    protected String description;
    protected Date createDate;
    protected Date deadlineDate;
    protected Date completedDate;
    protected boolean notifyDeadline;
    protected int importance;
    protected int color;

    /**
     * TaskBuilder does not carry these four fields; the copy constructor, the setters and
     * ContactTask's builder path fill them.
     */
    protected boolean repeating;
    protected int repeatCount;
    protected int repeatedCount;
    protected int deadlineType;

    /**
     * The theme defaults to the repository's current topic at construction time, through the
     * String constructor, which also stamps the create date.
     */
    public Task() {
        this(TaskRepository.currentTopic);
    }

    /**
     * Leaves repeating, repeatCount, repeatedCount and deadlineType at their defaults, so a
     * subclass must copy them itself.
     */
    protected Task(TaskBuilder builder) {
        this.uuid = builder.uuid;
        this.theme = builder.theme;
        this.title = builder.title;
        this.description = builder.description;
        this.createDate = builder.createDate;
        this.deadlineDate = builder.deadlineDate;
        this.completedDate = builder.completedDate;
        this.notifyDeadline = builder.notifyDeadline;
        this.importance = builder.importance;
        this.color = builder.color;
    }

    /**
     * Field-by-field copy under a new random UUID, so the result never equals the source. The
     * dates are the same Date objects, not duplicates.
     */
    public Task(Task task) {
        this.uuid = UUID.randomUUID();
        this.theme = task.getTheme();
        this.title = task.getTitle();
        this.description = task.getDescription();
        this.createDate = task.getCreateDate();
        this.deadlineDate = task.getDeadlineDate();
        this.completedDate = task.getCompletedDate();
        this.notifyDeadline = task.isNotifyDeadline();
        this.importance = task.getImportance();
        this.color = task.getColor();
        this.repeating = task.isRepeating();
        this.repeatCount = task.getRepeatCount();
        this.repeatedCount = task.getRepeatedCount();
        this.deadlineType = task.getDeadlineType();
    }

    public Task(String topic) {
        this.uuid = UUID.randomUUID();
        this.theme = topic;
        this.createDate = new Date();
    }

    /**
     * Leaves every field except the UUID and the create date at its default.
     */
    public Task(UUID uuid, Date createDate) {
        this.uuid = uuid;
        this.createDate = createDate;
    }

    /**
     * Compares completion dates when present and falls back to creation dates, so a completed task
     * is ordered by when it was finished. Example: an open task created on day 5 against a task
     * created on day 1 but completed on day 7 gives a negative result, so the open task sorts
     * first.
     */
    public int compareByDate(Task otherTask) {
        Date d1 = completedDate == null ? createDate : completedDate;
        Date d2 = otherTask.completedDate == null ? otherTask.createDate : otherTask.completedDate;
        return d1.compareTo(d2);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uuid", getUuid().toString());
        values.put("theme", getTheme());
        values.put("title", getTitle());
        values.put("description", getDescription());
        // Dates are stored as epoch milliseconds, and the create date must be non-null here.
        values.put("create_date", getCreateDate().getTime());
        // A missing deadline is written as 0, which the deadline queries exclude with
        // deadline_date > 0.
        if (getDeadlineDate() != null)
            values.put("deadline_date", getDeadlineDate().getTime());
        else
            values.put("deadline_date", 0);

        values.put("completed_date", getCompletedDate() == null ? 0 : getCompletedDate().getTime());
        values.put("notify_deadline", isNotifyDeadline());
        values.put("importance", getImportance());
        values.put("color", getColor());
        values.put("repeating_task", isRepeating());
        values.put("repeat_count", getRepeatCount());
        values.put("repeated_count", getRepeatedCount());
        values.put("deadline_type", getDeadlineType());
        return values;
    }

    /**
     * The UUID and create date are fixed when the builder is made; the other fields stay null,
     * false or 0 until they are set. It has no build method of its own, so a subclass supplies
     * one.
     */
    public static class TaskBuilder {
        private final UUID uuid;
        private final Date createDate;

        private String theme;
        private String title;
        private String description;
        private Date deadlineDate;
        private Date completedDate;
        private boolean notifyDeadline;
        private int importance;
        private int color;

        public TaskBuilder(UUID uuid, Date date) {
            this.uuid = uuid;
            this.createDate = date;
        }

        public TaskBuilder setDeadlineDate(Date deadlineDate) {
            this.deadlineDate = deadlineDate;
            return this;
        }

        public TaskBuilder setNotifyDeadline(boolean notifyDeadline) {
            this.notifyDeadline = notifyDeadline;
            return this;
        }

        public TaskBuilder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public TaskBuilder setCompletedDate(Date completedDate) {
            this.completedDate = completedDate;
            return this;
        }

        public TaskBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public TaskBuilder setTheme(String theme) {
            this.theme = theme;
            return this;
        }

        public TaskBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TaskBuilder setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getTheme() {
        return theme;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getDeadlineDate() {
        return deadlineDate;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public boolean isNotifyDeadline() {
        return notifyDeadline;
    }

    public int getImportance() {
        return importance;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "topic: " + theme + " description: " + description;
    }

    /**
     * These codes match the taskType values that TaskQueries accepts.
     */
    public int getTaskType() {
        // 2 for call tasks, 1 for common tasks
        return (this instanceof ContactTask) ? 2 : 1;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for an argument that is not a Task.
        return compareByDate((Task) another);
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDeadlineDate(Date deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by UUID only and accepts any subclass, so a ContactTask and a plain Task
        // with the same UUID are equal.
        return other instanceof Task && this.uuid.equals(((Task) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public void setNotifyDeadline(boolean notifyDeadline) {
        this.notifyDeadline = notifyDeadline;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatedCount(int repeatedCount) {
        this.repeatedCount = repeatedCount;
    }

    public void setDeadlineType(int deadlineType) {
        this.deadlineType = deadlineType;
    }

    public int getDateKey() {
        // Formats the creation time as twelve digits, two each for year, month, day, hour, minute
        // and second, parses them as a long and then casts the result to int.
        CharSequence sTime = DateFormat.format("yyMMddHHmmss", createDate);
        return (int) Long.parseLong((String) sTime);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatedCount() {
        return repeatedCount;
    }

    public int getDeadlineType() {
        return deadlineType;
    }

    /**
     * Only counts up; nothing here checks the value against repeatCount.
     */
    public void incrementRepeatedCount() {
        repeatedCount++;
    }
}
