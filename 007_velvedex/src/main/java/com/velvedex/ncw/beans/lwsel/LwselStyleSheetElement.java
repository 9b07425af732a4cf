/*
 * Abstract serializable base for style-sheet elements that turn a severity number into a base
 * colour plus lighter and darker hex strings. setSeverity looks up the named data source's colour
 * table, and setColors derives the three shades from the chosen colour. Subclasses supply the
 * acknowledged state. The data source name should be set before setSeverity, since the lookup uses
 * it.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.abstractmap.VisualColor;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.io.Serializable;

public abstract class LwselStyleSheetElement implements Serializable
{
	protected String _baseColorHex;
	protected String _lightColorHex;
	protected String _darkColorHex;
	protected String _dataSourceName;
	/**
	 * Stays -1 until setSeverity is called.
	 */
	protected int _severity = -1;

	protected Color _baseColor = null;

	public LwselStyleSheetElement()
	{

	}

	protected NCWColors getSeverityColors( String datasourceName )
			throws NCWDataSourceException, Exception
	{

		NCWDataSource ds = NCWDataSourceFactory.getInstance().
				getDataSource( datasourceName );
		// The cast assumes the source's config is an NCWOSConfig; any other type throws, which
		// setSeverity catches.
		NCWColors colors = ( (NCWOSConfig) ds.getDataSourceConfig() ).getColors();
		return colors;
	}


	protected void setDataSourceName( String name )
	{
		_dataSourceName = name;
	}


	protected String getDataSourceName()
	{
		return _dataSourceName;
	}


	public void setSeverity( int severity )
	{
		// Stored before the lookup, so the severity is kept even when the colour falls back to
		// grey.
		_severity = severity;

		try
		{
			NCWColors colors = getSeverityColors( getDataSourceName() );
			NCWColor color = colors.getColor( severity );
			// An acked value of 1 picks the acknowledged colour; any other value picks the
			// unacknowledged one.
			setColors( getAcked() == 1 ? color.getAcknowledgedColor() : color.getUnacknowledgedColor() );
		}
		catch( Exception e )
		{
			Utility.printStackTrace( e );
			// Any lookup failure still leaves the element with grey colours.
			setColors( Color.GRAY );
		}
	}


	public abstract int getAcked();


	public int getSeverity()
	{
		return _severity;
	}


	protected void setColors( Color baseColor )
	{
		setBaseColor( baseColor );
		setBaseColorHex( VisualColor.getHexColorString( baseColor ) );

		// AWT brighter divides each channel by 0.7 (capped at 255) and darker multiplies by 0.7,
		// so (200,100,0) darkens to (140,70,0).
		Color color = baseColor.brighter();
		String hexColor =

				VisualColor.

				getHexColorString( color );

		setLightColorHex( hexColor );


		Color color2 = baseColor.darker();
		String hexColor2 =

				VisualColor.

				getHexColorString( color2 );

		setDarkColorHex( hexColor2 );
	}


	protected Color getBaseColor()
	{
		return _baseColor;
	}


	protected void setBaseColor( Color c )
	{
		_baseColor = c;
	}


	protected void setBaseColorHex( String color )
	{
		_baseColorHex = color;
	}


	protected void setLightColorHex( String color )
	{
		_lightColorHex = color;
	}


	protected void setDarkColorHex( String color )
	{
		_darkColorHex = color;
	}
}
