package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

public class TransientEntityFactory implements NCWEntityConstants, NCOServletConstants
{

	private static TransientEntityFactory _instance = null;

	//=============================================================
	// !!! Constructors
	//=============================================================
	private TransientEntityFactory ()
	{
	}


  	/**
  	 * Lazily created singleton; synchronized so concurrent first calls share one instance.
  	 */
  	public static synchronized TransientEntityFactory getInstance()
	{
		if ( _instance == null )
			_instance = new TransientEntityFactory();

        return _instance;
    }
	
    //=============================================================
	// !!! Methods
    //=============================================================
	private static Filter getFilter(String userName, String filterName)
	{
		Filter filter = null;
		
		try
			{
				DAO fm = DAO.getDAO ( 1 );

				FilterBox filterBox = fm.getFilterBox (userName);

				if (filterBox == null)
				{
					// filter hasnt loaded up yet, load up all the user filters.
					fm.load ( "filter", "users", userName );
			
					// Any error loading along a path will be handled and therefore you should
					// now have something.
					filterBox = fm.getFilterBox (userName);
				}

				if ( filterBox == null )
				{
					Utility.debug(1, "TransientEntityFactory.registerUserTransientEntity()() no user filters found " + userName);
					return null;
				}
				
				filter = filterBox.getFilter ( filterName );

				// !!! not found in user filter box try global (shared) filters
				if ( filter == null )
					{
						Utility.debug(8, "Filter [" + filterName + "] not found in user filters, trying to get it from global filters");
					
						filterBox = fm.getFilterBox ( "global" );

						if (filterBox == null)
							{
								// filter hasnt loaded up yet, load up the global filters.
								fm.load ( "filter", "global", "global" );
			
								// Any error loading along a path will be handled and therefore you should
								// now have something.
								filterBox = fm.getFilterBox ( "global" );
							}
					
						if ( filterBox != null )
							filter = filterBox.getFilter ( filterName );

						if (filter == null)
							Utility.debug(5, "Unable to get a details for filter " + filterName);
					}
				
			}
		catch ( Exception ex )
			{
				Utility.printStackTrace( ex );
			}
		
		return filter;
	}

	public static EntityNode registerUserTransientEntity(String filterName, String viewName, HttpSession session, String dataSource) throws ServletException, IOException, Exception 
	{
		return registerUserTransientEntity ( filterName, viewName, session, dataSource, false );
	}
	
	/**
	 * Returns the session's cached entity for this filter, view and data source if present,
	 * otherwise builds, marks transient and stores a new one. Returns null when the session,
	 * login name or filter is missing.
	 */
	public static EntityNode registerUserTransientEntity(String filterName, String viewName, HttpSession session, String dataSource, boolean useUserView) throws ServletException, IOException, Exception
	{
		if ( session == null  )
			{
				LogFile.println( "TransientEntityRegisterServlet.registerUserTransientEntity() unable to create transient entity.\nHttpSession is null");
				return null;
			}
		
		String userName = (String)session.getValue( "login.name" );

		if (userName == null )
			{
				LogFile.println( "TransientEntityRegisterServlet.registerUserTransientEntity() unable to create transient entity.\n" +
									 "No username found in HttpSession");
				return null;
			}
		
		// A null filter name is only logged; execution continues with a name containing "null".
		if ( filterName == null )
			{
				LogFile.println("TransientEntityFactory.registerUserTransientEntity() unable to create transient entity.\nNo filter name specified");
			}

		// Stores are keyed by both the single sign-on master session id and this session's id.
		NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore( session.getAttribute("MASTERJSESSIONIDSSO"), session.getId() );
		
		// A store created here is not registered with the manager, so the entity put into it is
		// kept only for this call's return value.
		if ( transientEntities == null )
			transientEntities = new NCWEntityStore ();		

		// An empty view name falls back to the user's first view, which throws if the user has
		// none.
		if ( viewName == null || "".equals(viewName)) 
			{
				View view = getUserDefaultView ( userName );
				viewName = view.getViewName ();
			}
		
		String transientEntityName = getTransientEntityName ( filterName, viewName, dataSource );

		Utility.debug(0, "TransientEntityFactory.registerUserTransientEntity() " + transientEntityName);
				
		EntityNode transientEntity = (EntityNode)transientEntities.get ( transientEntityName );

		if ( transientEntity != null )	
			return transientEntity;

		// getFilter may return null when the filter cannot be found or loaded.
		Filter filter = getFilter(userName, filterName);

		if ( filter == null )
			{
				LogFile.println("TransientEntityFactory.registerUserTransientEntity() unable to create transient entity.\nFilter not found: " + filterName);
				return null;
			}

		// create and register the new entity.
		transientEntity = 
			new EntityFiltered (
				null, EntityEngine.getInstance(), 
				transientEntityName, 
				filter.getSql(), 
				viewName,
				filter.getMetriclabel(), 
				filter.getMetricshow(), 
				filter.getMetricof(), null, -1 );
		
		// An explicit data source wins; otherwise the filter's own data source is used. The name
		// key above instead falls back to the platform default data source, so the two can differ.
		if ( dataSource != null && !"".equals(dataSource))
			((EntityFiltered)transientEntity).setDefaultDataSource(dataSource);
		else
			((EntityFiltered)transientEntity).setDefaultDataSource(filter.getOs());
		
		
		((EntityFiltered)transientEntity).setFilterName ( filterName );
		transientEntity.setDisplayNameSeed(filterName);
		transientEntity.setIsTransient(true);
		
		((EntityFiltered)transientEntity).setUseUserView ( useUserView );

		// !!! transientEntityName is unique: <filter-name> - <view_name> @ <ncw_name>
		
		transientEntities.put ( transientEntityName, transientEntity );
		
		return transientEntity;
	}

