/*
 * Keeps filter boxes and view boxes in memory, each in a name-keyed map, and moves them to and
 * from XML files under a data directory. load builds the file path, parses the file with Commons
 * Digester, and on a first load schedules a timer task that reloads that file when it changes.
 * save writes the box to a ".new" file, moves the current file to ".old" and renames the new one
 * into place. Reloads, timed or through reloadFiltersAndViews, compare the old and new box
 * contents to update or delete per-user transient entities and then queue a "resync all" command.
 * The two maps are guarded by locking on the map objects themselves, and the pathname fields are
 * shared by all load and save calls.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.ibm.tivoli.ncw.utility.FileUpdateTask;
import com.ibm.tivoli.ncw.utility.FileUpdateTaskConfiguration;
import com.ibm.tivoli.ncw.utility.FileUpdateTimerTask;
import com.ibm.tivoli.ncw.utility.TimerControl;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserTable;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.Data;
import com.velvedex.wave.fvbuilder.DataBox;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.fvbuilder.WebtopUser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * Singleton DAO; every caller shares the one instance built when the class is initialized, so its
 * maps and pathname fields are shared too.
 */
public class XMLDAO extends DAO {

	/**
	 * Data directory from the "data.file" property; paths are made by plain concatenation, so it
	 * must end with a separator, e.g. "/data/" + "users" + "/" + "u1" + "/" + "filter.xml".
	 */
	private String rootdir = null;
	/**
	 * Receives the "resync all" command after each reload.
	 */
	private static CommandQueue commandQueue = CommandQueue.getInstance();
	/**
	 * Start delay and run period handed unchanged to TimerControl.scheduleTask for every file
	 * updater task.
	 */
	private long filterViewUpdateStartdelay;
	private long filterViewUpdateRunperiod;
	/**
	 * One configuration object shared by every scheduled updater task, filled once in init.
	 */
	private FileUpdateTaskConfiguration updateTaskConfiguration;
	/**
	 * In MessageFormat patterns a doubled single quote prints one literal quote, so the box name
	 * appears inside quotes.
	 */
	private Format CREATE_UPDATE_FILTER_MESSAGE = new MessageFormat( "XMLDAO: {0} filter box ''{1}''." );
	private Format CREATE_UPDATE_VIEW_MESSAGE = new MessageFormat( "XMLDAO: {0} view box ''{1}''." );
	private Format SCHEDULE_XMLDAOUPDATERTASK_MESSAGE = new MessageFormat( "Scheduling XMLDAOUpdaterTask, type: ''{0}'', access: ''{1}'', boxname: ''{2}'', file: ''{3}''." );
	private Format RUNNING_XMLDAOUPDATERTASK_MESSAGE = new MessageFormat( "Running XMLDAOUpdaterTask, updating file ''{0}''." );
	/**
	 * {1} receives the type, so the report reads e.g. "...'global' filters."
	 */
	private Format WAPPI_FILTERVIEW_UPDATE_MESSAGE = new MessageFormat( "Sucessfully updated ''{0}'' {1}s.\n" );
	private Format WAPPI_FILTERVIEW_UPDATE_ERROR_MESSAGE = new MessageFormat( "Failed to update ''{0}'' {1}s.\n" );
	private Format WAPPI_FILTERVIEW_UPDATE_NOACTIVE_MESSAGE = new MessageFormat( "Currently no active {0}s require to be updated.\n" );
	private Format UNREGISTER_TRANSIENT_ENTITIES_MESSAGE = new MessageFormat( "Removing transient entity for {0} using {1} {2}.\n" );

	/**
	 * Private so getInstance is the only way to reach the object; init runs after the field
	 * initializers, so the maps already exist.
	 */
	private XMLDAO() {
		init();
	}

	private static XMLDAO _instance = new XMLDAO();

	public static XMLDAO getInstance() {
		return _instance;
	}

	/**
	 * Reads all settings once and registers this object with the XML-RPC server under the handler
	 * name "xmldao".
	 */
	private void init() {
		WebtopProps props = WebtopProps.getInstance();
		rootdir = props.getFileProperty( "data.file" );
		AutoAdminXMLRPCServer xmlrpc = AutoAdminXMLRPCServer.getInstance();
		xmlrpc.addHandler( "xmldao", this );

		updateTaskConfiguration = new FileUpdateTaskConfiguration();
		// new Boolean(String) is true only for "true" in any case; a missing property gives false.
		updateTaskConfiguration.setRunAlways( new Boolean( props.getProperty( "timedtasks.filterviews.runalways" ) ) );
		updateTaskConfiguration.setTestTimestamp( new Boolean( props.getProperty( "timedtasks.filterviews.testTimestamp" ) ) );
		updateTaskConfiguration.setTestFileSize( new Boolean( props.getProperty( "timedtasks.filterviews.testFileSize" ) ) );
		// A missing or non-numeric value makes Long.parseLong throw, which aborts construction of
		// the singleton.
		filterViewUpdateStartdelay = Long.parseLong( props
				.getProperty( "timedtasks.filterviews.startdelay" ) );
		filterViewUpdateRunperiod = Long.parseLong( props.getProperty( "timedtasks.filterviews.runperiod" ) );
	}

