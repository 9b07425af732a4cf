/*
 * Reads an XML file from disk in one of two ways: through an XMLDataParser built with the Xerces
 * SAX parser class name, returning the parsed Nova, or as UTF-8 text returned as a String. Both
 * methods are static and stateless, open a new FileInputStream on each call, and pass any I/O or
 * parse exception on to the caller.
 */
package com.velvedex.ncoweb.nova.utils;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.XMLDataParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads XML files, either parsed into a Nova or as raw UTF-8 text.
 */
public class XMLLoader
{

  public static final String DEFAULT_XML_PARSER = "org.apache.xerces.parsers.SAXParser";

  public static Nova getNovaFromXMLFile(String fileName) throws Exception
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
  
  public static String getXMLFile(String fileName) throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    InputStream fileIn = new FileInputStream(fileName);
    InputStreamReader inputSt = new InputStreamReader(fileIn, "UTF8");
    Reader reader = new BufferedReader(inputSt);
    int ch;
    // read() returns -1 at end of stream, so the loop appends every decoded character one at a
    // time.
    while ((ch = reader.read()) > -1) 
    {
      buffer.append((char)ch);
    }
    reader.close();
    inputSt.close();
    fileIn.close();    
    return buffer.toString();
  }
}
