package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaNavigator;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.tools.parameter.ParamValues;
import com.velvedex.ncw.applet.tools.parameter.Parameter;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * This abstract class is a superclass for all Tools that support
 * the new parameter specification/substitution technique.
 */
public abstract class AbstractTool implements Tool,Runnable 
{
    /** The <code>Map</code> containing all properties relevant to this particular <code>Tool</code> instance. */
    protected Map _propsMap;
    /**
	 * The <code>Map</code> containing NCWVariable Nova objects relevant
	 * to this particular <code>Tool</code> instance.
	 */
    protected Map _varsMap;
    
    /**
	 * The <code>Map</code> containing field Nova objects that will
	 * be sent to the server as action/assign parameters.
	 */
    protected Map _fieldsMap;
    
    /**
	 * The <code>Map</code> containing prompt strings relevant to
	 * this particular <code>Tool</code> instance.
	 */
    protected Map _promptsMap;
    
    /**
	 * The <code>Map</code> that will hold all
	 * variable/field/prompts and their corresponding values.
	 */
    protected Map _paramValsMap;
    
    /**
	 * The structure used to encapsulate all information relevant to
	 * one tool execution.
	 */
    protected NCWToolData _toolData;
    
    /**
	 * The method executing the implementation specific functionality of the
	 * tool.
	 */
    public abstract void execute();
    
    /**
	 * This method returns all variables in this tool.
	 * 
	 * @return Collection a collection of all specified variables, it may be empty...
	 */
    public Collection getVars() 
    {
        // Only Nova-valued entries of _propsMap are scanned for "variable" children.
        ClientLogger.logEntry("AbstractTool", "getVars", null);
        
        Collection varsColl = populateParamObjColl("variable");
        
        assert varsColl != null : "varsColl must not be null!";
        return varsColl;
    }
    
    /**
	 * This method should return fields in this tool. The caller is not
	 * in the position to determine if several property values in the
	 * tool CW have been synchronised into defining one field, or any.
	 * 
	 * @return Collection the collection of all specified fields that are to be sent to
	 *         server, it may be empty...
	 */
    public Collection getFields() {
        ClientLogger.logEntry("AbstractTool", "getFields", null);
        
        Collection fieldsColl = populateParamObjColl("field");
        
        assert fieldsColl != null : "fieldsColl must not be null!";
        return fieldsColl;
    }
    
    /**
	 * This method should extract all prompts in this tool. The caller
	 * is not in the position to determine if several property values
	 * in the tool CW have been synchronised into defining one prompt,
	 * or any.
	 * 
	 * @return Collection the list of all prompts in the tool, it may be empty...
	 */
    public Collection getPrompts() {
        ClientLogger.logEntry("AbstractTool", "getPrompts", null);
        
        Collection promptsColl = populateParamObjColl("prompt");

        assert promptsColl != null : "promptsColl must not be null!";
        return promptsColl;
    }
    
    /**
	 * Determines whether the <code>Tool</code> is enabled or not.
	 * 
	 * @return boolean <code>true</code> if enabled
	 */
    public boolean isEnabled() 
    {
    	return true;
	}
    
    /**
	 * This method replaces the the current tool parameters with the
	 * ones contained in the supplied <code>Map</code>. The format of
	 * the <code>Map</code> argument is: the keys are the prompt names
	 * (<code>String</code>s) and the the values are the prompts'
	 * values (<code>String</code>s.) This method will be used for
	 * replacing all variables, fields and prompts at the same time.
	 * 
	 * @param params the map containing ALL types of parameters and their values, it can be
	 *            empty...
	 */
    public void replaceParams(Map params) 
    {
        ClientLogger.logEntry("AbstractTool", "replaceParams", new Object[] {params});
        
        // The map is stored by reference, not copied. getVar, getField and getPrompt look up the
        // "variable", "field" and "prompt" keys in it and expect a ParamValues for each, so this
        // must be called before any of them.
        _paramValsMap = params;
    }
    
    /**
	 * Sets the <code>NCWToolData</code> instance, which encapsulates
	 * all the tool-relevant data.
	 * 
	 * @param toolData -
	 *            the NCWToolData associated with this particular tool
	 */
    public void setToolData(NCWToolData toolData) {
        assert toolData != null : "toolData must not be null!";
        ClientLogger.logEntry("AbstractTool", "setToolData", new Object[] {toolData});
        
        _toolData = toolData;
    }
    
