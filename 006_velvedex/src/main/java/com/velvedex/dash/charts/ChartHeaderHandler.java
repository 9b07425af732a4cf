/*
 * Applies header settings from a header configuration node to a chart, in the same way the footer
 * handler does. handleChartHeader sets the header text, styles the header component with font,
 * foreground and background, and then passes that component to the inherited antiAliasText.
 * Lookups go through the shared PathEngine and the inherited getFont and getColor helpers using
 * relative paths. Any value that resolves to null leaves the chart unchanged.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

public class ChartHeaderHandler extends BaseChartHandler {

    public ChartHeaderHandler() {
        setPathEngine(new PathEngine());
    }

    public void handleChartHeader(IlvChart chart, Nova chartHeaderConfig) {
        setChartHeaderText(chart, chartHeaderConfig);
        setHeaderForegroundProperties(chart, chartHeaderConfig);
        // getChartHeader is called a second time here. It can return null, and that null is passed
        // on as it is.
        antiAliasText(getChartHeader(chart));
    }

    protected void setChartHeaderText(IlvChart chart, Nova chartHeaderConfig) {
        String headerText = getPathEngine().getStringValue(headerTextpath(),
                chartHeaderConfig, true);
        // If there is no text attribute, the chart keeps its existing header text.
        if (headerText != null)
            chart.setHeaderText(headerText);
    }

    protected JComponent getChartHeader(IlvChart chart) {
        JComponent header = null;
        // Any Throwable is swallowed and turned into null, so the styling steps are skipped rather
        // than aborting the whole header setup.
        try {
            header = chart.getHeader();
        } catch (Throwable Th) {
            // the header component may not be available; treat as no header
        }
        return header;
    }

    protected Font getHeaderFont(Nova chartHeaderConfig) {
        return getFont(headerFont(), chartHeaderConfig, true);
    }

    protected Color getHeaderForegroundColor(Nova chartHeaderConfig) {
        return getColor(HeaderForeground(), chartHeaderConfig, true);
    }

    protected Color getHeaderBackgroundColor(Nova chartHeaderConfig) {
        return getColor(HeaderBackground(), chartHeaderConfig, true);
    }

    protected void setHeaderForegroundColor(JComponent header,
            Nova chartHeaderConfig) {
        Color headerForegroundColor = getHeaderForegroundColor(chartHeaderConfig);
        if (headerForegroundColor != null)
            header.setForeground(headerForegroundColor);
    }

    protected void setHeaderBackgroundColor(JComponent header,
            Nova chartHeaderConfig) {
        Color headerBackgroundColor = getHeaderBackgroundColor(chartHeaderConfig);
        if (headerBackgroundColor != null) {
            header.setBackground(headerBackgroundColor);
            // Swing leaves the background of a non-opaque component unpainted, so the colour would
            // not appear without this.
            header.setOpaque(true);
        }
    }

    protected void setHeaderFont(JComponent header, Nova chartHeaderConfig) {
        Font font = getHeaderFont(chartHeaderConfig);
        if (font != null)
            header.setFont(font);
    }

    protected void setHeaderForegroundProperties(IlvChart chart,
            Nova chartHeaderConfig) {
        JComponent header = null;
        header = getChartHeader(chart);
        if (header != null) {
            setHeaderFont(header, chartHeaderConfig);
            setHeaderForegroundColor(header, chartHeaderConfig);
            setHeaderBackgroundColor(header, chartHeaderConfig);
        }
    }

    /**
     * These paths are relative to the header node; for example, /font[1] selects its first font
     * child. Subclasses may override them to read from elsewhere.
     */
    protected String headerFont() {
        return ChartPaths.CHART_TEMPLATE_HEADER_FONT_P;
    }

    protected String HeaderForeground() {
        return ChartPaths.CHART_TEMPLATE_HEADER_FOREGROUND_P;
    }

    protected String HeaderBackground() {
        return ChartPaths.CHART_TEMPLATE_HEADER_BACKGROUND_P;
    }

    protected String headerTextpath() {
        return ChartPaths.CHART_TEMPLATE_HEADER_TEXT_P;
    }
}
