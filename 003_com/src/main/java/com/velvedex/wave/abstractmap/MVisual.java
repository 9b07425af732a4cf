/*
 * Acts as the base for drawable map items, holding the name, anchor position, label, severity
 * state and a list of change listeners, with empty drawing, hit-test and editing hooks for
 * subclasses to override. Each property table row gives a name, a type and "r" or "o"; the
 * subclasses shown append their rows in propertyList and answer getProperty and setProperty only
 * after the superclass returns null or false. Changes are announced through fireMVChange with a
 * repaint level, and moveTo, moveBy and setBounds keep x and y at zero or above.
 */
package com.velvedex.wave.abstractmap;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for the displayable items of the LiveMap.
 * Mostly constructed with ParsedElement 
 */
public class MVisual implements Cloneable
{
	/**
	 * These are the results of editStart: NOT_IN for a miss, DRAG to move, and RESIZE or one of
	 * the eight side and corner codes after it.
	 */
	public static final int NOT_IN = 0;
	public static final int DRAG = 100;
	public static final int RESIZE = 200;
	public static final int TOP_LEFT = 201;
	public static final int TOP = 202;
	public static final int TOP_RIGHT = 203;
	public static final int RIGHT = 204;	
	public static final int BOTTOM_RIGHT = 205;	
	public static final int BOTTOM = 206;
	public static final int BOTTOM_LEFT = 207;
	public static final int LEFT = 208;

	Vector visualListeners;
	String name = "";
	int x = 0;
	int y = 0;
	String label = "";
	EntityState severity;
	ParsedElement pe;
	DisplayContext _displayContext;
	boolean selected = false;

	// used by parser
	private static final String tag = "visual";

	protected boolean _flashNow = false;
	/**
	 * This is static and starts null, so it must be set before an MText is built, since that
	 * constructor calls it.
	 */
	public static NCWTranslator translator = null;

	/**
	 * Every base row is marked "r", so checkValidity given this list fails unless the element has
	 * name, x, y and label attributes.
	 */
	private static final String[][] properties =
	{
		{ "name", "str", "r" },
		{ "x", "int", "r" },
		{ "y", "int", "r" },
		{ "label", "str", "r" }
	};

	public MVisual( ParsedElement pe, DisplayContext dc )
	{
		this.pe = pe;
		_displayContext = dc;
		name = pe.getStringAttrib( "name", "anonymous" );
		x = pe.getIntAttrib( "x", 0 );
		y = pe.getIntAttrib( "y", 0 );
		label = pe.getStringAttrib( "label", "" );
		severity = new EntityState();
	}

	public Vector propertyList()
	{
		Vector v = new Vector();
		for( int i = 0; i < properties.length; i++ )
			v.addElement( properties[i] );
		return v;
	}

	public Object clone() throws CloneNotSupportedException
	{
		MVisual copy;
		// Object.clone makes a shallow copy, so the copy shares the listener Vector, the severity
		// and the parsed element.
		copy = (MVisual)super.clone();		
		return copy;
	}

	/**
	 * Checks that the element provides all the required properties.
	 */
	public boolean checkValidity( Vector props, ParsedElement elem )
	{
		Hashtable hash = elem.getAttribs();
		String[] p;

		/* go through each property and check */
		for( int i = props.size() - 1; i >= 0; i-- )
		{
			p = ( String[] )props.elementAt( i );
			// A row with fewer than three entries makes the whole list invalid, and only rows
			// marked "r" need the attribute to be present.
			if( p.length < 3 )
			{
				return false;
			}
			else if( p[2].equals( "r" ) )
			{
			/* check that it is defined */
				if( hash.get( p[0] ) == null )
					return false;

			}
		}

		return true;
	}

	/**
	 * Is this a valid object.
	 */
	public boolean isValid()
	{
		if( name.equals( "" ) )
			return false;

		return true;
	}

	public Object getProperty( String pname )
	{
		if( pname.equals( properties[0][0] ) )
				return name;
		else if( pname.equals( properties[1][0] ) )
				return new Integer( x );
		else if( pname.equals( properties[2][0] ) )
				return new Integer( y );
		else if( pname.equals( properties[3][0] ) )
			return label;

		// Null means the name is not a base property, and the subclasses take that as their cue to
		// check their own.
		return null;
	}

