/*
 * Turns a chart configuration tree into settings on an ilog IlvChart and builds the data request,
 * renderer and per-value styles that concrete chart workers use. The constructor loads a class
 * factory plus a layout-parameter map and a query-type map from file properties, then creates one
 * handler per chart area. setChartProperties runs those handlers in a fixed order over a chart and
 * its config, while getData, getChartRenderer and getStyles read other parts of the same config
 * for the data, the renderer class and the colours. Subclasses implement generateChart and may
 * override the path getters to read other elements.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.data.DataProvider;
import com.velvedex.dash.charts.data.DataProviderRequest;
import com.velvedex.dash.charts.data.DataProviderResponse;
import com.velvedex.dash.charts.utility.BVClassFactory;
import com.velvedex.dash.charts.utility.BVConstructionParams;
import com.velvedex.dash.charts.utility.BVParameterFactory;
import com.velvedex.dash.charts.utility.BVParameterMap;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.WebtopProps;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.java2d.IlvValueGradientPaint;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Base chart worker for chart factory to use.
 */
public abstract class ChartFactoryWorker extends BaseChartHandler
{
    /**
     * The handler fields below are all filled by the constructor; each setXxxProperties method
     * passes one config node to exactly one of them, so replacing a handler through its setter
     * changes how that chart area is applied.
     */
    protected ChartLegendHandler _chartLegendHandler = null;
    
    protected ChartScaleHandler 		_chartScaleHandler = null;
    
    protected Chart3DHandler 		_chart3DHandler = null;
    
    protected ChartGridHandler 		_chartGridHandler = null;
    
    protected ChartPlotAreaHandler _chartPlotAreaHandler = null;
    
    protected ChartAreaMarginHandler _chartAreaMarginHandler = null;
    
    protected ChartHeaderHandler _chartHeaderHandler = null;
    protected ChartFooterHandler _chartFooterHandler = null;
    
    protected ChartAxisHandler _chartAxisHandler = null;
    
    /**
     * Never set in this class; getData dereferences it, so a subclass must call setDataProvider
     * before any data request is made.
     */
    protected DataProvider _dataProvider = null;
    
    protected BVClassFactory _classFactory = null;
    
    /**
     * Keyed by the legend position string from the config, with BVParameterFactory values whose
     * single String construction argument is the ilog legend position.
     */
    protected Map _layoutParameterMap = null;
    
    /**
     * Keyed by the query type in the config; a matching BVParameterFactory can substitute another
     * request type in getRequestType.
     */
    protected Map _queryTypeParameterMap = null;
    
    /**
	 * Generates the chart for the given request.
	 * 
	 * @param request
	 *            the chart request
	 * 
	 * @return the chart response
	 */
    public abstract ChartFactoryWorkerResponse generateChart( ChartFactoryWorkerRequest request );
    
    /**
     * Setup order matters: the class factory needs both file names before init, and the two
     * parameter maps and the handlers must exist before any chart is configured.
     */
    public ChartFactoryWorker()
    {
    	setClassFactory( new BVClassFactory() );
    	
    	getClassFactory().setClassFileName( WebtopProps.getInstance().getFileProperty( "charts.renderer.map" ) );
    	getClassFactory().setParameterFileName( WebtopProps.getInstance().getFileProperty( "charts.renderer.params" ) );
    	getClassFactory().init();
    	BVParameterMap layoutParameterMap = new BVParameterMap();
    	
    	// getChartLayoutParameterFileName is overridable and runs here inside the base
    	// constructor, so an override must not depend on fields the subclass has not yet
    	// initialised.
    	layoutParameterMap.setFileName( getChartLayoutParameterFileName() );
    	setLayoutParameterMap( layoutParameterMap.getParameterMap() );
    	
    	
		/**
		 * Query type param file
		 */
		BVParameterMap queryTypeParameterMap = new BVParameterMap();
		queryTypeParameterMap.setFileName( WebtopProps.getInstance().getFileProperty( "charts.query.types" ) );
		setQueryTypeParameterMap( queryTypeParameterMap.getParameterMap() );
    	
		// Modularise all properties
		setChart3DHandler( new Chart3DHandler() );
		setChartLegendHandler( new ChartLegendHandler() );
		setChartGridHandler( new ChartGridHandler() );
		setChartScaleHandler( new ChartScaleHandler() );
		setChartAxisHandler( new ChartAxisHandler() );
		setChartPlotAreaHandler( new ChartPlotAreaHandler() );
		setChartAreaMarginHandler( new ChartAreaMarginHandler() );
		setChartHeaderHandler( new ChartHeaderHandler() );
		setChartFooterHandler( new ChartFooterHandler() );
    }
    
