package com.velvedex.ncoweb.nova;

import com.velvedex.ncoweb.nova.utils.XMLLoader;

import java.io.Reader;

import org.xml.sax.SAXException;

/**
 * Reads a Nova from text in either format, told apart by the first character that is not
 * whitespace: "<" starts XML (XMLDataParser), a type name or "{" starts WAVE data text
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
        if (start.length() > 0 && (start.charAt(0) == '{' || Character.isLetterOrDigit(start.charAt(0))))
            return new WAVEDataParser().parseString(text);
        throw new UnknownFormatException("Text is neither XML nor WAVE data");
    }
}
