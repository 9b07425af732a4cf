/*
 * Keeps the process-wide set of filter definitions fetched from the server, indexed by name in a
 * map and, in arrival order, in a list. The first getInstance call with arguments builds the
 * single instance, and its constructor runs resync at once. resync clears both collections,
 * requests the filter list, reads one Nova transaction from the response and hands it to
 * processTransaction, which either fills the collections or dispatches server commands. Lookup
 * methods read the map. Per-filter listeners are held separately and told of changes through
 * filterUpdated, while data events announce each reload or deletion.
 */
package com.velvedex.wave.applets.ael.filter;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FilterManager extends DataManager
{
    protected CommunicationManager _commsManager = null;

    /**
     * Set only by the two-argument getInstance; the no-argument form returns null until that has
     * run.
     */
    protected static FilterManager _instance = null;

    protected Map _filterMap = null;

    protected Vector _filterList = null;
    
    /**
     * Maps a filter name to a Vector of FilterChangeListener; a key exists only while it has at
     * least one listener, since removal drops empty entries.
     */
    protected Map _filterChangeListenerMap = null;

    /**
     * False while resync runs and true once it has finished, whether or not the reload succeeded.
     */
    boolean _filtersResynchronized = false;

    protected FilterManager(CommunicationManager cm, ProgressWindow progressWindow)
    {
	Utility.appletDebug(0, "D0066", DebugMessages.D0066);
	progressWindow.updateBar(InfoMessages.I0034);
	_commsManager = cm;
	_filterMap = 
	    Collections.synchronizedMap(new HashMap());
	_filterList = new Vector();
	_filterChangeListenerMap = 
	    Collections.synchronizedMap(new HashMap());
	 // Load the FilterData
	resync();
    }

    public synchronized static FilterManager getInstance()
    {
	return _instance;
    }

    public synchronized static FilterManager getInstance(CommunicationManager cm, ProgressWindow progressWindow)
    {
	if(_instance == null)
	{
	    _instance = new FilterManager(cm, progressWindow);
	}
	return _instance;
    }

    public boolean containsFilter(String filterName)
    {
	if(_filterMap.get(filterName) != null)
	{
	    return true;
	}
	return false;
    }

    public String[] getFilters()
    {
	// An empty list gives null rather than a zero-length array, so callers have to check for null.
	if(_filterList.size() == 0)
	{
	    return null;
	}
	String[] filters = (String[]) _filterList.toArray(new String[_filterList.size()]);
	return filters;
    }

    protected void processTransaction(Nova transaction)
    {
	for(int i = 0; i < transaction.getNovaCount(); i++)
	{
	    Nova entries = transaction.getNovaAt(i);
	    if(entries.getType().equals("commands"))
	    {
		// A commands child is dispatched and then triggers a fresh resync, which clears and
		// reloads both collections; returning here skips any children after it, since the reload
		// has replaced this transaction's results.
		_dispatcher.processCommand(entries);
		resync();
		return ;
	    }
	    else
		    if(entries.getType().equals("operation"))
	    {
		try
				{
		    // Only operation children whose type property is filters contribute entries; if a
		    // needed property is absent, getProperty throws, and the rest of that child is skipped
		    // and logged.
		    if(entries.getProperty("type").equals("filters"))
		    {
			for(int j = 0; j < entries.getNovaCount(); j++)
			{
			    Nova entry = entries.getNovaAt(j);
			    String name = (String) entry.getProperty("name");
			    Object args[] = new Object[1];
			    args[0] = name;
			    Utility.appletDebug(3, "D0067", DebugMessages.D0067, args);
			    // A name seen twice replaces its map entry but appears twice in the list.
			    _filterMap.put(name,entry);
			    _filterList.add(name);
			}
		    }
		}
		catch (com.velvedex.ncoweb.nova.NoSuchItemException e)
		{
		    Object args[] = new Object[1];
		    args[0] = e.getMessage();
		    ErrorMessages.println("E0107", ErrorMessages.E0107,  args);
		}
	    }	
	}
    }
  
    public String getFilterDataSource(String filter)
    {
	// Unknown filters and filters without a datasource property both yield an empty string.
	if(_filterMap.get(filter) == null)
	    return "";
	
	try
	{
	    Nova filterNova = (Nova) _filterMap.get(filter);
	    String dataSource = (String) filterNova.getProperty("datasource");
	    return dataSource;
	}
	catch (com.velvedex.ncoweb.nova.NoSuchItemException e)
	{
	    return "";
	}
    }
    public String getFilterDescription(String filter)
    {
	if(_filterMap.get(filter) == null)
	    return filter;
	
	try
	{
	    Nova filterNova = (Nova) _filterMap.get(filter);
	    String descr = (String) filterNova.getProperty("description");
	    // Falls back to the filter name when the description is absent or empty, so the name
	    // stands in for a missing description.
	    if ((descr == null) || "".equals(descr))
		return filter;
	    else
		return descr;
	}
	catch (com.velvedex.ncoweb.nova.NoSuchItemException e)
	{
	    return filter;
	}
    }
    
    public void filterUpdated(String filter)
    {
	Vector listeners = (Vector) _filterChangeListenerMap.get(filter);
	if(listeners == null)
	return;

	// One event object is shared by every listener of this filter, and listeners are called in
	// registration order.
	FilterChangeEvent fce = new FilterChangeEvent(filter, this);

	for(int i = 0; i < listeners.size(); i++)
	{
	    FilterChangeListener listener = (FilterChangeListener)listeners.get(i);
	    listener.filterChangePerformed(fce);		
	}
    }


    public void addFilterChangeListener(String filter, FilterChangeListener listener)
    {
	Vector listeners = (Vector) _filterChangeListenerMap.get(filter);
	if(listeners == null)
	{
	    listeners = new Vector();
	}
	// The same listener added twice is stored twice and notified twice; putting the Vector back
	// covers the case where it was just created.
	listeners.add(listener);
	_filterChangeListenerMap.put(filter, listeners);
    }

    public void removeFilterChangeListener(String filter, FilterChangeListener listener)
    {
	Vector listeners = (Vector) _filterChangeListenerMap.get(filter);
	if(listeners == null)
	return;
	listeners.remove(listener);
	// Dropping the key once no listeners remain lets filterUpdated return early for this filter.
	if(listeners.size() == 0)
	{
	    _filterChangeListenerMap.remove(filter);
	}
    }
    

    public void filterDeleted(String filter)
    {
        System.out.println("FilterManager.filterDeleted() "+filter);
	// Removes the filter from both collections but leaves its change listeners registered;
	// Vector.remove drops only the first matching name.
	_filterMap.remove(filter);
	_filterList.remove(filter);
	fireDataEvent(new DataEvent(this,DataEvent.DATA_UPDATE));
    }

    public synchronized void resync()
    {
	boolean success = false;
	// Both collections are emptied before the request, so readers see no filters until the reload
	// completes.
	_filtersResynchronized = false;
	Nova transaction = null;
	_filterMap.clear();
	_filterList.clear();
	try
	{
	    CommunicationRequest request = new CommunicationRequest("/_tb37b/ael/Filters/"); //$NON-NLS-1$
	    HttpCommunicationResponse response = _commsManager.commsEventPerformed(request);
	    int respCode = response.getResponseCode();
	    Object args[] = new Object[1];
	    args[0] = new Integer(respCode);
	    Utility.appletDebug(1, "D0068", DebugMessages.D0068, args); 
	    // Any response code other than 200 leaves success false and takes the failure path below.
	    if(respCode == 200)
	    {
		InputStream is = response.getInputStream();
		if(is != null)
		{
		    // Deserialization is limited to the classes listed in Nova.STREAM_CLASSES.
		    ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
		    transaction = (Nova) ois.readObject();
		    ois.close();
		    processTransaction(transaction);
		    success = true;
		}
		else
		{
		    ErrorMessages.println("E0108", ErrorMessages.E0039);
		}
	    }	
	}
	catch (ConnectException e)
	{
	    // ConnectException is caught before the general IOException because it is a subclass of
	    // it; the later Throwable clause catches anything else, including a failed cast of the
	    // object read.
	    Object args[] = new Object[1];
	    args[0] = e.getMessage();
	    ErrorMessages.println("E0109", ErrorMessages.E0109,  args);
	}
	catch (IOException e)
	{
	    Object args[] = new Object[1];
	    args[0] = e.getMessage();
	    ErrorMessages.println("E0110", ErrorMessages.E0110,  args);
	}
	catch (ParseException e)
	{
	    Object args[] = new Object[1];
	    args[0] = e.getMessage();
	    ErrorMessages.println("E0111", ErrorMessages.E0111,  args);
	}
	catch (Throwable e)
	{
	    Object args[] = new Object[1];
	    args[0] = e.getMessage();
	    ErrorMessages.println("E0112", ErrorMessages.E0112,  args);
	}
	if (!success)
	{
	    ErrorMessages.println("E0113", ErrorMessages.E0113);
	    // Clearing again discards entries that processTransaction may have stored before a later
	    // step threw.
	    _filterMap.clear();
	    _filterList.clear();
	    fireDataEvent(new DataEvent(this,DataEvent.DATA_UPDATE_FAILED));
	}
	else
	{	
	fireDataEvent(new DataEvent(this,DataEvent.DATA_UPDATE));
	fireMessageEvent(InfoMessages.I0035);
	}
	// Set last, after the data event has fired, regardless of outcome.
	_filtersResynchronized  =true;

    }
}
