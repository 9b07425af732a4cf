/*
 * Adds an entity name, a data source and a flash switch to a linked map visual, all three marked
 * required for checkValidity, and picks drawing colours from the display context by the entity's
 * highest severity. It also builds a grey overlay and a red cross image.
 */
package com.velvedex.wave.abstractmap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * MVisual that represents an Entity.
 */
public class MVisualEntity extends MVisualLink implements MVConstants
{
	protected static final String DISPLAY_NONE = "None";
	protected static final String DISPLAY_LABEL = "Label";
	protected static final String DISPLAY_COUNT = "Count";
	protected static final String DISPLAY_METRIC = "Metric";

	protected String entity = "";
	protected String _datasource = "";
	protected boolean _flashEnabled = true;

    private static final String[][] properties = { 
		{ "entity", "entity", "r" },
		{ "datasource", "datasource", "r" },
		{ "flash", "str", "r", "boolean" }
	};

	public MVisualEntity( ParsedElement pe, DisplayContext dc )
	{
		super( pe, dc );
		entity = pe.getStringAttrib( "entity", "" );
		_datasource = pe.getStringAttrib( MVConstants.DATASOURCE, "" );
		// new Boolean(String) is true only for "true" in any letter case, so a value such as "yes"
		// turns flashing off; setProperty parses the same way.
		_flashEnabled = new Boolean( pe.getStringAttrib( MVConstants.FLASH, "true" ) ).booleanValue();
	}

    public Vector propertyList() {
	Vector v = super.propertyList();
	for (int i = 0; i < properties.length; i++)
	    v.addElement(properties[i]);
	return v;
    }

	public String getEntityName()
	{
		return entity;
	}

	protected String propertyValues()
	{
		String upperProps = super.propertyValues();
		return upperProps + ",entity=\"" + entity + "\"" + "," + MVConstants.DATASOURCE + "=\"" + _datasource + "\"" + "," + MVConstants.FLASH + "=\"" + _flashEnabled + "\"";
	}

	public Object getProperty( String pname )
	{
		// Names that the superclasses answer win, and only a null lets these three be matched.
		Object tmp = super.getProperty( pname );

		if( tmp != null )
			return tmp;

		if( pname.equals( properties[0][0] ) )
			return entity;
		else if( pname.equals( properties[1][0] ) )
			return _datasource;
		else if( pname.equals( properties[2][0] ) )
			return new Boolean( _flashEnabled );

		return null;
	}

	public boolean setProperty( String pname, Object value )
	{

		if( super.setProperty( pname, value ) )
			return true;

		if( pname.equals( properties[0][0] ) )
		{
			entity = value.toString();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[0][0] );

			return true;
		}
		else if( pname.equals( properties[1][0] ) )
		{
			_datasource = value.toString();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[1][0] );

			return true;
		}
		else if( pname.equals( properties[2][0] ) )
		{
			_flashEnabled = new Boolean( value.toString() ).booleanValue();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[2][0] );

			return true;
		}

		return false;
	}

	/**
	 * These hold the size of the last cross built by getConnectionDownImage and stay zero until it
	 * runs.
	 */
	protected int iconConnectionDownWidth = 0;
	protected int iconConnectionDownHeight = 0;

	/**
	 * True when the server reported the entity's data source down: a state of fewer than five
	 * fields sets the severity to -1 with the flash entry, which a visual without any state lacks.
	 */
	protected boolean isObjectServerDown()
	{
		// A visual with no severity or no flash entry is never treated as down.
		return severity != null && severity.get( "flash" ) != null && severity.getMaxSeverity() < 0;
	}

	/** A cross, a quarter of the visual's smaller side across, drawn over a visual whose source is down. */
	protected ImageIcon getConnectionDownImage( int width, int height )
	{
		// The cross is at least 8 pixels: 100 by 60 gives 15, while 20 by 20 gives 5 and is raised
		// to 8; the stroke is a sixth of the size, at least 2.
		int size = Math.max( 8, Math.min( width, height ) / 4 );
		BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g = image.createGraphics();
		g.setColor( Color.red );
		g.setStroke( new BasicStroke( Math.max( 2, size / 6 ) ) );
		g.drawLine( 0, 0, size - 1, size - 1 );
		g.drawLine( 0, size - 1, size - 1, 0 );
		g.dispose();
		iconConnectionDownWidth = size;
		iconConnectionDownHeight = size;
		return new ImageIcon( image );
	}

	/** Greys the visual's area, as MLineEntity does for a line whose source is down. */
	protected void getTextureImage( Graphics g, int x, int y, int width, int height )
	{
		// Grey at alpha 50 of 255 lets the visual show through, and g is left with this colour.
		g.setColor( new Color( 58, 58, 58, 50 ) );
		g.fillRect( x, y, width, height );
	}

	protected Color getHighestSeverityColor()
	{
		// The flash-on colour is used only while flashing is enabled and the current phase is on;
		// both lookups use the maximum severity and the data source.
		if( _flashEnabled && ( _flashNow ) )
			return _displayContext.getFlashOnColor( severity.getMaxSeverity(), _datasource );
		else
			return _displayContext.getColor( severity.getMaxSeverity(), _datasource );
	}
}
