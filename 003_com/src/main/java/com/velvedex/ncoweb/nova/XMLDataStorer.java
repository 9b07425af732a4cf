/*
 * Writes the declaration, then walks the tree depth-first. The indent grows by two spaces for each
 * level of children. A Nova without children becomes a self-closing element. The encoding
 * parameter only labels the declaration; the characters are written unconverted, so the caller's
 * Writer must use the matching encoding. Type and property names are written unescaped.
 */
package com.velvedex.ncoweb.nova;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Writes a Nova tree as XML (see XMLDataParser): an XML declaration, then one element per Nova
 * with its properties as attributes (values written with toString()), indented by two spaces.
 * The parameter "encoding" names the encoding in the declaration (UTF-8 when not set).
 */
public class XMLDataStorer
{
    protected String _encoding = "UTF-8";

    public void putXMLParameter(String name, String value)
    {
        // Parameters with any other name are ignored.
        if ("encoding".equals(name))
            _encoding = value;
    }

    public String storeString(Nova nova)
    {
        StringWriter writer = new StringWriter();
        try
        {
            storeWriter(nova, writer);
        }
        catch (IOException e)
        {
            // a StringWriter does not fail
        }
        return writer.toString();
    }

    public void storeWriter(Nova nova, Writer writer) throws IOException
    {
        writer.write("<?xml version=\"1.0\" encoding=\"" + _encoding + "\"?>\n");
        store(nova, writer, "");
    }

    protected void store(Nova nova, Writer writer, String indent) throws IOException
    {
        writer.write(indent + "<" + nova.getType());
        for (Enumeration e = nova.getPropertyNames(); e.hasMoreElements(); )
        {
            String name = (String)e.nextElement();
            // Attributes follow property order, and each value's toString is escaped.
            writer.write(" " + name + "=\"" + escape(String.valueOf(nova.getProperty(name, ""))) + "\"");
        }
        // Text content is never written; a Nova with no children ends as "/>".
        if (nova.getNovaCount() == 0)
        {
            writer.write("/>\n");
            return;
        }
        writer.write(">\n");
        for (int i = 0; i < nova.getNovaCount(); i++)
            store(nova.getNovaAt(i), writer, indent + "  ");
        writer.write(indent + "</" + nova.getType() + ">\n");
    }

    private static String escape(String value)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                // Newline, carriage return and tab become character references. Otherwise a
                // reader's attribute normalization would turn them into spaces.
                case '\n': buffer.append("&#10;"); break;
                case '\r': buffer.append("&#13;"); break;
                case '\t': buffer.append("&#9;"); break;
                // All other characters, including non-ASCII ones, are written unchanged.
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
