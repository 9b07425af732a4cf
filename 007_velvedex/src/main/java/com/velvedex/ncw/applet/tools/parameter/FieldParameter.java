package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.SortConversionObject;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides conversion of fields (like $EventId, or $Summary) from an Alerts DB object into the actual values represented by them.
 *
 */
class FieldParameter implements ToolParameter
{
    /** 
     * Map contains the keys (Field names) that have been found to be missing when obtaining field values from the client Nova. This map
     * will be used to determine whether there are any fields that must be obtained from the server, and will be used to build up 
     * the required parameters sent to the server.
     */
    private Map _missingFields = new HashMap();


    /**
     * Given a Collection of Parameters returns the fields values i.e. a ParamValues.
     *
     * We will obtain the required serial and field name from the Parameter and Nova
     * objects, then extract the value of that field from the selected rows of the table model.
     *
     * Once a row's field parameters have been populated, the properties that could not be found in the Nova 
     * are sent to the server and the values returned from it are used instead.
     *
     * @param params a Collection of Parameter objects that describe the required parameters.
     * @param toolData - the object created by the servlet from the servletspec, containing 
     *	data on the tool that was run.
     *
     * @return  ParamValues containing the values
     *
     * @throws  NoSuchParameterException if no rows are selected.
     */
    public ParamValues convertParams(Collection params, NCWToolData toolData) throws NoSuchParameterException
    {
        assert (params != null) : "params must not be null!";
        assert (toolData != null) : "toolData must not be null!";

        // build the ParamValues
        ParamValues    convertedFields = new ParamValues();

        // Convert each param one at a time...use Nova to get the value from the row
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            Parameter   param = (Parameter) it.next();

            // _missingFields is an instance field that is never cleared, so fields missed by an
            // earlier call on this object are requested again and refilled on later calls.
            populateFieldVals(param.getParamName(), param.getConvert(), convertedFields, toolData);
        }

        // If there were some fields that could not be obtained from the Nova's, then they could 
        // (and should) be located on the Nco Server and sent to the client.
        if (_missingFields.size() > 0)
        {
            // Need to send this collection of Novas to the server, and then obtain it back again.
            // When it comes back, it needs to be slotted into the ParamValues object correctly so
            // that it replaces whatever was previously put into it.
            Nova    paramReqNova = buildParamReqNova(_missingFields);

            // This Nova will contain all of the fields that needed to be located on the server, along with each of 
            // their values, type and serials.
            Nova  fieldsFromServer = sendToServer(paramReqNova, toolData);

            // This runs after every parameter has its local value, so the server's values
            // overwrite the empty placeholders rather than being overwritten by them.
            populateMissingFields(params, convertedFields, fieldsFromServer);
        }