    /**
	 * Retrieves a String text property value contained in the
	 * <code>textNova</code>.
	 * 
	 * @param textNova
	 *            a Nova that contains the actual property value we want
	 * @return String the string contained in textNova (value ONLY)
	 * @throws NoSuchItemException
	 *             if a property name cannot be found
	 */
    protected String getText(Nova textNova) throws NoSuchItemException 
    {
        assert textNova != null : "null textNova!";
        return convertToStr(textNova.getProperty("data"));
    }
    
    /**
	 * Retrieves a variable value contained in the <code>varNova</code>.
	 * 
	 * @param varNova
	 *            a Nova that contains the actual property value we want
	 * @return String the actual variable value contained in varNova
	 * @throws NoSuchItemException
	 *             if a property name cannot be found
	 */
    protected String getVar(Nova varNova) throws NoSuchItemException 
    {
        assert varNova != null : "null varNova!";
        String varName = convertToStr(varNova.getProperty("name"));
        // We assume that the names of all expected variables are
        // included in _paramValsMap, along with their most recent
        // values (if any)
        ParamValues paramVals = (ParamValues)_paramValsMap.get("variable");
        String var = paramVals.getParamValue(varName, "", 
        									false);
        
        assert var != null : "null var!";
        return var;
    }
    
    /**
	 * Retrieves a field value contained in the <code>fieldNova</code>.
	 * 
	 * @param fieldNova
	 *            a Nova that contains the actual property value we want
	 * @param currSerial
	 *            the serial we are currently processing
	 * @param listInQuotes
	 *            the flag determining whether to enclose field values in
	 *            quotes (<code>true</code>) or not (<code>false></code>.)
	 * @return String  the actual field value contained in fieldNova
	 * @throws NoSuchItemException
	 *             if a property name cannot be found
	 */
    protected String getField(Nova fieldNova, String currSerial,
            				  boolean listInQuotes) throws NoSuchItemException 
    {
        assert fieldNova != null : "null fieldNova!";
        assert currSerial != null : "null currSerial!";
        String fieldName = convertToStr(fieldNova.getProperty("name"));
        // Boolean.valueOf is true only for "true", ignoring case. Any other value, including
        // "yes", counts as false.
        Boolean convert = Boolean.valueOf(convertToStr(fieldNova.getProperty("convert")));
        Boolean list = Boolean.valueOf(convertToStr(fieldNova.getProperty("list")));
        ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
        String fieldValue = "";
        // List fields expand to every selected serial. Any other field takes only the value for
        // currSerial.
        if (list.booleanValue() == true) { // field occurs in 'list'/'assign' and 'foreach'
            fieldValue = getMultipleFields(fieldName, convert.booleanValue(),
            							   listInQuotes);
        } else {
            // leave previous serial number
            fieldValue = getSingleField(fieldName, currSerial, convert.booleanValue());
        }
        
        assert fieldValue != null : "null fieldValue!";
        return fieldValue;
    }
    
    /**
	 * Retrieves multiple instances of a certain field.
	 * 
	 * @param fieldName
	 *            the name of the field we want all instances of
	 * @param convert
	 *            determines whether a 'convert' symbol should be appended
	 *            to <code>fieldName</code> or not.
	 * @param listInQuotes
	 *            the flag determining whether to enclose field values in
	 *            quotes (<code>true</code>) or not (<code>false></code>.)
	 * @return String all the values associated with the supplied
	 *         parameter name (field name), properly separated by commas
	 */
    protected String getMultipleFields(String fieldName, boolean convert,
            					  	   boolean listInQuotes) 
    {
        assert fieldName != null : "null fieldName!";
        ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
        StringBuffer allVals = new StringBuffer();
        // The values are joined in the order of getSerials. For example, the serials A and B with
        // listInQuotes set and a string type give 'A-val','B-val'. With no serials the result is
        // an empty string.
        String[] serials = (String[]) paramVals.getSerials().toArray(new String[0]);
        for (int i = 0; i < serials.length; i++) {
            if (i > 0) 
                allVals.append(",");
            String fieldVal = paramVals.getParamValue(fieldName, serials[i], convert);
            int fieldType = paramVals.getParamType(fieldName, serials[i], convert);
            // only string-typed field values (type 2) get quoted
            if (fieldType == 2 && listInQuotes)
                fieldVal = "'" + fieldVal + "'";
            allVals.append(fieldVal);
        }
        return allVals.toString();
    }
    
