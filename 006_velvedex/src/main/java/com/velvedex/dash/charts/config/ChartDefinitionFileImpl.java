/*
 * Implements ChartDefinition for a definition read from a file. It holds the parsed contents, the
 * chart name and the file timestamp taken at load time, and it passes deletion and timestamp
 * checks to its store location. getState compares the stored timestamp with the file's current one
 * to report UNCHANGED, UPDATED or DELETED.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;

public class ChartDefinitionFileImpl implements ChartDefinition {
    
    protected Nova _definitionContents = null;
    protected String _chartName = null;
    protected long _timeStamp;
    
    protected ChartStoreLocation _chartStoreLocation = null;
    
    /**
     * Parses the file again into this object's contents, then has the location build a fresh
     * definition so that the location's isValid check sees the new chart name. Failures are
     * logged, not thrown.
     */
    public void reload() {
        try {
            setDefinitionContents(getChartStoreLocation().getDefinitionContents());
            getChartStoreLocation().loadDefinition();    
        } catch(Throwable Th) {
            BVErrorLog.printErrorMessage("Error reloading file definition : " + getChartName(), Th);    
        }    
    }
    
    public void delete() {
        getChartStoreLocation().delete();    
    }
    
    /**
     * The location reports -1 for a missing or empty file, which maps to DELETED. Example: stored
     * 1000 with current 2000 gives UPDATED; current 1000 or 900 gives UNCHANGED.
     */
    public int getState() {
        long newTimeStamp = getChartStoreLocation().getCurrentTimeStamp();
        int state = ChartDefinition.UNCHANGED;
        
        if(newTimeStamp == -1) {
            state = ChartDefinition.DELETED;
        } else { 
            if(newTimeStamp > getTimeStamp()) {
                state = ChartDefinition.UPDATED;
            } else {
                state = ChartDefinition.UNCHANGED;
            }
        }
        
        return state;
    }
    
    public ChartStoreLocation getChartStoreLocation() {
        return _chartStoreLocation;
    }
    
    public void setChartStoreLocation(ChartStoreLocation chartStoreLocation) {
        _chartStoreLocation = chartStoreLocation;    
    }
    
    public long getTimeStamp() {
        return _timeStamp;    
    }
    
    public void setTimeStamp(long timeStamp) {
        _timeStamp = timeStamp;    
    }
    
    public String getChartName() {
        return _chartName;    
    }
    
    public void setChartName(String chartName) {
        _chartName = chartName;
    }
    
    public Nova getDefinitionContents() {
        return _definitionContents;    
    }
    
    public void setDefinitionContents(Nova definitionContents) {
        _definitionContents = definitionContents;    
    }
   
}
