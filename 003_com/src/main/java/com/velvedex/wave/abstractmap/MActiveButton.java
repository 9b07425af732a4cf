/*
 * Draws and edits a button whose fill color comes from the entity's severity, shaped as a
 * rectangle, rounded rectangle or ellipse, with optional legend text in a chosen font and color.
 * draw recomputes the rectangle and eight handle squares, paints the shape (with a black rim while
 * the pointer is over it), then the legend, then the handles if selected. isIn sets the hover flag
 * that the shape painters read, and the editStart/editDrag/editStop sequence changes x, y, w and h
 * directly. Properties are exposed by name through propertyList, getProperty and setProperty and
 * as text through entityText; the font setters drop the cached Font so getFont rebuilds it on the
 * next draw.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class MActiveButton extends MVisualEntity
{
	/**
	 * Hover flag set by isIn through isInHandler and notIsInHandler and read by the three shape
	 * painters.
	 */
	boolean over = false;

	int w = 0;
	int h = 0;
	/**
	 * Used as both arc width and arc height for the rounded shape.
	 */
	int _arc;
	/**
	 * "ellipse" and "rounded" select those shapes; any other value draws a plain rectangle.
	 */
	String _type;
	Rectangle _button = new Rectangle();
	/**
	 * Built lazily by getFont; null means it is rebuilt, along with _fm, on the next draw.
	 */
	Font _fnt;
	FontMetrics _fm;
	int _labelLocation;
	String _fontName;
	int _fontSize;
	/**
	 * One of the choice values "None", "Label", "Count" or "Metric"; drawLabel picks the legend
	 * text from it.
	 */
	String _legendSelection;
	String _legend;
	Rectangle _labelBounds;
	VisualColor _textColor;
	/**
	 * Converted to a Font style by getFontStyle when the font is built.
	 */
	String _fontStyle = "p";

	private static final String tag = "activebutton";

	/**
	 * Rows are appended to the superclass list in this order, and getProperty and setProperty
	 * index them by position, so reordering rows changes which field each name maps to; the
	 * optional fourth column holds extra data such as the choice list.
	 */
	private static final String properties[][] = {
										{"w", "int", "r"},
										{"h", "int", "r"},
										{"type", "str", "o", "button_type"},
										{"arc diameter", "int", "o"},
										{"legend", "choice", "o", "None/Label/Count/Metric"},
										{"font", "str", "o", "font"},
										{"size", "int", "o", "fsize"},
										{"font color", "color", "o"},
										{"style", "str", "o", "fstyle"}

	};

	Rectangle _tl, _t, _tr, _r, _br, _b, _bl, _l;

	/**
	 * Used both to grow the selected bounds and to inset the inner fill while hovered.
	 */
	private static final int leeway = 2;

	public MActiveButton(ParsedElement pe, DisplayContext dc)
	{
		super(pe, dc);
		w = pe.getIntAttrib("w", 0);
		h = pe.getIntAttrib("h", 0);
		// Defaults: arc 20, type "rectangle", Helvetica 10, style "p", no legend, black text.
		_arc = pe.getIntAttrib("arc diameter", 20);
		_type = pe.getStringAttrib("type", "rectangle");
		_fontName = pe.getStringAttrib("font", "Helvetica");
		_fontSize = pe.getIntAttrib("size", 10);
		_fontStyle = pe.getStringAttrib("style", "p");
		_legendSelection = pe.getStringAttrib("legend", "None");
		_labelLocation = 0;
		_labelBounds = new Rectangle();
		String ftcolor = pe.getStringAttrib("font color", "black");
		// The color name is passed through translator.str with itself as the fallback before being
		// wrapped in a VisualColor.
		_textColor = new VisualColor(translator.str(ftcolor, ftcolor));

		// calcRect must come first because calcSelectionPoints reads _button.
		calcRect();
		calcSelectionPoints();
	}

	protected void calcSelectionPoints()
	{
		// Each handle is a 4x4 square offset by 2 from a corner or edge midpoint; the first call
		// creates them and later calls move the same objects.
		if (_tl == null)
			_tl = new Rectangle (_button.x -2, _button.y -2, 4, 4);
		else
			_tl.move(_button.x-2, _button.y-2);

		if (_t == null)
			_t = new Rectangle (_button.x + _button.width/2-2, _button.y-2, 4, 4);
		else
			_t.move(_button.x + _button.width/2-2, _button.y-2);

		if (_tr == null)
			_tr = new Rectangle (_button.x + _button.width-3, _button.y-2, 4, 4);
		else
			_tr.move(_button.x + _button.width-3, _button.y-2);

		if (_r == null)
			_r = new Rectangle (_button.x + _button.width-3, _button.y + _button.height/2-2, 4, 4);
		else
			_r.move(_button.x + _button.width-2, _button.y + _button.height/2-2);

		if (_br == null)
			_br = new Rectangle (_button.x + _button.width-2, _button.y + _button.height-3, 4, 4);
		else
			_br.move(_button.x + _button.width-2, _button.y + _button.height-3);

		if (_b == null)
			_b = new Rectangle (_button.x + _button.width/2-2, _button.y + _button.height-2, 4, 4);
		else
			_b.move(_button.x + _button.width/2-2, _button.y + _button.height-2);

		if (_bl == null)
			_bl = new Rectangle (_button.x-2, _button.y+_button.height-3, 4, 4);
		else
			_bl.move(_button.x-2, _button.y + _button.height-3);

		if (_l == null)
			_l = new Rectangle (_button.x-2, _button.y+_button.height/2-2, 4, 4);
		else
			_l.move(_button.x-2, _button.y+_button.height/2-2);
	}

	public static String getTag()
	{
		return tag;
	}

	public Vector propertyList()
	{
		// Appends all nine descriptors to the superclass's vector, in table order.
		Vector v = super.propertyList();

		for(int i = 0; i < properties.length; i++)
			v.addElement(properties[i]);
		return v;
	}

	protected void calcRect()
	{
		int tx = x;
		int ty = y;
		int th = h;
		int tw = w;

		// e.g. x=50, w=-20 gives tx=30, tw=20, so a mid-drag negative width still paints a normal
		// rectangle.
		if(w < 0) {
			tw = w * -1;
			tx = x + w;
		}
		if(h < 0) {
			th = h * -1;
			ty = y + h;
		}

		_button.move(tx, ty);
		_button.resize(tw, th);
   }

	public void draw(Graphics g)
	{
		// Recomputed on every paint because editing changes x, y, w and h without rebuilding the
		// rectangle.
		calcRect();
		calcSelectionPoints();
		Color c;

		// A maximum severity of -1 is checked first and gives white; otherwise an empty entity
		// gives yellow, and anything else takes the highest severity's color.
		if (severity.getMaxSeverity() == -1)
			c = Color.white;
		else if (entity.equals(""))
			c = Color.yellow;
		else
			c = getHighestSeverityColor();

		if( _type.equals("ellipse"))
			drawElipse(g, c, _button);
		else if( _type.equals("rounded"))
			drawRoundRect(g, c, _button);
		else
			drawRect(g, c, _button);

		// Skipped for "None"; drawLabel also returns without drawing for any unrecognized value.
		if(!_legendSelection.equals("None"))
			drawLabel(g);

		// Handles are painted last so they sit on top of the shape and the legend.
		if(selected) {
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
	}

	protected void drawLabel(Graphics g)
	{
		// Legend text is the label, the severity total, or the severity metric, recomputed on each
		// draw.
		if (_legendSelection.equals( "Label" ))
			_legend = label;
		else if (_legendSelection.equals( "Count" ))
			_legend = String.valueOf(severity.getTotal());
		else if (_legendSelection.equals( "Metric" ))
			_legend = String.valueOf(severity.getMetric());
		else
			return;

		drawAdjustedLabel(g, _button, _legend);
	}

	protected  void drawRect(Graphics g, Color c, Rectangle bounds)
	{
		g.setColor(c);
		// While hovered, the shape is filled black and then refilled inset by leeway, leaving a
		// 2-pixel black rim: a 30x20 button gets a 26x16 inner fill at +2,+2; the inner fill is
		// skipped when either side is 4 or less.
		if(!over) {
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		} else {
			int locx = bounds.x + leeway;
			int locy = bounds.y + leeway;
			int locw = bounds.width - 2 * leeway;
			int loch = bounds.height - 2 * leeway;
			g.setColor(Color.black);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g.setColor(c);
			if(locw > 0 && loch > 0)
				g.fillRect(locx, locy, locw, loch);
		}
	}

	protected void drawRoundRect(Graphics g, Color c, Rectangle bounds)
	{
		g.setColor(c);
		if(!over) {
			// Same rim scheme as drawRect, with the corner arc kept at _arc for both fills.
			g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, _arc, _arc);
		} else {
			int locx = bounds.x + leeway;
			int locy = bounds.y + leeway;
			int locw = bounds.width - 2 * leeway;
			int loch = bounds.height - 2 * leeway;
			g.setColor(Color.black);
			g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, _arc, _arc);
			g.setColor(c);
			if(locw > 0 && loch > 0)
				g.fillRoundRect(locx, locy, locw, loch, _arc, _arc);
		}
	}

	protected void drawElipse(Graphics g, Color c, Rectangle bounds)
	{
		g.setColor(c);
		if(!over) {
			// Same rim scheme as drawRect, with ovals inscribed in the bounds.
			g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
		} else {
			int locx = bounds.x + leeway;
			int locy = bounds.y + leeway;
			int locw = bounds.width - 2 * leeway;
			int loch = bounds.height - 2 * leeway;
			g.setColor(Color.black);
			g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
			g.setColor(c);
			if(locw > 0 && loch > 0)
				g.fillOval(locx, locy, locw, loch);
		}
	}

	/**
	 * called by the view when the mouse enters its API region.
	 */
	public void isInHandler()
	{
		if(!over) {
			over = true;
		}
	}

	public void notIsInHandler()
	{
		if(over) {
			over = false;
		}
	}

	public String isIn(int ix, int iy)
	{
		// Tests the raw x, y, w and h with strict inequalities, so points on the border fall
		// through to the handle test.
		if(ix > x && ix < (x + w) && iy > y && iy < (y + h)) {
			isInHandler();
			return label;
		}

		// Handles count only while selected, so a point on a handle just outside the button still
		// hits it.
		if(selected && (_tl.contains(ix, iy) ||
							_t.contains(ix, iy) ||
						  _tr.contains(ix, iy) ||
						  _r.contains(ix, iy) ||
						  _br.contains(ix, iy) ||
						  _b.contains(ix, iy) ||
						  _bl.contains(ix, iy) ||
						  _l.contains(ix, iy))) {

			isInHandler();
			return label;
		}

		// Any miss clears the hover flag and returns null.
		notIsInHandler();
		return null;
	}

	public String entityText()
	{
		// Wraps the name=value list in "button(...)".
		return "button(" + propertyValues() + ")";
	}

	protected String propertyValues()
	{
		String upperProps = super.propertyValues();

		// Type, font, color and style are written quoted, the legend choice and numbers unquoted,
		// and the color through colorString.
		return  upperProps +
		        ",w=" + w + 
		        ",h=" + h + 
		        ",type=\"" + _type + "\"" +
				",arc diameter=" + _arc +		        
		        ",legend=" + _legendSelection + "" +
		        ",font=\"" + _fontName + "\"" +
				",size=" + _fontSize +
		        ",font color=\"" + _textColor.colorString() + "\"" +
		        ",style=\"" + _fontStyle + "\"";
	}

	public Object getProperty(String pname)
	{
		// Superclass properties take priority; only when it returns null is the name matched
		// against this table, and any other name yields null.
		Object tmp = super.getProperty(pname);
		if(tmp != null)
			return tmp;
		if(pname.equals(properties[0][0]))
			return new Integer(w);
		else if(pname.equals(properties[1][0]))
			return new Integer(h);
		else if(pname.equals(properties[2][0]))
			return _type;
		else if(pname.equals(properties[3][0]))
			return new Integer(_arc);
		else if(pname.equals(properties[4][0]))
			return _legendSelection;
		else if(pname.equals(properties[5][0]))
			return _fontName;
		else if(pname.equals(properties[6][0]))
			return new Integer(_fontSize); 
		else if(pname.equals(properties[7][0]))
			return _textColor;
		else if(pname.equals(properties[8][0]))
			return _fontStyle;

		return null;
	}

	public boolean setProperty(String pname, Object value)
	{
		// A label change drops the cached font before the superclass handles it, so the next draw
		// rebuilds it.
		if(pname.equals("label"))
			_fnt = null;
		if(super.setProperty(pname, value))
			return true;
		if(pname.equals(properties[0][0])) {
			try {
				// A non-Integer value is caught as ClassCastException and reported as false,
				// leaving the field unchanged.
				w = ((Integer)value).intValue();
				fireMVChange(this, 3, properties[0][0]);
				return true;
			} catch(ClassCastException cce) {
				return false;
			}
		} else if(pname.equals(properties[1][0])) {
			try {
				h = ((Integer)value).intValue();
				fireMVChange(this, 3, properties[1][0]);
				return true;
			} catch(ClassCastException cce) {
				return false;
			}
		} else if(pname.equals(properties[2][0])) {
			// This cast is not caught, so a non-String value throws ClassCastException out of the
			// method.
			_type = (String)value;
			fireMVChange(this, 3, properties[2][0]);
			return true;
		} else if(pname.equals(properties[3][0])) {
			try {
				_arc = ((Integer)value).intValue();
				fireMVChange(this, 3, properties[1][0]);
				return true;
			} catch(ClassCastException cce) {
				return false;
			}
		} else if(pname.equals(properties[4][0])) {
			// Any object is accepted through toString; a null value throws NullPointerException.
			_legendSelection = value.toString();
			fireMVChange(this, 3, properties[4][0]);
			return true;
		} else if(pname.equals(properties[5][0])) {
			// Changing the font name drops the cached Font and metrics so getFont builds them
			// again.
			_fontName = value.toString();
			_fnt = null;
			_fm = null;
			calcSelectionPoints();
			fireMVChange(this, 3, properties[0][0]);
			return true;
		} else if(pname.equals(properties[6][0])) {
			try
			{
				// A non-Integer size is reported as false; otherwise the cached font and metrics
				// are dropped so the new size takes effect.
				_fontSize = ((Integer)value).intValue();
				_fnt = null;
				_fm = null;
				calcSelectionPoints();
				fireMVChange(this, 3, properties[1][0]);
				return true;
			}
			catch(ClassCastException cce)
			{
				return false;
			}
		} else if(pname.equals(properties[7][0])) {
			// Not caught, so a value that is not a VisualColor throws ClassCastException.
			_textColor = (VisualColor)value;
			fireMVChange(this, 3, properties[2][0]);
			return true;
		} else if(pname.equals(properties[8][0])) {
			// Changing the style drops the cached Font and metrics so getFont builds them again.
			_fontStyle = (String)value;
			_fnt = null;
			_fm = null;
			fireMVChange(this, 3, properties[8][0]);

			return true;
		}
	
		return false;
	}

	public Rectangle getBounds()
	{
		// Recomputes _button first; while selected it returns a new rectangle grown by leeway on
		// every side, otherwise the shared _button itself.
		calcRect();
		if(selected)
			return new Rectangle(_button.x - leeway,
		  				       _button.y - leeway,
		  				       _button.width + 2 * leeway,
		  				       _button.height + 2 * leeway);
		return _button;
	}

	public void setBounds(Rectangle r)
	{	
		// Stores the new width and height after the superclass has handled the rest of the
		// rectangle.
		super.setBounds(r);
		w = r.width;
		h = r.height;
	}

	//-------------------------------------------------------------------------
	/*
	 *  Editing operations
	 */

	public int editStart(int xi, int yi)
	{
		// getBounds runs calcRect before the hit tests; the press point becomes the base for the
		// first drag delta.
		Rectangle r = getBounds();
		int x2 = r.x + r.width;
		int y2 = r.y + r.height;
		
		_oldX = xi;
		_oldY = yi;

		// 201..208: handles clockwise from top-left, 100: whole button
		if (_tl.contains(xi, yi)) {
			_editState = 201;
			return 201;
		}
		if (_t.contains(xi, yi)) {
			_editState = 202;
			return 202;
		}
		if (_tr.contains(xi, yi)) {
			_editState = 203;
			return 203;
		}
		if (_r.contains(xi, yi)) {
			_editState = 204;
			return 204;
		}
		if (_br.contains(xi, yi)) {
			_editState = 205;
			return 205;
		}
		if (_b.contains(xi, yi)) {
			_editState = 206;
			return 206;
		}
		if (_bl.contains(xi, yi)) {
			_editState = 207;
			return 207;
		}
		if (_l.contains(xi, yi)) {
			_editState = 208;
			return 208;
		}
		// Falls back to a whole-button hit over the bounds; on 0 nothing was hit and _editState is
		// left as it was.
		if (r.inside(xi, yi)) {
			_editState = 100;
			return 100;
		}
		return 0;
	}

	public void editDrag(int xi, int yi)
	{
		// Deltas are taken from the previous event, so each call applies only the new movement
		// since the last one.
		int dx = xi - _oldX;
		int dy = yi - _oldY;
		
		_oldX = xi;
		_oldY = yi;
		
		switch(_editState) {
			case DRAG            : moveBy(dx, dy, true);
			                       break;
			case RESIZE          :
			case BOTTOM_RIGHT    : w += dx;
			                       h += dy;
			                       break;
			// Moving the origin and shrinking the size by the same delta keeps the opposite edge
			// fixed: x=10, w=30, dx=4 gives x=14, w=26.
			case TOP_LEFT        : x += dx;
			                       y += dy;
			                       w -= dx;
			                       h -= dy;
			                       break;
			case MVisual.TOP     : y += dy;
			                       h -= dy;
			                       break;
			case TOP_RIGHT       : y += dy;
			                       h -= dy;
			                       w += dx;
			                       break;
			case MVisual.RIGHT   : w += dx;
			                       break;
			case MVisual.BOTTOM  : h += dy;
			                       break;
			case BOTTOM_LEFT     : x += dx;
			                       w -= dx;
			                       h += dy;
			                       break;
			case MVisual.LEFT    : x += dx;
			                       w -= dx;
			                       break;
		}
		
		// Fired on every drag step, with no property names.
		fireMVChange(this, 2);
	}

	public void editStop(int xi, int yi)
	{
		// The release point is applied as one last drag, then a negative size is flipped: x=40,
		// w=-15 becomes x=25, w=15.
		editDrag(xi, yi);

		if(w < 0) {
			x += w;
			w *= -1;
		}
		if(h < 0) {
			y += h;
			h *= -1;
		}

		// Names only the properties the chosen edit can change.
		switch (_editState)
		{
		case DRAG : fireMVChange(this, 2, new String[] {"x", "y"});
				 break;
		case RESIZE :
		case BOTTOM_RIGHT : fireMVChange(this, 2, new String[] {"h", "w"});
				 break;
		case TOP_LEFT : fireMVChange(this, 2, new String[] {"x","y","w","h"});
				 break;
		case MVisual.TOP : fireMVChange(this, 2, new String[] {"y","h"});
				break;
		case TOP_RIGHT : fireMVChange(this, 2, new String[] {"y","h","w"});
				 break;
		case MVisual.RIGHT : fireMVChange(this, 2, "w");
				break;
		case MVisual.BOTTOM : fireMVChange(this, 2, "h");
				break;
		case BOTTOM_LEFT : fireMVChange(this, 2, new String[] {"x","h","w"});
				 break;
		case MVisual.LEFT : fireMVChange(this, 2, new String[] {"x","w"});
				break;
		}

		_editState = 0;
	}

	protected void drawAdjustedLabel(Graphics g, Rectangle bounds, String label)
	{
		// A null or empty legend draws nothing; otherwise the text color is set before the
		// superclass places the text with the cached font.
		if(label == null || label.length() == 0)
			return;

		g.setColor(_textColor.getColor());
		super.drawAdjustedLabel(g, bounds, label, getFont(g));
	}

	protected Font getFont(Graphics g)
	{
		// Built only when the cache is empty; the metrics come from the Graphics passed to the
		// call that builds the font.
		if(_fnt == null) {
			_fnt = new Font(_fontName, getFontStyle(_fontStyle), _fontSize);
			_fm = g.getFontMetrics(_fnt);
		}
		return _fnt;
	}
}
