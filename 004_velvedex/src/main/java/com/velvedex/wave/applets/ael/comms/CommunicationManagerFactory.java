package com.velvedex.wave.applets.ael.comms;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.data.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for returning CommunicationManagers. The CommunicationManagers
 * are cached per context for reuse in this Factory. Each is the one that
 * CommunicationManager.getInstance() gives the applet's other classes, made
 * from the code base and portal prefix of the first context asked for.
 */
public class CommunicationManagerFactory
{
    private Map _communicationManagers = null;
    private static CommunicationManagerFactory INSTANCE = null;

    private CommunicationManagerFactory()
    {
        _communicationManagers = new HashMap();
        ClientLogger.log(3, getClass().getName(), "CommunicationManagerFactory", "CommunicationManagerFactory Initialized");
    }

    public synchronized static CommunicationManagerFactory getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new CommunicationManagerFactory();
        }
        return INSTANCE;
    }

    public synchronized CommunicationManager getCommunicationManager(Context context)
    {
        CommunicationManager cm = (CommunicationManager) _communicationManagers.get(context);
        if (cm == null) {
            cm = CommunicationManager.getInstance(context.getCodebase(), context.getPortalPrepend());
            _communicationManagers.put(context, cm);
        }
        return cm;
    }
}
