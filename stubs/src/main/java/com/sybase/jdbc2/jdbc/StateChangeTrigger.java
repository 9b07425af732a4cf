/*
 * Part of the stand-in for the Sybase jConnect JDBC driver (see SybDriver): the event database
 * stamps every event it inserts or updates with the time of the change, which the program's
 * event lists read back with "StateChange > n". The trigger of alerts.status in
 * stubs/objectserver.sql, whose last column is StateChange.
 */
package com.sybase.jdbc2.jdbc;

import org.hsqldb.Trigger;

public class StateChangeTrigger implements Trigger
{
    public void fire(int type, String name, String table, Object[] oldRow, Object[] newRow)
    {
        newRow[newRow.length - 1] = new Long(System.currentTimeMillis() / 1000);
    }
}
