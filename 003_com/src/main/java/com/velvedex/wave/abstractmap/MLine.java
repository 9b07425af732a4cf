/*
 * Models a straight map line drawn as a filled four-point polygon whose width is the thickness.
 * The polygon runs from a start point (x, y, held by the parent) to an end point (x2, y2). Every
 * change to either point or to the thickness goes through calcLine, which rebuilds the polygon and
 * the two end handles that draw, isIn, editStart and setBounds read. Mouse editing is a three-call
 * sequence: editStart picks the end handle, the start handle or the body; editDrag applies each
 * step; editStop applies the last step, reports the changed coordinates and resets the state.
 * Properties are read and written by name, and the parent is asked first.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

public class MLine extends MVisual
{
  /**
   * Set by isIn while the pointer is over the line and cleared when it leaves.
   */
  boolean over = false;
  VisualColor _color;
  int _thickness = 1;
  int x2 = 0;
  int y2 = 0;
  /**
   * Perpendicular shift from the drawn edge to the far edge of the polygon, kept so setBounds can
   * take off what getBounds adds.
   */
  int xoffset, yoffset;
  Polygon _p_line;
  /**
   * Handles of 4 by 4 pixels centred on the start and end points.
   */
  Rectangle sp1, sp2;

  private static final String tag = "line";
  /**
   * Each row is name, type and a one-letter flag; getProperty and setProperty use the row order as
   * an index.
   */
  private static final String properties[][] =
  {
    {"x2", "int", "r"},
    {"y2", "int", "r"},
    {"thickness", "int", "o"},
    {"color", "color", "o"}
  };
  private static final int leeway = 10;

  public MLine(ParsedElement pe, DisplayContext dc)
  {
    super(pe, dc);
    _thickness = pe.getIntAttrib("thickness", 1);
    // The end point defaults to the start point, giving a zero-length line.
    x2 = pe.getIntAttrib("x2", x);
    y2 = pe.getIntAttrib("y2", y);

    String color = pe.getStringAttrib("color", "black");
    _color = new VisualColor(translator.str(color, color));
    calcLine();
  }

  public static String getTag()
  {
    return tag;
  }

  /**
   * Takes the unit vector from the end to the start, turns it to (vy, -vx) and scales it by the
   * thickness. For (0,0) to (10,0) with thickness 3: w = -10, h = 0, vx = -1, vy = 0, so xoffset =
   * 0, yoffset = 3 and the polygon is (0,0), (10,0), (10,3), (0,3). When both points coincide the
   * length is 0, the division yields NaN and Math.round maps it to 0, so both offsets are 0.
   */
  private void calcLine()
  {
    int h = (y - y2);
    int w = (x - x2);
    double v_mod = Math.sqrt(java.lang.Math.pow(w, 2) + java.lang.Math.pow(h, 2));
    double vx = w / v_mod;
    double vy = h / v_mod;
    double p_vx = (vx * -1);
    double p_vy = (vy * 1);
    yoffset = (int)Math.round(_thickness * p_vx);
    xoffset = (int)Math.round(_thickness * p_vy);
    // polygon spanning the line, offset perpendicular by the thickness
    _p_line = new Polygon();
    _p_line.addPoint(x, y);
    _p_line.addPoint(x2, y2);
    _p_line.addPoint(x2 + xoffset, y2 + yoffset);
    _p_line.addPoint(x + xoffset, y + yoffset);
    sp1 = new Rectangle(x - 2, y - 2, 4, 4);
    sp2 = new Rectangle(x2 - 2, y2 - 2, 4, 4);
  }

  public void moveTo(int newX, int newY)
  {
    // The old start is kept before the parent moves it, so the end point shifts by the same amount
    // and the line keeps its length and direction.
    int ox = x;
    int oy = y;
    super.moveTo(newX, newY);
    x2 += (newX - ox);
    y2 += (newY - oy);
    calcLine();
  }

  public Vector propertyList()
  {
    Vector v = super.propertyList();

    for(int i = 0; i < properties.length; i++)
    {
      v.addElement(properties[i]);
    }

    return v;
  }

  public void draw(Graphics g)
  {
    g.setColor(_color.getColor());
    g.fillPolygon(_p_line);

    // Handles are painted only while selected, in black over the line colour.
    if(selected)
    {
      getBounds();
      g.setColor(Color.black);
      g.fillRect(sp1.x, sp1.y, sp1.width, sp1.height);
      g.fillRect(sp2.x, sp2.y, sp2.width, sp2.height);
    }
  }
  public void isInHandler()
  {
    if(over) return;

    over = true;
  }
  public void notIsInHandler()
  {
    if(!over) return;

    over = false;
  }
  public String isIn(int ix, int iy)
  {
    // Thickness-1 lines that are exactly vertical or horizontal get a separate exact test below,
    // because their polygon encloses little or no area.
    if(_p_line.inside(ix, iy))
    {
      isInHandler();
      return label;
    }

    if(_thickness == 1)
    {
      if((x2 == x) && (ix == x))
      {
        if(((iy >= y) && (iy <= y2)) ||
          ((iy >= y2) && (iy <= y)))
        {
          isInHandler();
          return label;
        }
      }
      else if((y2 == y) && (iy == y))
      {
        if(((ix >= x) && (ix <= x2)) ||
          ((ix >= x2) && (ix <= x)))
        {
          isInHandler();
          return label;
        }
      }
    }

    // The handles count as hits only while the line is selected.
    if(selected)
    {
      if(sp1.contains(ix, iy))
      {
        isInHandler();
        return label;
      }
      if(sp2.contains(ix, iy))
      {
        isInHandler();
        return label;
      }

    }
    // No hit clears the over flag and returns null instead of the label.
    notIsInHandler();
    return null;
  }

  protected String propertyValues()
  {
    String upperProps = super.propertyValues();
    // The colour value is quoted; the numbers are not.
    return upperProps +
      ",color=\"" + _color.defaultColorString() + "\",thickness=" + _thickness + ",x2=" + x2 +
      ",y2=" + y2;
  }

  public String entityText()
  {
    return "line(" + propertyValues() + ")";
  }

  public Object getProperty(String pname)
  {
    // Parent properties win; names not handled here or by the parent give null.
    Object tmp = super.getProperty(pname);
    if(tmp != null)
    {
      return tmp;
    }
    else
    {
      if(pname.equals(properties[0][0]))
      {
        return new Integer(x2);
      }
      if(pname.equals(properties[1][0]))
      {
        return new Integer(y2);
      }
      if(pname.equals(properties[2][0]))
      {
        return new Integer(_thickness);
      }
      if(pname.equals(properties[3][0]))
      {
        return _color;
      }
    }

    return null;
  }

  public boolean setProperty(String pname, Object value)
  {
    // pass to parent until returns true
    if(super.setProperty(pname, value))
    {
      // A parent property may have moved the start point, so the polygon is rebuilt.
      calcLine();
      return true;
    }

    if(pname.equals(properties[0][0]))
    {
      try
      {
        x2 = ((Integer)value).intValue();
        calcLine();
        fireMVChange(this, 3, properties[0][0]);
        return true;
      }
      catch(ClassCastException cce)
      {
        // A value of the wrong type fails the cast before assignment, so the field keeps its old
        // value and false is returned.
        return false;
      }
    }

    if(pname.equals(properties[1][0]))
    {
      try
      {
        y2 = ((Integer)value).intValue();
        calcLine();
        fireMVChange(this, 3, properties[1][0]);
        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
    }

    if(pname.equals(properties[2][0]))
    {
      try
      {
        _thickness = ((Integer)value).intValue();
        calcLine();
        fireMVChange(this, 3, properties[2][0]);
        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
    }

    if(pname.equals(properties[3][0]))
    {
      try
      {
        _color = (VisualColor)value;
        calcLine();
        fireMVChange(this, 3, properties[3][0]);
        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
    }

    return false;
  }

  public Rectangle getBounds()
  {
    Rectangle bb = _p_line.getBoundingBox();
    // Widened by 2 on each side so the end handles lie inside the box.
    return new Rectangle(bb.x - 2, bb.y - 2, bb.width + 4, bb.height + 4);
  }

  public void setBounds(Rectangle r)
  {
    // Directions are captured before super.setBounds can move x and y.
    boolean flipX = x2 < x;
    boolean flipY = y2 < y;
    // move top-left
    super.setBounds(r);
    // and move bottom-right co-ord, keeping the line's direction; the handle margin and the
    // thickness offset that getBounds adds are taken off again
    int left = r.x + 2 - Math.min(0, xoffset);
    // For (0,0) to (10,0) with thickness 3, getBounds gives (-2,-2,14,7); passing that back yields
    // left 0, top 0, right 10, bottom 0, the original points.
    int top = r.y + 2 - Math.min(0, yoffset);
    int right = left + r.width - 4 - Math.abs(xoffset);
    int bottom = top + r.height - 4 - Math.abs(yoffset);
    // On a flipped axis the start takes the higher coordinate, so the line keeps its direction.
    x = flipX ? right : left;
    x2 = flipX ? left : right;
    y = flipY ? bottom : top;
    y2 = flipY ? top : bottom;
    calcLine();
  }

  private boolean inLine(int ix, int iy)
  {
    if(_p_line.inside(ix, iy)) return true;

    if(_thickness == 1)
    {
      if((x2 == x) && (ix == x))
      {
        if(((iy >= y) && (iy <= y2)) ||
          ((iy >= y2) && (iy <= y)))
        {
          return true;
        }
      }
      else if((y2 == y) && (iy == y))
      {
        if(((ix >= x) && (ix <= x2)) ||
          ((ix >= x2) && (ix <= x)))
        {
          return true;
        }
      }
    }

    return false;
  }

  public int editStart(int xi, int yi)
  {
    _oldX = xi;
    _oldY = yi;

    // The end handle is tested first, so where both handles overlap the end point is the one
    // dragged.
    if(sp2.contains(xi, yi))
    {
      _editState = 205;
      return 205;
    }

    if(sp1.contains(xi, yi))
    {
      _editState = 201;
      return 201;
    }

    if(inLine(xi, yi))
    {
      _editState = DRAG;
      return DRAG;
    }

    // A miss leaves _editState unchanged.
    return NOT_IN;
  }

  public void editDrag(int xi, int yi)
  {
    int dx, dy;

    // Each step applies only the distance since the last step, because _oldX and _oldY are moved
    // on every time.
    switch(_editState)
    {
      case DRAG:
        moveBy(xi - _oldX, yi - _oldY, true);
        _oldX = xi;
        _oldY = yi;
        break;
      case 200:
      // States 200 and 205 move only the end point; 201 moves only the start point.
      case 205:
        dx = xi - _oldX;
        dy = yi - _oldY;
        _oldX = xi;
        _oldY = yi;

        x2 += dx;
        y2 += dy;
        calcLine();

        break;
      case 201:
        dx = xi - _oldX;
        dy = yi - _oldY;
        _oldX = xi;
        _oldY = yi;

        x += dx;
        y += dy;
        calcLine();

        break;
    }

    // Kind 2 is fired after every step, whatever the state.
    fireMVChange(this, 2);
  }

  public void editStop(int xi, int yi)
  {
    // The final pointer position is applied before the changed names are reported.
    editDrag(xi, yi);
    switch(_editState)
    {
      case DRAG:
        fireMVChange(this, 1, new String[]
          {"x", "y", "x2", "y2"});
        break;
      case 200:
      case 205:
        fireMVChange(this, 1, new String[]
          {"x2", "y2"});
        break;
      case 201:
        fireMVChange(this, 1, new String[]
          {"x", "y"});
    }

    // Clearing the state means later editDrag calls move nothing until the next editStart.
    _editState = 0;
  }

  public void moveBy(int dx, int dy, boolean silent)
  {
    // With silent set, no event fires here, so editDrag can call this on every step and leave
    // reporting to editStop.
    super.moveBy(dx, dy, silent);
    x2 += dx;
    y2 += dy;

    if(!silent)
      fireMVChange(this, 1, new String[]
                   {"x", "y", "x2", "y2"});
    calcLine();
  }
}
