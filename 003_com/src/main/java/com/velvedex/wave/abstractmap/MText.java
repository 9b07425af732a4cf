/*
 * Draws a single line of map text in a set font, size, style, justification and colour, and lets
 * an editor select and drag it. draw measures the label once into w, h, ascent and descent, and
 * getBounds, isIn, editStart and the selection handles all work from those values. setProperty
 * clears the measurement flag on every call and drops the cached Font after font changes, so the
 * next draw rebuilds both.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 *<pre>
 *Abstract Map Text visual object
 *Attributes of text:
 *    font, size, justify, style, color
 *</pre>
 */
public class MText extends MVisualEntity
{
	boolean over = false;
	String just = "";
	FontMetrics _fm;
	Font _fnt;
	String _fontName = "";
	String _fontStyle = "p";
	int _fontSize = 0;
	VisualColor _color;
	boolean fontCalcsDone = false;

	/**
	 * These stay zero until the first draw, so before it getBounds is a 4 by 4 box at the anchor
	 * and isIn never hits.
	 */
	int w;
	int h;
	int ascent;
	int descent;

	Rectangle tl;
	Rectangle tr;
	Rectangle br;
	Rectangle bl;

	// used for parser
	private static final String tag = "text";

	private static final String[][] properties = { 
	    {"font", "str", "o", "font"},
	    {"size", "int", "o", "fsize"},
	    {"justify", "str", "o", "fjustify"},
	    {"style", "str", "o", "fstyle"},
	    {"color", "color", "o"}};

	public MText( ParsedElement pe, DisplayContext dc )
	{
		super( pe, dc );
		_fontName = pe.getStringAttrib( "font", "Helvetica" );
		_fontSize = pe.getIntAttrib( "size", 10 );
		just = pe.getStringAttrib( "justify", "center" );
		_fontStyle = pe.getStringAttrib( "style", "p" );
		String color = pe.getStringAttrib( "color", "black" );
		_color = new VisualColor( translator.str( color, color ) );
		w = 0;
		h = 0;
	}

	public static String getTag()
	{
		return tag;
	}

	/**
	 * Places 4-pixel-square handles at the corners of the text box, whose top is y minus ascent;
	 * for x=10, y=20, ascent=8, w=30, h=12 they sit at (8,10) for tl, (8,21) for tr, (37,21) for
	 * br and (37,10) for bl.
	 */
	private void calcSelectionPoints()
	{
		int top = super.y - ascent;

		if ( tl == null )
			tl = new Rectangle( super.x - 2, top - 2, 4, 4 );
		else
			tl.move( super.x - 2, top - 2 );

		if ( tr == null )
			tr = new Rectangle( super.x - 2, top + h - 3, 4, 4 );
		else
			tr.move( super.x - 2, top + h - 3 );

		if ( br == null )
			br = new Rectangle( super.x + w - 3, top + h - 3, 4, 4 );
		else
			br.move( super.x + w - 3, top + h - 3 );

		if ( bl == null )
			bl = new Rectangle( super.x + w - 3, top - 2, 4, 4 );
		else
			bl.move( super.x + w - 3, top - 2 );
	}

	public Vector propertyList() {
	    Vector v = super.propertyList();
	    for (int i = 0; i < properties.length; i++)
		v.addElement(properties[i]);
	    return v;
	}

	public void draw( Graphics g )
	{
		if( !fontCalcsDone )
		{
			_fnt = getFont( g );
			_fm = g.getFontMetrics( _fnt );
			h = _fm.getHeight();
			w = _fm.stringWidth( label );
			ascent = _fm.getMaxAscent();
			descent = _fm.getMaxDescent();
			fontCalcsDone = true;
		}

		drawLabel( g );

		if( selected )
		{
			calcSelectionPoints();

			g.setColor( Color.white );
			g.fillRect( tl.x, tl.y, tl.width, tl.height );
			g.fillRect( tr.x, tr.y, tr.width, tr.height );
			g.fillRect( br.x, br.y, br.width, br.height );
			g.fillRect( bl.x, bl.y, bl.width, bl.height );

			g.setColor( Color.black );
			g.drawRect( tl.x, tl.y, tl.width, tl.height );
			g.drawRect( tr.x, tr.y, tr.width, tr.height );
			g.drawRect( br.x, br.y, br.width, br.height );
			g.drawRect( bl.x, bl.y, bl.width, bl.height );
		}
	}

	protected void drawLabel( Graphics g )
	{
		if( label == null || label.length() == 0 )
			return;

		getFont( g );
		FontMetrics _fm = g.getFontMetrics( _fnt );
		// The font is set on g before clipping because maybeClipLabel measures with g's current
		// font.
		g.setFont( _fnt );
		Rectangle bounds = getBounds();
		label = maybeClipLabel( g, bounds, label );
		if( label == null || label.length() == 0 )
			return;
		int labelWidth = _fm.stringWidth( label );
		int labelHeight = _fm.getMaxDescent() + _fm.getMaxAscent();
		int xloc = super.x;
		// Centres the baseline in the bounds: with bounds.y=10, height=16, max ascent 10 and
		// descent 3, labelHeight is 13 and yloc is 10+8+6-3=21.
		int yloc = bounds.y + ( bounds.height / 2 ) + ( labelHeight / 2 ) - _fm.getMaxDescent();

		// Any justify value other than right or center leaves the text starting at x.
		if( just.equals( "right" ) )
			xloc = bounds.x + ( bounds.width - labelWidth );
		else if( just.equals( "center" ) )
			xloc = bounds.x + ( bounds.width / 2 ) - ( labelWidth / 2 );

		Color color = _color.getColor();
		// A bound entity whose maximum severity is not -1 is drawn in its severity colour,
		// including the flash colour, instead of _color.
		if( entity != null && !"".equals( entity ) && severity. getMaxSeverity() != -1 )
		{
			color = getHighestSeverityColor();
		}

		Color originalColor = g.getColor();
		g.setColor( color );
		g.drawString( label, xloc, yloc );
		g.setColor( originalColor );
	}

