package com.velvedex.ncw.datasource.config;

/**
 * Provides the configuration of a datasource.
 */
public interface NCWDataSourceConfigProvider
{
    NCWDataSourceConfig getDataSourceConfig();
}
