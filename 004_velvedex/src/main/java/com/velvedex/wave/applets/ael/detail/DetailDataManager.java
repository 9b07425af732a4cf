/*
 * Fetches alert details for lists of serials from the server and caches them per data source,
 * notifying listeners of updates. getData records the caller for each serial and sends a
 * synchronous request through retreiveAlerts. The reply is merged into the cache by
 * processTransaction, and getAlertInfo returns the cached alerts, while getCachedData returns the
 * cache without fetching. Listeners are tracked per serial and data source so that
 * removeDataListener can drop a cached alert once its last listener is gone. getData,
 * getCachedData and setData return null or do nothing until getInstance has created the instance.
 */
package com.velvedex.wave.applets.ael.detail;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A cache for our alert data to be stored in.
 * <p>
 * Caches the alert data per data source in a map keyed by serial.
 */

public class DetailDataManager extends DataManager {

  /**
   * The request path; retreiveAlerts appends the query directly after the question mark.
   */
  protected final static String BASE_URL = "/_tb37b/ael/Tools/AlertSummary?";

  protected CommunicationManager _communicationManager = null;
  private static DetailDataManager _instance = null;
  /**
   * Maps a data source name to a map from Integer serial to that alert's nova.
   */
  protected Map _dataSourceAlertDataMap;
  /**
   * Maps a data source name to a nova that holds its name and its iswriteable flag.
   */
  protected Map _dataSourceDescriptionMap;

  // Maps serial plus data source name to the listeners registered for it
  protected Map _listenerMap;


  protected DetailDataManager(CommunicationManager communicationManager) {
    super();
    _communicationManager = communicationManager;
    _dataSourceAlertDataMap = Collections.synchronizedMap(new HashMap());
    _dataSourceDescriptionMap = Collections.synchronizedMap(new HashMap());
    _listenerMap = Collections.synchronizedMap(new HashMap());
  }

  /**
   * Returns null when no instance exists and no CommunicationManager is given; after creation the
   * argument is ignored.
   */
  public synchronized static DetailDataManager getInstance(CommunicationManager communicationManager) {
    if (_instance == null) {
      if (communicationManager == null)return null;
      _instance = new DetailDataManager(communicationManager);
    }
    return _instance;
  }


  // List is comma separated string.
  protected synchronized void retreiveAlerts(String serialList, String dataSource) {
    if (_communicationManager == null) {
      System.err.println("DetailDataManager.retreiveAlerts() CommunicationManager null!");
      return;
    }
    // The serial list and data source go into the query as given, without URL encoding: serials
    // 12,15 and source ds1 give serials=12,15&datasource=ds1.
    String query = new StringBuffer().append("serials=").append(serialList).append("&datasource=").append(dataSource).toString();
    CommunicationRequest request = new CommunicationRequest(new StringBuffer()
        .append(BASE_URL)
        .append(query)
        .toString());
    HttpCommunicationResponse response = _communicationManager.commsEventPerformed(request);
    int respCode = response.getResponseCode();
    // success stays false for a non-200 code, a reply without a body, a failed read or a failed
    // processTransaction. Each of these ends with E0089, and only a success fires DATA_UPDATE with
    // the serial list string as its source.
    boolean success = false;
    try {
      if (respCode == 200) {
        InputStream is = response.getInputStream();
        Nova transaction = null;
        if (is != null) {
          ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
          transaction = (Nova) ois.readObject();
          ois.close();
          try {
            success = processTransaction(transaction);
          } catch (Exception e) {
            Object[] args = {e.getMessage()};
            ErrorMessages.println("E0087", ErrorMessages.E0087, args);
            e.printStackTrace();
            success = false;
          }
        }
      } else {
        Object[] args = {new Integer(respCode)};
        ErrorMessages.println("E0090", ErrorMessages.E0090, args);
      }
    } catch (Throwable e) {
      Object[] args = {e.getMessage()};
      ErrorMessages.println("E0088", ErrorMessages.E0088, args);
    }
    if (!success) {
      ErrorMessages.println("E0089", ErrorMessages.E0089);
    }
    else
      fireDataEvent(new DataEvent(serialList, DataEvent.DATA_UPDATE));
  }

