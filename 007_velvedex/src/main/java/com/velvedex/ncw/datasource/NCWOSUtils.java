package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NCWOSUtils
{

    public static final String MSG_BAD_FILTER = "Unable to parse filter: ";

    /**
     * This flag says whether or not the filter string entered by a user in a
     * filtereditor should be validated by a query to the server.
     */
    public static final String SERVER_VALIDATED_FILTER_PROPERTY =
            "server.validate.filter";

    /**
     * Returns a string from which special characters, such as \n have been
     * escaped
     *
     * @param untouchstr The original string, containing the untouched special
     *            characters.
     * @return A string where the special characters have been escaped
     */
    public static String escapeString (String untouchstr)
    {
        StringBuffer newstr = new StringBuffer (untouchstr.length ());

        for (int chpos = 0; chpos < untouchstr.length (); chpos++)
        {
            switch (untouchstr.charAt (chpos))
            {
                case '\n':
                    newstr.append ("\\n");
                    break;
                case '\\':
                    newstr.append ("\\\\");
                    break;
                case '\'':
                    newstr.append ("\\'");
                    break;
                case '\r':
                    newstr.append ("\\r");
                    break;
                default:
                    newstr.append (untouchstr.charAt (chpos));
                    break;
            }

        }
        return newstr.toString ();
    }

    /**
     * Returns a string with the special characters unescaped. Inverse of
     * NCWOSUtils.escapeString().
     *
     * @param escaped The string with escaped special characters.
     * @return The same string with special characters restored.
     */
    public static String unEscapeString (String escaped)
    {
        StringBuffer newstr = new StringBuffer (escaped.length ());

        for (int chpos = 0; chpos < escaped.length (); chpos++)
        {
            if (escaped.charAt (chpos) == '\\')
            {
                chpos++; // thus next character will be escaped

                if (escaped.charAt (chpos) == 'n')
                {
                    newstr.append ("\n");
                }
                else if (escaped.charAt (chpos) == 'r')
                {
                    newstr.append ("\r");
                }
                else
                {
                    newstr.append (escaped.charAt (chpos));
                }
            }
            else
            {
                newstr.append (escaped.charAt (chpos));
            }
        }

        return newstr.toString ();
    }

    /**
     * When filters are sent to ObjectServer, if you include a semicolon AND a
     * second statement in a filter, then ALL your updates will fail, so we
     * strip out the bad char.
     */
    public static String stripSemiColon (String originalString)
    {
        //Search for a quote
        boolean cropped = false;
        boolean qtd = false;
        String cropstring = "";
        int n;

        for (n = 0; n < originalString.length (); n++)
        {
            char c = originalString.charAt (n);
            boolean escaped = false;

            if (c == '\\')
            {
                n++;
                escaped = true;

                if (n < originalString.length ())
                {
                    c = originalString.charAt (n);
                }
                else
                {
                    cropped = true;

                    if (n > 0)
                    {
                        cropstring = originalString.substring (0, n);
                    }
                }

            }

            if (c == '\'')
            {
                if (!escaped)
                {
                    if (qtd)
                    {
                        qtd = false;
                    }
                    else
                    {
                        qtd = true;
                    }
                }
            }

            else if (c == ';' && !qtd)
            {
                cropped = true;

                if (n != 0)
                {
                    cropstring = originalString.substring (0, n);
                }
                n = originalString.length () + 1;
            }

        }
        if (cropped)
        {
            return cropstring;
        }
        return originalString;
    }

    /**
     * Takes a string of any length and breaks it into a array of strings,
     * splitting at spaces (whilst it's at it it unescapes any special
     * characters such as \n). To include a space within an argument, make sure
     * the it is surrounded by the " char. To have the " in the argument, place
     * an escaped \" there (e.g.: "\"Lazy Sammy\" Sausage and Machine Corp.")
     *
     * @param s The original string (length 1 or more)
     * @return Vector of the strings (without the first one)
     */
    static Vector argSplit (String s)
    {
        Vector arg = new Vector ();
        int chpos = 0;
        int slen = s.length ();
        StringBuffer currarg = new StringBuffer ();

        while (chpos < slen)
        {
            //Strip whitespace (between arguments)
            for (; chpos < slen && s.charAt (chpos) == ' '; ++chpos)
            {
                ;
            }
            //Otherwise it will look like there is an empty argument at the end
            //(if whitespace before enter is sent)

            if (chpos < slen)
            {
                //Test quote char
                boolean quote = false;

                if (s.charAt (chpos) == '\"')
                {
                    quote = true;
                    ++chpos;
                }

                //Get arg
                while (chpos < slen)
                {
                    char ch = s.charAt (chpos);
                    ++chpos;
                    //Check for whitespace break (if not in quotes)
                    if ( (quote && ch == '\"') || (!quote && ch == ' '))
                    {
                        break;
                    }

                    //Check for special char
                    if (ch == '\\')
                    {
                        ch = s.charAt (chpos);
                        ++chpos;

                        if (ch == '\\')
                        {
                            ch = '\\'; //Escaped slash (easy)
                        }
                        else if (ch == '\"')
                        {
                            ch = '\"';
                        }
                        else if (ch == 'n')
                        {
                            ch = '\n';
                        }
                        else if (ch == 'r')
                        {
                            ch = '\r';
                        }
                    }

                    currarg.append (ch);
                }
                arg.addElement (currarg.toString ());
                currarg = new StringBuffer ("");
            }
        }
        //First arg is the original passed in arg (so 0 length if not an
        //arguments)
        if (!arg.isEmpty ())
        {
            arg.removeElementAt (0);
        }
        return arg;
    }

    /**
     * <P>
     * Send the incoming data list and extrace the unique values in each this
     * method assumes the incoming data is in the form of a list of arrays of
     * objects.
     * </P>
     *
     * @return a list of unique values.
     */
    public static Vector getUniqueFieldValues (List data)
    {
        if (data == null)
        {
            return null;
        }

        Vector newVals = new Vector ();
        Iterator elements = data.iterator ();
        while (elements.hasNext ())
        {
            try
            {
                Object[] entry = (Object[]) elements.next ();
                String val = ( (Object) entry[0]).toString ();
                if (newVals.contains (val))
                    continue;
                else
                    newVals.add (val);
            }
            catch (ClassCastException e)
            {
            }
        }
        return newVals;
    }

    /**
     * Checks if the OS is a valid data source or not. Useful when validations
     * are being performed for a strings before doing a connect.
     *
     * @param osName String
     * @return boolean
     */
    public static boolean isValidOS (String osName)
    {
        NCWDataSource ds = null;
        try
        {
            ds = NCWDataSourceFactory.getInstance ().getDataSource (osName);
            return true;
        }
        catch (NCWDataSourceException osFE)
        {
            LogFile.println (osFE.getMessage ());
            return false;
        }
    }

    public static int getFieldtype (String field, String osName)
    {
        int fieldType = 0;
        try
        {
            NCWDataSource os = NCWDataSourceFactory.getInstance ().
                    getDataSource (osName);
            NCWTableReference tableRef = new NCWTableReference
                    ("alerts", "status");
            NCWFieldAddress address = new NCWFieldAddress (tableRef, field);
            NCWFieldDes fieldDes = ( (NCWRelationalDataSource) os).
                    getFieldDescriptor (address);
            if (fieldDes != null)
                fieldType = fieldDes.getFieldType ();
        }
        catch (Exception e)
        {
            LogFile.println ("Error getting the type of field " + field +
                             " , in dataSource " + osName + "- " +
                             e.getMessage ());
        }
        return fieldType;
    }

    /**
     * This method validates the Filter string specified by the user. It can be
     * used by any of the Filtereditors, to ensure that the users have entered
     * valid Filter strings. A query string is built in this method and is
     * passed on to the Server, where it is processed and a result is returned.
     *
     * @param filter The filter entered by a user in any Filtereditor
     * @param dataSource The name of the DataSource
     * @return true if it is a Valid Filter, else return false
     */
    public static boolean validateFilter (String filter, String dataSource)
    {
        boolean isValid = false;

        boolean serverValidateFilter = Boolean.getBoolean (
                SERVER_VALIDATED_FILTER_PROPERTY);

        if (!serverValidateFilter)
        {

            //the user doesn't want their filter validated.
            isValid = true;
        }
        else if (filter == null
                 || "".equals (filter) || filter.matches ("\\s+"))
        {

            //the filter is blank.
            isValid = true;
        }
        else
        {
            NCWDataSourceFactory dsf = NCWDataSourceFactory.getInstance ();
            NCWDataSource os = null;
            try
            {
                if (dataSource == null || "".equals (dataSource) ||
                    dsf.getDataSource (dataSource) == null)
                {
                    os = dsf.getDefaultDataSource ();
                }
                else
                {
                    os = dsf.getDataSource (dataSource);
                }
                if (!filter.equals (stripSemiColon (filter)))
                {
                    //the filter holds more than one statement.
                    LogFile.println (MSG_BAD_FILTER + "'" + filter + "'");
                    return false;
                }
                StringBuffer queryBuffer = new StringBuffer (
                        "select max(Severity) from alerts.status");
                if (filter != null && !"".equals (filter))
                {
                    queryBuffer.append (" where  ( " + filter + " ) ");
                }
                queryBuffer.append (";");

                queryBuffer.toString ();
                NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest (
                        queryBuffer.toString ());

                NCWSimpleSQLQueryResult result =
                        (NCWSimpleSQLQueryResult) os.doQuery (request);

                if (result.getStatus () == 0)
                {
                    //The filter is valid for this particular datasource.
                    isValid = true;
                }
                else
                {
                    LogFile.println (MSG_BAD_FILTER + "'" + filter + "'");
                }
            }
            catch (Exception e)
            {
                //The database couldn't find the filter or the filter is bad.
                isValid = false;
            }
            catch (Throwable t)
            {
                isValid = false;
                Utility.printStackTrace (t);
            }
        }
        return isValid;
    }

}
