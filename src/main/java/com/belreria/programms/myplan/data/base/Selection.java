/*
 * Pairs an SQL where clause that uses ? placeholders with its bound arguments; null for both means
 * no filter.
 */
package com.belreria.programms.myplan.data.base;

public interface Selection {
    String getWhereClause();
    String[] getWhereArgs();
}
