/*
 * Empty marker type used as the bound for Table's row type.
 */
package com.belreria.programms.myplan.data.base;

public interface Record {
}