    /**
	 * Retrieves a single instance of a certain field.
	 * 
	 * @param fieldName
	 *            the name of the field we want 
	 * @param currSerial
	 *            the serial number of the field we want
	 * @param convert
	 *            determines whether a 'convert' symbol should be
	 *            appended to fieldName or not.
	 * @return String  the value corresponding to the supplied field name
	 *         (<code>fieldName</code>)
	 */
    protected String getSingleField(String fieldName, String currSerial, boolean convert) 
    {
        assert fieldName != null : "null fieldName!";
        assert currSerial != null : "null currSerial!";
        ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
        String fieldValue = paramVals.getParamValue(fieldName, currSerial, convert);
        assert fieldValue != null : "null fieldValue!";
        return fieldValue;
    }
    
    /**
	 * Retrieves a prompt string contained in the
	 * <code>promptNova</code>.
	 * 
	 * @param promptNova
	 *            a Nova that contains the actual property value we want
	 * @return String  the actual prompt string contained in promptNova
	 * @throws NoSuchItemException
	 *             if a property name cannot be found
	 */
    protected String getPrompt(Nova promptNova) throws NoSuchItemException 
    {
        assert promptNova != null : "null promptNova!";
        String promptName = convertToStr(promptNova.getProperty("name"));
        String promptInsert = convertToStr(promptNova.getProperty("insert"));
        // A prompt is converted only when insert is exactly "label", which matches the rule in
        // extractConvSpecifier.
        boolean promptInsBool = promptInsert.equals("label");
        // We assume that the names of all expected prompts are
        // included in _paramValsMap, along with their most recent
        // values (if any)
        ParamValues paramVals = (ParamValues)_paramValsMap.get("prompt");
        String prompt = paramVals.getParamValue(promptName, "", 
        									    promptInsBool);
        assert prompt != null : "null prompt!";
        return prompt;
    }
    
    /**
	 * This convenience method returns the serial numbers associated
	 * with the selected rows in the current table. If no rows have
	 * been selected, this method returns an array holding one empty string.
	 * 
	 * @return String[]  the array of serials; an empty elem. array if no rows have been
	 *         selected
	 */
    protected String[] getSerials() 
    {
        Nova rows = getSelRows();
        assert rows != null : "rows must not be null!";
        int numOfRows = rows.getNovaCount();
        // The caller always gets at least one element. With no selection, the single empty serial
        // still lets a tool run once.
        String[] serials = { "" }; // at least one elem. expected
        if (numOfRows > 0) {
            // Unless 'foreach' is true, only the first selected
            // (top-most) row is used; all the other rows are ignored
            if (!forEachIsTrue())
                numOfRows = 1;

            serials = new String[numOfRows];
        }

        try {
            for (int i = 0; i < numOfRows; i++) {
                Nova selRow = rows.getNovaAt(i);
                serials[i] = convertToStr(selRow.getProperty("Serial"));
            }
        } catch (NoSuchItemException nsie) {
            ClientLogger.logException(nsie);
        }
        return serials;
    }
    
    /**
	 * Retrieves the selected rows in the installed tableModel.
	 * 
	 * @return Nova the selected rows (i.e. all alarm data contained in those rows). The
	 *         Nova will be empty (but not <code>null</code>) if no rows have been
	 *         selected. The caller will be expected to handle this by calling
	 *         <code>getNovaCount()</code> on the return value.
	 */
    private Nova getSelRows() {
        assert this._toolData != null : "_toolData has not been set!";
        TableModel tblModel = _toolData.getTableModel();
        assert tblModel != null : "tblModel must not be null!";
        Nova rowsNova = tblModel.getSelectedRows();
        assert rowsNova != null : "null row Nova!";
        return rowsNova;
    }
    
    /**
	 * Checks whether the 'foreach' property has the value of
	 * <code>true></code>.
	 * 
	 * @return boolean <code>true</code> if set to <code>true></code>
	 */
    private boolean forEachIsTrue() {
        // A missing "foreach" key gives null, and Boolean.valueOf(null) returns false, so only one
        // row is used.
        String foreach = (String) _propsMap.get("foreach");

        return Boolean.valueOf(foreach).booleanValue();
    }
    
