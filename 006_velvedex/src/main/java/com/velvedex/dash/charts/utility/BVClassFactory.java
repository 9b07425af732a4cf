package com.velvedex.dash.charts.utility;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * <p>Title: Netcool Dynamic Report Builder</p>
 * <p>Description: The executable that generates Dynamic Reports
 * utilizing the Network Cool Datasource and ILOG JViews Chart to
 * represent data as charts.</p>
 *
 */
public class BVClassFactory
{
  protected String _classFileName = null;
  protected String _parameterFileName = null;
  Map _classMap = null;
  Map _parameterMap = null;




  public BVClassFactory()
  {
  } // end constructor

  /**
   * Loads both maps from their files; the file names must be set first. A map that fails to load
   * is stored as null.
   */
  public void init()
  {
      BVObjectMap classMap = new BVObjectMap();
      classMap.setFileName(getClassFileName());
      setClassMap(classMap.getObjectMap());

      BVParameterMap parameterMap = new BVParameterMap();
      parameterMap.setFileName(getParameterFileName());
      setParameterMap(parameterMap.getParameterMap());

  } // end init

  /**
   * Returns null when the class key is unknown, when either map is null, or when construction
   * fails, since every exception is swallowed. A missing parameter key or factory falls back to
   * the no-argument constructor.
   */
  public Object getObject(String classKey, String parameterKey)
  {
     Object objectInstance = null;
     Class lookupClass = null;
     BVConstructionParams parameterList = null;

     try {
         lookupClass = (Class)getClassMap().get(classKey);
     } catch (Throwable t)
     {

     }

     if (lookupClass != null)
       {
         try {
               if (parameterKey != null)
                 {
                   BVParameterFactory lookupFactory =
                           (BVParameterFactory)getParameterMap().get(parameterKey);
                   if (lookupFactory != null)
                        {
                           // generate the parameter list for construction
                           parameterList = lookupFactory.getConstructionParams();
                        } // end if
                } // end if

            objectInstance = generateObjectInstance(lookupClass, parameterList);
         } catch (Throwable t)
         {

         } // end catch
       } // end if

     return objectInstance;
  } // end getObject

  /**
   * With params the public constructor matching the listed classes is used, otherwise the
   * no-argument one; any failure yields null.
   */
  protected Object generateObjectInstance(Class newClass, BVConstructionParams params)
  {
    Object objectInstance = null;

    Constructor constructorObject = null;

    if (params == null)
       {
         try {
               objectInstance = newClass.newInstance();
         } catch (Throwable t)
         {
         } // end catch
       } // end if
    else
       {
         try {
               constructorObject =
                          newClass.getConstructor(params.getClasses());

               objectInstance = constructorObject.newInstance(params.getObjects());
         } catch (Throwable t)
         {
         } // end catch
       } // end else

    return objectInstance;
  } // end generateObjectInstance

  protected Map getParameterMap()
  {
    return _parameterMap;
  } // end get

  protected void setParameterMap(Map parameterMap)
  {
    _parameterMap = parameterMap;
  } // end set

  protected Map getClassMap()
  {
    return _classMap;
  } // end get

  protected void setClassMap(Map classMap)
  {
    _classMap = classMap;
  } // end set

  protected String getParameterFileName()
  {
     return _parameterFileName;
  } // end get

  public void setParameterFileName(String fileName)
  {
    _parameterFileName = fileName;
  } // end set

  protected String getClassFileName()
  {
    return _classFileName;
  } // end get

  public void setClassFileName(String classFileName)
    {
      _classFileName = classFileName;
    } // end set

} // end class
