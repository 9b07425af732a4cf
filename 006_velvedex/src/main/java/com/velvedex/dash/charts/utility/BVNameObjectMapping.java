/*
 * Turns one mapping element of a Nova configuration tree into a name and a value, both computed
 * once in the constructor. The name comes from the first key element: with type "field", its value
 * names a public static String constant read by reflection; otherwise the value text is used as
 * is. The value comes from the first object element: reftype "class" yields the loaded Class
 * itself, and any other reftype yields a new instance made through the no-argument constructor.
 * Reflection failures are caught and give null.
 */
package com.velvedex.dash.charts.utility;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import java.lang.reflect.Field;

/**
 * <p>Title: Netcool Dynamic Report Builder</p>
 * <p>Description: The executable that generates Dynamic Reports
 * utilizing the Network Cool Datasource and ILOG JViews Chart to
 * represent data as charts.</p>
 *
 */
public class BVNameObjectMapping
{
    protected String _name = null;
    protected Object _value = null;
    protected Nova _objectMapItem = null;
    protected PathEngine _pathEngine = null;

    protected static final String _NAME_TYPE_PATH = "/key[1]/@type";
    protected static final String _NAME_VALUE_PATH = "/key[1]/@value";
    protected static final String _NAME_TYPE_RAW_STRING = "rawstring";
    protected static final String _NAME_TYPE_FIELD = "field";

    protected static final String _OBJECT_VALUE_PATH = "/object[1]/@value";
    protected static final String _OBJECT_TYPE_PATH = "/object[1]/@reftype";
    protected static final String _OBJECT_TYPE_OBJECT = "object";
    protected static final String _OBJECT_TYPE_CLASS = "class";

  public BVNameObjectMapping(Nova objectMap)
  {
     // The map item and path engine must be set first, because generateName and generateValue read
     // both through the getters.
     setObjectMapItem(objectMap);
     setPathEngine(new PathEngine());
     setName(generateName());
     setValue(generateValue());
  } // end constructor

  protected String generateName()
  {
     String name = null;
     String type = getPathEngine().getStringValue(getNameTypePath(), getObjectMapItem(), true);
     String value = getPathEngine().getStringValue(getNameValuePath(), getObjectMapItem(), true);
     // A null or unrecognised type falls to the last branch and acts like "rawstring", since
     // equals on the constant is false for null.
     if (getNameTypeRawString().equals(type))
        {
          name = value;
        } // end if
     else if (getNameTypeField().equals(type))
        {
          name = getStringField(value);
        } // end else if
     else
        {
          name = value;
        } // end else

     return name;
  } // end generateName

  protected Object generateValue()
  {
      Object retValue = null;
      String value = getPathEngine().getStringValue(getObjectValuePath(), getObjectMapItem(), true);
      String type = getPathEngine().getStringValue(getObjectTypePath(), getObjectMapItem(), true);
      // A missing object value gives a null value whatever the reftype. A missing reftype is not
      // "class", so an instance is created.
      if (value != null)
        {
          if (getObjectTypeClass().equals(type))
             {
               retValue = getClassInstance(value);
             } // end if
          else
             {
               retValue = getObjectInstance(value);
             } // end else
        } // end if

      return retValue;
  } // end generateValue

  public String getName()
  {
    return _name;
  } // end get

  protected void setName(String name)
  {
    _name = name;
  } // end set

  public Object getValue()
  {
    return _value;
  } // end get

  protected void setValue(Object value)
  {
    _value = value;
  } // end set

  protected String getObjectTypeClass()
  {
    return _OBJECT_TYPE_CLASS;
  } // end get

  protected String getObjectTypePath()
  {
    return _OBJECT_TYPE_PATH;
  } // end get

  protected void setObjectMapItem(Nova item)
  {
     _objectMapItem = item;
  } // end set

  protected Nova getObjectMapItem()
  {
    return _objectMapItem;
  }  // end get

  protected String getObjectValuePath()
  {
    return _OBJECT_VALUE_PATH;
  } // end get

  protected String getNameTypePath()
  {
     return _NAME_TYPE_PATH;
  } // end get

  protected String getNameValuePath()
  {
    return _NAME_VALUE_PATH;
  } // end get

  protected String getNameTypeRawString()
  {
    return _NAME_TYPE_RAW_STRING;
  } // end get

  protected String getNameTypeField()
  {
    return _NAME_TYPE_FIELD;
  } // end get


  protected PathEngine getPathEngine()
  {
    return _pathEngine;
  } // end get

  protected void setPathEngine(PathEngine pathEngine)
  {
     _pathEngine = pathEngine;
  } // end set


  protected String getStringField(String location)
  {
    Field field = getField(location);
    String retValue = null;

    try {
          // Passing null works only for a static field. A null field, an instance field or a
          // non-String value all throw inside the try and leave null.
          retValue = (String)field.get(null);
    } catch (Throwable t)
    {
    }

    return retValue;
  } // end getStringField

  protected Field getField(String location)
  {
    // For "pkg.Consts.NAME", the last dot splits it into class "pkg.Consts" and field "NAME". A
    // location without a dot gives -1, so substring throws before the try and that exception
    // reaches the caller.
    int lastDot = location.lastIndexOf(".");
    Field retField = null;

    String className = location.substring(0, lastDot);
    String fieldName = location.substring(lastDot+1);

    Class classDef = null;
    try {
        classDef = Class.forName(className);
        // getField finds only public fields, including inherited ones.
        retField  = classDef.getField(fieldName);
    } catch (Throwable t)
    {
    } // end catch

    return retField;
  } // end getField

  protected Object getClassInstance(String classPath)
  {
    Class newClass = null;
    try {
         newClass = Class.forName(classPath);
    } catch (Throwable t)
    {
    }

    // Returns the Class object itself, not an instance; an unknown class name yields null.
    return newClass;
  } // end getClassInstance

  protected Object getObjectInstance(String classPath)
  {
     Class newClass = null;
     Object newObject = null;

     try {
           newClass = Class.forName(classPath);
           // newInstance needs an accessible no-argument constructor. A class without one, or
           // whose constructor throws, yields null.
           newObject = newClass.newInstance();
     } catch (Throwable t)
     {
     } // end catch

     return newObject;
  } // end getObjectInstance

} // end class
