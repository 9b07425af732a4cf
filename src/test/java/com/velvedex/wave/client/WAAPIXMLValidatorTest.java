/*
 * Runs WAAPIXMLValidator.validateXML on request strings whose DOCTYPE names the shipped DTD by
 * file URI, expecting either no exception or a SAXParseException giving the faulty line.
 */
package com.velvedex.wave.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * The request check the client runs before sending: a request file with the DOCTYPE the client
 * inserts, naming the DTD the web application ships.
 */
public class WAAPIXMLValidatorTest
{
    /**
     * Taken from the build's basedir property, else the current directory.
     */
    private static final File BASE = new File(System.getProperty("basedir", "."));

    private static String request(String body)
    {
        // A file URI, so the parser reads the DTD straight from the working tree with no server
        // running.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE methodCall SYSTEM \""
            + new File(BASE, "src/main/webapp/public/waapi/waapi.dtd").toURI() + "\">" + body;
    }

    @Test
    public void exampleRequestIsValid() throws Exception
    {
        String example = new String(Files.readAllBytes(new File(BASE, "etc/waapi-example.xml").toPath()), "UTF-8");
        // Drops the example's own XML declaration, everything up to "?>", since request() adds one
        // before the DOCTYPE.
        new WAAPIXMLValidator().validateXML(request(example.substring(example.indexOf("?>") + 2)));
    }

    @Test
    public void methodWithoutNameIsRefusedWithItsLine() throws Exception
    {
        try
        {
            new WAAPIXMLValidator().validateXML(request("<methodCall>\n<method methodName=\"user.getList\"/>\n"
                + "<method><user name=\"a\"/></method>\n</methodCall>"));
            fail("accepted");
        }
        catch (SAXParseException e)
        {
            assertEquals(3, e.getLineNumber());
        }
    }
}