        return convertedFields;
    }


    /**
         * Obtains the parameter value from the current row, labelling them with the correct serial. If a field cannot be 
         * found, then we will add the field to a Map that is to be sent to the server for further conversion with all of the
     * missing serials associated.
     *
     * @param field - the name of the field to be retrieved
     * @param convert - true if conversion is required
     * @param fieldsContainer - the ParamValues that will contain the field and value retrieved
     * @param toolData - object created from the servlet speced containing the tool being run, and all required information.
     *
     * @throws NoSuchParameterException - if no rows are selected
     */
    private void populateFieldVals(String field, boolean convert, ParamValues fieldsContainer, NCWToolData toolData) throws NoSuchParameterException
    {
        assert (field != null) : "field must not be null!";
        assert (fieldsContainer != null) : "fieldsContainer must not be null!";
        assert (toolData != null) : "toolData must not be null!";

        // Obtain all of the rows that are currently selected
        Nova    selRowsNova = getSelectedRows(toolData);

        // This will contain, in a StringBuffer, all of the serials for the current 
        // field, that could not be found in the current Nova.
        StringBuffer    missingSerials = new StringBuffer();

        // Zero selected rows is an error rather than an empty result, so a tool never runs with a
        // parameter that has no value at all.
        if (selRowsNova.getNovaCount() < 1)
            throw (new NoSuchParameterException("Attempted to retrieve field value when there are no selected rows."));

        // For each of the selected rows, obtain the tool parameter param field
        for (int i = 0; i < selRowsNova.getNovaCount(); i++)
        {
            Nova    rowNova = selRowsNova.getNovaAt(i);

            // We should attempt to obtain the field value for the current row for the current field
            Object  objVal = rowNova.getProperty(field, null);
            String  fieldVal = null;
            int     fieldType = -1;

            // We have found the property in the Nova
            if (objVal != null)
            {
                // Obtain the value from the Nova
                fieldVal = convertToStr(objVal);

                // Obtain the value for the type of this parameter
                fieldType = getFieldType(toolData, field);
            }

            // Get the serial for this row to associate with the value we found
            String  serial = "";
            
            try
            {
                // If the row has no Serial, the empty serial is kept, so values from such rows all
                // share the same key in the ParamValues.
                serial = convertToStr(rowNova.getProperty("Serial"));
            }
            catch (NoSuchItemException nsie)
            {
                Utility.printStackTrace(nsie);
            }

            // The value was not found in the Nova, therefore it needs to be sent to the server
            if (fieldVal == null)
            {
                // Add the serial to the list of missing serials for this field
                if (missingSerials.length() > 0)
                    missingSerials.append(",");

                missingSerials.append(serial);
                // A missing value is recorded as an empty string so every selected serial has an
                // entry; the server's value replaces it later in populateMissingFields.
                fieldVal = "";
            }

            // Populate the field with its value (empty if it was missing).
            fieldsContainer.setParamValue(field, fieldVal, serial, convert);

            // Populate the field with its type (-1 if it was missing).
            fieldsContainer.setParamType(field, fieldType, serial, convert);
        }

        // We need to add this field to the missing fields Map
        if (missingSerials.length() > 0)
        {
            // The map is keyed by field name, so a field named by several parameters keeps only
            // the serial list from its latest call; the lists are identical because every call
            // reads the same selected rows.
            _missingFields.put(field, missingSerials.toString());
        }
    }


    /**
     * Returns a Nova representing all of the rows that are currently selected 
     * 
     * @param toolData - the object created from the servletspec - containing all required tool data.
     *
     * @return The Nova representing the selected rows
     */
    private Nova getSelectedRows(NCWToolData toolData)
    {
        TableModel  model = toolData.getTableModel();

        // get the data rows the user has selected
        Nova    rowsNova = model.getSelectedRows();

        assert (rowsNova != null) : "null row Nova!";


        return rowsNova;
    }


    /**
     * Obtains the type for the field
     *
     * @param toolData - object created from the servletspec containing required tool data.
     * @param fieldName - the name of the field for which the type is being sought
     * 
     * @return the field type
     */
    private int getFieldType(NCWToolData toolData, String fieldName)
    {
        return (toolData.getTableModel().getFieldType(fieldName));
    }



    /**
         * Given a map containing fields and their associated serials, this function builds a parameter request
         * Nova with one sub-Nova describing each of those fields.
     * 
         * @param missFieldsMap - map of missing fields and their associated serials.
     *
         * @return a complete Nova which contains one Nova for each of the fields which had serials associated with it
     */
    private Nova buildParamReqNova(Map missFieldsMap)
    {
        // Stores all of the data that is to be returned by this function
        Nova    paramReqNova = new Nova("parameterRequest");

        // For each field that contains at least one serial that could not be found, construct a Nova for it
        // then append it to the correct location in the Nova describing the parameterRequest for the whole 
        // selection
        for (Iterator it = missFieldsMap.keySet().iterator(); it.hasNext();)
        {
            String  fieldName = (String) it.next();
            String  serials = (String) missFieldsMap.get(fieldName);

            Nova   fieldNova = new Nova("field");
            fieldNova.setProperty("name", fieldName);
            // Serials are comma separated, for example "101,102,105" for three rows that lacked
            // the field.
            fieldNova.setProperty("list", serials);

            paramReqNova.addNova(fieldNova);
        }

        return paramReqNova;
    }


    /**
     * Sends the specified params to the server associated with the NCW Server that is connected to the client browser (toolData).
     *
     * @param nova - the parameter request Nova
     * @param toolData - the object created from the servletspec, containing all required data.
     *
     * @return a Nova containing the value for each of the requested serials of each of the requested fields
     */
    protected Nova sendToServer(Nova nova, NCWToolData toolData)
    {
        // create a collection to hold paramReq novas
        Collection  paramReqNovaColl = new ArrayList();
        paramReqNovaColl.add(nova);

        // send the node to the server, get the node back, and return it
        ToolCommsManager commsMgr = new ToolCommsManager();

        // The request is wrapped in a collection of one, and exactly one response Nova is expected
        // back.
        Collection  paramRespNovaColl = commsMgr.sendParamReqToServer(paramReqNovaColl, ((AEL) toolData.getAelApplet()).getContext());
        assert (paramRespNovaColl != null) : "paramRespNovaColl must not be null!";

        // There will only be one Nova in the Collection
        Object[]    paramRespNovas = paramRespNovaColl.toArray();

        // With assertions disabled an empty response throws ArrayIndexOutOfBoundsException here,
        // and any extra responses are ignored.
        assert (paramRespNovas.length == 1) : "paramRespNovas should contain only one Nova!";


        return (Nova) paramRespNovas[0];
    }



    /**
         * Some of the fields could not be obtained from the row Novas, so they had to be obtained from the server. When the server
     * has finished, the fields are returned. This function will populate the convertedFields 
         * ParamValues object with all of the newly retrieved parameters.
     *
     * @param params - the Collection containing all of the Parameters to be converted
     * @param convertedFields - the object to be populated with the field serials, names and values.
     * @param fieldsFromServer - contains one sub-Nova for each of the fields, each of which contain a value for each serial that was specified.
     * 
     */
    private void populateMissingFields(Collection params, ParamValues convertedFields, Nova fieldsFromServer)
    {
        // create a map containing the field name and its Nova.
        Map fieldNNovaMap = prepareRespNova(fieldsFromServer);

        // Iterate through the parameters, filling them in one by one, in the correct order
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            Parameter   param = (Parameter) (it.next());
            String      fieldName = param.getParamName();

            // if this field was missing from the row Novas
            if (_missingFields.containsKey(fieldName))
            {
                boolean convert = param.getConvert();
                
                // Get the Nova containing information on this field
                Nova fieldNova = (Nova) fieldNNovaMap.get(fieldName);

                // A field absent from the server response gives a null fieldNova; its rows then
                // keep the values set earlier.
                if (fieldNova == null)
                {
                    System.err.println("No value received from server for field: " + fieldName);
                    continue;
                }

                try
                {
                    populateParamVals(fieldNova, fieldName, convert, convertedFields);
                }
                catch (NoSuchItemException nsie)
                {
                    Utility.printStackTrace(nsie);
                }
            }
        }
    }



    /**
     * Populates the ParamValues with the values found for each of the serials, in that field, in the Nova passed in.
     *
     * @param fieldNova - contains rows for each of the fields serials, containing the value for that particular serial
     * @param fieldName - the name of the field to populate in the ParamValues
     * @param convert - true if conversion is required
     * @param convertedFields - the ParamValues to be populated.
     *
     * @throws NoSuchItemException - if required items are not found in the Nova passed in.
     */
    private void populateParamVals(Nova fieldNova, String fieldName, boolean convert, ParamValues convertedFields) throws NoSuchItemException
    {
        int fieldType;

        // Obtain the fields type
        try
        {
            // The server sends the type as text or a number; a value that cannot be parsed falls
            // back to -1, the same marker used for a field not found locally.
            fieldType = Integer.parseInt(convertToStr(fieldNova.getProperty("type")));
        }
        catch (NumberFormatException nfe)
        {
            LogFile.println("Invalid field type received from server for field: " + fieldName);
            fieldType = -1;
        }
        catch (NoSuchItemException nsie)
        {
            LogFile.println("Unable to obtain field type for field: " + fieldName);
            fieldType = -1;
        }

        // Obtain all of the values for each of the serials
        for (int i = 0; i < fieldNova.getNovaCount(); i++)
        {
            Nova    itemNova = fieldNova.getNovaAt(i);

            // Get the serial and value for this field
            String  fieldSerial = convertToStr(itemNova.getProperty("serial"));
            // convertToStr asserts a non-null argument, so the null check below only matters when
            // assertions are disabled.
            String  fieldVal = convertToStr(itemNova.getProperty("value"));


            if (fieldVal == null)
            {
                Utility.debug(5, "Received null value from server for field: " + fieldName);
                fieldVal = "";
            }

            // Populate the fields values passed in
            convertedFields.setParamValue(fieldName, fieldVal, fieldSerial, convert);

            // Populate the fields type passed in
            convertedFields.setParamType(fieldName, fieldType, fieldSerial, convert);
        }
    }


    /**
     * Takes the fieldsFromServer Nova, and returns it as a Map of field names to their Novas.
     *
     * @param paramRespNova - The full Nova containing one sub-Nova for each of the fields sent to the server
     *
     * @return a Map from each field name to the Nova representing that field
     */
    private Map prepareRespNova(Nova paramRespNova)
    {
        // We will store the Map containing the name of the field, and it's associated Nova.
        Map fieldNNova = new HashMap();


        try
        {
            for (int i = 0; i < paramRespNova.getNovaCount(); i++)
            {
                // obtain the Nova associated with this field
                Nova    fieldNova = paramRespNova.getNovaAt(i);
                // A missing name stops the loop, so only the fields before the bad entry are
                // mapped.
                String  fieldName = convertToStr(fieldNova.getProperty("name"));

                fieldNNova.put(fieldName, fieldNova);
            }
        }
        catch (NoSuchItemException nsie)
        {
            Utility.printStackTrace(nsie);
        }

        return fieldNNova;
    }



    /**
     * Determines the type of the obj passed in, and returns its value as a String.
     *
     * @param obj - the object to be converted
     *
     * @return the value of that object, converted into a String.
     */
    private String convertToStr(Object obj)
    {
        // Only the listed wrapper types are accepted; any other type throws a RuntimeException
        // instead of falling back to toString.
        assert (obj != null) : "obj must not be null!";


        if (obj instanceof String)
            return ((String) obj);

        else if (obj instanceof Integer)
            return (((Integer) obj).toString());

        else if (obj instanceof Long)
            return (((Long) obj).toString());

        else if (obj instanceof Double)
            return (((Double) obj).toString());

        else if (obj instanceof Float)
            return (((Float) obj).toString());

        else if (obj instanceof Boolean)
            return (((Boolean) obj).toString());

        else if (obj instanceof SortConversionObject)
            return (String.valueOf(((SortConversionObject) obj).intValue()));

        else
            throw (new RuntimeException("Unidentified object type: " + obj));
    }
}
