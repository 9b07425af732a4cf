package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description of PromptStore implementation.
 * 
 */
public class PromptStoreImpl implements PromptStore {

	/**
	 * Map of the prompt maps in each of the dataSources.
	 */
	private Map _dataSourcePromptMaps = new HashMap();

	/**
	 * @see com.velvedex.ncw.applet.tools.store.PromptStore#getPromptMap(java.lang.String,
	 *      java.lang.String)
	 */
	public Map getPromptMap(String promptName, String dataSource) {
		assert promptName != null : "null promptName!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("PromptStoreImpl", "getPromptMap", new Object[]{promptName, dataSource});
	
		Map map = null;
		
		// Obtain prompt Maps in supplied dataSource.
		Map promptMaps = (Map) _dataSourcePromptMaps.get(dataSource);

		// Obtain prompt choices Map for supplied prompt name.
		if (promptMaps != null) {
			// Returns the stored map itself, so changes by the caller alter the cached choices.
			map = (Map) promptMaps.get(promptName);
		}

		// Return empty Map if problems finding relevant prompt Map.
		if (map == null)
			map = new LinkedHashMap();

		return map;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.PromptStore#storePrompt(Nova,
	 *      String)
	 */
	public void storePrompt(Nova promptNova, String dataSource)
			throws CannotStoreParameterException {
		assert promptNova != null : "null promptNova!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("PromptStoreImpl", "storePrompt", new Object[]{promptNova.getType(), dataSource});

		// Check promptNova to see if it is of expected type and if it has result "ok".
		checkNova("prompt", promptNova);

		// Obtain prompt name and create promptMap.
		String promptName = null;
		// If name or first child lookup fails, nothing is stored and any existing choices for this
		// prompt stay.
		Map promptMap = null;

		try {
			// Obtain prompt name.
			promptName = (String) promptNova.getProperty("name");

			// Obtain parent Nova whose children are choice Nova.
			Nova choicesNova = promptNova.getNovaAt(0);

			// Create the choice map.
			promptMap = createPromptMap(choicesNova);
		} catch (NoSuchItemException nsie) {
			ClientLogger.logException(nsie);
			return;
		}

		// Obtain prompt Maps for specified dataSource or create a new empty Map if necessary.
		Map promptMaps = (Map) _dataSourcePromptMaps.get(dataSource);

		// The first prompt for a dataSource creates its map; later prompts are added to the same
		// one.
		if (promptMaps == null)
			promptMaps = new HashMap();

		// Store prompt choices Map in prompt Maps against prompt name.
		promptMaps.put(promptName, promptMap);

		// Cache prompt Maps in map against specified dataSource.
		_dataSourcePromptMaps.put(dataSource, promptMaps);
	}

