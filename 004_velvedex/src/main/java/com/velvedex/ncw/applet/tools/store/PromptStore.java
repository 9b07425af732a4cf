package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

import java.util.Collection;
import java.util.Map;

/**
 * Defines interface to be supported by tool prompt store.
 * 
 */
public interface PromptStore {

	/**
	 * Returns prompt choices associated with supplied prompt name for specified dataSource, 
	 * as a name / value pair Map.
	 * 
	 * @param promptName The name of the prompt.
	 * @param dataSource The dataSource.
	 * @return the Map containing the option value (key) / label (value)
	 * name / value pair Map,
	 */
	public Map getPromptMap(String promptName, String dataSource);

	/**
	 * Stores prompt.
	 * 
	 * @param promptNova The prompt to store.
	 * @param dataSource The dataSource that the prompt pertains to.
	 * @throws CannotStoreParameterException if problem storing prompt.
	 */
	public void storePrompt(Nova promptNova, String dataSource)
			throws CannotStoreParameterException;

	/**
	 * Clears prompt maps.
	 */
	public void clearMaps();

	/**
	 * Resynchronises prompt store with server for supplied prompt names for specified dataSource.
	 * 
	 * @param promptNamesColl The prompt names for which to get prompt info.
	 * @param commsMgr The communications manager used 
	 * for client-server communcations.
	 * @param dataSource The dataSource to which prompts belong.
	 */
	public void resync(Collection promptNamesColl,
			ToolCommsManager commsMgr, String dataSource);
}
