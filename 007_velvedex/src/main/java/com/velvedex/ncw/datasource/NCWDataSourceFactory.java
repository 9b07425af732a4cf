package com.velvedex.ncw.datasource;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinition;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionFileReader;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionProvider;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionStorer;
import com.velvedex.ncw.datasource.definition.NCWDefaultDataSourceListProvider;
import com.velvedex.ncw.datasource.definition.NCWDefaultDataSourceListProviderFileReader;
import com.velvedex.ncw.datasource.generator.NCWConnectionGenerator;
import com.velvedex.ncw.datasource.generator.NCWDataSourceGeneratorRequest;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Maintains and manages a list of NCWDataSource objects.
 */

public class NCWDataSourceFactory implements NCWObject
{

  /**
   * The one and only. Singleton
   */
  private static NCWDataSourceFactory _instance = null;
  /**
   * Generates the datasources from their definitions.
   */
  protected NCWConnectionGenerator _connectionGenerator = new NCWConnectionGenerator();
  /**
   * The providers of the datasource definitions from which the datasources are created.
   */
  protected ArrayList _dataSourceDefinitionProviders = new ArrayList();
  /**
   * Provides the functionality to store a datasource definition in a storage.
   */
  protected NCWDataSourceDefinitionStorer _dataSourceDefinitionStorer;
  /**
   *Provides a list of datasources that are to be used when a request is made by a client
   * and no datasource is specified by it.
  */
  protected NCWDefaultDataSourceListProvider _defaultDataSourceListProvider;
  /**
   * A container for the datasource objects.
   * A map of (String datasourceName, NCWDataSource).
   */

  protected Map _dataSources = new HashMap();
  /**
   * Stores the names of the default datasources.
   * A List of String -the names. These names are used to retrieve
   * datasources from _dataSources Map.
   */
  protected List _defaultDataSourcesList = new Vector();

  /**
   * Exposes the available datasources in a Map.
   * @return Map The datasources map; empty in case of no datasources were created.
  */
  public Map getDataSources()
  {
    return _dataSources;
  }

  /**
   * Exposes the available datasources in a Collection.
   * @return Collection The datasources; empty in case of no datasources were created.
   *
  */
  public Collection getDataSourcesList()
  {
    return this._dataSources.values();
  }

  /**
   * Returns names othe datasources available.
   * Clients need that for displaying the datasources list to user to choose the particular
   * datasource.
   * @return Collection of String the names of the datasources available.
  */
  public Collection getDataSourceNames()
  {
    return this._dataSources.keySet();
  }

  /**
   * Adds a dataSource to the data members container - dataSources,
   * and brings it up if it is enabled. Errors while bringing it up are logged.
   *@throws NullPointerException thrown when null parameter passed
  */

  protected void addDataSource(NCWDataSource dataSource) throws
      NullPointerException
  {
    if (dataSource == null)
    {
      throw new NullPointerException();
    }
    // The name is the key; a second datasource with the same name replaces the first in the map.
    _dataSources.put(dataSource.getName(), dataSource);

    try
    {
      //Start up the datasource.
      if (dataSource.isEnabled())
      {
        // A failure to bring up a datasource is only logged; it stays registered and so still
        // counts as existing.
        dataSource.bringUp();
      }

    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

  } //end method

  /**
   * Private so that instances come only from getInstance.
   */
  private NCWDataSourceFactory()
  {
    //Start the Singleton

    Utility.monitor(1, "Creating datasource factory.");
    try
    {
      // Initialisation errors are logged, not thrown, so the factory may exist with no datasources
      // or defaults.
      this.initialise();
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);

      LogFile.println("NCWDataSourceFactory() caught Exception." +
                      e.getMessage());
    }
  }
  /**
  * Reads the datasource information and initialises the Factory
  * by creating the datasources and loading the default datasources list.
  */


  protected void initialise() throws
      Exception
  {
    this.loadDataSourceDefinitions();
    this.loadDefaultDataSourcesList();
  }

  /**
   * Reads the available datasource definitions from the definition providers
   * and creates the data sources according to these definitions.
   */

