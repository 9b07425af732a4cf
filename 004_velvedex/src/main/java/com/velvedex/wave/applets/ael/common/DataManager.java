/*
 * Base for managers that hold data, keeping two listener lists: data listeners that receive
 * DataEvents and message listeners that receive text MessageEvents. fireDataEvent hands delivery
 * to the Swing event thread, while fireMessageEvent prints the text and then calls message
 * listeners at once on the calling thread. Both lists are created on the first add and accept the
 * same listener more than once; removing a listener removes every copy.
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
 * The Data manager is responsible for accessing the data.
 */
public abstract class DataManager
        implements CommandConstants {

    // Event Listeners
    protected Vector _dataListeners;
    protected Vector _messageListeners;

    /**
     * Most recent event passed to fireDataEvent, recorded before its delivery is queued.
     */
    DataEvent _currentEvent;
    protected CommandDispatcher _dispatcher = CommandDispatcher.getInstance();

    /**
     * Returns quietly if no listener was ever added. Listeners run later on the event dispatch
     * thread in registration order, and the list is read only then, so a listener removed between
     * firing and delivery is not called and one added in between is.
     */
    protected void fireDataEvent(final DataEvent event) {
        if (_dataListeners == null) {
            return;
        }

        // Deliver the event on the EDT
        _currentEvent = event;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A listener registered twice is called twice for the same event.
                for (int i = 0; i < _dataListeners.size(); i++) {
                    DataListener listener = (DataListener) _dataListeners.get(i);
                    listener.dataEventPerformed(event);
                }

            }
        }

        );
    }

    /*
     * Can be called to trigger a Data Event.
     */
    public void fireUpdate() {
        // The manager itself is the event source, so listeners can tell managers apart by their
        // type, as SummaryBar does for ColorManager.
        fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
    }

    public void addDataListener(DataListener listener) {
        if (_dataListeners == null) {
            _dataListeners = new Vector();
        }

        Utility.appletDebug(0,
                            "",
                            getClass().getName() + ".addDataListener() " +
                            listener.getClass().getName());
        // There is no duplicate check, so adding the same listener twice means two calls per
        // event.
        _dataListeners.add(listener);
        Utility.appletDebug(0,
                            "",
                            getClass().getName() + "._dataListeners.size() = " +
                            _dataListeners.size());
    }

    public void removeDataListener(DataListener listener) {
        if (_dataListeners != null) {
            /* May be more than one instance in the vector... */

            while (_dataListeners.contains(listener)) {
                // Vector.remove drops only the first matching element, hence the loop until no
                // copy remains.
                _dataListeners.remove(listener);
                Utility.appletDebug(0,
                        "",
                        getClass().getName() + ".removeDataListener() " +
                        listener.getClass().getName());
            }

            Utility.appletDebug(0,
                                "",
                                getClass().getName() +
                                "._dataListeners.size() = " +
                                _dataListeners.size());
        }
    }

    /* ----------------------------- MESSAGE LISTENERS ---------------------------------------- */
    protected void fireMessageEvent(final String msg) {
        // The text goes to standard output even when no listener is registered.
        System.out.println(msg);

        if (_messageListeners == null) {
            return;
        }

        for (int i = 0; i < _messageListeners.size(); i++) {
            MessageListener listener = (MessageListener) _messageListeners.get(i);
            // Each listener gets its own MessageEvent with this manager as source, delivered
            // synchronously on the caller's thread.
            listener.messageReceived(new MessageEvent(msg, this));
        }
    }

    public void addMessageListener(MessageListener listener) {
        if (_messageListeners == null) {
            _messageListeners = new Vector();
        }

        Utility.appletDebug(0,
                            "",
                            getClass().getName() + ".addMessageListener() " +
                            listener.getClass().getName());

        _messageListeners.add(listener);

        Utility.appletDebug(0,
                            "",
                            getClass().getName() +
                            "._messageListeners.size() = " +
                            _messageListeners.size());
    }

    public void removeMessageListener(MessageListener listener) {
        if (_messageListeners != null) {

            /* May be more than one instance in the vector... */
            while (_messageListeners.contains(listener)) {
                Utility.appletDebug(0,
                        "",
                        getClass().getName() + ".removeMessageListener() " +
                        listener.getClass().getName());
                _messageListeners.remove(listener);
            }

            Utility.appletDebug(0,
                                "",
                                getClass().getName() +
                                "._messageListeners.size() = " +
                                _messageListeners.size());
        }
    }

}
