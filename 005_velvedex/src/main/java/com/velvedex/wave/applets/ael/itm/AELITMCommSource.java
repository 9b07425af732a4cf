package com.velvedex.wave.applets.ael.itm;

/**
 * Defines the methods that the
 * classes invoking the AEL to ITM communication must implement.
 */
public interface AELITMCommSource
{
    /**
     * Method used to register a listener to an ITM communication event.
     * @param linkitmretlist The class implementing the listener interface.
     */
    public void addAELITMCommListener(AELITMCommListener linkitmretlist);
    /**
     * Method used to remove a listener to an ITM communication event.
     * @param linkitmretlist The class implementing the listener interface.
     * @see com.velvedex.wave.applets.ael.itm.AELITMCommListener
     */
    public void removeAELITMCommListener(AELITMCommListener linkitmretlist);
}
