/*
 * Reads a file by name into a Nova: opens a file stream, parses it with an XMLDataParser built
 * from the default parser class name, then closes the stream.
 */
package com.velvedex.ncoweb.nova.utils;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.XMLDataParser;

import java.io.FileInputStream;
import java.io.InputStream;

public class XMLLoader
{
  public static final String DEFAULT_XML_PARSER = "org.apache.xerces.parsers.SAXParser";


  public static Nova getNovaFromXMLFile(String fileName)
      throws Exception
  {
    XMLDataParser xmlParser = null;
    InputStream fileIn = null;
    Nova nova = null;

    fileIn = new FileInputStream(fileName);

    xmlParser = new XMLDataParser(DEFAULT_XML_PARSER);
    nova = xmlParser.parseInputStream(fileIn);
    fileIn.close();
    return nova;
  }

}
