/*
 * Sorts deadlines into four display groups (today, tomorrow, the coming days and the rest) under
 * localized titles held in static fields. One shared instance is made lazily from the application
 * context, and it sets up a title-to-priority map and zero-count groups in index order.
 * updateBoundaries derives the day limits from the current clock and must run before groupFor; the
 * limits only move when it is called again.
 */
package com.belreria.programms.myplan.model;

import android.content.Context;

import com.belreria.programms.myplan.App;
import com.belreria.programms.myplan.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskGroups {

    public static     int todayIndex = 0;
    public static     int tomorrowIndex = 1;
    public static     int comingIndex = 2;
    public static     int otherIndex = 3;

    public static String todayTitle;    // 10
    public static String tomorrowTitle; // 9
    public static String comingTitle;   // 8
    public static String otherTitle;    // 7

    private static TaskGroups instance;

    private LinkedHashMap<String, GroupCount> groups;
    private Date yesterdayEnd;
    private Date tomorrowStart;
    private Date comingStart;
    private Date comingEnd;
    private Map<String, Integer> priorities;

    public static TaskGroups getInstance() {
        if (instance == null) {
            instance = new TaskGroups(App.getInstance().getApplicationContext());
        }
        return instance;
    }


    public TaskGroups(Context context) {
        if (todayTitle == null) {
            todayTitle = context.getString(R.string.today_tasks_title);
            tomorrowTitle = context.getString(R.string.tomorrow_tasks_title);
            comingTitle = context.getString(R.string.coming_tasks_title);
            otherTitle = context.getString(R.string.other_tasks_title);
        }

        initPriorities();
        groups = new LinkedHashMap<>();
        groups.put(todayTitle, new GroupCount(todayTitle, 0));
        groups.put(tomorrowTitle, new GroupCount(tomorrowTitle, 0));
        groups.put(comingTitle, new GroupCount(comingTitle, 0));
        groups.put(otherTitle, new GroupCount(otherTitle, 0));
    }

    /**
     * groupName must be one of the four titles, because any other key has no entry and unboxing
     * the null throws NullPointerException.
     */
    private int priorityOf(String groupName) {
        return priorities.get(groupName);
    }

    private void initPriorities() {
        priorities = new HashMap<>();
        priorities.put(todayTitle, 10);
        priorities.put(tomorrowTitle, 9);
        priorities.put(comingTitle, 8);
        priorities.put(otherTitle, 7);
    }

    /**
     * The count set here is the group's fixed priority, from 10 down to 7, not a number of tasks,
     * so GroupCount comparisons order the groups by priority.
     */
    public GroupCount getGroup(String groupName) {
        int count = priorityOf(groupName);
        return new GroupCount(groupName, count);
    }

    public String groupFor(Date date) {
        if (date == null)
            return otherTitle;
        // The bounds are exclusive. Example: a deadline at noon two days from now is after
        // comingStart, so it misses today and tomorrow, and it lands in coming because it is
        // before comingEnd; a deadline earlier than today goes to other.
        if (date.after(yesterdayEnd) && date.before(tomorrowStart))
            return todayTitle;
        else if (date.after(tomorrowStart) && date.before(comingStart))
            return tomorrowTitle;
        else if (date.after(yesterdayEnd) && date.before(comingEnd))
            return comingTitle;
        else
            return otherTitle;
    }

    public void updateBoundaries() {
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        // Stepping back one second from midnight gives the last second of yesterday, so the strict
        // after test in groupFor still admits a deadline at midnight.
        nowCal.add(Calendar.SECOND, -1);
        // includes all tasks for today
        yesterdayEnd = nowCal.getTime();
        // includes all tasks for tomorrow
        nowCal.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowStart = nowCal.getTime();
        // included tasks for the next 1-3 days
        nowCal.add(Calendar.DAY_OF_MONTH, 1);
        comingStart = nowCal.getTime();
        nowCal.add(Calendar.DAY_OF_MONTH, 3);
        comingEnd = nowCal.getTime();
    }
}
