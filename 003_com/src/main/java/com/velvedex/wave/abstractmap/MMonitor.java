/*
 * Configures a monitor widget from a parsed element's attributes and draws it: an optional centred
 * label, an optional summary pane of total, highest, lowest and metric values, and a histogram or
 * lava-lamp distribution meter below them. On each draw, validateElementSizes lays these parts out
 * inside the widget. If they do not fit, the whole area is filled with the highest severity colour
 * instead. Named properties are read and written through the properties table by row index. Each
 * successful setter calls fireMVChange, which recopies the summary values from severity and passes
 * severity on to the meter. The inner SummaryPane draws using the outer instance's flags, labels
 * and cached values.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class MMonitor extends MAbstractButton {
  public static final String LAVALAMP = "lavalamp";
  public static final String HISTOGRAM = "histogram";
  protected static final int BORDERWIDTH = 1;
  protected static final int BORDER_INSET = 6;
  protected static final int SPACER = 5;
  protected static final int MIN_LAVALAMP_HEIGHT = 10;
  protected static final int MIN_HISTOGRAM_HEIGHT = 30;
  /**
   * These four labels are static, so they are shared by every monitor. The values written by the
   * most recent layout pass of any instance are the ones every SummaryPane draws.
   */
  protected static String _totalLabel = "Total:";
  protected static String _highestLabel = "Highest:";
  protected static String _lowestLabel = "Lowest:";
  protected static String _metricLabel = "Metric:";
  protected static final String _tag = "monitor";

  protected boolean _showTotal = true;
  protected boolean _showHighest = true;
  protected boolean _showLowest = true;
  protected boolean _showLabel = true;
  protected boolean _showMetric = true;
  protected boolean _showHighestSeverityBorder = false;

  protected String _type;

  protected Font _textFont;
  protected String _fontName;
  protected int _fontSize;
  protected String _fontStyle;
  protected int _fStyle;

  protected AWTDistributionMeter _distributionMeter;
  /**
   * Baseline position of the label, computed in validateElementSizes and read by draw only when
   * layout succeeded with the label shown.
   */
  protected Point _labelPoint;

  /**
   * Cached copies of the severity figures, refreshed only in fireMVChange; the summary pane draws
   * these rather than querying severity.
   */
  protected int _totalValue = 0, _highestValue = 0, _lowestValue = 0,
      _metricValue = 0;
  protected SummaryPane _summaryPane;

  protected VisualColor _foregroundColor, _backgroundColor;

  /**
   * The first entry of each row is the property name that getProperty and setProperty match by
   * array index, so reordering rows changes which field each name reaches.
   */
  private static final String[][] properties = {
      {"w", "int", "r"},
      {"h", "int", "r"},
      {"type", "str", "r", "distribution_meter"},
      {"show label", "str", "r", "boolean"},
      {"show total", "str", "r", "boolean"},
      {"show highest", "str", "r", "boolean"},
      {"show lowest", "str", "r", "boolean"},
      {"show metric", "str", "r", "boolean"},
      {"foreground color", "color", "o"},
      {"background color", "color", "o"},
      {"font", "str", "o", "font"},
      {"size", "int", "o", "fsize"},
      {"style", "str", "o", "fstyle"},
      {"show highest severity as border", "str", "r", "boolean"}
  };

  /**
   * The constructor defaults override the field initialisers: total, highest, lowest and metric
   * start hidden unless the attribute says "true". Boolean.valueOf yields true only for "true",
   * ignoring case, so any other text means false.
   */
  public MMonitor(ParsedElement pe, DisplayContext dc) {
    super(pe, dc);

    w = pe.getIntAttrib("w", 0);
    h = pe.getIntAttrib("h", 0);
    _type = pe.getStringAttrib("type", HISTOGRAM);
    _showLabel = Boolean.valueOf(pe.getStringAttrib("show label", "true")).
        booleanValue();
    _showTotal = Boolean.valueOf(pe.getStringAttrib("show total", "false")).
        booleanValue();
    _showHighest = Boolean.valueOf(pe.getStringAttrib("show highest", "false")).
        booleanValue();
    _showLowest = Boolean.valueOf(pe.getStringAttrib("show lowest", "false")).
        booleanValue();
    _showMetric = Boolean.valueOf(pe.getStringAttrib("show metric", "false")).
        booleanValue();
    _fontName = pe.getStringAttrib("font", "Helvetica");
    _fontSize = pe.getIntAttrib("size", 10);
    _fontStyle = pe.getStringAttrib("style", "p");
    _fStyle = getFontStyle(_fontStyle);

    String fgcolor = pe.getStringAttrib("foreground color", "black");
    _foregroundColor = new VisualColor(translator.str(fgcolor, fgcolor));

    String bgcolor = pe.getStringAttrib("background color", "lightGray");
    _backgroundColor = new VisualColor(translator.str(bgcolor, bgcolor));

    _textFont = new Font(_fontName, _fStyle, _fontSize);
    _showHighestSeverityBorder = Boolean.valueOf(pe.getStringAttrib(
        "show highest severity as border", "false")).booleanValue();

    _summaryPane = new SummaryPane();

    // createDistributionMeter must run last because it reads _type, both colours and severity, all
    // set above.
    calcRect();
    calcSelectionPoints();
    createDistributionMeter();
  }

  /** Lays out the displayed elements of a monitor (the label, the summary
   *  pane and the body, which is either a histogram or a lavalamp) within the
   *  bounds of the monitor's drawing box. Returns false when the elements do
   *  not fit. */
  protected boolean validateElementSizes(java.awt.Graphics g) {
    // minimumRect accumulates the space the visible parts need. Its width is fixed at 42 pixels
    // (two insets of 6 plus six spacers of 5) unless checkMinimumWidth enlarges it, and its height
    // starts at the two border widths.
    Rectangle minimumRect = new Rectangle();
    Rectangle meterRect = new Rectangle();
    int currentY = y;

    minimumRect.x += x;
    minimumRect.y += y;
    minimumRect.height += BORDERWIDTH + BORDERWIDTH;
    minimumRect.width += BORDER_INSET + BORDER_INSET + SPACER + SPACER + SPACER +
        SPACER + SPACER + SPACER;

    currentY += BORDERWIDTH; // set first loc, as non-zero

    if (_showLabel) {
      java.awt.Font font = g.getFont();
      java.awt.FontMetrics fm = g.getFontMetrics(font);

      String displayTxt = getDisplayText();
      int labelHeight = fm.getHeight();
      int labelWidth = fm.stringWidth(displayTxt);

      // The label is centred in w minus 4. For example, w=100 with a 40-pixel label gives midpoint
      // (96-40)/2=28, so start_x=x+32. A label wider than 96 clamps midpoint to 0, giving x+4, and
      // draw clips it later.
      int availableWidth = w - 4;
      int midpoint = (availableWidth - labelWidth) / 2 < 0 ? 0 :
          (availableWidth - labelWidth) / 2;
      int start_x = x + 4 + midpoint;
      // The y coordinate is the text baseline, so it sits one font height below the current top.
      _labelPoint = new Point(start_x, currentY + labelHeight);
      minimumRect.height += labelHeight;
      currentY += labelHeight;
    }

    currentY += BORDER_INSET;

    // The summary pane is only given a size if one of the summary values
    // is shown; it then takes space away from the meter.

    int numLabels = 0;
    java.awt.Font font = g.getFont();
    java.awt.FontMetrics fm = g.getFontMetrics(font);
    int fontHeight = fm.getHeight();

    // The summary entries are counted in the same order that SummaryPane.draw paints them, so each
    // counted line gets exactly one row of fontHeight.
    if (_showTotal) {
      _totalLabel = getEntityLabel("entity.total.label", "Total:");
      checkMinimumWidth(minimumRect, _totalLabel + _totalValue, fm);
      minimumRect.height += fontHeight;
      numLabels++;
    }
    if (_showHighest) {
      _highestLabel = getEntityLabel("entity.highest.label", "Highest:");
      checkMinimumWidth(minimumRect, _highestLabel + _highestValue, fm);
      minimumRect.height += fontHeight;
      numLabels++;
    }
    if (_showLowest) {
      _lowestLabel = getEntityLabel("entity.lowest.label", "Lowest:");
      checkMinimumWidth(minimumRect, _lowestLabel + _lowestValue, fm);
      minimumRect.height += fontHeight;
      numLabels++;
    }
    if (_showMetric) {
      // The metric label prefers the display context's per-entity label and falls back to the
      // generic entity label, then to the literal default.
      _metricLabel = _displayContext.getEntityMetricLabel(this.entity);
      if (_metricLabel == null)
        _metricLabel = getEntityLabel("entity.metric.label", "Metric:");
      checkMinimumWidth(minimumRect, _metricLabel + _metricValue, fm);
      minimumRect.height += fontHeight;
      numLabels++;
    }

    int inset_x = x + BORDER_INSET;
    Rectangle summaryRect = new Rectangle(inset_x, currentY, 0, 0);
    // With numLabels=2 and fontHeight=12, the pane is 2*12+6=30 tall and w-12 wide, and the meter
    // starts 30+5 pixels below it. With no labels the pane keeps zero size and the meter starts
    // right after the label inset.
    if (numLabels > 0) {
      summaryRect.setSize(w -
                          (BORDER_INSET + BORDER_INSET),
                          (numLabels * fontHeight + BORDER_INSET));
      currentY = summaryRect.y + summaryRect.height + SPACER;
    }
    _summaryPane.setBounds(summaryRect);

    meterRect.x = inset_x;
    meterRect.y = currentY;
    meterRect.width = w - (BORDER_INSET + BORDER_INSET);
    // The meter takes all remaining height down to one inset above the bottom. For example, y=0,
    // h=150, a 12-pixel label and the pane above give a meter top of 1+12+6+30+5=54 and a height
    // of 150-54-6=90.
    meterRect.height = y + h - meterRect.y - BORDER_INSET;
    minimumRect.height += meterRect.height;

    // A histogram needs at least 30 pixels and a lava lamp at least 10. Any other type string
    // passes this check unchecked, though createDistributionMeter builds a lava lamp for it.
    if (_type.equals(HISTOGRAM)) {
      if (meterRect.height < MIN_HISTOGRAM_HEIGHT)
        return false;
    }
    else if (_type.equals(LAVALAMP)) {
      if (meterRect.height < MIN_LAVALAMP_HEIGHT)
        return false;
    }

    // The meter bounds are updated before the final fit test, so they change even when this method
    // then returns false.
    _distributionMeter.setBounds(meterRect);

    // _button is recomputed by calcRect at the start of draw; exceeding its width or height in
    // either direction rejects the layout.
    if ( (minimumRect.width > _button.width) ||
        (minimumRect.height > _button.height)) {
      return false; // can not allow this to be drawn.
    }
    return true;
  }

  /**
   * Looks up a localised label by id through the display context, returning defaultValue when none
   * is registered.
   */
  private String getEntityLabel(String labelId, String defaultValue) {
    String label = _displayContext.getEntityLabel(labelId);
    if (label == null) {
      label = defaultValue;
    }
    return label;
  }

  protected void checkMinimumWidth(Rectangle minRect, String text,
                                   java.awt.FontMetrics fm) {
  }

  /**
   * Any _type other than histogram produces a lava lamp. The new meter gets its colours and
   * current severity here, but no bounds until the next validateElementSizes.
   */
  protected void createDistributionMeter() {
    if (_type.equals(HISTOGRAM)) {
      _distributionMeter = new AWTHistogram(_datasource);
    }
    else {
      _distributionMeter = new AWTLavaLamp(_datasource);
    }
    _distributionMeter.setDisplayContext(_displayContext);
    _distributionMeter.setBackground(_backgroundColor.getColor());
    _distributionMeter.setForeground(_foregroundColor.getColor());
    _distributionMeter.setValues(severity);
  }

  public static String getTag() {
    return _tag;
  }

  /**
   * Appends this class's rows after the superclass's rows in the same vector, so callers see the
   * inherited properties first.
   */
  public Vector propertyList() {
    Vector v = super.propertyList();
    for (int i = 0; i < properties.length; i++) {
      v.addElement(properties[i]);
    }
    return v;
  }

  /**
   * Rect and selection points are recomputed on every draw so that changes to w or h take effect
   * without any other call.
   */
  public void draw(java.awt.Graphics g) {
    calcRect();
    calcSelectionPoints();

    g.setFont(_textFont);

    // The background is painted first; drawRect or the border and meter then draw over it.
    g.setColor(_backgroundColor.getColor());
    g.fillRect(_button.x, _button.y, _button.width, _button.height);

    // Failed layout replaces all content with the severity-coloured rectangle; selection handles
    // and hover outline are still drawn afterwards.
    if (!validateElementSizes(g)) {
      drawRect(g);
    }
    else {
      // The order matters: border, then summary pane, then the foreground colour is set for the
      // label, then the meter paints last.
      drawBorder(g);

      // Now draw the summary pane, assuming we have one to draw.
      _summaryPane.draw(g);

      g.setColor(_foregroundColor.getColor());
      // draw the label, if it's on.
      if (_showLabel) {
        String txt = getDisplayText();
        // The label is clipped to the button width less 8 pixels, matching the 4-pixel margin on
        // each side used when centring it.
        txt = maybeClipLabel(g,
                             new Rectangle(_labelPoint.x, _labelPoint.y,
                                           _button.width - 8, _button.height), txt);
        g.drawString(txt, _labelPoint.x, _labelPoint.y);
      }

      // The meter flashes only when flashing is enabled; otherwise it is explicitly reset so it
      // does not stay in a flashed state.
      if (_flashEnabled) {
        _distributionMeter.setFlashNow(_flashNow);
      }
      else {
        _distributionMeter.setFlashNow(false);
      }
      // draw the meter.
      _distributionMeter.draw(g);
    }

    // The eight selection handle rectangles come from calcSelectionPoints and are filled solid
    // black.
    if (selected) {
      g.setColor(Color.black);
      g.fillRect(_tl.x, _tl.y, _tl.width, _tl.height);
      g.fillRect(_tr.x, _tr.y, _tr.width, _tr.height);
      g.fillRect(_br.x, _br.y, _br.width, _br.height);
      g.fillRect(_bl.x, _bl.y, _bl.width, _bl.height);
      g.fillRect(_t.x, _t.y, _t.width, _t.height);
      g.fillRect(_l.x, _l.y, _l.width, _l.height);
      g.fillRect(_r.x, _r.y, _r.width, _r.height);
      g.fillRect(_b.x, _b.y, _b.width, _b.height);
    }

    if (over) {
      g.setColor(Color.black);
      // The hover outline is a raised 3D rectangle inset by one pixel on every side.
      int borderx = _button.x + 1;
      int bordery = _button.y + 1;
      int borderw = _button.width - 2;
      int borderh = _button.height - 2;
      g.draw3DRect(borderx, bordery, borderw, borderh, true);
    }
  }

  /**
   * Call this to simply draw a filled rectangle of the highest color.
   */
  protected void drawRect(java.awt.Graphics g) {
    calcRect();
    calcSelectionPoints();

    Color original = g.getColor();
    Color color = getHighestSeverityColor();

    g.setColor(color);

    // When hovered, the whole area is filled with the darker shade, and then an inner area inset
    // by 2 is filled with the normal colour, leaving a 2-pixel dark frame. For example, 20x10
    // gives an inner 16x6 at offset 2. A button 4 pixels or smaller in either dimension shows only
    // the dark fill.
    if (!over) {
      g.fillRect(_button.x, _button.y, _button.width, _button.height);
    }
    else {
      int x = _button.x + 2;
      int y = _button.y + 2;
      int w = _button.width - 4;
      int h = _button.height - 4;

      g.setColor(color.darker());
      g.fillRect(_button.x, _button.y, _button.width, _button.height);
      g.setColor(color);

      if ( (w > 0) && (h > 0)) {
        g.fillRect(x, y, w, h);
      }
    }
    // The caller's colour is restored so that the selection and hover drawing in draw are
    // unaffected.
    g.setColor(original);
  }

  /** Draws a border around the entire monitor area, in the highest severity
   * color if that option is on. */
  protected void drawBorder(Graphics g) {
    int border_x = _button.x;
    int border_y = _button.y;
    int width = _button.width;
    int height = _button.height;

    java.awt.Color original = g.getColor();

    // The severity branch stacks three rectangles at offsets 2, 0 and 1 to form a 3-pixel coloured
    // band. The other branch draws two raised rectangles in whatever colour is current, which in
    // draw is the background colour.
    if (_showHighestSeverityBorder) {
      // Draw a small, colored border around the entire extent.
      java.awt.Color max = getHighestSeverityColor();
      g.setColor(max);

      draw3DRect(g, border_x + 2, border_y + 2, width - 4, height - 4);
      draw3DRect(g, border_x, border_y, width, height);
      draw3DRect(g, border_x + 1, border_y + 1, width - 2, height - 2);

      g.setColor(original);
    }
    else {
      g.draw3DRect(border_x, border_y, width, height, true);
      g.draw3DRect(border_x + 1, border_y + 1, width - 2, height - 2, true);
    }
  }

  /**
   * Mimics a raised 3D rectangle: top and left edges in the current colour, bottom and right in
   * its darker shade. Like Graphics.draw3DRect it covers width+1 by height+1 pixels. The colour is
   * restored before returning.
   */
  private void draw3DRect(Graphics g, int x, int y, int width, int height) {
    Color c = g.getColor();
    g.drawLine(x, y, x, y + height);
    g.drawLine(x + 1, y, x + width - 1, y);
    g.setColor(c.darker());
    g.drawLine(x + 1, y + height, x + width, y + height);
    g.drawLine(x + width, y, x + width, y + height - 1);
    g.setColor(c);
  }

  public String entityText() {
    // Produces tag(name=value,...) using propertyValues, which appends this class's pairs after
    // the superclass's.
    return _tag + "(" + propertyValues() + ")";
  }

  protected String propertyValues() {
    String upperProps = super.propertyValues();
    String value = upperProps + ",w=" + w + ",h=" + h + ",type=\"" +
        _type + "\"" +
        ",show label=" + _showLabel +
        ",show total=" + _showTotal +
        ",show highest=" + _showHighest +
        ",show lowest=" + _showLowest +
        ",show metric=" + _showMetric +
        ",foreground color=" + _foregroundColor.colorString() +
        ",background color=" + _backgroundColor.colorString() + ",font=" +
        _fontName +
        ",size=" + _fontSize + ",style=" + _fontStyle +
        ",show highest severity as border=" + _showHighestSeverityBorder;

    return value;
  }

  /**
   * Superclass properties win when they return non-null. Boolean flags come back as "true" or
   * "false" strings, matching the string form setProperty parses. An unknown name yields null.
   */
  public Object getProperty(String pname) {
    Object tmp = super.getProperty(pname);
    if (tmp != null)
      return tmp;

    if (pname.equals(properties[0][0])) {
      return new Integer(w);
    }
    else if (pname.equals(properties[1][0])) {
      return new Integer(h);
    }
    else if (pname.equals(properties[2][0])) {
      return _type;
    }
    else if (pname.equals(properties[3][0])) {
      return _showLabel ? "true" : "false";
    }
    else if (pname.equals(properties[4][0])) {
      return _showTotal ? "true" : "false";
    }
    else if (pname.equals(properties[5][0])) {
      return _showHighest ? "true" : "false";
    }
    else if (pname.equals(properties[6][0])) {
      return _showLowest ? "true" : "false";
    }
    else if (pname.equals(properties[7][0])) {
      return _showMetric ? "true" : "false";
    }
    else if (pname.equals(properties[8][0])) {
      return _foregroundColor;
    }
    else if (pname.equals(properties[9][0])) {
      return _backgroundColor;
    }
    else if (pname.equals(properties[10][0])) {
      return _fontName;
    }
    else if (pname.equals(properties[11][0])) {
      return new Integer(_fontSize);
    }
    else if (pname.equals(properties[12][0])) {
      return _fontStyle;
    }
    else if (pname.equals(properties[13][0])) {
      return _showHighestSeverityBorder ? "true" : "false";
    }

    return null;
  }

  /**
   * Only w and h catch a value of the wrong type and return false; the other branches cast without
   * catching. Each accepted change ends with fireMVChange.
   */
  public boolean setProperty(String pname, Object value) {
    if (super.setProperty(pname, value)) {
      return true;
    }

    if (pname.equals(properties[0][0])) {
      try {
        w = ( (Integer) value).intValue();
        fireMVChange(this, 3, properties[0][0]);
        return true;
      }
      catch (ClassCastException cce) {
        return false;
      }
    }
    else if (pname.equals(properties[1][0])) {
      try {
        h = ( (Integer) value).intValue();
        fireMVChange(this, 3, properties[1][0]);
        return true;
      }
      catch (ClassCastException cce) {
        return false;
      }
    }
    else if (pname.equals(properties[2][0])) {
      _type = (String) value;
      // Changing the type replaces the meter object so that its class matches the new type.
      createDistributionMeter();
      fireMVChange(this, 3, properties[2][0]);
      return true;
    }
    else if (pname.equals(properties[3][0])) {
      _showLabel = Boolean.valueOf( (String) value).booleanValue();
      fireMVChange(this, 3, properties[3][0]);
      return true;
    }
    else if (pname.equals(properties[4][0])) {
      _showTotal = Boolean.valueOf( (String) value).booleanValue();
      fireMVChange(this, 3, properties[4][0]);
      return true;
    }
    else if (pname.equals(properties[5][0])) {
      _showHighest = Boolean.valueOf( (String) value).booleanValue();
      fireMVChange(this, 3, properties[5][0]);
      return true;
    }
    else if (pname.equals(properties[6][0])) {
      _showLowest = Boolean.valueOf( (String) value).booleanValue();
      fireMVChange(this, 3, properties[6][0]);
      return true;
    }
    else if (pname.equals(properties[7][0])) {
      _showMetric = Boolean.valueOf( (String) value).booleanValue();
      fireMVChange(this, 3, properties[7][0]);
      return true;
    }
    else if (pname.equals(properties[8][0])) {
      _foregroundColor = (VisualColor) value;
      _distributionMeter.setForeground(_foregroundColor.getColor());
      fireMVChange(this, 3, properties[8][0]);
      return true;
    }
    else if (pname.equals(properties[9][0])) {
      _backgroundColor = (VisualColor) value;
      _distributionMeter.setBackground(_backgroundColor.getColor());
      fireMVChange(this, 3, properties[9][0]);
      return true;
    }
    else if (pname.equals(properties[10][0])) {
      _fontName = (String) value;
      // Every font property change rebuilds _textFont from all three current fields, so name, size
      // and style stay in step.
      _textFont = new Font(_fontName, _fStyle, _fontSize);
      fireMVChange(this, 3, properties[10][0]);
      return true;
    }
    else if (pname.equals(properties[11][0])) {
      _fontSize = ( (Integer) value).intValue();
      _textFont = new Font(_fontName, _fStyle, _fontSize);
      fireMVChange(this, 3, properties[11][0]);
      return true;
    }
    else if (pname.equals(properties[12][0])) {
      _fontStyle = (String) value;
      _fStyle = getFontStyle(_fontStyle);
      _textFont = new Font(_fontName, _fStyle, _fontSize);
      fireMVChange(this, 3, properties[12][0]);
      return true;
    }
    else if (pname.equals(properties[13][0])) {
      _showHighestSeverityBorder = Boolean.valueOf( (String) value).
          booleanValue();
      fireMVChange(this, 3, properties[13][0]);
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * The four cached values are refreshed and the meter gets the current severity before the event
   * continues to the superclass.
   */
  protected void fireMVChange(Object source, int maxSeverity, String prop) {
    _totalValue = severity.getTotal();
    _metricValue = severity.getMetric();
    _lowestValue = severity.getMinSeverity();
    _highestValue = severity.getMaxSeverity();

    _distributionMeter.setValues(severity);
    super.fireMVChange(source, maxSeverity, prop);
  }

  /**
   * Matching is exact and case sensitive. "pi" maps to italic, "bi" to bold plus italic, and any
   * unmatched code, including the default "p", falls back to plain.
   */
  public int getFontStyle(String s) {
    if (s.equals("b")) {
      return Font.BOLD;
    }
    else if (s.equals("i")) {
      return Font.ITALIC;
    }
    else if (s.equals("bi")) {
      return Font.BOLD + Font.ITALIC;
    }
    else if (s.equals("pi")) {
      return Font.ITALIC;
    }
    else {
      return Font.PLAIN;
    }
  }

  /**
   * Holds only the bounds assigned by validateElementSizes. Everything it draws comes from the
   * outer monitor's flags, static labels and cached values.
   */
  class SummaryPane {
    Rectangle _bounds;

    public SummaryPane() {
    }

    public void setBounds(Rectangle bounds) {
      this._bounds = bounds;
    }

    public void draw(java.awt.Graphics g) {
      // Returns early when nothing is shown, because the pane then has zero size.
      if (!_showTotal && !_showHighest & !_showLowest && !_showMetric)
        return;
      java.awt.Font font = g.getFont();
      java.awt.FontMetrics fm = g.getFontMetrics(font);
      int fontHeight = fm.getHeight();

      g.draw3DRect(_bounds.x, _bounds.y, _bounds.width, _bounds.height, false);
      g.draw3DRect(_bounds.x + 1, _bounds.y + 1, _bounds.width - 2,
                   _bounds.height - 2, false);

      g.setColor(_foregroundColor.getColor());
      // Baselines start one font height below the top and step by fontHeight, mirroring the row
      // count reserved during layout.
      int currentY = _bounds.y + fontHeight;
      if (_showTotal) {
        // draw the total
        drawSummaryString(g, _totalLabel,
                          new Integer(_totalValue).toString(), fm, currentY);
        currentY += fontHeight;
      }
      if (_showHighest) {
        // draw the highest severity
        String highest = _displayContext.getSeverityConversion(_highestValue,_datasource);
        drawSummaryString(g, _highestLabel, highest, fm, currentY);
        currentY += fontHeight;
      }
      if (_showLowest) {
        // draw the lowest severity
        String lowest = _displayContext.getSeverityConversion(_lowestValue,_datasource);
        drawSummaryString(g, _lowestLabel, lowest, fm, currentY);
        currentY += fontHeight;
      }
      if (_showMetric) {
        // draw the metric
        drawSummaryString(g, _metricLabel,
                          new Integer(_metricValue).toString(), fm, currentY);
        currentY += fontHeight;
      }
    }

    protected void drawSummaryString(java.awt.Graphics g, String label,
                                     String value, java.awt.FontMetrics fm,
                                     int y) {
      // The label is left-aligned 3 pixels in from the left edge. If clipping leaves nothing, the
      // value is skipped as well.
      label = maybeClipLabel(g,
                             new Rectangle(_bounds.x + 3, y, _bounds.width - 3,
                                           _bounds.height), label);
      if (label == null || label.length() == 0)
        return;
      g.drawString(label, _bounds.x + 3, y);
      int labelWidth = fm.stringWidth(label);
      // The value is clipped to the width left after the label and right-aligned 3 pixels from the
      // right edge.
      value = maybeClipLabel(g,
                             new Rectangle(_bounds.x + labelWidth, y,
                                           _bounds.width - 3 - labelWidth,
                                           _bounds.height), value);
      if (value == null || value.length() == 0)
        return;
      int width = fm.stringWidth(value);
      g.drawString(value, _bounds.x + _bounds.width - width - 3, y);
    }
  }

  /**
   * Falls back from the explicit label to the entity, then to the name, using the first that is
   * non-null and non-empty, except that name is returned as is.
   */
  protected String getDisplayText() {
    String txt = label;
    if (txt == null || txt.length() == 0) {
      if(entity != null && entity.length() != 0)
          txt = entity;
      else
          txt = name;
    }
    return txt;
  }
}
