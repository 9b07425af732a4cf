package com.velvedex.wave.abstractmap;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An entity's status. This class encompasses the properties of an
 * entity's status. This includes:
 * <p>
 * <ul>
 * <li>the maximum severity
 * <li>the minimum severity
 * <li>the metric the status applies to
 * <li>the flash value
 * <li>the severity distribution for the metric
 * </ul>
 * This data is stored as entires in a <tt>Hashtable</tt>.
 */
public class EntityState {
    /**
     * The number of fixed values in the entity status.
     */
    protected static final int NUMBER_OF_FIXED_ENTRIES = 4;
    /**
     * The number of tokens that must be present in the status update for it to
     * be considered valid. If fewer tokens are present, the status is invalid.
     * <p>
     * This is based on the fixed number of entries, plus one to ensure that at
     * least one severity exists.
     */
    protected static final int MIN_TOKEN_COUNT = 5;
    /**
     * Keys are the literal strings "max severity", "min severity", "metric", "flash", "total" and
     * "severity distribution"; the getters look these up by name.
     */
    protected Hashtable _dataValues = null;

    /**
     * Creates a new instance of <tt>EntityState</tt>.
     */
    public EntityState() {
        _dataValues = new Hashtable();
    }// EntityState

    /**
     * Resets the data values to their initial defaults. Despite its name this
     * is a method, not a constructor.
     */
    public void EntityState() {
        _dataValues = new Hashtable();
        _dataValues.put("max severity", new Integer(-1));
        _dataValues.put("min severity", new Integer(-1));
        _dataValues.put("metric", new Integer(-1));
        _dataValues.put("total", new Integer(0));
        _dataValues.remove("severity distribution");
    }// EntityState

    /**
     * Sets the state from the given string. Despite its name this is a method,
     * not a constructor.
     *
     * @param state
     *          a string representing the new state
     * @see EntityState#setState(java.lang.String)
     */
    public void EntityState(String state) {
        setState(state);
    }// EntityState

    /**
     * Adds the object with the key value specified
     *
     * @param property
     *          key to add to the hashtable
     * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
     */
    public void put(String property, Object value) {
        _dataValues.put(property, value);
    }// put

    /**
     * Returns the object with the key value provided
     *
     * @param property
     *          key of hashtable object
     * @return the object matching the key
     * @see java.util.Hashtable#get(java.lang.Object)
     */
    public Object get(String property) {
        return _dataValues.get(property);
    }// get

    /**
     * Sets the new state of the entity. The new state is a comma-separated
     * string of max severity, min severity, metric and flash, followed by the
     * severity distribution.
     *
     * @param state
     *          a string representing the new state
     */
    public void setState(String state) {
        // Commas only; StringTokenizer drops empty fields, so "1,,2" counts as two tokens.
        StringTokenizer tokenizer = new StringTokenizer(state, ",");
        int tokenCount = tokenizer.countTokens();

        int totalValue = 0;

        if (_dataValues == null) {
            _dataValues = new Hashtable();
        }// if

        // Fewer than five tokens sets every value to its default and removes the distribution, so
        // severityCount returns 0 and the total keeps its previous value.
        if (tokenCount < MIN_TOKEN_COUNT) {
            _dataValues.put("max severity", new Integer(-1));
            _dataValues.put("min severity", new Integer(-1));
            _dataValues.put("metric", new Integer(-1));
            _dataValues.put("flash", new Integer(0));
            _dataValues.remove("severity distribution");
            return;
        }// if
        else {
            // The distribution holds all tokens after the four fixed ones; for example
            // "5,1,2,0,3,4" gives the array [3,4].
            _dataValues.put("severity distribution", new Integer[tokenCount
                - NUMBER_OF_FIXED_ENTRIES]);
            _dataValues.put("flash", new Integer(0));
        }// else
        try {
            int maxSeverity = Integer.parseInt((String) tokenizer
                .nextElement());
            _dataValues.put("max severity", new Integer(maxSeverity));
            int minSeverity = Integer.parseInt((String) tokenizer
                .nextElement());
            _dataValues.put("min severity", new Integer(minSeverity));
            int metric = Integer.parseInt((String) tokenizer.nextElement());
            _dataValues.put("metric", new Integer(metric));
            // flash value
            int flash = Integer.parseInt((String) tokenizer.nextElement());
            _dataValues.put("flash", new Integer(flash));

            // Get the entity severities out of the status update string
            Integer[] severities = (Integer[]) _dataValues
                .get("severity distribution");

            for (int i = 0; tokenizer.hasMoreElements(); i++) {
                int val = Integer.parseInt((String) tokenizer.nextElement());
                severities[i] = new Integer(val);
            }// for
            // The total adds every entry; each getSeverity call reads the array stored above.
            for (int k = severities.length; k > 0; k--) {

                totalValue += getSeverity(k - 1);
            }
            _dataValues.put("total", new Integer(totalValue));
        }// try
        catch (Exception e) {
            // A field that is not an integer zeroes the numbers and removes the distribution;
            // flash keeps whatever was already stored, which may be 0 or the parsed value.
            _dataValues.put("total", new Integer(0));
            _dataValues.put("max severity", new Integer(0));
            _dataValues.put("min severity", new Integer(0));
            _dataValues.put("metric", new Integer(0));
            _dataValues.remove("severity distribution");
            System.err.println("Invalid update status received");
            e.printStackTrace();
        }// catch
    }// setState

    /**
     * Each getter returns a sentinel instead of throwing when its key is missing or holds the
     * wrong type.
     */
    public int getMaxSeverity() {
        try {
            Integer value = (Integer) _dataValues.get("max severity");
            return value.intValue();
        }// try
        catch (Exception e) {
            return -1;
        }// catch
    }// getMaxSeverity

    public int getMinSeverity() {
        try {
            Integer value = (Integer) _dataValues.get("min severity");
            return value.intValue();
        }// try
        catch (Exception e) {
            return -1;
        }// catch
    }// getMinSeverity


    public int getFlash() {
        try {
            Integer value = (Integer) _dataValues.get("flash");
            return value.intValue();
        } // try
        catch (Exception e) {
            return 0;
        } // catch
    }// getFlash

    public int getMetric() {
        try {
            Integer value = (Integer) _dataValues.get("metric");
            return value.intValue();
        }// try
        catch (Exception e) {
            return -1;
        }// catch
    }// getMetric


    public int getTotal() {
        try {
            Integer value = (Integer) _dataValues.get("total");
            return value.intValue();
        }// try
        catch (Exception e) {
            return -1;
        }// catch
    }// getTotal

    /**
     * Returns the number of severities currently in the report.
     *
     * @return the number of severities in the distribution
     */
    public int severityCount() {
        try {
            Integer[] values = (Integer[]) _dataValues
                .get("severity distribution");
            return values.length;
        }// try
        catch (Exception e) {
            return 0;
        }// catch
    }// severityCount

    /**
     * Returns the value at the given index in the severity distribution.
     * <tt>severityCount</tt> gives the number of entries in the distribution.
     * Returns 0 if there is no such entry.
     *
     * @param index
     *          index into the list of severities
     * @return the value in the distribution at the given index
     * @see EntityState#severityCount
     */
    public int getSeverity(int index) {
        try {
            Integer[] values = (Integer[]) _dataValues
                .get("severity distribution");
            // Out-of-range indexes and a missing distribution both give 0, through the catch.
            return values[index];
        }// try
        catch (Exception e) {
            return 0;
        }// catch
    }// getSeverity
} // class EntityState
