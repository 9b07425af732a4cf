/*
 * Turns a filter description made of an operation name, a field and a value into a numeric
 * operation code. The constructor builds the name-to-code map first, because setFilterOp looks the
 * operation name up in it. The codes equal positions in _operationsString, so the constants and
 * that array must stay in the same order. An operation name that is not in the map leaves the
 * filter at OFF.
 */
package com.velvedex.ncw.beans.lwsel;

import java.util.HashMap;
import java.util.Map;

public class LwselQuickFilter {

    /**
     * Each code is the index of its name in _operationsString; reordering either breaks the
     * lookup.
     */
    public static final int EQUALS  = 0;

    public static final int NOT_EQUALS = 1;

    public static final int GREATER_THAN = 2;

    public static final int GREATER_THAN_OR_EQUALS = 3;

    public static final int lESS_THAN = 4;

    public static final int lESS_THAN_OR_EQUALS = 5;

    public static final int LIKE = 6;

    public static final int NOT_LIKE = 7;

    public static final int OFF = 8;

    protected Map _operationsMap = null;

    protected String _filterField = null;

    protected String _filterValue = null;

    /**
     * Stays OFF when the operation name has no match, including null or a different case such as
     * "Equals".
     */
    protected int _filterOp = OFF;

    /**
     * Names are matched exactly, e.g. "greater than" gives GREATER_THAN (2).
     */
    protected String _operationsString[] = {"equals",
          "not equals",
          "greater than",
          "greater than or equals",
          "less than",
          "less than or equals",
          "like",
          "not like",
          "off"};

    /**
     * The map must exist before setFilterOp is called, so this order matters.
     */
    public LwselQuickFilter(String operation, String field, String value) {
        setOperationsMap(generateOpsMap());
        setFilterValue(value);
        setFilterField(field);
        setFilterOp(operation);
    }

    protected Map generateOpsMap()
    {
        Map opsMap = new HashMap();

        for(int i = 0; i < _operationsString.length; i++)
        {
            opsMap.put(_operationsString[i], new Integer(i));
        }

        return opsMap;
    }

    /**
     * An unknown name leaves the current code unchanged instead of resetting it.
     */
    protected void setFilterOp(String operation)
    {
        Integer filterOp = (Integer)getOperationsMap().get(operation);

        if (filterOp != null)
            _filterOp = filterOp.intValue();
    }

    public int getFilterOp()
    {
        return _filterOp;
    }

    protected void setFilterValue(String value)
    {
        _filterValue = value;
    }

    public String getFilterValue()
    {
        return _filterValue;
    }

    protected void setFilterField(String field)
    {
        _filterField = field;
    }

    public String getFilterField()
    {
        return _filterField;
    }

    protected void setOperationsMap(Map operationsMap)
    {
        _operationsMap = operationsMap;
    }

    protected Map getOperationsMap()
    {
        return _operationsMap;
    }
}