    /**
	 * Returns the parameter objects of the supplied type as a <code>Collection</code>.
	 * 
	 * @return Collection  the desired collection; empty if the properties
	 *         do not contain any parameters of that type
	 */
    private Collection populateParamObjColl(String paramType) 
    {
        assert paramTypeIsValid(paramType) : "Invalid paramType!";
        // The key is name plus convert, so the same parameter found in several properties
        // collapses into one entry, while the converted and unconverted forms of one name stay
        // apart. Iteration order follows the HashMap, not the order of the properties.
        Map paramObjMap = new HashMap();
        Iterator it = _propsMap.values().iterator();
        while (it.hasNext()) {
            Object paramMapVal = it.next();
            if (paramMapVal instanceof Nova) {
                Nova param = (Nova) paramMapVal;
                Collection paramNovaList = extractParamsList(paramType, param);
                extractParam(paramNovaList, paramObjMap, paramType);
            }
        }
        return paramObjMap.values();
    }
    /**
	 * Extract params from paramNova and insert them into paramObjMap.
	 * 
	 * @param paramNovaList
	 *            the Nova list that contains various parameter Nova
	 * @param paramObjMap
	 *            the map where the parameter objects will be stored
	 * @param paramType
	 *            the string denoting the type of parameter (e.g. "prompt")
	 */
    private void extractParam(Collection paramNovaList, Map paramObjMap, String paramType)
    {
        assert paramNovaList != null : "null paramNovaList!";
        assert paramObjMap != null : "null paramObjMap!";
        assert paramTypeIsValid(paramType) : "Invalid method parameter(s)!";
        Iterator it = paramNovaList.iterator();
        while (it.hasNext()) {
            String paramName = "";
            String convert = "";
            Nova paramNova = (Nova)it.next();
            try {
                // If "name" is missing, the entry is still stored, with an empty name and an empty
                // convert. That empty convert would then fail the isBoolean assertion in
                // createParamObj when assertions are enabled.
                paramName = convertToStr(paramNova.getProperty("name"));
                convert = extractConvSpecifier(paramNova, paramType);
            } catch (NoSuchItemException nsie) {
                ClientLogger.logException(nsie);
            }
            // Parameter names should be unique as far as
            // Map keys are concerned
            paramObjMap.put(paramName + convert, createParamObj(paramName, convert));
        }
    }
    
    /**
	 * Extracts the convert specifier, depending on the parameter type.
	 * 
	 * @param paramNova
	 *            the Nova that contains the parameter (/string)
	 * @param paramType
	 *            the string denoting the type of parameter (e.g.
	 *            "variable")
	 * @return String <code>true</code> if the parameter contains a
	 *         convert symbol, otherwise <code>false</code>
	 * @throws NoSuchItemException
	 *             if a parameter didn't exist or was not set
	 */
    private String extractConvSpecifier(Nova paramNova, String paramType) throws NoSuchItemException 
    {
        assert paramNova != null : "paramNova must not be null!";
        assert paramTypeIsValid(paramType) : "Invalid paramType!";
        String convert = "";
        if ("variable".equals(paramType)) {
            // Variables never carry a convert symbol, so they always map to "false".
            convert = "false"; // no convert symbols in variables
        } else if ("field".equals(paramType)) {
            // A field's convert value is taken as written, so it must itself be "true" or "false"
            // for the assertion below to hold.
            convert = convertToStr(paramNova.getProperty("convert"));
        } else if ("prompt".equals(paramType)) {
            String insert = convertToStr(paramNova.getProperty("insert"));
            // as far as prompts are concerned, only
            // the 'label' property will
            // make NCW append the convert symbol
            if ("label".equals(insert)) {
                convert = "true";
            } else {
                convert = "false";
            }
        }
        assert isBoolean(convert) : "Invalid convert value!";
        return convert;
    }
	
	/**
	 * Creates a new parameter object.
	 * 
	 * @param paramName
	 *            the new parameter name
	 * @param convert
	 *            the corresponding 'convert' value
	 * @return Parameter  the associated parameter object
	 */
    private Parameter createParamObj(String paramName, String convert) 
    {
        assert paramName != null : "null paramName!";
        assert isBoolean(convert) : "Invalid convert value!";
        Parameter param = new Parameter();
        
        param.setParamName(paramName);
        
        param.setConvert(Boolean.valueOf(convert));
        
        return param;
    }	
    
