/*
 * Checks one field of a Nova row against a rule: the field must be non-empty, or its value must
 * appear in a given collection. Callers set the field name, type and, for list rules, the values
 * before calling validate.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.Collection;

/* 
 * Utility class to represent nova field value rules
 */
public class FieldValueRule {
  
    public static final int NOT_EMPTY = 0;
    public static final int LIST_VALUE = 1;
    
    private int _type = 0;
    private Collection _values = null;
    private String _fieldName = null;

    public void setFieldName(String fieldName) {
        _fieldName = fieldName;
    }
    
    public String getFieldName() {
        return _fieldName;
    }
    
    public void setValues(Collection values) {
        _values = values;
    }
    
    public Collection getValues() {
        return _values;
    }
    
    public void setType(int type) {
        assert (type != NOT_EMPTY || type != LIST_VALUE);
        _type = type;
    }
    
    public int getType() {
        return _type;
    }

    public boolean validate(Nova rowdata) {
        boolean isValid = false;

        try {
            Object val = rowdata.getProperty(_fieldName);
            String fieldValue = null;

            // Integer values are turned into strings, so a list rule compares string forms; 5
            // matches "5" but not the Integer 5.
            if (val instanceof Integer) {
                fieldValue = ( (Integer) val).toString();
            }
            else {
                fieldValue = (String) val;
            }

            // Any type other than the two constants leaves the result false.
            if (getType() == NOT_EMPTY) {
                if (fieldValue != null && !"".equals(fieldValue)) {
                    isValid = true;
                }
            }
            else if (getType() == LIST_VALUE) {
                // A null collection throws here, which is logged, and the row is invalid.
                isValid = _values.contains(fieldValue);
            }

        } catch (NoSuchItemException e) {
            // A row without the field counts as valid.
            isValid = true;
        } catch (Exception e) {
            // Other failures, such as a value that is neither Integer nor String, are logged and
            // make the row invalid.
            ClientLogger.logException(e);
        }


        return isValid;
    }
}