	/**
	 * Unlike the user variant, bad input throws instead of returning null, and an existing entity
	 * under the same name is always replaced rather than reused.
	 */
	public static EntityNode registerDynamicTransientEntity(String transientEntityName, String sql, String metricShow, String metricOf, String metricLabel, String viewName, HttpSession session) throws ServletException, IOException, Exception 
	{
		if ( session == null  )
			{
				LogFile.println( "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\nHttpSession is null");
				throw new Exception	( "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\nHttpSession is null");				
			}
		
		String userName = (String)session.getValue( "login.name" );

		if (userName == null )
			{
				LogFile.println( "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
									 "No username found in HttpSession");
				throw new Exception	( "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
									 "No username found in HttpSession");				
			}
		
		if ( sql == null )
			{
				LogFile.println("TransientEntityFactory.registerDynamicTransientEntity() unable to create transient entity.\nNo filter SQL  specified");
				throw new Exception	("TransientEntityFactory.registerDynamicTransientEntity() unable to create transient entity.\nNo filter SQL  specified");
			}

		NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore( session.getAttribute("MASTERJSESSIONIDSSO"), session.getId() );
		
		if ( transientEntities == null )
			transientEntities = new NCWEntityStore();		
		
		if ( viewName == null || "".equals(viewName)) 
			{
				View view = getUserDefaultView ( userName );
				viewName = view.getViewName ();
			}
		
		EntityNode transientEntity = (EntityNode)transientEntities.get ( transientEntityName );
		
		// create and register the new entity.

				
		transientEntity = 
			new EntityFiltered (
				null, EntityEngine.getInstance(), 
				transientEntityName, 
				sql, 
				viewName,
				metricLabel, 
				metricShow, 
				metricOf, null, -1 );

		transientEntity.setIsTransient(true);
		transientEntity.setDisplayNameSeed(transientEntityName);
		transientEntities.put ( transientEntityName, transientEntity );
		
		return transientEntity;
	}

	
	/**
	 * Result format:
	 * &lt;filter-name&gt;-&lt;view-name&gt;@&lt;data-source&gt;
	 */ 
	public static String getTransientEntityName (String filterName, String viewName, String dataSource)
	{
		if ( dataSource == null || "".equals(dataSource))
			{
				try
					{
						NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
						dataSource = ds.getName();
					}
				catch (Exception e)
					{
						Utility.printStackTrace(e);
					}
			}
		
		return filterName + "-" + viewName + "@" + dataSource;
	}

	/**
	 * Returns the first view in the user's view box; throws if the box holds no views, and fails
	 * with NullPointerException when getViewBox returns null.
	 */
	public static View getUserDefaultView ( String userName  )
		throws Exception
	{
		ViewBox userViewBox = getViewBox ( userName );

	// If we get some views stored in the array.
	View[] userViews = userViewBox.getViews ();

	if (userViews.length != 0)
	{
	    return userViews[0];
	}

	throw new Exception ( "TransientEntityFactory.getUserDefaultView() no views found for user"+userName );
    }

    /**
     * Global views are used only when loading the user's views throws; a load that succeeds but
     * yields nothing still returns null.
     */
    protected static ViewBox getViewBox ( String userName  )
	throws Exception
    {
	DAO vm = DAO.getDAO ( 1 );

	ViewBox userViewBox = vm.getViewBox ( userName );

	// !!! determine when to load up views from "global"
	if (userViewBox == null)
	{
	    // View hasnt loaded up yet, load up all the user views.
	    try
	    {
		vm.load ( "view", "users", userName );
		// Any error loading along a path will be handled and therefore you should
		// now have something.
		userViewBox = vm.getViewBox (userName);
	    }
	    catch ( Exception ex )
	    {
		userViewBox = vm.getViewBox ( "global" );

		if (userViewBox == null)
		{
		    vm.load ( "view", "global", "global" );
		    vm.getViewBoxes ();
		    userViewBox = vm.getViewBox ( "global" );
		}

	    }
	}

	if ( userViewBox == null )
		Utility.debug(1, "TransientEntityFactory.getViewBox() no user views found " + userName);
	
	return userViewBox;
    }

