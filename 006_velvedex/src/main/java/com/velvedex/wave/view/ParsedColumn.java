/*
 * Holds one parsed line of a view definition: the type word before the parenthesis and a table of
 * name/value attributes. The field and title attributes are copied out at construction. One
 * constructor parses text such as column(field="Node",title="Node, Host"), and the other takes a
 * ready table. getWritable writes a column back as text, but only its field and title.
 */
package com.velvedex.wave.view;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ParsedColumn
{
    String objtype;

    Hashtable nvp;

    String fieldname;
    String title;

    public ParsedColumn(String s, Hashtable h)
    {
        objtype = s;
        nvp = h;

        fieldname = getStringAttrib("field", null);
        title = getStringAttrib("title", null);
    }

    // Parses a line of the form type(name=value,name="value",...)
    public ParsedColumn(String s)
    {
        // A line without "(" is rejected; the last character is then dropped unchecked as the
        // assumed closing parenthesis.
        int i = s.indexOf("(");
        int l = s.length();

        if(i == -1)
        {
            System.out.println("Bad column <" + s + ">");
            throw new RuntimeException("Bad column:" + s);
        }

        objtype = s.substring(0, i);

        String props = s.substring(i + 1, l - 1);

        // Commas come back as tokens, so a comma inside quotes can be joined back into its value.
        StringTokenizer tmp = new StringTokenizer(props, ",", true);

        // Empty parentheses give no tokens and are rejected.
        if(tmp.countTokens() < 1)
            throw new RuntimeException("Bad view column:" + s);

        nvp = new Hashtable();
        while(tmp.hasMoreTokens())
        {
            String seg = tmp.nextToken();
            if(seg.equals(","))
                continue;

            // A quoted value may hold commas; join tokens until its closing quote.
            int q = seg.indexOf("=") + 1;
            // For title="Node, Host" the tokens title="Node, "," and " Host"" are joined until the
            // last character matches the opening quote. The length test keeps joining when the
            // token is only title=" and its last character is that quote.
            if(q > 0 && q < seg.length() && (seg.charAt(q) == '"' || seg.charAt(q) == '\''))
                while((seg.length() == q + 1 || seg.charAt(seg.length() - 1) != seg.charAt(q)) && tmp.hasMoreTokens())
                    seg = seg + tmp.nextToken();

            // A segment without "=" gives n = -1, and substring throws
            // StringIndexOutOfBoundsException.
            int n = seg.indexOf("=");
            String name = seg.substring(0, n);
            String val = seg.substring(n + 1);

            // If the outer substring dropped a character other than ")", such as a trailing
            // carriage return, the ")" is still on the last value and is removed here.
            if(val.endsWith(")"))
                val = val.substring(0, val.length() - 1);

            if((val.startsWith("\"") && val.endsWith("\"")) || (val.startsWith("'") && val.endsWith("'")))
                val = val.substring(1, val.length() - 1);

            // A repeated name keeps its last value.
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
        String v = (String) nvp.get(name);
        if(v == null)
            return def;

        return v;
    }

    /**
     * Returns the default when the attribute is missing or is not a valid int.
     */
    int getIntAttrib(String name, int val)
    {
        String v = (String) nvp.get(name);
        if(v == null)
            return val;

        try
        {
            return Integer.parseInt(v);
        }
        catch(NumberFormatException nfe)
        {
            return val;
        }
    }

    String getWritable()
    {
        String out = new String();

        out = "column(field=\"" + getFieldName() + "\",title=\"" + getTitle() + "\")\n";
        return out;
    }
}
