/*
 * Builds and caches one LwselSeverityStyle per severity level of a data source. The level count
 * comes from the data source configuration's maximum severity colour. If no data source name was
 * set, the default data source's name is looked up and kept. Failures are printed rather than
 * thrown, and getSeverityStyles retries on the next call because a failed build leaves the cache
 * null.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWOSConfig;

import java.io.Serializable;

public class LwselStyle implements Serializable{

    protected String _dataSourceName = null;

    protected LwselSeverityStyle[] _severityStyles = null;

    public LwselStyle()
    {
    }

    public void setDatasource(String datasource)
    {
		_dataSourceName = datasource;
    }

    /**
     * If the default lookup fails, the name stays null and the next call tries again.
     */
    public String getDataSourceName()
    {
		if (_dataSourceName == null)
		{
			try
			{
				NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();

				_dataSourceName = dataSource.getName();
			}
			catch(Exception ose)
			{
				System.err.println("LwselStyle getDatasourceName(): Error getting OS - " + ose.getMessage());
			}
		}

		return _dataSourceName;
	}

    /**
     * Rebuilds on each call while the previous build returned null.
     */
    public LwselSeverityStyle[] getSeverityStyles()
    {
        if (_severityStyles == null)
            setSeverityStyles(generateSeverityStyles());

        return _severityStyles;
    }

    protected void setSeverityStyles(LwselSeverityStyle[] severityStyles)
    {
        _severityStyles = severityStyles;
    }

    /**
     * A configuration that is not an NCWOSConfig throws ClassCastException, which the catch below
     * turns into a null return.
     */
    protected LwselSeverityStyle[] generateSeverityStyles()
    {
        LwselSeverityStyle[] severityStyles = null;

        try {
			String dataSourceName = getDataSourceName();
			NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
			NCWColors colors = ((NCWOSConfig)dataSource.getDataSourceConfig()).getColors();
			NCWColor maxSeverityColor = colors.getMaxSeverityColor();
			int maxSeverity = maxSeverityColor.getNumericValue();

			// Index equals severity: a maximum of 5 gives 6 entries, for severities 0 to 5.
			severityStyles = new LwselSeverityStyle[maxSeverity + 1];

            for (int severity = 0; severity < severityStyles.length; severity++)
            {
                severityStyles[severity] = new LwselSeverityStyle();
                severityStyles[severity].setDataSourceName(dataSourceName);
                severityStyles[severity].setSeverity(severity);

                LwselAckedStyleSheetElement ackedStyleSheetElement = new LwselAckedStyleSheetElement();

                ackedStyleSheetElement.setDataSourceName(dataSourceName);
                ackedStyleSheetElement.setSeverity(severity);

                LwselUnackedStyleSheetElement unackedStyleSheetElement = new LwselUnackedStyleSheetElement();

                unackedStyleSheetElement.setDataSourceName(getDataSourceName());
                unackedStyleSheetElement.setSeverity(severity);

                severityStyles[severity].setAckedStyleSheetElement(ackedStyleSheetElement);
                severityStyles[severity].setUnackedStyleSheetElement(unackedStyleSheetElement);
            }
        } catch (Exception e) {
			e.printStackTrace();
        }

        return severityStyles;
    }

}
