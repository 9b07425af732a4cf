package com.velvedex.dash.charts;

import com.velvedex.dash.charts.data.DataProvider;
import com.velvedex.dash.charts.utility.BVObjectMap;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.WebtopProps;

import java.util.Iterator;
import java.util.Map;

public class ChartFactory extends BaseChartHandler {
  protected Map _chartFactoryWorkers = null;
  protected DataProvider _dataProvider = null;
  protected NCWConnectionSessions connectionSessions = null;

  public DataProvider getDataProvider() {
    return _dataProvider;
  }

  public void setDataProvider(DataProvider _dataProvider) {
    this._dataProvider = _dataProvider;
  }

  public void setConnectionSessions(NCWConnectionSessions connectionSessions) {
    this.connectionSessions = connectionSessions;
    if (_dataProvider != null) {
      _dataProvider.setConnectionSessions(connectionSessions);
    }
  }

  protected ChartFactory() {
  }

  protected static ChartFactory _instance = null;

  /**
   * Synchronized so that concurrent first callers create and initialise a single instance, and
   * later callers never see one whose init has not finished.
   */
  public static synchronized ChartFactory getInstance() {
    if (_instance == null) {
      _instance = new ChartFactory();
      _instance.init();
    }

    return _instance;
  }

  /**
   * Order matters: the path engine and data provider must be set before the workers are generated,
   * because each worker copies both from this factory as it is initialised.
   */
  protected void init() {
    setPathEngine(new PathEngine());

//------------------------------------------------------
// Setup the factories data provider.
// 
    DataProvider factoryDataProvider = new DataProvider();
    factoryDataProvider.init();
    if (factoryDataProvider != null) {
      factoryDataProvider.setConnectionSessions(connectionSessions);
    }

    setDataProvider(factoryDataProvider);

//------------------------------------------------------
// Setup workers.
// 
    Map myChartFactoryWorkers = generateChartFactoryWorkers();
    setChartFactoryWorkers(myChartFactoryWorkers);
  }

  protected Map generateChartFactoryWorkers() {
    Map myWorkers = null;
    ChartFactoryWorker currentWorker = null;

    Iterator my_cfw_i = null;

    Object currentKey = null;

//----------------------------------------
// Refer to the property controlling chart
// Factory worker map location.
// 
    WebtopProps webtopConfig = null;

//----------------------------------------
// Refer to the map manager for the purpose
// of generating map contents for chart
// factory workers.
//
    BVObjectMap mapManager = new BVObjectMap();

//----------------------------------------
// Obtain a list of workers from the map
// manager.
// 
    webtopConfig = WebtopProps.getInstance();

    // The map file named by this property supplies the workers. Every value in it must be a
    // ChartFactoryWorker, or the cast below throws ClassCastException.
    String mapName = webtopConfig.getFileProperty("charts.factory.map");
    mapManager.setFileName(mapName);
    myWorkers = mapManager.getObjectMap();

//----------------------------------------
// Have each worker in turn , initialised
// accordingly.
// 
    my_cfw_i = myWorkers.keySet().iterator();
    while (my_cfw_i.hasNext()) {
      currentKey = my_cfw_i.next();
      currentWorker = (ChartFactoryWorker) myWorkers.get(currentKey);
      // Every worker shares this factory's single data provider and path engine rather than
      // getting its own.
      initFactoryWorker(currentWorker);
    }

//----------------------------------------
// Finally, return the finished set of chart
// factory workers.
// 
    return (myWorkers);
  }

  protected void initFactoryWorker(ChartFactoryWorker worker) {
    worker.setDataProvider(getDataProvider());
    worker.setPathEngine(getPathEngine());
  }

  /**
   * Looks up the worker registered for the chart definition's base type.
   */
  protected ChartFactoryWorker getChartFactoryWorker(Nova myChartDefinition) {
    ChartFactoryWorker myChartFactoryWorker = null;
    String myWorkerKey = null;

    if (myChartDefinition == null)
      return (null);

    // Only the base type of the first chart element's first chart type selects the worker. Any
    // later chart elements do not affect which worker is used.
    String xPathExpression = "/ncchart[1]/chartelement[1]/charttype[1]/@basetype";
    myWorkerKey = getPathEngine().getStringValue(xPathExpression, myChartDefinition, true);
    if (myWorkerKey != null) {
      // The base type string must match a key in the worker map exactly. An unknown or absent base
      // type yields null.
      myChartFactoryWorker = (ChartFactoryWorker) getChartFactoryWorkers().get(myWorkerKey);
    }

    return (myChartFactoryWorker);
  }

  public Map getChartFactoryWorkers() {
    return _chartFactoryWorkers;
  }

  public void setChartFactoryWorkers(Map newChartFactoryWorkers) {
    _chartFactoryWorkers = newChartFactoryWorkers;
  }

  /**
   * A response is always returned. When no worker matches the definition, the generated chart is
   * left unset rather than raising an error.
   */
  public ChartGenerationResponse generateChart(ChartGenerationRequest request) {

//----------------------------------------
// Establish our message container at a
// high level scope. 
// 
    ChartGenerationResponse response = new ChartGenerationResponse();

//----------------------------------------
// Establish the chart factory worker to
// do our bidding.
// 
    ChartFactoryWorker cfw = null;
    ChartFactoryWorkerRequest cfwRequest = new ChartFactoryWorkerRequest();
    ChartFactoryWorkerResponse cfwResponse = null;

//----------------------------------------
// Now do some work.
// 
    Nova myChartDefinition = request.getChartDefinition();

//----------------------------------------
// Pass the chart's definition to the chart
// factory worker request.
// 
    cfwRequest.setChartConfig(myChartDefinition);

//----------------------------------------
// Establish the relevant worker, then
// dispatch it to prepare the chart and
// place the result in the response.
// 
    if ((cfw = getChartFactoryWorker(myChartDefinition)) != null) {
      // The worker's response is used directly, so a worker must never return null here.
      cfwResponse = cfw.generateChart(cfwRequest);
      response.setGeneratedChart(cfwResponse.getChart());
    }

    return (response);
  }
}
