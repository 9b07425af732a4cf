/*
 * Provides one shared access point for chart configuration: getInstance creates a single ChartBox,
 * whose init loads the chart parameter mapping first and the chart definitions second.
 * getChartConfig takes a request holding a chart name, asks the definition loader for the parsed
 * definition, and wraps it in a response. getChartTemplateName reads the chart name from a servlet
 * request, using the parameter name stored in the mapping under the key /ncchart[1]/@name.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;

import java.util.Properties;

import javax.servlet.ServletRequest;

public class ChartBox {
    
    
    protected ChartMapLoader _chartMapLoader = null;
    protected ChartDefinitionLoader _chartDefinitionLoader = null;
    
    /**
     * Filled by loadChartMaps during init and null until then, so getChartNameParameter depends on
     * init having run.
     */
    protected Properties _chartParameterMapping = null;
    
   
    protected ChartBox() {
        setChartMapLoader(new ChartMapLoader());
        setChartDefinitionLoader(new ChartDefinitionLoader());
    }
    
    protected static ChartBox _instance = null;
    
    /**
     * Synchronized so that concurrent first calls create and initialise only one instance; init
     * completes before any caller receives the instance.
     */
    public static synchronized ChartBox getInstance() {
        if(_instance == null) {
            _instance = new ChartBox();
            _instance.init();
        }
        
        return _instance;
    }
        
    protected void setChartDefinitionLoader(ChartDefinitionLoader chartDefinitionLoader) {
        _chartDefinitionLoader = chartDefinitionLoader;    
    }
    
    protected ChartDefinitionLoader getChartDefinitionLoader() {
        return _chartDefinitionLoader;
    }
    
    protected ChartMapLoader getChartMapLoader() {
        return _chartMapLoader;        
    }
    
    protected void setChartMapLoader(ChartMapLoader chartMapLoader) {
        _chartMapLoader = chartMapLoader;    
    }
    
    /**
     * Loads the chart maps and the chart definitions.
     * <p>
     * Must be called before using the getChartConfig(ChartConfigRequest req) method
     */
    protected void init() {
        loadChartMaps();
        loadDefinitions();
    }
    
    
    /**
     * A null chart name is logged and returns an empty response whose contents are null. Otherwise
     * the contents can still be null when the loader finds no valid definition.
     */
    public ChartConfigResponse getChartConfig(ChartConfigRequest request) {
        ChartConfigResponse response = new ChartConfigResponse();
        Nova chartDef = null;
        String chartName = request.getChartName();
        if(chartName != null) {
            chartDef = getChartDefinitionLoader().getChartDefinition(chartName);
            response.setDefinitionContents(chartDef);
        } else {
            BVErrorLog.printErrorMessage("Error getting chart config no name exists for the chart config in the request");
        }
        
        return response;
    }
    
    public String getChartTemplateName(ServletRequest request) {
        return request.getParameter(getChartNameParameter());
    }
    
    public String getChartNameParameter() {
        return getChartParameterMapping().getProperty("/ncchart[1]/@name");
    }
    
    protected Properties getChartParameterMapping() {
        return _chartParameterMapping;
    }
    
    protected void setChartParameterMapping(Properties chartParameterMapping) {
        _chartParameterMapping = chartParameterMapping;
    }
    
    protected void loadChartMaps() {
        setChartParameterMapping(_chartMapLoader.loadChartMaps());
    }
    
    protected void loadDefinitions() {
        _chartDefinitionLoader.init();
    }
   
}
