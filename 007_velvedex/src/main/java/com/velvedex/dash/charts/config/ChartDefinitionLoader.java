package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.modules.actions.PortletData;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to load chart definitions
 */
public class ChartDefinitionLoader {
    protected Map _chartDefinitions = null;
    protected final static String _chartDefsDir =
            WebtopProps.getInstance().getFileProperty("charts.definitions.directory");
    protected ChartDefinitionDirInfo _chartDefDirInfo = null;

    /**
     * Default constructor
     *
     */
    public ChartDefinitionLoader() {
        setChartDefDirInfo(
                new ChartDefinitionDirInfo(getChartDefinitionsDir()));
        // An initial capacity of 89 only presizes the map; it does not limit how many charts can
        // be held.
        setChartDefinitions(new HashMap(89));
    }

    protected void setChartDefinitions(Map chartDefinitions) {
        _chartDefinitions = chartDefinitions;
    }

    protected Map getChartDefinitions() {
        return _chartDefinitions;
    }

    protected void setChartDefDirInfo(ChartDefinitionDirInfo defDirInfo) {
        _chartDefDirInfo = defDirInfo;
    }

    protected ChartDefinitionDirInfo getChartDefDirInfo() {
        return _chartDefDirInfo;
    }

    public synchronized void init() {
        List storeLocations = getChartStoreLocations();
        loadChartDefinitions(storeLocations);
    }

    protected void loadChartDefinition(ChartStoreLocation chartStoreLocation) {
        ChartDefinition chartDefinition = null;
        try {
            chartStoreLocation.loadDefinition();
            if (chartStoreLocation.isValid()) {
                chartDefinition = chartStoreLocation.getChartDefinition();
                if (chartDefinition == null) {
                    // This cast and the ones below assume every store location is a
                    // ChartFileStoreLocation; any other type throws ClassCastException, which the
                    // empty catch swallows.
                    getChartDefDirInfo().addFileToBadFileList(
                            ((ChartFileStoreLocation)chartStoreLocation).getFileName());
                    BVErrorLog.printErrorMessage("Error - null chart definition");
                } else {
                    // Charts are keyed by chart name, so a later file defining the same name
                    // replaces the earlier entry.
                    getChartDefinitions().put(chartDefinition.getChartName(),
                            chartDefinition);

									  // Each loaded chart is also registered under "Charts" in the
									  // portlet data, so reloading the same chart adds it there
									  // again.
									  PortletData pt = PortletData.getPortletObject();
										pt.show("Charts");
										pt.add("Charts", chartDefinition.getChartName());

                }
            } else {
                // Store the name of the invalid file in the map so we dont
                // keep checking it.
                getChartDefDirInfo().addFileToBadFileList(
                    ((ChartFileStoreLocation)chartStoreLocation).getFileName());

                // Display an error
                BVErrorLog.printErrorMessage("Error - chart in file : "
                        + ((ChartFileStoreLocation)chartStoreLocation).
                        getChartFileLocation() + " content is non-existant or is invalid");
            }
        } catch (Throwable Th) {
        }
    }

    /**
     * Load the chart definitions for each of the given store locations
     *
     * @param storeLocations
     */
    protected void loadChartDefinitions(List storeLocations) {
        // Each location is loaded independently; one failing location does not stop the rest.
        Iterator iterator = storeLocations.iterator();
        ChartStoreLocation chartStoreLocation = null;
        while(iterator.hasNext()) {
            chartStoreLocation = (ChartStoreLocation)iterator.next();
            // Loads the definition
            loadChartDefinition(chartStoreLocation);
        }
    }

    protected Nova getUpdatedDefinitionContents(ChartDefinition chartDefinition) {
        Nova chartDefinitionContents = null;
        // Chart definition updated - reload
        chartDefinition.reload();
        // Reloaded chart definition must be checked to see if
        // the updated definition is still valid. A file definition
        // could be changed at run time but now contain invalid data.
        if (chartDefinition.getChartStoreLocation().isValid()) {
            // Returns null when the reloaded definition is invalid; the chart is then dropped from
            // the map, so the next request goes down the new-chart path.
            chartDefinitionContents = chartDefinition.getDefinitionContents();
            // Definition is valid, remove from bad file list
            getChartDefDirInfo().removeFileFromBadFileList(
                ((ChartFileStoreLocation)chartDefinition.getChartStoreLocation()).getFileName());
        } else {
            // File definitions are no longer valid, inform user,
            // remove from charts list and add to bad file list
            BVErrorLog.printErrorMessage(
               "Error in updated chart definition - " +
               "this chart definition is no longer valid for chart " +
               chartDefinition.getChartName());
            // Add this to the bad files list
            getChartDefDirInfo().addFileToBadFileList(
                ((ChartFileStoreLocation)chartDefinition.getChartStoreLocation()).getFileName());
            // Remove from the charts map
            getChartDefinitions().remove(chartDefinition.getChartName());
            // Delete any resources associated with this definition
            chartDefinition.delete();
        }
        return chartDefinitionContents;
    }

