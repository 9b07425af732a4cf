/*
 * Pairs the acknowledged and unacknowledged style sheet elements for one severity of one data
 * source. LwselStyle creates one per severity and fills both elements through the package-private
 * setters. Callers outside the package only read them back.
 */
package com.velvedex.ncw.beans.lwsel;

import java.io.Serializable;

public class LwselSeverityStyle implements Serializable{

    protected String _dataSourceName = null;

    /**
     * -1 marks a style whose severity has not been set.
     */
    protected int _severity = -1;

    protected LwselStyleSheetElement _ackedStyleSheetElement = null;

    protected LwselStyleSheetElement _unackedStyleSheetElement = null;

    public LwselSeverityStyle()
    {
    }

    public void setDataSourceName(String name)
    {
        _dataSourceName = name;
    }

    public String getDataSourceName()
    {
        return _dataSourceName;
    }

    public int getSeverity()
    {
        return _severity;
    }

    public void setSeverity(int severity)
    {
        _severity = severity;
    }

    /**
     * Accepts only the acknowledged subtype, while the getter returns the base element type.
     */
    void setAckedStyleSheetElement(LwselAckedStyleSheetElement element)
    {
        _ackedStyleSheetElement = element;
    }

    void setUnackedStyleSheetElement(LwselUnackedStyleSheetElement element)
    {
        _unackedStyleSheetElement = element;
    }

    public LwselStyleSheetElement getAckedStyleSheetElement()
    {
        return _ackedStyleSheetElement;
    }

    public LwselStyleSheetElement getUnackedStyleSheetElement()
    {
        return _unackedStyleSheetElement;
    }
}
