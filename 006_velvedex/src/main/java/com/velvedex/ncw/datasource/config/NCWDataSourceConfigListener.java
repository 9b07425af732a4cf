package com.velvedex.ncw.datasource.config;

/**
 * Told when the configuration of a datasource changes.
 */
public interface NCWDataSourceConfigListener
{
    void configChanged(NCWConfigChangeEvent event);
}
