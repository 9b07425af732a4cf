/*
 * Animates a progress text by repeatedly sending it to message listeners with a growing run of
 * dots. A single shared despatcher owns at most one live background thread: a call with a new seed
 * starts one if none is running, and otherwise replaces the running thread's messages. The thread
 * cycles through _NUM_ITERATIONS variants, each held for _SLEEPTIME ms and sent from the
 * background thread itself, until it is stopped or firing or sleeping throws.
 */
package com.velvedex.wave.applets.ael.common;

import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;

import java.util.Vector;

public class ProgressMessageDespatcher {
    protected MessageThread                 _messageThread = null;
    protected static ProgressMessageDespatcher _instance;
    protected Vector                        _messageListeners;

    /**
     * With 10 messages at 100 ms each, one full cycle of dots takes about a second.
     */
    protected static int                    _NUM_ITERATIONS = 10;
    protected static int                    _SLEEPTIME = 100;

    protected ProgressMessageDespatcher() {
    }

    public static synchronized ProgressMessageDespatcher getInstance() {
        if (_instance == null) {
            _instance = new ProgressMessageDespatcher();
        }

        return _instance;
    }

    /**
     * Thread safe...
     *
     * @param seed String
     */
    public static void despatchProgessMessage(String seed) {
        getInstance().maybeStartMessageThread(seed);
    }

    /* ----------------------------- MESSAGE LISTENERS ---------------------------------------- */
    protected void fireMessageEvent(final String msg) {
        if (_messageListeners == null) {
            return;
        }

        for (int i = 0; i < _messageListeners.size(); i++) {
            MessageListener listener = (MessageListener) _messageListeners.
                    get(i);
            listener.messageReceived(new MessageEvent(msg, this));
        }
    }

    public void addMessageListener(MessageListener listener) {
        if (_messageListeners == null) {
            _messageListeners = new Vector();
        }

        _messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        if (_messageListeners != null) {
            // Removes only one copy of a listener that was added more than once.
            _messageListeners.remove(listener);
        }
    }

    /**
     * Synchronized on the despatcher so that two callers cannot both see no live thread and each
     * start one.
     */
    protected synchronized void maybeStartMessageThread(String seed) {
        if (_messageThread == null || !_messageThread.isAlive()) {
            _messageThread = new MessageThread(seed);
            _messageThread.start();
        } else {
            _messageThread.setSeed(seed);
        }
    }

    public void stopMessageThread() {
        if (_messageThread != null) {
            _messageThread.die();
        }
    }

    class MessageThread extends Thread {

        protected boolean                       _stop = false;
        String[]                                _messages;
        protected boolean                       _resettingSeed = false;

        public MessageThread(String seed) {
            setSeed(seed);
        }

        /**
         * Builds the seed, the seed plus one dot, and so on; with seed "Loading" and 10 iterations
         * the last entry ends in nine dots. _resettingSeed is set while building so that run skips
         * firing meanwhile, and the new array replaces the old one in a single assignment.
         */
        public synchronized void setSeed(String seed) {
            _resettingSeed = true;

            String[] messages = new String[_NUM_ITERATIONS];

            messages[0] = seed;
            for (int i = 1; i < _NUM_ITERATIONS; i++) {
                messages[i] = messages[i - 1] + ".";
            }

            _messages = messages;
            _resettingSeed = false;
        }

        /**
         * Clears the despatcher's reference first so that the next despatch starts a new thread;
         * this thread stops once its current step and sleep finish.
         */
        public void die() {
            _messageThread = null;
            _stop = true;
        }

        public void run() {
            // _messages is read again on each step, so a new seed takes effect at once at the
            // current index, and each pass restarts from the first message.
            while (!_stop && _messages != null) {
                for (int i = 0; i < _messages.length && !_stop; i++) {
                    try {
                        if (!_resettingSeed) {
                            fireMessageEvent(_messages[i]);
                        }
                        Thread.sleep(_SLEEPTIME);
                    } catch (Exception e) {
                        // Any exception, including an interrupt during sleep, ends the thread.
                        _stop = true;
                    }
                }
            }

        }
    }

}
