/*
 * Models a button shape on the map that is built from parsed attributes and drawn as a filled
 * rectangle, rounded rectangle or ellipse, with an optional text label. calcRect turns the stored
 * x, y, w and h, which may be negative after an edit, into the positive-sized _button rectangle.
 * calcSelectionPoints then places eight 4x4 handles around _button. draw and getBounds recompute
 * both each time, so they follow the latest geometry. isIn sets the hover flag that gives the fill
 * a darker ring. Edits go through editStart, which picks a handle or a whole-button move, then
 * editDrag, which applies deltas, then editStop, which flips negative sizes back and reports what
 * changed.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class MButton extends MVisualLink implements MVConstants
{
  /**
   * Legend values. draw skips the label only for exactly "None", and drawLabel draws only for
   * exactly "Label", so any other value shows nothing.
   */
  protected static final String DISPLAY_NONE = "None";
  protected static final String DISPLAY_LABEL = "Label";
  /**
   * Shape types compared in draw. Any string other than "ellipse" or "rounded" is drawn as a plain
   * rectangle.
   */
  public static final String ROUNDED = "rounded";
  public static final String RECTANGLE = "rectangle";
  public static final String ELIPSE = "ellipse";


  /**
   * Hover flag, set or cleared by isIn through the handlers and read by the three fill methods.
   */
  boolean over = false;
  /**
   * Width and height as edited. Either can go negative while a handle is dragged past the opposite
   * edge.
   */
  int w = 0;
  int h = 0;	
  int _arc;
  boolean _transparent;
  String _legendSelection;
  Rectangle _labelBounds;
  int _labelLocation;
  String _fontName;
  int _fontSize;
  String _type;
  /**
   * Normalised button bounds. calcRect mutates this one instance in place, and getBounds can
   * return it directly.
   */
  Rectangle _button = new Rectangle();
  VisualColor _color;
  VisualColor _textColor;
  /**
   * Handle squares, created on the first calcSelectionPoints call and moved in place afterwards.
   */
  Rectangle _tl;
  Rectangle _t;
  Rectangle _tr;
  Rectangle _r;
  Rectangle _br;
  Rectangle _b;
  Rectangle _bl;
  Rectangle _l;
  /**
   * _fnt is cleared to null whenever the label, font name or size changes, and is passed as is to
   * drawAdjustedLabel.
   */
  FontMetrics _fm = null;
  Font _fnt = null; 
  private final static String tag="button";
  /**
   * Each row holds a property name, a value kind, a flag and sometimes a hint. getProperty and
   * setProperty pick rows by index, so reordering rows changes which field each name maps to.
   */
  private final static String properties[][]=
  {
    {"w","int","r"},
    {"h","int","r"},
    {"color","color","o"},
    {"type","str","o","button_type"},
    {"arc diameter","int","o"},
    {"transparent","str","r", "boolean"},
    {"legend","choice","o", "None/Label"},
    {"font","str","o", "font"},
    {"size","int","o", "fsize"},
    {"font color","color","o"}
  };
  private static final int leeway=3;
  
  
 /**
  * Defaults are Helvetica at size 10, arc 20, rectangle, gray fill and black text. calcRect must
  * run before calcSelectionPoints because the handles are placed from _button.
  */
 public MButton(ParsedElement pe,DisplayContext dc)
  {
    super(pe,dc);
    //	Bounds
    w=pe.getIntAttrib("w",0);
    h=pe.getIntAttrib("h",0);
    _fontName = pe.getStringAttrib("font","Helvetica");
    _fontSize = pe.getIntAttrib("size",10);
    // Any value other than "true" in any case leaves the button opaque.
    _transparent = pe.getStringAttrib("transparent","false").equalsIgnoreCase("true");
    _arc = pe.getIntAttrib("arc diameter",20);
    _type =  pe.getStringAttrib("type", RECTANGLE);
    String color = pe.getStringAttrib("color","gray");
    
    _color=new VisualColor(translator.str(color,color));
    
    _legendSelection = pe.getStringAttrib("legend", DISPLAY_NONE);
    _labelLocation = 0;
    String ftcolor = pe.getStringAttrib("font color","black");
    _textColor = new VisualColor(translator.str(ftcolor,ftcolor));
    _labelBounds = new Rectangle();
    calcRect();
    calcSelectionPoints();
  }

  public static String getTag() 
  { 
    return tag; 
  }
	
  /**
   * Each handle is a 4x4 square offset by 2 or 3 pixels from a corner or an edge midpoint of
   * _button. For _button (10,20,100,40), _tl lands at (8,18), _t at (58,18) and _br at (108,57).
   */
  private void calcSelectionPoints() {
    if (_tl == null) {
      _tl = new Rectangle(_button.x - 2, _button.y - 2, 4, 4);
    } else {
      _tl.move(_button.x - 2, _button.y - 2);
    }

    if (_t == null) {
      _t = new Rectangle((_button.x + _button.width/2) - 2, _button.y - 2, 4, 4);
    } else {
      _t.move((_button.x + _button.width/2) - 2, _button.y - 2);
    }

    if (_tr == null) {
      _tr = new Rectangle((_button.x + _button.width) - 3,  _button.y - 2, 4, 4);
    } else {
      _tr.move((_button.x + _button.width) - 3,  _button.y - 2);
    }

    if (_r == null) {
      _r = new Rectangle((_button.x + _button.width) - 3,  (_button.y + _button.height/2) - 2, 4, 4);
    } else {
      _r.move((_button.x + _button.width) - 2,  (_button.y + _button.height/2) - 2);
    }

    if (_br == null) {
      _br = new Rectangle((_button.x + _button.width) - 2, (_button.y + _button.height) - 3,  4, 4);
    } else {
      _br.move((_button.x + _button.width) - 2, (_button.y + _button.height) - 3);
    }

    if (_b == null) {
      _b = new Rectangle((_button.x + _button.width/2) - 2, (_button.y + _button.height) - 2, 4, 4);
    } else {
      _b.move((_button.x + _button.width/2) - 2, (_button.y + _button.height) - 2);
    }

    if (_bl == null) {
      _bl = new Rectangle(_button.x - 2,  (_button.y + _button.height) - 3, 4, 4);
    } else {
      _bl.move(_button.x - 2,  (_button.y + _button.height) - 3);
    }

    if (_l == null) {
      _l = new Rectangle(_button.x - 2,  (_button.y + _button.height/2) - 2, 4, 4);
    } else {
      _l.move(_button.x - 2,  (_button.y + _button.height/2) - 2);
    }
	  
  }

  /**
   * Appends this class's rows after the superclass's rows.
   */
  public Vector propertyList() 
  { 
    Vector v=super.propertyList(); 
    for (int i=0;i<properties.length;i++) 
    {
      v.addElement(properties[i]);
    }
    return(v);
  }
  
  /**
   * Leaves x, y, w and h untouched and writes the normalised values into _button. For x=50 and
   * w=-30, _button gets x 20 and width 30.
   */
  private void calcRect() 
  {
    int tx = x;
    int ty = y;
    int th = h;
    int tw = w;
    if(w < 0) 
    {
      tw = w * -1;
      tx = x + w;
    }
    if (h < 0) 
    {
      th = h * -1;
      ty = y + h;
    }
    _button.move(tx, ty); 
    _button.resize(tw,th);
  }  

  /**
   * Geometry is recomputed before painting so that edits made since the last paint show. The shape
   * is drawn first, then the label, then the handles, so the handles stay on top.
   */
  public void draw(Graphics g) 
  {
    calcRect();
    calcSelectionPoints();
    if(_type.equals(ELIPSE))
    {
      drawElipse( g );
    } 
    else if ( _type.equals( ROUNDED ) )
    {
      drawRoundRect( g );
    } 
    else 
    {
      drawRect( g );
    }
    if (!_legendSelection.equals(DISPLAY_NONE))
    {
      drawLabel(g);
    }
    if (selected)
    {
      g.setColor(Color.black);
      g.fillRect( _tl.x, _tl.y, _tl.width, _tl.height);
      g.fillRect( _tr.x, _tr.y, _tr.width, _tr.height);
      g.fillRect( _br.x, _br.y, _br.width, _br.height);
      g.fillRect( _bl.x, _bl.y, _bl.width, _bl.height);
      g.fillRect( _t.x, _t.y, _t.width, _t.height);
      g.fillRect( _l.x, _l.y, _l.width, _l.height);
      g.fillRect( _r.x, _r.y, _r.width, _r.height);
      g.fillRect( _b.x, _b.y, _b.width, _b.height);
    }
  }

  private void drawLabel(Graphics g) 
  {
    if (!_legendSelection.equals(DISPLAY_LABEL))
      return;
    // The text colour is set here because drawAdjustedLabel is given no colour.
    g.setColor(_textColor.getColor());
    drawAdjustedLabel(g, _button, label, _fnt);
  }

  /**
   * A transparent button paints no shape. When hovered, the full area is filled in a darker shade,
   * then a 2-pixel inset is filled in the normal colour, leaving a darker ring.
   */
  private void drawRect(Graphics g) 
  {
    if ( !_transparent ) 
    {
      g.setColor( _color.getColor() );
      if ( !over ) 
      {
        g.fillRect( _button.x, _button.y, _button.width, _button.height ); 
      } else 
      {
        // These locals shadow the fields of the same names. A width of 4 or less gives w <= 0, so
        // the inner fill is skipped.
        int x = _button.x + 2;
        int y = _button.y + 2;
        int w = _button.width - 4;
        int h = _button.height - 4;
        g.setColor( g.getColor().darker() );
        g.fillRect(_button.x, _button.y, _button.width, _button.height);
        g.setColor( _color.getColor() );
        if ((w > 0) && (h > 0))
        {
          g.fillRect(x,y,w,h);
        }
      }
    }
  }

  /**
   * Follows the same hover scheme as drawRect, using _arc for both arc width and arc height.
   */
  private void drawRoundRect( Graphics g ) 
  {
    if ( !_transparent ) 
    {
      g.setColor(_color.getColor());
      if ( !over ) 
      {
        g.fillRoundRect(_button.x, _button.y, _button.width, _button.height, _arc, _arc);  
      } 
      else 
      {
        int x = _button.x + 2;
        int y = _button.y + 2;
        int w = _button.width - 4;
        int h = _button.height - 4;
        g.setColor( g.getColor().darker() );
        g.fillRoundRect(_button.x, _button.y, _button.width, _button.height, _arc, _arc);
        g.setColor(_color.getColor());
        if ((w > 0) && (h > 0)) 
        {
          g.fillRoundRect(x, y, w, h, _arc, _arc);
        }
      }
    }
  }

  /**
   * The colour is set before the transparency check, so the Graphics colour changes even when
   * nothing is drawn.
   */
  private void drawElipse(Graphics g) 
  {
    g.setColor( _color.getColor() );
    if ( !_transparent ) 
    {
      if ( !over ) 
      {
        g.fillOval(_button.x, _button.y, _button.width, _button.height);  
      } 
      else 
      {
        int x = _button.x + 2;
        int y = _button.y + 2;
        int w = _button.width - 4;
        int h = _button.height - 4;
        g.setColor( g.getColor().darker() );
        g.fillOval(_button.x, _button.y, _button.width, _button.height);
        g.setColor( _color.getColor() );
        if ((w > 0) && (h > 0))
        {
          g.fillOval( x, y, w, h );
        }
      }
    }
  }

  public void isInHandler() 
  {
    if ( !over ) 
      over = true;
  }

  public void notIsInHandler() 
  {
    if (over)
    {
      over = false;
    }
  }
	
	
  /**
   * Returns the label on a hit and null otherwise, and updates the hover flag either way. The body
   * test uses the raw fields with strict comparisons, so edge pixels count as outside. While the
   * button is selected, the handles count as hits, keeping them reachable outside the shape.
   */
  public String isIn(int ix,int iy) 
  {
    if(ix>x && ix<x+w && iy>y && iy<y+h) 
    {
      isInHandler();
      return(label);
    } 
    else if (selected && (_tl.contains(ix,iy) || _t.contains(ix,iy) || _tr.contains(ix,iy)
    || _r.contains(ix,iy) || _br.contains(ix,iy) || _b.contains(ix,iy)
    || _bl.contains(ix,iy) || _l.contains(ix,iy))) 
    {
      isInHandler();
      return(label);
    }
    notIsInHandler();
    return(null);
  }
	
  public String entityText()
  { 
    return("button("+propertyValues()+")"); 
  }

  /**
   * Before serialising, sets action to "Open URL" unless it is already "go" or "Open URL". String
   * values are quoted, while numbers and the legend are not.
   */
  protected String propertyValues()
  {
    String action = (String)getProperty("action");
    if ( !"go".equals(action) &&!"Open URL".equals(action) )
    {
      setProperty("action", "Open URL");
    }
    String upperProps = super.propertyValues();
    return upperProps + ",w="+w+",h="+h+",color=\""+_color.colorString()+"\",type=\""+_type
    +"\",arc diameter="+_arc+",transparent="+(_transparent ? "true":"false")+
    ",legend="+_legendSelection+
    ",font=\""+_fontName+"\""+
    ",size="+_fontSize+
    ",font color=\""+_textColor.colorString()+"\"";
  }

  /**
   * The superclass is asked first, and its non-null answer wins. Numbers come back boxed as
   * Integer, and the transparent flag comes back as the string "true" or "false".
   */
  public Object getProperty(String pname) 
  {
    Object tmp=super.getProperty(pname);
    if(tmp!=null) 
      return(tmp); 
    if(pname.equals(properties[0][0])) 
      return(new Integer(w));
    if(pname.equals(properties[1][0])) 
      return(new Integer(h));
    if(pname.equals(properties[2][0])) 
      return(_color);
    if ( pname.equals( properties[3][0] ) ) 
      return ( _type );
    if (pname.equals(properties[4][0])) 
      return(new Integer(_arc));
    if ( pname.equals( properties[5][0] ) )
      return ( _transparent ? "true": "false" ); 
    if ( pname.equals( properties[6][0]) ) 
      return(_legendSelection);
    if ( pname.equals( properties[7][0] ) ) 
      return ( _fontName );
    if ( pname.equals( properties[8][0] ) ) 
      return ( new Integer( _fontSize) );
    if ( pname.equals( properties[9][0] ) ) 
      return(_textColor);
    return(null);
  }

  public boolean setProperty(String pname,Object value) 
  {
    // Every action value is stored as "Open URL", whatever was passed.
    if ( pname.equals( "action" ) ) 
    {
      return super.setProperty( pname, "Open URL" );
    }
    if ( pname.equals( "label" ) ) 
    {
      // A label change drops the cached font, then still goes to the superclass below.
      _fnt = null;
    }
    // A name the superclass accepts never reaches the fields below.
    if(super.setProperty(pname, value)) 
      return(true);
    if(pname.equals(properties[0][0])) 
    {
      try
      {
        // A non-Integer value raises ClassCastException here, and the method returns false with w
        // unchanged.
        w=((Integer)value).intValue();
        fireMVChange(this,3,properties[0][0]);
        return(true);
      } 
      catch(ClassCastException cce) 
      {
        return(false); 
      }
    }
    if(pname.equals(properties[1][0])) 
    {
      try 
      {
        h=((Integer)value).intValue();
        fireMVChange(this,3,properties[1][0]);
        return(true);
      } 
      catch(ClassCastException cce) 
      {
        return(false); 
      }
    }
    if(pname.equals(properties[2][0])) 
    {
      // These casts are not inside a try, so a value of the wrong type throws to the caller.
      _color=(VisualColor)value; 
      fireMVChange(this,3,properties[2][0]);
      return(true);
    }
    if(pname.equals(properties[3][0])) 
    {
      _type=(String)value; 
      fireMVChange(this,3,properties[2][0]);
      return(true);
    }
    if(pname.equals(properties[4][0])) 
    {
      try
      {
        _arc=((Integer)value).intValue();
        fireMVChange(this,3,properties[1][0]);
        return(true);
      } 
      catch(ClassCastException cce) 
      {
        return(false); 
      }
    }
    if(pname.equals(properties[5][0])) 
    {
      // Accepts any object through toString, matching "true" in any case.
      _transparent = "true".equalsIgnoreCase( value.toString() );
      fireMVChange( this, 3, properties[1][0] );
      return( true );      
    }
    if(pname.equals(properties[6][0])) 
    {
      _legendSelection = value.toString();
      fireMVChange(this,3,properties[1][0]);
      return(true);
    }
    if(pname.equals(properties[7][0])) 
    {
      _fontName = value.toString();
      _fnt = null;
      // The handles are recomputed at once so they are in place before the next draw.
      calcSelectionPoints();
      
      fireMVChange(this,3,properties[0][0]);
      return(true);
    }
    if(pname.equals(properties[8][0])) 
    {
      try
      {
        _fontSize=((Integer)value).intValue();
        _fnt = null;
        calcSelectionPoints();
        fireMVChange(this,3,properties[1][0]);
        return(true);
      } 
      catch(ClassCastException cce) 
      {
        return(false); 
      }
    }
    if(pname.equals(properties[9][0])) 
    {
      _textColor=(VisualColor)value; 
      fireMVChange(this,3,properties[2][0]);
      return(true);
    }
    return(false);
  }

  /**
   * Refreshes _button first. When selected, returns a new rectangle grown by 2 on every side to
   * cover the handles; otherwise it returns the shared _button itself.
   */
  public Rectangle getBounds() 
  {
    calcRect();
    Rectangle result = _button;
    if (selected)
    {
      result = new Rectangle(_button.x - 2, _button.y - 2, _button.width + 4, _button.height + 4 ); 
    }

    return(result); 
  }

  /**
   * Copies the new width and height into w and h after the superclass call.
   */
  public void setBounds(Rectangle r) 
  {
    super.setBounds(r); 
    w=r.width;
    h=r.height;
  }

  /**
   * Records the press point as the drag origin, then tests the handles before the body, so a
   * handle overlapping the body wins. r comes from getBounds, so a selected button's body test
   * includes the 2-pixel margin. Returns 0 when the press misses everything.
   */
  public int editStart(int xi,int yi) 
  {
    Rectangle r=getBounds();
    
    int x2 = r.x + r.width;
    int y2 = r.y + r.height;

    _oldX=xi;
    _oldY=yi;

    // Handles: 201..208 clockwise from top-left, 100 moves the whole button
    if ( _tl.contains( xi, yi ) ) 
    {
      _editState = 201;
      return(  _editState );
    } 
    else if ( _t.contains( xi, yi) ) 
    {
      _editState = 202;
      return( _editState );
    } 
    else if ( _tr.contains( xi, yi ) ) 
    {
      _editState = 203;
      return( _editState );
    } 
    else if ( _r.contains( xi, yi ) ) 
    {
      _editState = 204;
      return( _editState );
    } 
    else if ( _br.contains( xi, yi ) ) 
    {
      _editState = 205;    
      return( _editState );
    } 
    else if ( _b.contains( xi, yi ) ) 
    {
      _editState = 206;    
      return( _editState );
    } 
    else if ( _bl.contains( xi, yi ) ) 
    {
      _editState = 207;    
      return( _editState );
    } 
    else if ( _l.contains( xi, yi ) ) 
    {
      _editState = 208;    
      return( _editState );
    } 
    else if ( r.inside(xi,yi)) 
    {
      _editState = 100; 
      return(_editState);
    } 
    return(0);
  }

  /**
   * Deltas are measured from the previous event, and the origin is then advanced, so each call
   * applies only the increment. Dragging the top-left handle by (5,5) adds 5 to x and y and takes
   * 5 from w and h, keeping the bottom-right corner fixed.
   */
  public void editDrag(int xi,int yi) 
  {
    int dx = xi -_oldX;
    int dy = yi -_oldY;

    _oldX = xi;
    _oldY = yi;

    switch (_editState) 
    {
      case DRAG:
                  moveBy(dx,dy,true); 
                  break;
      // RESIZE (200) is never set by editStart but is kept as another code for a bottom-right resize.
      case RESIZE:
      case BOTTOM_RIGHT: 
                  w += dx; h += dy; 
                  break;
      case TOP_LEFT: 
                  x += dx; 
                  y += dy;
                  w -= dx; 
                  h -= dy; 
                  break;
      case MVisual.TOP:
                  y += dy;
                  h -= dy;
                  break;
      case TOP_RIGHT:
                  y += dy;
                  h -= dy;
                  w += dx; 
                  break;
      case MVisual.RIGHT:
                  w += dx;
                  break;
      case MVisual.BOTTOM:
                  h += dy;
                  break;
      case BOTTOM_LEFT:
                  x += dx;
                  w -= dx;
                  h += dy;
                  break;
      case MVisual.LEFT:
                  x += dx;
                  w -= dx;
                  break;
      default: break;
    }
    fireMVChange(this,2);
  }

  /**
   * Applies the final step, then normalises. For example, x=100 and w=-20 become x=80 and w=20. It
   * then reports the property names the current edit state touched and resets the state to 0.
   */
  public void editStop(int xi,int yi) 
  {
    editDrag(xi,yi);

    if(w < 0) 
    {
      x +=w;
      w *=-1; 
    }

    if(h < 0)
    {
      y +=h;
      h *=-1; 
    }
    switch (_editState) 
    {
      case DRAG:
                fireMVChange(this,2, new String[]{"x", "y"} ); 
                break;
      case BOTTOM_RIGHT:   
      case RESIZE:
                fireMVChange(this, 2,  new String[]{"w", "h"}); 
                break;
      case TOP_LEFT: 
                fireMVChange(this,2, new String[]{"x","y", "w", "h"}); 
                break;
      case MVisual.TOP:  
                fireMVChange(this,2, new String[]{"y", "h"}); 
                break;
      case TOP_RIGHT: 
                fireMVChange(this,2, new String[]{"w", "h", "y"});
                break;
      case MVisual.RIGHT:  
                fireMVChange(this,2, "w"); 
                break;
      case MVisual.BOTTOM:  
                fireMVChange(this,2, "h"); 
                break;
      case BOTTOM_LEFT: 
                fireMVChange(this,2, new String[]{"x","w", "h"});
                break;
      case MVisual.LEFT:
                fireMVChange(this, 2, new String[]{"x", "w"}); break;
      default: break;
    }
    _editState = 0;
  }

}
