package com.velvedex.dash.charts.utility;

/**
 * <p>Title: Netcool Dynamic Report Builder</p>
 * <p>Description: The executable that generates Dynamic Reports
 * utilizing the Network Cool Datasource and ILOG JViews Chart to
 * represent data as charts.</p>
 *
 */
public class BVConstructionParams
{
  /**
   * Classes and objects are parallel arrays: entry i of each describes constructor argument i.
   */
  protected Class[] _constrClasses = null;
  protected Object[] _constrObjects = null;

  public BVConstructionParams()
  {
  } // end constructor

  public void setClasses(Class[] constructorClassList)
  {
    _constrClasses = constructorClassList;
  } // end set

  public Class[] getClasses()
  {
    return _constrClasses;
  } // end get

  public Object[] getObjects()
  {
     return _constrObjects;
  } // end get

  public void setObjects(Object[] constructionObjects)
  {
    _constrObjects = constructionObjects;
  } // end set

} // end class
