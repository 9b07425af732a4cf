package com.velvedex.wave.uicomponents.meter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Bar chart of the distribution values with a labelled y axis.
 */
public class Histogram extends DistributionMeter {
    /**
     * Draws a y axis labelled 0, mid and max, then one bevelled bar per positive value, packed
     * left with no gaps for zero or negative entries.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (_values == null) return;

        Rectangle bounds = getBounds();

        int y_axis_desired_items = 3;

        FontMetrics fm = g.getFontMetrics();

        int nTextHeight = fm.getHeight();

        // The number of text lines that fit decides which labels and ticks are drawn: two lines
        // for max and zero, three for the mid label too.
        y_axis_desired_items = bounds.height / nTextHeight;

        int pad = 1;

        Rectangle rObjArea = new Rectangle();

        rObjArea.y = 2 * pad;
        rObjArea.height = bounds.height - 4 * pad;
        rObjArea.x = 2 * pad;
        rObjArea.width = bounds.width - 4 * pad;

        g.setColor(Color.lightGray);

        g.fillRect(rObjArea.x, rObjArea.y, rObjArea.width, rObjArea.height);

        g.setColor(Color.black);

        Long l;
        long lVal;
        long sum = 0;
        int i;

        // sum up the total of all values
        // need to check sign here otherwise it jumps negative
        for (i = 0; i < _values.length; i++) {
            l = new Long(_values[i]);

            lVal = l.longValue();
            // Only positive values count, so negative entries cannot pull the total down.
            if (lVal > 0) sum += lVal;
        }

        long max_y = 0;
        for (int x = 0; x < _values.length; x++) {
            l = new Long(_values[x]);
            lVal = l.longValue();
            if (lVal > max_y) {
                max_y = lVal; // init with the max bars height
            }
        }

        // Rounded up to a tidy scale, e.g. 37 becomes 40 and 1234 becomes 1500, so the tallest bar
        // sits at or below the top tick.
        max_y = RoundNumber(max_y);

        // An all-zero or all-negative set still gets a 0..5 axis rather than dividing by zero
        // below.
        if (max_y < 1) max_y = 5;

        int y_axis_startPos = rObjArea.y + 5 * pad;
        int y_axis_endPos = rObjArea.height - 5 * pad;

        String[] axisAnotation = rationaliseAxisText(max_y);

        String strMidAxis = axisAnotation[0];
        String strMaxAxis = axisAnotation[1];
        String strMinAxis = "0";

        // we know what the horizontal position will be from the departure of
        // the y axis
        Rectangle maxYAxisValue = new Rectangle();
        int nTextExtent = 0;
        String strText = "";

        // what is the longest string number
        strText = strMaxAxis.length() > strMidAxis.length() ? strMaxAxis : strMidAxis;

        // repeat per line, but this line will be static
        nTextExtent = fm.stringWidth(strText) + (2 * pad);

        // Width of the widest label plus padding; every label is right aligned against this edge.
        maxYAxisValue.width = nTextExtent + (0 * pad);

        // need to position this text at the right hand side of the axis
        int x = fm.stringWidth(strMaxAxis);

        if ((x < nTextExtent)) {
            // adjust the starting position of this max axis value so that it
            // does not squash
            maxYAxisValue.x = (rObjArea.x + nTextExtent) - x;
        } else {
            maxYAxisValue.x = (rObjArea.x + pad);
        }

        maxYAxisValue.y = rObjArea.y + (3 * pad);
        maxYAxisValue.height = nTextHeight;

        if (y_axis_desired_items >= 2) {
            g.drawString(strMaxAxis, maxYAxisValue.x, maxYAxisValue.y + maxYAxisValue.height / 2);
        }

        x = fm.stringWidth(strMidAxis);

        // area of the mid axis value, right aligned against the widest label
        Rectangle rMidYAxisValue = new Rectangle();

        // this is the mid axis value horizontal starting position
        rMidYAxisValue.x = (rObjArea.x + nTextExtent) - x;
        // x + the width of the mid axis value string
        rMidYAxisValue.width = rMidYAxisValue.x + x;
        // midway down the current bar chart pane
        rMidYAxisValue.y = y_axis_endPos / 2;
        // current text heights
        rMidYAxisValue.height = nTextHeight;

        if (y_axis_desired_items >= 3) {
            g.drawString(strMidAxis, rMidYAxisValue.x, rMidYAxisValue.y + (rMidYAxisValue.height / 2));
        }

        x = fm.stringWidth(strMinAxis);

        // the zero annotation gets its own area, right aligned like the others
        Rectangle minYAxisValue = new Rectangle();

        minYAxisValue.x = (rObjArea.x + nTextExtent) - x;
        minYAxisValue.width = minYAxisValue.x + x;
        minYAxisValue.y = y_axis_endPos - nTextHeight;
        minYAxisValue.height = nTextHeight;

        if (y_axis_desired_items >= 2) {
            g.drawString(strMinAxis, minYAxisValue.x, minYAxisValue.y + minYAxisValue.height);
        } else {
            // With too little height for labels the axis moves almost to the left edge.
            maxYAxisValue.width = (2 * pad);
        }

        // draw in the heights y axis
        g.setColor(Color.black);

        int y_axis_horiz_indent = (maxYAxisValue.width + (4 * pad));

        // draw in the scale of the axis
        // top tick
        if (y_axis_desired_items >= 2) {
            g.drawLine(y_axis_horiz_indent - 2, y_axis_startPos, y_axis_horiz_indent + 2, y_axis_startPos);
        }

        // mainline of the axis
        g.drawLine(y_axis_horiz_indent, y_axis_startPos, y_axis_horiz_indent, y_axis_endPos);

        // mid line anotation
        if (y_axis_desired_items >= 3) {
            g.drawLine(y_axis_horiz_indent - 2, y_axis_startPos + ((y_axis_endPos - y_axis_startPos) / 2),
                    y_axis_horiz_indent + 2, y_axis_startPos + ((y_axis_endPos - y_axis_startPos) / 2));
        }

        g.drawLine(y_axis_horiz_indent, y_axis_endPos, rObjArea.width - (3 * pad), y_axis_endPos);

        // work out the horizontal extent of all the bars
        int nGraphWidth = rObjArea.width - maxYAxisValue.width - (8 * pad);

        int nBarWidth = 0;

        if (_values.length > 0) {
            int nonZeroValues = 0;

            for (i = 0; i < _values.length; i++) {
                long lCurVal = _values[i];

                if (lCurVal > 0) nonZeroValues++;
            }

            // Only positive values get a bar, so the width divides by their count, e.g. 200 px and
            // 4 positive values gives 49 px each.
            if (nonZeroValues > 0)
                nBarWidth = (nGraphWidth - pad) / nonZeroValues;
            else
                nBarWidth = (nGraphWidth - pad);
        } else
            nBarWidth = (nGraphWidth - pad);

        Rectangle rBar = new Rectangle();

        rBar.x = y_axis_horiz_indent + pad;
        rBar.width = nBarWidth;
        rBar.y = y_axis_endPos;
        rBar.height = 0;

        if (sum < 0) return;

        int nCurrentElement = 0;

        Color cRef;

        // now go through and draw a bar for each positive value
        for (i = 0; i < _values.length; i++) {
            cRef = getValueColor(i);

            g.setColor(cRef);

            long lCurVal = _values[i];

            if (max_y > 0) {
                // Bar top scaled to the axis span: with span 100, max_y 40 and value 10 the bar is
                // 25 px tall.
                rBar.y = (int) (y_axis_endPos - ((y_axis_endPos - y_axis_startPos) * lCurVal) / ((int) max_y));
                rBar.height = y_axis_endPos - rBar.y;

                if (lCurVal > 0) {
                    g.fillRect(rBar.x, rBar.y, rBar.width, rBar.height);

                    // bevelled edges so adjacent bars can be told apart
                    if (rBar.height > 1) {
                        g.setColor(Color.white);

                        g.drawLine(rBar.x, y_axis_endPos - 2, rBar.x, rBar.y - 1);
                        g.drawLine(rBar.x, rBar.y - 1, rBar.x + rBar.width - 1, rBar.y - 1);

                        g.setColor(Color.black);

                        g.drawLine(rBar.x, y_axis_endPos - 1, rBar.x + rBar.width - 1, y_axis_endPos - 1);

                        g.setColor(Color.darkGray);

                        g.drawLine(rBar.x + rBar.width - 1, y_axis_endPos - 1, rBar.x + rBar.width - 1, rBar.y - 1);
                    }

                    // Advances only after a drawn bar, so zero and negative values leave no gap.
                    rBar.x += nBarWidth;
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // method: RoundNumber
    ////////////////////////////////////////////////////////////////////
    private long RoundNumber(long Num) {
        // find how many 1000s there are in the number
        int nThousands = (int) Num / 1000;
        // find how many 100s there are in the number
        int nHundreds = (int) Num / 100;
        // find how many 10s there are in the number
        int nTens = (int) Num / 10;
        // find the units digit of the number
        int nUnits = (int) Num % 10;

        if (nThousands > 0) {
            // nHundreds counts all hundreds, not the hundreds digit, so for values of 1000 and up
            // this branch is never taken and the result is the next whole thousand.
            if (nHundreds > 0 && nHundreds < 5) {
                nThousands *= 1000;
                nThousands += 500;
            } else {
                nThousands++;
                nThousands *= 1000;
            }

            return nThousands;
        } else if (nHundreds > 0) {
            if (nTens > 0 && nTens < 5) {
                nHundreds *= 100;
                nHundreds += 50;
            } else {
                nHundreds++;
                nHundreds *= 100;
            }

            return nHundreds;
        } else if (nTens > 0) {
            if (nUnits > 0 && nUnits < 5) {
                nTens *= 10;
                nTens += 5;
            } else {
                nTens++;
                nTens *= 10;
            }

            return nTens;
        } else if (nUnits > 0) {
            if (nUnits > 0 && nUnits < 5)
                nUnits = 5;
            else
                nUnits = 10;

            return nUnits;
        }

        return Num;
    }

    /**
     * Returns {mid, max}; values over 1000 are shown in thousands with a "k" suffix, e.g. 1500
     * gives "1.5k" and "0.75k".
     */
    protected String[] rationaliseAxisText(long value) {
        String maxAxis = "";
        String midAxis = "";
        long q, r;

        if (value > 1000) {
            q = value / 1000;
            r = value % 1000;

            if (r != 0) {
                maxAxis = (value / 1000f) + "k";
            } else {
                maxAxis = q + "k";
            }

            q = value / 2000;
            r = value % 2000;

            if (r != 0) {
                midAxis += (value / 2000f) + "k";
            } else {
                midAxis += q + "k";
            }
        } else {
            q = value / 2;
            r = value % 2;

            // An odd value shows a fractional midpoint, e.g. 5 gives "5.0" and "2.5".
            if (r != 0) {
                maxAxis += (float) value;
                midAxis += (value / 2f);
            } else {
                maxAxis += value;
                midAxis += value / 2;
            }
        }

        String[] results = {midAxis, maxAxis};

        return results;
    }
}
