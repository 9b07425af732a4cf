/*
 * Properties subclass whose constructor calls init, which is empty here and can be overridden.
 */
package com.velvedex.dash.charts.config;

import java.util.Properties;

public class ChartMapDefaultProps extends Properties {
    
    public ChartMapDefaultProps() {
        init();    
    }
    
    protected void init() {
    }
   
}
