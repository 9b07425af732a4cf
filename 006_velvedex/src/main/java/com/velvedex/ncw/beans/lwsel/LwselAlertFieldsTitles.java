/*
 * Holds the two column headings of an alert-fields table, one for the field column and one for the
 * value column; setAlertFieldNova and setAlertDetailNova fill it, and both stay null until set.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselAlertFieldsTitles
{
    protected String _fieldFieldTitle = null;
    protected String _valueFieldTitle = null;

    public LwselAlertFieldsTitles()
    {
    }

    public void setFieldFieldTitle(String fieldFieldTitle)
    {
        _fieldFieldTitle = fieldFieldTitle;
    }

    public String getFieldFieldTitle()
    {
        return _fieldFieldTitle;
    }

    public void setValueFieldTitle(String valueFieldTitle)
    {
        _valueFieldTitle = valueFieldTitle;
    }

    public String getValueFieldTitle()
    {
        return _valueFieldTitle;
    }
}
