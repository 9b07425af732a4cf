package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An abstract class for {@link NCWToolUpdateParam} implementors, which are
 * to serve as row id indicators for alert action updates.
 */

public abstract class NCWToolUpdateRowIDParam implements NCWToolUpdateParam, NCWRowIdentifierProvider
{

    protected String _sqlString = null;

    public String toSQLString()
    {
        return _sqlString;
    }

    public String toString()
    {
        return toSQLString();
    }

    public void setSQLString(String sqlString)
    {
        _sqlString = sqlString;
    }

    /**
     * Deparses the {@link #_sqlString string} to produce an array of Integer row ids.
     * Splits the string on ","; tokens that are not numbers are skipped.
     */
    public Object[] getRowIdentifiers()
    {
        // A null SQL string, the state before any setter call, makes StringTokenizer throw
        // NullPointerException.
        StringTokenizer tokeniser = new StringTokenizer(toSQLString(), ",");
        List tokens = new ArrayList();
        Integer rowId = null;
        String rowIdString = null;

        while (tokeniser.hasMoreTokens())
        {
            rowIdString = tokeniser.nextToken();

            try
            {
                // Tokens are not trimmed, so "1, 2" yields only 1 and " 2" is logged and skipped.
                rowId = new Integer(rowIdString);
                tokens.add(rowId);
            }
            catch (NumberFormatException nfe)
            {
                Utility.printStackTrace(nfe);
            }
        }

        return tokens.toArray(new Integer[tokens.size()]);
    }

    public void setRowIdentifiers(Object[] identifiers)
    {
        StringBuffer buffer = new StringBuffer();

        if (identifiers != null && identifiers.length > 0)
        {
            // Joins with commas and no trailing separator, e.g. {3, 7, 9} becomes "3,7,9"; null or
            // empty input gives "".
            for (int i = 0; i < (identifiers.length - 1); i++)
            {
                buffer.append(identifiers[i]).append(",");
            }
            buffer.append(identifiers[identifiers.length -1]);
        }

        setSQLString(buffer.toString());
    }
}
