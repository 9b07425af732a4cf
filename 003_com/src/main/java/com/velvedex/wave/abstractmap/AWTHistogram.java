package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Locale;

public class AWTHistogram extends AWTDistributionMeter
{
  public AWTHistogram(String dataSourceName)
  {
    super(dataSourceName);
  } // constructor

  /**
   * draws the distribution into the given graphic object
   */
  public void draw(Graphics g)
  {
    // Don't perform any drawing if we don't have any values to paint
    if (_values == null) {
      return;
    }

    Rectangle bounds = getBounds();
    Rectangle drawingRect = new Rectangle(bounds);

    /*
     * * paint the 3D AWT border
     */
    g.setColor(_background);
    g.draw3DRect(drawingRect.x, drawingRect.y, drawingRect.width,
      drawingRect.height, false);
    g.draw3DRect(drawingRect.x + 1, drawingRect.y + 1, drawingRect.width - 2,
      drawingRect.height - 2, false);

    /*
     * * paint the histogram background colour
     */
    int pad = 1;

    // inset the histogram on all sides by two pixels
    // allow for the 3D border
    drawingRect.y += 2 * pad;
    drawingRect.height = bounds.height - 4 * pad;

    drawingRect.x += 2 * pad;
    drawingRect.width = bounds.width - 4 * pad;
    // paint the background
    g.setColor(_background);
    g.fillRect(drawingRect.x, drawingRect.y, drawingRect.width,
      drawingRect.height);

    /* Switch to the foreground colour */
    g.setColor(_foreground);
    /* Calculate the number of events received */
    long sum = 0;

    // sum all values in the array
    for (int i = 0; i < _values.length; i++) {
      Long current = new Long(_values[i]);

      // ignore -ve values
      if (current > 0) {
        sum += current;
      } // if
    } // for

    long highest = 0;

    for (int j = 0; j < _values.length; j++) {
      Long current = new Long(_values[j]);

      if (current > highest) {
        highest = current;
      } // if
    } // for

    /*
     *  * find max y_axis val
     */
    long max_y = RoundNumber(highest);
    if (max_y < 1)
      max_y = 5;

    /*
     *  * Axis: y1 = y axis upper bound
     */
    int y_axis_startPos = drawingRect.y + 5 * pad; // need to allow room for
    // text

    /*
     *  * Axis: y2 = y axis lower bound
     */
    int y_axis_endPos = drawingRect.y + drawingRect.height - 5 * pad;

    // calculate y axis values strings
    String[] axis = rationaliseAxisText(max_y);
    String strMid = axis[0];

    String strHighest = axis[1];
    FontMetrics fontMetrics = g.getFontMetrics();
    int textHeight = fontMetrics.getHeight();

    /*
     *  * Maximum y axis text cell should be same width as the *longest* of the
     * highest and mid axis value
     */
    Rectangle maxYAxisValue = new Rectangle();
    // The label column is as wide as the longer label string, so the max and mid labels line up on
    // their right edges.
    String widthCalc = (strHighest.length() > strMid.length()) ? strHighest : strMid;
    int greatestTextWidth = (fontMetrics.stringWidth(widthCalc) + 2 * pad);

    maxYAxisValue.width = greatestTextWidth;
    int maxTextWidth = fontMetrics.stringWidth(strHighest);

    /* right justify the maximum y axis value */
    if (maxTextWidth < greatestTextWidth)
      maxYAxisValue.x = (drawingRect.x + greatestTextWidth - maxTextWidth);
    else
      maxYAxisValue.x = (drawingRect.x + pad);
    maxYAxisValue.y = (drawingRect.y + 3 * pad);
    maxYAxisValue.height = (textHeight);
    g.drawString(strHighest, maxYAxisValue.x, maxYAxisValue.y
      + maxYAxisValue.height / 2);
    /* Mid line y axis text */
    int nMidTextWidth = fontMetrics.stringWidth(strMid);
    Rectangle rMidYAxisValue = new Rectangle();
    rMidYAxisValue.x = (drawingRect.x + maxYAxisValue.width - nMidTextWidth);
    rMidYAxisValue.width = (rMidYAxisValue.x + nMidTextWidth);
    rMidYAxisValue.y = (drawingRect.y + drawingRect.height / 2 - 3 * pad);
    rMidYAxisValue.height = (textHeight);

    g.drawString(strMid, rMidYAxisValue.x, rMidYAxisValue.y
      + rMidYAxisValue.height / 2);

    /*
     *  * Origin(0) y axis text
     */

    int nOriginTextWidth = fontMetrics.stringWidth("0");
    Rectangle originYAxisValue = new Rectangle();

    originYAxisValue.x = (drawingRect.x + maxYAxisValue.width - nOriginTextWidth);
    originYAxisValue.width = (originYAxisValue.x + nOriginTextWidth);
    originYAxisValue.y = (y_axis_endPos - textHeight);
    originYAxisValue.height = (textHeight);
    g.drawString("0", originYAxisValue.x, originYAxisValue.y
      + originYAxisValue.height);

    /*
     *  * y_axis has bounds Rectangle between maxYAxisValue rectangle, and history
     * bounds - 2*pad
     */
    g.setColor(_foreground);

    // The y axis is drawn three pixels right of the label column, with ticks two pixels either
    // side at the top and middle.
    int y_axis_horiz_indent = drawingRect.x + maxYAxisValue.width + 3 * pad;

    g.drawLine(y_axis_horiz_indent - 2, y_axis_startPos, y_axis_horiz_indent + 2,
      y_axis_startPos);
    g.drawLine(y_axis_horiz_indent, y_axis_startPos, y_axis_horiz_indent,
      y_axis_endPos);
    g.drawLine(y_axis_horiz_indent - 2, y_axis_startPos + (y_axis_endPos - y_axis_startPos)
      / 2, y_axis_horiz_indent + 2, y_axis_startPos + (y_axis_endPos - y_axis_startPos)
      / 2);
    g.drawLine(y_axis_horiz_indent, y_axis_endPos, drawingRect.x + drawingRect.width
      - 3 * pad, y_axis_endPos);

    /*
     *  * calculate bar width
     */
    int nGraphWidth = (drawingRect.width - maxYAxisValue.width - 8 * pad);
    int nBarWidth = 0;

    // Only positive values get a bar, so the width is split among them alone; with none the whole
    // graph width is used.
    if (_values.length > 0) {
      int nonZeroValues = 0;

      for (int i = 0; i < _values.length; i++) {
        long lCurVal = _values[i];

        if (lCurVal > 0) {
          nonZeroValues += 1;
        } // if
      } // for
      if (nonZeroValues > 0)
        nBarWidth = (nGraphWidth - 1 * pad) / nonZeroValues;
      else
        nBarWidth = (nGraphWidth - 1 * pad);
    } // if
    else
      nBarWidth = (nGraphWidth - 1 * pad);
    // paint the bars
    Rectangle rBar = new Rectangle();

    rBar.x = (y_axis_horiz_indent + 1 * pad);
    rBar.width = (nBarWidth);
    rBar.y = (y_axis_endPos);
    rBar.height = 0;

    // bail if the sum is negative
    if (sum < 0)
      return;
    int nCurrentElement = 0;

    // The colour comes from the index, because each position in the distribution is one severity
    // level.
    for (int i = 0; i < _values.length; i++) {
      Color cRef = getValueColor(i);

      g.setColor(cRef);
      long lCurVal = _values[i];

      if (max_y > 0) {
        // Bar height scales linearly; for example an axis 100 pixels high, max_y 50 and a value 20
        // gives a bar 40 pixels tall.
        rBar.y = (int) (y_axis_endPos - (y_axis_endPos - y_axis_startPos)
          * lCurVal / (int) max_y);
        rBar.height = (y_axis_endPos - rBar.y);
        if (lCurVal > 0) {
          g.fillRect(rBar.x, rBar.y, rBar.width, rBar.height);
          if (rBar.height > 1) {
            g.setColor(Color.white);
            g.drawLine(rBar.x, y_axis_endPos - 2, rBar.x, rBar.y - 1);
            g.drawLine(rBar.x, rBar.y - 1, rBar.x + rBar.width - 1, rBar.y - 1);
            g.setColor(_foreground);
            g.drawLine(rBar.x, y_axis_endPos - 1, rBar.x + rBar.width - 1,
              y_axis_endPos - 1);
            g.setColor(_background.darker());
            g.drawLine(rBar.x + rBar.width - 1, y_axis_endPos - 1, rBar.x
              + rBar.width - 1, rBar.y - 1);
          } // if
          // The x position advances only after a positive value, so zero entries leave no gap.
          rBar.x += nBarWidth;
        } // if
      } // if

    } // for
  } // function: draw

