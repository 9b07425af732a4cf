package com.velvedex.wave.utility;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * This class contains a map used to translate Webtop timezones into
 * standard Java Timezones.
 *
 */
public class TimeZoneConstants {
    
    /** Holds value of mapping from Webtop time zones to standard Java timezones. */
    private static HashMap mapping = new HashMap();
    
    static {
    	mapping.put("EST", "EST5EDT");
        mapping.put("CST", "CST6CDT");
        mapping.put("MST", "MST7MDT");
        mapping.put("PST", "PST8PDT");
    }
    
    /**
     * Getter for property mapping.
     * @return Value of property mapping.
     */
    public static HashMap getMapping() {
        return mapping;
    }
    
    public static String TIMEZONE = "timezone";
    
    /**
     * Convert time zone passed in to a time zone that can be used by Java as a default time zone.
     * 
     * @param webtopTimeZone the Webtop timezone to convert.
     * @return the standardized time zone, or the default time zone if none was given.
     */
    public static String getStandardizedTimeZone(final String webtopTimeZone) {
                          
        String standardTimeZone;
        
        if ((webtopTimeZone == null) || "".equals(webtopTimeZone)) {
            // A null or empty zone gives the JVM default zone id.
            return TimeZone.getDefault().getID();      
        }
        
        // GMT offsets are mapped to Etc/GMT ids, whose sign is inverted.
        if (webtopTimeZone.startsWith("GMT")) {
            String tmpTimeZone = webtopTimeZone;
            // Only the first sign found is swapped, because a plus sign is checked before a minus
            // sign.
            if (webtopTimeZone.indexOf("+") != -1) {
                tmpTimeZone = tmpTimeZone.replace('+', '-');
            } else if (webtopTimeZone.indexOf("-") != -1) {
                tmpTimeZone = tmpTimeZone.replace('-', '+');    
            }
            // For example "GMT+05:00" becomes "GMT-05" and then "Etc/GMT-5"; an offset with minutes
            // other than ":00" is kept as the given custom GMT id.
            tmpTimeZone = tmpTimeZone.replaceAll(":00", "");
            // Drop a leading zero of the hour offset
            tmpTimeZone = tmpTimeZone.replaceFirst("([+-])0", "$1");
            standardTimeZone = (tmpTimeZone.indexOf(':') != -1) ? webtopTimeZone : "Etc/" + tmpTimeZone;
        } else {
            // Names not in the mapping are passed through unchanged.
            standardTimeZone = (getMapping().get(webtopTimeZone) == null) ? 
                 webtopTimeZone : mapping.get(webtopTimeZone).toString();
        }
        
        return standardTimeZone;
    }

}
