/*
 * Stand-in for the JClass table library (not served by any registry): decides whether an input
 * event starts an action added to a table with JCTable.addAction.
 */
package com.klg.jclass.table;

import java.awt.AWTEvent;

public interface ActionInitiator
{
    boolean isMatch(AWTEvent e);
}