    protected void setChart3DHandler( Chart3DHandler chart3DHandler )
    {
    	_chart3DHandler = chart3DHandler;
    }
    
    protected Chart3DHandler getChart3DHandler()
    {
    	return _chart3DHandler;
    }
    
    protected ChartAxisHandler getChartAxisHandler()
    {
    	return _chartAxisHandler;
    }
    
    protected void setChartAxisHandler( ChartAxisHandler chartAxisHandler )
    {
    	_chartAxisHandler = chartAxisHandler;
    }

    protected ChartFooterHandler getChartFooterHandler()
    {
    	return _chartFooterHandler;
    }
    
    
    protected void setChartFooterHandler( ChartFooterHandler chartFooterHandler )
    {
    	_chartFooterHandler = chartFooterHandler;
    }
    
    protected ChartAreaMarginHandler getChartAreaMarginHandler()
    {
    	return _chartAreaMarginHandler;
    }
    
    protected void setChartAreaMarginHandler( ChartAreaMarginHandler chartAreaMarginHandler )
    {
    	_chartAreaMarginHandler = chartAreaMarginHandler;
    }
    
    protected ChartHeaderHandler getChartHeaderHandler()
    {
    	return _chartHeaderHandler;
    }
    
    protected void setChartHeaderHandler( ChartHeaderHandler chartHeaderHandler )
    {
    	_chartHeaderHandler = chartHeaderHandler;
    }
    
    protected ChartPlotAreaHandler getChartPlotAreaHandler()
    {
    	return _chartPlotAreaHandler;
    }
    
    protected void setChartPlotAreaHandler( ChartPlotAreaHandler chartPlotAreaHandler )
    {
    	_chartPlotAreaHandler = chartPlotAreaHandler;
    }
    
    protected Map getQueryTypeParameterMap()
    {
    	return _queryTypeParameterMap;
    }
    
    protected void setQueryTypeParameterMap( Map queryTypeParameterMap )
    {
    	_queryTypeParameterMap = queryTypeParameterMap;
    }
    
    public Map getLayoutParameterMap()
    {
    	return _layoutParameterMap;
    }
    
    protected void setLayoutParameterMap( Map layoutParameterMap )
    {
    	_layoutParameterMap = layoutParameterMap;
    }
    
    protected void setAntiAliasChartText( Nova chartConfig, IlvChart chart )
    {
    	// Only the exact string "true" turns anti-aliasing on; a missing element or any other
    	// value turns it off.
    	boolean antiAliasChartText = "true".equals( getPathEngine().getStringValue( getAntiAliasChartTextPath(), chartConfig, false ) );
    	
    	chart.setAntiAliasingText( antiAliasChartText );
    }
    
    protected void setAntiAliasChart( Nova chartConfig, IlvChart chart )
    {
    	boolean antiAliasChart = "true".equals( getPathEngine().getStringValue( getAntiAliasChartPath(), chartConfig, false ) );
    	
    	chart.setAntiAliasing( antiAliasChart );
    	
    }
    
    protected void set3Dproperties( Nova chartConfig, IlvChart chart )
    {
    	// 3D mode is switched on only when a chart3Dview element is present; without one this
    	// method leaves the chart's current 3D setting alone.
    	Nova chart3Dprops = getPathEngine().getNovaValue( "/ncchart[1]/chart3Dview", chartConfig, false );
    	
    	if( chart3Dprops != null )
    	{
    		chart.set3D( true );
    		getChart3DHandler().handle3D( chart.get3DView(), chart3Dprops );
    	}
    }
    
