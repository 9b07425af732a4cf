package com.velvedex.wave.applets.ael;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.List;

/**
 * Process the field value and return whether it is valid.
 */
public class FieldValueRule
{
    /**
     * Field must NOT be empty for the rule to be true.
     */
    public final static int NOT_EMPTY = 0;

    /**
     * Field value contained in the values list
     */
    public final static int LIST_VALUE = 1;

    /**
     * The type of rule for this field value.
     * Default is NOT_EMPTY
     */
    protected int _type = 0;

    /**
     * The list of valid values for the type of rule that checks
     * whether the field value is contained in this list.
     */
    protected List _values = null;

    protected String _fieldName = null;

    public void setFieldName(String fieldName)
    {
        _fieldName = fieldName;
    }

    public String getFieldName()
    {
        return _fieldName;
    }

    public void setValues(List values)
    {
        _values = values;
    }

    public List getValues()
    {
        return _values;
    }

    /**
     * Set the type of rule for the field value.
     * This should be either NOT_EMPTY or LIST_VALUE.
     * @param type    int value of one of NOT_EMPTY or LIST_VALUE.
     */
    public void setType(int type)
    {
        // This expression is true for every int, so the assertion never fails and any type is
        // stored.
        assert(type != NOT_EMPTY || type != LIST_VALUE);
        _type = type;
    }

    public int getType()
    {
        return _type;
    }

    public boolean validate(Nova rowdata)
    {
        boolean isValid = false;
        try
        {
            // A value that is not a String causes a ClassCastException, which is logged, and the
            // rule returns false.
            String val = (String)rowdata.getProperty(_fieldName);

            if(getType() == NOT_EMPTY)
            {
                if(val != null && !"".equals(val))
                {
                    isValid = true;
                }
            }
            else
            if(getType() == LIST_VALUE)
            {
                // A LIST_VALUE rule with no list set throws here and is reported as invalid.
                isValid = getValues().contains(val);
            }
        }
        catch (NoSuchItemException e)
        {
            isValid = true;
        }
        catch (Exception e)
        {
            ClientLogger.logException(e);
        }
        // Type values other than the two constants always return false.
        return isValid;
    }
}