    /**
     * Returns null for deleted charts and for any state other than 0 or 1.
     */
    protected Nova getCurrentChartDefinitionContents(ChartDefinition chartDefinition) {
        Nova chartDefinitionContents = null;
        switch(chartDefinition.getState()) {
            // Unchanged
            case 0:
                chartDefinitionContents = chartDefinition.getDefinitionContents();
                break;

            // Updated
            case 1:
                chartDefinitionContents = getUpdatedDefinitionContents(chartDefinition);
                break;

            // Deleted
            case 2:
                // Remove the file that is now missing from the bad files list
                getChartDefDirInfo().removeFileFromBadFileList(chartDefinition.getChartName() + ".xml");
                // Remove the chart from the charts list - its no longer valid
                getChartDefinitions().remove(chartDefinition.getChartName());
                // Delete any resources associated with this chart
                chartDefinition.delete();
                break;
        }
        return chartDefinitionContents;
    }

    protected Nova getPossibleNewChartDefinition(String chartName) {
        ChartDefinition chartDefinition = null;
        Nova chartDefinitionContents = null;
        ChartStoreLocation chartStoreLocation = null;
        if (getChartDefDirInfo().filesHaveChanged()) {
            // Only newly added files are loaded here, so charts already in the map are not
            // reloaded on this path.
            loadChartDefinitions(getChartStoreLocations(
                    getChartDefDirInfo().getAddedFilesList()));
            chartDefinition =
                    (ChartDefinition)getChartDefinitions().get(chartName);
            // Remember to update the fileInfo
            getChartDefDirInfo().update();
            if (chartDefinition != null) {
                // A new chart has possible been found
                // Check file is not in bad file list
                getChartDefDirInfo().removeFileFromBadFileList(chartName +
                        ".xml");
                // A chart found here returns contents in the same call; one loaded by the bad-file
                // branch below returns null now and is found in the map next time.
                chartDefinitionContents = getCurrentChartDefinitionContents(
                        chartDefinition);
            }
        } else {
            // A possibly new chart could have the same name of a
            // previously bad file (changed file type) so needs to be
            // checked.
            if (getChartDefDirInfo().badFileChanged(chartName + ".xml")) {
                // Remove the file from bad file list, try load
                getChartDefDirInfo().removeFileFromBadFileList(
                    chartName + ".xml");
                chartStoreLocation = getChartFileStoreLocation(chartName + ".xml");
                loadChartDefinition(chartStoreLocation);
            }
        }
        return chartDefinitionContents;
    }

    protected ChartFileStoreLocation getChartFileStoreLocation(String fileName) {
            ChartFileStoreLocation chartStoreLocation =
                new ChartFileStoreLocation();
        // The name is resolved against the directory, so the configured directory need not end
        // with a separator.
        chartStoreLocation.setChartFileLocation(new File(getChartDefinitionsDir(),
                fileName).getPath());
        chartStoreLocation.setFileName(fileName);
        return chartStoreLocation;
    }

    /**
     * Synchronized with init so lookups, reloads and map updates never interleave across threads.
     */
    public synchronized Nova getChartDefinition(String chartName) {
        ChartDefinition chartDefinition = null;
        Nova chartDefinitionContents = null;
        chartDefinition = (ChartDefinition)getChartDefinitions().get(chartName);
        if (chartDefinition != null) {
            chartDefinitionContents = getCurrentChartDefinitionContents(chartDefinition);
        } else {
            chartDefinitionContents = getPossibleNewChartDefinition(chartName);
        }
        return chartDefinitionContents;
    }

    public String getChartDefinitionsDir() {
        return _chartDefsDir;
    }


    protected List getChartStoreLocations(List fileNameList) {
        List storeLocations = new ArrayList();
        Iterator files = null;
        String fileName = null;
        ChartFileStoreLocation chartStoreLocation = null;
        files = fileNameList.iterator();
        while(files.hasNext()) {
            // Get the current file name
            fileName = (String)files.next();
            chartStoreLocation = getChartFileStoreLocation(fileName);
            storeLocations.add(chartStoreLocation);
        }
        return storeLocations;
    }

    protected List getChartStoreLocations() {
        return getChartStoreLocations(getChartDefDirInfo().
                getDefinitionFiles());
    }
}