    /**
     * Applies every configured area of the chart in sequence: grids, legend, scales, axes,
     * projector direction, plot area, margin, background, header and footer, then opacity and 3D,
     * then anti-aliasing.
     */
    protected void setChartProperties( Nova chartConfig, IlvChart chart )
    {
//    	 call sub methods to set the chart properties
    	
    	setGridProperties( chartConfig, chart );
    	
    	setLegendProperties( chartConfig, chart );
    	setScaleProperties( chartConfig, chart );
    	
    	setAxisProperties( chartConfig, chart );
    	
    	setProjectorReversedProperties( chartConfig, chart );
    	setChartPlotAreaHandlerProperties( chartConfig, chart );
    	setChartAreaMarginProperties( chartConfig, chart );
    	
    	setChartBackgroundProperties( chartConfig, chart );
    	
    	setChartHeaderProperties( chartConfig, chart );
    	setChartFooterProperties( chartConfig, chart );
    	
         // Failures in making the chart opaque or setting up 3D are swallowed so that
         // anti-aliasing below is still applied.
         try
         {
        	 /*
        	  * Make the background always be opaque (not transparent)
        	  */
        	 chart.setOpaque( true );
        	 
        	 set3Dproperties( chartConfig, chart );
         }
         catch( Throwable Th )
         {
         }
         
         setAntiAliasChart( chartConfig, chart );
         setAntiAliasChartText( chartConfig, chart );
    }
    
    protected void setDataLabelling( Nova renderConfig, IlvChartRenderer renderer )
    {
    	
    	// A null renderer config or an empty dataLabelling value leaves the renderer's data
    	// labelling unchanged; the string is turned into an int by getIntField.
    	if( renderConfig != null )
    	{
		String dataLabelling =  getNovaProperty( renderConfig, "dataLabelling" );
		
		if( ( dataLabelling != null )&&( dataLabelling.length() > 0  ))
		{
			renderer.setDataLabelling(getIntField( dataLabelling ) );
		}
    	}
		
	}
    
    /**
     * Set the header properties if there are any
     * @param chartConfig
     * @param chart
     */
    protected void setChartHeaderProperties( Nova chartConfig, IlvChart chart )
    {
    	// The header handler is only called when a header element exists, so charts without one
    	// keep the default header.
    	Nova headerNova = getPathEngine().getNovaValue( "/ncchart[1]/header[1]", chartConfig, true );
    	
    	if( headerNova != null )
    	{
    		getChartHeaderHandler().handleChartHeader( chart, headerNova );
    	}
    	
    }
    
    /**
     * Set the footer properties if there are any
     * @param chartConfig
     * @param chart
     */
    protected void setChartFooterProperties( Nova chartConfig, IlvChart chart )
    {
    	// Same pattern as the header: no footer element means the footer handler is never invoked.
    	Nova headerNova = getPathEngine().getNovaValue( "/ncchart[1]/footer[1]", chartConfig, true );
    	
    	if( headerNova != null )
    	{
    		getChartFooterHandler().handleChartFooter( chart, headerNova );
    	}
    	
    }

    /**
     * 
     * Set the background properties if there are any
     * @param chartConfig
     * @param chart
     */
    protected void setChartBackgroundProperties( Nova chartConfig, IlvChart chart )
    {
    	// An empty or missing background value keeps the default background; a value that getColor
    	// or setBackground rejects is ignored rather than stopping the rest of the configuration.
    	String colorString = getPathEngine().getStringValue( "/ncchart[1]/background[1]/@value", chartConfig, true );
    	
    	if( colorString != null && colorString.length() > 0 )
    	{
    		try
    		{
    			chart.setBackground( getColor( colorString ) );
    		}
    		catch( Throwable Th )
    		{
    			
    		}
    	}
    }
    
    /**
     * 
     * Set the area margin
     * @param chartConfig
     * @param chart
     */
    protected void setChartAreaMarginProperties( Nova chartConfig, IlvChart chart )
    {
    	// Only the first margin element under the first chartarea is used; without one the margin
    	// handler is not called.
    	Nova areaConfig = getPathEngine().getNovaValue( "/ncchart[1]/chartarea[1]/margin[1]", chartConfig, true );
    	
    	if( areaConfig != null )
    	{
    	  ChartAreaMarginHandler handler = getChartAreaMarginHandler();
    	  
    	  handler.handleChartAreaMargin( chart, areaConfig );
    	}
    }
    
