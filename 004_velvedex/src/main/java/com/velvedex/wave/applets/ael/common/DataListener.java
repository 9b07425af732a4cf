/*
 * Callback that DataManager invokes on the Swing event thread for each fired DataEvent.
 */
package com.velvedex.wave.applets.ael.common;

public interface DataListener {

    public void dataEventPerformed(DataEvent e);

}
