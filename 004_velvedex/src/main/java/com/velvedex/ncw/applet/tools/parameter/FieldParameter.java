package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class can be used to retrieve certain fields' values from the EventList.
 *
 */
class FieldParameter implements ToolParameter {
    
    //Map of parameter to serials as strings.
    //This map is fed to the server when some of the parameters
    //needed for a CompoundTool do not reside in the local
    //EventList.
    private Map _missingFields = new HashMap();
    
    /**
     * Retrieves parameter values from the EventList represented by
     * toolData.
     * @param params    The parameters to be converted.
     * @param toolData  The NCWToolData object that will be used
     *                  to retrieve the parameter values.
     * @return The parameter values required.
     */
    public ParamValues convertParams(Collection params, NCWToolData toolData) throws NoSuchParameterException {
        // params may be empty; then the selected rows are never read and an empty ParamValues is
        // returned.
        assert (params != null) : "params must not be null!";
        assert (toolData != null) : "toolData must not be null!";
        ParamValues convertedFields = new ParamValues();
        
        for (Iterator it = params.iterator(); it.hasNext(); ) {
            Parameter param = (Parameter)it.next();
            // Every field is read from every selected row; any absent values are gathered into
            // _missingFields for a single server request afterwards.
            populateFieldVals(param.getParamName(), param.getConvert(),
            convertedFields, toolData);
        }
        
        //Check if we need to retrieve any missing fields from the server.
        
        if (_missingFields.size() > 0) {
            Nova paramReqNova = buildParamReqNova(_missingFields);
            Nova fieldsFromServer = sendToServer(paramReqNova, toolData);
            populateMissingFields(params, convertedFields, fieldsFromServer);
        }
        
        return convertedFields;
    }
    
    /**
     * Obtains the values of the field from the selected rows of the EventList
     * and stores them in fieldsContainer.
     */
    private void populateFieldVals(final String field, final boolean convert,
    final ParamValues fieldsContainer, final NCWToolData toolData) throws NoSuchParameterException {
        assert (field != null) : "field must not be null!";
        assert (fieldsContainer != null) : "fieldsContainer must not be null!";
        assert (toolData != null) : "toolData must not be null!";
        // The selection is re-read for each field, so all fields are expected to see the same set
        // of rows.
        Nova selRowsNova = getSelectedRows(toolData);
        StringBuffer missingSerials = new StringBuffer();
        
        // Without selected rows no serial exists to key values by, so the whole conversion is
        // abandoned instead of returning empty values.
        if (selRowsNova.getNovaCount() < 1) {
            throw new NoSuchParameterException("Attempted to retrieve "
            + "field value when there are no selected rows.");
        }
        
        for (int i = 0; i < selRowsNova.getNovaCount(); ++i) {
            final Nova rowNova = selRowsNova.getNovaAt(i);
            // A null here means the column is not loaded locally, which is different from an empty
            // value.
            Object objVal = rowNova.getProperty(field, null);
            String fieldVal = null;
            int fieldType = -1;
            
            if (objVal != null) {
                fieldVal = convertToStr(objVal);
                // The type is only looked up for fields present locally; missing ones keep -1
                // until the server response supplies a type.
                fieldType = getFieldType(toolData, field);
            }
            
            // If the row has no Serial the value is stored under "", which ParamValues does not
            // add to its serial list.
            String serial = "";
            
            try {
                serial = convertToStr(rowNova.getProperty("Serial"));
            } catch (NoSuchItemException nsie) {
                nsie.printStackTrace();
            }
            
            //If the field could not be found on the EventList,
            //remember to retrieve it from the server later.
            
            if (fieldVal == null) {
                if (missingSerials.length() > 0) {
                    missingSerials.append(",");
                }
                
                // Builds a comma separated serial list, for example rows 12 and 15 give "12,15",
                // which is sent as the field's "list" property.
                missingSerials.append(serial);
                // A placeholder so every selected row has an entry; the server response later
                // overwrites it for the same serial.
                fieldVal = "";
            }
            
            fieldsContainer.setParamValue(field, fieldVal, serial, convert);
            fieldsContainer.setParamType(field, fieldType, serial, convert);
        }
        
        //If there are missing fields, record them in _missingFields.
        
        if (missingSerials.length() > 0) {
            // One entry per field name; a later field with the same name replaces the earlier
            // serial list.
            _missingFields.put(field, missingSerials.toString());
        }
    }
    
    /**
     * Returns the selected rows on the EventList as a Nova.
     */
    private Nova getSelectedRows(final NCWToolData toolData) {
        final TableModel model = toolData.getTableModel();
        Nova rowsNova = model.getSelectedRows();
        assert (rowsNova != null) : "null row Nova!";
        return rowsNova;
    }
    
    /**
     * Gets the type of the specified field.
     *
     * @see com.velvedex.ncw.applet.ael.TableModel#getFieldType
     */
    private int getFieldType(final NCWToolData toolData, final String fieldName) {
        return toolData.getTableModel().getFieldType(toolData.getDataSource(), fieldName);
    }
    
    /**
     * Uses the field-to-serials mapping in missFieldsMap to build a
     * parameterRequest Nova.
     *
     * @return Nova The parameterRequest Nova.
     */
    private Nova buildParamReqNova(final Map missFieldsMap) {
        // Produces one "field" child per missing field, each carrying "name" and the comma
        // separated serial "list".
        Nova paramReqNova = new Nova("parameterRequest");
        
        for (Iterator it = missFieldsMap.keySet().iterator(); it.hasNext(); ) {
            final String fieldName = (String)it.next();
            final String serials = (String)missFieldsMap.get(fieldName);
            Nova fieldNova = new Nova("field");
            fieldNova.setProperty("name", fieldName);
            fieldNova.setProperty("list", serials);
            paramReqNova.addNova(fieldNova);
        }
        
        return paramReqNova;
    }
    