  /**
   * Only the first child of the transaction is read. If reading its datasource or iswriteable
   * fails, the stack trace is printed; when the name itself could not be read, results are cached
   * under the empty name. Commands go to the dispatcher and are not cached. Other children are
   * stored by Serial in the existing map for that source, so earlier serials remain and repeated
   * serials are replaced.
   */
  protected boolean processTransaction(Nova transaction) {
    Nova alertData = transaction.getNovaAt(0);
    Nova dataSourceDescription = new Nova("datasourcedescription");
    String dataSourceName = "";
    try {
      dataSourceName = (String) alertData.getProperty("datasource");
      dataSourceDescription.setProperty("datasourcename", dataSourceName);
      Boolean isWriteable = (Boolean) alertData.getProperty("iswriteable");
      dataSourceDescription.setProperty("iswriteable", isWriteable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Enumeration novaList = alertData.getNova();
    Nova temp;
    Integer sInteger;
    Map alertDataList = (Map) _dataSourceAlertDataMap.get(dataSourceName);
    if (alertDataList == null)alertDataList = new HashMap();
    while (novaList.hasMoreElements()) {
      temp = (Nova) novaList.nextElement();
      try {
        if (temp.getType().equals("commands")) {
          _dispatcher.processCommand(temp);
          continue;
        }
        sInteger = (Integer) temp.getProperty("Serial");
        alertDataList.put(sInteger, temp);
      } catch (NoSuchItemException e) {
        Object[] args = {e.getMessage()};
        ErrorMessages.println("E0091", ErrorMessages.E0091);
        return false;
      }
    }
    // Putting the map back is needed for a new source, whose map was created locally above.
    _dataSourceAlertDataMap.put(dataSourceName, alertDataList);    // Add to cache
    _dataSourceDescriptionMap.put(dataSourceName, dataSourceDescription);
    return true;
  }


  /**
   * The fetch is synchronous, so the returned nova reflects the fresh reply or, after a failure,
   * whatever was cached before.
   */
  public synchronized static Nova getData(String serialList, DataListener listener, String dataSourceName) {
    if (_instance == null)return null;
    Integer[] serials = _instance.parseSerialList(serialList);
    _instance.registerListener(listener, serials, dataSourceName);
    _instance.retreiveAlerts(serialList, dataSourceName);
    return _instance.getAlertInfo(serials, dataSourceName);
  }

  // NB we dispatch all updates this class receives some of which may be of no interest to the caller,
  // levels of granularity would be good.
  public void removeDataListener(DataListener listener, String serialList, String dataSourceName) {
    // The listener is removed from the inherited list and from each serial's entry in the listener
    // map.
    super.removeDataListener(listener);
    Integer[] serials = parseSerialList(serialList);
    _instance.unRegisterListener(listener, serials, dataSourceName);
  }


  // Superseded by removeDataListener(DataListener, String, String); only reports the misuse.
  public void removeDataListener(DataListener listener) {
    // Nothing is removed; the exception is only created so that its stack trace shows the caller.
    Exception e = new Exception("This method has been superseded by removeDataListener(DataListener, String)!");
    e.printStackTrace();
  }

  /**
   * Entries are keyed by the serial followed by the data source name, so serial 12 in ds1 becomes
   * 12ds1; registering the same listener twice adds it twice to the Vector.
   */
  protected void registerListener(Object listener, Integer[] serials, String dataSourceName) {
    Vector listeners;
    for (int i = 0; i < serials.length; i++) {
      listeners = (Vector) _listenerMap.get(new StringBuffer().append(serials[i]).append(dataSourceName).toString());
      if (listeners == null)
        listeners = new Vector();
      listeners.add(listener);
      _listenerMap.put(new StringBuffer().append(serials[i]).append(dataSourceName).toString(), listeners);
    }
  }


  /**
   * Vector.remove drops one occurrence per call. When the last listener for a serial is gone, its
   * key is removed and the serial's cached alert is dropped, so getCachedData no longer returns
   * it.
   */
  protected void unRegisterListener(Object listener, Integer[] serials, String dataSourceName) {
    Vector listeners;
    Map alertDataList = (Map) _dataSourceAlertDataMap.get(dataSourceName);
    for (int i = 0; i < serials.length; i++) {
      listeners = (Vector) _listenerMap.get(new StringBuffer().append(serials[i]).append(dataSourceName).toString());
      if (listeners != null) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
          _listenerMap.remove(new StringBuffer().append(serials[i]).append(dataSourceName).toString());
          if (alertDataList != null)
            alertDataList.remove(serials[i]);
        }
      }
    }
  }


  public synchronized static Nova getCachedData(String serialList, String dataSourceName) {
    if (_instance == null)return null;
    Integer[] serials = _instance.parseSerialList(serialList);
    return _instance.getAlertInfo(serials, dataSourceName);
  }

  /**
   * StringTokenizer skips empty tokens: 12,,15 gives [12, 15] and an empty string gives an empty
   * array. A token with spaces or other non-digits makes new Integer throw NumberFormatException.
   */
  protected Integer[] parseSerialList(String serialList) {
    Vector serials = new Vector();
    StringTokenizer st = new StringTokenizer(serialList, ",");
    while (st.hasMoreTokens()) {
      Integer alertSerial = new Integer(st.nextToken());
      serials.add(alertSerial);
    }
    return (Integer[]) serials.toArray(new Integer[serials.size()]);
  }


  // Collects the cached alerts for the given serials into one Nova, in the same order
  // as requested.
  protected Nova getAlertInfo(Integer[] serials, String dataSourceName) {
    Nova alertData = new Nova("alertInfo");
    Nova dataSourceDescription = (Nova) _dataSourceDescriptionMap.get(dataSourceName);
    // With no description cached for the source, the lookup throws, the stack trace is printed and
    // the result carries no datasource properties.
    try {
      dataSourceName = (String) dataSourceDescription.getProperty("datasourcename");
      alertData.setProperty("datasourcename", dataSourceName);
      Boolean isWriteable = (Boolean) dataSourceDescription.getProperty("iswriteable");
      alertData.setProperty("iswriteable", isWriteable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Serials missing from the cache are skipped, so the result can hold fewer alerts than were
    // asked for; an unknown source returns the nova with no children.
    Map alertDataList = (Map) _dataSourceAlertDataMap.get(dataSourceName);
    if (alertDataList == null)return alertData;
    Nova alertInfo;
    for (int i = 0; i < serials.length; i++) {
      alertInfo = (Nova) alertDataList.get(serials[i]);
      if (alertInfo != null)
        alertData.addNova(alertInfo);
    }
    return alertData;
  }

  // Stores updated data for one serial and notifies the listeners.
  public synchronized static void setData(Integer serial, Nova data, String dataSourceName) {
    if (_instance == null)return;
    // The map for the source must already exist, which is the case after a successful
    // retreiveAlerts for it.
    Map alertDataList = (Map) _instance._dataSourceAlertDataMap.get(dataSourceName);
    alertDataList.put(serial, data);
    // The event source here is the Integer serial, whereas retreiveAlerts uses the serial list
    // string.
    _instance.fireDataEvent(new DataEvent(serial, DataEvent.DATA_UPDATE));
  }

}
