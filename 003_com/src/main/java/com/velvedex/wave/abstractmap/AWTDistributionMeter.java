package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Base for meters that draw a severity distribution; subclasses override draw, while this class
 * holds the values, bounds, colours and flash state.
 */
public abstract class AWTDistributionMeter {

    private static final Color DEFAULT_COLOR = Color.lightGray;
    private DisplayContext _displayContext;

    /**
     * array of distribution values
     */
    protected int[] _values;
    /**
     * size of the distribution
     */
    protected int _numDistributions = 0;
    /**
     * Bounds of this object in its parent
     */
    protected Rectangle _bounds;
    /**
     * Background color of the graphic
     */
    protected Color _background = Color.lightGray;
    /**
     * Foreground color of the graphic
     */
    protected Color _foreground = Color.black;
    /*
     *  Name of the data source for which we're drawing. Passed to the display context when converting
     *  severities to display colors.
     */
    protected String _dataSourceName = "";

    protected AWTDistributionMeter(String dataSourceName) {
        _bounds = new Rectangle();
        _dataSourceName = dataSourceName;
    } // AWTDistributionMeter(dataSourceName)

    /**
     * Sets the bounds of this object, so that it can
     * later be drawn in this area of its parent
     */
    public void setBounds(Rectangle bounds) {
        _bounds = bounds;
    }

    /**
     * returns bounds of this object
     */
    public Rectangle getBounds() {
        return _bounds;
    }

    /**
     * set the background color to the given object
     */
    public void setBackground(Color background) {
        _background = background;
    }

    /**
     * set the foreground color to the given object
     */
    public void setForeground(Color foreground) {
        _foreground = foreground;
    }

    /**
     * Sets the values within the distribution from the given entity state.
     * Every position within the distribution represents
     * a severity level, and each corresponding value
     * the number of occurrences.
     *
     * @param state entity state holding the severity distribution; ignored if null
     */
    public void setValues(EntityState state) {
        // A null state leaves the previous values and count untouched rather than clearing them.
        if (state == null) {
            return;
        } else {
            _numDistributions = state.severityCount();
            // A fresh array is built on each update, so callers never share the array with the
            // entity state.
            _values = new int[_numDistributions];
            for (int i = 0; i < _numDistributions; i++) {
                _values[i] = state.getSeverity(i);
            }
        }
    }

    /*
     *  Set the display context used to look up severity-specific colors.
     */
    public void setDisplayContext(DisplayContext dc) {
        _displayContext = dc;
    }// setDisplayContext

    /**
     * sets the number of entries within the
     * distribution.
     */
    public void setNumDistributions(int num) {
        // Only the count changes here; _values is not resized, so draw code reads _values.length
        // rather than this count.
        _numDistributions = num;
    }

    protected Color getValueColor(int val) {
        // The flash flag selects between the normal and flash-on colour; a display context must be
        // set before drawing or this throws.
        if (!_flashNow) {
            return _displayContext.getColor(val, _dataSourceName);
        } else {
            return _displayContext.getFlashOnColor(val, _dataSourceName);
        }
    }// getValueColor

    /**
     * draws the distribution into the given graphic object
     */
    public void draw(Graphics g) {
    }
    // function: draw


    protected boolean _flashNow = false;

    public void setFlashNow(boolean now) {
        _flashNow = now;
    }

    public boolean getFlashNow() {
        return _flashNow;
    }

    protected DisplayContext getDisplayContext() {
        return _displayContext;
    }
} // AWTDistributionMeter
