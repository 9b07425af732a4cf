/*
 * Holds one parsed line of a view definition: a type word and a table of name/value attributes.
 * The line is parsed from text such as column(field="Node",title="Host") or built from a prepared
 * table. The field and title values are copied out at construction, so later edits to the table do
 * not change getFieldName or getTitle.
 */
package com.velvedex.wave.view;

import com.velvedex.wave.utility.Utility;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ParsedColumn
{

    String objtype,
           fieldname,
           title;

    Hashtable nvp;

    /**
     * Keeps the caller's table itself, and getAttribs hands back that same object.
     */
    public ParsedColumn(String type, Hashtable attribs)
    {
        objtype = type;
        nvp = attribs;
        fieldname = getStringAttrib("field", null);
        title = getStringAttrib("title", null);
    }

    public ParsedColumn(String text)
    {
        int open = text.indexOf("(");
        int end = text.length();

        if (open == -1)
        {
            Utility.debug(5, "Bad column <" + text + ">");
            throw new RuntimeException("Bad column:" + text);
        }

        objtype = text.substring(0, open);
        // Drops the last character without checking it, on the assumption that it is ')'; the text
        // before the first '(' becomes the type.
        String props = text.substring(open + 1, end - 1);

        // Values are split on commas; a quoted value that contains a comma is joined back
        // together below.
        StringTokenizer tokenizer = new StringTokenizer(props, ",");

        // An empty body such as view() gives no tokens and is rejected.
        if (tokenizer.countTokens() < 1)
        {
            throw new RuntimeException("Bad view column:" + text);
        }

        nvp = new Hashtable();
        while (tokenizer.hasMoreTokens())
        {
            String seg = tokenizer.nextToken();
            int q = seg.indexOf("=") + 1;
            if (q > 0 && (seg.startsWith("\"", q) || seg.startsWith("\'", q)))
            {
                String quote = seg.substring(q, q + 1);
                // Example: title="A, B" splits into title="A and " B". After the opening quote the
                // first part does not end with a quote, so the next token is joined back on,
                // giving title="A, B".
                while (tokenizer.hasMoreTokens() && !seg.substring(q + 1).endsWith(quote) && !seg.substring(q + 1).endsWith(quote + ")"))
                {
                    seg = seg + "," + tokenizer.nextToken();
                }
            }
            // A segment without '=' leaves n at -1, and substring throws
            // StringIndexOutOfBoundsException. Names and values are not trimmed, and a repeated
            // name keeps its last value.
            int n = seg.indexOf("=");

            String name = seg.substring(0, n);
            String val = seg.substring(n + 1);

            if (val.endsWith(")"))
            {
                val = val.substring(0, val.length() - 1);
            }

            if ((val.startsWith("\"") && val.endsWith("\"")) || (val.startsWith("\'") && val.endsWith("\'")))
            {
                val = val.substring(1, val.length() - 1);
            }

            nvp.put(name, val);
        }
        fieldname = getStringAttrib("field", null);
        title = getStringAttrib("title", null);
    }

    String getType()
    {
        return objtype;
    }

    String getTitle()
    {
        return title;
    }

    String getFieldName()
    {
        return fieldname;
    }

    Hashtable getAttribs()
    {
        return nvp;
    }

    String getStringAttrib(String name, String def)
    {
        String value = (String)nvp.get(name);
        if (value == null)
            return def;
        else
            return value;
    }

    /**
     * Falls back to val when the attribute is missing or not an integer: "12" gives 12, "abc"
     * gives val.
     */
    int getIntAttrib(String name, int val)
    {
        String v = (String)nvp.get(name);
        if (v == null)
        {
            return val;
        }
        try
        {
            return Integer.parseInt(v);
        }
        catch (NumberFormatException nfe)
        {
            return val;
        }
    }

    /**
     * Only field and title are written, so other attributes are lost; the output has the form the
     * text constructor parses.
     */
    String getWritable()
    { // used to dump to .view files
        String out = new String();
        out = "column(field=\"" + getFieldName() + "\",title=\"" + getTitle() + "\")\n";
        return out;
    }
}
