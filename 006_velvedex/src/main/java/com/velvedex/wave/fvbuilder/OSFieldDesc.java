/*
 * Carries one field's type, display name and name. The setters are package-private, and
 * Form.getOsFieldDescs fills them with the display name equal to the name.
 */
package com.velvedex.wave.fvbuilder;

public class OSFieldDesc
{
    /**
     * -1 until a type is set.
     */
    protected int _fieldType = -1;
    protected String _displayName = null;
    protected String _fieldName = null;

    public int getFieldType()
    {
        return _fieldType;
    }

    void setFieldType( int fieldType )
    {
        _fieldType = fieldType;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    void setDisplayName( String displayName )
    {
        _displayName = displayName;
    }

    public String getFieldName()
    {
        return _fieldName;
    }

    void setFieldName( String fieldName )
    {
        _fieldName = fieldName;
    }
}
