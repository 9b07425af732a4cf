/*
 * Models a map line whose fill colour follows the severity state of the entity it stands for,
 * drawn as a filled four-point polygon with the thickness as its width. The polygon runs from the
 * start point (x, y, held by the parent) to an end point (x2, y2). Every change to the points or
 * the thickness goes through calcLine, which rebuilds the polygon and both end handles that
 * drawing, hit testing and editing read. Mouse editing runs editStart, then editDrag per step,
 * then editStop, which reports what changed and resets the state. Named properties fall back to
 * the parent first.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

public class MLineEntity extends MVisualEntity
{
  /**
   * Set by isIn while the pointer is over the line; draw then uses a darker colour.
   */
  boolean over = false;
  Polygon _p_line;
  int _thickness = 1;
  int x2 = 0;
  int y2 = 0;
  int xoffset, yoffset;

  Rectangle sp1, sp2;

  private static final String tag = "activeline";
  private static final String properties[][] =
  {
    {"x2", "int", "r"},
    {"y2", "int", "r"},
    {"thickness", "int", "o"}
  };

  public MLineEntity(ParsedElement pe, DisplayContext dc)
  {
    super(pe, dc);
    _thickness = pe.getIntAttrib("thickness", 1);
    // The end point defaults to the start point, giving a zero-length line.
    x2 = pe.getIntAttrib("x2", x);
    y2 = pe.getIntAttrib("y2", y);
    calcLine();
  }

  public static String getTag()
  {
    return tag;
  }

  /**
   * For (0,0) to (0,10) with thickness 2: w = 0, h = -10, vx = 0, vy = -1, so xoffset = -2,
   * yoffset = 0 and the polygon is (0,0), (0,10), (-2,10), (-2,0). Coincident points give a NaN
   * direction, which Math.round turns into offsets of 0.
   */
  private void calcLine()
  {
    int h = (y - y2);
    int w = (x - x2);
    double v_mod = Math.sqrt(java.lang.Math.pow(w, 2) + java.lang.Math.pow(h, 2));
    double vx = w / v_mod;
    double vy = h / v_mod;
    double p_vx = vx * -1;
    double p_vy = vy * 1;
    yoffset = (int)Math.round(_thickness * p_vx);
    xoffset = (int)Math.round(_thickness * p_vy);
    // polygon spanning the line, offset perpendicular by the thickness
    _p_line = new Polygon();
    _p_line.addPoint(x, y);
    _p_line.addPoint(x2, y2);
    _p_line.addPoint(x2 + xoffset, y2 + yoffset);
    _p_line.addPoint(x + xoffset, y + yoffset);
    // selection handles at both ends
    sp1 = new Rectangle(x - 2, y - 2, 4, 4);
    sp2 = new Rectangle(x2 - 2, y2 - 2, 4, 4);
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

  public void moveTo(int newX, int newY)
  {
    int ox = x;
    int oy = y;
    // The old start is kept first so the end point shifts by the same delta.
    super.moveTo(newX, newY);  // will set x,y for us...
    x2 += (newX - ox);
    y2 += (newY - oy);
    calcLine();
  }

  public void draw(Graphics g)
  {
    // Restored at the end so later drawing keeps the caller's colour.
    Color origColor = g.getColor();

    // A maximum severity of -1 paints white, an empty entity paints yellow, and otherwise the
    // highest severity colour is used.
    if(severity.getMaxSeverity() == -1)
      g.setColor(Color.white);
    else
      if(entity.equals(""))
        g.setColor(Color.yellow);
      else
      {
        Color c = getHighestSeverityColor();
        g.setColor(c);
      }
    if(!over)
    {
      g.fillPolygon(_p_line);
    }
    else
    {
      // Hovering replaces the chosen fill with a darker form of the display context's colour for
      // the maximum severity.
      g.setColor(_displayContext.getColor(severity.getMaxSeverity(), _datasource).darker());
      g.fillPolygon(_p_line);
    }
    if(isObjectServerDown())
    {
      // A translucent grey (alpha 50) laid over the fill; in this case the selection handles are
      // not drawn.
      Color _transSilver = new Color(58, 58, 58, 50);
      g.setColor(_transSilver);
      g.fillPolygon(_p_line);
    }
    else if(selected)
    {
      getBounds();
      g.setColor(Color.black);
      g.fillRect(x - 2, y - 2, 4, 4);
      g.fillRect(x2 - 2, y2 - 2, 4, 4);
    }

    g.setColor(origColor);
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
  /**
   * The polygon test, then exact tests for thickness-1 vertical or horizontal lines, then the
   * handles while selected; each hit sets the over flag and returns the label.
   */
  public String isIn(int ix, int iy)
  {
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
    notIsInHandler();
    return null;
  }

  protected String propertyValues()
  {
    String upperProps = super.propertyValues();
    // No colour is written because the fill comes from severity.
    return upperProps + ",thickness=" + _thickness + ",x2=" + x2 +
      ",y2=" + y2;
  }

  public String entityText()
  {
    return "line(" + propertyValues() + ")";
  }

  public Object getProperty(String pname)
  {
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
    }

    return null;
  }

  public boolean setProperty(String pname, Object value)
  {
    if(super.setProperty(pname, value))
    {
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

    return false;
  }

  public Rectangle getBounds()
  {
    Rectangle bb = _p_line.getBoundingBox();
    // The 2-pixel margin on each side keeps the end handles inside the box.
    return new Rectangle(bb.x - 2, bb.y - 2, bb.width + 4,
      bb.height + 4);
  }

  public void setBounds(Rectangle r)
  {
    boolean flipX = x2 < x;
    boolean flipY = y2 < y;
    // move top-left
    super.setBounds(r);
    // and move bottom-right co-ord, keeping the line's direction; the handle margin and the
    // thickness offset that getBounds adds are taken off again
    int left = r.x + 2 - Math.min(0, xoffset);
    // For (0,0) to (0,10) with thickness 2, getBounds gives (-4,-2,6,14); passing it back yields
    // left 0, top 0, right 0, bottom 10, the original points.
    int top = r.y + 2 - Math.min(0, yoffset);
    int right = left + r.width - 4 - Math.abs(xoffset);
    int bottom = top + r.height - 4 - Math.abs(yoffset);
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

    // Returns 205 for the end handle, which is tested first, then 201 for the start handle, 100
    // for the body and 0 for a miss.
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
      _editState = 100;
      return 100;
    }

    return 0;
  }

  public void editDrag(int xi, int yi)
  {
    int dx, dy;

    switch(_editState)
    {
      case DRAG:
        moveBy(xi - _oldX, yi - _oldY, true);
        _oldX = xi;
        _oldY = yi;
        break;
      case 200:
      case 205:
        // States 200 and 205 move only the end point and 201 only the start point, each by the
        // distance since the last step.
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

    fireMVChange(this, 2);
  }

  public void editStop(int xi, int yi)
  {
    // The last step is applied first; kind 1 then lists only the coordinates that state can
    // change.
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

    _editState = 0;
  }

  public void moveBy(int dx, int dy, boolean silent)
  {
    // Silent moves skip the event so drags report once at the end; the polygon is rebuilt either
    // way.
    super.moveBy(dx, dy, silent);
    x2 += dx;
    y2 += dy;

    if(!silent)
      fireMVChange(this, 1, new String[]
                   {"x", "y", "x2", "y2"});
    calcLine();
  }
}
