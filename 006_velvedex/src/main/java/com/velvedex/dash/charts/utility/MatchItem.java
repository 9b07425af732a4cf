/*
 * Holds four independent values, two start and end strings, a base string and a show flag, each
 * with its own getter and setter. No method reads one field to compute another, so any combination
 * may be set in any order.
 */
package com.velvedex.dash.charts.utility;

/**
 * Defines match item substitution value
 */

public class
    MatchItem
{

    protected String _showStart = null;
    protected String _showEnd;
    protected String _baseString;
    /**
     * Defaults to false, and the three string fields default to null, until their setters are
     * called.
     */
    protected boolean _showValue;

    public MatchItem(
        )
    {
    }

    public String
        getShowStart(
            )
    {
        return(_showStart);
    }

    public void
        setShowStart(
            String showStart
            )
    {
        _showStart = showStart;
    }

    public String
        getShowEnd(
            )
    {
        return(_showEnd);
    }

    public void
        setShowEnd(
            String showEnd
            )
    {
        _showEnd = showEnd;
    }

    public String
        getBaseString(
            )
    {
        return(_baseString);
    }

    public void
        setBaseString(
            String baseString
            )
    {
        _baseString = baseString;
    }

    public boolean
        getShowValue(
            )
    {
        return(_showValue);
    }

    public void
        setShowValue(
            boolean show
            )
    {
        this._showValue = show;
    }

}
//EOF