	/**
	 * Removes all Entities from the user's SessionStores that were created using <code>filter</code>
	 * !!! for now it identifies entities by their filters only. The problem with this approach:
	 *      !!! filter A1 on NCW1, filter A1 on NCW2 - these are the two different entities, but
	 *      !!! two different filters aswell.
	 *      
	 */ 
	public static void deleteTransientEntities (String userName, Filter filter)
		
	{
		if ( userName == null || filter == null )
			return;
		
		String filterName = filter.getFiltername (); 
				
		Collection httpSessions = UserMonitor.getInstance().getActiveHttpSessions (userName);
		Iterator i = httpSessions.iterator();
		while (i.hasNext())
		{
			HttpSession session = (HttpSession)i.next();
			NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore(session.getAttribute("MASTERJSESSIONIDSSO"), session.getId());
			
			if ( transientEntities == null )
				continue;
			
			// so we have the entity store here. Remove all filtered entities with specified filter name.
			Vector entitiesToDelete = new Vector();
			
			Collection entities = transientEntities.keySet ();
			
			Iterator j = entities.iterator();
			
			while ( j.hasNext() )
				{
					String name = (String)j.next();

					// Every stored entity is assumed to be an EntityFiltered; any other type fails
					// the cast.
					EntityFiltered ef = (EntityFiltered)transientEntities.get(name);
					
					if ( filterName.equals(ef.getFilterName()))
						entitiesToDelete.add(name);
				} // while j

			for ( int k = 0; k < entitiesToDelete.size(); k++)
				{
					LogFile.println("Deleting Transient Entity for user " + 
									userName + "\nfilter name=" + entitiesToDelete.get(k));
					transientEntities.remove(entitiesToDelete.get(k));
				}
		} // while i
	}

	public static void deleteTransientEntities (String userName, View view)
		
	{
		if ( userName == null || view == null )
			return;
		
		String viewName = view.getViewName ();
				
		Collection httpSessions = UserMonitor.getInstance().getActiveHttpSessions (userName);
		Iterator i = httpSessions.iterator();
		while (i.hasNext())
		{
			HttpSession session = (HttpSession)i.next();
			NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore(session.getAttribute("MASTERJSESSIONIDSSO"), session.getId());
			
			if ( transientEntities == null )
				continue;
			
			// so we have the entity store here. Remove all filtered entities with specified view name.
			Vector entitiesToDelete = new Vector();
			
			Collection entities = transientEntities.keySet ();
			
			Iterator j = entities.iterator();
			
			while ( j.hasNext() )
				{
					String name = (String)j.next();

					EntityFiltered ef = (EntityFiltered)transientEntities.get(name);
					
					// Compares against each entity's view, removing every entity that uses this
					// view in any of the user's sessions.
					if ( viewName.equals(ef.getView()) )
						entitiesToDelete.add(name);
				} // while j

			for ( int k = 0; k < entitiesToDelete.size(); k++)
				{
					LogFile.println("Deleting Transient Entity for user " + 
									userName + "\nview name=" + entitiesToDelete.get(k));
					transientEntities.remove(entitiesToDelete.get(k));
				}
		} // while i
	}
	
	/**
	 * same logic as for <code>deleteTransientEntities()</code>. However, this function doesnt
	 * delete Traansient Entities but updates their filters
	 */ 
	public static void updateTransientEntitiesFilter (String userName, Filter filter)
	{
		if ( userName == null || filter == null )
			return;
		
		String filterName = filter.getFiltername (); 
		String sql        = filter.getSql ();
		String metricOf   = filter.getMetricof ();
		String metricShow = filter.getMetricshow();
		String metricLabel = filter.getMetriclabel();
		
		
		Collection httpSessions = UserMonitor.getInstance().getActiveHttpSessions (userName);
		
		Iterator i = httpSessions.iterator();
		
		while (i.hasNext())
		{
			HttpSession session = (HttpSession)i.next();
			NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore(session.getAttribute("MASTERJSESSIONIDSSO"), session.getId());
			
			if ( transientEntities == null )
				continue;
			
			Collection entities = transientEntities.values ();
		
			Iterator j = entities.iterator();
			
			while ( j.hasNext() )
				{
					EntityFiltered ef = (EntityFiltered)j.next();

					if ( filterName.equals(ef.getFilterName()))
						{
							LogFile.println("Updating Transient Entity for user " + 
											userName + "\nfilter name=" + ef.getName() + " : sql = " + sql);
		
							ef.setFilter(sql);
							ef.setMetricShow (metricShow);
							ef.setMetricOf ( metricOf );
							ef.setMetricLabel ( metricLabel );
						}
				} // while j
		} // while i
	}
	
}
