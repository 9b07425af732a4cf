/*
 * Reads one chart definition file and wraps it as a ChartDefinitionFileImpl. loadDefinition parses
 * the XML into a Nova tree, reads the chart name from the name attribute of the first ncchart
 * element, records the file timestamp, and keeps the resulting definition. isValid then accepts
 * the definition only when that name equals the file name without .xml. The loader calls
 * loadDefinition, then isValid, then getChartDefinition, because the definition stays null until a
 * load succeeds.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaNavigator;
import com.velvedex.ncoweb.nova.utils.XMLLoader;

import java.io.File;
import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

public class ChartFileStoreLocation implements ChartStoreLocation {
    
    protected NovaNavigator _novaNavigator = null;
    
    protected ChartDefinition _chartDefinition = null;    
    protected String _chartFileLocation = null;
    protected String _fileName = null;
    
    public ChartFileStoreLocation() {
        setNovaNavigator(NovaNavigator.getInstance());    
    }
    
    /**
     * False when no definition has been loaded or its name is null. Example: the file sales.xml is
     * valid only if the attribute reads sales; Sales or sales2 fail.
     */
    public boolean isValid() {
        boolean isValid = false;
        
        ChartDefinition chartDefinition = null;
        String chartName = null;
        
        chartDefinition = getChartDefinition();
        
        if(chartDefinition != null) {
            chartName = chartDefinition.getChartName();
            if(chartName != null) {
                isValid = chartName.equals(getBaseFileName());    
            } 
        }    
        
        return isValid;
    }
    
    public void setFileName(String fileName) {
        _fileName = fileName;    
    }
    
    String getFileName() {
        return _fileName;
    }
    
    /**
     * Cuts at the last .xml, so sales.xml gives sales and a.xml.xml gives a.xml. A name without
     * .xml makes lastIndexOf return -1, and substring then throws.
     */
    protected String getBaseFileName() {
        int index = getFileName().lastIndexOf(ChartDefinitionDirInfo.FILE_EXTENSION,getFileName().length()-1);
        String baseFileName = getFileName().substring(0,index);
        
        return baseFileName;
    }
    
    /**
     * File.length returns 0 for a missing file as well as an empty one, so both yield -1, which
     * ChartDefinitionFileImpl reads as DELETED.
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
            BVErrorLog.printErrorMessage("Error obtaining time-stamp on file " + getChartFileLocation(),Th);    
        } 
        
        return currentTimeStamp;
    }
    
    public Nova getDefinitionContents() throws Exception {
        Nova definitionContents = XMLLoader.getNovaFromXMLFile(getChartFileLocation());
        
        return definitionContents;    
    }
    
    protected NovaNavigator getNovaNavigator() {
        return _novaNavigator;
    }
    
    protected void setNovaNavigator(NovaNavigator novaNavigator) {
        _novaNavigator = novaNavigator;    
    }
    
    /**
     * After this call isValid returns false, and getChartName returns null because the null
     * navigator makes it throw and the exception is caught.
     */
    public void delete() {
        setNovaNavigator(null);
        setChartDefinition(null);    
    }
    
    public String getChartFileLocation() {
        return _chartFileLocation;    
    }
    
    public void setChartFileLocation(String chartFileLocation) {
        _chartFileLocation = chartFileLocation;
    }
    
    protected void setChartDefinition(ChartDefinition chartDefinition) {
        _chartDefinition = chartDefinition;    
    }
    
    /**
     * On any failure the error is logged and the previous definition is kept. A failed reload
     * therefore leaves isValid judging the older definition, or null on a first load.
     */
    public void loadDefinition() {
            
        Nova definitionContents = null;
        ChartDefinition chartDefinition = null;
        
        try {
            definitionContents = XMLLoader.getNovaFromXMLFile(getChartFileLocation());
            chartDefinition = new ChartDefinitionFileImpl();
            ((ChartDefinitionFileImpl)chartDefinition).setChartName(getChartName(definitionContents));
            ((ChartDefinitionFileImpl)chartDefinition).setDefinitionContents(definitionContents);
            ((ChartDefinitionFileImpl)chartDefinition).setTimeStamp(getCurrentTimeStamp());
            chartDefinition.setChartStoreLocation(this);
            setChartDefinition(chartDefinition);
        } catch(Throwable Th) {
            BVErrorLog.printErrorMessage("Error loading file " + getChartFileLocation(),Th);    
        } 
        
    }
    
    public ChartDefinition getChartDefinition() {
        return _chartDefinition;    
    }
    
    /**
     * The XPath result is treated as a list of attributes. A missing attribute leaves the list
     * empty, get(0) throws, and the catch returns null, which makes isValid false.
     */
    String getChartName(Nova chartNova) {
        
        XPath xpath = null;
        Object value = null;
        String stringValue = null;
        
        try {
            
            xpath = _novaNavigator.parseXPath("/ncchart[1]/@name");
            value = xpath.evaluate(chartNova);
            stringValue = (String)((NPathAttribute)((List)value).get(0)).getValue();
            
        } catch (JaxenException JE) {
            BVErrorLog.printErrorMessage("Error obtaining chart name from path /ncchart[1]/@name for definition : " + chartNova, JE);
        } catch(Throwable Th) {
            BVErrorLog.printErrorMessage("Error obtaining chart name path /ncchart[1]/@namefor definition : " + chartNova, Th);    
        } 
        
        return stringValue;    
    }
   
}
