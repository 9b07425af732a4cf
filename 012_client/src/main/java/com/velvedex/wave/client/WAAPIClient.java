/*
 * Command-line client that reads a file of WAAPI requests, checks it with WAAPIXMLValidator, turns
 * each request into an XML-RPC methodCall string and sends the strings one by one to the server
 * with basic authentication. start drives the run: it prepares and checks the XML, starts the
 * MyTimer watchdog, calls handleRequest, and then exits with code 0, or with 1 after a reported
 * failure. handleRequest gets its request strings from convertToXMLRpcReq, processNova and
 * processGrandChildren, then prints each result and a summary. All output goes through print,
 * which writes to the file given to the constructor or else to standard output.
 */
package com.velvedex.wave.client;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncoweb.nova.XMLDataParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlrpc.Base64;
import org.apache.xmlrpc.MyXmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WAAPIClient
{
  /**
   * Writer for the output file, opened in append mode; it stays null when no path was given or the
   * file could not be opened, and print then writes to standard output.
   */
  private PrintWriter pw;

  /**
   * Platform line separator, which print writes before a message.
   */
  private static String ln = System.getProperty("line.separator");

  /**
   * outpath must not be null; an empty string selects standard output.
   */
  public WAAPIClient(String outpath)
  {
    if (outpath.length() > 0)
    {
      try
      {
        pw = new PrintWriter(new FileWriter(outpath, true));
        pw.flush();
      }
      catch (IOException ioe)
      {
        com.velvedex.wave.utility.Utility.debug(5, "WAAPIClient: Error writing output to " + outpath);
      }
    }
 }

  /**
   * The separator is written before the message, so each message begins on a new line and
   * print("", true) only ends the previous line; the writer is flushed after every call so no
   * output is left in the buffer when System.exit ends the JVM.
   */
  private void print
            ( String message
            , boolean newline
            )
  {
    if (pw != null)
    {
      if (newline)
      {
        pw.print(ln);
      }
      pw.print(message);
      pw.flush();
    }
    else
    {
      if (newline)
        System.out.println();
      System.out.print(message);
    }
  }

  public void start
            ( String url
            , String username
            , String pwd
            , String requestFile
            , String timeout
            )
  {
    try
    {
      String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      String doctype = new StringBuffer().append("<!DOCTYPE methodCall SYSTEM \"")
                                         .append(url.substring(0, url.indexOf("/public/AutoAdmin/xmlrpc/")))
                                         .append("/public/waapi.dtd\">")
                                         .toString();

      byte[] byteContent = Utility.getUTF8EncodedFileContent(requestFile, System.getProperty("file.encoding"));
      String strContent = new String(byteContent, "UTF-8");

      // An existing XML declaration is kept and the DOCTYPE is inserted right after its "?>";
      // without one, a UTF-8 declaration and the DOCTYPE are put in front.
      if (strContent.startsWith("<?xml"))
      {
        int idxDeclar = strContent.indexOf("?>") + 2;
        strContent = new StringBuffer().append(strContent.substring(0, idxDeclar))
                                       .append(doctype)
                                       .append(strContent.substring(idxDeclar))
                                       .toString();
      }
      else
      {
        strContent = new StringBuffer().append(declaration)
                                       .append(doctype)
                                       .append(strContent)
                                       .toString();
      }


      // Validation runs before the timer starts, so its duration does not count against timeout.
      WAAPIXMLValidator validator = new WAAPIXMLValidator();
      validator.validateXML(strContent);

      // The watchdog ends the whole JVM with exit code 1 if the requests are not done in time;
      // timeout is in seconds.
      MyTimer mt = new MyTimer(Long.valueOf(timeout).longValue() * 1000);
      mt.start();

      handleRequest(url, username, pwd, strContent);
      // Exiting here ends the JVM before the timer can fire.
      System.exit(0);
    }
    catch (FileNotFoundException x)
    {
      print("WAAPIClient: File is not found - "+ x.getMessage(), true);
      print("", true);
      LogFile.println("File is not found - "+ x.getMessage());
    }
    catch (IOException x)
    {
      print("WAAPIClient: IO Error - "+ x.getMessage(), true);
      print("", true);
      LogFile.println("IO Error - "+ x.getMessage());
    }
    catch (NumberFormatException n)
    {
      // Long.valueOf rejects a timeout that is not a number with NumberFormatException, which
      // leads here.
      print("WAAPIClient: Invalide timeout - " +timeout, true);
      print("", true);
      LogFile.println("Invalide timeout - " +timeout);
    }
    catch (SAXParseException spe)
    {
      // SAXParseException is caught before the general SAXException because it is a subclass, and
      // Java requires the more specific handler to come first.
      print("WAAPIClient: Invalid XML - line "+ (spe.getLineNumber() - 1) + ". " + spe.getMessage(), true);
      print("", true);

      LogFile.println("Invalid XML - line "+ (spe.getLineNumber() - 1) + ". " + spe.getMessage());
    }
    catch (ParserConfigurationException pce)
    {
      print("WAAPIClient: Invalid XML - Error configuring parser " + pce.getMessage(), true);
      print("", true);
      LogFile.println("Invalid XML - Error configuring parser " + pce.getMessage());
    }
    catch (org.xml.sax.SAXException sxe)
    {
      print("WAAPIClient: Invalid XML - SAX error " + sxe.getMessage(), true);
      print("", true);
      LogFile.println("Invalid XML - SAX error " + sxe.getMessage());
    }
    catch (ParseException spe)
    {
      print("WAAPIClient: Invalid XML - " + spe.getMessage(), true);
      print("", true);
      LogFile.println("Invalid XML - " + spe.getMessage());
    }
    catch (NoSuchItemException n)
    {
      // A required property that is missing from the request tree, such as useSmartPageCommands
      // for cgi.registerCGI, ends up here.
      print("WAAPIClient: Parsing error - " +n.getMessage(), true);
      print("", true);
      LogFile.println("Parsing error - " +n.getMessage());
    }
    // Every failure path ends with exit code 1, which also stops the timer thread.
    System.exit(1);

  }


  /**
   * Sends each built methodCall in order and sorts the reply text: a result containing "Error" is
   * collected for the error report; "shut down" counts as executed and ends the run; "Permission
   * denied" or "Login failed" ends the run without counting; and any other non-empty result is
   * printed and counted.
   */
  private void handleRequest
            ( String url
            , String username
            , String pwd
            , String strContent
            )
            throws IOException, SAXException, ParseException, NoSuchItemException
  {
    print(Utility.appendStars(), true);
    print("WAAPIClient: Request sent to server on "+ url.substring(0, url.indexOf("public")) +"...", true);
    print(new Date().toString(), true);

    MyXmlRpcClient client = new MyXmlRpcClient(url);
    // passes username and password to the server
    client.setBasicAuthentication(username, pwd);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    InputStream is = new ByteArrayInputStream(strContent.getBytes("UTF-8"));

    Vector xmlrpcReqV = convertToXMLRpcReq(is);

    StringBuffer errBuffer = new StringBuffer();
    String result = null;
    String error = "Error";

    int counter = 0;
    int errcounter = 0;

    for (int i = 0; i < xmlrpcReqV.size(); i++)
    {
      String methodName = "";

      try
      {
        String reqStr = xmlrpcReqV.get(i).toString();

        String name = "<methodName>";
        // The method name is cut out of the request string between the first <methodName> and
        // </methodName> tags that processNova wrote.
        methodName = reqStr.substring(reqStr.indexOf(name) + name.length(),
          reqStr.indexOf("</methodName>"));

        // methods that are not applicable in webtop
        if (methodName.startsWith("user.addAllOSUsers") ||
          methodName.startsWith("user.deleteUser") ||
          methodName.startsWith("server.shutdown") ||
          methodName.startsWith("session.removeNamedUser") ||
          methodName.startsWith("acl.createACL") ||
          methodName.startsWith("acl.deleteACL") ||
          methodName.startsWith("acl.addUserToACL") ||
          methodName.startsWith("acl.removeUserFromACL") ||
          methodName.startsWith("acl.removeUserFromAllACLs") ||
          methodName.startsWith("acl.getList") ||
          methodName.startsWith("user.changePassword"))
        {
          // A refused method ends the loop, so the requests after it in the file are not sent
          // either; matching uses startsWith, so any name that begins with a listed entry is
          // refused.
          Object[] args = { methodName};
          String msg = MessageFormat.format(Utility.NOTAPPLICABLE, args);

          print(Utility.appendStars(), true);
          print("WAAPIClient: "+ msg, true);
          LogFile.println(msg);
          break;
        }

        result = (String)client.execute(reqStr);

        if (result.length() != 0)
        {
          if (result.indexOf(error) != -1)
          {
            // The first five characters of the result, the length of "Error", are dropped before
            // it is added to the report.
            errBuffer.append("\n\nMethod '"+ methodName +"' returned:"+ result.substring(error.length()));
            ++errcounter;
          }
          else if (result.indexOf("shut down") != -1)
          {
            print(Utility.appendStars(), true);
            print("WAAPIClient: "+ result, true);

            // After a reply containing "shut down", the remaining requests are skipped, and this
            // note is printed only when such requests exist.
            if (i+1 < xmlrpcReqV.size())
            {
              print("WAAPIClient: Method after \"server.shutdown\" cannot be executed.", true);
              LogFile.println("Method after \"server.shutdown\" cannot be executed.");
            }
            ++counter;
            break;
          }
          else if (result.indexOf("Permission denied") != -1 ||
                   result.indexOf("Login failed") != -1)
          {
            print(Utility.appendStars(), true);
            print("WAAPIClient: "+ result, true);
            LogFile.println(result);
            // An authentication reply ends the run without adding to counter or to the error
            // report.
            break;
          }
          else
          {
            print(result, true);
            ++counter;
          }
        }
        else // empty result counts as a successful execution
        {
          ++counter;
        }
      }
      catch (XmlRpcException xe)
      {
        // Exception text goes into the report without the blank-line prefix and without raising
        // errcounter, so the printed count covers only replies containing "Error".
        errBuffer.append(methodName +": "+ xe.getMessage());

        LogFile.println("XmlRpc Exception: "+ methodName +": "+ xe.getMessage());
      }
    }

    if (errBuffer.length() != 0)
    {
      String err = "WAAPIClient: "+ errcounter;

      // A count of 0 or 1 takes the singular word; 0 occurs when only exception text filled
      // errBuffer.
      if (errcounter < 2)
        err += " method ";
      else
        err += " methods ";

      err += "returned errors during execution:";

      print(Utility.appendStars(), true);
      print(err + errBuffer.toString(), true);
    }

    // Builds the summary line, for example "WAAPIClient: 3 methods were fully executed."
    String sum = "WAAPIClient: "+ counter;

    if (counter < 2)
      sum += " method was ";
    else
      sum += " methods were ";

    sum += "fully executed.";

    print(Utility.appendStars(), true);
    print(sum, true);
    print("", true);
 }

  /**
   * Parses the UTF-8 request bytes into a Nova tree with XMLDataParser, naming the Xerces SAX
   * parser class, and hands the tree to processNova.
   */
  private Vector convertToXMLRpcReq(InputStream is)
          throws SAXException, ParseException, NoSuchItemException, IOException
  {
    com.velvedex.ncoweb.nova.XMLDataParser xdp =
        new com.velvedex.ncoweb.nova.XMLDataParser("org.apache.xerces.parsers.SAXParser");

    com.velvedex.ncoweb.nova.Nova nova = xdp.parseInputStream(is);

    return processNova(nova);
  }

  /**
   * Each direct child of the root becomes one methodCall string whose single parameter is an
   * array. For methodName "x.y" with one grandchild, the result is
   * <methodCall><methodName>x.y</methodName><params><param><value><array><data><value>...</value></data></array></value></param></params></methodCall>.
   * The method name comes from the child's methodName property and is inserted without escaping.
   */
  private Vector processNova(com.velvedex.ncoweb.nova.Nova nova)
          throws NoSuchItemException, IOException
  {
    com.velvedex.ncoweb.nova.Nova tmpNova = null;
    java.util.Enumeration children = nova.getNova();

    StringBuffer reqBuffer = new StringBuffer();
    Vector reqV = new Vector();
    String methodName = "";
    Vector methods = new Vector();

    while (children.hasMoreElements())
    {
      tmpNova = (com.velvedex.ncoweb.nova.Nova)children.nextElement();
      reqBuffer.append("<methodCall><methodName>");
      methodName = (String)tmpNova.getProperty("methodName");
      reqBuffer.append(methodName);
      reqBuffer.append("</methodName><params><param><value><array><data>");

      methods = processGrandChildren(tmpNova, methodName);
      for (int i = 0; i < methods.size(); i++)
      {
        reqBuffer.append(methods.get(i));
      }

      reqBuffer.append("</data></array></value></param></params></methodCall>");
      // The buffer is emptied after each request, so one StringBuffer serves all the children.
      reqV.add(reqBuffer.toString());
      /* releases buffer */
      reqBuffer.delete(0, reqBuffer.toString().length());
    }
    return reqV;
  }

  /**
   * Builds one <value> fragment per child of nova, in document order, shaped by method. File and
   * cgi methods send an array of string fields followed by optional Base64 file content. Resource
   * methods send the map name and a nested array of name and content pairs. All other methods send
   * the child serialized by WAVEDataStorer as an escaped string.
   */
  private Vector processGrandChildren
            ( com.velvedex.ncoweb.nova.Nova nova
            , String method
            )
            throws NoSuchItemException, IOException
  {
    com.velvedex.ncoweb.nova.Nova tmpNova2 = null;
    java.util.Enumeration children2 = nova.getNova();

    StringBuffer reqBuffer = new StringBuffer();
    Vector reqV = new Vector();

    String fileName = null;
    String toDir = null;
    String cgiName = null;
    String acl = null;
    String useSmartCommand = null;
    char[] fileContent = null;

    while (children2.hasMoreElements())
    {
      tmpNova2 = (com.velvedex.ncoweb.nova.Nova)children2.nextElement();
      reqBuffer.append("<value>");

      if (!method.equals("file.addFile") &&
          !method.equals("file.createOrReplaceFile") &&
          !method.equals("cgi.registerCGI") &&
          !method.equals("cgi.createOrReplaceCGI") &&
          !method.equals("cgi.modifyCGI"))
      {
        if (method.equals("resource.addResource") ||
            method.equals("resource.createOrReplaceResource"))
        {
          // Resource requests: the mapName string is followed by one array that holds a [name,
          // base64 content] pair for each grandchild, where each name is also the local path the
          // content is read from.
          toDir = (String)tmpNova2.getProperty("mapName");
          reqBuffer.append("<array><data>");
          reqBuffer.append(buildSubString(toDir));

          com.velvedex.ncoweb.nova.Nova tmpNova3 = null;
          java.util.Enumeration children3 = null;

          reqBuffer.append("<value><array><data>");

          children3 = tmpNova2.getNova();

          StringBuffer subReqBuffer = new StringBuffer();

          while (children3.hasMoreElements())
          {
            tmpNova3 = (com.velvedex.ncoweb.nova.Nova)children3.nextElement();
            fileName = (String)tmpNova3.getProperty("name");

            // to get fileContent (Base64 encoded)
            fileContent = Base64.encode(getFileContent(fileName));

            subReqBuffer.append("<value><array><data>");
            subReqBuffer.append(buildSubString(fileName));
            subReqBuffer.append(buildSubBinary(fileContent));
            subReqBuffer.append("</data></array></value>");

            // Appending 'subReqBuffer' to 'reqBuffer' for one-time XML processing request
            reqBuffer.append(subReqBuffer.toString());
            /* releases buffer */
            subReqBuffer.delete(0, subReqBuffer.toString().length());
          }

          reqBuffer.append("</data></array></value>");
          // End the outer-most <Array> tag
          reqBuffer.append("</data></array>");
        }
        else
        {
          // Other methods: the child is serialized to text by WAVEDataStorer and sent as one
          // XML-RPC string.
          WAVEDataStorer ws = new WAVEDataStorer();
          reqBuffer.append("<string>");
          String str = ws.storeString(tmpNova2);
          // Ampersands are escaped before angle brackets so the "&" added by "&lt;" and "&gt;" is
          // not escaped again.
          if (str.indexOf("&") != -1)
            str = Utility.replaceString(str, "&", "&amp;");
          if (str.indexOf("<") != -1)
            str = Utility.replaceString(str, "<", "&lt;");
          if (str.indexOf(">") != -1)
            str = Utility.replaceString(str, ">", "&gt;");
          reqBuffer.append(str);
          reqBuffer.append("</string>");
        }
      }
      else
      {
        if (method.equals("file.addFile") ||
            method.equals("file.createOrReplaceFile"))
        {
          toDir = (String)tmpNova2.getProperty("toDir");
        }
        else
        {
          cgiName = (String)tmpNova2.getProperty("name");
          acl = (String)tmpNova2.getProperty("acl");
          if (method.equals("cgi.modifyCGI"))
          {
            // To get property from optional argument
            try
            {
              // For cgi.modifyCGI, useSmartPageCommands is optional and defaults to an empty
              // string; for registerCGI and createOrReplaceCGI, its absence throws
              // NoSuchItemException up to start.
              useSmartCommand = (String)tmpNova2.getProperty("useSmartPageCommands");
            }
            catch (NoSuchItemException ne)
            {
              useSmartCommand = "";
            }
          }
          else
          {
            useSmartCommand = (String)tmpNova2.getProperty("useSmartPageCommands");
          }
        }

        fileName = (String)tmpNova2.getProperty("fileName");
        reqBuffer.append("<array><data>");

        if (method.equals("file.addFile") ||
            method.equals("file.createOrReplaceFile"))
        {
          // Field order: file methods send toDir, fileName, then content; cgi methods send name,
          // acl, useSmartPageCommands, fileName, then content.
          reqBuffer.append(buildSubString(toDir));
        }
        else
        {
          reqBuffer.append(buildSubString(cgiName));
          reqBuffer.append(buildSubString(acl));
          reqBuffer.append(buildSubString(useSmartCommand));
        }

        reqBuffer.append(buildSubString(fileName));

        // If fileName is null or empty, it means no file content.
        if (fileName != null && ! fileName.trim().equals(""))
        {
          // A null or blank fileName sends only the string fields, with no base64 element.
          fileContent = Base64.encode(getFileContent(fileName));
          reqBuffer.append(buildSubBinary(fileContent));
        }
        reqBuffer.append("</data></array>");
      }
      reqBuffer.append("</value>");
      reqV.add(reqBuffer.toString());
      /* releases buffer */
      reqBuffer.delete(0, reqBuffer.toString().length());
    }
    return reqV;
  }

  /**
   * Wraps str in a string value without escaping it, so the caller's text is inserted as it
   * stands; a null str becomes the text "null", as StringBuffer.append does.
   */
  private String buildSubString(String str)
  {
    StringBuffer reqBuffer = new StringBuffer();
    reqBuffer.append("<value><string>");
    reqBuffer.append(str);
    reqBuffer.append("</string></value>");

    return reqBuffer.toString();
  }

  /**
   * Wraps the already Base64-encoded characters in a base64 value; the char array is appended as
   * text.
   */
  private String buildSubBinary(char[] bt)
  {
    StringBuffer reqBuffer = new StringBuffer();
    reqBuffer.append("<value><base64>");
    reqBuffer.append(bt);
    reqBuffer.append("</base64></value>");

    return reqBuffer.toString();
  }

  /**
   * Reads the raw bytes of a file, with no charset conversion, for Base64 encoding; the array is
   * sized from available() and filled by one read call.
   */
  private byte[] getFileContent(String infile)
  throws IOException
  {
    File inF = new File(infile);
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(inF));

    byte[] byteArray = new byte[in.available()];
    in.read(byteArray);

    in.close();

    return byteArray;
  }

  /**
   * Watchdog thread; as an inner class it can use the enclosing client's print, so the timeout
   * notice goes to the same output. After sleepTime milliseconds it prints a notice and exits the
   * JVM with code 1, unless start has already called System.exit.
   */
  class MyTimer extends Thread
  {
    private long sleepTime;
    MyTimer(long sl)
    {
      sleepTime = sl;
    }
    public void run()
    {
      try
      {
        sleep(sleepTime);
        print(Utility.appendStars(), true);
        print("Time out! Could be network problem.", true);
        print("** Configuration data could have been changed! **", true);
        print("", true);
        System.exit(1);
      }
      catch (InterruptedException ie)
      {
        // An interrupt only logs and ends the thread, which leaves the run without a time limit.
        LogFile.println("MyTimer is interrupted"+ ie.getMessage());
      }
    }
 }

}