	/**
	 * Box name to box; a TreeMap, so getFilterBoxes and reload reports come out in name order.
	 */
	private TreeMap filterboxes = new TreeMap();
	private TreeMap viewboxes = new TreeMap();
	private WebtopUser user = null;
	/**
	 * Set by load and save to the last file path they used; because the instance is shared, the
	 * value reflects whichever call ran last.
	 */
	private String pathname = null;
	/**
	 * Backup and temporary paths for the last save, derived from pathname by appending ".old" and
	 * ".new".
	 */
	private String pathnameOld = null;
	private String pathnameNew = null;

	public String getPathname() {
		return pathname;
	}

	public void setPathname( String pathname ) {
		this.pathname = pathname;
	}

	public void setUser( WebtopUser user ) {
		this.user = user;
	}

	public WebtopUser getUser() {
		return user;
	}

	/**
	 * Any datatype other than "filter" is treated as a view; returns null when no box has that
	 * name.
	 */
	public DataBox getDataBox( String name, String datatype ) {

		DataBox db = null;

		if ( datatype.equals( "filter" ) ) {
			db = (DataBox) getFilterBox( name );
		} else {
			db = (DataBox) getViewBox( name );
		}

		return db;
	}

	/**
	 * With update false an existing name is rejected; with update true the existing entry is
	 * replaced by a fresh empty XMLFilterBox. Example: createFilterBox("global", false) called
	 * twice throws on the second call.
	 */
	public FilterBox createFilterBox( String name, boolean update ) throws IllegalArgumentException {
		FilterBox filterbox;
		synchronized ( filterboxes ) {
			if ( filterboxes.get( name ) != null && ( ! update ) ) { throw new IllegalArgumentException( "Duplicate filter box '" + name + "'" ); }

			String[] params = new String[2];
			params[0] = update ? "Updating" : "Creating";
			params[1] = name;
			LogFile.println( CREATE_UPDATE_FILTER_MESSAGE.format( params ) );

			filterbox = (FilterBox) new XMLFilterBox( this, name );
			// Java monitors are reentrant, so this inner lock on the already held map does not
			// block.
			synchronized ( filterboxes ) {
				filterboxes.put( name, filterbox );
			}
		}

		return filterbox;
	}

	/**
	 * Same rules as createFilterBox, applied to the view map.
	 */
	public ViewBox createViewBox( String name, boolean update ) throws IllegalArgumentException {
		ViewBox viewbox;
		synchronized ( viewboxes ) {
			if ( viewboxes.get( name ) != null && ( ! update ) ) { throw new IllegalArgumentException( "Duplicate view box '" + name + "'" ); }

			String[] params = new String[2];
			params[0] = update ? "Updating" : "Creating";
			params[1] = name;
			LogFile.println( CREATE_UPDATE_VIEW_MESSAGE.format( params ) );
			viewbox = (ViewBox) new XMLViewBox( this, name );
			synchronized ( viewboxes ) {
				viewboxes.put( name, viewbox );
			}
		}
		return viewbox;
	}

	/**
	 * Returns null when no filter box is registered under the name.
	 */
	public FilterBox getFilterBox( String name ) {
		FilterBox box;
		synchronized ( filterboxes ) {
			box = (FilterBox) filterboxes.get( name );
		}
		return box;
	}

	public ViewBox getViewBox( String name ) {
		ViewBox box;
		synchronized ( viewboxes ) {
			box = (ViewBox) viewboxes.get( name );
		}
		return box;
	}

	/**
	 * The box is removed by its own getBoxname; boxes whose getXMLDAO is not this instance are
	 * rejected before anything is logged.
	 */
	public void removeFilterBox( FilterBox filterbox ) throws IllegalArgumentException {
		if ( this != filterbox.getXMLDAO() ) { throw new IllegalArgumentException( "Filter box not associated with this data source" ); }
		LogFile.println( "XMLDAO: Removing filter box '" + filterbox.getBoxname() + "'" );
		synchronized ( filterboxes ) {
			filterboxes.remove( filterbox.getBoxname() );
		}
	}