    protected void setChartPlotAreaHandlerProperties( Nova chartConfig, IlvChart chart )
    {
    	// Unlike the other areas, the whole chart config is passed, so the plot area handler does
    	// its own lookup and runs even when no plot area element exists.
    	getChartPlotAreaHandler().handleChartPlotArea( chart, chartConfig );
    }
    
    /**
	 * Set the 'IsProjectorReversed' flag
	 * 
	 */
    protected void setProjectorReversedProperties( Nova chartConfig, IlvChart chart )
    {
    	// /ncchart[1]/projectorreversed[1]/@value
    	boolean projReversed = "true".equals( getPathEngine().getStringValue( getChartTemplateProjectorReversedPath(), chartConfig, true ) );
    	
    	// Set on every call: a missing or non-"true" value explicitly sets the projector to not
    	// reversed.
    	chart.setProjectorReversed( projReversed );
    }
    
    /**
     * The single x grid takes the first xgridelement; y grid elements are applied in document
     * order to y grids 0, 1, 2 and so on.
     */
    protected void setGridProperties( Nova chartConfig, IlvChart chart )
    {
        IlvGrid xGrid = chart.getXGrid();
    	IlvGrid yGrid = null;
    	Nova gridConf = getPathEngine().getNovaValue( "/ncchart[1]/xgrid[1]/xgridelement[1]", chartConfig );
    	
    	getChartGridHandler().handleGrid( xGrid, gridConf );
    	
    	List yGrids = getPathEngine().getNovaListValues( "/ncchart[1]/ygrid[1]/ygridelement", chartConfig );
    	
    	Iterator iterator = yGrids.iterator();
    	int yGridCount = 0;
    	int yGridTotal = chart.getYAxisCount();
    	
    	// Pair each configured y grid element with an existing y axis
    	while( ( iterator.hasNext() )&&( yGridCount < yGridTotal ) )
    	{
    		gridConf = ( Nova )iterator.next();
    		
    		yGrid = chart.getYGrid( yGridCount++ );
    		
    		getChartGridHandler().handleGrid( yGrid, gridConf );
    	}
    }
    
    /**
     * Same pairing as the grids: the first xaxiselement goes to the x axis and yaxiselement
     * entries go to y axes by position, capped by the chart's y axis count.
     */
    protected void setAxisProperties( Nova chartConfig, IlvChart chart )
    {
    	IlvAxis xAxis = chart.getXAxis();
    	IlvAxis yAxis = null;
    	
    	// /ncchart[1]/xaxis[1]/xaxiselement[1]
    	Nova axisConf = getPathEngine().getNovaValue( "/ncchart[1]/xaxis[1]/xaxiselement[1]", chartConfig );
    	
    	getChartAxisHandler().handleAxis( xAxis, axisConf );
    	
    	List yAxes = getPathEngine().getNovaListValues( "/ncchart[1]/yaxis[1]/yaxiselement", chartConfig );
    	
    	Iterator iterator = yAxes.iterator();
    	int yAxisCount = 0;
    	int yAxisTotal = chart.getYAxisCount();
    	
    	while( ( iterator.hasNext() )&&( yAxisCount < yAxisTotal ) )
    	{
    		axisConf = ( Nova )iterator.next();
    		
    		yAxis = chart.getYAxis( yAxisCount++ );
    		
    		getChartAxisHandler().handleAxis( yAxis, axisConf );
    	}

	}
    
