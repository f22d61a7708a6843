/*
 * Named counter with an expanded flag for list sections; instances order by count alone,
 * ascending, and the name never affects a comparison.
 */
package com.belreria.programms.myplan.model;

public class GroupCount implements Comparable {
    private String name;
    private int count;
    private boolean expanded;

    public GroupCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int compareCount(GroupCount other) {
        return count > other.count ? 1 : (count < other.count) ? -1 : 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with anything that is not a GroupCount throws
        // ClassCastException.
        return compareCount((GroupCount) another);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