	protected Font getFont( Graphics g )
	{
		// The Font is built only when _fnt is null, which setProperty arranges after a font, size
		// or style change.
		if( _fnt == null )
		{
			_fnt = new Font( _fontName, getFontStyle( _fontStyle ), _fontSize );
			_fm = g.getFontMetrics( _fnt );
		}
		return _fnt;
	}

	/**
	 * Marks the cursor as being over this text.
	 */
	public void isInHandler()
	{
		if( !over )
		{
			over = true;
		}
	}

	public void notIsInHandler()
	{
		if( over )
		{
			over = false;
		}
	}

	public String isIn( int ix, int iy )
	{
		// The hit box is the measured width by h above the baseline y, with every edge excluded; a
		// hit marks the cursor as over and returns the label.
		if( ix > super.x && ix < super.x + w && iy > ( y - h ) && iy < y )
		{
			isInHandler();
			return label;
		}
		notIsInHandler();
		return null;
	}

	public String entityText()
	{
		return "text(" + propertyValues() + ")";
	}

	protected String propertyValues()
	{
		String upperProps = super.propertyValues();
		return upperProps + ",font=\"" + _fontName + "\"" + ",size=" + _fontSize + "" + ",justify=\"" + just + "\"" + ",style=\"" + _fontStyle + "\"" + ",color=\"" + _color.colorString() + "\"";
	}

	public Object getProperty( String pname )
	{
		// Names that the superclass chain answers win, and only a null from it lets the text
		// attributes be checked.
		Object tmp = super.getProperty( pname );

		if( tmp != null )
			return tmp;

		if( pname.equals( properties[0][0] ) )
				return _fontName;
		else if( pname.equals( properties[1][0] ) )
				return new Integer( _fontSize );
		else if( pname.equals( properties[2][0] ) )
				return just;
		else if( pname.equals( properties[3][0] ) )
				return _fontStyle;
		else if( pname.equals( properties[4][0] ) )
			return _color;

		return null;
	}

	public boolean setProperty( String pname, Object value )
	{
		// This is cleared before anything else so that every change, whether handled here or by a
		// superclass, forces draw to remeasure.
		fontCalcsDone = false;
		if( super.setProperty( pname, value ) )
		{
			calcSelectionPoints();
			/* need to redraw text */
			if( pname.equals( "label" ) )
				fireMVChange( this, MVisualChangeEvent.FULLREPAINT );

			return true;
		}

		if( pname.equals( properties[0][0] ) )
		{
			_fontName = value.toString();
			_fnt = null;
			calcSelectionPoints();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[0][0] );

			return true;
		}
		else if( pname.equals( properties[1][0] ) )
		{
			try
			{
				_fontSize = ( ( Integer )value ).intValue();
				_fnt = null;
				calcSelectionPoints();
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
			just = value.toString();
			calcSelectionPoints();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[2][0] );

			return true;
		}
		else if( pname.equals( properties[3][0] ) )
		{
			_fontStyle = value.toString();
			_fnt = null;
			calcSelectionPoints();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[3][0] );

			return true;
		}
		else if( pname.equals( properties[4][0] ) )
		{
			// The value is cast to VisualColor, so any other type throws ClassCastException to the
			// caller.
			_color = ( VisualColor )value;
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[4][0] );

			return true;
		}

		return false;
	}

	/* bounding rect */
	public Rectangle getBounds()
	{
		// The box starts 2 pixels left of x and 2 above the text top, y minus ascent, and is 4
		// wider and taller than the measured text.
		Rectangle b = new Rectangle( super.x - 2, super.y - ascent - 2, w + 4, h + 4 );
		return b;
	}

	public void setBounds( Rectangle r )
	{
		super.setBounds( r );
	}

	public int editStart( int xi, int yi )
	{
		if( xi > super.x && xi < super.x + w && yi > ( super.y - h ) && yi < super.y )
		{
			_oldX = xi;
			_oldY = yi;
			return DRAG;
		}
		else
			return NOT_IN;
	}

	public void editDrag( int xi, int yi )
	{
		// Moves by the pointer delta since the last event without sending x and y events, then
		// sends one NODRAWING event; after a start at 50, a drag to 55 moves 5.
		moveBy( xi - _oldX, yi - _oldY, true );
		_oldX = xi;
		_oldY = yi;
		fireMVChange( this, MVisualChangeEvent.NODRAWING );
	}

	public void editStop( int xi, int yi )
	{
		// This final step sends the x and y FULLREPAINT events that dragging held back.
		moveBy( xi - _oldX, yi - _oldY, false );
	}
}
