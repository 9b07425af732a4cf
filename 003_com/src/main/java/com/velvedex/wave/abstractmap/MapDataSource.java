package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Image;
import java.util.Locale;

/**
 * Supplies the images, severity colours, labels and locale a map needs to render.
 */
public interface MapDataSource {

	public void prepareImage(String name, String extension);

	public Image getImage(String name, String extension);

	/**
	 * Colour for a severity value, with the data source name passed through unchanged.
	 */
	public Color getColor(int severity, String dataSourceName);

	public Color getFlashOnColor(int severity, String dataSourceName);

	public String getSeverityConversion(int severity, String dataSourceName);

	public String getEntityMetricLabel(String metricname);

	public String getEntityLabel(String entityname);

	public Locale getLocale();
}
