/*
 * Immutable notice carrying the object whose data changed and a type code: update, update failed,
 * or preparing for an update. Listeners such as SummaryBar branch on the source's class.
 */
package com.velvedex.wave.applets.ael.common;

public class DataEvent {

    public static final int DATA_UPDATE                     = 0;
    public static final int DATA_UPDATE_FAILED              = 1;
    public static final int PREPARING_FOR_DATA_UPDATE       = 2;

    protected int _type;
    protected Object _source;

    public DataEvent(Object source, int type) {
        _source = source;
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public Object getSource() {
        return _source;
    }

}
