/*
 * Provides shared helpers for chart handlers that read settings from Nova configuration nodes,
 * either as direct properties or through a PathEngine, and turn the text into numbers, booleans,
 * dimensions, colors, fonts and lookup maps. Construction loads a table of font styles from a
 * file, which getFont later uses to resolve a style name. The parse helpers swallow failures and
 * return 0, null or false. The path-based helpers need setPathEngine to have been called first,
 * because the engine field starts as null.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.utility.BVConstructionParams;
import com.velvedex.dash.charts.utility.BVParameterFactory;
import com.velvedex.dash.charts.utility.BVParameterMap;
import com.velvedex.dash.charts.utility.MatchItem;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public abstract class BaseChartHandler
  implements ChartPaths
{
  public static final String FONT_STYLE = "fontStyle";
  public static final String FONT_NAME = "fontName";
  public static final String FONT_SIZE = "fontSize";
  /**
   * Keyed by style name with BVParameterFactory values, as getFont casts them; filled by the
   * constructor.
   */
  protected Map _fontStyleMap = null;
  protected PathEngine _pathEngine = null;

  public BaseChartHandler()
  {
    BVParameterMap bvfParameterMap = new BVParameterMap();

    bvfParameterMap.setFileName(Utility.expandPath("charts", "%%/etc/webtop/charts/fontstyles.xml"));
    setFontStyleMap(bvfParameterMap.getParameterMap());
  }

  public PathEngine getPathEngine()
  {
    return _pathEngine;
  }

  public void setPathEngine(PathEngine pathEngine)
  {
    _pathEngine = pathEngine;
  }

  /**
   * Each key looked up, up to four in all, must be present in its map, since the result of get is
   * dereferenced at once; only a null base string, not a missing entry, moves the search on.
   */
  protected String getMatchValue(String matchType, Map firstMap, Map secondMap)
  {
    // falls back from the first map to the second, then to the wildcard entry of each
    String matchValue = ((MatchItem)firstMap.get(matchType)).getBaseString();

    if (matchValue == null)
    {
      matchValue = ((MatchItem)secondMap.get(matchType)).getBaseString();

      if (matchValue == null)
      {
        matchValue = ((MatchItem)firstMap.get("'__*__'")).getBaseString();

        if (matchValue == null)
        {
          matchValue = ((MatchItem)secondMap.get("'__*__'")).getBaseString();
        }
      }
    }

    return matchValue;
  }

  /**
   * Each Nova in the list becomes a MatchItem keyed by its match property; with duplicate match
   * values the later node replaces the earlier one, and an empty list gives an empty map.
   */
  protected Map createMatchMap(List matches)
  {
    Iterator myIterator = matches.iterator();

    Map matchesMap = new HashMap();
    MatchItem matchItem = null;
    while (myIterator.hasNext())
    {
      Nova myNova = (Nova)myIterator.next();
      matchItem = new MatchItem();
      matchItem.setBaseString(getNovaProperty(myNova, "display"));
      matchItem.setShowValue(getBoolean(myNova, "showValue"));
      matchItem.setShowStart(getNovaProperty(myNova, "showStart"));
      matchItem.setShowEnd(getNovaProperty(myNova, "showEnd"));
      matchesMap.put(getNovaProperty(myNova, "match"), matchItem);
    }

    return matchesMap;
  }

  /**
   * Only the exact lowercase string true counts; TRUE, yes, an empty value or a missing property
   * all give false.
   */
  protected boolean getBoolean(Nova bvfNova, String key)
  {
    String booleanString = getNovaProperty(bvfNova, key);

    return "true".equals(booleanString);
  }

  /**
   * Both height and width must be non-empty, otherwise null; a non-numeric value makes
   * Integer.parseInt throw a NumberFormatException out of this method.
   */
  protected Dimension getDimension(Nova bvfNova)
  {
    String heightString = getNovaProperty(bvfNova, "height");
    String widthString = getNovaProperty(bvfNova, "width");

    if ((heightString != null) && (heightString.length() > 0) && (widthString != null) && (widthString.length() > 0))
    {
      return getDimension(heightString, widthString);
    }

    return null;
  }

  /**
   * Takes height first but Dimension wants width first, so the arguments are swapped on the way
   * in: height 200 and width 300 give a Dimension 300 wide and 200 high.
   */
  protected Dimension getDimension(String height, String width)
  {
    return new Dimension(Integer.parseInt(width), Integer.parseInt(height));
  }

  /**
   * Null, empty or unparsable input all give 0, so a stored zero and a broken value look the same
   * to callers; getDouble and getInt below behave the same way.
   */
  protected float getFloat(String value)
  {
    float returnFloat = 0;

    try
    {
      returnFloat = Float.parseFloat(value);
    }
    catch (Exception ex)
    {
    }
    ;

    return returnFloat;
  }

  protected double getDouble(String value)
  {
    double returnDouble = 0;

    try
    {
      returnDouble = Double.parseDouble(value);
    }
    catch (Exception ex)
    {
    }
    ;

    return returnDouble;
  }

  protected void antiAliasText(JComponent chart)
  {
  }

  protected int getInt(String value)
  {
    int returnInt = 0;

    try
    {
      returnInt = Integer.parseInt(value);
    }
    catch (Exception ex)
    {
    }
    ;

    return returnInt;
  }

  protected String getNovaProperty(Nova myNova, String property)
  {
    return getNovaProperty(myNova, property, false);
  }

  /**
   * The cast sits inside the try, so a non-string property value also yields null, as does any
   * exception from getProperty.
   */
  protected String getNovaProperty(Nova myNova, String property, boolean exceptionOut)
  {
    String value = null;

    try
    {
      value = (String)myNova.getProperty(property);
    }
    catch (Exception ex)
    {
    }

    return value;
  }

  protected String getFontSizePropertyName()
  {
    return BaseChartHandler.FONT_SIZE;
  }

  protected String getFontNamePropertyName()
  {
    return BaseChartHandler.FONT_NAME;
  }

  protected String getFontStylePropertyName()
  {
    return BaseChartHandler.FONT_STYLE;
  }

  /**
   * Builds a font only when the style name is in the font style map and its construction
   * parameters hold exactly one Integer, used as the style; for example name Dialog, size 12 and a
   * style entry holding Integer 1 give new Font(Dialog, 1, 12). Anything else, or any Throwable,
   * returns null.
   */
  protected Font getFont(Nova bvfonts)
  {
    Font returnFont = null;

    int fontSize = getInt(getNovaProperty(bvfonts, getFontSizePropertyName()));
    String fontName = getNovaProperty(bvfonts, getFontNamePropertyName());
    String fontStyle = getNovaProperty(bvfonts, getFontStylePropertyName());

    BVParameterFactory styleParameterFactory = (BVParameterFactory)getFontStyleMap().get(fontStyle);

    if (styleParameterFactory != null)
    {
      try
      {
        BVConstructionParams fontStyleParams = styleParameterFactory.getConstructionParams();

        if (
          (fontStyleParams.getObjects() != null) &&
          (fontStyleParams.getObjects().length == 1) &&
          (fontStyleParams.getObjects()[0] instanceof Integer))
        {
          returnFont = new Font(fontName, ((Integer)fontStyleParams.getObjects()[0]).intValue(), fontSize);
        }
      }
      catch (Throwable th)
      {
      }
    }

    return returnFont;
  }

  /**
   * A field that cannot be found, is not static, or is not an int ends in a caught exception and
   * returns 0.
   */
  protected int getIntField(String fieldName)
  {
    Field field = getField(fieldName);

    int returnValue = 0;

    try
    {
      returnValue = field.getInt(null);
    }
    catch (Exception ex)
    {
    }
    ;

    return returnValue;
  }

  protected Stroke getStroke(Nova stroke)
  {
    return new BasicStroke();
  }

  /**
   * Reads the value attribute of the first color child; when it is absent or empty the paint falls
   * back to #666666 instead of null.
   */
  protected Paint getPaint(Nova paint)
  {
    String classString = getPathEngine()
      .getStringValue("/color[1]/@value", paint, false);

    if ((classString != null) && (classString.length() > 0))
    {
      return getColor(classString);
    }

    return getColor("#666666");
  }

  protected Font getFont(String path, Nova bvfNova, boolean exception)
  {
    Nova setFontNova = null;
    Font returnFont = null;

    setFontNova = getPathEngine().getNovaValue(path, bvfNova, exception);

    if (setFontNova != null)
    {
      returnFont = getFont(setFontNova);
    }

    return returnFont;
  }

  protected Color getColor(String path, Nova bvfNova, boolean exception)
  {
    String colorValue = null;
    Color returnColor = null;

    colorValue = getPathEngine().getStringValue(path, bvfNova, exception);

    if ((colorValue != null) && (colorValue.length() > 0))
    {
      returnColor = getColor(colorValue);
    }

    return returnColor;
  }

  /**
   * Parses hexadecimal text with an optional leading #, so #FF8000 gives red 255, green 128, blue
   * 0. Text that does not parse, including values too large for an int such as FFFFFFFF, is logged
   * and leaves black. The string must not be empty, since charAt(0) throws on it.
   */
  protected Color getColor(String colorString)
  {
    int cInt = 0x000000;

    if (colorString.charAt(0) == '#')
    {
      try
      {
        cInt = Integer.parseInt(colorString.substring(1), 16);
      }
      catch (NumberFormatException nfe)
      {
        Utility.debug(6, "Invalid color " + "\"" + colorString + "\"" + " specified in a chart");
      }
    }
    else
    {
      try
      {
        cInt = Integer.parseInt(colorString, 16);
      }
      catch (NumberFormatException nfe)
      {
        Utility.debug(6, "Invalid color " + "\"" + colorString + "\"" + " specified in a chart");
      }
    }
    return new Color(cInt);
  }

  /**
   * Splits at the last dot, so java.awt.Font.BOLD looks up public field BOLD on java.awt.Font; a
   * name without a dot makes substring(0, -1) throw before the try, while lookup failures return
   * null.
   */
  protected Field getField(String fieldName)
  {
    int i = fieldName.lastIndexOf(".");

    Field returnField = null;

    String className = fieldName.substring(0, i);
    String segment = fieldName.substring(i + 1);

    try
    {
      Class classObject = Class.forName(className);
      returnField = classObject.getField(segment);
    }
    catch (Throwable th)
    {
    }

    return returnField;
  }

  /**
   * Maps each listed node's match property to its display property; a later duplicate match
   * replaces an earlier one.
   */
  protected Map getDataSetMap(String path, Nova bvfNova)
  {
    List dataSets = getPathEngine().getNovaListValues(path, bvfNova);
    Iterator iterator = dataSets.iterator();
    Map returnMap = new HashMap();
    Nova dataSetNova = null;

    while (iterator.hasNext())
    {
      dataSetNova = (Nova)iterator.next();
      returnMap.put(getNovaProperty(dataSetNova, "match"),
                    getNovaProperty(dataSetNova, "display")
        );
    }

    return returnMap;
  }

  protected Map getFontStyleMap()
  {
    return _fontStyleMap;
  }

  protected void setFontStyleMap(Map fontStyleMap)
  {
    _fontStyleMap = fontStyleMap;
  }

}
