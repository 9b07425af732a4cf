package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.CompoundTool;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

import java.util.Collection;
import java.util.Map;

/**
 *  Interface for ClientToolStore objects.
 */
public interface ClientToolStore {
    /**
     *  Retrieves a tool with a specified name and datasource.
     *
     *  @param  toolName    The name of the tool to retrieve. Must not be <code>null</code>.
     *  @param  dataSource  The datasource of the tool to get. Must not be <code>null</code>.
     *
     *  @return A CompoundTool with the specified name and datasource.
     *
     *  @throws ToolNotFoundException   Thrown if the tool cannot be found.
     */
    public CompoundTool getTool(String toolName, String dataSource)
        throws ToolNotFoundException;


    /**
     *  Clears the cached tools.
     */
    public void clearTools();


    /**
     *  Extracts all the tools from a tool container Nova received from the server.
     *
     *  @param  toolContainer   The tool container Nova which contains all the tool
     *                      Novas to be extracted. Must not be <code>null</code>.
     *
     *  @param  dataSource  The datasource associated with the tool. Must not be
     *                      <code>null</code>.
     *
     *  @throws CannotStoreToolException    Thrown if a requested tool cannot be stored.
     */
    public void storeTools(Nova toolContainer, String dataSource)
        throws CannotStoreToolException;

    /**
     *  Resynchronises the tool set based on the list of tools in the tool names
     *  Collection. If the request is successful, all previously stored tools will be
     *  cleared and then updated with the tools received from the server.
     *
     *  @param  toolNamesColl   Collection of names of the tools to be resynched. Must
     *                          not be <code>null</code> or contain <code>null</code>
     *                          objects.
     *
     *  @param  commsMgr        An instance of ToolCommsManager to be used for
     *                          communications with the server. Must not be
     *                          <code>null</code>.
     *
     *  @param  dataSource      The datasource of the tools to be resynched.
     *                          Must not be <code>null</code>
     */
    public void resync(Collection toolNamesColl, ToolCommsManager commsMgr, String dataSource);

    /**
     *  Returns all the prompts for a given dataSource. Duplicates are not returned.
     *
     *  @param  dataSource  Data source for which prompts are required. May NOT be <code>null</code>.
     *
     *  @return Collection containing all the prompts for a given dataSource.
     */
    public Collection getPrompts(String dataSource);

    /**
     *  Returns the Map between tool names and their prompts for a specified datasource.
     *
     *  @param  dataSource  String containing the name of the data source for which the
     *                      tools' prompts Map is required. May NOT be <code>null</code>.
     *
     *  @return Map between tool names and their prompts.
     */
    public Map getToolPromptsMap(String dataSource);
}
