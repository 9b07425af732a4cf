package com.velvedex.wave.applets.ael.itm;

/**
 * Defines the constants, methods and member variables used by the
 * AEL to ITM communication event.
 */
public class AELITMCommEvent
{
    /**
     * Type 0, which the default constructor uses, matches neither constant here.
     */
    public static final int OSERV_DOWN_MSG = 1;
    public static final int SITUATION_RESULTS = 2;

    /**
     * These are fixed key strings, spaces included, so any code that reads them must use them
     * exactly as written.
     */
    public static final String PROP_SITNAME = "Situation Name";
    public static final String PROP_SOURCE = "Situation Source";
    public static final String PROP_DISPLAYITEM = "Display Item";

    public int ivEventType = 0;
    public Object ivEventObject = null;

    /**
     * Default constructor.
     */
    public AELITMCommEvent()
    {
        // The default constructor gives type 0 and a null event object.
        this(0, null);
    }

    /**
     * Constructor taking an event type as a parameter.
     * @param eventType The bit combination which represents the event.
     */
    public AELITMCommEvent(int eventType)
    {
        this(eventType, null);
    }

    /**
     * Master constructor taking an event type and an event object as parameters.
     * @param eventType The bit combination which represents the event.
     * @param eventObject Any object to be passed as part of the event.
     */
    public AELITMCommEvent(int eventType, Object eventObject)
    {
        // The constructors go through the setters, so a subclass override of a setter also applies
        // during construction.
        setEventType(eventType);
        setEventObject(eventObject);
    }

    /**
     * Method to get the type of event.
     * @return The bit combination which represents the event type.
     */
    public int getEventType()
    {
        return ivEventType;
    }

    /**
     * Method to set the type of event.
     * @param eventType The bit combination which represents the event type.
     */
    public void setEventType(int eventType)
    {
        ivEventType = eventType;
    }

    /**
     * Method to get an object associated with the event.
     * @return An object associated with the event.
     */
    public Object getEventObject()
    {
        return ivEventObject;
    }

    /**
     * Method to set an object associated with the event.
     * @param eventObject An object associated with the event of any type.
     */
    public void setEventObject(Object eventObject)
    {
        ivEventObject = eventObject;
    }
}
