/*
 * Registers a user-defined transient entity from a filter name, view name and datasource in the
 * request, then replies with the names of all the session's transient entities. doGet calls
 * processRequest to build a "transaction" Nova with one "transiententities" operation and writes
 * it to the response as a Java-serialized object. Registration failures are only logged, so the
 * list is returned either way.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TransientEntityRegisterServlet 
	extends AelServlet
	implements NCWEntityConstants {

	/**
	 * The body is written with an ObjectOutputStream over a buffered stream; it is flushed before
	 * closing so that the buffered bytes reach the client.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) 
		throws IOException {

		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html; charset=utf-8");
			
		setNoCache( resp );
	    
		try {			
			Nova transaction = processRequest( req, resp );
					
			OutputStream os = 
				resp.getOutputStream();

			// A null stream ends the request without writing anything.
			if (os == null) {
				Utility.debug(
					0, 
					"TransientEntityRegisterServlet.processRequest() outputstream is null!");
				return;
			}

			ObjectOutputStream obos = 
				new ObjectOutputStream(
					new BufferedOutputStream(
						os));
			obos.writeObject(
				transaction);
			obos.flush();
			obos.close();

		} catch (IllegalStateException e) {
			// IllegalStateException is only logged when debugging is enabled; otherwise it passes
			// silently.
			if(Utility.debug()) {
				Utility.printStackTrace(e);
				Utility.debug(
					1, 
					"TransientEntityRegisterServlet.processRequest() caught IllegalStateException " + 
					e.getMessage()
				);
			}
		} catch (Throwable t) {
			// Any other failure, including one from processRequest, is logged, no error status is
			// set, and the client receives no transaction.
			Utility.printStackTrace(t);
			Utility.debug(
					1, 
					"Filters.processRequest() caught Throwable " + 
					t.getMessage());					
		}

	}

	private Nova processRequest( 
		HttpServletRequest req, 
		HttpServletResponse resp 
	) throws ServletException, IOException {
			
		String filterName = 
			req.getParameter(
				"filtername"
		);

		String viewName = 
			req.getParameter( 
				"viewname"
		);

		String dataSource = 
			req.getParameter(
				"datasource"
		);
		
		// useUserView is true only when the parameter is exactly "t".
		boolean useUserView = 
			"t".equals(req.getParameter(
				"useuserview"));
		
		try {
			req.getParameter("filter");
		} catch (Exception ex) {
			LogFile.println(
				"TransientEntityRegisterServlet.processRequest failed to get filter");
		}
			
		TransientEntityFactory.getInstance();
			
		HttpSession session = 
			req.getSession();
			
		// add the new filters to the entity store
		if( filterName == null ) {
			// Without a filter name, nothing is registered, but the current list is still
			// returned.
			LogFile.println(
				"TransientEntityRegisterServlet.processRequest() unable to create transient entity.\n"+
				"No filter name specified in request"
			);
		} else {
			try {
				TransientEntityFactory.registerUserTransientEntity(					
					filterName,
					viewName, 
					session,
					dataSource,
					useUserView
				);
			} catch(Exception e) {
				// A registration failure is logged, and the reply still lists the entities already
				// registered.
				Utility.printStackTrace( e );
				LogFile.println(
					"TransientEntityRegisterServlet.processRequest() caught exception "+
					"registering transient entity.\n"+
					"filterName:"+filterName+"\n"+
					"viewName:"+viewName
				);
			}
		}

		// now return the entire list of user transiententities.
		Nova transaction = 
			new Nova(
				"transaction"
		);
	
		Nova operation = 
			new Nova(
				"operation"
		);

		operation.setProperty(
			"type", 
			"transiententities"
		);

		transaction.addNova(
			operation
		);

		// The store is looked up by the session's MASTERJSESSIONIDSSO attribute together with the
		// session id; a null store leaves the operation with no children.
		NCWEntityStore transientEntities = 
			NCWEntityStoreManager.getInstance().getStore(
				session.getAttribute("MASTERJSESSIONIDSSO"),
				session.getId()
		);
		
		if(transientEntities != null) {
			Set keys = 
				transientEntities.keySet();
	
			Iterator i = 
				keys.iterator();
	
			while(i.hasNext()) {
				String key = 
					(String)i.next();
	
				// Each stored value is cast to EntityFiltered, so a value of another type throws
				// here and doGet writes no transaction.
				EntityFiltered entityFiltered = 
					(EntityFiltered)transientEntities.get(
						key
				);
	
				Nova transientNova = 
					new Nova(
						"transiententity");
	
				// Only the entity's name is sent to the client.
				transientNova.setProperty(
					"name",
					entityFiltered.getName()
				);
	
				operation.addNova(
					transientNova
				);
						
			}
						
		}

		return transaction;		
	}
	
}