	/**
	 * Scales follow the axis pattern; the number of y scales configured is bounded by
	 * getYAxisCount, so extra yscaleelement entries are ignored.
	 */
	protected void setScaleProperties( Nova chartConfig, IlvChart chart )
    {
    	IlvScale xScale = chart.getXScale();
    	IlvScale yScale = null;
    	
    	// /ncchart[1]/xscale[1]/xscaleelement[1]
    	Nova scaleConf = getPathEngine().getNovaValue( "/ncchart[1]/xscale[1]/xscaleelement[1]", chartConfig );
    	
    	getChartScaleHandler().handleScale( xScale, scaleConf );
    	
    	List yScales = getPathEngine().getNovaListValues( "/ncchart[1]/yscale[1]/yscaleelement", chartConfig );
    	
    	Iterator iterator = yScales.iterator();
    	int yScaleCount = 0;
    	int yScaleTotal = chart.getYAxisCount();
    	
    	while( ( iterator.hasNext() )&&( yScaleCount < yScaleTotal ) )
    	{
    		scaleConf = ( Nova )iterator.next();
    		
    		yScale = chart.getYScale( yScaleCount++ );
    		
    		getChartScaleHandler().handleScale( yScale, scaleConf );
    	}

	}
    
    /**
	 * Maps the configured legend position to an ilog chart position
	 * and sets the legend visibility.
	 * @param chartConfig the chart configuration
	 * 
	 * @param chart the chart to configure
	 */
    protected void setLegendProperties( Nova chartConfig, IlvChart chart )
    {
    	// The legend node is read first so that visibility can be looked up relative to it with
    	// the path "/@visible".
    	Nova legendConf = getPathEngine().getNovaValue( getChartLegendPath(),chartConfig, true );
    	String legendPosition = getPathEngine().getStringValue( getChartLegendPosition(), chartConfig, true );

    	// Show, hide and set position
    	chart.setLegendVisible( ( "true".equals( getPathEngine().getStringValue( getChartLegendVisiblePath(), legendConf ) ) ) );
    	
    	// The position string is the key into the layout map; a position with no entry there means
    	// neither the legend position nor the legend handler is applied, although visibility has
    	// already been set.
    	BVParameterFactory parameterFactory = ( BVParameterFactory )getLayoutParameterMap().get( legendPosition );
    	
    	IlvLegend legend = chart.getLegend();
    	
    	if( parameterFactory != null )
    	{
    		try
    		{
    			BVConstructionParams constrParams = parameterFactory.getConstructionParams();
    			
    			// The position is only changed when the factory holds exactly one String argument;
    			// otherwise the legend handler still runs with the chart's existing position.
    			if( ( constrParams.getObjects() != null )&&( constrParams.getObjects().length == 1 )&&( constrParams.getObjects()[0] instanceof String ) )
    			{
    				chart.setLegendPosition( ( String ) constrParams.getObjects()[0] );
    			}
    				
    			getChartLegendHandler().handleLegend( legend, legendConf );
    		}
    		catch( Throwable Th )
    		{
    			
    		}
    	}
    }
    
    /**
     * The path getters below hold the config locations read by this class; they are protected and
     * non-final, so a subclass can point any lookup at another element.
     */
    protected String getAntiAliasChartTextPath()
    {
    	return "/ncchart[1]/antialiastext[1]/@value";
    }
    
    protected   String getAntiAliasChartPath()
    {
    	return "/ncchart[1]/antialias[1]/@value";
    }
    
    protected String getChartLegendPosition()
    {
    	return "/ncchart[1]/legend[1]/@position";
    }
    
    protected String getChartLegendVisiblePath()
    {
    	// Relative path, evaluated against the legend node rather than the whole config.
    	return "/@visible";
    }
    
    protected String getChartLegendPath()
    {
    	return "/ncchart[1]/legend[1]";
    }
    
    protected BVClassFactory getClassFactory()
    {
    	return _classFactory;
    }
    
    protected void setClassFactory( BVClassFactory classFactory )
    {
    	_classFactory = classFactory;
    }
    
    /**
     * Returns null without touching the data provider when no request could be built, which
     * happens when the worker request has no chart config.
     */
    protected DataProviderResponse getData( ChartFactoryWorkerRequest request )
     {
        DataProviderRequest dataRequest = getDataProviderRequest( request );

        DataProviderResponse dataResponse = null;

        if( dataRequest != null )
        {
            dataResponse = getDataProvider().getData( dataRequest );
        }

        return dataResponse;
    }
    
    public ChartScaleHandler getChartScaleHandler()
    {
    	return _chartScaleHandler;
    }
    
