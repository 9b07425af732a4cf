/*
 * Builds and caches one style entry per severity for a data source, indexed from 0 up to the
 * highest severity in that source's colour configuration. If no data source name was set, the name
 * of the factory's default data source is fetched on first use and cached. getSeverityStyles
 * builds the array only when none is cached, so a failed build that returns null is retried on the
 * next call. Each entry carries an acknowledged and an unacknowledged style sheet element for the
 * same severity.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.Serializable;

public class LwselStyle
		implements Serializable
{
	protected String _dataSourceName = null;
	protected LwselSeverityStyle[] _severityStyles = null;


	public LwselStyle()
	{

	}

	public void setDatasource(String datasourceName)
	{
		_dataSourceName = datasourceName;
	}

	public String getDataSourceName()
	{
		if( _dataSourceName == null )
		{
			NCWDataSource ds = null;
			try
			{
				ds = NCWDataSourceFactory.getInstance().
						getDefaultDataSource();
				// If the lookup throws, the error is only logged and null is returned; the name
				// stays unset, so the next call tries again.
				_dataSourceName = ds.getName();
			}
			catch( Exception ose )
			{
				LogFile.println( "LwselStyle getDatasourceName(): " +
												 "Error getting OS - " +
												 ose.getMessage() );
			}
		}
		return _dataSourceName;
	}


	public LwselSeverityStyle[] getSeverityStyles()
	{
		if( _severityStyles == null )
			setSeverityStyles( generateSeverityStyles() );
		return _severityStyles;
	}


	protected void setSeverityStyles( LwselSeverityStyle[] ss )
	{
		_severityStyles = ss;
	}


	protected LwselSeverityStyle[] generateSeverityStyles()
	{
		LwselSeverityStyle[] styles = null;
		try
		{
			String datasource = getDataSourceName();
			NCWDataSource ds =
					NCWDataSourceFactory.getInstance().
							getDataSource( datasource );
			NCWColors colors = ( (NCWOSConfig) ds.getDataSourceConfig() ).
					getColors();
			NCWColor maxColor = colors.getMaxSeverityColor();
			int maxSev = maxColor.getNumericValue();
			// The length is the highest severity plus one so that the highest severity gets its
			// own slot, e.g. a maximum of 5 gives indices 0 to 5.
			styles = new LwselSeverityStyle[maxSev + 1];
			for( int severity = 0; severity < styles.length; severity++ )
			{
				styles[ severity ] = new LwselSeverityStyle();
				styles[ severity ].setDataSourceName( datasource );
				styles[ severity ].setSeverity( severity );

				LwselAckedStyleSheetElement acked = new LwselAckedStyleSheetElement();
				// The data source name must be set before setSeverity, because setSeverity looks
				// up the severity's colour through that name.
				acked.setDataSourceName( datasource );
				acked.setSeverity( severity );

				LwselUnackedStyleSheetElement unacked = new LwselUnackedStyleSheetElement();
				unacked.setDataSourceName( getDataSourceName() );
				unacked.setSeverity( severity );

				styles[ severity ].setAckedStyleSheetElement( acked );
				styles[ severity ].setUnackedStyleSheetElement( unacked );
			}
		}
		catch( Exception e )
		{
			// A failure before the array exists returns null; a failure inside the loop returns
			// the array with the remaining slots left null.
			Utility.printStackTrace( e );
		}
		return styles;
	}
}