  /**
   * Rounds the given value up to a convenient maximum for the y axis.
   */
  private long RoundNumber(long Num)
  {
    // Each count comes from the whole number, so nHundreds for 1234 is 12, not 2.
    int nThousands = (int) Num / 1000;
    int nHundreds = (int) Num / 100;
    int nTens = (int) Num / 10;
    int nUnits = (int) Num % 10;

    // test thousands
    if (nThousands > 0) {
      // Because of that the halfway step is reached only between 1000 and 1499: 1234 gives 1500,
      // while 2345 gives 3000.
      if (nHundreds > 0 && nHundreds < 5) {
        nThousands *= 1000;
        nThousands += 500;
      } // if
      else {
        nThousands += 1;
        nThousands *= 1000;
      } // else
      return nThousands;
    } // if
    // test hundreds
    if (nHundreds > 0) {
      if (nTens > 0 && nTens < 5) {
        nHundreds *= 100;
        nHundreds += 50;
      } // if
      else {
        nHundreds += 1;
        nHundreds *= 100;
      } // else
      return nHundreds;
    } // if
    // test tens
    if (nTens > 0) {
      // The same rule for tens: 23 gives 25 and 27 gives 30, and 20 also steps up to 30.
      if (nUnits > 0 && nUnits < 5) {
        nTens *= 10;
        nTens += 5;
      } // if
      else {
        nTens += 1;
        nTens *= 10;
      } // else
      return nTens;
    } // if
    // test units
    if (nUnits > 0) {
      if (nUnits > 0 && nUnits < 5)
        nUnits = 5;
      else
        nUnits = 10;
      return nUnits;
    } // if
    // Zero and negative inputs come back unchanged.
    return Num;
  } // function: RoundNumber

