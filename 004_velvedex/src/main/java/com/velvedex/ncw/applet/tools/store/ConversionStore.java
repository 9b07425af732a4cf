package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

import java.util.Map;

/**
 *  Interface for a parameter conversion store types.
 */
public interface ConversionStore {
    /**
     *  Retrieves a parameter conversion Map.
     *
     *  @param  paramName   Name of the parameter whose conversion Map is to be
     *                      retrieved. Must not be <code>null</code>.
     *
     *  @param  dataSource  Name of the datasource associated with the parameter name.
     *                      Must not be <code>null</code>:
     *
     *  @return A Map of conversions. May return an empty Map but NOT <code>null</code>.
     */
    public Map getConversionMap(String paramName, String dataSource);


    /**
     *  Clears all of the conversion Maps.
     */
    public void clearMaps();


    /**
     *  Extracts all the parameter conversions from a conversion Nova received from
     *  the server.
     *
     *  @param  convContainer   The Nova which contains all the conversion Novas to be
     *                          stored. Must not be <code>null</code>.
     *
     *  @param  dataSource      The datasource associated with the parameter conversions.
     *                          May NOT be <code>null</code>.
     *
     *  @throws CannotStoreParameterException   Thrown if a requested parameter cannot
     *                                          be stored.
     */
    public void storeAllConversions(Nova convContainer, String dataSource)
        throws CannotStoreParameterException;


    /**
     *  Stores a parameter conversion under a specific datasource.
     *
     *  @param  convNova    The Nova which contains all the conversions' objects to
     *                      be stored. Must not be <code>null</code>.
     *
     *  @param  dataSource  The name of the datasource associated with the conversion.
     *                      May NOT be <code>null</code>.
     *
     *  @throws CannotStoreParameterException   Thrown if a requested parameter cannot
     *                                          be stored.
     */
    public void storeConversion(Nova convNova, String dataSource)
        throws CannotStoreParameterException;


    /**
     *  Resyncronises the parameter conversion set.
     *
     *  @param  commsMgr    ToolCommsManager. Must not be <code>null</code>.
     *
     *  @param  dataSource  String containing the name of the datasource to be
     *                      resynchronised. Must not be <code>null</code>.
     */
    public void resync(ToolCommsManager commsMgr, String dataSource);
}