	public void removeViewBox( ViewBox viewbox ) throws IllegalArgumentException {
		if ( this != viewbox.getXMLDAO() ) { throw new IllegalArgumentException( "View box not associated with this filemanger" ); }
		LogFile.println( "XMLDAO: Removing view box '" + viewbox.getBoxname() + "'" );
		synchronized ( viewboxes ) {
			viewboxes.remove( viewbox.getBoxname() );
		}
	}

	/**
	 * The result array's runtime type is XMLFilterBox[], so every value in the map must be an
	 * XMLFilterBox; the array is a snapshot that later map changes do not touch.
	 */
	public FilterBox[] getFilterBoxes() {
		FilterBox[] boxes;
		synchronized ( filterboxes ) {
			FilterBox[] results = new XMLFilterBox[filterboxes.size()];
			boxes = (FilterBox[]) filterboxes.values().toArray( results );
		}

		return boxes;
	}

	public ViewBox[] getViewBoxes() {
		ViewBox[] boxes;
		synchronized ( viewboxes ) {
			ViewBox[] results = new XMLViewBox[viewboxes.size()];
			boxes = (ViewBox[]) viewboxes.values().toArray( results );
		}
		return boxes;
	}

	/**
	 * Builds rootdir + access + separator, adding boxname + separator only for "users". Example:
	 * ("view", "users", "u1") reads rootdir + "users/u1/view.xml", while ("filter", "global", x)
	 * reads rootdir + "global/filter.xml" whatever x is. update is passed to the box factories
	 * and, when false, schedules the updater task at the end.
	 */
	private void load( String type, String access, String boxname, boolean update ) throws IOException {
		// 0 for per-user data, 1 for global data
		int dataType;
		if ( access.equals( "users" ) ) {
			dataType = 0;
		} else {
			dataType = 1;
		}
		StringBuffer sb = new StringBuffer( rootdir );
		sb.append( access );
		sb.append( File.separator );
		if ( access.equals( "users" ) ) {
			sb.append( boxname );
			sb.append( File.separator );
		}
		// The full file path is checked against the data directory before anything on disk is
		// touched.
		checkInsideRootdir( sb.toString() + type + ".xml" );
		// Only the directory must exist; a missing directory fails here, whereas a missing file
		// inside it is handled by the FileNotFoundException branch below.
		if ( ! new File( sb.toString() ).isDirectory() ) {
			LogFile.println( "XMLDAO: filterbox '" + boxname + "' does not exist" );
			throw new IOException( "filterbox '" + boxname + "' does not exist" );
		}
		sb.append( type + ".xml" );
		String pathname = sb.toString();
		this.pathname = pathname;
		FileInputStream fis = null;
		BufferedReader br = null;
		try {
			LogFile.println( "XMLDAO: Loading data from '" + pathname + "'" );
			fis = new FileInputStream( pathname );
			br = new BufferedReader( new InputStreamReader( fis, "UTF-8" ) );

			// This object sits at the bottom of the Digester stack; element-path rules call the
			// creation factories, which build the box and its entries. For a type other than
			// "filter" or "view" no rules are added and the parse creates nothing.
			Digester digester = new Digester();
			digester.push( this );
			digester.setValidating( false );

			if ( "filter".equals( type ) ) {
				digester.addFactoryCreate( "filterbox", new FilterBoxCreationFactory( this, update ) );
				digester.addFactoryCreate( "filterbox/filter", new FilterCreationFactory( this, dataType ) );
			}else if ( "view".equals( type ) ) {
				digester.addFactoryCreate( "viewbox", new ViewBoxCreationFactory( this, update ) );
				digester.addFactoryCreate( "viewbox/view", new ViewCreationFactory( this, dataType ) );
				digester.addFactoryCreate( "viewbox/view/columns/visualEntry", new VisualEntryCreationFactory( this ) );
				digester.addFactoryCreate( "viewbox/view/sorting/sortColumn", new SortColumnCreationFactory( this ) );
			}

			digester.parse( br );

			// Closed and nulled here on success so the finally block does not close it a second
			// time.
			br.close();
			br = null;
			fis = null;
		} catch ( java.io.FileNotFoundException enfe ) {
			// assuming new user .. autocreate box
			if ( "filter".equals( type ) ) {
				createFilterBox( boxname, update );
			} else if ( "view".equals( type ) ) {
				createViewBox( boxname, update );
			}
			try {
				save( type, access, boxname, "" );
			} catch ( IOException ie ) {
				LogFile.println( "XMLDAO: Error saving data for new user " + boxname + " to '" + pathname + "':" + ie.getMessage() );
				throw new IOException( "Error saving data for new user " + boxname + " to '" + pathname + "'" );
			}
		} catch ( NullPointerException e ) {
			throw new IOException( "relogin" );
		} catch ( Exception e ) {
			Utility.printStackTrace( e );
			LogFile.println( "XMLDAO: Error loading data from '" + pathname + "': " + e.getMessage() );

			if ( "filter".equals( type ) ) {
				if ( filterboxes.get( boxname ) != null ) {
					synchronized ( filterboxes ) {
						filterboxes.remove( boxname );
					}
				}
			} else if ( "view".equals( type ) ) {
				if ( viewboxes.get( boxname ) != null ) {
					synchronized ( viewboxes ) {
						viewboxes.remove( boxname );
					}
				}
			}
			throw new IOException( "Error loading data from '" + pathname + "'" );
		} finally {
			// close buffer
			if ( br != null ) {
				try {
					br.close();
				} catch ( Throwable t ) {
					LogFile.println( "XMLDAO: Loading data from '" + pathname + "': " + t.getMessage() );
				}
				br = null;
				fis = null;
			}
		}

		// Reloads pass update true and so do not add another timer task for the same file.
		if ( ! update )
			initXMLDAOUpdaterTask( type, access, boxname, pathname );
	}

