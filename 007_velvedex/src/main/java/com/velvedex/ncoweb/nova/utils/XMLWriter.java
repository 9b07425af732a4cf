/*
 * Serializes a Nova tree into an XML string. getXML writes the XML declaration, an optional
 * doctype and an optional stylesheet instruction, then dumpNova recurses through the children. The
 * stylesheet is kept as state by setStyleSheet, so it must be set before getXML and applies to
 * every later call.
 */
package com.velvedex.ncoweb.nova.utils;

import com.velvedex.ncoweb.nova.Nova;

import java.text.MessageFormat;
import java.util.Enumeration;

public class XMLWriter
{
    private String _VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private String _styleSheet = null;
    private String _ssBase = "<?xml-stylesheet type=\"text/xsl\" href=\"\\{0}\" ?>\n";

    public void setStyleSheet(String styleSheet)
    {
	Object[] args =
	{ styleSheet };
	// Formatted once here so getXML only appends the finished instruction; calling this again
	// replaces it.
	_styleSheet = MessageFormat.format(_ssBase, args);
    }

    public String getXML(Nova nova, String docType)
    {
	StringBuffer sb = new StringBuffer(_VERSION);

	// The doctype is appended as given with no newline, so the caller supplies its own line break.
	if (docType != null)
	{
	    sb.append(docType);
	}

	if (_styleSheet != null)
	{
	    sb.append(_styleSheet);
	}

	dumpNova(nova, sb, "");

	return sb.toString();
    }

    /**
     * Writes one element per Nova with each child one tab deeper. Property values are written with
     * toString() and XML-escaped.
     */
    protected void dumpNova(Nova nova, StringBuffer sb, String indent)
    {
	sb.append(indent);
	sb.append(new StringBuffer().append("<")
			   .append(nova.getType())
			   .toString());

	for (Enumeration e = nova.getPropertyNames(); e.hasMoreElements(); )
	{
	    // The try is per property, so one failing property prints a trace and the loop moves on to
	    // the next.
	    try
	    {
		String prop = (String) e.nextElement();

		sb
		    .append(new StringBuffer().append(" ")
				  .append(prop)
				  .append("=\"")
				  .toString());

		sb
		    .append(new StringBuffer().append(escape(nova.getProperty(prop)
				  .toString()))
				  .append("\"")
				  .toString());

	    }
	    catch (Exception ex)
	    {
		ex.printStackTrace();
	    }
	}

	sb.append(">\n");

	// A root's grandchild gets indent "\t\t", one tab per level.
	for (int i = 0; i < nova.getNovaCount(); i++)
	{
	    Nova child = nova.getNovaAt(i);

	    dumpNova(child,
		     sb,
		     new StringBuffer().append(indent)
			     .append("\t")
			     .toString());
	}

	sb
	    .append(new StringBuffer().append(indent)
			   .append("</")
			   .append(nova.getType())
			   .append(">\n")
			   .toString());
    }

    private static String escape(String s)
    {
	// The input length is only the initial capacity, and the buffer grows when entities expand.
	StringBuffer out = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);
	    switch (c)
	    {
		case '&': out.append("&amp;"); break;
		case '<': out.append("&lt;"); break;
		case '>': out.append("&gt;"); break;
		case '"': out.append("&quot;"); break;
		case '\'': out.append("&apos;"); break;
		default: out.append(c);
	    }
	}
	return out.toString();
    }
}
