/*
 * Registers transient entities with the server and keeps the entity novas it returns in a
 * synchronized map keyed by each entity's name. registerTransientEntity sends a URL-encoded
 * request through the CommunicationManager, reads the reply as one Nova and hands it to
 * processTransaction. processTransaction forwards command items to the inherited dispatcher and
 * stores the entities listed under a transiententities operation. Listeners then receive a
 * DATA_UPDATE event and an info message, and isTransientEntityRegistred reads the same map.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransientEntityRegister extends DataManager {

  /**
   * The single shared instance, created by the first getInstance call and reused after that.
   */
  protected static TransientEntityRegister _instance = null;
  protected CommunicationManager _commsManager = null;
  /**
   * Maps an entity name to the entity nova received from the server; Collections.synchronizedMap
   * serializes single reads and writes from different threads.
   */
  protected Map _transientEntityMap = null;

  protected TransientEntityRegister(CommunicationManager cm, ProgressWindow progressWindow) {
    System.err.println("EntityManager created..");
    _commsManager = cm;
    _transientEntityMap = Collections.synchronizedMap(new HashMap());
  }


  /**
   * Only the arguments of the first call matter; once the instance exists, later arguments are
   * ignored, including a different CommunicationManager.
   */
  public static synchronized TransientEntityRegister getInstance(CommunicationManager cm, ProgressWindow progressWindow) {
    if (_instance == null)
      _instance = new TransientEntityRegister(cm, progressWindow);
    return _instance;
  }


  public String registerTransientEntity(String filterName, String viewName, String dataSource) throws Exception {
    // The key has the form filter-view@source, so filter f1, view v1 and source ds1 give
    // f1-v1@ds1; it is built before validation, so a null filter puts the text null into it.
    String transientName = new StringBuffer().append(filterName).append("-").append(viewName).append("@").append(dataSource).toString();
    // A known name returns at once without a server round trip; this only happens when
    // processTransaction stored an entity whose name property equals this same string.
    if (_transientEntityMap.containsKey(transientName))
      return transientName;
    // A null or empty filter or view is rejected with an exception; the data source is not checked
    // here, and a null one fails in URLEncoder.encode.
    if (filterName == null || "".equals(filterName)) {
      System.err.println("TransientEntityRegister.registerTransientEntity() filter null!");
      throw new Exception("Failed to register transient entity, filter is null.");
    } else if (viewName == null || "".equals(viewName)) {
      System.err.println("TransientEntityRegister.registerTransientEntity() view null!");
      throw new Exception("Failed to register transient entity, view is null.");
    }
    boolean connectionSuccess = false;
    Nova transaction = null;
    StringBuffer sb = new StringBuffer("");
    sb.append("?filtername=");
    sb.append(URLEncoder.encode(filterName, "UTF-8"));
    sb.append("&viewname=");
    sb.append(URLEncoder.encode(viewName, "UTF-8"));
    sb.append("&datasource=");
    sb.append(URLEncoder.encode(dataSource, "UTF-8"));
    CommunicationRequest request = new CommunicationRequest(new StringBuffer().append("/_tb37b/ael/TransientEntityRegister/").append(sb.toString()).toString());
    HttpCommunicationResponse response = _commsManager.commsEventPerformed(request);
    int respCode = response.getResponseCode();
    System.err.println(new StringBuffer().append("TransientEntityManager.resync() respcode ").append(respCode).toString());
    // Only status 200 counts as success; any other code is logged and thrown as an Exception that
    // carries the code.
    if (respCode == 200) {
      connectionSuccess = true;
      InputStream is = response.getInputStream();
      // A 200 reply without a body is only logged, and the transient name is still returned
      // although nothing was stored.
      if (is != null) {
        // The body is one serialized Nova, read through FilteredObjectInputStream with
        // Nova.STREAM_CLASSES; the stream is closed before processing starts.
        ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
        transaction = (Nova) ois.readObject();
        ois.close();
        // The map is filled before listeners are notified, so a DATA_UPDATE handler can already
        // see the new entities.
        processTransaction(transaction);
        fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
        fireMessageEvent(InfoMessages.I0050);
      } else System.err.println("TransientEntityRegister.registerTransientEntity() InputStream null!");
    } else {
      System.err.println(new StringBuffer().append("TransientEntityRegister.registerTransientEntity() EntityManager.resync() Failed respcode = ").append(respCode).toString());
      throw new Exception(new StringBuffer().append("TransientEntityRegister.registerTransientEntity() EntityManager.resync() Failed respcode = ").append(respCode).toString());
    }
    return transientName;
  }


  /** Whether the entity is one this register registered (by its transient name). */
  public boolean isTransientEntityRegistred(String entityName) {
    return _transientEntityMap.containsKey(entityName);
  }


  /**
   * Synchronized on the register, so two replies are never merged at the same time. A later child
   * with the same name replaces an earlier one in the map.
   */
  protected synchronized void processTransaction(Nova transaction) {
    if (transaction == null)return;
    int i, j;
    for (i = 0; i < transaction.getNovaCount(); i++) {
      Nova transactionItem = transaction.getNovaAt(i);
      String type = transactionItem.getType();
      try {
        if (type.equals("commands"))
          _dispatcher.processCommand(transactionItem);
        // The short-circuit means only operation items are asked for a type property.
        if (transactionItem.getType().equals("operation") && transactionItem.getProperty("type").equals("transiententities")) {
          for (j = 0; j < transactionItem.getNovaCount(); j++) {
            Nova transientEntity = transactionItem.getNovaAt(j);
            String transientEntityName = (String) transientEntity.getProperty("name");
            _transientEntityMap.put(transientEntityName, transientEntity);
          }
        }
      }
      catch (NoSuchItemException e) {
        // A NoSuchItemException is logged and skips only the rest of the current item; the loop
        // goes on with the next one.
        System.err.println(new StringBuffer().append("TransientEntityRegister.processTransaction() ").append(e.getMessage()).toString());
      }
    }
  }
}
