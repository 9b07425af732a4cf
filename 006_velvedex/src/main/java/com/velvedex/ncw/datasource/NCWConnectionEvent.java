package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;

/**
 * A typesafe enumeration of event ids and helper methods for the actual
 * events fired from the Monitor.
 */

public class NCWConnectionEvent {

    /**
     * The event id for a connection event, that is the connection is still
     * up.
     */
    public static final int CONNECTION_UP = -101;

    /**
     * The event id for a connection event, that is the connection is now down.
     */
    public static final int CONNECTION_DOWN = -102;

    /**
     * The event id for a connection event, an attempt to reconnect to
     * the connection has failed.
     */
    public static final int TRY_CONNECT_FAILED = -103;

    /**
     * The event id for a connection event, an attempt to read the connection
     * has failed.
     */
    public static final int READ_CONNECTION_DOWN = -104;

    /**
     * The event id for a connection event, the FAILBACK process has completed.
     */
    public static final int FAILBACK_COMPLETED = -105;

    /**
     * The event id for a connection event, there has been an unknown event
     * type.
     */
    public static final int UNKNOWN = -100;

    protected int _type = UNKNOWN;

    protected NCWObject _source = null;

    /**
     * A protected constructor, restricting default instantiation of this
     * class.
     */
    protected NCWConnectionEvent() {
        super();
    }

    /** 
     * Fetches the decription of an event type.
     * @param eventType the type of event.
     * @return the String description.
     */
    public static String getEventDesc(int eventType) {
        // FAILBACK_COMPLETED is a valid type but has no case here, so it gets the unknown
        // description.
        String desc = "Unknown Connection Event Type";

        switch (eventType) {
        case CONNECTION_UP:
            desc = "Connection Up";
            break;

        case CONNECTION_DOWN:
            desc = "Connection Down";
            break;

        case TRY_CONNECT_FAILED:
            desc = "Connection Attempt Failed";
            break;

        case READ_CONNECTION_DOWN:
            desc = "Read Connection Down";
            break;

        }

        return desc;
    }

    /**
     * Constructs a ConnectionEvent, initializing it's source
     * to the Object specified and it's type to the integer specified.
     */
    public NCWConnectionEvent(NCWObject source, int type) {
        // An id that setType rejects does not throw. It is printed and the type falls back to
        // UNKNOWN.
        super();

        setSource(source);

        try {
            setType(type);
        } catch (NCWDataSourceException e) {

            e.printStackTrace();

            _type = UNKNOWN;

        }
    }

    public NCWObject getSource() {
        return _source;
    }

    public int getType() {
        return _type;
    }

    protected void setSource(NCWObject source) {
        _source = source;
    }

    /**
     * Sets the event type of this ConnectionEvent to the type specified.
     * @param type the event type specified. Should be one of the instance
     * variables specified in this calss.
     * @throws NCWDataSourceException if the int specified is not recognised as
     * a valid event type.
     */
    protected void setType(int type) throws NCWDataSourceException {
        // Only the five ids above are accepted. UNKNOWN itself is rejected, as is any other
        // number.
        if ((type != CONNECTION_DOWN) && (type != CONNECTION_UP) && (type != TRY_CONNECT_FAILED) && (type != READ_CONNECTION_DOWN) && (type != FAILBACK_COMPLETED)) {
            throw new NCWDataSourceException("NCWConnectionEvent.setType() invalid type ( " + type + ")");
        }

        _type = type;
    }
}
