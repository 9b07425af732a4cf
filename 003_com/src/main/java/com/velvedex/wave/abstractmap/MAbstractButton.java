/*
 * Keeps a button's width and height on top of the entity's position, a normalized rectangle built
 * from them, and eight 4x4 handle squares around that rectangle, and drives mouse editing.
 * calcRect turns a possibly negative w or h into a positive-size _button by shifting its origin,
 * and calcSelectionPoints must run after it because it places the handles from _button. Editing is
 * a three-call sequence: editStart records the press point and picks an edit state from the handle
 * or area hit, editDrag applies each mouse delta to x, y, w and h by that state, and editStop
 * applies the last delta, makes sizes non-negative, announces the changed property names and
 * clears the state.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Rectangle;

/**
 * An abstract base class which defines functionality common to
 * all button classes.
 */
public abstract class MAbstractButton extends MVisualEntity {
	/**
	 * Property descriptors (name, type tag, flag); only the names in column 0 are read here, by
	 * getProperty and setProperty.
	 */
	static private final String properties[][] = {
	{"w", "int", "r"},
	{"h", "int", "r"}
	};

	/**
	 * One handle per corner and edge midpoint; they stay null until calcSelectionPoints first
	 * runs, which the constructor does.
	 */
	Rectangle _tl, _t, _tr, _r, _br, _b, _bl, _l;
	
	/**
	 * Rebuilt in place by calcRect; getBounds returns this same object when not selected, so a
	 * caller that alters it alters the button's cached rectangle.
	 */
	Rectangle _button = new Rectangle();
	boolean over = false;

	/**
	 * Either may go negative during a drag; editStop restores them to non-negative.
	 */
	int w, h;
	
	/**
	 * Pixels added on each side of the bounds while selected, so the region also covers the
	 * handles that stick out past the button.
	 */
	private static final int leeway = 2;

	public MAbstractButton(ParsedElement pe, DisplayContext dc)
	{
		super(pe, dc);
		// Missing attributes default to 0, giving an empty rectangle.
		w = pe.getIntAttrib("w", 0);
		h = pe.getIntAttrib("h", 0);

		// calcRect must come first because calcSelectionPoints reads _button.
		calcRect();
		calcSelectionPoints();
	}

	protected String propertyValues()
	{
		String upperProps = super.propertyValues();

		return  upperProps + ",w=" + w + ",h=" + h;
	}

	public Object getProperty(String pname)
	{
		// Superclass properties take priority; w and h are checked only when it returns null, and
		// any other name yields null.
		Object tmp = super.getProperty(pname);
		if(tmp != null)
			return tmp;
		if(pname.equals(properties[0][0]))
			return new Integer(w);
		else if(pname.equals(properties[1][0]))
			return new Integer(h);
		return null;
	}

	public boolean setProperty(String pname, Object value)
	{
		// The superclass gets the first chance; a non-Integer value is caught as
		// ClassCastException and reported as false, leaving the field unchanged.
		if(super.setProperty(pname, value))
			return true;
		if(pname.equals(properties[0][0])) {
			try {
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
		}

		return false;
	}

	public Rectangle getBounds()
	{
		// Recomputes _button from the current fields so edits since the last draw are seen; e.g. a
		// selected button at (10,20) sized 30x40 returns (8,18,34,44).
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
		super.setBounds(r);
		w = r.width;
		h = r.height;
	}

	protected void calcRect()
	{
		int tx = x;
		int ty = y;
		int th = h;
		int tw = w;

		// e.g. x=50, w=-20 gives tx=30, tw=20, the same span 30..50 as x=30, w=20.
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

	protected void calcSelectionPoints()
	{
		// Each handle is a 4x4 square offset by 2 from its anchor point; the first call creates
		// them and later calls move the same objects, e.g. _button at (10,20) sized 30x40 puts _t
		// at (23,18).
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
		// Falls back to a whole-button hit over the bounds grown by leeway; on 0 nothing was hit
		// and _editState is left as it was.
		if (r.inside(xi, yi)) {
			_editState = 100;
			return 100;
		}
		return 0;
	}

	public void editDrag(int xi, int yi)
	{
		// Deltas are taken from the previous event, not the press, so each call applies only the
		// new movement; a press at 100 then drags to 105 and 108 give dx 5 then 3.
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
			// fixed: x=10, w=30, dx=4 gives x=14, w=26, right edge still 40.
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
		// The release point is applied as one last drag step before the sizes are normalized.
		editDrag(xi, yi);

		// A drag past the opposite edge leaves a negative size; e.g. x=40, w=-15 becomes x=25,
		// w=15.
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
}