    public void setChartScaleHandler( ChartScaleHandler chartScaleHandler )
    {
    	_chartScaleHandler = chartScaleHandler;
    }

    protected ChartLegendHandler getChartLegendHandler()
    {
    	return _chartLegendHandler;
    }
    
    protected void setChartLegendHandler( ChartLegendHandler chartLegendHandler )
    {
    	_chartLegendHandler = chartLegendHandler;
    }
    
    /**
     * Builds the shared request from the dataconfig node, then sets its type from the query's type
     * attribute after mapping it through getRequestType.
     */
    protected DataProviderRequest getDataProviderRequest( ChartFactoryWorkerRequest request )
     {
        Nova chartConfig = request.getChartConfig();

        DataProviderRequest providerRequest = null;

        String requestType = null;

        if( chartConfig != null )
        {
            requestType = getPathEngine().getStringValue( "/ncchart[1]/chartelement[1]/dataconfig[1]/query[1]/@type ", chartConfig, true );
            
            providerRequest = getCommonDataProviderRequest( chartConfig );

            providerRequest.setRequestType( getRequestType( requestType ) );

        }

        return providerRequest;
    }
    
    /**
	 * Base method for generating the request type, returns the request type as in the config file
	 * unless the query type parameter map supplies a substitute.
	 * @param configFileRequestType Request type as in the config file
	 * @return the request type to use
	 */
    protected String getRequestType( String configFileRequestType )
    {
    	String value = configFileRequestType;
    	
    	/**
		 * Allow for parameter mapping of query calls
		 */
    	BVParameterFactory parameterFactory = ( BVParameterFactory )getQueryTypeParameterMap().get( configFileRequestType );
    	
    	if( parameterFactory != null )
    	{
    		try
    		{
    			BVConstructionParams constrParams = parameterFactory.getConstructionParams();
    			
    			if( ( constrParams.getObjects() != null )&&( constrParams.getObjects().length == 1 )&&( constrParams.getObjects()[0] instanceof String ) )
    			{
    				value = ( String )constrParams.getObjects()[0];
    			}
    		}
    		catch( Throwable Th )
    		{
    			
    		}
    	}
    	
    	return value;
    }
    
    /**
     * The whole dataconfig node is sent as the payload, and the dataset map is built from its
     * datasetlegend children by getDataSetMap.
     */
    protected DataProviderRequest getCommonDataProviderRequest( Nova chartConfig )
    {
        DataProviderRequest dataRequest = new DataProviderRequest();

        Nova queryPayload = getPathEngine().getNovaValue( "/ncchart[1]/chartelement[1]/dataconfig[1]", chartConfig );
        
        dataRequest.setRequestPlayload( queryPayload );

        dataRequest.setDataSetMap( getDataSetMap( "/ncchart[1]/chartelement[1]/dataconfig[1]/datasetlegend", chartConfig ) );

        return dataRequest;
    }

    protected DataProvider getDataProvider()
    {
    	return _dataProvider;
    }
    
    protected void setDataProvider( DataProvider dataProvider )
    {
    	_dataProvider = dataProvider;
    }
    
    /**
     * 
     * The renderer part of the template
     * @param chartConfig
     * @return the renderer created by the class factory, or null
     */
    protected IlvChartRenderer getChartRenderer( Nova chartConfig )
    {
    	IlvChartRenderer chartRenderer = null;
    	String rendererType = null;
    	String rendererMode = null;
    	
    	/**
    	 * NB Renderer mode is optional on many charts e.g line charts
    	 */
    	Nova rendererConfig = getPathEngine().getNovaValue( getRendererPath(), chartConfig, true );

    	if( rendererConfig != null )
    	{
    		//         get the class from the class factory
    		rendererType = getNovaProperty( rendererConfig, getRendererTypeValue() );
    		rendererMode = getNovaProperty( rendererConfig, getRendererModeValue() );
    		
    		if( rendererType != null )
    		{
    			// The class factory chooses the class from the type and mode, using the renderer
    			// map file loaded in the constructor; the cast assumes that class is an
    			// IlvChartRenderer.
    			chartRenderer = ( IlvChartRenderer )getClassFactory().getObject( rendererType, rendererMode );
    		}
    	}

    	return chartRenderer;
    }
    
