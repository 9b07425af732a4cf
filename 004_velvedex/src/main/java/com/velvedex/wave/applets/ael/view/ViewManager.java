/*
 * Keeps a client-side cache of view definitions, user views and per-data-source field types, and
 * refreshes it from the server through resync. Listeners register under an entity key or the
 * generic key, and resync runs only while at least one listener is registered. It fetches a
 * serialized Nova transaction for the listened entities, and processTransaction fills the maps
 * before fireDataEvent notifies listeners on the Swing thread. getViewColumns, getUserViews and
 * getColumnType read those maps and fall back to a hard-coded five-column layout or type 2 when
 * data is missing. The two-argument getInstance creates the shared instance, and the no-argument
 * form returns null until then.
 */
package com.velvedex.wave.applets.ael.view;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.data.TransientEntityRegister;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The ViewManager is responsible for managing the views and user views.
 */
public class ViewManager
    extends DataManager
    implements ActionListener
{
  /**
   * Sends the view requests in resync and is also handed to TransientEntityRegister in
   * getViewColumns.
   */
  protected CommunicationManager _communicationManager = null;
  protected ProgressWindow _progressWindow;
  protected static ViewManager _instance = null;
  /**
   * Maps viewName to the Nova entry of type "view"; resync clears it before each request it
   * actually sends.
   */
  protected Map _viewMap;
  /**
   * Maps viewName to the Nova entry of type "userview"; this is the only map that containsView and
   * getUserViews consult.
   */
  protected Map _userViewMap;
  /**
   * Maps a data source name to a HashMap of field name to type; processFieldDescriptors replaces
   * the whole content.
   */
  protected Map _dataSourceFieldDescriptors;
  /**
   * Maps an entity name or GENERIC_VIEW_LISTENER to a Vector of DataListener; emptied vectors are
   * removed, so size 0 means nobody is listening.
   */
  protected Map _viewListenerMap;
  protected String _entityName;

  /**
   * getDefaultViewColumns reads the default arrays in parallel by index, with
   * _defaultFields.length driving the loop, so each array it reads must be at least that long.
   */
  protected String[] _defaultFields =
      {"Serial", "Node", "Tally", "LastOccurrence", "Summary"};
  protected String[] _defaultTitles =
      {"AlertID", "Node", "Count", "Last", "Summary"};
  protected int[] _defaultColWidths = {12, 12, 12, 12, 40};
  /**
   * Type 2 is also the value getColumnType returns when no descriptor is found.
   */
  protected int[] _defaultFieldTypes = {2, 2, 0, 4, 2};
  protected String[] _defaultDataJustify =
      {"center", "center", "center", "center", "center"};
  protected String[] _defaultTitleJustify =
      {"center", "center", "center", "center", "center"};
  /**
   * Becomes true only after a resync that got a 200 response and processed it without error; any
   * failed attempt sets it back to false.
   */
  protected boolean _isInitialised = false;

  //-----------------------------------------------------------------------------
  /**
   * Constructor, which needs to have access to the Communication Manager for
   * making relevant calls back to the server for retrieving
   * view information.
   *
   */
  protected ViewManager(CommunicationManager communicationManager,
                        ProgressWindow progressWindow)
  {
    // Logs and advances the progress bar before any state is stored.
    Utility.appletDebug (0,
                         "D0025",
                         DebugMessages.D0025);
    progressWindow.updateBar (InfoMessages.I0008);
    _communicationManager = communicationManager;
    _progressWindow = progressWindow;
    //newly received views are immediately added to the map
    _viewMap = Collections.synchronizedMap (new HashMap());
    _userViewMap = Collections.synchronizedMap (new HashMap());
    _viewListenerMap = Collections.synchronizedMap (new HashMap());
    _dataSourceFieldDescriptors =
        Collections.synchronizedMap (new HashMap());
  }

  //-----------------------------------------------------------------------------
  /**
   * Singleton accessor - creates the ViewManager on first use; the returned
   * instance has not necessarily resync'd yet.
   *
   * @param communicationManager Manages communication connections, which are
   * transactional in nature.
   * @return ViewManager
   */
  public static synchronized ViewManager getInstance(CommunicationManager
      communicationManager,
      ProgressWindow progressWindow)
  {
    // The arguments are used only on the first call; later calls return the existing instance and
    // ignore them.
    if (_instance == null)
      _instance = new ViewManager (communicationManager, progressWindow);
    return _instance;
  }

  /**
   * Singleton accessor - returns the ViewManager only IF it has already been
   * created, otherwise null.
   *
   * @return ViewManager
   */
  public static ViewManager getInstance()
  {
    // Reads without synchronization and returns null until the two-argument getInstance has run.
    return _instance;
  }

  //-----------------------------------------------------------------------------
  /**
   * @see com.velvedex.wave.applets.ael.common.DataManager#resync()
   */
  public synchronized void resync()
  {
    // Returning here leaves both view maps and _isInitialised exactly as they were.
    if (_viewListenerMap == null || _viewListenerMap.size() == 0)
    { // if no one is listening for our entities we're not interested
      return;
    }
    // Clearing before the request means a failed request leaves no views, so getViewColumns then
    // returns defaults.
    _viewMap.clear();
    _userViewMap.clear();
    // For listened entities "A" and "B c", the query becomes
    // "?entity=A&entity=B+c&timestamp=<millis>", because URLEncoder turns a space into '+'; entity
    // order follows HashMap key iteration.
    StringBuffer sb = new StringBuffer ("?");
    Set keys = _viewListenerMap.keySet();
    for (Iterator i = keys.iterator();
         i.hasNext() == true; )
    {
      String nextEntity = (String)i.next();
      // Skipping the generic key keeps it out of the query, so with only a generic listener the
      // query is just "?timestamp=<millis>".
      if (GENERIC_VIEW_LISTENER.equals (nextEntity))
      {
        continue; // we don't want to request entity data for the generic view listener
      }
      try
      {
        sb.append ("entity=");
        sb.append (URLEncoder.encode (nextEntity, "UTF-8"));
      }
      catch (UnsupportedEncodingException uee)
      {
        // Every Java platform supports UTF-8, so appending the raw name here is a fallback that
        // ordinary runs do not reach.
        ClientLogger.logException (uee);
        sb.append (nextEntity);
      }
      sb.append ("&");
    }
    sb.append ("timestamp=");
    // The current time in milliseconds makes each request URL differ from the previous one.
    sb.append (new Date().getTime());
    CommunicationRequest request =
        new CommunicationRequest (new StringBuffer().
                                  append ("/_tb37b/ael/Views/").
                                  append (sb.toString())
                                  .toString());
    // The request runs synchronously on the calling thread while this method holds the instance
    // lock.
    HttpCommunicationResponse response =
        _communicationManager.commsEventPerformed (request);

    int respCode = response.getResponseCode();
    Object[] args =
    {
        new Integer (respCode)};
    Utility.appletDebug (1,
                         "D0036",
                         DebugMessages.D0036,
                         args);
    boolean success = false;
    try
    {
      // Any other response code skips the body and leaves success false, which leads to the F0009
      // path below.
      if (respCode == 200)
      {
        InputStream is = response.getInputStream();
        ObjectInputStream ois = new FilteredObjectInputStream (is, Nova.STREAM_CLASSES);
        Nova transaction = (Nova)ois.readObject();
        ois.close();
        // If the transaction holds a commands entry, processTransaction calls resync again on the
        // same thread, which re-enters this lock; the inner run fires its own event before this
        // outer run fires one.
        processTransaction (transaction);
        success = true;
        _isInitialised = true;
        fireDataEvent (new DataEvent (this, 0));

        fireMessageEvent (InfoMessages.I0016);
      } // end successful response
    }
    catch (Throwable e)
    {
      Object[] obs =
      {
          e.getMessage()};
      FatalMessages.println ("F0008", FatalMessages.F0008, obs);
    }
    if (success == false)
    {
      fireMessageEvent (FatalMessages.F0009);
      _isInitialised = false;
    }
  }

  //-----------------------------------------------------------------------------
  public boolean isInitialised()
  {
    return _isInitialised;
  }

  //-----------------------------------------------------------------------------
  /**
   * Re-synchronize wrapper - Swing listener.
   *
   * @param ae ActionEvent
   */
  public void actionPerformed(ActionEvent ae)
  {
    // resync performs its network request synchronously on whichever thread delivers this event.
    resync();
  }

  //-----------------------------------------------------------------------------

  /**
   * Does the View Manager contain the specified view?
   * @param viewName String
   * @return boolean
   */
  public boolean containsView(String viewName)
  {
    // Only user views count here, so a name held only in _viewMap returns false.
    if (_userViewMap.get (viewName) != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  //-----------------------------------------------------------------------------
  /**
   * Retrieve the columns of a specified view - if not defined, then return the
   * default list.
   *
   * @param viewName String
   * @return Nova
   */
  public Nova getViewColumns(String viewName, String entityName)
  {
    Nova columns = null;
    // A null or empty name gets a freshly built default column set.
    if (viewName == null || "".equals (viewName))
    {
      return (getDefaultViewColumns());
    }
    {
      Object[] args =
      {
          viewName};
      // get view nova
      Nova view = null;
      // check registred transient entity
      TransientEntityRegister ter = TransientEntityRegister.getInstance
          (_communicationManager, _progressWindow);

      // A registered transient entity may also use user views; any other entity looks only in
      // _viewMap, so user views never supply its columns.
      if (ter.isTransientEntityRegistred (entityName))
      {
        // uses first viewName for check against user view map
        view = (Nova)_viewMap.get (viewName);
        if (view == null)
        {
          view = (Nova)_userViewMap.get (viewName);
        }
      }
      else
      {
        view = (Nova)_viewMap.get (viewName);
      }

      // An unknown view name also falls back to the defaults, without the E0041 message.
      if (view == null)
      {
        return (getDefaultViewColumns());
      }

      // find columns nova
      for (int i = 0; i < view.getNovaCount(); i++)
      {
        Nova entry = view.getNovaAt (i);
        if (entry.getType().equals ("columns"))
        {
          columns = entry;
          Utility.appletDebug (3,
                               "D0037",
                               DebugMessages.D0037,
                               args);
          return columns;
        }
      }
      ErrorMessages.println ("E0041",
                             ErrorMessages.E0041,
                             args);
      return (getDefaultViewColumns());
    }
  }

  //-----------------------------------------------------------------------------
  public Nova getDefaultViewColumns()
  {
    ClientLogger.log (1,
                      "ViewManager.getDefaultViewColumns()");

    // A new Nova is built on every call, so a caller's changes never reach other callers; the
    // first entry has fieldTitle "AlertID", fieldName "Serial", columnWidth 12 and fieldType 2.
    Nova columns = new Nova ("columns");
    for (int i = 0;
         i < _defaultFields.length;
         i++)
    {
      Nova visEntry = new Nova ("visualEntry");
      visEntry.setProperty ("fieldTitle", _defaultTitles[i]);
      visEntry.setProperty ("fieldName", _defaultFields[i]);
      visEntry.setProperty ("columnWidth", new Integer (_defaultColWidths[i]));
      visEntry.setProperty ("fieldType",
                            new Integer (_defaultFieldTypes[i]));
      visEntry.setProperty ("dataJustify", _defaultDataJustify[i]);
      visEntry.setProperty ("titleJustify", _defaultDataJustify[i]);

      columns.addNova (visEntry);
    }
    return columns;
  }

  //-----------------------------------------------------------------------------
  public String[] getUserViews()
  {
    // Order follows HashMap key iteration, which has no defined order.
    return getUserViews (false);
  }

  //-----------------------------------------------------------------------------
  public String[] getUserViews(boolean sorted)
  {
    Set keys = _userViewMap.keySet();
    Iterator i = keys.iterator();
    Vector views = new Vector();
    while (i.hasNext())
    {
      // Any exception from reading viewName is swallowed, so that view is left out of the result.
      Nova view = (Nova)_userViewMap.get (i.next());
      try
      {
        views.add (view.getProperty ("viewName"));
      }
      catch (Exception e)
      {
      }
    }
    // Sorting uses the natural order of the names, which here are Strings.
    if (sorted)
    {
      Collections.sort (views);
    }
    // An empty user-view map yields a zero-length array, not null.
    return (String[])views.toArray (new String[views.size()]);
  }

  //-----------------------------------------------------------------------------
  protected void processTransaction(Nova transaction)
  {
    // Children are handled in order, and the first "commands" child ends processing, so later
    // children are never read.
    for (int i = 0; i < transaction.getNovaCount(); i++)
    {
      Nova entries = transaction.getNovaAt (i);
      if (entries.getType().equals ("commands"))
      {
        // Once the command is dispatched, resync re-fetches every view, and that nested call
        // clears and refills the maps.
        _dispatcher.processCommand (entries);
        // resynchronize once a command has been successfully executed!
        resync();
        return;

      }
      // Only operations whose type is "views" are read. A missing type property raises
      // NoSuchItemException and logs E0042, which skips that operation but not the remaining
      // children.
      if (entries.getType().equals ("operation"))
      {
        try
        {
          if (entries.getProperty ("type").equals ("views"))
          {
            for (int j = 0;
                 j < entries.getNovaCount();
                 j++)
            {
              Nova entry = entries.getNovaAt (j);
              if (entry.getType().equals ("view") ||
                  entry.getType().equals ("userview"))
              {

                String name = (String)entry.getProperty ("viewName");
                Object[] args =
                {
                    name, entry};
                Utility.appletDebug (3,
                                     "D0038",
                                     DebugMessages.D0038,
                                     args);
                // A repeated name overwrites the earlier entry in the same map, so the last one in
                // the transaction is kept.
                if (entry.getType().equals ("view"))
                  _viewMap.put (name, entry);
                else
                  _userViewMap.put (name, entry);
              }
              else if (entry.getType().equals ("fielddescriptors"))
              {
                // Each call clears all descriptors first, so when several fielddescriptors entries
                // arrive, only the last one survives.
                processFieldDescriptors (entry);

              }
            }
          }
        }
        catch (NoSuchItemException e)
        {
          Object[] args =
          {
              e.getMessage()};
          ErrorMessages.println ("E0042",
                                 ErrorMessages.E0042,
                                 args);
        }
      }
    }
  }

  protected void fireDataEvent(DataEvent d)
  {
    // The array holds the listener Vectors as they exist now, but the Vectors themselves are
    // shared, so adds and removes made before the Runnable runs are still seen.
    final DataEvent currentEvent = d;
    Collection collection = _viewListenerMap.values();
    final Vector[] listenersList = (Vector[])collection.toArray (new Vector[
        _viewListenerMap.size()]);
    // invokeLater makes this method return before any listener runs; a listener registered under
    // two keys is called twice.
    SwingUtilities.invokeLater (new Runnable()
    {
      public void run()
      {
        for (int i = 0;
             i < listenersList.length;
             i++)
        {
          Vector listeners = listenersList[i];
          for (int j = 0;
               j < listeners.size();
               j++)
          {
            DataListener listener = (DataListener)listeners.get (j);
            listener.dataEventPerformed (currentEvent);
          }
        }
      }
    });
  }

  //-----------------------------------------------------------------------------
  /**
   * Register listener for specific key.
   *
   * @param key the key e.g. entity name
   * @param listener
   */
  public synchronized void addViewListener(String key, DataListener listener)
  {
    // A null key or listener is silently ignored.
    if (key == null || listener == null)
    {
      return;
    }
    Object[] args =
    {
        key, listener};
    Utility.appletDebug (8, "D0039", DebugMessages.D0039, args);
    // Duplicates are not checked, so adding the same listener twice makes it receive each event
    // twice.
    Vector listeners = (Vector)_viewListenerMap.get (key);
    if (listeners == null) // first listener for this entity
    {
      listeners = new Vector();
    }
    listeners.add (listener);
    _viewListenerMap.put (key, listeners);
  }


  /**
   * This key is left out of the server query but is included when events are fired, and a generic
   * listener alone is enough to make resync proceed.
   */
  protected static String GENERIC_VIEW_LISTENER =
      "_AEL__GENERIC_VIEW_LISTENER_";

  //-----------------------------------------------------------------------------
  /**
   * Generic listener.
   *
   * @param listener
   */
  public synchronized void addViewListener(DataListener listener)
  {
    if (listener == null)
    {
      return;
    }
    // Registers under GENERIC_VIEW_LISTENER, the key resync skips when it builds the query.
    addViewListener (GENERIC_VIEW_LISTENER, listener);
  }

  //-----------------------------------------------------------------------------
  /**
   * Generic listener.
   *
   * @param listener
   */
  public synchronized void removeViewListener(DataListener listener)
  {
    // Removes one registration from the generic key.
    removeViewListener (GENERIC_VIEW_LISTENER, listener);
  }

  //-----------------------------------------------------------------------------
  /**
   * Removes specified listener for specific view.
   *
   * @param entityName
   * @param listener
   */
  public synchronized void removeViewListener(String entityName,
      DataListener listener)
  {
    // An unknown key is ignored. Vector.remove drops only the first occurrence of the listener, so
    // a listener added twice needs two removals.
    Vector listeners = (Vector)_viewListenerMap.get (entityName);
    if (listeners != null)
    {
      Object[] args =
      {
          entityName, listener};
      Utility.appletDebug (8, "D0040", DebugMessages.D0040, args);
      listeners.remove (listener);
      // Removing the emptied Vector lets resync's size check see zero once the last listener is
      // gone.
      if (listeners.size() == 0)
      {
        _viewListenerMap.remove (entityName);
      }
    }
  }


  public int getColumnType(String dataSourceName, String fieldName)
  {
    // Stays 2 when the data source is unknown, the field is unknown or the stored value is not an
    // Integer; each case throws inside the try and is swallowed. For example, calling
    // getColumnType("X", "Node") before any descriptors arrive returns 2.
    int columnType = 2;
    try
    {
      Map map = (Map)_dataSourceFieldDescriptors.get (dataSourceName);
      columnType = ( (Integer)map.get (fieldName)).intValue();
    }
    catch (Exception e)
    {}

    return columnType;
  }


  protected void processFieldDescriptors(Nova fieldDescriptors)
  {
    // Clearing first means a failure partway through keeps the data sources parsed so far and
    // loses the rest.
    _dataSourceFieldDescriptors.clear();
    try
    {
      for (int i = 0; i < fieldDescriptors.getNovaCount(); i++)
      {
        Nova dataSourceFieldDes = fieldDescriptors.getNovaAt (i);
        HashMap map = new HashMap();
        for (int j = 0; j < dataSourceFieldDes.getNovaCount(); j++)
        {
          Nova fieldDes = dataSourceFieldDes.getNovaAt (j);
          // The type is stored as whatever getProperty returns, while getColumnType needs an
          // Integer to use it.
          map.put (fieldDes.getProperty ("name"),
                   fieldDes.getProperty ("type"));
        }
        _dataSourceFieldDescriptors.put (dataSourceFieldDes.getProperty ("name"),
                                         map);
      }

    }
    catch (Exception e)
    {
      ClientLogger.logException (e);
    }
  }
}
