package com.velvedex.dash.charts.utility;

import com.velvedex.ncoweb.nova.Nova;

import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>Title: Netcool Dynamic Report Builder</p>
 * <p>Description: The executable that generates Dynamic Reports
 * utilizing the Network Cool Datasource and ILOG JViews Chart to
 * represent data as charts.</p>
 *
 */
public class BVParameterFactory
{
    /**
     * Four parallel arrays indexed by parameter position, all sized by the parameter list.
     */
    protected Class[] _classes = null;
    protected String[] _refTypes = null;
    protected String[] _values = null;
    protected String[] _types = null;

    protected static final String _NAME_TYPE_RAW_VALUE = "rawvalue";
    protected static final String _NAME_TYPE_FIELD = "field";


    protected static final String _NAME_TYPE = "type";
    protected static final String _NAME_REF_TYPE = "reftype";
    protected static final String _NAME_VALUE = "value";
    protected static final String _NAME_CLASS = "class";

  /**
   * With a null list the arrays stay null and getConstructionParams returns null.
   */
  public BVParameterFactory(List parameterList)
  {
     if (parameterList != null)
       {
         processParameterElements(parameterList);
       } // end if
  } // end constructor

  protected void processParameterElements(List parameterList)
  {
     int size = parameterList.size();
     setClasses(new Class[size]);
     setRefTypes(new String[size]);
     setValues(new String[size]);
     setTypes(new String[size]);

     for(int i=0; i < size; i++)
     {
       processElement((Nova)parameterList.get(i), i);
     } // end parameter list loop
  } // end processParameterElements

  protected void processElement(Nova parameterElement, int setIndex)
  {
     String classname = getNovaValue(parameterElement, getNameClass());
     String value = getNovaValue(parameterElement, getNameValue());
     String refType = getNovaValue(parameterElement, getNameRefType());
     String type = getNovaValue(parameterElement, getNameType());

     // The assignments run in order, so an unresolvable class name leaves that slot's class and
     // type null while the value and reftype are already set.
     try {
          getValues()[setIndex] = value;
          getRefTypes()[setIndex] = refType;
          getClasses()[setIndex] = getClass(classname);
          getTypes()[setIndex] = type;
     } catch (Throwable t)
     {
     } // end catch

  } // end processElement

  /**
   * The primitive names map to their TYPE classes so they can match primitive constructor
   * parameters; any other name goes to Class.forName.
   */
  protected Class getClass(String classname) throws Exception
  {
     Class retValue = null;

     if (getIntString().equals(classname))
        {
          retValue = Integer.TYPE;
        } // end if
     else if (getDoubleString().equals(classname))
             {
               retValue = Double.TYPE;
             } // end else if
     else if (getFloatString().equals(classname))
             {
               retValue = Float.TYPE;
             } // end else if
     else if (getBoolString().equals(classname))
             {
               retValue = Boolean.TYPE;
             } // end else if
     else
        {
          retValue = Class.forName(classname); // can throw exception
        } // end else

     return retValue;
  } // end getClass

  protected String getBoolString()
  {
    return "boolean";
  } // end get

  protected String getIntString()
  {
    return "int";
  } // end get

  protected String getDoubleString()
  {
    return "double";
  } // end get

  protected String getFloatString()
  {
    return "float";
  } // end get

  protected String getNovaValue(Nova element, String key)
  {
    String value = null;

    try {
          value = (String)element.getProperty(key);

    } catch (Throwable t)
    {
    } // end catch

    return value;
  } // end getNovaValue

  protected String getNameTypeRawValue()
  {
    return _NAME_TYPE_RAW_VALUE;
  } // end get

  protected String getNameTypeField()
  {
    return _NAME_TYPE_FIELD;
  } // end get

  public BVConstructionParams getConstructionParams() throws Exception
  {
     BVConstructionParams params = null;

     // The types array is not checked here, though generateObjects reads it.
     if ( (getClasses() != null) &&
          (getRefTypes() != null) &&
          (getValues() != null) )
        {
          params = new BVConstructionParams();
          params.setClasses(getClasses());
          params.setObjects(generateObjects());
        } // end if

     return params;
  } // end getConstructionParams

  protected Object[] generateObjects() throws Exception
  {
     int size = getClasses().length;

     Object[] objectList = new Object[size];

     for(int i=0; i < size; i++)
         {
            objectList[i] = generateObject(getClasses()[i], getRefTypes()[i], getValues()[i], getTypes()[i]);
         } // end object list loop


     return objectList;
  } // end generateObjects

  protected Object generateFieldTypeObject(Class newClass, String value, String refType)
  {
     Object retObj = null;

     Field newField = getField(value);

     try {
           retObj = newField.get(null);
     } catch (Throwable t)
     {
     } // end catch

     return retObj;
  } // end generateFieldTypeObject

  /**
   * Only "field" produces an object; "rawvalue" and other types give null for that argument.
   */
  protected Object generateObject(Class newClass, String refType, String value, String type) throws Exception
  {
    Object retObj = null;


    if (getNameTypeField().equals(type))
       {
         retObj = generateFieldTypeObject(newClass, value, refType);
       } // end if
    else if (getNameTypeRawValue().equals(type))
            {
              retObj = null; // raw values are not supported yet
            } // end else if
    else
        {
          retObj = null;
        } // end

    return retObj;
  } // end generateObject

  protected String getNameType()
  {
    return _NAME_TYPE;
  } // end get

  protected String getNameRefType()
  {
    return _NAME_REF_TYPE;
  } // end get

  protected String getNameValue()
  {
    return _NAME_VALUE;
  } // end get

  protected String getNameClass()
  {
    return _NAME_CLASS;
  } // end get

  protected Class[] getClasses()
  {
    return _classes;
  } // end get

  protected void setClasses(Class[] classes)
  {
    _classes = classes;
  }

  protected String[] getRefTypes()
  {
    return _refTypes;
  } // end get

  protected void setRefTypes(String[] refTypes)
   {
     _refTypes = refTypes;
   }

  public String[] getTypes()
  {
    return _types;
  } // end get

  public void setTypes(String[] types)
  {
     _types = types;
  }

  protected String[] getValues()
  {
    return _values;
  } // end get

  protected void setValues(String[] values)
  {
    _values = values;
  }

  /**
   * Same split rule as in BVNameObjectMapping: text after the last dot is the field name, and a
   * dotless location throws.
   */
  protected Field getField(String location)
  {
    int lastDot = location.lastIndexOf(".");
    Field retField = null;

    String className = location.substring(0, lastDot);
    String fieldName = location.substring(lastDot+1);

    Class classDef = null;
    try {
        classDef = Class.forName(className);
        retField  = classDef.getField(fieldName);
    } catch (Throwable t)
    {
    } // end catch

    return retField;
  } // end getField




} // end class
