/*
 * Holds one field of a displayed row: its shown text, underlying value, field name, justification
 * and width. Plain accessors cover most fields, but the justification and width getters change
 * what they return.
 */
package com.velvedex.ncw.beans.lwsel;

import java.io.Serializable;

public class LwselRowElement implements Serializable{

    protected String _displayValue = null;

    protected String _fieldName = null;

    protected String _trueValue = null;

    protected String _fieldJustify = null;

    protected int _width = 0;

    public void setDisplayValue(String displayValue)
    {
        _displayValue = displayValue;
    }

    public String getDisplayValue()
    {
        return _displayValue;
    }

    public void setTrueValue(String trueValue)
    {
        _trueValue = trueValue;
    }

    public String getTrueValue()
    {
        return _trueValue;
    }

    public void setFieldName(String fieldName)
    {
        _fieldName = fieldName;
    }

    /**
     * A null field name throws an IllegalStateException rather than returning.
     */
    public String getFieldName()
    {
        if (_fieldName == null)
        {
            throw new IllegalStateException("Field name has not been set");
        }

        return _fieldName;
    }

    public void setFieldJustify(String justify)
    {
        _fieldJustify = justify;
    }

    public String getFieldJustify()
    {
        // Overwrites the stored value, so after one read a stored "centre" stays "center"; null
        // stays null.
        if ("centre".equals(_fieldJustify))
            _fieldJustify = "center";

        return _fieldJustify;
    }

    public void setWidth(int width)
    {
        _width = width;
    }

    public int getWidth()
    {
        // Returns five times the stored value, so a stored 12 reads as 60, and
        // setWidth(getWidth()) would multiply it again.
        return _width * 5;
    }
}