  protected void loadDataSourceDefinitions()
  {
    //Adds the file definition provider.

    NCWDataSourceDefinitionFileReader definitionReader = new
        NCWDataSourceDefinitionFileReader();
    //builds file datasource definitions reader object
    String defintionpath = WebtopProps.getInstance().
        getFileProperty("datasource.definitions.file");
    definitionReader.setFilePath(defintionpath);

    // Providers accumulate in the list; calling this method again adds another file reader and
    // re-reads the earlier providers too.
    this._dataSourceDefinitionProviders.add(definitionReader);

    for (Iterator i = this._dataSourceDefinitionProviders.iterator();
         i.hasNext(); )
    {
      NCWDataSourceDefinitionProvider definitionsProvider = (
          NCWDataSourceDefinitionProvider) i.next();

      try
      {
        List dataSourceDefinitions = definitionsProvider.
            getDataSourceDefinitionList(); //Gets a list of the datasource definitions
        //For each definition, add it to the datasources list.
        for (Iterator it = dataSourceDefinitions.iterator();
             it.hasNext(); )
        {
          NCWDataSourceDefinition dataSourceDefinition = (
              NCWDataSourceDefinition) it.next();
          NCWDataSourceGeneratorRequest request = new
              NCWDataSourceGeneratorRequest();
          request.setDataSourceDefinition(dataSourceDefinition);
          try
          {
            NCWDataSource dataSource = this._connectionGenerator.generateDataSource(request);
            // Each definition is handled in its own try, so one failing definition does not stop
            // the others.
            this.addDataSource(dataSource);
          }
          catch (NCWDataSourceException e)
          {
            Utility.printStackTrace(e);

            LogFile.println("NCWDataSourceFactory.intitialise() failed to add datasource " +
                            dataSourceDefinition.getName() + "." +
                            e.getMessage());
          }
          catch (Exception e)
          {
            Utility.printStackTrace(e);

            LogFile.println("NCWDataSourceFactory.intitialise() failed to add datasource  " +
                            e.getMessage());
          }

        }
      }
      catch (Exception e)
      {
        // A provider that cannot supply its list is skipped and the next provider is tried.
        Utility.printStackTrace(e);

        LogFile.println("NCWDataSourceFactory.initialise() caught Exception." +
                        e.getMessage());
      }

    }

  }

  /**
   * Loads the default datasources list from the file given by the
   * datasource.defaults.file property. The names here MUST match the names
   * of the datasources defined in the datasource definitions file.
  */
  protected void loadDefaultDataSourcesList() throws
      Exception
  {
    NCWDefaultDataSourceListProviderFileReader definitionReader = new
        NCWDefaultDataSourceListProviderFileReader();

    //builds file default datasources list reader object
    String defintionpath = WebtopProps.getInstance().
        getFileProperty("datasource.defaults.file");
    definitionReader.setFilePath(defintionpath);
    List defaultsList = definitionReader.getDefaultDataSourceList();
    // A null list from the reader becomes an empty list here.
    this.setDefaultDataSourcesList(defaultsList);

  } // end method loadDefaultDataSourcesList

  /**
  * The singleton accessor for NCWDataSourceFactory
  * @return The only one instance here.
  */

  public static synchronized NCWDataSourceFactory getInstance()
  {
    // synchronized makes the null check and creation atomic, so concurrent first callers share one
    // instance.
    if (_instance == null)
    {
      _instance = new NCWDataSourceFactory();
    }
    return _instance;
  }  //end method

  /**
  *Provides  NCWDataSource instance corresponding to a datasource-name.
  *@param dataSourceName The name of the dataSouce. If null or empty, the default datasource is returned.
  *@return NCWDataSource The corresponding instance, or the default datasource (possibly null).
  *@throws NCWDataSourceException if no datasource with this name is configured.
  */
  public NCWDataSource getDataSource(String dataSourceName) throws
      NCWDataSourceException
  {
    if (dataSourceName == null || "".equals(dataSourceName))
    {
      // Null or empty names fall back to the default, which may itself be null.
      return getDefaultDataSource();
    }
    if (!this._dataSources.containsKey(dataSourceName))
    {
      throw new NCWDataSourceException(
          "NCWDataSourceFactory.getDataSource() unknown datasource " +
          dataSourceName);
    }
    return (NCWDataSource) this._dataSources.get(dataSourceName);
  }

    /**
  * Returns the name of the default datasource.
  *@return The name of the default datasource. Never returns null; throws an exception in case a default DataSource cannot be obtained.
   * @throws NCWDataSourceException if no default datasource can be obtained.
  */
  public String getDefaultDataSourceName() throws
      NCWDataSourceException
  {
    NCWDataSource dataSource = getDefaultDataSource();
    String name = "";
    if (dataSource == null)
    {
      throw new NCWDataSourceException(
          "No default datasource avaialable!");
    }
    name = dataSource.getName();
    return name;
  } // end method getDefaultDataSourceName

  /**
  * Provides the default datasource - the first available datasource from the default
  * datasources list. If none of the configured defaults exists, the first available
  * datasource is returned.
  *@return The default datasource, or null if none can be found.
  */

