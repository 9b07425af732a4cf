/*
 * Base class for client data managers that keeps two listener lists, one for data and one for
 * messages, each created on first registration, and delivers notifications to them later on the
 * Swing event thread. fireDataEvent stores the event in _currentEvent and queues delivery to data
 * listeners, and fireUpdate builds a fresh DataEvent for it. fireMessageEvent logs the text first,
 * then queues one MessageEvent per message listener. The queued runnables read the lists when they
 * run, so listeners added or removed between firing and delivery change who is notified.
 */
package com.velvedex.wave.applets.ael.common;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.utils.CommandDispatcher;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;

import java.util.Vector;

import javax.swing.SwingUtilities;

public abstract class DataManager
  implements CommandConstants
{
  /**
   * Stays null until the first addDataListener; until then fireDataEvent returns early and does
   * not even update _currentEvent.
   */
  protected Vector _dataListeners;
  protected Vector _messageListeners;
  /**
   * Overwritten on each fire that has listeners, before delivery is queued, so it can be ahead of
   * what listeners have seen.
   */
  protected DataEvent _currentEvent;
  protected CommandDispatcher _dispatcher = CommandDispatcher.getInstance();

  protected void fireDataEvent(DataEvent d)
  {
    if (this._dataListeners == null) {
      return;
    }

    this._currentEvent = d;

    // The runnable captures d, so each queued notification delivers its own event even if several
    // fire before the event thread gets to them.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        // The size is re-read on every pass, so a listener removed during delivery shortens the
        // loop instead of causing an out-of-range read.
        for (int i = 0; i < DataManager.this._dataListeners.size(); i++) {
          DataListener listener = (DataListener)DataManager.this._dataListeners.get(i);

          listener.dataEventPerformed(d);
        }
      }
    });
  }

  public void fireUpdate()
  {
    fireDataEvent(new DataEvent(this, 0));
  }

  public void addDataListener(DataListener listener) {
    if (this._dataListeners == null) this._dataListeners = new Vector();
    ClientLogger.log(3, getClass()
      .getName(), "addDataListener", listener.getClass().getName());

    // No duplicate check: adding the same listener twice makes it receive each event twice.
    this._dataListeners.add(listener);

    ClientLogger.log(3, getClass()
      .getName(), "addDataListener", "num of DataListeners = " + 
      this._dataListeners.size());
  }

  public void removeDataListener(DataListener listener)
  {
    if (this._dataListeners == null) return;

    // Vector.remove drops only the first match, so looping removes every duplicate registration.
    while (this._dataListeners.contains(listener)) {
      this._dataListeners.remove(listener);
      ClientLogger.log(3, getClass()
        .getName(), "removeDataListener", listener.getClass().getName());
    }

    ClientLogger.log(3, getClass()
      .getName(), "removeDataListener", "num of DataListeners = " + 
      this._dataListeners.size());
  }

  protected void fireMessageEvent(String msg)
  {
    // Logged at level 2 even when no message listener is registered.
    ClientLogger.log(2, msg);

    if (this._messageListeners == null) return;

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < DataManager.this._messageListeners.size(); i++) {
          MessageListener listener = (MessageListener)DataManager.this._messageListeners.get(i);

          // Inside the anonymous Runnable, this is the Runnable instance, not the DataManager.
          listener.messageReceived(new MessageEvent(msg, this));
        }
      }
    });
  }

  public void addMessageListener(MessageListener listener) {
    if (this._messageListeners == null) this._messageListeners = new Vector();
    ClientLogger.log(3, getClass()
      .getName(), "addMessageListener", listener
      .getClass().getName());

    this._messageListeners.add(listener);

    ClientLogger.log(3, getClass()
      .getName(), "addMessageListener", "Number of MessageListeners = " + 
      this._messageListeners.size());
  }

  public void removeMessageListener(MessageListener listener)
  {
    if (this._messageListeners == null) return;

    // Loops for the same reason as removeDataListener: each remove call drops one copy.
    while (this._messageListeners.contains(listener)) {
      ClientLogger.log(3, getClass()
        .getName(), "removeMessageListener", listener
        .getClass().getName());

      this._messageListeners.remove(listener);
    }

    ClientLogger.log(3, getClass()
      .getName(), "addMessagremoveMessageListenereListener", "Number of MessageListeners = " + 
      this._messageListeners.size());
  }
}
