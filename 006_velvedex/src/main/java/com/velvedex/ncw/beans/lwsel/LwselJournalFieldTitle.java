/*
 * Holds the journal's column heading, read by LwselJournal from the first title's fieldTitle
 * attribute.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselJournalFieldTitle {

    protected String _fieldTitle = null;

    public void setFieldTitle(String fieldTitle)
    {
        _fieldTitle = fieldTitle;
    }

    public String getFieldTitle()
    {
        return _fieldTitle;
    }

}
