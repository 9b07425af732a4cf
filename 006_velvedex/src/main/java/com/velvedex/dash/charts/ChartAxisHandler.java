/*
 * Configures an IlvAxis from properties read directly off a configuration node: whether it is
 * reversed, its automatic and fixed data range, and its visible range. handleAxis applies them in
 * that order and swallows any Throwable, so a failure partway leaves the earlier settings in place
 * and skips the rest.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvAxis;

public class ChartAxisHandler
        extends BaseChartHandler
{
    public ChartAxisHandler()
    {
        setPathEngine(new PathEngine());
    }

    public void handleAxis(IlvAxis target, Nova bvfNova)
    {
        if (target == null)
        {
            return;
        }

        try
        {
            target.setReversed(getBoolean(bvfNova, "reversed"));
            setDataRanges(target, bvfNova);
            setVisibles(target, bvfNova);
        }
        catch (Throwable th)
        {
        }
    }

    protected void setVisibles(IlvAxis target, Nova bvfNova)
    {
        String visibleMinString = getNovaProperty(bvfNova,
                "visibleMin");
        String visibleMaxString = getNovaProperty(bvfNova,
                "visibleMax");
        // The auto visible range flag is always set, to false when the property is missing, and
        // after any explicit visible min or max.
        boolean autoVisibles = getBoolean(bvfNova,
                "autoVisibleRange");

        double visibleMin = 0;
        double visibleMax = 0;

        if ((visibleMinString != null) && (visibleMinString.length() > 0))
        {
            visibleMin = getDouble(visibleMinString);
            target.setVisibleMin(visibleMin);
        }

        if ((visibleMaxString != null) && (visibleMaxString.length() > 0))
        {
            visibleMax = getDouble(visibleMaxString);
            target.setVisibleMax(visibleMax);
        }

        target.setAutoVisibleRange(autoVisibles);
    }

    /**
     * The three auto flags are set before the explicit limits, each false unless its property is
     * exactly true; dataMin and dataMax are applied only when present, and unparsable text becomes
     * 0.
     */
    protected void setDataRanges(IlvAxis target, Nova bvfNova)
    {
        boolean autoMin = getBoolean(bvfNova,
                "autoDataMin");
        boolean autoMax = getBoolean(bvfNova,
                "autoDataMax");
        boolean autoRange = getBoolean(bvfNova,
                "autoDataRange");
        String dataMinString = getNovaProperty(bvfNova,
                "dataMin");
        String dataMaxString = getNovaProperty(bvfNova,
                "dataMax");

        target.setAutoDataMax(autoMax);
        target.setAutoDataMin(autoMin);
        target.setAutoDataRange(autoRange);

        if ((dataMinString != null) && (dataMinString.length() > 0))
        {
            double dataMinDouble = getDouble(dataMinString);
            target.setDataMin(dataMinDouble);
        }

        if ((dataMaxString != null) && (dataMaxString.length() > 0))
        {
            double dataMaxDouble = getDouble(dataMaxString);
            target.setDataMax(dataMaxDouble);
        }
    }
}