    protected ChartGridHandler getChartGridHandler()
    {
    	return _chartGridHandler;
    }
    
    protected void setChartGridHandler( ChartGridHandler chartGridHandler )
    {
    	_chartGridHandler = chartGridHandler;
    }
    
    protected String getRendererTypeValue()
    {
    	return "type";
    }
    
    protected String getRendererModeValue()
    {
    	return "mode";
    }
    
    protected String getRenderer( Nova rendererConfig )
     {
    
    	return null;
    }
    
    /**
	 * /ncchart[1]/projectorreversed[1]/@value
	 * @return
	 */
    protected String getChartTemplateProjectorReversedPath()
    {
    	return "/ncchart[1]/projectorreversed[1]/@value";
    }
    
    protected String getRendererPath()
    {
    	return "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]";
    }
    
    protected String getMode( Nova rendererConfig )
     {
    
    	return null;
    }

	/**
	 * Read from the "charts.layout.params" file property; the constructor uses it to fill the
	 * layout parameter map.
	 */
	protected String getChartLayoutParameterFileName()
	{
		return WebtopProps.getInstance().getFileProperty( "charts.layout.params" );
	}
    
    /**
	 * 
	 * 
	 * Get hold of the style map from the config
	 * /ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/style
	 * type is the kind of ilog style wanted and match is the value the style applies to.
	 * If type is gradient, the fillpaint children of the style element are used.
	 */
    protected Map getConfigColorMap( IlvChart chart, Nova chartConfig )
    {
    	List styleElements = getPathEngine().getNovaListValues( "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/style", chartConfig );
    	
    	Map matchMap = new HashMap();
    	
    	Nova element = null;
    	
    	IlvStyle style = null;
    	
    	String type = null;
    	
    	// Counts every style element, basic ones included, so the index given to getGradientStyle
    	// is the element's position among all styles.
    	int i = 0;
    	
    	for( Iterator iterator = styleElements.iterator(); iterator.hasNext(); )
    	{
    		element = ( Nova )iterator.next();
    		
    		/**
    		 * type basic|gradient
    		 */
    		type = getNovaProperty( element, "type" );
    		
    		// Only the exact type "gradient" builds a gradient; any other or missing type gives a
    		// basic stroke and fill style.
    		if( "gradient".equals(  type  ) )
    		{
    			style = getGradientStyle( chart, element, i );
    		}
    		else
    		{
    			style = getBasicStyle( element );
    		}
    		
    		// A failed insert is skipped so the remaining styles are still mapped.
    		try
    		{
    			matchMap.put( getNovaProperty( element, "match" ), style );
    		}
    		catch( Exception Ex )
    		{
    		}
    		
    		i++;
    	}
    	
    	return matchMap;
    }
    
    /**
	 * @param chart the chart the gradient belongs to
	 * @param element the style element
	 * @param i index of the style element
	 * 
	 * @return the gradient style, or null if it could not be created
	 */
    protected IlvStyle getGradientStyle( IlvChart chart, Nova element, int i )
    {
    	IlvStyle style = null;
    	
		Color stroke = null;
		List fillPaints = null;
		Paint fill = null;		
		
		stroke = getColor( getNovaProperty( element,"strokepaint" ) );
				
		//	get hold of the fill paints list 
		//		<fillpaint value="120" color="red" />
		fillPaints  = getPathEngine().getNovaListValues( "/fillpaint", element, false );
		
		fill = getGradientStyleFromList( chart, fillPaints, i );
		
		try
		{
			style = new IlvStyle( stroke, fill );
		}
		catch( Throwable Th )
		{
			
		}
		
		return style;
		
    }
    
