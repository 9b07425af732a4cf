package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *  Implementation of ConversionStore.
 */
public class ConversionStoreImpl implements ConversionStore {
    /** Map between datasources and a Map of the conversions for each parameter name. */
    private Map _dataSourceConvMaps;


    /**
     *  Constructor.
     */
    public ConversionStoreImpl() {
        _dataSourceConvMaps = new HashMap();
    }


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
    public Map getConversionMap(String paramName, String dataSource) {
        assert paramName != null
            : "null paramName!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ConversionStoreImpl",
            "getConversionMap",
            new Object[] {paramName, dataSource});

        Map map = null;

        Map convMaps = (Map)_dataSourceConvMaps.get(dataSource);
        if (convMaps != null) {
            map = (Map)convMaps.get(paramName);
        }

        if (map == null) {
            // A fresh empty Map is returned for an unknown datasource or parameter, keeping the
            // never-null contract; it is not stored.
            map = new HashMap();
        }

        return map;
    }


    /**
     *  Clears all of the conversion Maps.
     */
    public void clearMaps() {
        _dataSourceConvMaps.clear();
        ClientLogger.log(
            2,
            "ConversionStoreImpl",
            "clearMaps",
            "Conversion maps cleared.");
    }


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
        throws CannotStoreParameterException {

        assert convContainer != null
            : "null convContainer!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ConversionStoreImpl", "storeAllConversion",
            new Object[] {convContainer.getType(), dataSource});

        // The container is checked before the old conversions are dropped, so a rejected container
        // keeps the earlier set.
        checkNova("allConversions", convContainer);

            //create an empty Map for the parameter conversions associated with the datasource.
            _dataSourceConvMaps.put(dataSource, new HashMap());

            for (int i = 0; i < convContainer.getNovaCount(); i++) {
                // Every child must itself be an ok "conversion" Nova; the first bad one throws and
                // leaves later children unstored while earlier ones stay.
                storeConversion(convContainer.getNovaAt(i), dataSource);
            }
    }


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
        throws CannotStoreParameterException {

        assert convNova != null
            : "null convNova!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ConversionStoreImpl",
            "storeConversion",
            new Object[] {convNova.getType(), dataSource});

        checkNova("conversion", convNova);

        String convName = null;
        Map convMap = null;
        try {
            convName = (String)convNova.getProperty("name");

            convMap = createConvMap(convNova);
        } catch (NoSuchItemException nsie) {
            ClientLogger.logException(nsie);
            // A conversion missing its name or an item's value or label is logged and skipped
            // without throwing.
            return;
        }

        Map conversionMaps = (Map)_dataSourceConvMaps.get(dataSource);
        if (conversionMaps == null) {
            // Recreated when storeConversion is called directly for a datasource not yet stored.
            conversionMaps = new HashMap();
        }

        // A later conversion with the same name replaces the earlier one.
        conversionMaps.put(convName, convMap);

        _dataSourceConvMaps.put(dataSource, conversionMaps);
    }


    /**
     *  Creates a conversion Map from the specified conversion Nova.
     *
     *  @param convNova Nova containing a conversion Map.
     *                  Must NOT be <code>null</code>.
     *
     *  @return Map between parameter values and parameter labels.
     *
     *  @throws NoSuchItemException Exceptional condition which indicates that a
     *                              conversion Nova is incorrectly formatted.
     */
    private Map createConvMap(Nova convNova) throws NoSuchItemException {
        assert convNova != null
            : "null convNova!";

        Map convMap = new HashMap();

        for (int i = 0; i < convNova.getNovaCount(); i++) {
            Nova itemNova = convNova.getNovaAt(i);
            String convVal = (String)itemNova.getProperty("value");
            String convLabel = (String)itemNova.getProperty("label");
            // Items sharing a value keep the last label.
            convMap.put(convVal, convLabel);
        }

        return convMap;
    }


    /**
     *  Checks that a element Nova has the correct type.
     *
     *  @param  expNovaType String containing the expected Nova type.
     *                      Must NOT be <code>null</code>.
     *  @param  nova        The Nova whose type is to be checked.
     *                      Must NOT be <code>null</code>.
     *
     *  @throws CannotStoreParameterException   Exceptional condition which indicates
     *                                          that either the Nova type is incorrect or
     *                                          that the parameter request result is not "ok".
     */
    private void checkNova(String expNovaType, Nova nova) throws CannotStoreParameterException {
        // Unlike the tool store's version this has no null asserts, so a null Nova or type throws
        // NullPointerException.
        String novaType = nova.getType();

        if (!expNovaType.equals(novaType)) {
            throw new CannotStoreParameterException("Incorrect Nova type: " + novaType);
        }

        String respStatus = (String)nova.getProperty("result", "notOk");
        if (!"ok".equals(respStatus)) {
            throw new CannotStoreParameterException("Received bad parameter request result: " + respStatus);
        }
    }


    /**
     *  Resyncronises the parameter conversion set.
     *
     *  @param  commsMgr    ToolCommsManager. Must not be <code>null</code>.
     *
     *  @param  dataSource  String containing the name of the datasource to be
     *                      resynchronised. Must not be <code>null</code>.
     */
    public void resync(ToolCommsManager commsMgr, String dataSource) {
        assert commsMgr != null
            : "null commsMgr!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ConversionStoreImpl",
            "resync",
            new Object[] {commsMgr, dataSource});

        Nova paramReqNova = createParamReq();
        ClientLogger.log(
            2,
            "ConversionStoreImpl",
            "resync",
            "paramReqNova:\n{0}",
            new Object[] {paramReqNova});

        Collection paramReqColl = new ArrayList();
        paramReqColl.add(paramReqNova);

        Collection paramRespColl = commsMgr.sendParamReqToServer(paramReqColl, dataSource);
        assert paramRespColl != null
            : "null paramRespColl!";

        Nova paramRespNova = unpackRespColl(paramRespColl);
        ClientLogger.log(
            2,
            "ConversionStoreImpl",
            "resync",
            "paramRespNova:\n{0}",
            new Object[] {paramRespNova});

        //the conversions are held in the first child Nova of the response
        Nova allConvsNova = paramRespNova.getNovaAt(0);

        try {
            for (int i = 0; i < allConvsNova.getNovaCount(); i++) {
                Nova convNova = allConvsNova.getNovaAt(i);
                // Conversions are added over the existing set without clearing it, so ones the
                // server no longer sends remain stored.
                storeConversion(convNova, dataSource);
            }
        } catch (CannotStoreParameterException cspe) {
            // The first failing conversion stops the loop; those already stored are kept.
            ClientLogger.logException(cspe);
        }
    }


    /**
     *  Creates a parameter request for all conversions.
     *
     *  @return Nova containing the parameter request.
     */
    private Nova createParamReq() {
        Nova reqAllConvsNova = new Nova("allConversions");
        Nova paramReqNova = new Nova("parameterRequest");
        // The server's response is read as holding the matching "allConversions" container as its
        // first child.
        paramReqNova.addNova(reqAllConvsNova);
        return paramReqNova;
    }


    /**
     *  Reads the only expected element from the Collection of parameter response Novas
     *  and returns it.
     *
     *  @param  paramRespColl   A Collection of the parameter response Novas.
     *                          Must not be <code>null</code>.
     *
     *  @return Nova object from the paramRespColl.
     */
    private Nova unpackRespColl(Collection paramRespColl) {
        assert paramRespColl != null
            : "null paramRespColl!";

        Object[] paramRespNovas = paramRespColl.toArray();

        assert (paramRespNovas.length == 1)
            : "paramRespNovas should contain only one Nova!";

        return (Nova)paramRespNovas[0];
    }
}
