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

public class WorkspaceTool extends AbstractTool
{
	public static final String ITM_SITNAME_EXTSLOT = "AlertKey";

	public static final String ITM_SITORIGIN_EXTSLOT = "Node";

	public static final String ITM_SITDISPITEM_EXTSLOT = "ITMDisplayItem";

	/**
	 * A constructor that takes the properties, variables and field parameters.
	 *
	 * @param propsMap The tool's properties.
	 * @param varsMap The tool's variables.
	 * @param fieldsMap The tool's fields.
	 * @param promptsMap The tool's prompts.
	 */
	WorkspaceTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap)
	{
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
	 * Starts the tool in a separate thread.
	 */
	public void execute()
	{
		Thread toolThread = new Thread(this);
		toolThread.start();
	}

	/***************************************************************************
	 * Performs the execution of the tool and controls the process. It also
	 * calls methods so that the data from the tool is sent to the correct place
	 * depending on the execution method for this tool.
	 */
	public void run()
	{
		ClientLogger.log( 2, "Starting Workspace Tool execution thread.");

		Nova method = (Nova) _propsMap.get("method"); //$NON-NLS-1$

		try
		{
			if ( "locateEventResultsWorkspace".equals( method.getProperty( "name")))
			{
				runEventResultsTool();
			}
			else
			{
				ClientLogger.log( 0, "Unsupported execution method: {0}", new Object[]{method});
			}
		}
		catch (Exception e)
		{
			ClientLogger.logException(e);
		}
	}

	/**
	 * Collects the situation details from the parameters and notifies the
	 * applet's ITM communication listeners.
	 */
	private void runEventResultsTool()
	{
		ClientLogger.log( 2, "Running locateEventResultsWorkspace ");
		Collection commands = constructParam();
		String situationName = null;
		String situationSource = null;
		String displayItem = null;

		Hashtable props = new Hashtable(3);

		Iterator it = commands.iterator();
		while (it.hasNext() == true)
		{
			Map nvpMap = (Map) it.next();

			situationName = (String) nvpMap.get( ITM_SITNAME_EXTSLOT);
			if (situationName != null)
			{
				props.put( "Situation Name", situationName);
			}
			situationSource = (String) nvpMap.get( ITM_SITORIGIN_EXTSLOT);
			if (situationSource != null)
			{
				props.put( "Situation Source", situationSource);
			}
			displayItem = (String) nvpMap.get( ITM_SITDISPITEM_EXTSLOT);
			if (displayItem != null)
			{
				props.put( "Display Item", displayItem);
			}
		}

		try
		{
			((AEL) _toolData.getAelApplet()).notifyAELITMCommListeners( new AELITMCommEvent( 2, props));
		}
		catch (Exception e)
		{
			ClientLogger.logException(e);
		}
	}

	/***************************************************************************
	 * Constructs the parameter part of the command sent to the server.
	 *
	 * @return A <code>Collection</code> of name/value maps for running this tool once.
	 */
	protected Collection constructParam()
	{
		Nova paramsNova = (Nova) _propsMap.get("parameter"); //$NON-NLS-1$

		/***********************************************************************
		 * Construct the part of the command based on the parameters settings.
		 */
		Collection paramColl = constructParamPart(paramsNova);

		return paramColl;
	}

	/***************************************************************************
	 * Method that is used to create the parameter part of the command for the
	 * tool based on the parameters nova. It also takes serials into account and
	 * populates the single line commands with the correct information.
	 *
	 * @param toolPropNova nova for the tool nova.
	 * @return A <code>Collection</code> of name/value maps for running this tool once.
	 */
	protected Collection constructParamPart(Nova toolPropNova)
	{
		assert (toolPropNova != null) : "toolPropNova must not be null!";

		Collection paramColl = new ArrayList();

		/*
		 * Only the first system serial number is used.
		 */
		String[] tentativeSerials = getSerials();
		String[] serials;
		if (tentativeSerials.length > 0)
		{
			serials = new String[1];
			serials[0] = tentativeSerials[0];
		}
		else
		{
			serials = tentativeSerials;
		}

		try
		{

			/*******************************************************************
			 * loop through serial numbers and construct the command.
			 */
			for (int i = 0; i < serials.length; i++)
			{
				String serial = serials[i];
				String cmdStr = "";

				for (int j = 0; j < toolPropNova.getNovaCount(); j++)
				{
					Nova nova = toolPropNova.getNovaAt(j);
					Map nvpMap = new HashMap();
					getParamPart(nova, serial, nvpMap);
					paramColl.add(nvpMap);
				}
			}

		}
		catch (NoSuchItemException nsie)
		{
			ClientLogger.logException(nsie);
		}

		return paramColl;
	}

	/***************************************************************************
	 * A method that is called for a nova element. It is used to determine what
	 * type of nova it is and then to put the value of this item into the map
	 * appropriately.
	 *
	 * @param nova the nova to check the type of and construct command.
	 * @param currSerial the current system serial number.
	 * @param nvpMap the map receiving the name and value of the item.
	 * @throws NoSuchItemException
	 */
	private void getParamPart(Nova nova, String currSerial, Map nvpMap) throws NoSuchItemException
	{
		assert (nova != null) : "null nova!";
		assert (currSerial != null) : "null currSerial!";

		String novaType = nova.getType();
		String paramStr = null;

		if (novaType.equals("text"))
		{ //$NON-NLS-1$
			nvpMap.put("text", getText(nova));
		}
		else
		if (novaType.equals("variable"))
		{ //$NON-NLS-1$
			nvpMap.put(nova.getProperty("name"), getVar(nova));
		}
		else
		if (novaType.equals("field"))
		{ //$NON-NLS-1$
			nvpMap.put(nova.getProperty("name"), getField(nova, currSerial, false));
		}
		else
		if (novaType.equals("prompt"))
		{ //$NON-NLS-1$
			nvpMap.put(nova.getProperty("name"), getPrompt(nova));
		}
		else
		{
			ClientLogger.log( 0, "WorkspaceTool", "getParamPart", "Unidentified component found in Workspace tool: {0}", new Object[]{novaType});
		}
	}

	/***************************************************************************
	 * This method is called when a field nova is encountered in the
	 * constructParamPart method. It obtains information regarding what serial
	 * numbers to retrieve, whether to convert the fields and constructs
	 * appropriate fields as specified by the nova.
	 *
	 * @param fieldNova the field nova being encountered and to construct the
	 *            command.
	 * @param currSerial the current system serial number.
	 * @throws NoSuchItemException
	 * @return A <code>String</code> representing the part of the field
	 *         parameters constructed for the part.
	 *
	 */
	protected String getField(Nova fieldNova, String currSerial, boolean listInQuotes)
			throws NoSuchItemException
	{
		assert fieldNova != null : "null fieldNova!";
		assert currSerial != null : "null currSerial!";

		String fieldValue = null;
		String fieldName = convertToStr(fieldNova.getProperty( "name"));
		Boolean convert = Boolean.valueOf(convertToStr(fieldNova.getProperty( "convert")));
		Boolean list = Boolean.valueOf(convertToStr(fieldNova.getProperty( "list")));
		Boolean forEach = Boolean.valueOf((String) _propsMap.get( "foreach"));
		Boolean winForEach = Boolean.valueOf((String) _propsMap.get( "windowforeach"));
		ParamValues paramVals = (ParamValues) _paramValsMap.get( "field");

		if (list && forEach && !winForEach)
		{
			fieldValue = getMultipleFields(fieldName, convert, listInQuotes);
		}
		else
		{
			fieldValue = getSingleField(fieldName, currSerial, convert);
		}
		assert fieldValue != null : "null fieldValue!";

		return fieldValue;
	}

	/***************************************************************************
	 * Returns the property map.
	 */
	protected Map getPropsMap()
	{
		return _propsMap;
	}

	/**
	 * Get the datasource param for this tool
	 */
	private String getDataSource()
	{
		return "datasource=" + _toolData.getDataSource();
	}

	/***************************************************************************
	 * This method is called when a field nova is encountered to get the
	 * conversions of the fields. It is used to obtain the field and the
	 * conversion together.
	 *
	 * @param fieldNova the field nova being encountered and to construct the
	 *            conversions.
	 * @param currSerial the current system serial number.
	 * @throws NoSuchItemException
	 * @return A <code>String</code> representing the conversion part of the
	 *         field parameters constructed for the part.
	 */
	private String getConv(Nova fieldNova, String currSerial)
			throws NoSuchItemException
	{
		assert fieldNova != null : "null fieldNova!";
		assert currSerial != null : "null currSerial!";

		String fieldName = convertToStr(fieldNova.getProperty( "name"));
		Boolean convert = Boolean.valueOf(convertToStr(fieldNova.getProperty( "convert")));
		Boolean list = Boolean.valueOf(convertToStr(fieldNova.getProperty( "list")));
		Boolean forEach = Boolean.valueOf((String) _propsMap.get( "foreach"));
		Boolean winForEach = Boolean.valueOf((String) _propsMap.get( "windowforeach"));
		ParamValues fieldVals = (ParamValues) _paramValsMap.get( "field");
		String convStr = "";
		if (list && forEach && !winForEach)
		{
			convStr = getMultipleConvs(fieldName, convert);
		}
		else
		{
			convStr = getSingleConv(fieldName, currSerial, convert);
		}

		return convStr;
	}

	/**
	 * Gets the multiple converion corresponding to the fields specified by
	 * fieldName.
	 */
	private String getMultipleConvs(String fieldName, boolean convert)
	{
		assert fieldName != null : "null fieldName!";

		ParamValues paramVals = (ParamValues) _paramValsMap.get( "field");
		StringBuffer allConvs = new StringBuffer();
		Map convMap = getConvMap(fieldName, _toolData.getDataSource());

		// No conversions available.
		if (convMap.size() < 1)
			return "";

		String[] serials = (String[]) paramVals.getSerials().toArray(new String[0]);
		for (int i = 0; i < serials.length; i++)
		{
			String fieldVal = paramVals.getParamValue(fieldName, serials[i], convert);
			String convStr = "";
			String fieldConv = (String) convMap.get(fieldVal);
			if (fieldConv != null)
			{
				convStr = fieldConv;

				if (allConvs.length() > 0)
				{
					allConvs.append(",");
				}
				allConvs.append(convStr);
			}
		}

		if (allConvs.length() > 0)
		{
			allConvs.insert(0, "CONVERSION.%$selected_rows." + fieldName + "=");
		}
		return allConvs.toString();
	}

	/**
	 * This method is called when a field nova is encountered to get a single
	 * conversion.
	 */
	private String getSingleConv(String fieldName, String currSerial,
			boolean convert)
	{
		assert fieldName != null : "null fieldName!";
		assert currSerial != null : "null currSerial!";

		ParamValues paramVals = (ParamValues) _paramValsMap.get( "field");
		String fieldValue = paramVals.getParamValue(fieldName, currSerial, convert);
		Map convMap = getConvMap(fieldName, _toolData.getDataSource());

		if (convMap.size() < 1)
			return "";

		String fieldConv = (String) convMap.get(fieldValue);
		String convStr = "";
		if (fieldConv != null)
		{
			convStr = "CONVERSION.$selected_rows." + fieldName + "=" + fieldConv;
		}

		return convStr;
	}

	/**
	 * Returns the conversion map for the field, or an empty map if none is
	 * stored.
	 */
	private Map getConvMap(String fieldName, String dataSource)
	{
		assert fieldName != null : "null fieldName!";
		assert dataSource != null : "null dataSource!";

		SingletonManager singlMgr = StoreSingletonManager.getInstance();
		ConversionStore convStore = (ConversionStore) singlMgr.getSingleton("convStore");
		Map convMap = convStore.getConversionMap(fieldName, _toolData.getDataSource());
		if (convMap == null)
		{
			ClientLogger.log( 2, "WorkspaceTool", "getConvMap", "convMap is null.");
			convMap = new HashMap();
		}

		return convMap;
	}
}
