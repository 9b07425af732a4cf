/*
 * Answers a client request with a serialized tree of Nova nodes describing column views and field
 * metadata. doGet calls processRequest, which builds a transaction node holding one views
 * operation. It fills a map keyed by view name, first with the entity views named in the request
 * and then with the user's stored views, and localises column titles on each through
 * getLocalisedViewTitles. It then appends descriptors of the alerts.status fields for each
 * configured data source. User views go into the same map afterwards, so a user view sharing a
 * name with an entity view replaces it.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Views extends AelServlet {

	/**
	 * Base name of the resource bundle looked up per locale; its keys are column field names and
	 * its values the localised titles.
	 */
	protected static String RESOURCE_FILE_BASENAME = "columnheadings";

	public Views() {}

	/**
	 * Writes the transaction with Java serialization, so the client must read it with an
	 * ObjectInputStream and Nova and its contents must be serializable. Any failure, including one
	 * inside processRequest, is only logged, and the response then carries no serialized object.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		this.setNoCache(resp);
		try {
			Nova transaction = processRequest(req, resp);
			OutputStream os = resp.getOutputStream();
			if(os == null) {
				Utility.debug(0, "Views.processRequest() outputstream is null!");
				return;
			}
			ObjectOutputStream obos = new ObjectOutputStream(os);
			obos.writeObject(transaction);
			obos.flush();
			obos.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Utility.debug(1, "Views.processRequest() caught IllegalStateException " + e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			Utility.debug(1, "Views.processRequest() caught Throwable " + t.getMessage());
		}
	}

	private Nova processRequest(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// Set before any parameter is read so that entity names are decoded as UTF-8; once
		// parameters have been parsed it no longer has an effect.
		req.setCharacterEncoding("UTF-8");
		HttpSession session = req.getSession();
		// Null when the session holds no locale, in which case getLocalisedViewTitles leaves every
		// title as stored.
		Locale locale = (Locale)session.getValue("login.locale");

		Nova transaction = new Nova("transaction");
		Nova operation = new Nova("operation");
		operation.setProperty("type", "views");
		transaction.addNova(operation);

		// Keyed by view name, so two entities that map to the same view yield one entry, and a
		// later put for the same name replaces the earlier node.
		HashMap viewsMap = new HashMap();
		
		String[] entityNames = req.getParameterValues("entity");

		if(entityNames != null) {
			Vector entities = new Vector(Arrays.asList(entityNames));
			if(entities != null) {
				EntityEngine entityEngine = EntityEngine.getInstance();
				ViewBox viewBox = ViewBox.getInstance();
				WAVEDataParser wdp = new WAVEDataParser();
				// Each entity is handled in its own try block, so an entity whose view cannot be
				// found or parsed is logged and skipped while the others are still sent.
				for(int i=0; i < entities.size(); i++) {
					try {
						String entity = (String)entities.get(i);
						String viewName = entityEngine.getEntityView(entity, session);
						String novaString = viewBox.getViewAsNovaString(viewName);
						Nova viewNova = wdp.parseString(novaString);
						getLocalisedViewTitles(viewNova, locale);
						viewsMap.put(viewName, viewNova);
					} catch (Exception e) {
						Utility.debug(1, "Views.processRequest() caught exception " + e.getMessage());
					}
				}
			}
		}

		// A failure while loading user views only drops those views; the entity views already in
		// the map are still returned.
		String userName = this.getUserName(req, resp);
		try {
			this.loadUserViews(userName, viewsMap, locale);
		} catch(Exception e) {
			e.printStackTrace();
			Utility.debug(1, "Views.processTransaction no user views loaded for " + userName);
		}

		// HashMap iteration order is unspecified, so views are appended to the operation in no
		// particular order.
		if(viewsMap.size() > 0) {
			Collection collection = viewsMap.values();
			Iterator iterator = collection.iterator();
			while(iterator.hasNext()) {
				Nova nextView = (Nova)iterator.next();
				operation.addNova(nextView);
			}
		}

		Nova fieldDescriptors = new Nova("fielddescriptors");
		Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourceNames();
		// Field descriptors are always read from the alerts.status table, whatever views were
		// requested.
		NCWTableReference tableRef = new NCWTableReference("alerts", "status");
		Iterator i = dataSources.iterator();
		while(i.hasNext()) {
			try {
				// The cast expects every registered data source to be relational; any other kind
				// throws ClassCastException, which the catch below logs before moving to the next
				// source.
				NCWRelationalDataSource dataSource = (NCWRelationalDataSource)NCWDataSourceFactory.getInstance().getDataSource((String)i.next());
				
				// The datasource node is attached before its fields are read, so a failure partway
				// leaves an entry holding only the fields gathered so far.
				Nova dsFieldDescriptor = new Nova("datasource");
				dsFieldDescriptor.setProperty("name", dataSource.getName());
				fieldDescriptors.addNova(dsFieldDescriptor);

				String[] fields = dataSource.getFieldNames(tableRef);
				for(int j=0; j < fields.length; j++) {
					NCWFieldDes fieldDes = dataSource.getFieldDescriptor(new NCWFieldAddress(tableRef, fields[j]));
					Nova fieldNova = new Nova("fielddescriptor");
					fieldNova.setProperty("name", fieldDes.getFieldName());
					fieldNova.setProperty("type", new Integer(fieldDes.getFieldType()));
					dsFieldDescriptor.addNova(fieldNova);
				}
			} catch (Exception e) {
				Utility.printStackTrace(e);
			}
		}
		operation.addNova(fieldDescriptors);		
		return transaction;
	}

	/**
	* getLocalisedViewTitles will retrieve the localised titles of fields that are being
	* transmitted to the client as part of the view Nova.  The fieldTitle
	* tag values will be overwritten with their localised values if they exist in the resource
	* files and if the locale is valid (i.e. != null)
	*
	*/
	protected Nova getLocalisedViewTitles(Nova view, Locale locale) {

		// Returns the same node it was given, changed in place; both callers ignore the return
		// value and rely on that side effect.
		if(locale == null) {
			return view;
		}
		try {
			ResourceBundleManager rbm = ResourceBundleManager.getInstance();
			ResourceBundleSource rbs = rbm.getResourceBundleSource(RESOURCE_FILE_BASENAME, locale);
			for(int i=0; i < view.getNovaCount(); i++) {
				Nova entry = view.getNovaAt(i);
				// Only direct children of type columns are examined; for a view built by
				// loadUserViews that is the single columns node holding its visual entries.
				if(entry.getType().equals("columns")) {
					int numColumns = entry.getNovaCount();
					for(int j=0; j < numColumns; j++) {
						Nova colData = entry.getNovaAt(j);
						// A missing key or fieldName for one column is logged at level 2 and
						// leaves that column's existing fieldTitle, so the remaining columns are
						// still localised.
						try {
							String name = (String)colData.getProperty("fieldName");
							String localizedLabel = rbs.getString(name);
							colData.setProperty("fieldTitle", localizedLabel);
						} catch(Exception e) {
							Utility.debug(2, "Views.getLocalisedViewTitles() Caught exception " + e.getMessage());		
						}
					}
				}
			}
		} catch(Exception e) {
			Utility.printStackTrace(e);
		}
		return view;
	}

	protected void loadUserViews(String userName, HashMap viewsMap, Locale locale) throws Exception {

		DAO vm = DAO.getDAO(1);
		com.velvedex.wave.fvbuilder.ViewBox userViewBox = vm.getViewBox(userName);
		// Views are cached per user in the DAO; a miss triggers one load of that user's views
		// followed by a second lookup.
		if(userViewBox == null) {
			vm.load("view", "users", userName);
			userViewBox = vm.getViewBox(userName);			
		}
		// A user without stored views is not an error: nothing is added and the caller keeps only
		// the entity views.
		if(userViewBox == null) {
			Utility.debug(1, "Views.processRequest() no user views found " + userName);
			return;
		}

		View[] userViews = userViewBox.getViews();
		
		for(int i=0; i < userViews.length; i++) {
			View userView = userViews[i];
			try {
				// Each stored view becomes a userview node with a columns child and a sorting
				// child, the shape getLocalisedViewTitles walks.
				Nova viewNova = new Nova("userview");
				viewNova.setProperty("datasource", userView.getOs());
				viewNova.setProperty("viewName", userView.getViewName());
				
				Nova columns = new Nova("columns");
				viewNova.addNova(columns);
				VisualEntry[] visEntries = userView.getVisualEntrys();
				for(int j=0; j < visEntries.length; j++) {
					VisualEntry visEntry = visEntries[j];
					Nova veNova = new Nova("visualEntry");
					veNova.setProperty("fieldTitle", visEntry.getFieldTitle());
					veNova.setProperty("fieldName", visEntry.getFieldName());
					veNova.setProperty("fieldType", new Integer(visEntry.getFieldType()));
					veNova.setProperty("titleJustify", visEntry.getTitleJustify());
					veNova.setProperty("dataJustify", visEntry.getDataJustify());
					veNova.setProperty("columnWidth", new Integer(visEntry.getColumnWidth()));
					// Sequence numbers are passed through as given and entries are added in array
					// order; no sorting by sequence number happens here.
					veNova.setProperty("sequenceNumber", new Integer(visEntry.getSequenceNumber()));
					columns.addNova(veNova);
				}

				Nova sorting = new Nova("sorting");
				viewNova.addNova(sorting);
				SortColumn[] sortCols = userView.getSortColumns();
				for(int j=0; j < sortCols.length; j++) {
					SortColumn sortCol = sortCols[j];
					Nova scNova = new Nova("sortColumn");
					scNova.setProperty("order", sortCol.getOrder());
					scNova.setProperty("fieldName", sortCol.getFieldName());
					scNova.setProperty("sequenceNumber", new Integer(sortCol.getSequenceNumber()));
					sorting.addNova(scNova);
				}
				
				getLocalisedViewTitles(viewNova, locale);
				viewsMap.put(userView.getViewName(), viewNova);
			} catch(Exception e) {
				e.printStackTrace();
				LogFile.println("Views caught exception processing user" + userName + "'s view " + userViews[i]);
			}
		}		
	}
}
