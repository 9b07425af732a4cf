/*
 * Maps a column's integer value to display text per data source and reports converted columns.
 */
package com.velvedex.wave.applets.ael.common;

public interface ConversionSource
{
    public String getConversion(String columnName, int conversionValue, String dataSourceName);
    boolean columnIsConverted(String tableName, String columnName);
}
