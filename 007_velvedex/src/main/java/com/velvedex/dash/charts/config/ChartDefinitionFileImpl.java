package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;

/**
 * Class to represent a chart definition that has been read from a file
 */
public class ChartDefinitionFileImpl implements ChartDefinition {
    protected Nova _definitionContents = null;
    protected String _chartName = null;
    protected long _timeStamp;
    protected ChartStoreLocation _chartStoreLocation = null;

    /**
     * Default constructor
     *
     */
    public ChartDefinitionFileImpl() {
    }

    /**
     * Reload this definitions contents
     *
     */
    public void reload() {
        try {
            // Contents are fetched before loadDefinition runs, so the Nova stored here is whatever
            // the location held before this reload.
            setDefinitionContents(
                    getChartStoreLocation().getDefinitionContents());
            getChartStoreLocation().loadDefinition();
        } catch (Throwable Th) {
            BVErrorLog.printErrorMessage(
               "Error reloading file definition : " + getChartName(), Th);
        }
    }

    /**
     * Delete any resources associated with this chart Def.
     *
     */
    public void delete() {
        System.out.println("INFO: deleting chart here");
        // Throws if no store location has been set.
        getChartStoreLocation().delete();
    }

    /**
     * Return the state for this definition
     *
     * @return int representing definition state: 0 unchanged, 1 updated,
     *         2 deleted
     */
    public int getState() {
        int state = 0;
        // -1 is the deleted marker; any other value newer than the stored stamp means updated. An
        // equal or older stamp counts as unchanged.
        long newTimeStamp = getChartStoreLocation().getCurrentTimeStamp();
        // -1 is checked first, so a deleted definition never reports as updated.
        if (newTimeStamp == -1L) {
            state = 2;
        } else if (newTimeStamp > getTimeStamp()) {
            state = 1;
        } else {
            state = 0;
        }
        return state;
    }

    /**
     * Getter method for chart store location
     *
     */
    public ChartStoreLocation getChartStoreLocation() {
        return _chartStoreLocation;
    }

    /**
     * Setter method for chart store location
     *
     */
    public void setChartStoreLocation(ChartStoreLocation storeLocation) {
        _chartStoreLocation = storeLocation;
    }

    /**
     * Getter method for store location time stamp
     *
     */
    public long getTimeStamp() {
        return _timeStamp;
    }

    /**
     * Setter method for _timeStamp
     *
     */
    public void setTimeStamp(long newTimeStamp) {
        _timeStamp = newTimeStamp;
    }

    /**
     * Getter method for chart name
     *
     */
    public String getChartName() {
        return _chartName;
    }

    /**
     * Setter method for _chartName
     *
     */
    public void setChartName(String newChartName) {
        _chartName = newChartName;
    }

    public Nova getDefinitionContents() {
        return _definitionContents;
    }

    /**
     * Set the definition contents
     *
     * @param definitionContents - new definition contents
     */
    public void setDefinitionContents(Nova definitionContents) {
        _definitionContents = definitionContents;
    }
}
