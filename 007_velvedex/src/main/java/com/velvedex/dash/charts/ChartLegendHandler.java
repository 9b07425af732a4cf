/*
 * Applies legend settings from a Nova configuration tree to an IlvLegend, reading each setting
 * through the PathEngine with an XPath-like path. The constructor loads a parameter map from the
 * file named by the "charts.legend.layout.params" property; setTitlePosition later uses it to turn
 * position names into integer constants. handleLegend is the entry point and calls every setter in
 * a fixed order. The title colour, font and position steps run after setTitle and change the
 * legend's border only when that border is a TitledBorder at that moment.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.utility.BVConstructionParams;
import com.velvedex.dash.charts.utility.BVParameterFactory;
import com.velvedex.dash.charts.utility.BVParameterMap;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.WebtopProps;

import ilog.views.chart.IlvLegend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Map;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ChartLegendHandler extends BaseChartHandler {
  /**
   * Maps a position string from the configuration to a BVParameterFactory. It is filled once in
   * the constructor and read only by setTitlePosition.
   */
  protected Map _legendLayoutParameterMap = null;

  public ChartLegendHandler() {
    super();
    BVParameterMap legendLayoutParameterMap = new BVParameterMap();
    legendLayoutParameterMap.setFileName(WebtopProps.getInstance().getFileProperty("charts.legend.layout.params"));
    setLegendLayoutParameterMap(legendLayoutParameterMap.getParameterMap());
    setPathEngine(new PathEngine());
  }

  protected boolean isValidRequest(IlvLegend legend, Nova legendConf) {
    return legend != null && legendConf != null;
  }

  protected void setAntiAliasText(Nova legendConfig, IlvLegend legend) {
    // Only the exact lowercase string "true" turns this on, because equals is case-sensitive.
    // "TRUE", an empty value or a missing value (null) all give false, which switches
    // anti-aliasing off rather than leaving it unchanged.
    boolean antiAliasLegendText = "true".equals(getPathEngine().getStringValue(getAntiAliasLegendTextPath(),
        legendConfig, false));
    legend.setAntiAliasingText(antiAliasLegendText);
  }

  protected void setAntiAlias(Nova legendConfig, IlvLegend legend) {
    boolean antiAliasLegend = "true".equals(getPathEngine().getStringValue(getAntiAliasLegendPath(), legendConfig,
        false));
    legend.setAntiAliasing(antiAliasLegend);
  }

  public void handleLegend(IlvLegend legend, Nova legendConf) {
    // When the legend or the configuration is null, the legend is left untouched. Otherwise each
    // setter runs, and the title styling steps follow setTitle.
    if(isValidRequest(legend, legendConf)) {
      setSymbol(legend, legendConf);
      setSymbolTextSpacing(legend, legendConf);
      setFont(legend, legendConf);
      setBackground(legend, legendConf);
      setForeground(legend, legendConf);
      setTitle(legend, legendConf);
      setTitleForeground(legendConf, legend);
      setTitleFont(legendConf, legend);
      setTitlePosition(legendConf, legend);
      setAntiAliasText(legendConf, legend);
      setAntiAlias(legendConf, legend);
    }
  }

  /**
   * Looks up the configured position string in the layout map and applies it only when the
   * factory's construction params hold exactly one Integer. For example, a key whose params are
   * {Integer 2} calls setTitlePosition(2). A missing key, a border that is not titled, or params
   * of any other shape leave the position unchanged. Any Throwable is swallowed so that the
   * remaining legend steps still run.
   */
  protected void setTitlePosition(Nova legendConfig, IlvLegend legend) {
    String positionString = null;
    try {
      positionString = getPathEngine().getStringValue(legendBorderTitlePositionPath(), legendConfig, false);
      if(positionString != null && positionString.length() > 0) {
        BVParameterFactory parameterFactory = (BVParameterFactory)getLegendLayoutParameterMap().get(positionString);
        Border border = legend.getBorder();
        if(border != null && border instanceof TitledBorder && parameterFactory != null) {
          BVConstructionParams constrParams = parameterFactory.getConstructionParams();
          if(constrParams.getObjects() != null && constrParams.getObjects().length == 1 &&
              constrParams.getObjects()[0] instanceof Integer) {
            ((TitledBorder)border).setTitlePosition( ( (Integer)constrParams.getObjects()[0]).intValue());
          }
        }
      }
    }
    catch (Throwable t) {
      //ignore
    }
  }

  /**
   * A non-empty colour string is converted with getColor and set as the title colour, but only on
   * a TitledBorder. Errors are swallowed, like the other title steps.
   */
  protected void setTitleForeground(Nova legendConfig, IlvLegend legend) {
    String colorString = null;
    try {
      colorString = getPathEngine().getStringValue(legendBorderTitleColorPath(), legendConfig, false);
      if(colorString != null && colorString.length() > 0) {
        Color color = getColor(colorString);
        Border border = legend.getBorder();
        if(border != null && border instanceof TitledBorder) {
          ((TitledBorder)border).setTitleColor(color);
        }
      }
    }
    catch (Throwable t) {
      //ignore
    }
  }

  /**
   * Uses the font node under the border title, converted with getFont. It is applied only when the
   * node exists and the border is a TitledBorder.
   */
  protected void setTitleFont(Nova legendConfig, IlvLegend legend) {
    try {
      Nova fontNova = getPathEngine().getNovaValue(legendBorderTitleFontPath(), legendConfig, true);
      if(fontNova != null) {
        Font font = getFont(fontNova);
        Border border = legend.getBorder();
        if(border != null && border instanceof TitledBorder) {
          ((TitledBorder)border).setTitleFont(font);
        }
      }
    }
    catch (Throwable t) {
      //ignore
    }
  }

  /**
   * A missing or empty title keeps whatever title the legend already has.
   */
  protected void setTitle(IlvLegend legend, Nova legendConf) {
    String title = getPathEngine().getStringValue(legendBorderTitleTextPath(), legendConf, true);
    if(title != null && title.length() > 0) {
      legend.setTitle(title);
    }
  }

  /**
   * The spacing attribute on the first symbol node is converted with getInt. An absent or empty
   * value leaves the current spacing unchanged.
   */
  protected void setSymbolTextSpacing(IlvLegend legend, Nova legendConf) {
    // symbolTextSpacing
    String textSpacing = getPathEngine().getStringValue("/symbol[1]/@textSpacing", legendConf, false);
    if(textSpacing != null && textSpacing.length() > 0) {
      legend.setSymbolTextSpacing(getInt(textSpacing));
    }
  }

  protected void setForeground(IlvLegend legend, Nova legendConf) {
    // foreground
    String foreground = getNovaProperty(legendConf, "foreground");
    if(foreground != null && foreground.length() > 0) {
      legend.setForeground(getColor(foreground));
    }
  }

  protected void setBackground(IlvLegend legend, Nova legendConf) {
    // background
    String background = getNovaProperty(legendConf, "background");
    if(background != null && background.length() > 0) {
      legend.setBackground(getColor(background));
    }
  }

  protected void setFont(IlvLegend legend, Nova legendConf) {
    // font
    Nova fontDesc = getPathEngine().getNovaValue("/font[1]", legendConf, true);
    // With no font node, the legend keeps its current font.
    if(fontDesc == null) {
      return;
    }
    legend.setFont(getFont(fontDesc));
  }

  protected void setSymbol(IlvLegend legend, Nova legendConf) {
    // symbolSize
    Nova symbolInfo = getPathEngine().getNovaValue("/symbol[1]", legendConf, true);
    // getDimension is called even when no symbol node was found. Only a non-null result changes
    // the symbol size.
    Dimension dimension = getDimension(symbolInfo);
    if(dimension != null) {
      legend.setSymbolSize(dimension);
    }
  }

  protected Map getLegendLayoutParameterMap() {
    return _legendLayoutParameterMap;
  }

  protected void setLegendLayoutParameterMap(Map legendLayoutParameterMap) {
    _legendLayoutParameterMap = legendLayoutParameterMap;
  }

  /**
   * These path helpers are protected, so a subclass can override one to read a setting from
   * another place in the configuration.
   */
  protected String legendBorderTitleTextPath() {
    return "/border[1]/title[1]/text[1]/@value";
  }

  protected String legendBorderTitlePositionPath() {
    return "/border[1]/title[1]/@position";
  }

  protected String getAntiAliasLegendTextPath() {
    return "/antialiastext/@value";
  }

  protected String getAntiAliasLegendPath() {
    return "/antialias/@value";
  }

  protected String legendBorderTitleColorPath() {
    return "/border[1]/title[1]/foreground[1]/@value";
  }

  protected String legendBorderTitleFontPath() {
    return "/border[1]/title[1]/font[1]";
  }

}
