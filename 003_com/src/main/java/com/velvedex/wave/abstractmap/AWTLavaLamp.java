package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class AWTLavaLamp extends AWTDistributionMeter
{
  public AWTLavaLamp(String dataSourceName)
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

    Rectangle bounds = _bounds;
    Rectangle drawingRect = new Rectangle(bounds);

    /*
     * * paint the 3D AWT border
     */
    g.setColor(_background);
    g.draw3DRect(drawingRect.x, drawingRect.y, drawingRect.width,
      drawingRect.height, false);
    g.draw3DRect(drawingRect.x + 1, drawingRect.y + 1, drawingRect.width - 2,
      drawingRect.height - 2, false);

    // The fill area sits two pixels inside the two nested 3D border rectangles.
    drawingRect.y = bounds.y + 2;
    drawingRect.height = bounds.height - 4;

    drawingRect.x = bounds.x + 2;
    drawingRect.width = bounds.width - 4;

    // Calculate the number of events received
    long sum = 0;

    // sum all values in the array
    for (int i = 0; i < _values.length; i++) {

      // ignore -ve values
      if (_values[i] > 0) {
        sum += _values[i];
      } // if

    } // for

    // Each positive value paints a band from its start to the right edge, and later bands paint
    // over it, so each value keeps a slice proportional to value/sum.
    if (_values.length > 0) {
      int width = drawingRect.width;
      int height = drawingRect.height;

      for (int i = 0; i < _values.length; i++) {
        if (_values[i] > 0) {
          Color cRef = getValueColor(i);

          g.setColor(cRef);
          drawingRect.width 
            = bounds.x + bounds.width - 2 - drawingRect.x;
          g.fillRect(drawingRect.x, drawingRect.y, drawingRect.width, 
            drawingRect.height);
          // For example a width of 100 with values 1 and 3 moves x by 25 after the first band;
          // rounding down can leave the last band slightly wider.
          drawingRect.x 
            = (int) (drawingRect.x + width * _values[i] / sum);
        } // if
      } // for
    } // if
    else // no values, so paint everything
    // in the background color
    {
      g.setColor(_background);
      g.fillRect(drawingRect.x, drawingRect.y, drawingRect.width, 
        drawingRect.height);
    } // else
  } // function: draw
}
