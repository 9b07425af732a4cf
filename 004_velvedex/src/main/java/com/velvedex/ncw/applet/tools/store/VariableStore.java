package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

/**
 * Defines interface to be supported by variable store.
 * 
 */
public interface VariableStore {

	/**
	 * Returns the value of supplied variable name in specified dataSource.
	 * 
	 * @param var The variable name.
	 * @param dataSource The dataSource.
	 * @return The value of the variable.
	 */
	public String getVar(String var, String dataSource);

	/**
	 * Clears variable maps.
	 */
	public void clearVars();

	/**
	 * Stores all variables by iterating through Nova containing 
	 * nested individual variable Nova.
	 * 
	 * @param allVarNova The Nova containing all the variable Nova children.
	 * @param dataSource The dataSource that the variables pertain to.
	 * @throws CannotStoreParameterException if problem storing variables.
	 */
	public void storeAllVars(Nova allVarNova, String dataSource)
			throws CannotStoreParameterException;

	/**
	 * Resynchronises all client variables with server copies.
	 * 
	 * @param commsMgr
	 *            The communications manager used for 
	 *            client-server communcations.
	 * @param dataSource
	 *            The dataSource to which variables belong.
	 */
	public void resync(ToolCommsManager commsMgr, String dataSource);
}
