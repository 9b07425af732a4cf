/*
 * Records the timestamp of one file, located by directory plus name, so a later check can tell
 * whether it changed. init must be called after both parts are set, and fileHasChanged compares
 * the stored value with a fresh reading.
 */
package com.velvedex.dash.charts.config;

import java.io.File;

public class ChartFileSystemItem {
    
    double _timeStamp;
    String _fileName;
    String _dirPath;
    
    public void init() {
        setTimeStamp(getCurrentTimeStamp());    
    }
    
    public String getDirPath() {
        return _dirPath;    
    }
    
    public void setDirPath(String dirPath) {
        _dirPath = dirPath;    
    }
    
    public String getChartFileLocation() {
        return getDirPath() + getFileName();    
    }
    
    public String getFileName() {
        return _fileName;    
    }
    
    public void setFileName(String fileName) {
        _fileName = fileName;    
    }
    
    public double getTimeStamp() {
        return _timeStamp;    
    }
    
    public void setTimeStamp(double timeStamp) {
        _timeStamp = timeStamp;    
    }
    
    /**
     * Any difference counts, including a file becoming empty or missing (current -1). Example:
     * stored 1000 with current 1000 gives false; current 1500 or -1 gives true.
     */
    boolean fileHasChanged() {
        return getTimeStamp() != getCurrentTimeStamp();
    }
    
    public void update() {
        setTimeStamp(getCurrentTimeStamp());    
    }
    
    /**
     * Same rule as in ChartFileStoreLocation: empty, missing or unreadable files give -1, and
     * errors are ignored.
     */
    public long getCurrentTimeStamp() {
        long currentTimeStamp = -1;
        File file = null;
        long size = 0;
        
        try {
        
            file = new File(getChartFileLocation());
            size = file.length();
            
            if(size == 0) {
                currentTimeStamp = -1;
            } else {
                currentTimeStamp = file.lastModified();
            }
            
        } catch(Throwable Th) {
        } 
        
        return currentTimeStamp;
    }
   
}
