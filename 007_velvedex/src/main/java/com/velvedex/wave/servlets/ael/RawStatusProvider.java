package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that answers a status refresh with a "transaction" Nova holding one "rawrefresh"
 * operation and one entity Nova per requested entity, each with summary values and changed rows.
 */
public class RawStatusProvider extends Status
{
   // WAV code for an unknown state
   protected static final int SC_UNKNOWN = -1;
   // WAV code to say all is ok
   protected static final int SC_OK    = 0;
   // WAV code to indicate no such view
   protected static final int SC_NO_SUCH_VIEW = 1;
   
   private AlertData _alertData = null;
   private NCWTimeProvider _timeProvider = null;

   public void init(ServletConfig config) throws ServletException     {   

      super.init(config);

       // get the alert data object
      _alertData = AlertData.getInstance();

      // get the time provider
      _timeProvider = NCWTimeProvider.getInstance();
}

 /**
     * Handle a client connection.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException, ServletException {


		 // Time the transaction on the server
        ClockCard aelCard = new ClockCard("AEL Transaction times");        
		long startTime = _timeProvider.getCurrentTime();
	 Map entityPropertyMap = null;

		// Stop the client from caching the result
		setNoCache(resp)	;

       // First check if there is any session and if not invalidate
       req.setCharacterEncoding("UTF-8");
       // The encoding is set before any parameter is read, since it only affects parameters read
       // after it.
       if ( ! validateSession(req, resp) ) { return; }

       // Pending commands for the user take priority; they are sent instead of status data and the
       // request ends here.
       Command [] commands = getCommandsForUser( req);
       if( commands != null) {
            Nova commandNova = constructCommandNova( commands);	    
	    writeObjectToClient(resp, commandNova);    
            return;
        }

		String jobid = "Total event processing time";
		aelCard.startJob(jobid);
		try { 
			// Get the entity, dataSource and state change time parameters
			// from the request. getEntityDataMap returns null if they are missing.
			entityPropertyMap = getEntityDataMap(req);

			// Missing entity, data source or state change parameters produce a 400 with no body.
			if (entityPropertyMap == null) {
			    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			    Utility.debug(1, "RawStatusProvider.doGet() Missing entity or datasource information in request:" +
			    "GET param 'entities:" + req.getParameter("entities") +
			    "GET param 'datasource:" + req.getParameter("datasource") +
			    "GET param 'statechanges:" + req.getParameter("statechanges")
			    );
			    return;
			}
		} catch(Exception NFE) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			Utility.debug(1,"Status.doGet() Bad session request!");
			return;
		} finally {
			aelCard.endJob(jobid);
		    aelCard.closeCard();
		}

			String pjid = "Time to service entities";
			aelCard.startJob(pjid);
			try {
				// Process the single or multi entitys
				processRequest(entityPropertyMap, resp, req)	;
			} catch (Exception e) {
				e.printStackTrace();
				LogFile.println("RawStatusProvider.doGet() processRequest() failed: " + e.getMessage());

			}
			aelCard.endJob(pjid);
		aelCard.endJob(jobid);
	    aelCard.closeCard();
		long endTime = _timeProvider.getCurrentTime();
	    HttpSession session = req.getSession();
		// Elapsed time is divided by 1000 to give seconds, e.g. 2500 becomes 2.5.
		Utility.monitor(1,
		"RawStatusProvider: Time to service Status request: " + ((double)(endTime-startTime)/(double)1000) + " seconds: sessionid="+session.getId());
	}

 
	protected void processRequest(Map params, HttpServletResponse resp, HttpServletRequest req)
			throws ServletException, IOException {

		// This nova will be added to the outgoing nova
		Nova transaction = new Nova("transaction");
		Nova operation	 = new Nova("operation");

		operation.setProperty("type","rawrefresh");

	    transaction.addNova(operation);

		// When the view is frozen no entities are processed, but the empty operation is still
		// written so the client gets a reply.
		if(!isFrozen(req)) {
			long startTime = _timeProvider.getCurrentTime() ;
		ClockCard ecard = new ClockCard("Entity Processing Times");    

	    Set keyset = params.keySet();
		Iterator i = keyset.iterator();

		// Then loop for each entity
		while(i.hasNext()) {			
			String entity = (String)i.next();
			ecard.startJob("entity " + entity);			
			// The properties passed into this entity
			Map entityProperties = (Map)params.get(entity);
			processEntity(req, resp, entityProperties,  operation); 
			ecard.endJob("entity " + entity);
		}
		ecard.closeCard();
		long endTime = _timeProvider.getCurrentTime() ;
		Utility.monitor(1,
		"RawStatusProvider: Time to marshall entity row data : " + ((double)(endTime-startTime)/(double)1000) + " seconds");

		}
		//Then write the Nova
		writeObjectToClient(resp, transaction);
	}	      
	

	// Called from processEntity to fill in the rows of a single Nova entity
   	protected void getChangedEntityRows(String entityName, String dataSource,     		
     		HttpSession session, Nova entityNova, long timeStamp) throws Exception {
			long startTime = _timeProvider.getCurrentTime() ;

	 		
	     	boolean isTopNSupported = _alertData.isTopNSupported(dataSource);  
			List serials = null, data = null;
	     	serials = _alertData.getAlertSerials(entityName, dataSource, session);	     	
	     	 // Row tracking is used only when the data source supports top-N and top-N refresh is
	     	 // set to 1; otherwise every refresh uses the timestamp query alone.
	     	 if (isTopNSupported && _alertData.getTopNRefresh() == 1) {
 	     		// The tracker lives in the HTTP session, so remembered row ids are kept per user
 	     		// session and shared by every entity of that session, keyed by entity and data
 	     		// source.
 	     		EntitySerialTracker serialTracker = (EntitySerialTracker)session.getAttribute("EntitySerialTracker");
	     		if (serialTracker == null) {
	     			serialTracker = new EntitySerialTracker();
	     			session.setAttribute("EntitySerialTracker", serialTracker);
	     		}
	     		List newSerials = getListFromList(serials);
	     		String entityDataSource =  Utility.generateKey(entityName,dataSource);
	     		List oldSerials = serialTracker.getSerialList(entityDataSource);
	     		// Both the old list and the added ids must be read before setEntityRowIDs below
	     		// replaces the stored list, or the comparison would be made against the new
	     		// serials.
	     		List addedSerials = serialTracker.getAddedRowIDs(entityDataSource, newSerials);
					
    
	     		// Remember the current list of row ids for the next refresh
				serialTracker.setEntityRowIDs(entityDataSource,newSerials);		 		    			
				
    			// When the tracker holds no earlier list for this entity and data source, the
    			// plain changed-alerts query is used instead of the old and added lists.
    			if(oldSerials != null) {  				    
	     		// Consruct the two comma separated lists of the old and added events
					String listOfOldSerials = getSQLCommaList(oldSerials);
					String listOfAddedSerials = getSQLCommaList(addedSerials);
					 		     		
		     		data = _alertData.getChangedAlerts(entityName, 
		     		     dataSource, session, timeStamp, listOfOldSerials, listOfAddedSerials);
     				} else {
	     			data = _alertData.getChangedAlerts(entityName, dataSource, 
						     session, timeStamp);
				}
	     	 }else {
		     	data = _alertData.getChangedAlerts(entityName, dataSource, 
		     session, timeStamp);
		}
	     	// A null result is only logged; the null rows are still placed in the entity Nova.
	     	if (data == null)
	     	 Utility.debug(1, "RawStatusProvider.getChangedEntityRows() _alertData.getChangedAlerts() returned null!");

		 // Top-N settings and the serial list are sent with every entity, whether or not row
		 // tracking was used.
		 entityNova.setProperty("top-n enabled", isTopNSupported);
		 entityNova.setProperty("top-n value", new Integer(_alertData.getTopNValue(
		     (String)session.getValue("login.name"))));
		 entityNova.setProperty("top-n refresh", new Integer(_alertData.getTopNRefresh()));
		 entityNova.setProperty("serials", serials);		 
		 Nova entityRows = new Nova("entityrows");
		 entityRows.setProperty("rows", data);
		 entityNova.addNova(entityRows);
		 
		 Nova queryFields = new Nova("queryfields");
		 queryFields.setProperty("fields", _alertData.getQueryFieldsAsArray(entityName, session,dataSource));
		 entityNova.addNova(queryFields);
		
			long endTime = _timeProvider.getCurrentTime() ;
		Utility.monitor(1,
		"RawStatusProvider: Time to marshall event rows : " + ((double)(endTime-startTime)/(double)1000) + " seconds");
	}
	
	

	private String getSQLCommaList(List serials) {	
	if (serials == null)
	    return null;   
	    StringBuffer listOfSerials = new StringBuffer();
	    Iterator iter = serials.iterator();
		
	    // Elements must be Integer; any other type throws ClassCastException.
	    while(iter.hasNext()) 
			listOfSerials.append(((Integer)iter.next()).toString()).append(",");
		 			
		// Drops the trailing comma, so [3, 7] gives "3,7"; an empty list gives an empty string and
		// a null list gives null.
		if (!"".equals(listOfSerials.toString()) )
			listOfSerials.deleteCharAt(listOfSerials.length() - 1);
		return listOfSerials.toString();
	}
	
	/**
	 * Returns a new list of row ids, in the same order as the input; the input must not be null.
	 */
	public List getListFromList(List newList) {
		List newListIds = new ArrayList();
		Iterator iter = newList.iterator();
	     	while (iter.hasNext()) {
	     		// Each serial entry must be an Object[] whose first element is an Integer row id;
	     		// any other shape throws ClassCastException.
	     		Object[] element = (Object[])iter.next(); //cast list object to list of objects
	     		Integer IDs = (Integer)element[0]; //the first element is the row id
				newListIds.add(IDs); //add the id to a list
			}
		return newListIds;	 
	}
	/**
	 * Stores the summary values of an entity without constructing a nova for each event.
	 */
	protected void storeSummaryData(
								    String user,
									String entity,
									String datasource,
								  	Nova entityNova,
									HttpSession session) {
		// Failures are logged and swallowed, so the entity Nova may lack metric, distribution and
		// severity values while processing continues.
		try {	
			DataHolder dataHolder = EntityEngine.getInstance().getEntityDataValues(user, entity, datasource, session);
			int metric = dataHolder.getMetric();
			// Set the total number of alerts
			 entityNova.setProperty("metric", new Long(metric));
			 // Build the distribution array into Integers
			 int []dist = dataHolder.getDistribution();
			 // The distribution is boxed into Integers before being stored on the Nova.
			 Integer [] dists = new Integer[dist.length];
			 for(int i=0;i<dist.length;i++) {
			 	dists[i] = new Integer(dist[i]);
			 }
			 // and store it
			 entityNova.setProperty("distribution", dists);
			 // and the hiSev and loSev
			 entityNova.setProperty("maxseverity", new Integer(dataHolder.getMaxSeverity()));
			 entityNova.setProperty("minseverity", new Integer(dataHolder.getMinSeverity()));

		} catch (Exception e) {
			Utility.printStackTrace(e);
			Utility.debug(1,"RawStatusProvider.storeSummaryData() caught Exception "+e.getMessage());
		}
	}