  /**
   * Formats the mid and maximum y-axis labels based on the maximum y value
   * they must represent.
   * <p>
   * Values above 1000 are shown in thousands with a "k" suffix. The number
   * format uses the locale of the display context when one is available.
   *
   * @param value
   *          The maximum y value related to the labels returned by this method.
   * @return An array of length 2, containing the mid label followed by the
   *         maximum label.
   */
  protected String[] rationaliseAxisText(long value)
  {
    String maxText = "";
    String midText = "";
    long q = 0;
    long r = 0;
    DisplayContext dc = this.getDisplayContext();
    NumberFormat nf = NumberFormat.getInstance();

    if (dc != null) {
      Locale locale = dc.getLocale();

      if (null != locale) {
        nf = NumberFormat.getInstance(this.getDisplayContext().getLocale());
      } // if
    } // if

    // Exactly 1000 takes the plain branch and shows "1,000" in locales that group digits; only
    // larger values get the "k" suffix.
    if (value > 1000) {
      q = value / 1000;
      r = value % 1000;
      if (r != 0) {

        // Float division keeps fractions; for example 1500 gives "1.5k" as the maximum and 750
        // gives "0.75k" as the mid label.
        maxText = nf.format(value / 1000F) + "k";

      } else {
        maxText = nf.format(q) + "k";
      }
      // The mid label is half the maximum, also in thousands.
      q = value / 2000;
      r = value % 2000;

      if (r != 0) {
        midText += nf.format(value / 2000F) + "k";
      } else {
        midText += nf.format(q) + "k";
      }
    } else {

      // odd values give a fractional middle value
      q = value / 2;
      r = value % 2;
      // Odd values give a half in the middle; for example 5 gives the labels "2.5" and "5".
      if (r != 0) {
        midText += nf.format(value / 2F);
        maxText += nf.format((float) value);
      } else {
        midText += nf.format(value / 2);
        maxText += nf.format(value);
      }
    }
    // The order is mid then maximum, which draw relies on when it reads indexes 0 and 1.
    String[] results =
      {
        midText, maxText};
    return results;
  } // rationaliseAxisText
} // class AWTHistogram
