/*
 * Stand-in for the JClass table library (not served by any registry): told, in this order,
 * before, while and after the user selects rows of a table.
 */
package com.klg.jclass.table;

public interface JCSelectListener
{
    void beforeSelect(JCSelectEvent e);

    void select(JCSelectEvent e);

    void afterSelect(JCSelectEvent e);
}
