package com.velvedex.wave.uicomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 * A border filled with one color in its top half and another in its
 * bottom half.
 */
public class DualColorBorder extends EmptyBorder
{

  /**
   * Light gray is the default until colors are set; the null setters give black and white instead.
   */
  protected Color _topColor = Color.lightGray;
  protected Color _bottomColor = Color.lightGray;


  public DualColorBorder(Insets insets)
  {
    super(insets);
  }

  public DualColorBorder(int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
  }

  /**
   * Sets the top and bottom colors
   *
   * @param top     The new top color
   * @param bottom  The new bottom color
   */
  public void setColors(Color top, Color bottom)
  {
    setTopColor(top);
    setBottomColor(bottom);
  }

  /**
   * Sets the topColor attribute of the DualColorBorder object
   *
   * @param color  The new topColor value; null means black
   */
  public void setTopColor(Color color)
  {
    if(color != null)
    {
      this._topColor = color;
    }
    else
    {
      this._topColor = Color.black;
    }
  }

  /**
   * Sets the bottomColor attribute of the DualColorBorder object
   *
   * @param color  The new bottomColor value; null means white
   */
  public void setBottomColor(Color color)
  {
    if(color != null)
    {
      this._bottomColor = color;
    }
    else
    {
      this._bottomColor = Color.white;
    }
  }

  public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
  {
    // The EmptyBorder superclass paints nothing; it only supplies the insets.
    super.paintBorder(component, graphics, x, y, width, height);

    if(graphics == null)
    {
      return;
    }

    // draw top
    graphics.setColor(this._topColor);
    // Integer halving gives the top the smaller share, e.g. height 9 gives 4 rows.
    graphics.fillRect(x, y, width, (height / 2));

    // draw bottom
    graphics.setColor(this._bottomColor);
    graphics.fillRect(x, y + (height / 2), width, height - (height / 2));

    graphics.setColor(Color.darkGray);
    // A raised 3D outline is drawn over both color halves.
    graphics.draw3DRect(x, y, width, height, true);

  }
}
