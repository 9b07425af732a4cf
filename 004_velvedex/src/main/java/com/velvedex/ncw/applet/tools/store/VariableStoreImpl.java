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
 * Description of VariableStore implementation.
 * 
 */
public class VariableStoreImpl implements VariableStore {

	/**
	 * Map of the variable maps in each of the dataSources.
	 */
	private Map _dataSourceVarMaps = new HashMap();

	/**
	 * @see com.velvedex.ncw.applet.tools.store.VariableStore#getVar(java.lang.String,
	 *      java.lang.String)
	 */
	public String getVar(String var, String dataSource) {
		assert var != null : "null var!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("VariableStoreImpl", "getVar", new Object[]{var, dataSource});
		
		// Obtain variables Map in specified dataSource.
		Map varsMap = (Map) _dataSourceVarMaps.get(dataSource);
		
		// Return value for this variable.
		if (varsMap != null) {
			// Returns null both for an unknown variable and for a dataSource with no stored
			// variables.
			return (String)varsMap.get(var);			
		}
		
		return null;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.VariableStore#clearVars()
	 */
	public void clearVars() {
		_dataSourceVarMaps.clear();
		ClientLogger.log(2, "VariableStoreImpl", "clearVars",
				"Variable maps cleared.");
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.VariableStore#storeAllVars(Nova, 
	 *     String)
	 */
	public void storeAllVars(Nova varContainer, String dataSource)
			throws CannotStoreParameterException {
		assert varContainer != null : "null varContainer!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("VariableStoreImpl", "storeAllVars", new Object[]{varContainer.getType(), dataSource});

		// Check varContainer to see if it is of expected type.
		checkNova("allVariables", varContainer);

		// Initialise variables map for specified dataSource.
		_dataSourceVarMaps.put(dataSource, new HashMap());

		// Iterate through container Nova and leverage storeVar(Nova, String) method.
		for (int i = 0; i < varContainer.getNovaCount(); i++) {
			// A failed check on one variable throws out of the loop, leaving only the variables
			// stored before it.
			storeVar(varContainer.getNovaAt(i), dataSource);
		}
	}

	/**
	 * Stores supplied variable Nova in this VariableStore for specified 
	 * dataSource.
	 * 
	 * @param varNova The Nova containing the variable information.
	 * @param dataSource The dataSource to which the variable pertains.
	 * @throws CannotStoreParameterException if Nova cannot be stored.
	 */
	protected void storeVar(Nova varNova, String dataSource)
			throws CannotStoreParameterException {
		assert varNova != null : "null varNova!";
		assert dataSource != null : "null dataSource!";
		
		checkNova("variable", varNova); // Check varNova to see if it is of expected type.

		// Obtain variables map for specified dataSource.
		Map varMap = (Map) _dataSourceVarMaps.get(dataSource);

		// Reached only when storeVar is called directly without storeAllVars; a new map is created
		// then.
		if (varMap == null)
			varMap = new HashMap();

		String varName = null;
		String varVal = null;

		try {
			// Obtain variable name and value.
			varName = (String) varNova.getProperty("name");
			varVal = (String) varNova.getProperty("value");
		} catch (NoSuchItemException nsie) {
			ClientLogger.logException(nsie);
			// A variable missing name or value is skipped and the rest continue.
			return;
		}

		// Store variable in map against dataSource.					
		varMap.put(varName, varVal);
		_dataSourceVarMaps.put(dataSource, varMap);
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
					"Received bad parameter request result: " + respStatus);
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.VariableStore#resync(ToolCommsManager,
	 *      String)
	 */
	public void resync(ToolCommsManager commsMgr, String dataSource) {
		assert commsMgr != null : "null commsMgr!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("VariableStoreImpl", "resync", new Object[]{commsMgr, dataSource});

		// Create parameterRequest Nova wrapping an allVariables Nova.
		Nova paramReqNova = createParamReq();
		ClientLogger.log(2, "VariableStoreImpl", "resync",
				"paramReqNova:\n{0}", new Object[]{paramReqNova});

		// Create paramReqColl and add paramReqNova to it.
		Collection paramReqColl = new ArrayList();
		paramReqColl.add(paramReqNova);

		// Send the request.
		Collection paramRespColl = commsMgr.sendParamReqToServer(paramReqColl,
				dataSource);
		assert paramRespColl != null : "null paramRespColl!";

		// Unpack paramRespNova
		Nova paramRespNova = unpackRespColl(paramRespColl);
		ClientLogger.log(2, "VariableStoreImpl", "resync",
				"paramRespNova:\n{0}", new Object[]{paramRespNova});

		// Get the allVariables Nova.
		Nova allVarsNova = paramRespNova.getNovaAt(0);

		// Store all variables in Nova in this store.
		try {
			storeAllVars(allVarsNova, dataSource);
		} catch (CannotStoreParameterException cspe) {
			// On failure the previous variables may already be cleared, leaving the dataSource's
			// map empty or partly filled.
			ClientLogger.logException(cspe);
		}
	}

	/**
	 * Creates an allVariables request Nova wrapped in a parameterRequest Nova.
	 * 
	 * @return the parameterRequest Nova.
	 */
	private Nova createParamReq() {
		Nova reqAllVarsNova = new Nova("allVariables");
			
		Nova paramReqNova = new Nova("parameterRequest");
		paramReqNova.addNova(reqAllVarsNova);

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
		// An empty response collection is not handled here; index 0 then throws.
		assert paramRespNovas.length == 1 
			:"paramRespNovas should contain only one Nova!";

		return (Nova) paramRespNovas[0];
	}
}