    /**
	 * Retrieves the list of parameters of the given type in the supplied
	 * Nova. The list will be empty if the Nova does not contain any such
	 * parameters.
	 * 
	 * @param paramType
	 *            the string denoting the type of parameter
	 * @param nova
	 *            the current Nova
	 * @return Nova list the list of all matching parameters in the supplied Nova
	 */
    private List extractParamsList(String paramType, Nova nova) 
    {
        assert paramTypeIsValid(paramType) : "Invalid paramType!";
        assert nova != null : "nova must not be null!";
        List paramsList = null;
        NovaNavigator navigator = NovaNavigator.getInstance();
        try {
            // The parameter type is used directly as an XPath expression over the Nova, so it
            // selects the child elements with that name. A parse or evaluation failure yields an
            // empty list rather than an exception.
            XPath paramsXPath = navigator.parseXPath(paramType);
            paramsList = (List)paramsXPath.evaluate(nova);
        } catch (JaxenException je) {
            ClientLogger.logException(je);
            paramsList = new ArrayList();
        }
        // This check runs only when assertions are enabled. Without it, a non-Nova element would
        // surface as a ClassCastException in extractParam.
        assert paramsList.isEmpty() || listElemIsNova(paramsList) : "Non-Nova elements in paramsList!";
        return paramsList;
    }
    
    /**
	 * Determines whether all elements in the supplied list are
	 * <code>Nova</code>s.
	 * 
	 * @param list
	 *            a non-empty list
	 * @return boolean  <code>true</code> if all elements in the list are
	 *         <code>Nova</code>s
	 */
    private boolean listElemIsNova(List list) 
    {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (!(it.next() instanceof Nova)) 
                return false;
        }
        return true;
    }	
	
	/**
	 * Checks if the supplied new parameter type is valid.
	 * 
	 * @param paramType the string representing the new paramter type
	 * @return boolean <code>true</code> if the parameter type is valid, otherwise
	 *         <code>false</code>
	 */
    private boolean paramTypeIsValid(String paramType) 
    {
        return (paramType != null) 
        		&& (paramType.equals("variable") 
        				|| paramType.equals("field") 
        				|| paramType.equals("prompt"));
    }	
	
	/**
	 * Checks if the supplied string represents a <code>boolean</code>
	 * value.
	 * 
	 * @param booleanStr the string to be checked
	 * @return boolean <code>true</code> if the string is "true" or "false"
	 *         (ignoring case), otherwise <code>false</code>
	 */
    private boolean isBoolean(String booleanStr) {
        if (("true".equalsIgnoreCase(booleanStr)) || 
        	("false".equalsIgnoreCase(booleanStr)))
            return true;
        return false;
    }

    /**
	 * Retrieves the properties Map associated with this tool instance
	 *  
	 * @return Map the pregenerated properties map
	 */
	protected Map getPropsMap()
	{
		return _propsMap;
	}		
	
	/**
	 * Converts the specified object to a corresponding <code>String</code>
	 * object.
	 * 
	 * @param obj an object that is presumed to be <code>String</code>,
	 * <code>Integer</code>, <code>Long</code>, <code>Double</code>,
	 * <code>Float</code> or <code>Boolean</code>
	 * @return String the equivalent <code>String</code> representation of <code>obj</code>
	 */
	protected String convertToStr(Object obj)
	{
		assert obj != null : "obj must not be null!";
		
		// Only these wrapper types are supported. Any other type, such as a Nova or a Short,
		// throws a RuntimeException.
		if (obj instanceof String)
			return (String)obj;
		else if (obj instanceof Integer)
			return ((Integer)obj).toString();
		else if (obj instanceof Long)
			return ((Long)obj).toString();
		else if (obj instanceof Double)
			return ((Double)obj).toString();
		else if (obj instanceof Float)
			return ((Float)obj).toString();
		else if (obj instanceof Boolean)
			return ((Boolean)obj).toString();
		else 
			throw new RuntimeException("Unidentified object type: " + obj.getClass());
	}
	
}
