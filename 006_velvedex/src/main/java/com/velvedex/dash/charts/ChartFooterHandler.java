/*
 * Applies footer settings from a footer configuration node to a chart. handleChartFooter first
 * sets the footer text, then fetches the footer Swing component and applies its font, foreground
 * and background. Values are read through the shared PathEngine or the inherited getFont and
 * getColor helpers, and any value that resolves to null leaves the chart unchanged. Subclasses can
 * point the lookups elsewhere by overriding the four path methods at the end.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

public class ChartFooterHandler extends BaseChartHandler {

    /**
     * Every lookup goes through the path engine, so it must be set before any handle call.
     */
    public ChartFooterHandler() {
        setPathEngine(new PathEngine());
    }

    public void handleChartFooter(IlvChart chart, Nova chartFooterConfig) {
        setChartFooterText(chart, chartFooterConfig);
        setFooterForegroundProperties(chart, chartFooterConfig);
    }

    protected void setChartFooterText(IlvChart chart, Nova chartFooterConfig) {
        String footerText = getPathEngine()
                .getStringValue(footerTextpath(), chartFooterConfig, true);
        // If there is no text value, the chart keeps the footer text it already has; an empty
        // string is still applied.
        if (footerText != null)
            chart.setFooterText(footerText);
    }

    protected JComponent getChartFooter(IlvChart chart) {
        JComponent footer = null;
        // Any Throwable from the chart is swallowed and turns into null, which makes
        // setFooterForegroundProperties skip all styling instead of failing.
        try {
            footer = chart.getFooter();
        } catch (Throwable Th) {
            // the footer component may not be available; treat as no footer
        }
        return footer;
    }

    protected Font getFooterFont(Nova chartFooterConfig) {
        return getFont(footerFont(), chartFooterConfig, true);
    }

    protected Color getFooterForegroundColor(Nova chartFooterConfig) {

        return getColor(FooterForeground(), chartFooterConfig, true);
    }

    protected Color getFooterBackgroundColor(Nova chartFooterConfig) {
        return getColor(FooterBackground(), chartFooterConfig, true);
    }

    protected void setFooterForegroundColor(JComponent footer,
            Nova chartFooterConfig) {
        Color footerForegroundColor = getFooterForegroundColor(chartFooterConfig);
        if (footerForegroundColor != null)
            footer.setForeground(footerForegroundColor);
    }

    protected void setFooterBackgroundColor(JComponent footer,
            Nova chartFooterConfig) {
        Color footerBackgroundColor = getFooterBackgroundColor(chartFooterConfig);
        if (footerBackgroundColor != null) {
            footer.setBackground(footerBackgroundColor);
            // A Swing component that is not opaque does not paint its background, so without this
            // the colour would not show.
            footer.setOpaque(true);
        }
    }

    protected void setFooterFont(JComponent footer, Nova chartFooterConfig) {
        Font font = getFooterFont(chartFooterConfig);
        if (font != null)
            footer.setFont(font);
    }

    protected void setFooterForegroundProperties(IlvChart chart,
            Nova chartFooterConfig) {
        JComponent footer = null;
        footer = getChartFooter(chart);
        if (footer != null) {
            setFooterFont(footer, chartFooterConfig);
            setFooterForegroundColor(footer, chartFooterConfig);
            setFooterBackgroundColor(footer, chartFooterConfig);
        }
    }

    protected String footerFont() {
        return ChartPaths.CHART_TEMPLATE_FOOTER_FONT_P;
    }

    protected String FooterForeground() {
        return ChartPaths.CHART_TEMPLATE_FOOTER_FOREGROUND_P;
    }

    protected String FooterBackground() {
        return ChartPaths.CHART_TEMPLATE_FOOTER_BACKGROUND_P;
    }

    protected String footerTextpath() {
        return ChartPaths.CHART_TEMPLATE_FOOTER_TEXT_P;
    }
}