	/**
	 * Wraps the task so the timer wrapper decides, using the shared configuration, when updateFile
	 * runs; delay and period come from the timedtasks.filterviews properties.
	 */
	private void initXMLDAOUpdaterTask( String type, String access, String boxname, String pathname ) {
		XMLDAOUpdaterTask updaterTask = new XMLDAOUpdaterTask( type, access, boxname, pathname );
		String[] params = {type, access, boxname, pathname};
		Utility.debug( 3, SCHEDULE_XMLDAOUPDATERTASK_MESSAGE.format( params ) );

		TimerControl.getInstance().scheduleTask(
				new FileUpdateTimerTask( updaterTask, updateTaskConfiguration ),
				filterViewUpdateStartdelay,
				filterViewUpdateRunperiod
				);
	}

	/**
	 * WAPPI action to reload filter and views 
	 * @param parameters
	 * @return update report
	 */
	public String reloadFiltersAndViews( java.util.Vector parameters ) {
		// The parameters are not read. Each map stays locked while its own type is reloaded, and
		// "resync all" is queued after both, even if some boxes failed.
		StringBuffer messageBuffer = new StringBuffer( "\nFilters and Views update report:\n" );
		synchronized ( filterboxes ) {
			runReloadFiltersAndViews( "filter", messageBuffer );
		}
		synchronized ( viewboxes ) {
			runReloadFiltersAndViews( "view", messageBuffer );
		}

		Command command = new Command( "resync all" );
		commandQueue.addCommand( command );

		return messageBuffer.toString();
	}

	private void runReloadFiltersAndViews( String type, StringBuffer messageBuffer ) {
		boolean isOfTypeFilter = "filter".equals( type );
		// Key set of the live map for the chosen type.
		Set boxNames = isOfTypeFilter ? filterboxes.keySet() : viewboxes.keySet();

		if ( boxNames.size() > 0 ) {
			// The keys are copied first because load puts new boxes into the same map, which would
			// break iteration over the live key set.
			Iterator boxNamesIterator = new Vector( boxNames ).iterator();

			while ( boxNamesIterator.hasNext() ) {
				String boxName = (String) boxNamesIterator.next();

				// Fetched before load replaces the map entry, so it still holds the pre-reload
				// contents for the comparison that follows.
				DataBox oldDataBox = (DataBox) ( isOfTypeFilter ? (Object) filterboxes.get( boxName ) : (Object) viewboxes.get( boxName ) );

				// A box named "global" is read from the global directory and every other name from
				// the users directory.
				String access = "global".equals( boxName ) ? "global" : "users";
				try {
					load( type, access, boxName, true );
					updateTransientEntitiesForDataBox( oldDataBox, type, isOfTypeFilter, boxName );
					messageBuffer.append( WAPPI_FILTERVIEW_UPDATE_MESSAGE.format( new String[]{boxName, type}
					) );
				} catch ( Exception e ) {
					messageBuffer.append( WAPPI_FILTERVIEW_UPDATE_ERROR_MESSAGE.format( new String[]{boxName, type}
					) );
					Utility.printStackTrace( e );
				}
			}
		} else {
			messageBuffer.append( WAPPI_FILTERVIEW_UPDATE_NOACTIVE_MESSAGE.format( new String[]{type}
			) );
		}
	}

