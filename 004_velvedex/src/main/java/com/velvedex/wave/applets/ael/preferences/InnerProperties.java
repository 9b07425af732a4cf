/*
 * Holds named string values parsed from text such as "a=1, b=2", and returns them as strings or
 * integers. set and reset change the values and turn on a dirty flag, which callers read with
 * isDirty and clear with resetDirty. The defaults text is kept unparsed and is parsed again on
 * each reset call.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InnerProperties {

    /**
     * Raw map from names to String values; the getters cast each value to String. Values can be
     * null after reset.
     */
    private Map properties;

    /**
     * Uses the same "name=value" format and is parsed only by reset.
     */
    private String defaultValues;

    /**
     * Starts false, so the values parsed by the constructor never count as changes.
     */
    private boolean isDirty;

    public InnerProperties(String properties, String defaultValues) {
        this.defaultValues = defaultValues;
        this.properties = parse(properties);
    }

    private Map parse(String properties) {
        // Parse "name=value" pairs separated by commas
        HashMap map = new HashMap();
        
        // A null properties string throws NullPointerException here. An entry is skipped unless it
        // has exactly one '=', so "a=1, b = 2, c, d=x=y, e=" yields {a=1, b=2}. For "e=", split
        // drops the trailing empty piece. When a name repeats, the later value wins.
        String[] innerProperties = properties.split(Character.toString(','));
        
        for (int i = 0; i < innerProperties.length; ++i) { 
            String[] nameValuePair = innerProperties[i].split(Character.toString('='));
            
            if (nameValuePair.length == 2) {
                String name = nameValuePair[0].trim();
                String value = nameValuePair[1].trim();
                
                map.put(name, value);
            }
        }
        return map;
    }

    public int getAsInteger(String propertyName) {
        // Integer.MIN_VALUE is returned, after logging, both for text that is not an integer and
        // for a missing name, because parseInt(null) also throws NumberFormatException.
        int value = Integer.MIN_VALUE;

        try {
            value = Integer.parseInt((String) properties.get(propertyName));
        }
        catch (NumberFormatException e) {
            ClientLogger.log(	0,
            										InnerProperties.class.getName(),
            										"getAsInteger",
            										"Error while getting value for " + propertyName + " property.");
            ClientLogger.logException(e);
        }

        return value;
    }

    public String getAsString(String propertyName) {
        // Gives null for an unknown name, and also for a name that reset cleared because it has no
        // default.
        String value = (String) properties.get(propertyName);
        return value;
    }

    public void set(String name, int value) {
        set(name, Integer.toString(value));
    }

    public void set(String name, String value) {
        String oldValue = (String) properties.get(name);

        // The flag is set when the name was absent or the value differs. Storing an equal value
        // does not set it. Once set, the flag stays on until resetDirty is called.
        if (oldValue == null || (oldValue != null && !oldValue.equals(value)))
            isDirty = true;

        properties.put(name, value);
    }

    public boolean isDirty() {
        ClientLogger.log(	3,
            								InnerProperties.class.getName(),
            								"isDirty",
            								"isDirty=" + isDirty);
        return isDirty;
    }

    public void resetDirty() {
        isDirty = false;
        ClientLogger.log(	3,
    		  								InnerProperties.class.getName(),
    		  								"resetDirty",
    		  								"isDirty=false");
    }
    
    public void reset(String[] propertyNames) {
        // A requested name that has no default is stored with a null value, not removed. The flag
        // is set even when nothing actually changes.
        Map defaultProperties = parse(defaultValues);
        
        for (int i = 0; i < propertyNames.length; ++i)
            properties.put(propertyNames[i], defaultProperties.get(propertyNames[i]));

        ClientLogger.log(	3,
							InnerProperties.class.getName(),
							"reset",
							"reset to: " + this.toString());
        
        // Set dirty, as the values have been changed
        isDirty = true;
    }

    /**
     * Entries appear in HashMap order, not in the order they were parsed or set. A null value
     * prints as "null".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        boolean first = true;
        Iterator i = properties.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            if (!first) {
                buf.append(',');
                buf.append(' ');
            }

            buf.append(entry.getKey());
            buf.append('=');
            buf.append(entry.getValue());
            first = false;
        }

        return buf.toString();
    }

}