	/**
	 * Creates the prompt choices Map with the specified choicesNova.
	 * 
	 * @param choicesNova
	 *            the choices Nova.
	 * @return the choices Map.
	 */
	private Map createPromptMap(Nova choicesNova)
			throws NoSuchItemException {
		assert choicesNova != null : "null choicesNova!";

		// Create and populate the prompt choices Map.
		Map promptMap = new LinkedHashMap();

		// A LinkedHashMap keeps choices in server order, e.g. values "a","b","c" stay in that
		// order for display.
		for (int i = 0; i < choicesNova.getNovaCount(); i++) {
			Nova itemNova = choicesNova.getNovaAt(i);

			// Create the prompt option Map.
			String promptVal = (String) itemNova.getProperty("value");
			String promptLabel = (String) itemNova.getProperty("label");
			// A repeated value overwrites the earlier label but keeps its first position in the
			// order.
			promptMap.put(promptVal, promptLabel);
		}

		return promptMap;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.PromptStore#clearMaps()
	 */
	public void clearMaps() {
		_dataSourcePromptMaps.clear();
		ClientLogger.log(2, "PromptStoreImpl", "clearMaps",
				"Prompt maps cleared.");
	}

	/**
	 * Checks Nova to see if it is of expected type and if it has result "ok".
	 * 
	 * @param expNovaType
	 *            the type we expect the Nova to be.
	 * @param nova
	 *            the Nova to check.
	 * @throws CannotStoreParameterException
	 *             if the Nova is not of expected type or does not have "ok"
	 *             result.
	 */
	private void checkNova(String expNovaType, Nova nova)
			throws CannotStoreParameterException {
		assert expNovaType != null : "null expNovaType!";
		assert nova != null : "null nova!";

		// Throw CannotStoreParameterException if Nova not of correct type.
		String novaType = nova.getType();
		if (!expNovaType.equals(novaType))
			throw new CannotStoreParameterException("Incorrect Nova type: "
					+ novaType);

		// Throw CannotStoreParameterException if bad response.
		String respStatus = (String) nova.getProperty("result", "notOk");
		if (!"ok".equals(respStatus))
			throw new CannotStoreParameterException(
					"Received bad parameter response result: " + respStatus);
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.PromptStore#resync(java.util.Collection,
	 *      ToolCommsManager, String)
	 */
	public void resync(Collection promptNamesColl,
			ToolCommsManager commsMgr, String dataSource) {
		assert promptNamesColl != null : "null promptNamesColl!";
		assert commsMgr != null : "null commsMgr!";
		ClientLogger.logEntry("PromptStoreImpl", "resync", new Object[]{promptNamesColl, commsMgr, dataSource});

		// Create parameterRequest Nova and add a named prompt Nova for each
		// prompt name to the request.
		Nova promptParamReqNova = createParamReq(promptNamesColl);
		ClientLogger.log(2, "PromptStoreImpl", "resync",
				"promptParamReqNova:\n{0}", new Object[]{promptParamReqNova});

		// Add promptParamReqNova to paramReqColl.
		Collection paramReqColl = new ArrayList();
		paramReqColl.add(promptParamReqNova);

		// Send the request.
		Collection promptRespColl = commsMgr.sendParamReqToServer(paramReqColl,
				dataSource);
		assert promptRespColl != null: "null promptRespColl!";

		// Unpack promptRespNova.
		Nova paramRespNova = unpackRespColl(promptRespColl);
		ClientLogger.log(2, "PromptStoreImpl", "resync",
				"paramRespNova:\n{0}", new Object[]{paramRespNova});

		// Clear prompt maps for supplied dataSource.
		_dataSourcePromptMaps.put(dataSource, new HashMap());

		// Store all the prompts in the response.
		try {
			// One bad prompt ends the loop via the catch below, so later prompts in the response
			// are not stored.
			for (int i = 0; i < paramRespNova.getNovaCount(); i++) {
				Nova promptNova = paramRespNova.getNovaAt(i);
				storePrompt(promptNova, dataSource);
			}
		} catch (CannotStoreParameterException cspe) {
			ClientLogger.logException(cspe);
		}

	}

	/**
	 * Creates a parameterRequest Nova containing named prompt Nova.
	 * 
	 * @param promptNamesColl
	 *            the prompt names.
	 * @return the parameterRequest Nova containing named prompt Nova.
	 */
	private Nova createParamReq(Collection promptNamesColl) {
		assert promptNamesColl != null : "null promptNamesColl!";

		// Create the parameterRequest Nova.
		Nova paramReqNova = new Nova("parameterRequest");

		// Add all the named prompt Nova.
		Iterator it = promptNamesColl.iterator();
		while (it.hasNext()) {
			String promptName = (String) it.next();

			// Create promptNova.
			Nova promptNova = new Nova("prompt");
			promptNova.setProperty("name", promptName);

			// Add promptNova to paramReqNova.
			paramReqNova.addNova(promptNova);
		}

		return paramReqNova;
	}

	/**
	 * Unpacks the parameter response Nova from the Nova Collection.
	 * 
	 * @param paramRespColl
	 *            the Collection containing the parameter response Nova.
	 * @return the response Nova.
	 */
	private Nova unpackRespColl(Collection paramRespColl) {
		assert paramRespColl != null : "null paramRespColl!";

		Object[] paramRespNovas = paramRespColl.toArray();
		// Unlike MenuStoreImpl, an empty collection is not handled; index 0 then throws
		// ArrayIndexOutOfBoundsException.
		assert paramRespNovas.length == 1 
			: "paramRespNovas should contain only one Nova!";

		return (Nova) paramRespNovas[0];
	}
}
