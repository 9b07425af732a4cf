/*
 * Builds a Nova tree with SAX. Each parse call creates a new reader from the class name and a new
 * handler, so an instance holds only the class name. The handler keeps a stack of open Novas: each
 * start tag attaches its Nova to the top of the stack and pushes it, and each end tag pops.
 * Nesting therefore follows the element nesting. A fatal error ends the parse with a SAXException;
 * DefaultHandler ignores non-fatal errors and warnings.
 */
package com.velvedex.ncoweb.nova;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads XML into a Nova tree through the named SAX parser: each element becomes a Nova of the
 * element's name, its attributes String properties and its child elements child Novas. Text
 * content is not kept. The Nova of the document element is returned.
 */
public class XMLDataParser
{
    protected String _parserClass;

    public XMLDataParser(String parserClass)
    {
        _parserClass = parserClass;
    }

    public Nova parseInputStream(InputStream in) throws ParseException, SAXException, IOException
    {
        return parse(new InputSource(in));
    }

    public Nova parseString(String text) throws ParseException, SAXException
    {
        try
        {
            return parse(new InputSource(new StringReader(text)));
        }
        catch (IOException e)
        {
            throw new ParseException(e.toString());
        }
    }

    protected Nova parse(InputSource source) throws ParseException, SAXException, IOException
    {
        // The reader class is loaded by name; if it cannot be created, a SAXException reaches the
        // caller.
        XMLReader reader = XMLReaderFactory.createXMLReader(_parserClass);
        NovaHandler handler = new NovaHandler();
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
        reader.parse(source);
        if (handler._root == null)
            throw new ParseException("No document element");
        return handler._root;
    }

    private static class NovaHandler extends DefaultHandler
    {
        Nova _root;
        Stack _open = new Stack();

        public void startElement(String uri, String localName, String qName, Attributes atts)
        {
            // The type is the qualified name, so a prefix stays in it, as in "a:item". Attribute
            // names are qualified names too.
            Nova nova = new Nova(qName);
            for (int i = 0; i < atts.getLength(); i++)
                nova.setProperty(atts.getQName(i), atts.getValue(i));
            // An empty stack means this is the document element, which becomes the returned root.
            if (_open.isEmpty())
                _root = nova;
            else
                ((Nova)_open.peek()).addNova(nova);
            _open.push(nova);
        }

        public void endElement(String uri, String localName, String qName)
        {
            _open.pop();
        }

        public void fatalError(org.xml.sax.SAXParseException e) throws SAXException
        {
            // Rethrowing stops the parse, and the caller receives the SAXParseException.
            throw e;
        }
    }
}
