package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaNavigator;
import com.velvedex.ncw.applet.tools.BadToolTypeException;
import com.velvedex.ncw.applet.tools.CompoundTool;
import com.velvedex.ncw.applet.tools.ToolFormatConverter;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 *  Implementation of the ClientToolStore interface.
 */
public class ClientToolStoreImpl implements ClientToolStore {
    /** Map between datasources and a Map of the tools for each datasource. */
    private Map _dataSourceToolMaps;

    /** Map between datasources and the prompts for each tool name. */
    private Map _dSToolPromptsMap;


    /**
     *  Constructor.
     */
    public ClientToolStoreImpl() {
        // Keyed by datasource name; each value is a Map from tool name to the raw tool Nova,
        // converted only when getTool is called.
        _dataSourceToolMaps = new HashMap();
        // Keyed by datasource name; each value maps tool name to its first prompt name, or to null
        // when the tool has no prompt.
        _dSToolPromptsMap = new HashMap();
    }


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
        throws ToolNotFoundException {

        assert toolName != null
            : "null toolName!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ClientToolStoreImpl",
            "getTool",
            new Object[] {toolName, dataSource});

        // A datasource with no entry has never been stored or was cleared, which is reported apart
        // from a missing tool name.
        Map toolMap = (Map)_dataSourceToolMaps.get(dataSource);

        if (toolMap == null) {
            throw new ToolNotFoundException(
                "Cannot find tools for datasource: " + dataSource);
        }

        Nova toolNova = (Nova)toolMap.get(toolName);

        if (toolNova == null) {
            throw new ToolNotFoundException("Cannot find tool: " + toolName);
        }

        CompoundTool cmpdTool = null;
        try {
            // A new converter is made on each call, so every call returns a freshly converted tool
            // rather than a shared instance.
            cmpdTool = createToolFormatConverter().convertTool(toolNova);
        } catch (BadToolTypeException btte) {
            // A bad tool type is only logged here; the null check below turns it into
            // ToolNotFoundException so callers see one exception type.
            ClientLogger.logException(btte);
        }

        if (cmpdTool == null) {
            throw new ToolNotFoundException(
                "Cannot obtain compound tool: " + toolName);
        }

