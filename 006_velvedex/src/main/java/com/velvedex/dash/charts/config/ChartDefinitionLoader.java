/*
 * Keeps an in-memory cache of chart definitions keyed by chart name, loaded from files in a
 * configured definitions directory, and hands out their contents on request. init loads every file
 * the directory info lists. Each load either caches the definition and registers its name with the
 * portlet data, or puts the file on a bad-file list. On lookup, a cached definition's state
 * decides whether its contents are returned as is, reloaded or dropped, while an unknown name
 * triggers a check for added files or a changed bad file. The public entry points init and
 * getChartDefinition are synchronized on the loader.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncw.modules.actions.PortletData;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartDefinitionLoader {
    
    /**
     * Maps chart name to ChartDefinition; filled by loadChartDefinition, and entries are removed
     * when a definition turns invalid or is deleted.
     */
    protected Map _chartDefinitions = null;
    /**
     * Computed once when the class loads and shared by every instance; getChartDefinitionsDir
     * returns it.
     */
    protected static final String _chartDefsDir = Utility.expandPath("charts.definitions.directory", "%%/etc/webtop/charts/definitions");
    /**
     * Holds the directory's file listing and the bad-file list, which the lookups use to detect
     * added or changed files.
     */
    protected ChartDefinitionDirInfo _chartDefDirInfo = null;
    
    public ChartDefinitionLoader() {
        // The directory info is built here because init and every lookup go through it.
        setChartDefDirInfo(new ChartDefinitionDirInfo(getChartDefinitionsDir()));
        setChartDefinitions(new HashMap(89));
    }
    
    protected void setChartDefinitions(Map chartDefinitions) {
        _chartDefinitions = chartDefinitions;    
    }
    
    protected Map getChartDefinitions() {
        return _chartDefinitions;    
    }
    
    protected void setChartDefDirInfo(ChartDefinitionDirInfo chartDefDirInfo) {
        _chartDefDirInfo = chartDefDirInfo;    
    }
    
    protected ChartDefinitionDirInfo getChartDefDirInfo() {
        return _chartDefDirInfo;    
    }
    
    /**
     * Calling this again reloads all listed files; HashMap.put replaces cached entries that have
     * the same chart name.
     */
    public synchronized void init() {
        List storeLocations = getChartStoreLocations();
        loadChartDefinitions(storeLocations);    
    }
    
    /**
     * An invalid location, or a valid one that yields no definition, is put on the bad-file list
     * by its file name. Any Throwable thrown while loading is caught and discarded, so
     * loadChartDefinitions moves on to the next location.
     */
    protected void loadChartDefinition(ChartStoreLocation chartStoreLocation) {
        
        ChartDefinition chartDefinition = null;
    
        try {
            chartStoreLocation.loadDefinition();
            
            if(chartStoreLocation.isValid()) {
                chartDefinition = chartStoreLocation.getChartDefinition();
                    if(chartDefinition == null) {
                        getChartDefDirInfo().addFileToBadFileList(((ChartFileStoreLocation)chartStoreLocation).getFileName());    
                        BVErrorLog.printErrorMessage("Error - null chart definition");
                    } else {
                        // Keyed by chart name, so a later file that declares the same chart name
                        // replaces the earlier entry.
                        getChartDefinitions().put(chartDefinition.getChartName(),chartDefinition);       
                        PortletData.getPortletObject().add(PortletData.CHARTS, chartDefinition.getChartName());
                    }    
            } else {
                getChartDefDirInfo().addFileToBadFileList(((ChartFileStoreLocation)chartStoreLocation).getFileName());
                BVErrorLog.printErrorMessage("Error - chart in file : " + ((ChartFileStoreLocation)chartStoreLocation).getChartFileLocation() + " content is non-existant or is invalid");    
            }
            
        } catch(Throwable Th) {
            
        }
    }
    
    protected void loadChartDefinitions(List storeLocations) {
         
        Iterator iterator = storeLocations.iterator();
        ChartStoreLocation chartStoreLocation = null;
        
        while(iterator.hasNext()) {
            chartStoreLocation = (ChartStoreLocation) iterator.next();
            loadChartDefinition(chartStoreLocation);
        }
    }
    
    /**
     * Reloads the definition. If it is still valid, the fresh contents are returned and its file
     * is cleared from the bad-file list. Otherwise the file is marked bad and the definition is
     * removed from the cache and deleted, and null is returned.
     */
    protected Nova getUpdatedDefinitionContents(ChartDefinition chartDefinition) {
        Nova chartDefinitionContents = null;
        
        chartDefinition.reload();
        
        if(chartDefinition.getChartStoreLocation().isValid()) {
            chartDefinitionContents = chartDefinition.getDefinitionContents();
            getChartDefDirInfo().removeFileFromBadFileList(((ChartFileStoreLocation)chartDefinition.getChartStoreLocation()).getFileName());
        } else {
            BVErrorLog.printErrorMessage("Error in updated chart definition - this chart definition is no longer valid for chart " + chartDefinition.getChartName());
            getChartDefDirInfo().addFileToBadFileList(((ChartFileStoreLocation)chartDefinition. getChartStoreLocation()).getFileName());
            getChartDefinitions().remove(chartDefinition.getChartName());
            chartDefinition.delete();
        }
        
        return chartDefinitionContents;    
    }
    
    /**
     * Returns null for DELETED and for any state not handled by the switch.
     */
    protected Nova getCurrentChartDefinitionContents(ChartDefinition chartDefinition) {
        Nova chartDefinitionContents = null;
     
        switch(chartDefinition.getState()) {
            case (ChartDefinition.UNCHANGED) : 
                    chartDefinitionContents = chartDefinition.getDefinitionContents();
                    break;
            case (ChartDefinition.UPDATED) : 
                    chartDefinitionContents = getUpdatedDefinitionContents(chartDefinition);
                    break;
            case (ChartDefinition.DELETED) :
                    // The file name is rebuilt from the chart name, so chart "sales" maps to
                    // "sales.xml".
                    getChartDefDirInfo().removeFileFromBadFileList(chartDefinition.getChartName() + ".xml");
                    getChartDefinitions().remove(chartDefinition.getChartName());
                    chartDefinition.delete();
                    break;    
        }
        
        return chartDefinitionContents;    
    }
    
    /**
     * Returns contents only when the changed-directory branch finds the chart after loading the
     * added files.
     */
    protected Nova getPossibleNewChartDefinition(String chartName) {
        
        ChartDefinition chartDefinition = null;
        Nova chartDefinitionContents = null;
        ChartStoreLocation chartStoreLocation = null;
        
        if(getChartDefDirInfo().filesHaveChanged()) {
            // Only the added files are loaded, not the whole directory.
            loadChartDefinitions(getChartStoreLocations(getChartDefDirInfo().getAddedFilesList()));
            chartDefinition = (ChartDefinition)getChartDefinitions().get(chartName);
            getChartDefDirInfo().update();
            
            if(chartDefinition != null) {
                getChartDefDirInfo().removeFileFromBadFileList(chartName + ".xml");
                chartDefinitionContents = getCurrentChartDefinitionContents(chartDefinition);    
            }
            
        } else if(isInDefinitionsDir(chartName + ".xml") && getChartDefDirInfo().badFileChanged(chartName + ".xml")) {
            // The file is reloaded but chartDefinitionContents stays null, so this call returns
            // null. A definition that now loads is returned by the next getChartDefinition.
            getChartDefDirInfo().removeFileFromBadFileList(chartName + ".xml");
            chartStoreLocation = getChartFileStoreLocation(chartName + ".xml");
            loadChartDefinition(chartStoreLocation);    
        }
        
        return chartDefinitionContents;    
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x.xml" resolves outside
     * the directory and gives false. Only a file directly inside the directory passes, not one in
     * a subdirectory, and an IOException also gives false.
     */
    private boolean isInDefinitionsDir(String fileName) {
        try {
            File baseDir = new File(getChartDefinitionsDir()).getCanonicalFile();
            File file = new File(getChartDefinitionsDir(), fileName).getCanonicalFile();
            return baseDir.equals(file.getParentFile());
        } catch(IOException IOE) {
            return false;
        }
    }
    
     protected ChartFileStoreLocation getChartFileStoreLocation(String fileName) {
        ChartFileStoreLocation chartStoreLocation = new ChartFileStoreLocation();
        // The name is resolved against the directory, so the configured directory need not end
        // with a separator.
        chartStoreLocation.setChartFileLocation(new File(getChartDefinitionsDir(), fileName).getPath());
        chartStoreLocation.setFileName(fileName);
        
        return chartStoreLocation;
    }
    
    /**
     * A cached name goes through the state check and an uncached name through the new-file check;
     * null means no usable definition was found.
     */
    public synchronized Nova getChartDefinition(String chartName) {
        
        ChartDefinition chartDefinition = null;
        Nova chartDefinitionContents = null;
        
        chartDefinition = (ChartDefinition)getChartDefinitions().get(chartName);
        
        if(chartDefinition != null) {
            chartDefinitionContents = getCurrentChartDefinitionContents(chartDefinition);
        } else {
            chartDefinitionContents = getPossibleNewChartDefinition(chartName);
        }
        
        return chartDefinitionContents;       
    }
    
    public String getChartDefinitionsDir() {
        return _chartDefsDir;    
    }
    
    /**
     * Builds one ChartFileStoreLocation per name, keeping the list order; an empty list gives an
     * empty result.
     */
    protected List getChartStoreLocations(List fileNameList) {
        List storeLocations = new ArrayList();
        
        Iterator files = null;
        String fileName = null;
        ChartFileStoreLocation chartStoreLocation = null;
        
        files = fileNameList.iterator();
        while(files.hasNext()) {
            fileName = (String)files.next();
            chartStoreLocation = getChartFileStoreLocation(fileName);
            storeLocations.add(chartStoreLocation);    
        }
        
        return storeLocations;
    }
    
    protected List getChartStoreLocations() {
        // Uses the full file listing from the directory info, as init needs.
        return getChartStoreLocations(getChartDefDirInfo().getDefinitionFiles());
    }
   
}
