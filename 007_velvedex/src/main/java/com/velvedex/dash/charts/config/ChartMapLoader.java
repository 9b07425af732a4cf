/*
 * Reads the chart mapping properties from a fixed file name under the configured charts directory.
 * Each call to loadChartMaps builds a new Properties object, and a failure while opening or
 * parsing is logged rather than thrown.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.WebtopProps;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Class to load the chart mappings from the chartmap.props file in the
 * charts directory.
 */

public class ChartMapLoader {
    protected final static String _chartDefsDir =
            WebtopProps.getInstance().getFileProperty("charts.directory");
    protected final static String CHARTMAP_FILENAME = "chartmap.props";
		protected ResourceBundleSource _resourceBundleSource = null;
    protected ResourceBundleManager _resourceBundleManager =
                                  ResourceBundleManager.getInstance();


    /**
     * Default constructor
     */
    public ChartMapLoader() {
    }

    /**
     * Returns the chart maps
     */
    public Properties loadChartMaps() {
        Properties props = new Properties();
        FileInputStream fileInputStream = null;

        // The path is plain string concatenation, so the charts.directory value needs a trailing
        // separator, e.g. "/opt/charts/" gives "/opt/charts/chartmap.props".
        String fullFileName = _chartDefsDir + CHARTMAP_FILENAME;
        try {
            fileInputStream = new FileInputStream(fullFileName);
            props.load(fileInputStream);
        } catch (Throwable Th) {
            BVErrorLog.printErrorMessage("Error loading file : " + fullFileName, Th);
        }
        // If the file could not be opened, the caller gets an empty Properties rather than null.
        return props;
    }
}