	public boolean setProperty( String pname, Object value )
	{
		// Name and label changes report NODRAWING and position changes report FULLREPAINT; a
		// non-Integer x or y returns false with nothing changed.
		if( pname.equals( properties[0][0] ) )
		{
			name = value.toString();
			fireMVChange( this, MVisualChangeEvent.NODRAWING, properties[0][0] );

			return true;
		}
		else if( pname.equals( properties[1][0] ) )
		{
			try
			{
				x = ( ( Integer )value ).intValue();
				fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[1][0] );
				return true;
			}
			catch( ClassCastException cce )
			{
				return false;
			}
		}
		else if( pname.equals( properties[2][0] ) )
		{
			try
			{
				y = ( ( Integer )value ).intValue();
				fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[2][0] );
				return true;
			}
			catch( ClassCastException cce )
			{
				return false;
			}
		}
		else if( pname.equals( properties[3][0] ) )
		{
			label = value.toString();
			fireMVChange( this, MVisualChangeEvent.NODRAWING, properties[3][0] );

			return true;
		}
		return false;
	}

	public String getLabel()
	{
		return label;
	}

	public String getName()
	{
		return name;
	}

	public void setSelected( boolean state )
	{
		selected = state;
		fireMVChange( this, MVisualChangeEvent.FULLREPAINT );
	}

	public boolean getSelected()
	{
		return selected;
	}

	public void draw( Graphics g )
	{
	}

	public void isInHandler()
	{
	}

	public void notIsInHandler()
	{
	}

	public boolean clickAction( LiveMapInterface app )
	{
		return false;
	}

	public String isIn( int ix, int iy )
	{
		notIsInHandler();
		return null;
	}

	public static String getTag()
	{
		return tag;
	}

	public String isClicked( int ix, int iy )
	{
            // Clicks use the same hit test, so a subclass that overrides isIn gets click detection
            // too.
            return isIn( ix, iy );
	}

	public void outlineDraw( Graphics g, int atX, int atY )
	{
	}

	/* bounding rect */
	public Rectangle getBounds()
	{
		// This rectangle has zero size, and Rectangle.intersects is false for an empty rectangle,
		// so conditionalDraw never draws a visual that keeps this version.
		return new Rectangle( x, y, 0, 0 );
	}

	public void setBounds( Rectangle r )
	{
		// Only the position is taken; the width and height of r are ignored and negative values
		// clamp to zero.
		x = r.x;
		y = r.y;
		if( y < 0 )
			y = 0;
		if( x < 0 )
			x = 0;
	}

	public void conditionalDraw( Graphics g, Rectangle area )
	{
		if( area.intersects( getBounds() ) )
			draw( g );
	}

	public void conditionalDraw( Graphics g, int x, int y, int x1, int y1 )
	{
		Rectangle r = new Rectangle( x, y, x1 - x, y1 - y );
		conditionalDraw( g, r );
	}

	public void moveTo( int xi, int yi )
	{
		x = xi;
		y = yi;
		if( y < 0 )
			y = 0;
		if( x < 0 )
			x = 0;
		fireMVChange( this, MVisualChangeEvent.FULLREPAINT );
	}

	public void moveBy( int dx, int dy )
	{
		moveBy( dx, dy, false );
	}

	public void moveBy( int dx, int dy, boolean silence )
	{
		x += dx;
		y += dy;

		// Values are clamped after the move: x=3 with dx=-5 ends at 0, not -2.
		if( y < 0 )
			y = 0;
		if( x < 0 )
			x = 0;

		// Silent moves, as used by editDrag, send nothing; otherwise one event is sent for x and
		// one for y.
		if( !silence )
		{
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, "x" );
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, "y" );
		}
	}

	int _editState = 0;
	int _oldX;
	int _oldY;

	public int editStart( int xi, int yi )
	{
		return NOT_IN;
	}

	public void editDrag( int xi, int yi )
	{
	}

	public void editStop( int xi, int yi )
	{
	}

	public int getEditState()
	{
		return _editState;
	}

	public void setFlashNow( boolean now )
	{
		this._flashNow = now;
	}

	public boolean getFlashNow()
	{
		return _flashNow;
	}

	public boolean isFlashing()
	{
		if( severity == null )
			return false;
		// The visual flashes when the severity's flash count is 1 or more, and never when it has
		// no severity.
		return severity.getFlash() >= 1;
	}

	public void setEditState( int state )
	{
		_editState = state;
	}

	public void setSeverity( String severityState )
	{
		// This updates the existing EntityState in place, whereas the overload below replaces it
		// with the given object.
		severity.setState( severityState );
		fireMVChange( this, MVisualChangeEvent.REPAINT );
	}

	public void setSeverity( EntityState severityState )
	{
		this.severity = severityState;
		fireMVChange( this, MVisualChangeEvent.REPAINT );
	}

	public EntityState getSeverity()
	{
		return severity;
	}

	public String entityText()
	{
	    return "";
	}

	protected String propertyValues()
	{
		return "name=\"" + name + "\"," + "label=\"" + label + "\"," + "x=" + x + "," + "y=" + y;
	}

   public void addMVChangeListener (MVisualChangeListener listener) {
       if (visualListeners == null)
           visualListeners = new Vector();
       visualListeners.addElement (listener);
   }

   public void removeMVChangeListener (MVisualChangeListener listener) {
       if (visualListeners != null)
           visualListeners.removeElement (listener);
   }

   /**
    * Here severity is the event level, such as REPAINT, and it hides the field of that name; one
    * event object goes to every listener.
    */
   protected void fireMVChange (Object source, int severity, String prop) {
       if (visualListeners == null)
           return;
       MVisualChangeEvent e = new MVisualChangeEvent (source, severity, prop);
       // Walking from last to first means that a listener which removes itself during dispatch
       // does not cause the next one to be skipped.
       for (int i = visualListeners.size() - 1; i >= 0; i--) {
           MVisualChangeListener v = (MVisualChangeListener) visualListeners.elementAt (i);
           v.MVStateChanged (e);
       }
   }

   protected void fireMVChange (Object source, int severity, String [] props) {
       if (visualListeners == null)
           return;
       MVisualChangeEvent e = new MVisualChangeEvent (source, severity, props);
       for (int i = visualListeners.size() - 1; i >= 0; i--) {
           MVisualChangeListener v = (MVisualChangeListener) visualListeners.elementAt (i);
           v.MVStateChanged (e);
       }
   }

   protected void fireMVChange (Object source, int severity) {
       fireMVChange (source, severity, (String) null);
   }

   public String maybeClipLabel( Graphics g, Rectangle bounds, String label )
	{
		if( ( g == null ) || ( bounds == null ) || ( label == null ) )
			return "";
		// Measures with g's current font, so callers must set the font first.
		FontMetrics fm = g.getFontMetrics( g.getFont() );
		int labelWidth = fm.stringWidth( label );
		int labelHeight = fm.getMaxDescent() + fm.getMaxAscent();
		if( bounds.height < labelHeight )
			return "";
		// Shortens the label until it fits: "Network" becomes "Net...", "Ne...", "N...", then
		// "..", "." and finally "", so the loop always ends.
		while( bounds.width < labelWidth )
		{
			int length = label.length();
			if( length > 4 )
			{
				label = label.substring( 0, label.length() - 4 );
				label = label + "...";
			}
			else if( length == 4 )
			{
				label = label.substring( 0, label.length() - 3 );
				label = "..";
			}
			else if( length == 3 )
			{
				label = label.substring( 0, label.length() - 2 );
				label = label + ".";
			}
			else if( length == 2 )
				label = label.substring( 0, 1 );
			else
				return "";
			labelWidth = fm.stringWidth( label );
		}
		return label;
	}

	public int getFontStyle( String s )
	{
		// "p" and any unknown style give PLAIN, and "pi" is treated as italic.
		if( s.equals( "b" ) )
			return Font.BOLD;
		else if( s.equals( "i" ) )
			return Font.ITALIC;
		else if( s.equals( "bi" ) )
			return Font.BOLD | Font.ITALIC;
		else if( s.equals( "pi" ) )
			return Font.ITALIC;
		else
			return Font.PLAIN;
	}

	protected void drawAdjustedLabel( Graphics g, Rectangle bounds, String label, Font font )
	{
		if( label == null || label.length() == 0 )
			return;
		// A missing font falls back to plain 10-point Helvetica; the text is always centred both
		// ways in bounds, and g keeps this font afterwards.
		if( font == null )
			font = new Font( "Helvetica", Font.PLAIN, 10 );
		FontMetrics fm = g.getFontMetrics( font );
		g.setFont( font );
		label = maybeClipLabel( g, bounds, label );
		if( label == null || label.length() == 0 )
			return;

		int labelWidth = fm.stringWidth( label );
		int labelHeight = fm.getMaxDescent() + fm.getMaxAscent();
		int xloc = 0, yloc = 0;

			xloc = bounds.x + ( bounds.width / 2 ) - ( labelWidth / 2 );
			yloc = bounds.y + ( bounds.height / 2 ) + ( labelHeight / 2 ) - fm.getMaxDescent();
		g.drawString( label, xloc, yloc );
	}
}
