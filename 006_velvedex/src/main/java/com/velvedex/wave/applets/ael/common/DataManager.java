/*
 * Keeps two listener lists for AEL data classes. Data listeners are told of changes on the Swing
 * event dispatch thread, while message listeners are told synchronously on the caller's thread.
 * Subclasses call fireDataEvent or fireUpdate after changing data and fireMessageEvent for status
 * text, and UI components register through the add and remove methods. Both lists are created
 * lazily on the first add and may hold the same listener more than once.
 */
package com.velvedex.wave.applets.ael.common;

import com.velvedex.wave.applets.utils.CommandDispatcher;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Base class for all AEL data management classes.
 */

public abstract class DataManager implements CommandConstants {
    protected Vector _dataListeners;
    protected Vector _messageListeners;
    /**
     * The event most recently passed to fireDataEvent, set before its delivery is scheduled.
     */
    DataEvent _currentEvent;

    protected CommandDispatcher _dispatcher = CommandDispatcher.getInstance();

    /**
     * Returns at once if no data listener was ever added. Delivery is deferred with invokeLater,
     * and the loop reads _dataListeners only when it runs, so a listener added or removed in
     * between is or isn't notified according to the list at that moment.
     */
    protected void fireDataEvent(final DataEvent d) {
        if (_dataListeners == null)
            return;

        _currentEvent = d;

        // do the event propagation from within the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < _dataListeners.size(); i++) {
                    DataListener listener = (DataListener) _dataListeners.get(i);

                    listener.dataEventPerformed(d);
                }
            }
        });
    }

    public void fireUpdate() {
        fireDataEvent(new DataEvent(this, 0));
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each event twice. A null
     * listener throws NullPointerException in the debug call before it is added.
     */
    public void addDataListener(DataListener listener) {

        if (_dataListeners == null)
            _dataListeners = new Vector();

        Utility.appletDebug(0, "", getClass().getName() + ".addDataListener() " + listener.getClass().getName());


        _dataListeners.add(listener);

        Utility.appletDebug(0, "", getClass().getName() + "._dataListeners.size() = " + _dataListeners.size());
    }

    public void removeDataListener(DataListener listener) {

        if (_dataListeners != null) {
            // Vector.remove drops only the first match, so the loop repeats until every copy of
            // the listener is gone.
            while (_dataListeners.contains(listener)) {
                _dataListeners.remove(listener);
                Utility.appletDebug(0, "", getClass().getName() + ".removeDataListener() " + listener.getClass().getName());
            }

            Utility.appletDebug(0, "", getClass().getName() + "._dataListeners.size() = " + _dataListeners.size());
        }
    }

    /**
     * The message is printed to standard output even when no listener is registered. Each listener
     * gets its own MessageEvent with this manager as source, and it is called on the current
     * thread rather than the event dispatch thread.
     */
    protected void fireMessageEvent(String msg) {

        System.out.println(msg);


        if (_messageListeners == null)
            return;

        for (int i = 0; i < _messageListeners.size(); i++) {
            MessageListener listener = (MessageListener) _messageListeners.get(i);

            listener.messageReceived(new MessageEvent(msg, this));
        }
    }

    public void addMessageListener(MessageListener listener) {

        if (_messageListeners == null)
            _messageListeners = new Vector();

        Utility.appletDebug(0, "", getClass().getName() + ".addMessageListener() " + listener.getClass().getName());


        _messageListeners.add(listener);

        Utility.appletDebug(0, "", getClass().getName() + "._messageListeners.size() = " + _messageListeners.size());
    }

    public void removeMessageListener(MessageListener listener) {

        if (_messageListeners != null) {
            // As with data listeners, the loop removes every duplicate registration, not just the
            // first.
            while (_messageListeners.contains(listener)) {
                Utility.appletDebug(0, "", getClass().getName() + ".removeMessageListener() " + listener.getClass().getName());

                _messageListeners.remove(listener);
            }

            Utility.appletDebug(0, "", getClass().getName() + "._messageListeners.size() = " + _messageListeners.size());
        }
    }
}
