/*
 * Configures the major and minor lines of an IlvGrid from a grid configuration node. handleGrid
 * returns early on a null grid and otherwise runs setMajor and then setMinor. The two methods
 * mirror each other: they set visibility, then paint, then stroke, each read through a path from
 * ChartPaths.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvGrid;

public class ChartGridHandler extends BaseChartHandler {

    public ChartGridHandler() {
        setPathEngine(new PathEngine());
    }

    public void handleGrid(IlvGrid grid, Nova gridConf) {
        String defaultGridColor = null;
        if (grid == null)
            return;
        setMajor(grid, gridConf);
        setMinor(grid, gridConf);
    }

    protected void setMajor(IlvGrid grid, Nova gridConf) {
        Nova paint = null;
        Nova stroke = null;
        String majorLineVisibleString = getPathEngine().getStringValue(
                majorVisiblePath(), gridConf, true);
        // Visibility is always written, and only the exact string "true" shows the lines, so a
        // missing attribute or "TRUE" hides them.
        boolean majorLineVisible = "true".equals(majorLineVisibleString);
        grid.setMajorLineVisible(majorLineVisible);

        // Paint and stroke are optional; when either is absent the grid keeps its current major
        // paint or stroke.
        paint = getPathEngine().getNovaValue(majorPaintPath(), gridConf, true);
        if (paint != null)
            grid.setMajorPaint(getPaint(paint));
        stroke = getPathEngine().getNovaValue(majorStrokePath(), gridConf, true);
        if (stroke != null)
            grid.setMajorStroke(getStroke(stroke));
    }

    protected void setMinor(IlvGrid grid, Nova gridConf) {
        Nova paint = null;
        Nova stroke = null;
        String minorLineVisibleString = getPathEngine().getStringValue(
                minorVisiblePath(), gridConf, true);
        // Minor lines follow the same rule: any value other than "true", including no value, hides
        // them.
        boolean minorLineVisible = "true".equals(minorLineVisibleString);
        grid.setMinorLineVisible(minorLineVisible);

        paint = getPathEngine().getNovaValue(minorPaintPath(), gridConf, true);
        if (paint != null)
            grid.setMinorPaint(getPaint(paint));
        stroke = getPathEngine().getNovaValue(minorStrokePath(), gridConf, true);
        if (stroke != null)
            grid.setMinorStroke(getStroke(stroke));
    }

    /**
     * These path methods are protected so a subclass can redirect the lookups. The defaults select
     * the first gridline element whose type is major or minor.
     */
    protected String majorVisiblePath() {
        return ChartPaths.GRID_MAJOR_VISIBLE_PATH;
    }

    protected String minorVisiblePath() {
        return ChartPaths.GRID_MINOR_VISIBLE_PATH;
    }

    protected String majorPaintPath() {
        return ChartPaths.PAINT_MAJOR_P;
    }

    protected String majorStrokePath() {
        return ChartPaths.STROKE_MAJOR_P;
    }

    protected String minorPaintPath() {
        return ChartPaths.PAINT_MINOR_P;
    }

    protected String minorStrokePath() {
        return ChartPaths.STROKE_MINOR_P;
    }
}
