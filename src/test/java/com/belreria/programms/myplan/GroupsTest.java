/*
 * Checks how tasks are grouped for the list. TaskGroups maps a deadline to a day group, and
 * TaskSection places a group's tasks on rows after an offset. TaskListAdapter lays the sections
 * out with header rows, but only while more than one group has tasks.
 */
package com.belreria.programms.myplan;

import com.belreria.programms.myplan.model.GroupCount;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.model.TaskGroups;
import com.belreria.programms.myplan.model.TaskSection;
import com.belreria.programms.myplan.ui.tasklist.TaskListAdapter;
import com.belreria.programms.myplan.util.TaskQueries;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupsTest extends AppTestBase {

    @Test
    public void deadlinesFallIntoDayGroups() {
        TaskGroups groups = TaskGroups.getInstance();
        // Boundaries are computed from the current day, so they must be set before groupFor is
        // asked.
        groups.updateBoundaries();
        long today = TaskQueries.getStartOfToday().getTime();
        assertEquals("Other", groups.groupFor(null));
        assertEquals("Other", groups.groupFor(new Date(today - 12 * HOUR)));
        // The start of today counts as Today, and 23 hours later is still Today. At 25 hours it is
        // Tomorrow, and at 49 and 119 hours it is Coming. At 121 hours, before today, or with no
        // deadline, it is Other.
        assertEquals("Today", groups.groupFor(new Date(today)));
        assertEquals("Today", groups.groupFor(new Date(today + 23 * HOUR)));
        assertEquals("Tomorrow", groups.groupFor(new Date(today + 25 * HOUR)));
        assertEquals("Coming", groups.groupFor(new Date(today + 49 * HOUR)));
        assertEquals("Coming", groups.groupFor(new Date(today + 119 * HOUR)));
        assertEquals("Other", groups.groupFor(new Date(today + 121 * HOUR)));
    }

    @Test
    public void sectionRowsShiftByOffsetAndHeader() {
        Task first = new Task("General"), second = new Task("General"), third = new Task("General");
        TaskSection section = new TaskSection(new GroupCount("Today", 10));
        // Each task is inserted at index 0, so the final order is first, second, third.
        for (Task task : Arrays.asList(third, second, first)) section.addTask(task, 0);
        // With offset 5 and no header, the three tasks sit on rows 5 to 7, so row 8 is outside the
        // section.
        section.setOffset(5);
        assertEquals(5, section.rowOfTask(first));
        assertEquals(3, section.rowCount());
        assertFalse(section.isHeaderRow(5));
        assertFalse(section.containsRow(8));

        // Expanding adds a header at row 5 and moves the tasks to rows 6 to 8.
        section.getGroup().setExpanded(true);
        assertTrue(section.isHeaderRow(5));
        assertEquals(7, section.rowOfTask(second));
        assertEquals(third, section.getTask(8));
        assertTrue(section.containsRow(8));
        assertFalse(section.containsRow(9));
        assertEquals(-1, section.rowOfTask(new Task("General")));
    }

    @Test
    public void adapterShowsHeadersOnlyWhileSeveralGroupsHaveTasks() {
        long today = TaskQueries.getStartOfToday().getTime();
        Task due = new Task("General"), later = new Task("General"), open = new Task("General");
        due.setDeadlineDate(new Date(today + 12 * HOUR));
        later.setDeadlineDate(new Date(today + 36 * HOUR));
        TaskListAdapter adapter = new TaskListAdapter(null);
        // due falls in Today, later in Tomorrow and open in Other. Three headers plus three tasks
        // make 6 positions, and view type 1 is a header.
        adapter.setTasks(new ArrayList<>(Arrays.asList(open, due, later)));

        assertEquals(6, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.positionOf(due));
        assertEquals(later, adapter.getTaskAt(3));
        assertEquals(5, adapter.positionOf(open));

        // With only Other left, the header goes away: one position, of view type 0.
        adapter.removeTask(due);
        adapter.removeTask(later);
        assertEquals(1, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(open, adapter.getTaskAt(0));
    }
}
