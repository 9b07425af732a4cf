/*
 * Carries a worker's result: the datasets, a map from severity strings to styles, and a list of
 * label arrays indexed by dataset position.
 */
package com.velvedex.dash.charts.data;

import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The DataProviderResponse class is very simple - every DataProviderWorker instance
 * will simply return an instance of this class.
 *
 * This basically just stores the severity colour map, the datasets and the label sets.
 *
 */
public class DataProviderResponse {

    protected Map 		_severityColorMap 	= null;
    protected IlvDataSet[] 	_dataSets 		= null;
    protected List 	_labelSetsList = null;

    /**
     * Starting with an empty list lets setLabelSet pad and fill any index.
     */
    public DataProviderResponse() { 
        setLabelSetsList(new ArrayList());
    }

    public void setSeverityColorMap(Map severityColorMap) {
        this._severityColorMap = severityColorMap;
    }

    public Map getSeverityColorMap() {
        return _severityColorMap;
    }

    public IlvDataSet[] getDataSets() {
        return _dataSets;
    }

    /**
     * Grows the list so the index exists before setting it. With an empty list and index 2, size
     * minus one is -1, so three empty arrays are added and slot 2 is replaced, leaving 0 and 1
     * empty.
     */
    public void setLabelSet(String[] labelSet, int index) {
        
        if((getLabelSetsList().size() - 1) < index){
            padLabelSets(index+1);
        }
        getLabelSetsList().set(index, labelSet);
        
        
    }
    
    protected void padLabelSets(int toSize){
        while(getLabelSetsList().size() < toSize){
            getLabelSetsList().add(new String[0]);
        }
    }

    /**
     * An index at or beyond the list size yields null rather than an exception.
     */
    public String[] getLabelSet(int index) {
        
        String[] labelSet = null;
        
        if(index < getLabelSetsList().size()){
            labelSet = (String[])getLabelSetsList().get(index);
        }

        return labelSet;
    }

    public void setDataSets(IlvDataSet[] dataSets) {
        this._dataSets = dataSets;
    }

    public List getLabelSetsList() {
        return _labelSetsList;
    }

    public void setLabelSetsList(List labelSetsList) {
        this._labelSetsList = labelSetsList;
    }
}