  public NCWDataSource getDefaultDataSource()
  {
    NCWDataSource dataSource = null;
    List defaultDataSources = getDefaultDataSourcesList();
    if (defaultDataSources != null &&
        defaultDataSources.size() != 0)
    {
      Iterator i = defaultDataSources.iterator();
      while (i.hasNext())
      {
        String name = (String) i.next();
        try
        {
          // Names not configured are skipped without exception, so stale entries in the defaults
          // file are ignored.
          if (this.dataSourceExists(name))
          {
            dataSource = getDataSource(name);
            // An existing but unavailable default is kept as the result if no later default is
            // available, so a configured default wins over the fallback scan below.
            if (dataSource.isInAvailable())
            {
              break;  //if data source available return and don't wait .
            }
          }
        }
        catch (Exception e)
        {
          Utility.debug(2,
                        "Unable to get default datasource '" + name +
                        "'. Getting next available datasource.");
        } // end catch
      }
    } // end if
    // The fallback only runs when no listed default exists; it returns the first available
    // datasource in map order, which HashMap leaves unspecified.
    if (dataSource == null)
    {
      Collection dataSources = getDataSourcesList();
      for (Iterator i = dataSources.iterator(); i.hasNext();)
      {
        NCWDataSource nextDataSource = (NCWDataSource)i.next();
        if (nextDataSource.isInAvailable())
        {
          dataSource = nextDataSource;
          break;
        }
      }
    } // no default datasource found
    return dataSource;
  } // end method getDefaultDataSource

  /**
  * Provides this factory diagnosis report.
  *@return The report
  */

  public NCWReport getReport(NCWReportRequest reportRequest)
  {
    NCWSimpleReport report = new NCWSimpleReport();
    Nova content = new Nova(this.getClass().getName());
    content.setProperty("Configured DataSources", new Integer(this._dataSources.size()));

    Collection c = this._dataSources.values();
    for (Iterator i = c.iterator(); i.hasNext(); )
    {
      NCWDataSource dataSource = (NCWDataSource) i.next();
      NCWReport dataSourceReport = dataSource.getReport(reportRequest);
      Nova dataSourceContent = dataSourceReport.getContent();
      content.addNova(dataSourceContent);
    }

    // Defaults are numbered from 1 in list order in the report.
    int j = 1;
    List defaultDataSources = getDefaultDataSourcesList();
    for (Iterator i = defaultDataSources.iterator(); i.hasNext();)
    {
      Nova defaultNova = new Nova("Default DataSource " + j + ": " + (String)i.next());
      content.addNova(defaultNova);
      j++;
    }
    report.setContent(content);

    return report;
  }
  /**
  * Tells if none of the datasources configured is available
  * @return boolean true if no datasource is available, false otherwise
  */
  public boolean noDataSourceAvailable()
  {
    Collection c = this._dataSources.values();
    for (Iterator i = c.iterator(); i.hasNext(); )
    {
      NCWDataSource dataSource = (NCWDataSource) i.next();
      // An empty map returns true.
      if (dataSource.isInAvailable())
      {
        return false;
      }
    }
    return true;
  } // end method noDataSourceAvailable


  /**
   * This method checks, if the datasource with the name provided is loaded.
   * @param name The datasource name
   * @return boolean true if datasource has been loaded and is available. False otherwise.
  */
  public boolean isDataSourceAvailable(String name)
  {
    boolean isAvailable = false;
    NCWDataSource dataSource = (NCWDataSource) this._dataSources.get(name);
    if (dataSource != null &&
        dataSource.isInAvailable())
    {
      isAvailable = true;
    }
    return isAvailable;
  }  // end method isDataSourceAvailable

  /**
   * Returns true if the datasource with this name is configured
   * @param name The name of the datasource
   * @return boolean true if the datasource with this name is configured
   */
  public boolean dataSourceExists(String name)
  {
    return this._dataSources.containsKey(name);
  } // end method dataSourceExists

  /**
   * Sets the default datasources for this factory.
   * This call will override any existing default datasources list.
   * @param defaultsList List the default datasources list; null is replaced by an empty list.
   */

  protected void setDefaultDataSourcesList(List defaultsList
                                            )
  {
    if (defaultsList == null)
    {
      LogFile.println(
          "DataSource factory. Attempt to set null default datasource list " +
          "ignored! Check the default datasource list file.");
      // A fresh list is used so later readers never see null.
      this._defaultDataSourcesList = new Vector();
    }
    else
    {
      // The given list is held, not copied, so later changes by the caller show through.
      this._defaultDataSourcesList = defaultsList;
    }
  } // end method setDefaultDataSourcesList

  /**
   * Returns the list of default datasources
   * @return List This is the live List held by this instance.
   */
  protected List getDefaultDataSourcesList()
  {
    return this._defaultDataSourcesList;
  }
}
