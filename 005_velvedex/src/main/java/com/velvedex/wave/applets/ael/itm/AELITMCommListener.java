package com.velvedex.wave.applets.ael.itm;

import java.util.EventListener;

/**
 * Defines the methods that the
 * AEL to ITM communication listener must implement.
 */
public interface AELITMCommListener extends EventListener
{
    /**
     * Called when an AEL to ITM communication event is triggered.
     * @param aditmretevent The ITM event generated in the AEL socket communication.
     */
    public void AELITMCommTriggered(AELITMCommEvent aditmretevent);
}
