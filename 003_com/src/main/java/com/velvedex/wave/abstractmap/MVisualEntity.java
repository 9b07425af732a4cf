package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.util.Vector;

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
		// Boolean parsing means only "true", in any case, enables flashing; any other string
		// disables it.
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

		// Base properties (name, x, y, label) are handled first, so a subclass cannot override
		// them here.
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
			// Any value whose string is not "true" turns flashing off.
			_flashEnabled = new Boolean( value.toString() ).booleanValue();
			fireMVChange( this, MVisualChangeEvent.FULLREPAINT, properties[2][0] );

			return true;
		}

		return false;
	}

	protected Color getHighestSeverityColor()
	{
		// The flash colour is used only while flashing is enabled and the flash phase is on;
		// otherwise the steady colour for the highest severity from the datasource is used.
		if( _flashEnabled && ( _flashNow ) )
			return _displayContext.getFlashOnColor( severity.getMaxSeverity(), _datasource );
		else
			return _displayContext.getColor( severity.getMaxSeverity(), _datasource );
	}
}
