package com.velvedex.wave.client;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks a WAAPI request against the request DTD its DOCTYPE names (the server's waapi.dtd)
 * before anything is sent. A request that is not well formed or not valid throws a
 * SAXParseException with the line of the fault.
 */
public class WAAPIXMLValidator
{
    public void validateXML(String request)
        throws ParserConfigurationException, SAXException, IOException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(request)), new DefaultHandler()
        {
            public void error(SAXParseException e) throws SAXException
            {
                throw e;
            }
        });
    }
}
