/*
 * Supplies the names of the default data sources, read from an XML file on the first request and
 * then cached. getNameListFromNova finds every /ncwDefaultDataSourceList node and, under each one,
 * collects the name attribute of every ncwDataSourceEntry child. If loading or parsing throws, the
 * trace is printed and the cached list stays null, so the next call to getDefaultDataSourceList
 * tries the file again.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NCWDefaultDataSourceListProviderFileReader implements NCWDefaultDataSourceListProvider {
    protected List _dataSourceNameList = null;
    protected String _filePath = null;
    protected PathEngine _pathEngine = null;

    public NCWDefaultDataSourceListProviderFileReader() {
        setPathEngine(new PathEngine());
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

    protected List getNameListFromNova(Nova nova) {
        List names = new Vector();
        List defaultList = getPathEngine().getNovaListValues(getListPath(), nova);

        NPathAttribute attrib = null;
        List defaultDataSources = null;

        // Example: one list node with entries name="a" and name="b" yields ["a", "b"]. Two list
        // nodes add their names one after the other, and duplicates are kept.
        for (Iterator i = defaultList.iterator(); i.hasNext(); ) {
            defaultDataSources = getPathEngine().getNovaListValues(getNameListPath(), (Nova)i.next());

            for (Iterator it = defaultDataSources.iterator(); it.hasNext(); ) {
                // Each value returned for the attribute path is cast to NPathAttribute, so the
                // name path must end in an attribute selector.
                attrib = (NPathAttribute)it.next();
                names.add(attrib.getValue());
            }
        }

        return names;
    }

    /**
     * A relative path, applied to each list node rather than to the document root.
     */
    protected String getNameListPath() {
        return "ncwDataSourceEntry/@name";
    }

    protected String getListPath() {
        return "/ncwDefaultDataSourceList";
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    public String getFilePath() {
        return _filePath;
    }

    /**
     * Returns null when the file could not be read, so callers must handle null as well as an
     * empty list.
     */
    public List getDefaultDataSourceList() {
        List defaultDataSourceList = null;
        Nova fileContents = null;

        if (getDataSourceNameList() == null) {
            try {
                fileContents = getFileAsNova();
                defaultDataSourceList = getNameListFromNova(fileContents);
                setDataSourceNameList(defaultDataSourceList);
            } catch (Exception Ex) {
                Utility.printStackTrace(Ex);
            }
        }

        return getDataSourceNameList();
    }

    public List getDataSourceNameList() {
        return _dataSourceNameList;
    }

    public void setDataSourceNameList(List dataSourceNameList) {
        _dataSourceNameList = dataSourceNameList;
    }
}
