/*
 * Maps numeric severity values to display names, held in one lazily built singleton. getInstance
 * builds the table from the default data source's conversions for the Severity field, on first use
 * or after flush clears the flag. getAlertType then indexes that table. A failed build prints its
 * stack trace and leaves the instance uninitialised, so the next getInstance retries.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;

public class AlertState {
    private static final String _UNKNOWN = "unknown";
    /**
     * Until a build succeeds, the table holds only 'unknown', so index 0 returns 'unknown' and
     * every higher index does too.
     */
    private String[] _values = {_UNKNOWN};
    private static final String KEYFIELD = "Severity";
    private static AlertState _instance = new AlertState();

    private AlertState() {
    }

    private boolean _isInitialised = false;

    private boolean isInitialised() {
        return _isInitialised;
    }

    private void initialise() throws Exception {
        NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        NCWConversions conversions = ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();
        NCWConvertOn convertOn = new NCWConvertOn();
        convertOn.setField(KEYFIELD);
        int maxConversionValue = conversions.getMaxConvertedValue(convertOn);
        // Valid indices run from 0 to max inclusive, so a value equal to the max resolves to its
        // conversion.
        _values = new String[maxConversionValue + 1];
        for (int i = 0; i < _values.length; i++) {
            NCWConversionKey key = new NCWConversionKey(KEYFIELD, i);
            try {
                NCWConversion conversion = conversions.getConversion(key);
                _values[i] = conversion.getConversion();
            } catch (Exception e) {
                // no conversion available; fall back to the numeric value
                _values[i] = new StringBuffer().append("").append(i).toString();
            }
        }
        _isInitialised = true;
    }

    public String getAlertType(int intValue) {
        // Example: with a maximum converted value of 3 the table has four entries, so 3 resolves
        // to its name and 4 returns 'unknown'.
        if(intValue < _values.length) return _values[intValue];
        return _UNKNOWN;
    }

    public static synchronized AlertState getInstance() {
        // Synchronized so that only one thread builds the table at a time; later callers see the
        // flag set and skip the build.
        if (!_instance.isInitialised()) {
            try { _instance.initialise(); } catch (Exception e) { e.printStackTrace(); }
        }
        return _instance;
    }

    public void flush() {
        // This only clears the flag; the old table stays in use until the next getInstance call
        // rebuilds it.
        getInstance()._isInitialised = false;
    }
}
