/*
 * Stand-in for the JClass table library (not served by any registry): how a table's rows map to
 * the rows of its data source (see SortableDataViewModel).
 */
package com.klg.jclass.table;

public interface DataViewModel
{
}