	/**
	 * Compares the reloaded box with the old one, which it mutates. For filters, every new filter
	 * updates its transient entities and its same-named entry is removed from the old box; what
	 * remains in the old box was dropped by the reload and has its entities deleted. Example: old
	 * {A, B}, new {B, C} updates B and C, leaves {A}, deletes A. Views only get the deletion step.
	 */
	private void updateTransientEntitiesForDataBox( DataBox oldDataBox, String type, boolean isOfTypeFilter, String boxname ) {
		TransientEntityFactory transientEntityFactory = TransientEntityFactory.getInstance();

		if ( isOfTypeFilter ) {
			// update new filter box with changes into old one
			FilterBox updatedFilterBox = (FilterBox) filterboxes.get( boxname );
			FilterBox oldFilterBox = (FilterBox) oldDataBox;

			Filter[] filters = updatedFilterBox.getFilters();
			for ( int i = 0; i < filters.length; i++ ) {
				Filter filter = filters[i];

				// Global filters have transient entities per user, so they are updated for each
				// known user instead of for the box name.
				if ( "global".equals( boxname ) ) {
					updateGlobalTransientEntities( transientEntityFactory, isOfTypeFilter, filter );
				} else {
					TransientEntityFactory.updateTransientEntitiesFilter( boxname, filter );
				}

				// filter still there, so remove it in order to not
				// destroy the transient entity later
				Filter oldFilter = oldFilterBox.getFilter( filter.getFiltername() );
				if ( oldFilter != null ) {
					oldFilterBox.removeFilter( oldFilter );
				}
			}

			// filters removed in the update, need to destroy the transients 
			Filter[] removedFilters = oldFilterBox.getFilters();
			for ( int i = 0; i < removedFilters.length; i++ ) {
				Filter filter = removedFilters[i];
				Utility.debug( 3, UNREGISTER_TRANSIENT_ENTITIES_MESSAGE.format( new String[]{boxname, type, filter.getFiltername()} ) );

				if ( "global".equals( boxname ) ) {
					deleteGlobalTransientEntities( transientEntityFactory, isOfTypeFilter, filter );
				} else {
					TransientEntityFactory.deleteTransientEntities( boxname, filter );
				}
			}

		} else {
			// update new view box with changes into old one
			ViewBox updatedViewBox = (ViewBox) viewboxes.get( boxname );
			ViewBox oldViewBox = (ViewBox) oldDataBox;

			// Views have no update step; only views missing from the reloaded box are acted on.
			View[] views = updatedViewBox.getViews();
			for ( int i = 0; i < views.length; i++ ) {
				// view still there, so remove it in order to not
				// destroy the transient entity later
				View oldView = oldViewBox.getView( views[i].getViewName() );
				if ( oldView != null ) {
					oldViewBox.removeView( oldView );
				}

			}
			// views removed in the update, need to destroy the transient entities
			View[] removedViews = oldViewBox.getViews();
			for ( int i = 0; i < removedViews.length; i++ ) {
				View view = removedViews[i];
				Utility.debug( 3, UNREGISTER_TRANSIENT_ENTITIES_MESSAGE.format( new String[]{boxname, type, view.getViewName()} ) );

				if ( "global".equals( boxname ) ) {
					deleteGlobalTransientEntities( transientEntityFactory, isOfTypeFilter, view );
				} else {
					TransientEntityFactory.deleteTransientEntities( boxname, view );
				}
			}
		}
	}

	/**
	 * Global data has transient entities under every user name, so deletion loops over all users;
	 * without a user table nothing is deleted.
	 */
	private void deleteGlobalTransientEntities( TransientEntityFactory transientEntityFactory, boolean isOfTypeFilter, Data globalData ) {
		UserTable userTable = UserBox.getInstance().getUsersTable();
		if ( userTable != null ) {
			String[] userNames = userTable.getUserNames();
			for ( int i = 0; i < userNames.length; i++ ) {
				if ( isOfTypeFilter ) {
					TransientEntityFactory.deleteTransientEntities( userNames[i], (Filter) globalData );
				} else {
					TransientEntityFactory.deleteTransientEntities( userNames[i], (View) globalData );
				}
			}
		}

	}

