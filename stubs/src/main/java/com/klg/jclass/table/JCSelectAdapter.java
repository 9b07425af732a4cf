/*
 * Stand-in for the JClass table library (not served by any registry): a JCSelectListener that
 * does nothing, to extend.
 */
package com.klg.jclass.table;

public class JCSelectAdapter implements JCSelectListener
{
    public void beforeSelect(JCSelectEvent e)
    {
    }

    public void select(JCSelectEvent e)
    {
    }

    public void afterSelect(JCSelectEvent e)
    {
    }
}
