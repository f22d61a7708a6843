/*
 * One group's slice of a flat row list: rows start at offset, an expanded group puts its header on
 * the first row, and tasks follow in list order. Tasks are found by equals, which for Task means
 * by UUID.
 */
package com.belreria.programms.myplan.model;

import java.util.ArrayList;
import java.util.List;

public class TaskSection implements Comparable {
    private GroupCount group;
    private int offset;
    private List<Task> tasks;

    public TaskSection(GroupCount group) {
        this.group = group;
        this.tasks = new ArrayList<>();
    }

    /**
     * Example: offset 5, expanded, index 2 gives row 8; getTask reverses the same arithmetic.
     */
    private int toRow(int index) {
        int row = offset + index;
        return row + (group.isExpanded() ? 1 : 0);
    }

    public int rowOfTask(Task task) {
        int row = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).equals(task)) {
                row = toRow(i);
                break;
            }
        }
        return row;
    }

    public int compareGroup(TaskSection otherSection) {
        return group.compareCount(otherSection.group);
    }

    public void addTask(Task task, int position) {
        tasks.add(position, task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    /**
     * The range runs inclusively from offset to offset plus rowCount minus one, so a section with
     * no rows matches nothing.
     */
    public boolean containsRow(int row) {
        return row >= offset && row <= offset + rowCount() - 1;
    }

    public int rowCount() {
        return tasks.size() + (group.isExpanded() ? 1 : 0);
    }

    public boolean isHeaderRow(int row) {
        return group.isExpanded() && offset == row;
    }

    /**
     * Swaps in a task with the same UUID, such as an edited copy, and keeps its position; returns
     * false when no task matches.
     */
    public boolean replaceTask(Task task) {
        boolean updated = false;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).equals(task)) {
                tasks.set(i, task);
                updated = true;
                break;
            }
        }
        return updated;
    }

    public GroupCount getGroup() {
        return group;
    }

    public Task getTask(int row) {
        return tasks.get(row - offset - (group.isExpanded() ? 1 : 0));
    }

    public boolean removeTask(Task task) {
        // Removes only the first task that is equal by UUID.
        return tasks.remove(task);
    }

    @Override
    public int compareTo(Object another) {
        return compareGroup((TaskSection) another);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
