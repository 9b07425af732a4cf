/*
 * Stand-in for the JClass table library (not served by any registry): the list form of the
 * table, where the user selects whole rows (as the stand-in's JCTable always does).
 */
package com.klg.jclass.table;

public class JCListTable extends JCTable
{
}
