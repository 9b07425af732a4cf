/*
 * Applies legend settings from a legend configuration node to an IlvLegend. The constructor
 * creates the PathEngine and loads a map from position names to BVParameterFactory objects, read
 * from an XML layout file. handleLegend acts only when both the legend and the config are
 * non-null. It then sets the symbol size and spacing, the font, the colours and the title, then
 * the title's colour, font and position, and finally the two anti-aliasing flags. Most steps leave
 * the legend unchanged when their value is missing, but the anti-aliasing flags are always
 * written.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.utility.BVConstructionParams;
import com.velvedex.dash.charts.utility.BVParameterFactory;
import com.velvedex.dash.charts.utility.BVParameterMap;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.IlvLegend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Map;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ChartLegendHandler extends BaseChartHandler {

    /**
     * Keys are position strings taken from the config's title position attribute. Values are
     * BVParameterFactory objects whose construction parameters carry the TitledBorder position.
     * The map is filled once in the constructor and shared by every call.
     */
    protected Map _legendLayoutParameterMap = null;

    public ChartLegendHandler() {
        BVParameterMap legendLayoutParameterMap = null;
        legendLayoutParameterMap = new BVParameterMap();
        // The path is expanded by Utility.expandPath before the map reads the file. Because the
        // map is built here, setTitlePosition only looks it up and does not load anything per
        // call.
        legendLayoutParameterMap.setFileName(Utility.expandPath("charts",
                "%%/etc/webtop/charts/chartlegendlayoutparams.xml"));

        setLegendLayoutParameterMap(legendLayoutParameterMap
                .getParameterMap());
        setPathEngine(new PathEngine());
    }

    protected boolean isValidRequest(IlvLegend legend, Nova legendConf) {
        return legend != null && legendConf != null;
    }

    protected void setAntiAliasText(Nova legendConfig, IlvLegend legend) {
        // Only the exact string "true" turns text anti-aliasing on. A missing value switches it
        // off rather than keeping the legend's current setting.
        boolean antiAliasLegendText = "true".equals(getPathEngine()
                .getStringValue(getAntiAliasLegendTextPath(), legendConfig,
                        false));
        legend.setAntiAliasingText(antiAliasLegendText);
    }

    protected void setAntiAlias(Nova legendConfig, IlvLegend legend) {
        // Shape anti-aliasing follows the same rule: any value other than "true" sets it to false.
        boolean antiAliasLegend = "true".equals(getPathEngine()
                .getStringValue(getAntiAliasLegendPath(), legendConfig, false));
        legend.setAntiAliasing(antiAliasLegend);
    }

    public void handleLegend(IlvLegend legend, Nova legendConf) {
        if (isValidRequest(legend, legendConf)) {
            setSymbol(legend, legendConf);
            setSymbolTextSpacing(legend, legendConf);
            setFont(legend, legendConf);
            setBackground(legend, legendConf);
            setForeground(legend, legendConf);
            // setTitle runs before the three title styling steps, and those steps act only if the
            // legend's border is a TitledBorder at that point.
            setTitle(legend, legendConf);
            setTitleForeground(legendConf, legend);
            setTitleFont(legendConf, legend);
            setTitlePosition(legendConf, legend);
            setAntiAliasText(legendConf, legend);
            setAntiAlias(legendConf, legend);
        }
    }

    protected void setTitlePosition(Nova legendConfig, IlvLegend legend) {
        String positionString = null;
        // Any Throwable during the lookup or the casts is swallowed, so a bad position setting
        // never stops the rest of handleLegend.
        try {
            positionString = getPathEngine().getStringValue(
                    legendBorderTitlePositionPath(), legendConfig, false);
            if (positionString != null && positionString.length() > 0) {
                // The position string is looked up in the layout map. If the factory's
                // construction parameters are exactly one Integer, that int goes to
                // TitledBorder.setTitlePosition. An unknown string gives a null factory, and the
                // position stays as it was.
                BVParameterFactory parameterFactory = (BVParameterFactory) getLegendLayoutParameterMap()
                        .get(positionString);
                Border border = legend.getBorder();
                if (border != null && border instanceof TitledBorder &&
                        parameterFactory != null) {
                    BVConstructionParams constrParams =
                            parameterFactory.getConstructionParams();
                    if (constrParams.getObjects() != null &&
                            constrParams.getObjects().length == 1 &&
                            constrParams.getObjects()[0] instanceof Integer) {
                        ((TitledBorder) border)
                                .setTitlePosition(((Integer) constrParams
                                        .getObjects()[0]).intValue());

                    }
                }
            }
        } catch (Throwable Th) {
            // ignore
        }
    }

    protected void setTitleForeground(Nova legendConfig, IlvLegend legend) {
        String colorString = null;
        try {
            colorString = getPathEngine().getStringValue(
                    legendBorderTitleColorPath(), legendConfig, false);
            if (colorString != null && colorString.length() > 0) {
                // The colour is applied only to a TitledBorder. Any other border, or no border,
                // leaves the title colour untouched.
                Color color = getColor(colorString);
                Border border = legend.getBorder();
                if (border != null && border instanceof TitledBorder) {
                    ((TitledBorder) border).setTitleColor(color);
                }
            }
        } catch (Throwable Th) {
            // ignore
        }
    }

    protected void setTitleFont(Nova legendConfig, IlvLegend legend) {
        try {
            // The title font is read as a whole font node rather than as a string, and the
            // inherited getFont converts it.
            Nova fontNova = getPathEngine().getNovaValue(
                    legendBorderTitleFontPath(), legendConfig, true);
            if (fontNova != null) {
                Font font = getFont(fontNova);
                Border border = legend.getBorder();
                if (border != null && border instanceof TitledBorder) {
                    ((TitledBorder) border).setTitleFont(font);
                }
            }
        } catch (Throwable Th) {
            // ignore
        }
    }

    protected void setTitle(IlvLegend legend, Nova legendConf) {
        String title = getPathEngine().getStringValue(
                legendBorderTitleTextPath(), legendConf, true);
        // An empty title is treated like a missing one, and the legend's title is left unchanged.
        if (title != null && title.length() > 0)
            legend.setTitle(title);

    }

    protected void setSymbolTextSpacing(IlvLegend legend, Nova legendConf) {
        String textSpacing = getPathEngine().getStringValue(
                "/symbol[1]/@textSpacing", legendConf, false);
        if (textSpacing != null && textSpacing.length() > 0)
            legend.setSymbolTextSpacing(getInt(textSpacing));
    }

    protected void setForeground(IlvLegend legend, Nova legendConf) {
        // Foreground and background are read with getNovaProperty on the config node itself, not
        // through a path.
        String foreground = getNovaProperty(legendConf, "foreground");
        if (foreground != null && foreground.length() > 0)
            legend.setForeground(getColor(foreground));
    }

    protected void setBackground(IlvLegend legend, Nova legendConf) {
        String background = getNovaProperty(legendConf, "background");
        if (background != null && background.length() > 0)
            legend.setBackground(getColor(background));
    }

    protected void setFont(IlvLegend legend, Nova legendConf) {
        Nova fontDesc = getPathEngine().getNovaValue("/font[1]", legendConf,
                true);
        if (fontDesc == null) {
            return;
        }
        legend.setFont(getFont(fontDesc));
    }

    protected void setSymbol(IlvLegend legend, Nova legendConf) {
        Nova symbolInfo = getPathEngine().getNovaValue("/symbol[1]",
                legendConf, true);
        // symbolInfo is null when there is no symbol element. The size is set only when
        // getDimension returns a dimension.
        Dimension dimension = getDimension(symbolInfo);
        if (dimension != null)
            legend.setSymbolSize(dimension);
    }

    protected Map getLegendLayoutParameterMap() {
        return _legendLayoutParameterMap;
    }

    protected void setLegendLayoutParameterMap(Map legendLayoutParameterMap) {
        _legendLayoutParameterMap = legendLayoutParameterMap;
    }

    protected String legendBorderTitleTextPath() {
        return ChartPaths.CHART_TEMPLATE_LEGEND_TITLE_TEXT_P;
    }

    protected String legendBorderTitlePositionPath() {
        return ChartPaths.CHART_TEMPLATE_LEGEND_BORDER_TITLE_POSITION_P;
    }

    protected String getAntiAliasLegendTextPath() {
        return "/antialiastext/@value";
    }

    protected String getAntiAliasLegendPath() {
        return "/antialias/@value";
    }

    protected String legendBorderTitleColorPath() {
        return ChartPaths.CHART_TEMPLATE_LEGEND_BORDER_TITLE_COLOR_P;
    }

    protected String legendBorderTitleFontPath() {
        return ChartPaths.CHART_TEMPLATE_LEGEND_BORDER_TITLE_FONT_P;
    }

}
