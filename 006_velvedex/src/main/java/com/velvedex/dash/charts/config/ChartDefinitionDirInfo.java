/*
 * Tracks the .xml file names in the chart definitions directory, plus a map of files that failed
 * to load. The constructor takes a snapshot of the listing; getAddedFilesList and filesHaveChanged
 * compare a fresh listing with that snapshot, and update replaces the snapshot. Bad files are
 * stored as ChartFileSystemItem entries keyed by file name, each holding the file's timestamp from
 * when it was added, so badFileChanged can tell whether a failed file has since been edited. The
 * listing comes from the static path, while the stored directory location is only passed on to
 * bad-file entries.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartDefinitionDirInfo {
    
    protected String _directoryLocation = null;
    protected List _definitionFiles = null;
    /**
     * Computed once at class load by Utility.expandPath from the charts.definitions.directory key
     * and a default. generateFileNames lists this path whatever directory location the constructor
     * received.
     */
    protected static final String _chartDefsDir = Utility.expandPath("charts.definitions.directory", "%%/etc/webtop/charts/definitions");
    
    protected Map _badFileList = null;
    
    public static final String FILE_EXTENSION = ".xml";
    
    public ChartDefinitionDirInfo(String directoryLocation) {
        setBadFileList(new HashMap()); 
        setDirectoryLocation(directoryLocation);
        setDefinitionFiles(generateFileNames());
    }
    
    public Map getBadFileList() {
        return _badFileList;    
    }
    
    public void setBadFileList(Map badFileList) {
        _badFileList = badFileList;    
    }
    
    /**
     * Adding a name that is already present replaces its entry and records the file's current
     * timestamp again through init.
     */
    public void addFileToBadFileList(String fileName) {
        
        ChartFileSystemItem fileSystemItem = new ChartFileSystemItem();
        fileSystemItem.setFileName(fileName);
        fileSystemItem.setDirPath(getDirectoryLocation());
        fileSystemItem.init();
        
        getBadFileList().put(fileName,fileSystemItem);    
    }
    
    public void removeFileFromBadFileList(String fileName) {
        try {
            if(getBadFileList().containsKey(fileName)) {
                getBadFileList().remove(fileName);    
            }
        } catch(Throwable Th) {
            BVErrorLog.printErrorMessage("Error removing file " + fileName + " from bad file list.",Th);    
        }    
    }
    
    public List getAddedFilesList() {
        List addedFileList = new ArrayList();
        List newFileList = generateFileNames();
        List oldFileList = getDefinitionFiles();
        
        String fileName = null;
        
        for(Iterator iterator = newFileList.iterator(); iterator.hasNext(); ) {
            fileName = (String)iterator.next();
            if(!oldFileList.contains(fileName)) {
                addedFileList.add(fileName);    
            }
        }
        
        return addedFileList;    
    }
    
    /**
     * Only additions count: a name in the fresh listing that is missing from the snapshot returns
     * true, while removed files leave the result false. Example: snapshot [a.xml] with listing
     * [a.xml, b.xml] gives true, and listing [] gives false.
     */
    public boolean filesHaveChanged() {
        List newFileList = generateFileNames();
        List oldFiles = getDefinitionFiles();
        
        for(Iterator iterator = newFileList.iterator(); iterator.hasNext(); ) {
            String fileName = (String)iterator.next();
            if(!oldFiles.contains(fileName)) {
                return true;    
            }    
        }
        
        return false;
    }
    
    /**
     * Defaults to true when the file is not in the bad list, so a file never marked bad is treated
     * as changed and worth loading.
     */
    public boolean badFileChanged(String fileName) {
        boolean hasChanged = true;
        
        ChartFileSystemItem file = (ChartFileSystemItem)getBadFileList().get(fileName);
        if(file != null) {
            hasChanged = file.fileHasChanged();
        }    
        
        return hasChanged;
    }
    
    public void update() {
        setDefinitionFiles(generateFileNames());    
    }
    
    protected List generateFileNames() {
        List validFileNames = new ArrayList();
        
        String[] fileNames = null;
        File dir = null;
        
        try {
            dir = new File(getChartDefinitionsDir());
            fileNames = dir.list();
        } catch(Throwable Th) {
            BVErrorLog.printErrorMessage("Error generating file names for chart definition files in directory " + getChartDefinitionsDir(),Th);    
        }
        
        // list() yields null when the directory is missing or unreadable
        if(fileNames == null) {
            return validFileNames;
        }
        
        // Keeps only names ending in .xml and ignores every other entry. The order follows
        // File.list, which does not guarantee any order.
        for(int i = 0 ; i<fileNames.length; i++) {
            if(fileNames[i].endsWith(FILE_EXTENSION)) {
                validFileNames.add(fileNames[i]);    
            }    
        }
        
        return validFileNames;
    }
    
    public String getChartDefinitionsDir() {
        return _chartDefsDir;    
    }
    
    protected void setDefinitionFiles(List definitionFiles) {
        _definitionFiles = definitionFiles;    
    }
    
    public List getDefinitionFiles() {
        return _definitionFiles;    
    }
    
    public String getDirectoryLocation() {
        return _directoryLocation;    
    }
    
    protected void setDirectoryLocation(String directoryLocation) {
        _directoryLocation = directoryLocation;    
    } 
   
}
