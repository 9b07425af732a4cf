package com.velvedex.ncoweb.nova;

import com.velvedex.ncoweb.nova.utils.XMLLoader;

import java.io.Reader;

import org.xml.sax.SAXException;

/**
 * Reads a Nova from text in either format, told apart by the first character that is not
 * whitespace: "<" starts XML (XMLDataParser), a type name or "{", after any "#" comment lines, starts WAVE data text
 * (WAVEDataParser). Anything else is an UnknownFormatException.
 */
public class Parser
{
    public Nova parseReader(Reader reader) throws UnknownFormatException, ParseException
    {
        String text = WAVEDataParser.readAll(reader);
        String start = text.trim();
        if (start.startsWith("<"))
        {
            try
            {
                return new XMLDataParser(XMLLoader.DEFAULT_XML_PARSER).parseString(text);
            }
            catch (SAXException e)
            {
                throw new ParseException(e.toString());
            }
        }
        String data = start;
        while (data.startsWith("#"))
            data = (data.indexOf('\n') < 0) ? "" : data.substring(data.indexOf('\n') + 1).trim();
        if (data.length() > 0 && (data.charAt(0) == '{' || Character.isLetterOrDigit(data.charAt(0))))
            return new WAVEDataParser().parseString(text);
        throw new UnknownFormatException("Text is neither XML nor WAVE data");
    }
}
