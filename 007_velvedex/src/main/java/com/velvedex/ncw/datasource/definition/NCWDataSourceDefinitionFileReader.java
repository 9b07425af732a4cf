/*
 * Reads data source definitions from an XML file the first time getDataSourceDefinitionList is
 * called, then caches them in a list. The file is loaded into a Nova, and the PathEngine picks out
 * every /ncwDataSourceDefinition node. Each node's type property selects either the single-server
 * or the multiple-server factory to build an NCWDataSourceDefinition. A node that fails to build
 * is printed and skipped, so the list holds only the definitions that parsed. The file path is
 * read only during initialisation, so setting it after the first list request does not change the
 * cached list.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWDataSourceDefinitionFileReader implements NCWDataSourceDefinitionProvider {
    protected String _filePath = null;

    protected List _dataSourceDefinitionListProt = null;

    protected PathEngine _pathEngine = null;

    /**
     * Becomes true at the end of initialise; after that, getDataSourceDefinitionList returns the
     * cached list without reading the file again.
     */
    protected boolean _initialised = false;

    /**
     * Builds definitions for type code -101, which getDefinitionType maps from
     * "singleServerOSDataSource".
     */
    protected NCWDataSourceDefinitionFactory _ssDataSourceDefinitionFactory = null;

    /**
     * Builds definitions for type code -100, which getDefinitionType maps from
     * "multipleServerOSDataSource".
     */
    protected NCWDataSourceDefinitionFactory _msDataSourceDefinitionFactory = null;

    protected NCWDataSourceDefinitionFactory getMsDataSourceDefinitionFactory() {
        return _msDataSourceDefinitionFactory;
    }

    protected void setMsDataSourceDefinitionFactory(NCWDataSourceDefinitionFactory msDataSourceDefinitionFactory) {
        _msDataSourceDefinitionFactory = msDataSourceDefinitionFactory;
    }

    protected NCWDataSourceDefinitionFactory getSsDataSourceDefinitionFactory() {
        return _ssDataSourceDefinitionFactory;
    }

    protected void setSsDataSourceDefinitionFactory(NCWDataSourceDefinitionFactory ssDataSourceDefinitionFactory) {
        _ssDataSourceDefinitionFactory = ssDataSourceDefinitionFactory;
    }

    protected boolean isInitialised() {
        return _initialised;
    }

    protected void setInitialised(boolean initialised) {
        _initialised = initialised;
    }

    public NCWDataSourceDefinitionFileReader() {
        setPathEngine(new PathEngine());

        setMsDataSourceDefinitionFactory(new NCWMSDataSourceDefinitionFactory());
        setSsDataSourceDefinitionFactory(new NCWSSDataSourceDefinitionFactory());

        // Starts empty so that addDefinition can append to it during initialise.
        setDataSourceDefinitionList(new ArrayList());

    }

    public PathEngine getPathEngine() {
        return _pathEngine;
    }

    public void setPathEngine(PathEngine pathEngine) {
        _pathEngine = pathEngine;
    }

    protected Nova getFileAsNova() throws Exception {
        Nova fileContents = XMLLoader.getNovaFromXMLFile(getFilePath());

        return fileContents;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    protected List getDataSourceDefinitionListProt() {
        return _dataSourceDefinitionListProt;
    }

    protected void setDataSourceDefinitionList(List dataSourceDefinitionList) {
        _dataSourceDefinitionListProt = dataSourceDefinitionList;
    }

    /**
     * Synchronized so that two threads making the first call do not both run initialise and append
     * duplicate definitions to the shared list; the list returned is that internal list itself.
     */
    synchronized public List getDataSourceDefinitionList() {
        if (!isInitialised())
            initialise();

        return getDataSourceDefinitionListProt();
    }

    protected void initialise() {
        Nova fileContents = null;
        List dataSourceList = null;

        // A load failure is only printed; fileContents stays null and is still passed on to
        // getDataSourceListFromNova.
        try {
            fileContents = getFileAsNova();
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
        }

        if ((dataSourceList = getDataSourceListFromNova(fileContents)) != null) {
            addDefinitionsFromList(dataSourceList);
        } else
            Utility.debug(5, "Pants no dataSourceList =( ");

        // Reached even when nothing was loaded, so a missing or unreadable file is not read again
        // on later calls through getDataSourceDefinitionList.
        setInitialised(true);
    } // initialise

    /**
     * Each element is cast to Nova, and an unknown-type or malformed-definition failure for one
     * node is printed before the loop moves on, so one bad entry does not drop the others.
     */
    protected void addDefinitionsFromList(List dataSourceList) {
        Iterator iterator = dataSourceList.iterator();
        Nova definition = null;
        NCWDataSourceDefinition dataSourceDefinition = null;
        int i = 0;

        while (iterator.hasNext()) {
            dataSourceDefinition = null;
            definition = (Nova)iterator.next();

            try {
                dataSourceDefinition = generateDefinition(definition);

                if (dataSourceDefinition != null)
                    addDefinition(dataSourceDefinition);
                else
                    Utility.debug(5, "DATASOURCE DEFINITION IS EMPTY!!");
            } catch (NCWUnknownDataSourceTypeDefinition UDSTDef) {
                Utility.printStackTrace(UDSTDef);
            } catch (NCWMalformedDataSourceDefinitionException MDSDEx) {
                Utility.printStackTrace(MDSDEx);
            }
        }
    }

    protected String getDataSourcePath() {
        return "/ncwDataSourceDefinition";
    }

    /**
     * Example: type "multipleServerOSDataSource" maps to -100 and goes to the multiple-server
     * factory. An unrecognised type throws inside getDefinitionType before the switch, so with
     * getDefinitionType as written here the default branch is not reached.
     */
    protected NCWDataSourceDefinition generateDefinition(Nova definition)
            throws NCWUnknownDataSourceTypeDefinition, NCWMalformedDataSourceDefinitionException {
        NCWDataSourceDefinition dataSourceDefinition = null;
        int type = getDefinitionType(definition);

        switch (type) {
            case -101:
                dataSourceDefinition = getSsDataSourceDefinitionFactory().generateDefinition(definition);
            break;

            case -100:
                dataSourceDefinition = getMsDataSourceDefinitionFactory().generateDefinition(definition);
            break;

            default:
                Utility.debug(5, "If you get here you are in serious trouble!");
            break;
        }

        return dataSourceDefinition;
    }

    /**
       Get the type of the definition represented in the nova.
     */
    protected int getDefinitionType(Nova definition) throws NCWUnknownDataSourceTypeDefinition {
        String typeString = getDefinitionTypeString(definition);
        int type = 0;

        // The comparison is exact and case-sensitive; a null type string falls through and throws
        // with the message "unknown datasource type null".
        if ("multipleServerOSDataSource".equals(typeString)) {
            type = -100;
        } else {
            if ("singleServerOSDataSource".equals(typeString)) {
                type = -101;
            } else {
                throw new NCWUnknownDataSourceTypeDefinition(
                        new StringBuffer().append("unknown datasource type ").append(typeString).toString());
            }
        }

        return type;
    } // getDefinitionType

    protected String getDefinitionTypeString(Nova definition) throws NCWUnknownDataSourceTypeDefinition {
        String typeString = null;

        // A failure reading or casting the type property is printed and rethrown as
        // NCWUnknownDataSourceTypeDefinition. If getProperty returns null, that null is passed
        // back and getDefinitionType rejects it.
        try {
            typeString = (String)definition.getProperty("type");

            return typeString;
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);

            throw new NCWUnknownDataSourceTypeDefinition("defintion has no type!");
        }
    }

    /**
     * The path from getDataSourcePath is absolute, so it is matched from the document root.
     */
    protected List getDataSourceListFromNova(Nova nova) {
        return getPathEngine().getNovaListValues(getDataSourcePath(), nova);
    }

    /**
     * Appends to the shared list with no duplicate check.
     */
    protected void addDefinition(NCWDataSourceDefinition definition) {
        getDataSourceDefinitionListProt().add(definition);
    }
}