	protected void processEntity(
		 HttpServletRequest req, HttpServletResponse resp,		 
		 Map entityProperties, Nova operation)
			                   {
		Nova entityNova = new Nova("entity");
		String entity = (String)entityProperties.get("entity");
		String dataSource = (String)entityProperties.get("datasource");
		Long stateChange = (Long)entityProperties.get("statechange");

		entityNova.setProperty("name", entity);
		entityNova.setProperty("datasource", dataSource);
 		// Starts as unknown, so an entity that fails part way is still returned to the client with
 		// this code.
 		entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));

		// Try and process the entity. It might fail, missing entityArgument
		try {
			HttpSession session = req.getSession();
			String user = getUserName(req,resp);
			storeSummaryData(user, entity, dataSource,
				entityNova, session);
			// A missing state change value throws NullPointerException here, which the general
			// catch below turns into an unknown status.
			getChangedEntityRows(entity, dataSource, session,entityNova,stateChange.longValue());
			// Set before the view lookup; a missing view then overrides it with SC_NO_SUCH_VIEW.
			entityNova.setProperty("statuscode", new Integer(SC_OK));

			// look up the view name for this entity
		 	String viewName = EntityEngine.getInstance().getEntityView(entity,req.getSession());
		 	if (viewName == null) {
			    Utility.debug(2,"RawStatusProvider.processRequest() Unable to find view for entity "+entity);
			    entityNova.setProperty("statuscode", new Integer(SC_NO_SUCH_VIEW));
				} else {
				   entityNova.setProperty("view", viewName);
				   entityNova.setProperty("statuscode", new Integer(SC_OK));
				}
		String displayName = EntityEngine.getInstance().getEntityDisplayName(entity,dataSource,req.getSession());
		entityNova.setProperty("displayname", displayName);
		} catch( NoSuchEntityException e) {
			Utility.printStackTrace(e);
			Utility.debug(1,"RawStatusProvider.processEntity() Caught NoSuchEntityException processing entity "+entity+" "+e.getMessage());
   			entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));
			// Fall through, and return a bogus Nova indicating a problem
		} catch (Exception e) {
			Utility.printStackTrace(e);
			Utility.debug(1,"RawStatusProvider.processEntity() Caught Exception processing entity "+entity+", "+e.getMessage());
			// Fall through, and return a bogus Nova indicating a problem
		}
		// Register the entiy Nova with the operation
		operation.addNova(entityNova);
	}
}
