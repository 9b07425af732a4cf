/*
 * Lazily built singleton that maps numeric Severity values to display names from the conversions
 * of the default data source's configuration. getInstance loads the table on first use and retries
 * while loading fails, flush clears the loaded flag so the next getInstance reloads, and
 * getAlertType reads the current table.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.utility.Utility;

public class AlertState{
    private final static String _UNKNOWN = "unknown";
    /**
     * Until a load succeeds the table holds only "unknown" at index 0.
     */
    private String[] _values = {_UNKNOWN};
    private final static String KEYFIELD = "Severity";
    private AlertState() {}
    private boolean _isInitialised = false;
    private boolean isInitialised()
    { return _isInitialised;}

    private static AlertState _instance = new AlertState();

    private void initialise() throws Exception{
        NCWDataSource dataSource = NCWDataSourceFactory.getInstance()
                                       .getDefaultDataSource();
        NCWConversions conversions = ((NCWOSConfig)
                dataSource
                .getDataSourceConfig()).getConversions();
        NCWConvertOn convertOn = new NCWConvertOn();
        convertOn.setField(KEYFIELD);
        int maxConversionValue = conversions.getMaxConvertedValue(convertOn);
        // Indexes run from 0 to the maximum converted Severity value inclusive.
        _values = new String [maxConversionValue + 1];
        for(int i = 0; i < _values.length; i++){
            NCWConversionKey key = new NCWConversionKey(KEYFIELD, i);
            try{
                NCWConversion conversion = conversions.getConversion(key);
                _values[i] = conversion.getConversion();
            }
            catch(Exception e){
                // A Severity value with no usable conversion shows as its own number, e.g. "3".
                _values[i]  = "".concat(""+i);
            }
        }
        _isInitialised = true;
    }

    /**
     * With a maximum converted value of 5 the table has six entries, so getAlertType(6) returns
     * "unknown".
     */
    public String getAlertType(int value){
        if(value < _values.length)
            return _values[value];
        return _UNKNOWN;
    }

    public synchronized static AlertState getInstance(){
        if (!_instance.isInitialised()){
            try{
                _instance.initialise();
            }
            catch (Exception e){

                // The failure is only logged; the flag stays false, so the next call tries the
                // load again.
                Utility.printStackTrace(e);

            }
            return _instance;
        }
        return _instance;
    }

    public void flush(){
        // getInstance here may load first; the flag is then cleared so the next getInstance
        // rebuilds the table.
        getInstance()._isInitialised = false;
    }
}