	/**
	 * Only filters are pushed to users; with isOfTypeFilter false the loop does nothing.
	 */
	private void updateGlobalTransientEntities( TransientEntityFactory transientEntityFactory, boolean isOfTypeFilter, Data globalData ) {
		UserTable userTable = UserBox.getInstance().getUsersTable();
		if ( userTable != null ) {
			String[] userNames = userTable.getUserNames();
			for ( int i = 0; i < userNames.length; i++ ) {
				if ( isOfTypeFilter ) {
					TransientEntityFactory.updateTransientEntitiesFilter( userNames[i], (Filter) globalData );
				}
			}
		}
	}

	/**
	 * Public entry point; a first load, so it schedules the updater task for the file.
	 */
	public void load( String type, String access, String boxname ) throws IOException {
		load( type, access, boxname, false );
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test; a null or empty
	 * rootdir uses the current directory. The trailing separator keeps "/data" from matching
	 * "/data2/...". Example: with rootdir "/data/", "/data/users/../../etc/filter.xml" becomes
	 * "/etc/filter.xml" and is refused.
	 */
	private void checkInsideRootdir( String path ) throws IOException {
		String base = new File( rootdir == null || rootdir.length() == 0 ? "." : rootdir ).getCanonicalPath();
		if ( ! base.endsWith( File.separator ) ) {
			base = base + File.separator;
		}
		String target = new File( path ).getCanonicalPath();
		if ( ! target.startsWith( base ) ) {
			LogFile.println( "XMLDAO: path '" + path + "' is outside the data directory" );
			throw new IOException( "path '" + path + "' is outside the data directory" );
		}
	}

	/**
	 * Uses the same path layout as load. The filterboxes lock is held for both filter and view
	 * saves, so all saves run one at a time and never alongside a filter reload.
	 */
	public void save( String type, String access, String boxname, String xmlData ) throws IOException {
		synchronized ( filterboxes ) {
			StringBuffer sb = new StringBuffer( rootdir );
			sb.append( access );
			sb.append( File.separator );
			if ( access.equals( "users" ) ) {
				sb.append( boxname );
				sb.append( File.separator );
			}
			sb.append( type + ".xml" );
			checkInsideRootdir( sb.toString() );

			pathname = sb.toString();
			pathnameOld = pathname + ".old";
			pathnameNew = pathname + ".new";
			LogFile.println( "XMLDAO: Saving data to '" + pathname + "'" );

			// save new version in a separate file
			File fileNew = new File( pathnameNew );
			PrintWriter writer = null;
			try {
				writer = new PrintWriter( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( fileNew ), "UTF-8" ) ) );
				writer.println( "<?xml version='1.0' encoding='UTF-8'?>" );
				if ( type.equals( "filter" ) ) {
					FilterBox filterbox = getFilterBox( boxname );
					writeFilterBox( filterbox, writer );
				} else if ( type.equals( "view" ) ) {
					// Takes the first viewName attribute value in xmlData, up to the next double
					// quote. Example: "<view viewName=\"Net\" os=\"x\">" gives "Net"; null or ""
					// gives no modified view.
					String modifiedViewName = null;
					if ( xmlData != null ) {
						String tmp = "viewName=\"";
						int idx = xmlData.indexOf( tmp );
						if ( idx != -1 ) {
							int idx1 = idx + tmp.length();
							modifiedViewName = xmlData.substring( idx1, xmlData.indexOf( "\"", idx1 ) );
						}
					}
					ViewBox viewbox = getViewBox( boxname );
					writeViewBox( viewbox, writer, xmlData, modifiedViewName );
				}
				// PrintWriter does not throw on write errors; checkError flushes and reports
				// whether any occurred, in which case the partial ".new" file is removed.
				if ( writer.checkError() ) {
					writer.close();
					fileNew.delete();
					throw new IOException( "Saving data to '" + pathname + "'" );
				}
				writer.close();
				writer = null;
			} catch ( IOException e ) {
				if ( writer != null ) {
					writer.close();
				}
				fileNew.delete();
				throw e;
			} // try

			// Swap order: current file to ".old", ".new" to the current name, then ".old" removed;
			// at every step one complete version stays on disk.
			File fileOrig = new File( pathname );
			File fileOld = new File( pathnameOld );

			// check if original file exists
			if ( fileOrig.exists() ) {
				// yep, so move it to old file name
				fileOld.delete();
				// renameTo reports failure through its return value only.
				if ( !fileOrig.renameTo( fileOld ) ) {
					throw new IOException( "Renaming '" + pathname + "' to '" + pathnameOld + "'" );
				}
			}

			// rename new file to original file name
			if ( !fileNew.renameTo( fileOrig ) ) {
				// Puts the previous version back under the original name before reporting the
				// failure.
				if ( fileOld.exists() ) {
					fileOld.renameTo( fileOrig );
				}
				throw new IOException( "Renaming '" + pathnameNew + "' to '" + pathname + "'" );
			}
			fileOld.delete();

		} // synchronized
	}

	/**
	 * Box name and the os, mode and metric attributes are written as they are; name and
	 * description escape "&" and "<", description and sql also replace double quotes with
	 * "&quot;", and sql also escapes ">". Ampersands are replaced first, so any ampersand a later
	 * replacement introduces is not escaped again.
	 */
	void writeFilterBox( FilterBox filterbox, PrintWriter writer ) throws IOException {

		writer.print( "  <filterbox" );
		writer.print( " name=\"" + filterbox.getBoxname() + "\">" );
		writer.println();

		Filter[] filters = filterbox.getFilters();
		if ( filters != null ) {
			for ( int j = 0; j < filters.length; j++ ) {
				writer.println( "    " );
				writer.println( "    <filter" );
				String name = filters[j].getFiltername();
				if ( name.indexOf( "&" ) != -1 )
					name = Utility.replaceString( name, "&", Utility.escape( "&" ) );
				if ( name.indexOf( "<" ) != -1 )
					name = Utility.replaceString( name, "<", Utility.escape( "<" ) );
				writer.println( "         name=\"" + name + "\"" );
				String desc = filters[j].getDescription();
				if ( desc.indexOf( "&" ) != -1 )
					desc = Utility.replaceString( desc, "&", Utility.escape( "&" ) );
				if ( desc.indexOf( "<" ) != -1 )
					desc = Utility.replaceString( desc, "<", Utility.escape( "<" ) );
				if ( desc.indexOf( "\"" ) != -1 )
					desc = Utility.replaceString( desc, "\"", "&quot;" );
				writer.println( "         description=\"" + desc + "\"" );
				writer.println( "         os=\"" + filters[j].getOs() + "\"" );
				writer.println( "         mode=\"" + filters[j].getMode() + "\"" );
				writer.println( "         metriclabel=\"" + filters[j].getMetriclabel() + "\"" );
				writer.println( "         metricshow=\"" + filters[j].getMetricshow() + "\"" );
				writer.println( "         metricof=\"" + filters[j].getMetricof() + "\"" );
				String sql = filters[j].getSql();
				if ( sql.indexOf( "&" ) != -1 )
					sql = Utility.replaceString( sql, "&", Utility.escape( "&" ) );
				if ( sql.indexOf( "<" ) != -1 )
					sql = Utility.replaceString( sql, "<", Utility.escape( "<" ) );
				if ( sql.indexOf( "\"" ) != -1 )
					sql = Utility.replaceString( sql, "\"", "&quot;" );
				if ( sql.indexOf( ">" ) != -1 )
					sql = Utility.replaceString( sql, ">", Utility.escape( ">" ) );
				writer.println( "         sql=\"" + sql + "\">" );
				writer.println( "    </filter>" );
			}
		}

		writer.print( "  " );
		writer.println( "</filterbox>" );
	}

	/**
	 * The view whose name equals modifiedViewName is written as xmlData verbatim and its in-memory
	 * columns and sort columns are rebuilt from xmlData; every other view is serialized from
	 * memory. An unparsable xmlData throws IOException before the view is changed.
	 */
	void writeViewBox( ViewBox viewbox, PrintWriter writer, String xmlData, String modifiedViewName ) throws IOException {

		writer.print( "<viewbox" );
		writer.print( " name=\"" + viewbox.getBoxname() + "\">" );

		View[] views = viewbox.getViews();
		if ( views != null ) {
			for ( int j = 0; j < views.length; j++ ) {
				writer.println();

				if ( modifiedViewName != null && modifiedViewName.equals( views[j].getViewName() ) ) {
					writer.println( xmlData );

					try {

						// A parse with no rules only checks that xmlData is well formed, so a bad
						// document fails before the view loses its entries.
						Digester digester = new Digester();
						digester.setValidating( false );
						digester.parse( new StringReader( xmlData ) );
						digester = new Digester();
						// Existing entries are cleared so the second parse leaves only those in
						// xmlData.
						VisualEntry[] ves = views[j].getVisualEntrys();
						for ( int v = 0; v < ves.length; v++ ) {
							views[j].removeVisualEntry( ves[v] );
						}
						SortColumn[] scs = views[j].getSortColumns();
						for ( int v = 0; v < scs.length; v++ ) {
							views[j].removeSortColumn( scs[v] );
						}
						// The view is pushed as the stack root, and the rules use "view/..."
						// because xmlData's root element is the view itself.
						digester.push( views[j] );
						digester.setValidating( false );
						digester.addFactoryCreate( "view/columns/visualEntry", new VisualEntryCreationFactory( this ) );
						digester.addFactoryCreate( "view/sorting/sortColumn", new SortColumnCreationFactory( this ) );
						digester.parse( new StringReader( xmlData ) );
					} catch ( SAXException sae ) {
						LogFile.println( "XMLDAO: Error parsing xml data of the view " + modifiedViewName + " - " + sae.getMessage() );
						throw new IOException( "Error parsing xml data of the view " + modifiedViewName );
					} catch ( java.io.IOException ie ) {
						LogFile.println( "XMLDAO: Error parsing xml data of the view " + modifiedViewName + " - " + ie.getMessage() );
						throw new IOException( "Error parsing xml data of the view " + modifiedViewName );
					}
				} else {
					writer.println();
					writer.print( "<view" );
					writer.print( " viewName=\"" + views[j].getViewName() + "\"" );
					writer.print( " os=\"" + views[j].getOs() + "\">" );
					
					VisualEntry[] ves = views[j].getVisualEntrys();
					writer.println();
					writer.print( "<columns>" );
					for ( int v = 0; v < ves.length; v++ ) {
						writer.println();
						writer.print( "<visualEntry" + " fieldName=\"" + ves[v].getFieldName() + "\"" );
						// Only the field title is passed through numeric character encoding; the
						// other attributes are written unchanged.
						writer.print( " fieldTitle=\"" + Utility.encode2NumericCharacter( ves[v].getFieldTitle() ) + "\"" );
						writer.print( " dataJustify=\"" + ves[v].getDataJustify() + "\"" );
						writer.print( " titleJustify=\"" + ves[v].getTitleJustify() + "\"" );
						writer.print( " columnWidth=\"" + ves[v].getColumnWidth() + "\"" );
						writer.print( " sequenceNumber=\"" + ves[v].getSequenceNumber() + "\" />" );
					}
					writer.println();
					writer.print( "</columns>" );

					writer.println();
					writer.print( "<sorting>" );
					SortColumn[] scs = views[j].getSortColumns();
					for ( int s = 0; s < scs.length; s++ ) {
						writer.println();
						writer.print( "<sortColumn" + " fieldName=\"" + scs[s].getFieldName() + "\"" );
						writer.print( " order=\"" + scs[s].getOrder() + "\"" );
						writer.print( " sequenceNumber=\"" + scs[s].getSequenceNumber() + "\" />" );
					}
					writer.println();
					writer.print( "</sorting>" );
					writer.println();
					writer.print( "</view>" );
					writer.println();
				} // if xml modified
			}
		}

		writer.println( "</viewbox>" );
	}

	/**
	 * One task per file loaded with update false; it records which box and file to reload when the
	 * timer wrapper calls updateFile.
	 */
	private class XMLDAOUpdaterTask implements FileUpdateTask {
		private String type;
		private String access;
		private String boxname;
		private String fileName;

		XMLDAOUpdaterTask( String type, String access, String boxname, String fileName ) {
			this.type = type;
			this.access = access;
			this.boxname = boxname;
			this.fileName = fileName;
		}

		public String getFileToUpdate() {
			return fileName;
		}

		/**
		 * Filters are reloaded under the map lock and then compared with the old box to update or
		 * delete transient entities; views are only reloaded. Any exception is logged here and not
		 * passed on, and "resync all" is queued only after a reload that did not throw.
		 */
		public void updateFile() {
			boolean isOfTypeFilter = "filter".equals( type );
			String[] params = {fileName};

			Utility.debug( 3, RUNNING_XMLDAOUPDATERTASK_MESSAGE.format( params ) );
			try {
				if ( isOfTypeFilter ) {
					// Read before load replaces the entry, so the comparison sees the pre-reload
					// filters.
					FilterBox oldFilterBox = (FilterBox) filterboxes.get( boxname );
					synchronized ( filterboxes ) {
						load( type, access, boxname, true );
					}
					updateTransientEntitiesForDataBox( oldFilterBox, type, isOfTypeFilter, boxname );
				} else {
					synchronized ( viewboxes ) {
						load( type, access, boxname, true );
					}
				}
				Command command = new Command( "resync all" );
				commandQueue.addCommand( command );
			} catch ( Exception e ) {
				Utility.printStackTrace( e );
			}

			Utility.debug( 3, "XMLDAOUpdaterTask finished." );
		}

	}

}
