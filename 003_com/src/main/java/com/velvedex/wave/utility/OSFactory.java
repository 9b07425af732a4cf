/*
 * Lazily created single factory that turns object server names into OS instances and answers
 * listing and availability questions by delegating to NCWDataSourceFactory. getOS normalizes a
 * name before constructing an OS, and getDefaultOS passes it the factory's default name. getAllOS
 * builds one OS per known data source through getOS. Failures in the listing and default-name
 * methods are printed and leave an empty or partial result instead of propagating.
 */
package com.velvedex.wave.utility;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * OSFactory hands out OS objects backed by the NCW DataSourceFactory.
 */
public class OSFactory
{
  private static final String OS_SERVER_NOT_FOUND = "Requested OS was not available, please check name in server.init. Requested OS=";

  private NCWDataSourceFactory _dataSourceFactory = NCWDataSourceFactory.getInstance();
  private static OSFactory _instance = null;

  private OSFactory()
  {
  }

  public static OSFactory getInstance()
  {
    if(_instance == null)
    {
      _instance = new OSFactory();
    }

    return _instance;
  }

  /** creates an NCW OS with the given object server name. */

  public OS getOS(String osName)
    throws OSFactoryException
  {
    OS os = null;
    try
    {
      // A null or empty name yields an OS with an empty name, which OS resolves to the default
      // data source when it queries.
      if (osName == null || "".equals(osName))
          os = new OS("");
       else{
          osName = escapeIP(osName.toUpperCase());
          os = new OS(osName);
       }

      return os;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // osName may already hold the normalized form here, so the message can show the upper-cased,
      // escaped name.
      throw new OSFactoryException(OS_SERVER_NOT_FOUND + osName);
    }
  }

  /** creates an NCW OS with the default object server name. */

  public OS getDefaultOS()
    throws OSFactoryException
  {
    return getOS(getDefaultOSName());
  }


  public Enumeration getOSNames()
  {
    Vector vDataSources = new Vector();

    try
    {
      Collection dataSources = _dataSourceFactory.getDataSourcesList();
      Iterator i = dataSources.iterator();
      while (i.hasNext())
      {
        NCWDataSource dataSource = (NCWDataSource)i.next();
        vDataSources.add(dataSource.getName());
      }
    }
    catch(Exception e)
    {
       e.printStackTrace();
    }

    return vDataSources.elements();

  }


  public Enumeration getAllOS()
  {
    Vector vDataSources = new Vector();

    try
    {
      Collection dataSources = _dataSourceFactory.getDataSourcesList();
      Iterator i = dataSources.iterator();
      while (i.hasNext())
      {
        NCWDataSource dataSource = (NCWDataSource)i.next();
        // Names pass through getOS, so each OS holds the normalized name; a failure stops the loop
        // and keeps the OS objects built so far.
        vDataSources.add(getOS(dataSource.getName()));
      }
    }
    catch(Exception e)
    {
       e.printStackTrace();
    }

    return vDataSources.elements();
  }

  public String getDefaultOSName()
  {
     String name = "";

     try
     {
        name = _dataSourceFactory.getDefaultDataSourceName();
     }
     catch(Exception e)
     {
        e.printStackTrace();
     }

     return name;
  }

  public boolean existOS(String osName)
  {
    return _dataSourceFactory.dataSourceExists(osName);
  }

  public boolean noObjectServersAvailable()
  {
    return _dataSourceFactory.noDataSourceAvailable();
  }

  public boolean noObjectServersAvailable(String dataSource)
  {
    // Starts as unavailable, so a data source that is not found or that throws on lookup counts as
    // unavailable; otherwise its isInAvailable() answer is returned.
    boolean isUnavailable = true;

    try
    {
      NCWDataSource os = _dataSourceFactory.getDataSource(dataSource);

      if (os != null){
        isUnavailable = os.isInAvailable();
      }
    }
    catch(Exception osE)
    {
       isUnavailable = true;
    }

    return isUnavailable;
  }


  /** escape IP addresses into IP_ names, dots replaced by underscores */
  private String escapeIP(String name)
  {
     if(name.indexOf('.') == -1) return name;

     return "IP_" + name.replace('.', '_');
  }

  public int getOSCount()
  {
    return _dataSourceFactory.getDataSourcesList().size();
  }
}
