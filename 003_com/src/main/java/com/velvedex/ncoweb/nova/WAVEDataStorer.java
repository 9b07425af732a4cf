package com.velvedex.ncoweb.nova;

import java.util.Enumeration;

/**
 * Writes a Nova tree as WAVE data text (see WAVEDataParser): one Nova per line as
 * type(name="value",...), its children in a block "{" ... "}" on the lines below. Values are
 * written with toString() in double quotes, with \ " and newlines escaped.
 */
public class WAVEDataStorer
{
    public String storeString(Nova nova)
    {
        StringBuffer buffer = new StringBuffer();
        store(nova, buffer);
        return buffer.toString();
    }

    protected void store(Nova nova, StringBuffer buffer)
    {
        int start = buffer.length();
        buffer.append(nova.getType());
        Enumeration names = nova.getPropertyNames();
        if (names.hasMoreElements())
        {
            buffer.append('(');
            while (names.hasMoreElements())
            {
                String name = (String)names.nextElement();
                buffer.append(name).append("=\"");
                quote(String.valueOf(nova.getProperty(name, "")), buffer);
                buffer.append('"');
                if (names.hasMoreElements())
                    buffer.append(',');
            }
            buffer.append(')');
        }
        boolean noHeader = buffer.length() == start;
        if (!noHeader)
            buffer.append('\n');
        // a Nova with no type and no properties still needs its block to be read back
        if (nova.getNovaCount() > 0 || noHeader)
        {
            buffer.append("{\n");
            for (int i = 0; i < nova.getNovaCount(); i++)
                store(nova.getNovaAt(i), buffer);
            buffer.append("}\n");
        }
    }

    private static void quote(String value, StringBuffer buffer)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\\' || c == '"')
                buffer.append('\\').append(c);
            else if (c == '\n')
                buffer.append("\\n");
            else
                buffer.append(c);
        }
    }
}