    /**
     * Reads one value and one colour per fillpaint element into two arrays of equal length, where
     * index i of each comes from the same element.
     */
    protected Paint getGradientStyleFromList( IlvChart chart, List elements, int index )
    {
    	Paint fill = null;
    	
    	double[] values = new double[ elements.size() ];
    	Color[] colors = new Color[ elements.size() ];
    	Nova element = null;
    	
    	
    	// For two fillpaint elements with values 0 and 100 this gives values {0, 100} and their
    	// two colours in the same order, each colour read from the element's first color child.
    	for( int i=0; i < elements.size(); i++ )
    	{
	    	values[ i ] = 
	    		getDouble( getNovaProperty( ( Nova )elements.get( i ), "value" ) );

	    	colors[ i ] = 
	    		getColor( getPathEngine().getStringValue( "/color[1]/@value", ( Nova )elements.get( i ), true ) );
    	}
    	
    	
    	IlvValueGradientPaint gp = null;
    	
    	try
    	{
	    	// Gradient built from the configured fillpaint values and colours
	    	double[] newVals = values;
	    	Color[] newCols = colors;
	    	// Any exception while building the gradient falls through to a plain yellow paint, so
	    	// the caller always receives a Paint.
	    	gp = new IlvValueGradientPaint( chart, 2, newVals,  newCols );
	    	
	    	if( gp != null )
	    	{
	    		return gp;
	    	}
    	}
    	catch( Throwable Th )
    	{
    		
    	}
    	
		return getColor( "yellow" );
    }

   /**
	 * Builds a plain style from the strokepaint and fillpaint colours.
	 * @param element
	 * @return the style, or null if it could not be created
	 */
    protected IlvStyle getBasicStyle( Nova element )
    {
    	IlvStyle style = null;
		Color stroke = null;
		Color fill = null;		
		
		stroke = getColor( getNovaProperty( element, "strokepaint" ) );
		
		fill = getColor( getNovaProperty( element, "fillpaint" ) );
		
		try
		{
			style = new IlvStyle( stroke, fill );
		}
		catch( Throwable Th )
		{
			
		}
		
		return style;
    }
    
    /**
     * Returns one style per data value, at the same index as that value; a slot can stay null when
     * no style is found or the lookup throws.
     */
    protected IlvStyle[] getStyles( IlvChart chart, Nova chartConfig, String[] dataValues, DataProviderResponse response )
    {
       	getPathEngine().getNovaListValues( "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/style", chartConfig );
    	
    	IlvStyle[] sts = new IlvStyle[ dataValues.length ];
    	
    	// The configured styles are rebuilt on each call from the renderer's style elements.
    	Map matchMap = getConfigColorMap( chart, chartConfig );
    	
    	Map severityMap = response.getSeverityColorMap();
    	/**
    	 * Define a general, base, color
    	 */
    	IlvStyle styleBase = ( IlvStyle )matchMap.get( "'__*__'" );
    	
    	boolean useSeverity = useSeverity( chartConfig );
    	
    	IlvStyle style = null;
    	IlvStyle style2 = null;
    	
    	// Precedence per value: a configured match style wins, then the severity style when alert
    	// colours are on, then the base style. For example, with severity A to s1, config B to s2
    	// and base s0, A gets s1, B gets s2 and any other value gets s0, or null when no base
    	// exists.
    	for( int j=0; j < dataValues.length; j++ )
    	{
	    	style = null;
	    	style2 = null;
	    	
	    	try
	    	{
	    		/**
		    	 * Are we using the severity, if so try severity map
			     */
	    		if( useSeverity )
	    		{
	    			style = ( IlvStyle )severityMap.get( dataValues[ j ] );
	    		}
	    		
	    		/**
	    		 * Always prefer the configured values
	    		 */
	    		style2 = ( IlvStyle )matchMap.get( dataValues[ j ] );
	    		
	    		if( style2 != null )
	    		{
	    			style = style2; 
	    		}
	    		
    			if( style == null )
    			{
    				style = styleBase;
    			}
	    		
		    	sts[ j ] = style;
	    	}
	    	catch( Throwable Th)
	    	{
	    		
	    	}
    	}

    	return sts;
    }
    
    /**
	 * 
	 * has attribute
	 * useAlertColors="true" on the chartrenderer element
	 * 
	 * @param chartConfig the chart configuration
	 * 
	 * @return
	 */
    protected boolean useSeverity( Nova chartConfig )
    {
    	
    	return "true".equals( getPathEngine().getStringValue( "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/@useAlertColors", chartConfig ) );
    }
}
