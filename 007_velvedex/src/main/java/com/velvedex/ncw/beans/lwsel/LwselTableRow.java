/*
 * Turns one raw result row into display cells for a list view. setData stores the row and at once
 * builds the cells, so the field index, view, conversions, object server, user name and locale
 * must already be set. For each view column, the field type reported by the relational data source
 * decides the handling. Date types are turned from epoch seconds into a user-formatted date, type
 * 0 values are mapped through the conversions, and others are shown as they are. isFiltered tests
 * the row against the quick filter, and the serial, severity and acknowledged getters read fixed
 * mandatory columns through the field index.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.applets.ael.common.CustomDateFormat;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.View;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LwselTableRow
		implements Serializable
{

	protected Object[] _data = null;
	protected View _view = null;
	protected LwselRowElement[] _viewData = null;
	protected LwselQuickFilter _quickFilter = null;
	protected LwselFieldIndex _fieldsIndex = null;
	protected NCWConversions _conversions = null;
	protected NCWDataSource _objectServer = null;

	/**
	 * Read only by reformatDate, to look up the user's time zone and time format properties.
	 */
	private String userName = null;

	void setUserName( String name )
	{
		userName = name;
	}


	private Locale locale = null;

	void setLocale( Locale l )
	{
		locale = l;
	}


	/**
	 * Every field type lookup in this row is made against this one table.
	 */
	NCWTableReference _tableRef = new NCWTableReference( "alerts", "status" );

	public LwselTableRow()
	{
	}


	void setObjectServer( NCWDataSource dataSource )
	{
		_objectServer = dataSource;
	}


	protected int getFieldDes( NCWFieldAddress field )
	{
		// Type 2 is the fallback when the lookup fails, e.g. a null or non-relational object
		// server; it matches neither the date types nor type 0, so the value is shown as it is.
		int val = 2;
		try
		{
			val =
					( (NCWRelationalDataSource) getObjectServer() ).
							getFieldDescriptor( field ).getFieldType();
		}
		catch( Exception e )
		{
			Utility.printStackTrace( e );
		}
		return val;
	}


	protected NCWDataSource getObjectServer()
	{
		return _objectServer;
	}


	void setQuickFilter( LwselQuickFilter filter )
	{
		_quickFilter = filter;
	}


	protected LwselQuickFilter getQuickFilter()
	{
		return _quickFilter;
	}


	public void setFieldsIndex( LwselFieldIndex fi )
	{
		_fieldsIndex = fi;
	}


	protected LwselFieldIndex getFieldsIndex()
	{
		return _fieldsIndex;
	}


	public void setData( Object[] data2 )
	{
		_data = data2;
		// The view data is rebuilt at once, so the collaborators it reads must be set before this
		// call.
		generateViewData();
	}


	boolean isFiltered()
	{
		String filterField = getQuickFilter().getFilterField();
		// An empty or missing filter field means no row is filtered.
		if( filterField == null || filterField.length() == 0 )
			return false;
		try
		{
			// Any failure from here on, such as an unknown field or a null cell, is caught at the
			// end and yields false.
			int filterIndex = getFieldsIndex().getViewFieldIndex( getQuickFilter().getFilterField() );
			Object d = getData()[ filterIndex ];
			String s = d.toString();

			switch( getQuickFilter().getFilterOp() )
			{
				case 0:
					// negative equality
					return !s.
							equals( getQuickFilter().getFilterValue() );
				case 1:
					// equality
					return s.
							equals( getQuickFilter().getFilterValue() );
				case 2:
					// greater than
					try
					{
						// Integers are compared first; if either side does not parse, the string
						// comparison below is used instead, e.g. "10" against "9" is greater as
						// numbers but less as strings.
						Integer intD = new Integer( s );
						Integer intF = new Integer( getQuickFilter().
																				getFilterValue() );
						// For the ordering cases the result is true when the comparison does not
						// hold, e.g. a cell of 5 against a filter of 3 under case 2 gives false.
						if( intD.intValue() > intF.intValue() )
							return false;
						return true;
					}
					catch( Exception e )
					{
						// try a string compare
						if( s.compareTo( getQuickFilter().
														 getFilterValue() ) > 0 )
							return false;
						return true;
					}
				case 3:
					// greater than or equal to
					try
					{
						Integer intD = new Integer( s );
						Integer intF = new Integer( getQuickFilter().
																				getFilterValue() );
						if( intD.intValue() >= intF.intValue() )
							return false;
						return true;
					}
					catch( Exception e )
					{
						// try a string compare
						if( s.compareTo( getQuickFilter().
														 getFilterValue() ) >= 0 )
							return false;
						return true;
					}
				case 4:
					// less than
					try
					{
						Integer intD = new Integer( s );
						Integer intF = new Integer( getQuickFilter().
																				getFilterValue() );
						if( intD.intValue() < intF.intValue() )
							return false;
						return true;
					}
					catch( Exception e )
					{
						// try a string compare
						if( s.compareTo( getQuickFilter().
														 getFilterValue() ) < 0 )
							return false;
						return true;
					}
				case 5:
					// less than or equal to
					try
					{
						Integer intD = new Integer( s );
						Integer intF = new Integer( getQuickFilter().
																				getFilterValue() );
						if( intD.intValue() <= intF.intValue() )
							return false;
						return true;
					}
					catch( Exception e )
					{
						// try a string compare
						if( s.compareTo( getQuickFilter().
														 getFilterValue() ) <= 0 )
							return false;
						return true;
					}
				// Substring tests: case 6 is true when the filter value is absent from the cell,
				// case 7 when it is present.
				case 6:
					// ~ (contains) - NOT
					return ( s.indexOf( getQuickFilter().
														 getFilterValue() ) == -1 );
				case 7:
					// ~ (contains) - POSITIVE
					return ( s.indexOf( getQuickFilter().
														 getFilterValue() ) != -1 );
				// Case 8 and any unlisted operator yield false.
				case 8:
					//like
					// fall through
				default:
					return false;
			}
		}
		catch( Exception Th )
		{

			return false;
		}
	}


	void setConversions( NCWConversions cons )
	{
		_conversions = cons;
	}


	protected NCWConversions getConversions()
	{
		return _conversions;
	}


	public String getSerial()
	{
		// Mandatory slot 6 is mapped to a data column by the field index; a null cell makes
		// toString throw.
		return getData()[ getFieldsIndex().getMandatoryIndex( 6 ) ].
				toString();
	}


	public String getSeverity()
	{
		return getData()[ getFieldsIndex().getMandatoryIndex( 0 ) ].
				toString();
	}


	public String getAcknowedged()
	{
		return getData()[ getFieldsIndex().getMandatoryIndex( 4 ) ].
				toString();
	}


	protected void generateViewData()
	{
		// The view indices map each display position to a column of the data array.
		int size = getFieldsIndex().getViewSize();


		int[] indicecs = getFieldsIndex().getViewFieldsIndices();
		String value = null;
		String fieldName = null;
		NCWConversions consersions = getConversions();

		LwselRowElement[] elements = new LwselRowElement[ size ];
		for( int elementIndex = 0; elementIndex < size; elementIndex++ )
		{
			value = getData()[ indicecs[ elementIndex ] ].
					toString();
			// The same column index selects the data cell, the field name and the visual entry, so
			// all three must line up by column.
			fieldName = getFieldsIndex().getViewFields()[ indicecs[ elementIndex ] ];

			elements[ elementIndex ] = new LwselRowElement();
			// Each date check makes its own field descriptor lookup, once per column per row.
			if( isDateField( _tableRef, fieldName ) )
			{
				// stored value is in seconds
				Date date =
						new Date(
								Long.parseLong( value ) * 1000 );
				elements[ elementIndex ].setDisplayValue(

						reformatDate( userName, date ) );
			}
			else
			{
				if( isConvertableField( _tableRef, fieldName ) )
				{
					try
					{
						// The key pairs the field name with the integer value; a non-integer value
						// or any failed lookup falls back to the raw text.
						NCWConversionKey key =
								new NCWConversionKey(
										fieldName, Integer.parseInt( value ) );

						NCWConversion conversion = consersions.getConversion( key );

						elements[ elementIndex ].setDisplayValue(
								conversion.getConversion() );

					}
					catch( Exception e )
					{
						elements[ elementIndex ].setDisplayValue( value );
					}

				}
				else
				{
					elements[ elementIndex ].setDisplayValue( value );
				}
			}

			// The true value is always the raw string, even when the display value was converted
			// or formatted.
			elements[ elementIndex ].setTrueValue( value );


			elements[ elementIndex ].setFieldJustify(

					getView().getVisualEntry(
							indicecs[ elementIndex ] ).getFieldJustifyString() );

			// The width is stored unscaled; the element multiplies it by five when read.
			elements[ elementIndex ].setWidth(
					getView().
							getVisualEntry( indicecs[ elementIndex ] ).
							getColumnWidth() );
		}
		// Replaces any cells built for a previous row.
		setViewData( elements );

	}


	protected boolean isDateField( NCWTableReference table, String fieldName )
	{
		NCWFieldAddress address =
				new NCWFieldAddress(
						table, fieldName );
		int fieldType = getFieldDes( address );
		switch( fieldType )
		{
			// Field types 1, 4, 7 and 8 are treated as dates.
			case 1:
				return true;
			case 4:
				return true;
			case 7:
				return true;
			case 8:
				return true;
		}
		return false;
	}


	protected boolean isConvertableField( NCWTableReference table, String fieldName )
	{
		NCWFieldAddress address =
				new NCWFieldAddress(
						table, fieldName );
		int fieldType = getFieldDes( address );
		switch( fieldType )
		{
			// Only type 0 fields are run through the conversions.
			case 0:
				return true;
		}

		return false;
	}


	protected void setViewData( LwselRowElement[] viewData )
	{
		_viewData = viewData;
	}


	public LwselRowElement[] getViewData()
	{
		return _viewData;
	}


	protected Object[] getData()
	{
		return _data;
	}

	protected View getView()
	{
		return _view;
	}


	public void setView( View view2 )
	{
		_view = view2;
	}

	private String reformatDate( String userName, Date date )
	{
		String reformattedDate = null;
		String timeZoneID = null;
		String pattern = null;
		TimeZone preferredTimeZone = null;

		timeZoneID =
				UserBox.getInstance().getUserProperty( userName, TimeZoneConstants.TIMEZONE );
		// Without a time zone property the date is shown through Date.toString, in the JVM default
		// zone and format.
		if( timeZoneID != null )
		{
			preferredTimeZone = TimeZone.getTimeZone( timeZoneID );
			// The initial pattern is replaced below by the user's own time format property.
			CustomDateFormat _dateFormat = new CustomDateFormat( "dd/MM/yy H:mm:ss",
					locale );
			_dateFormat.setTimeZone( preferredTimeZone );
			pattern =
					UserBox.getInstance().
							getUserProperty( userName, "ael_user_properties_timeformat" );
			_dateFormat.applyPattern( pattern );
			reformattedDate = _dateFormat.format( date );
		}
		else
		{
			reformattedDate = date.toString();
		}
		return reformattedDate;
	}

}