        return cmpdTool;
    }


    /**
     *  Clears the cached tools.
     */
    public void clearTools() {
        // Both maps are cleared together so prompts never outlive the tools they were read from.
        _dataSourceToolMaps.clear();
        _dSToolPromptsMap.clear();
        ClientLogger.log(
            2,
            "ClientToolStoreImpl",
            "clearTools",
            "Tools cleared.");
    }


    /**
     *  Extracts all the tools from a tool container Nova received from the server.
     *
     *  @param  toolContainer   The tool container Nova which contains all the Novas to
     *                      be extracted. Must not be <code>null</code>.
     *
     *  @param  dataSource  The datasource associated with the tool. Must not be
     *                      <code>null</code>.
     *
     *  @throws CannotStoreToolException    Thrown if a requested tool cannot be stored.
     */
    public void storeTools(Nova toolContainer, String dataSource)
        throws CannotStoreToolException {

        assert toolContainer != null
            : "null toolContainer!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ClientToolStoreImpl",
            "storeTools",
            new Object[] {toolContainer.getType(), dataSource});

        // Checked before any map is touched, so a rejected container leaves the previously stored
        // tools and prompts for this datasource in place.
        checkNova("toolResponse", toolContainer);

        //create empty Maps for the tools and tool prompts associated with the datasource.
        _dataSourceToolMaps.put(dataSource, new HashMap());
        // The empty prompts Map must exist before createToolMap runs, because
        // populateToolPromptsMap skips any datasource without one.
        _dSToolPromptsMap.put(dataSource, new HashMap());

        Map toolMap = createToolMap(toolContainer, dataSource);
        // Replaces the placeholder put above; tools from any earlier store for this datasource are
        // dropped, not merged.
        _dataSourceToolMaps.put(dataSource, toolMap);
    }


    /**
     *  Creates a tool Nova Map for a particular datasource.
     *
     *  @param  toolContainer   Nova containing a list of all the tools' Novas. Must not
     *                          be <code>null</code>.
     *
     *  @param  dataSource      String containing the name of the datasource. Must not be
     *                          <code>null</code>).
     *
     *  @return Map between tool names and tool Novas for a specified datasource.
     */
    private Map createToolMap(Nova toolContainer, String dataSource) {
        assert toolContainer != null
            : "null toolContainer!";
        assert dataSource != null
            : "null dataSource!";

        Map toolNovaMap = new HashMap();
        for (int i = 0; i < toolContainer.getNovaCount(); i++) {
            Nova toolNova = toolContainer.getNovaAt(i);

            // Prompts are recorded before the name check below, but populateToolPromptsMap
            // performs its own name check, so unnamed tools add no prompt entry.
            populateToolPromptsMap(toolNova, dataSource);

            String toolName = getToolName(toolNova);
            // An empty name comes from getToolName when the Nova has no "name" property; such
            // tools are logged and left out of the map.
            if ((toolName == null) || "".equals(toolName)) {
                ClientLogger.log(
                    0,
                    "ClientToolStoreImpl",
                    "createToolMap",
                    "Unable to obtain tool name for tool Nova:\n{0}",
                    new Object[] {toolNova});
            } else {
                // With duplicate names the later Nova in the container wins.
                toolNovaMap.put(toolName, toolNova);
            }
        }

        return toolNovaMap;
    }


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
    public void resync(Collection toolNamesColl, ToolCommsManager commsMgr, String dataSource) {
        assert toolNamesColl != null
            : "null toolNamesColl!";
        assert commsMgr != null
            : "null commsMgr!";
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ClientToolStoreImpl",
            "resync",
            new Object[] {toolNamesColl, commsMgr, dataSource});

        Nova toolReqNova = createToolReq(toolNamesColl);
        ClientLogger.log(
            2,
            "ClientToolsStoreImpl",
            "resync",
            "toolReqNova:\n{0}",
            new Object[] {toolReqNova});

        Collection toolReqColl = new ArrayList();
        toolReqColl.add(toolReqNova);

        // The request is wrapped in a one-element Collection and exactly one response Nova is
        // expected back, as unpackRespColl asserts.
        Collection toolRespColl = commsMgr.sendGeneralReqToServer(toolReqColl, dataSource);
        assert toolRespColl != null
            : "null toolRespColl!";

        Nova toolRespNova = unpackRespColl(toolRespColl);
        ClientLogger.log(
            2,
            "ClientToolStoreImpl",
            "resyc",
            "toolRespNova:\n{0}",
            new Object[] {toolRespNova});

            try {
                // A failed store is only logged, so resync never throws; storeTools replaces every
                // stored tool for this datasource, not only the requested names.
                storeTools(toolRespNova, dataSource);
            } catch (CannotStoreToolException cste) {
                ClientLogger.logException(cste);
            }
    }


    /**
     *  Creates a tool format converter.
     *
     *  @return Tool format converter.
     */
    protected ToolFormatConverter createToolFormatConverter() {
        // Protected so a subclass can supply a different converter to getTool.
        return new ToolFormatConverter();
    }


    /**
     *  Returns all the prompts for a given dataSource. Duplicates are not returned.
     *
     *  @param  dataSource  Data source for which prompts are required. May NOT be <code>null</code>.
     *
     *  @return Collection containing all the prompts for a given dataSource.
     */
    public Collection getPrompts(String dataSource) {
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ClientToolStoreImpl",
            "getPrompts",
            new Object[] {dataSource});

        // A HashSet drops duplicates, so tools sharing one prompt yield a single entry; iteration
        // order is not defined.
        Collection promptsColl = new HashSet();
        Map toolPromptsMap = (Map)_dSToolPromptsMap.get(dataSource);

        if (toolPromptsMap == null) {
            ClientLogger.log(
                1,
                "ClientToolStoreImpl",
                "getPrompts",
                "Null toolPromptsMap, possible incorrect datasource.");
            // An unknown datasource gives an empty set, never null.
            return new HashSet();
        }

        Iterator it = toolPromptsMap.keySet().iterator();

        while (it.hasNext()) {
            String toolName = (String)it.next();
            String promptName = (String)toolPromptsMap.get(toolName);

            // Tools without a prompt are stored with a null value and are skipped here.
            if (promptName != null) {
                promptsColl.add(promptName);
            }
        }

        return promptsColl;
    }


    /**
     *  Checks that a element Nova has the correct type.
     *
     *  @param  expNovaType String containing the expected Nova type.
     *                      Must NOT be <code>null</code>.
     *
     *  @param  nova        The Nova whose type is to be checked.
     *                      Must NOT be <code>null</code>.
     *
     *  @throws CannotStoreToolException    Exceptional condition which indicates that
     *                                      either the Nova type is incorrect or that
     *                                      the tool request result is not "ok".
     */
    private void checkNova(String expNovaType, Nova nova) throws CannotStoreToolException {
        assert expNovaType != null
            : "null expNovaType!";
        assert nova != null
            : "null nova!";

        String novaType = nova.getType();

        if (!expNovaType.equals(novaType)) {
            throw new CannotStoreToolException("Incorrect Nova type: " + novaType);
        }

        // A missing "result" property defaults to "notOk", so the Nova is rejected unless the
        // server set it to exactly "ok".
        String respStatus = (String)nova.getProperty("result", "notOk");
        if (!"ok".equals(respStatus)) {
            throw new CannotStoreToolException("Received bad tool request result: " + respStatus);
        }
    }


    /**
     *  Creates a request for a list of tools.
     *
     *  @param  toolNamesColl   Collection of tool names. Must not be <code>null</code>.
     *
     *  @return Nova containing a list of tool requests for the specified tools.
     */
    private Nova createToolReq(Collection toolNamesColl) {
        assert toolNamesColl != null
            : "null toolNamesColl!";

        Nova toolReqNova = new Nova("toolRequest");

        Iterator it = toolNamesColl.iterator();
        while (it.hasNext()) {
            String toolName = (String)it.next();

            Nova describeNova = new Nova("describe");
            // Each name becomes one "describe" child; duplicate names in the Collection produce
            // duplicate requests.
            describeNova.setProperty("name", toolName);

            toolReqNova.addNova(describeNova);
        }

        return toolReqNova;
    }


    /**
     *  Obtains the name of a tool for which a Nova is provided.
     *
     *  @param  toolNova    The tool Nova for which the name is requested.
     *                      Must NOT be <code>null</code>.
     *
     *  @return String containing the name of the tool.
     */
    private String getToolName(Nova toolNova) {
        assert toolNova != null
            : "null toolNova!";

        String toolName = null;

        try {
            toolName = (String)toolNova.getProperty("name");
        } catch (NoSuchItemException nsie) {
            ClientLogger.logException(nsie);
            // An empty string, not null, signals a missing name; callers test for both.
            toolName = "";
        }

        return toolName;
    }


    /**
     *  Reads the only expected element from the Collection of tool response Novas and
     *  returns it.
     *
     *  @param  toolRespColl    A Collection of the tool response Novas.
     *                          Must not be <code>null</code>.
     *
     *  @return Nova object from the toolRespColl.
     */
    private Nova unpackRespColl(Collection toolRespColl) {
        assert toolRespColl != null
            : "null toolRespColl!";

        Object[] toolRespNovas = toolRespColl.toArray();

        assert (toolRespNovas.length == 1)
            : "toolRespNovas should contain only one Nova!";

        // With assertions off, an empty Collection throws ArrayIndexOutOfBoundsException here and
        // extra elements are ignored.
        return (Nova)toolRespNovas[0];
    }


    /**
     *  Populates the prompts Map for the given dataSource with the prompt name of
     *  the specified tool.
     *
     *  @param  toolNova    The Nova of the tool whose prompt name is to be
     *                      added to the prompts Map. May NOT be <code>null</code>.
     *
     *  @param  dataSource  The datasource associated with the prompt.
     *                      May NOT be <code>null</code>
     */
    private void populateToolPromptsMap(Nova toolNova, String dataSource) {
        assert toolNova != null
            : "null toolNova!";
        assert dataSource != null
            : "null dataSource!";

        Map toolPromptsMap = (Map)_dSToolPromptsMap.get(dataSource);
        if (toolPromptsMap == null) {
            ClientLogger.log(
                0,
                "ClientToolStoreImpl",
                "populateToolPromptsMap",
                "Unable to obtain tool prompts Map");
            // Happens when called before storeTools has put this datasource's prompts Map in
            // place.
            return;
        }

        String toolName = getToolName(toolNova);
        if ((toolName == null) || "".equals(toolName)) {
            ClientLogger.log(
                0,
                "ClientToolStoreImpl",
                "populateToolPromptsMap",
                "Unable to tool name for tool Nova:\n{0}",
                new Object[] {toolNova});
            return;
        }

        // The "//" search spans the whole tree the Nova sits in, so a prompt anywhere below or
        // around this tool may match.
        String promptXPath = "//prompt/@name";
        List promptNamesList = extractPromptNames(promptXPath, toolNova);

        String promptName = null;

        // A tool with no prompt is still entered, mapped to null, so getToolPromptsMap lists every
        // named tool.
        if (promptNamesList.size() < 1) {
            promptName = null;
            toolPromptsMap.put(toolName, promptName);
        } else {
              //only the first value is used
            Object[] nPathAttrs = promptNamesList.toArray();
            // Only the first matching attribute is used; any further prompts for the tool are
            // ignored.
            NPathAttribute nPathAttr = (NPathAttribute)nPathAttrs[0];
            promptName = (String)nPathAttr.getValue();

            toolPromptsMap.put(toolName, promptName);
        }

        // Puts back the same Map instance already stored, so this leaves the outer map unchanged.
        _dSToolPromptsMap.put(dataSource, toolPromptsMap);
    }


    /**
     *  Evaluates the XPath expression for the prompts' attributes and returns a list
     *  of the matching prompt name attributes.
     *
     *  @param  xPath   String containing the XPath for the prompts' attribute.
     *                  Must not be <code>null</code>.
     *
     *  @param  nova    Nova for which prompts list is required.
     *                  Must not be <code>null</code>.
     *
     *  @return List of matching attributes, or <code>null</code> if the XPath
     *          cannot be evaluated.
     */
    private List extractPromptNames(String xPath, Nova nova) {
        assert xPath != null
            : "null xPath!";
        assert nova != null
            : "null nova!";

        List promptsList = null;
        NovaNavigator navigator = NovaNavigator.getInstance();

        try {
            XPath promptsXPath = navigator.parseXPath(xPath);
            promptsList = (List)promptsXPath.evaluate(nova);
        } catch (JaxenException je) {
            // On a parse or evaluation failure the null result goes back to the caller, whose
            // size() call will then throw unless the assertion below fires first.
            ClientLogger.logException(je);
        }

        assert promptsList != null
            : "null promptsList!";

        return promptsList;
    }


    /**
     *  Returns the Map between tool names and their prompts for a specified datasource.
     *
     *  @param  dataSource  String containing the name of the data source for which the
     *                      tools' prompts Map is required. May NOT be <code>null</code>.
     *
     *  @return Map between tool names and their prompts.
     */
    public Map getToolPromptsMap(String dataSource) {
        assert dataSource != null
            : "null dataSource!";

        ClientLogger.logEntry(
            "ClientToolStoreImpl",
            "getToolPromptsMap",
            new Object[] {dataSource});

        // Returns the live internal Map, or null for an unknown datasource, unlike getPrompts
        // which returns an empty set.
        return (Map)_dSToolPromptsMap.get(dataSource);
    }
}
