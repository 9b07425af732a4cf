/*
 * Tool that, on a thread of its own, reads the first selected row's parameter values and hands
 * selected ones to the AEL applet's ITM listeners. The tool acts only when its "method" property
 * is named "locateEventResultsWorkspace"; any other name is just logged. The "parameter" property
 * lists text, variable, field and prompt children, and each child becomes a one-entry map. The
 * values of the keys "AlertKey", "Node" and "ITMDisplayItem" are then copied into the event
 * properties. The conversion helpers read the field values held in _paramValsMap and look them up
 * in the "convStore" conversion store, building "CONVERSION..." assignment strings.
 */
package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.parameter.ParamValues;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.itm.AELITMCommEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Workspace tool.
 */
public class WorkspaceTool extends AbstractTool {

    /**
     * Values found under these keys become the "Situation Name", "Situation Source" and "Display
     * Item" event properties.
     */
    public static final String ITM_SITNAME_EXTSLOT = "AlertKey";
    public static final String ITM_SITORIGIN_EXTSLOT = "Node";
    public static final String ITM_SITDISPITEM_EXTSLOT = "ITMDisplayItem";

    /**
     * "target", "method" and "foreach" must be present, though this is checked only with
     * assertions enabled. The maps are kept by reference, so later changes to them show through.
     */
    WorkspaceTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap) {
        assert (propsMap != null);
        assert (varsMap != null);
        assert (fieldsMap != null);
        assert (promptsMap != null);
        assert (propsMap.containsKey("target"));
        assert (propsMap.containsKey("method"));
        assert (propsMap.containsKey("foreach"));

        _propsMap = propsMap;
        _varsMap = varsMap;
        _fieldsMap = fieldsMap;
        _promptsMap = promptsMap;
    }

    /**
     * Returns at once, so the caller never waits for the workspace request.
     */
    public void execute() {
        Thread toolThread = new Thread(this);
        toolThread.start();
    }

    public void run() {
        ClientLogger.log(2, "Starting Workspace Tool execution thread.");
        Nova method = (Nova) _propsMap.get("method");
        // Any exception is logged and the thread ends, including the NullPointerException raised
        // when the "method" property is missing.
        try {
            if ("locateEventResultsWorkspace".equals(method.getProperty("name"))) {
                runEventResultsTool();
            } else {
                ClientLogger.log(0,
                        "Unsupported execution method: {0}", new Object[]{method});
            }
        } catch (Exception e) {
            ClientLogger.logException(e);
        }
    }

    /**
     * Maps are read in order, and a later non-null value for the same key overwrites an earlier
     * one. For example, {AlertKey=A}, {Node=N1}, {AlertKey=B} give Situation Name B and Situation
     * Source N1. Keys never found stay absent, which matters because a Hashtable rejects null
     * values.
     */
    private void runEventResultsTool() {
        ClientLogger.log(2, "Running locateEventResultsWorkspace ");
        Collection commands = constructParam();
        Map nvpMap = null;
        Hashtable props = new Hashtable(3);

        String sitName = null;
        String source = null;
        String displayItem = null;
        for (Iterator it = commands.iterator(); it.hasNext();) {
            nvpMap = (Map) it.next();
            sitName = (String) nvpMap.get(ITM_SITNAME_EXTSLOT);
            if (sitName != null) {
                props.put("Situation Name", sitName);
            }

            source = (String) nvpMap.get(ITM_SITORIGIN_EXTSLOT);
            if (source != null) {
                props.put("Situation Source", source);
            }

            displayItem = (String) nvpMap.get(ITM_SITDISPITEM_EXTSLOT);
            if (displayItem != null) {
                props.put("Display Item", displayItem);
            }
        }
        // The event is sent even when props is empty, and a failing listener is logged rather than
        // rethrown.
        try {
            ((AEL) _toolData.getAelApplet()).notifyAELITMCommListeners(new AELITMCommEvent(2, props));
        } catch (Exception e) {
            ClientLogger.logException(e);
        }
    }

    /**
     * The "parameter" property must exist, because constructParamPart asserts its argument is not
     * null.
     */
    protected Collection constructParam() {
        Nova paramsNova = (Nova) _propsMap.get("parameter");
        Collection paramColl = constructParamPart(paramsNova);
        return paramColl;
    }

    /**
     * Builds one map per parameter child, using only the first selected serial. With serials ["7",
     * "9"] and three children, the result is three maps, all built from row 7. With no serial, the
     * collection is empty. A NoSuchItemException stops the loop but keeps the maps already added.
     */
    protected Collection constructParamPart(Nova toolPropNova) {
        assert (toolPropNova != null) : "toolPropNova must not be null!";

        Collection paramColl = new ArrayList();
        String[] serials = getSerials();
        // Only the first selected row is used
        if (serials.length > 0) {
            String[] temp = serials;
            serials = new String[1];
            serials[0] = temp[0];
        }

        Nova nova;
        try {
            for (int i = 0; i < serials.length; i++) {
                String serial = serials[i];
                String cmdStr = "";
                Map nvpMap;
                for (int j = 0; j < toolPropNova.getNovaCount(); j++) {
                    nova = toolPropNova.getNovaAt(j);
                    nvpMap = new HashMap();
                    getParamPart(nova, serial, nvpMap);
                    paramColl.add(nvpMap);
                }
            }
        } catch (NoSuchItemException nsie) {
            ClientLogger.logException(nsie);
        }
        return paramColl;
    }

    /**
     * Fills the caller's map with one entry, keyed "text" for text children or by the child's
     * "name" otherwise. An unknown type is logged and leaves the map empty, and the caller still
     * adds that empty map.
     */
    private void getParamPart(Nova nova, String currSerial, Map nvpMap) throws NoSuchItemException {
        assert (nova != null) : "null nova!";
        assert (currSerial != null) : "null currSerial!";

        String novaType = nova.getType();
        String paramStr = null;
        // If nova node is of type 'text' store the text itself
        if (novaType.equals("text")) {
            nvpMap.put("text", getText(nova));
        } // If nova node is of type 'variable' store the variable's value
        else if (novaType.equals("variable")) {
            nvpMap.put(nova.getProperty("name"), getVar(nova));
        // If nova node is of type 'field', store the field's value
        } else if (novaType.equals("field")) {
            nvpMap.put(nova.getProperty("name"), getField(nova, currSerial, false));
        // If nova node is of type 'prompt', store the prompt's value
        } else if (novaType.equals("prompt")) {
            nvpMap.put(nova.getProperty("name"), getPrompt(nova));
        } else {
            ClientLogger.log(0, "WorkspaceTool", "getParamPart", "Unidentified component found in Workspace tool: {0}", new Object[]{novaType});
        }
    }

    // Returns the field's value, or the values of all selected rows when listed
    protected String getField(Nova fieldNova, String currSerial, boolean listInQuotes) throws NoSuchItemException {
        assert (fieldNova != null) : "null fieldNova!";
        assert (currSerial != null) : "null currSerial!";

        String fieldName = convertToStr(fieldNova.getProperty("name"));
        Boolean convert = Boolean.valueOf(convertToStr(fieldNova.getProperty("convert")));
        Boolean list = Boolean.valueOf(convertToStr(fieldNova.getProperty("list")));
        Boolean forEach = Boolean.valueOf((String) _propsMap.get("foreach"));
        Boolean winForEach = Boolean.valueOf((String) _propsMap.get("windowforeach"));
        ParamValues paramVals = (ParamValues) _paramValsMap.get("field");

        String fieldValue = "";
        // The list form is chosen only when the field's "list" and the tool's "foreach" read as
        // "true" in any case, and "windowforeach" does not. Missing properties read as false, so
        // list=true, foreach=true and no windowforeach lead to getMultipleFields.
        if (list && forEach && !winForEach) {
            fieldValue = getMultipleFields(fieldName, convert, listInQuotes);
        } else {
            fieldValue = getSingleField(fieldName, currSerial, convert);
        }

        assert (fieldValue != null) : "null fieldValue!";
        return fieldValue;
    }

    protected Map getPropsMap() {
        return _propsMap;
    }

    private String getDataSource() {
        return "datasource=" + _toolData.getDataSource();
    }

    /**
     * Uses the same list-or-single rule as getField, but returns a conversion assignment instead
     * of the raw value.
     */
    private String getConv(Nova fieldNova, String currSerial) throws NoSuchItemException {
        assert (fieldNova != null) : "null fieldNova!";
        assert (currSerial != null) : "null currSerial!";

        String fieldName = convertToStr(fieldNova.getProperty("name"));
        Boolean convert = Boolean.valueOf(convertToStr(fieldNova.getProperty("convert")));
        Boolean list = Boolean.valueOf(convertToStr(fieldNova.getProperty("list")));
        Boolean forEach = Boolean.valueOf((String) _propsMap.get("foreach"));
        Boolean winForEach = Boolean.valueOf((String) _propsMap.get("windowforeach"));
        ParamValues fieldVals = (ParamValues) _paramValsMap.get("field");

        String convStr = "";
        if (list && forEach && !winForEach) {
            convStr = getMultipleConvs(fieldName, convert);
        } else {
            convStr = getSingleConv(fieldName, currSerial, convert);
        }

        return convStr;
    }

    /**
     * Each selected row's field value is looked up in the conversion map. Matches are joined with
     * commas, and rows without a match are skipped. For example, Severity values 5 and 3 with the
     * map {5→Critical} give "CONVERSION.%$selected_rows.Severity=Critical". The result is "" when
     * the map is empty or nothing matches.
     */
    private String getMultipleConvs(String fieldName, boolean convert) {
        assert (fieldName != null) : "null fieldName!";

        ParamValues paramVals = (ParamValues) _paramValsMap.get("field");
        String fieldVal;
        StringBuffer allConvs = new StringBuffer();
        Map convMap = getConvMap(fieldName, _toolData.getDataSource());

        if (convMap.size() < 1) {
            return "";
        }

        String[] serials = (String[]) paramVals.getSerials().toArray(new String[0]);
        for (int i = 0; i < serials.length; i++) {
            fieldVal = paramVals.getParamValue(fieldName, serials[i], convert);

            String fieldConv;
            String convStr = "";
            if ((fieldConv = (String) convMap.get(fieldVal)) != null) {
                convStr = fieldConv;
                if (allConvs.length() > 0) {
                    allConvs.append(",");
                }
                allConvs.append(convStr);
            }
        }

        if (allConvs.length() > 0) {
            allConvs.insert(0, "CONVERSION.%$selected_rows." + fieldName + "=");
        }

        return allConvs.toString();
    }

    /**
     * Gives "CONVERSION.$selected_rows.<field>=<conversion>", without the percent sign of the list
     * form. The result is "" when the map is empty or the value has no conversion.
     */
    private String getSingleConv(String fieldName, String currSerial, boolean convert) {
        assert (fieldName != null) : "null fieldName!";
        assert (currSerial != null) : "null currSerial!";

        ParamValues paramVals = (ParamValues) _paramValsMap.get("field");
        String fieldValue = paramVals.getParamValue(fieldName, currSerial, convert);

        Map convMap = getConvMap(fieldName, _toolData.getDataSource());

        if (convMap.size() < 1) {
            return "";
        }

        String fieldConv;
        String convStr = "";
        if ((fieldConv = (String) convMap.get(fieldValue)) != null) {
            convStr = "CONVERSION.$selected_rows." + fieldName + "=" + fieldConv;
        }

        return convStr;
    }

    /**
     * A null map from the store is replaced by an empty HashMap, so callers can test size()
     * without a null check.
     */
    private Map getConvMap(String fieldName, String dataSource) {
        assert (fieldName != null) : "null fieldName!";
        assert (dataSource != null) : "null dataSource!";

        SingletonManager singlMgr = StoreSingletonManager.getInstance();
        ConversionStore convStore = (ConversionStore) singlMgr.getSingleton("convStore");
        Map convMap = convStore.getConversionMap(fieldName, _toolData.getDataSource());

        if (convMap == null) {
            ClientLogger.log(2, "WorkspaceTool",
                    "getConvMap", "convMap is null.");
            convMap = new HashMap();
        }

        return convMap;
    }
}