    /**
     * Sends the parameterRequest Nova in nova to the server and returns the
     * response from the server.
     * @param  nova     The parameterRequest to be sent to the server.
     * @return Nova The parameterResponse received from the server.
     */
    protected Nova sendToServer(final Nova nova, final NCWToolData toolData) {
        Collection paramReqNovaColl = new ArrayList();
        paramReqNovaColl.add(nova);
        final String dataSource = toolData.getDataSource();
        // A new comms manager is created for each request, with the tool's data source selecting
        // which server data to query.
        ToolCommsManager commsMgr = new ToolCommsManager();
        Collection paramRespNovaColl = commsMgr.sendParamReqToServer(paramReqNovaColl, dataSource);
        assert (paramRespNovaColl != null) : "paramRespNovaColl must not be null!";
        final Object[] paramRespNovas = paramRespNovaColl.toArray();
        // Exactly one response is expected for the single request sent; only the first element is
        // used.
        assert (paramRespNovas.length == 1) : "paramRespNovas should " +
        "contain only one Nova!";
        return (Nova)paramRespNovas[0];
    }
    
    /**
     * Fills in all the fields that were missing from the local
     * EventList with data received from the server.
     */
    private void populateMissingFields(final Collection params,
    final ParamValues convertedFields, final Nova fieldsFromServer) {
        // Response fields are indexed by name so that each missing parameter can be matched
        // regardless of response order.
        final Map fieldNNovaMap = prepareRespNova(fieldsFromServer);
        for (final Iterator it = params.iterator(); it.hasNext(); ) {
            final Parameter param = (Parameter)it.next();
            final String fieldName = param.getParamName();
            
            // Iterates params rather than the map so the per-parameter convert flag is available
            // for the storage key.
            if (_missingFields.containsKey(fieldName)) {
                final boolean convert = param.getConvert();
                // Null if the server omitted this field; its rows then keep the ""
                // placeholders set earlier.
                final Nova fieldNova = (Nova)fieldNNovaMap.get(fieldName);
                
                if (fieldNova == null) {
                    System.err.println("No value received from server for field: " + fieldName);
                    continue;
                }
                
                try {
                    populateParamVals(fieldNova, fieldName, convert,
                    convertedFields);
                } catch (NoSuchItemException nsie) {
                    // A failure on one field is printed and skipped, so its rows keep the ""
                    // placeholders set earlier.
                    nsie.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Populates the convertedFields object with values received from
     * the server.
     */
    private void populateParamVals(final Nova fieldNova,
    final String fieldName, final boolean convert, final ParamValues convertedFields) throws NoSuchItemException {
        // Stays -1 if the type is missing or not an integer; values are still stored.
        int fieldType = -1;
        
        try {
            fieldType = Integer.parseInt(convertToStr(fieldNova.getProperty("type")));
        } catch (NumberFormatException nfe) {
            System.err.println("Invalid field type received from server for field: " + fieldName);
        } catch (NoSuchItemException nsie) {
            System.err.println("Unable to obtain field type for field: " + fieldName);
        }
        
        for (int i = 0; i < fieldNova.getNovaCount(); ++i) {
            final Nova itemNova = fieldNova.getNovaAt(i);
            // The server serial must match the local Serial string exactly, or a new entry is
            // added beside the placeholder rather than replacing it.
            final String fieldSerial = convertToStr(itemNova.getProperty("serial"));
            String fieldVal = convertToStr(itemNova.getProperty("value"));
            
            // convertToStr never returns null for a non-null argument, so this only guards the
            // string representation path.
            if (fieldVal == null) {
                System.err.println("Received null value from server " + "for field: " + fieldName);
                fieldVal = "";
            }
            
            convertedFields.setParamValue(fieldName, fieldVal, fieldSerial, convert);
            convertedFields.setParamType(fieldName, fieldType, fieldSerial, convert);
        }
    }
    
    /**
     * Prepares paramRespNova received from the server for convenient
     * access and lookup.
     *
     * @param paramRespNova A Nova received from the server.
     * @return Map              A map of field name to field Nova.
     */
    private Map prepareRespNova(final Nova paramRespNova) {
        Map fieldNNova = new HashMap();
        
        try {
            for (int i = 0; i < paramRespNova.getNovaCount(); ++i) {
                final Nova fieldNova = paramRespNova.getNovaAt(i);
                final String fieldName = convertToStr(fieldNova.getProperty("name"));
                // If getProperty fails, the loop stops and any remaining fields are left out of
                // the map.
                fieldNNova.put(fieldName, fieldNova);
            }
        } catch (NoSuchItemException nsie) {
            nsie.printStackTrace();
        }
        
        return fieldNNova;
    }
    
    /**
     * Converts Object obj to its string representation.
     */
    private String convertToStr(Object obj) {
        // Only the listed wrapper types are accepted; any other type, such as Short or a date,
        // throws a RuntimeException.
        assert (obj != null) : "obj must not be null!";
        
        if (obj instanceof String) { //obj is of type String.
            return (String)obj;
        } else if (obj instanceof Integer) {
            return ((Integer)obj).toString();
        } else if (obj instanceof Long) {
            return ((Long)obj).toString();
        } else if (obj instanceof Double) {
            return ((Double)obj).toString();
        } else if (obj instanceof Float) {
            return ((Float)obj).toString();
        } else if (obj instanceof Boolean) {
            return ((Boolean)obj).toString();
        } else {
            throw new RuntimeException("Unidentified object type: " + obj);
        }
    }
    
}
