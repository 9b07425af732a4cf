/*
 * Holds an array of counts and a list of colours for subclasses to paint. setNumDistributions must
 * come before setValues, because setValues sizes the array from it. Each index i is looked up in
 * the table under Integer key i, and a missing entry becomes 0. setValues and setColors both
 * repaint, and getValueColor maps an index to its colour, or light grey when there is none.
 */
package com.velvedex.wave.uicomponents.meter;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Base panel for meters that display a distribution of values using a colour map.
 */
public abstract class DistributionMeter extends JPanel {

    public void setValues(Hashtable values) {

        getGraphics();

        // A new array on each call means counts from an earlier table never carry over, even when
        // the table is null.
        _values = new long[_numDistributions];

        if (values == null) {

            repaint();

            return;
        }

        try {

            for (int i = 0; i < _numDistributions; i++) {

                Integer sev = new Integer(i);

                long val = 0;

                if (values != null) {
                    Long l = (Long) values.get(sev);

                    if (l != null) val = l.longValue();
                }

                _values[i] = val;
            }
        } catch (ClassCastException ce) {
            // The loop stops at a non-Long entry, and the slots after it keep the 0 from the new
            // array.
            System.err.println("DistributionMeter.setValues() " + ce.getMessage());
        }

        repaint();

        return;
    }

    public void setColors(Vector col) {
        if (col == null) return;

        _colors = col;

        repaint();

        return;
    }

    public void setNumDistributions(int v) {
        _numDistributions = v;

        return;
    }

    protected Color getValueColor(int val) {
        Color ret = Color.lightGray;

        if (_colors == null) return ret;

        if (val >= _colors.size()) return ret;

        return (Color) _colors.get(val);
    }

    public void update(Graphics g) {
        if (g != null) super.update(g);

        return;
    }

    protected int _numDistributions = 0;
    private Vector _colors;
    protected long[] _values;
}
