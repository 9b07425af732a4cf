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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * Factory for generation of and access to NCWDataSources. This is a 
 * singleton and the factory is responsible for finding and instantiating all
 * datasources found in the configuration file.
 * <p>
 * NCWDataSources are identified by name.
 * 
 */
public class NCWDataSourceFactory
	implements NCWObject
{
	/**
	 * Built on first use in the synchronized getInstance.
	 */
	private static NCWDataSourceFactory _instance = null;

	/**
	 * Provides access to the application or system defined list of NCWDataSources
	 * that this factory has generated.
	 */
	protected Map _dataSources = new HashMap();

	protected NCWConnectionGenerator _connectionGenerator = new NCWConnectionGenerator();

	protected ArrayList _dataSourceDefinitionProviders = new ArrayList();

	protected NCWDataSourceDefinitionStorer _dataSourceDefinitionStorer;

	protected NCWDefaultDataSourceListProvider _defaultDataSourceListProvider;

	protected List _defaultDataSourcesList = new Vector();

	public Map getDataSources()
	{
		return _dataSources;
	}
	
	public Collection getDataSourcesList()
	{
		return _dataSources.values();
	}

	public Collection getDataSourceNames()
	{
		return _dataSources.keySet();
	}
	
	/**
	 * Add a new datasource to the factories configuration. If the datasource is enabled, 
	 * attempt to bring it up. 
	 * 
	 * @param dataSource datasource to be added to the datasource registry for this operation.
	 */
	protected void addDataSource(NCWDataSource dataSource) throws NullPointerException
	{
		if (dataSource == null)
			throw new NullPointerException();
			
		_dataSources.put(dataSource.getName(), dataSource);	
		try
		{
			if(dataSource.isEnabled())
			{
				dataSource.bringUp();					
			}	
		}			
		catch(Exception e)
		{
			// A failure to come up is printed only and does not stop the other definitions from
			// loading.
			e.printStackTrace();
		}	 
	}
	
	/**
	 * Remove a configured datasource. 
	 */
	protected void removeDataSource(NCWDataSource dataSource)
	{
		_dataSources.remove(dataSource.getName());
	}


	/**
	 * Constructor. Loads the datasource definitions and the default datasource list.
	 */
	private NCWDataSourceFactory()
	{
		Utility.monitor(1, "Creating datasource factory.");
		try
		{		
			initialise();							
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogFile.println("NCWDataSourceFactory()" +	" caught Exception."+e.getMessage());
		}		
	}
	
	protected void initialise() throws Exception
	{
		//load datasource configurations
		loadDataSourceDefinitions();
		
		//load info about which datasources should be marked as available for use by default
		loadDefaultDataSourcesList();
	}
	
	protected void loadDataSourceDefinitions()
	{		
		NCWDataSourceDefinitionFileReader definitionReader = new NCWDataSourceDefinitionFileReader();		
		String defintionpath = Utility.expandPath("datasource.definitions.file", "%%/config/datasources/ncwDataSourceDefinitions.xml");
		definitionReader.setFilePath(defintionpath);
		_dataSourceDefinitionProviders.add(definitionReader);
		
		//then run through the array and see what definitions are found and add them to the 
		//NCWDataSourceFactory (i.e use the NCWConnectionGenerator)
		Iterator i = _dataSourceDefinitionProviders.iterator();
		// Each definition is generated and added on its own, so one bad definition skips only
		// itself; a failure of the provider skips its whole list.
		while (i.hasNext())
		{
			NCWDataSourceDefinitionProvider definitionsProvider = (NCWDataSourceDefinitionProvider) i.next();
			try
			{
				List dataSourceDefinitions = definitionsProvider.getDataSourceDefinitionList();		
				Iterator it = dataSourceDefinitions.iterator();		
				while (it.hasNext())
				{
					NCWDataSourceDefinition dataSourceDefinition = (NCWDataSourceDefinition) it.next();
					NCWDataSourceGeneratorRequest request = new NCWDataSourceGeneratorRequest();
					request.setDataSourceDefinition(dataSourceDefinition);
					try
					{
							NCWDataSource dataSource = _connectionGenerator.generateDataSource(request);
							
							addDataSource(dataSource);
					}
					catch (NCWDataSourceException e)
					{
						e.printStackTrace();	
						LogFile.println("NCWDataSourceFactory.intitialise()" + 
							" failed to add datasource "+dataSourceDefinition.getName()+"."+e.getMessage());								
					}
					catch (Exception e)
					{
						e.printStackTrace();	
						LogFile.println("NCWDataSourceFactory.intitialise()" + 
							" failed to add datasource  "+e.getMessage());								
					}
				}			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogFile.println("NCWDataSourceFactory.initialise()" + " caught Exception."+e.getMessage());
			}			
		}
	}			
	
	protected void loadDefaultDataSourcesList() throws Exception
	{  
		NCWDefaultDataSourceListProviderFileReader definitionReader = new NCWDefaultDataSourceListProviderFileReader();		
		// Unless "datasource.defaults.file" points elsewhere, the defaults are read from the same
		// file as the definitions.
		String defintionpath = Utility.expandPath("datasource.defaults.file", "%%/config/datasources/ncwDataSourceDefinitions.xml");
		definitionReader.setFilePath(defintionpath);
	
		List defaultsList = definitionReader.getDefaultDataSourceList();
		setDefaultDataSourcesList(defaultsList);
	}	

	/**
	 * The singleton instance access point.
	 * 
	 * @return An instance of this singleton factory.
	 */
	public static synchronized NCWDataSourceFactory getInstance()
	{
		if (_instance == null)
		{
			_instance = new NCWDataSourceFactory();
		}
		return _instance;
	}

	/**
	 * Return an instance of an NCWDataSource. This NCWDatasource must
	 * be configured and added to the system or application-wide
	 * registry.
	 * 
	 * @param dataSourceName
	 * @exception NCWDataSourceException Where no such datasource exists in the
	 *  list of configured datasources. 
	 * @return The requested NCWDataSource. If dataSourceName is null or empty
	 * the a default datasource is returned.
	 */
	public NCWDataSource getDataSource(String dataSourceName) throws NCWDataSourceException
	{		
		// A null or empty name selects the default datasource, which may be null; any other name
		// must be registered.
		if (dataSourceName == null || "".equals(dataSourceName))
		{
			return getDefaultDataSource();	
		}	
		else
		{
			if(!_dataSources.containsKey(dataSourceName))
			{
				throw new NCWDataSourceException(
					"NCWDataSourceFactory.getDataSource()" + " unknown datasource "+dataSourceName);							
			}
			else
			{
				return (NCWDataSource)_dataSources.get(dataSourceName);
			}
		}	
	}

	/**
	 * Gets the name of the default datasource
	 * 
	 * @return The name of the default datasource. 
	 * @throws NCWDataSourceException if no default datasource can be found. 
	 */
	public String getDefaultDataSourceName() throws NCWDataSourceException
	{
		NCWDataSource dataSource = getDefaultDataSource();
		String name = "";
		if (dataSource == null)
		{
			throw new NCWDataSourceException("No default datasource avaialable!");	
		}	
		else
		{
			name = dataSource.getName();	
		}
		return name;
	}
	
	/**
	 * Get the current default data source.
	 * 
	 * @return If the default datasource is found it will be returned. If not found an attempt will be made to 
	 * use the next configured datasource on the default list or the first available datasource. 
	 */	
	public NCWDataSource getDefaultDataSource()
	{
		NCWDataSource dataSource = null;
		List defaultDataSources = getDefaultDataSourcesList(); 
		
		if (defaultDataSources != null && defaultDataSources.size() != 0) 
		{
			Iterator i = defaultDataSources.iterator();
			while (i.hasNext())
			{
				String name  = (String) i.next();
				try
				{
					if (dataSourceExists(name))
					{
						dataSource = getDataSource(name);
						if (dataSource.isInAvailable())
						{
							break;
						}	
					}
				}				
				catch(Exception e)
				{
					Utility.debug(2, "Unable to get default datasource '"+ name + "'. Getting next available datasource.");		
				}	
			}	
		}	

		//if no defaultDataSource can be found from the default datasource list get first available connection
		if (dataSource == null)
		{
			Collection dataSources = getDataSourcesList();
			Iterator i = dataSources.iterator();
			
			NCWDataSource nextDataSource;
			
			while (i.hasNext())
			{
				nextDataSource = (NCWDataSource) i.next();
				if (nextDataSource.isInAvailable())
				{
					dataSource = nextDataSource;
					break;		
				}
			}
		}
		
		return dataSource;
	}
	
	
	public NCWReport getReport(NCWReportRequest reportRequest)
	{
		//create report object		
		NCWSimpleReport report = new NCWSimpleReport();
		//perform report on this object
		Nova content = new Nova(getClass().getName());

		//load into nova;
		content.setProperty("Configured DataSources", new Integer(_dataSources.size()));

		
		Collection c = _dataSources.values();
		Iterator i = c.iterator();
		while (i.hasNext())
		{
			NCWDataSource dataSource = (NCWDataSource) i.next();
			NCWReport dataSourceReport = dataSource.getReport(reportRequest);
			Nova dataSourceContent = dataSourceReport.getContent();
			content.addNova(dataSourceContent);
		}
		
		// Default entries are numbered from 1 in list order.
		int number = 1;
		List defaultDataSources = getDefaultDataSourcesList(); 
		
		Iterator defaults = defaultDataSources.iterator();
		while (defaults.hasNext())
		{
			Nova defaultNova = new Nova("Default DataSource " + number + ": "+(String)defaults.next());
			content.addNova(defaultNova);	
			number++;
		}	
		
		report.setContent(content);	
		return report;
	}

	/**
	 * False as soon as one datasource is available or has failover state -9; true for an empty
	 * registry.
	 */
	public boolean noDataSourceAvailable()
	{
		boolean noDataSourceAvailable = true; 
				
		Collection c = _dataSources.values();
		Iterator i = c.iterator();

		while (i.hasNext())
		{
			NCWDataSource dataSource = (NCWDataSource) i.next();
			
			if(dataSource.isInAvailable())
			{
				noDataSourceAvailable = false;
				break;
			}
			else
			{
				if(dataSource.getFailoverState()==-9)
				{
					noDataSourceAvailable = false;
					break;	
				}
			}
			
		}
		return noDataSourceAvailable;
	}

	public boolean isDataSourceAvailable(String name)
	{
		boolean dataSourceAvailable = false; 
				
		NCWDataSource dataSource = (NCWDataSource) _dataSources.get(name);
			
		if(dataSource!=null&&dataSource.isInAvailable())
		{
			dataSourceAvailable = true;
		}	
		return dataSourceAvailable;
	}
	
	public boolean dataSourceExists(String name)
	{
		return _dataSources.containsKey(name);
	}

	/**
	 * A null list is replaced with an empty one, so getDefaultDataSourcesList never returns null.
	 */
	protected void setDefaultDataSourcesList(List defaultsList)
	{
		if (defaultsList == null)
		{
			LogFile.println("DataSource factory. Attempt to set null default "
				+ "datasource list ignored! Check the default datasource list file.");
			_defaultDataSourcesList = new Vector();	
		}
		else
		{
			_defaultDataSourcesList = defaultsList;	
		}	
	}
	
	protected List getDefaultDataSourcesList()
	{
		return _defaultDataSourcesList; 	
	}
}
