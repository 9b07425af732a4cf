/*
 * Reads an XML request file, inserts a DOCTYPE that points at the server's DTD, validates it, and
 * then turns each top-level element into its own XML-RPC methodCall string, sent with basic
 * authentication. start drives a run: it builds the content, validates it, starts the timeout
 * thread and calls handleRequest. handleRequest first builds every request through
 * convertToXMLRpcReq, processNova and processGrandChildren, then sends them in order and tallies
 * the results. All output goes through print, which writes to the appended file when pw is open
 * and to standard out otherwise. start exits with status 0 after handleRequest returns and 1 after
 * a handled error, and the timer thread exits with 1 if it fires first.
 */
package com.velvedex.wave.client;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncoweb.nova.XMLDataParser;
import com.velvedex.wave.utility.LogFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlrpc.Base64;
import org.apache.xmlrpc.MyXmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Sends XML documents to server using XML-RPC.
 */


public class WAAPIClient {

    /**
     * Stays null when the output path is empty or could not be opened; print then falls back to
     * System.out.
     */
    private PrintWriter pw;
    private static String ln
            = System.getProperty("line.separator");


    /**
     * The FileWriter opens in append mode, so earlier runs' output is kept. An empty path leaves
     * pw null, and a null path throws NullPointerException from length().
     */
    public WAAPIClient(String outpath) {
        if (outpath.length() > 0) {
            try {
                pw = new PrintWriter(new FileWriter(outpath, true));
                pw.flush();
            } catch (IOException ioe) {
                System.out.println("WAAPIClient: Error writing output to " + outpath);
            }
        }
    }


    /**
     * The line break is written before the message, not after it, so print("", true) only ends the
     * previous line. Flushing after each call keeps output that was already printed when
     * System.exit ends the process.
     */
    private void print(String message, boolean newline) {
        if (pw != null) {
            if (newline)
                pw.print(ln);
            pw.print(message);
            pw.flush();
        } else {
            if (newline)
                System.out.println();
            System.out.print(message);
        }
    }

    public void start(String url, String username, String pwd, String requestFile, String timeout) {
        try {
            String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            String doctype     = "<!DOCTYPE methodCall SYSTEM \""
                    + url.substring(0, url.indexOf("/AutoAdmin/xmlrpc/"))
                    + "/waapi/waapi.dtd\">";

            // check for declaration to avoid duplicate
            byte[] byteContent = Utility.getFileContent(requestFile);
            String strContent  = new String(byteContent);
            if (strContent.startsWith("<?xml")) {
                // The doctype has to follow the declaration, so it goes in right after the first
                // "?>" rather than at the very front.
                int idxDeclar = strContent.indexOf("?>") + 2;
                strContent = strContent.substring(0, idxDeclar) + doctype + strContent.substring(idxDeclar);
            } else {
                strContent = declaration + doctype + new String(byteContent);
            }
            WAAPIXMLValidator validator = new WAAPIXMLValidator();
            // Validation runs before any network call, so a bad document ends the run before
            // anything is sent. Its failures reach the SAX and parser catch blocks below.
            validator.validateXML(strContent);

            // A timeout of "30" gives 30000 ms. A non-numeric value throws NumberFormatException
            // here, before the timer starts or any request goes out.
            new MyTimer(Long.valueOf(timeout).longValue() * 1000).start();
            // When the timer fires during this call, it exits the process with status 1 while
            // requests may be half applied.
            handleRequest(url, username, pwd, strContent);
            System.exit(0);
        } catch (java.io.IOException x) {
            print("WAAPIClient: IO Error - " + x, true);
            print("", true);
            LogFile.println("IO Error - " + x);
        } catch (NumberFormatException n) {
            print("WAAPIClient: Invalide timeout - " + timeout, true);
            print("", true);
            LogFile.println("Invalide timeout - " + timeout);
        } catch (org.xml.sax.SAXParseException spe) {
            print("WAAPIClient: Invalid XML - line " +
                    (spe.getLineNumber() - 1) + ". " + spe.getMessage(), true);
            print("", true);
            LogFile.println("Invalid XML - line " + (spe.getLineNumber() - 1) +
                    ". " + spe.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException pce) {
            print("WAAPIClient: Invalid XML - Error configuring parser "
                    + pce.getMessage(), true);
            print("", true);
            LogFile.println("Invalid XML - Error configuring parser " + pce.getMessage());
        } catch (org.xml.sax.SAXException sxe) {
            print("WAAPIClient: Invalid XML - SAX error " + sxe.getMessage(), true);
            print("", true);
            LogFile.println("Invalid XML - SAX error " + sxe.getMessage());
        } catch (ParseException spe) {
            print("WAAPIClient: Invalid XML - " + spe.getMessage(), true);
            print("", true);
            LogFile.println("Invalid XML - " + spe.getMessage());
        } catch (NoSuchItemException n) {
            print("WAAPIClient: Parsing error - " + n.getMessage(), true);
            print("", true);
            LogFile.println("Parsing error - " + n.getMessage());
        }
        // Reached on every handled error, so the process exits with status 1 and the timer
        // thread never gets to fire afterwards.
        System.exit(1);
    }


    /**
     * All request strings are built before the first one is sent, so a parse or file error stops
     * the run with nothing sent. counter counts calls that returned empty text, ordinary text or
     * the shutdown notice. errcounter counts replies that contain "Error".
     */
    private void handleRequest(String url, String username,
            String pwd, String strContent) throws IOException, SAXException,
	    ParseException, NoSuchItemException {

        print(Utility.appendStars(), true);
        print("WAAPIClient: Request sent to server on " +
                url.substring(0, url.indexOf("Auto")) + "...", true);
        print(new Date().toString(), true);

        MyXmlRpcClient client = new MyXmlRpcClient(url);
        client.setBasicAuthentication(username, pwd);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = new ByteArrayInputStream(strContent.getBytes());

        Vector xmlrpcReqV = convertToXMLRpcReq(is);
        StringBuffer errBuffer = new StringBuffer();

        Object result = null;
        String error = "Error";
        int i, counter = 0, errcounter = 0;

        for (i = 0; i < xmlrpcReqV.size(); i++) {
            String methodName = "";
            try {
                String reqStr = xmlrpcReqV.get(i).toString();
                String name = "<methodName>";
                // The method name is read back out of the built request and is used only in
                // messages.
                methodName = reqStr.substring(reqStr.indexOf(name) + name.length(), reqStr.indexOf("</methodName>"));

                result = client.execute(reqStr);

                // The reply is cast to String, and a reply of another type would throw
                // ClassCastException. The checks run in order, so a reply that contains both
                // "Error" and "shut down" is treated as an error.
                if (((String) result).length() != 0) {
                    if (((String) result).indexOf(error) != -1) {
                        // The first five characters, the length of "Error", are cut from the reply
                        // wherever "Error" appears in it. So "Error: bad dir" is shown as ": bad
                        // dir".
                        errBuffer.append("\n\nMethod '" + methodName + "' returned:" +
                                ((String) result).substring(error.length()));
                        errcounter++;
                    } else if (((String) result).indexOf("shut down") != -1) {
                        print(Utility.appendStars(), true);
                        print("WAAPIClient: " + (String) result, true);
                        if ((i + 1) < xmlrpcReqV.size()) {
                            print("WAAPIClient: Method after \"server.shutdown\" cannot be executed.", true);
                            LogFile.println("Method after \"server.shutdown\" cannot be executed.");
                        }
                        counter++;
                        break;
                    } else if (((String) result).indexOf("not allowed in") != -1) {
                        print(Utility.appendStars(), true);
                        print("WAAPIClient: " + (String) result, true);
                        LogFile.println((String) result);
                        break;
		    }else{
			print((String) result, true);
			counter++;
			}
                } else {
                    counter++;
                }

            } catch (XmlRpcException xe) {
                // The exception text is added to errBuffer and the log. errcounter is left
                // unchanged, and the loop goes on to the next request.
                errBuffer.append(methodName + ": " + xe.getMessage());
                LogFile.println("XmlRpc Exception: " + methodName + ": " + xe.getMessage());
            }
        }

        // errBuffer may also hold exception text, so this block can print while errcounter is 0.
        // Counts below 2 use the singular "method".
        if (errBuffer.length() != 0) {
            String err = "WAAPIClient: "
                    + errcounter;
            if (errcounter < 2)
                err += " method ";
            else
                err += " methods ";
            err += "returned errors during execution:";

            print(Utility.appendStars(), true);
            print(err + errBuffer.toString(), true);
        }

        // Counts below 2 use the singular wording, so 0 prints as "0 method was fully executed."
        String sum = "WAAPIClient: " + counter;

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
     * Parses the whole document with the Xerces SAX parser into a Nova tree, then converts the
     * tree into request strings.
     */
    private Vector convertToXMLRpcReq(InputStream is) throws SAXException, ParseException,
            NoSuchItemException, IOException {

        XMLDataParser xdp = new XMLDataParser("org.apache.xerces.parsers.SAXParser");
        Nova nova = xdp.parseInputStream(is);

        return processNova(nova);
    }


    /**
     * Each child of the root becomes one methodCall. It is named by the child's methodName
     * property, and its single parameter is an array holding the values built from the child's own
     * children.
     */
    private Vector processNova(Nova nova) throws NoSuchItemException, IOException {
        Nova tmpNova = null;
        Enumeration children = nova.getNova();
        StringBuffer reqBuffer = new StringBuffer();
        Vector reqV = new Vector();
        String methodName = "";
        Vector methods = new Vector();

        while (children.hasMoreElements()) {
            tmpNova = (Nova) children.nextElement();
            reqBuffer.append("<methodCall><methodName>");
            methodName = (String) tmpNova.getProperty("methodName");
            reqBuffer.append(methodName);
            reqBuffer.append("</methodName><params><param><value><array><data>");

            methods = processGrandChildren(tmpNova, methodName);

            for (int i = 0; i < methods.size(); i++) {
                reqBuffer.append(methods.get(i));
            }

            reqBuffer.append("</data></array></value></param></params></methodCall>");
            reqV.add(reqBuffer.toString());

            // The buffer is cleared after each request so the next methodCall does not carry the
            // previous one's text.
            reqBuffer.delete(0, reqBuffer.toString().length());
        }
        return reqV;
    }


    /**
     * Each child becomes one <value>. file.addFile gives [toDir, fileName, file], the CGI methods
     * give [name, acl, useSmartPageCommands, fileName, file], resource.addResource gives [mapName,
     * [[name, file], ...]], and any other method gives one escaped string.
     */
    private Vector processGrandChildren(Nova nova, String method)
            throws NoSuchItemException, IOException {
        Nova tmpNova2 = null;
        Enumeration children2 = nova.getNova();
        StringBuffer reqBuffer = new StringBuffer();
        Vector reqV = new Vector();

        String fileName = null;
        String toDir = null;
        String cgiName = null;
        String acl = null;
        String useSmartCommand =null;
        char[] fileContent = null;

        while (children2.hasMoreElements()) {
            tmpNova2 = (Nova) children2.nextElement();
            reqBuffer.append("<value>");

            if (method.equals("file.addFile") || method.equals("cgi.registerCGI") ||
                    method.equals("cgi.modifyCGI")) {
                if (method.equals("file.addFile")) {
                    toDir = (String) tmpNova2.getProperty("toDir");
                } else {
                    cgiName = (String) tmpNova2.getProperty("name");
                    acl = (String) tmpNova2.getProperty("acl");
                    if (method.equals("cgi.modifyCGI")) {
                        // modifyCGI treats a missing useSmartPageCommands property as an empty
                        // string. registerCGI lets the NoSuchItemException propagate, and start
                        // reports it as a parsing error.
                        try {
                            useSmartCommand = (String) tmpNova2.getProperty("useSmartPageCommands");
                        } catch (NoSuchItemException ne) {
                            useSmartCommand = "";
                        }
                    } else {
                        useSmartCommand = (String) tmpNova2.getProperty("useSmartPageCommands");
                    }
                }

                fileName = (String) tmpNova2.getProperty("fileName");
		
		reqBuffer.append("<array><data>");
                if (method.equals("file.addFile")) {
                    reqBuffer.append(buildSubString(toDir));
                } else {
                    reqBuffer.append(buildSubString(cgiName));
                    reqBuffer.append(buildSubString(acl));
                    reqBuffer.append(buildSubString(useSmartCommand)); 
                }
		reqBuffer.append(buildSubString(fileName));
		
		// A blank or null fileName sends no base64 value, so the array is one element shorter. The
		// name value is still sent, and a null name appears as the text "null".
		if ( fileName != null && !fileName.trim().equals("") ) {
			// The file is read whole into memory and Base64-encoded, so a missing file fails the
			// entire run with an IO error.
			fileContent = Base64.encode(getFileContent(fileName));
			reqBuffer.append(buildSubBinary(fileContent));
		}
                reqBuffer.append("</data></array>");
            } else if (method.equals("resource.addResource")) {
                toDir = (String) tmpNova2.getProperty("mapName");
                reqBuffer.append("<array><data>");
                reqBuffer.append(buildSubString(toDir));
                Nova tmpNova3 = null;
                reqBuffer.append("<value><array><data>");
                Enumeration children3 = tmpNova2.getNova();
                StringBuffer subReqBuffer = new StringBuffer();
                while (children3.hasMoreElements()) {
                    tmpNova3 = (Nova) children3.nextElement();
                    fileName = (String) tmpNova3.getProperty("name");
                    // Each resource file is read and encoded the same way; the mapName string is
                    // followed by a nested array of name and content pairs.
                    fileContent = Base64.encode(getFileContent(fileName));
                    subReqBuffer.append("<value><array><data>");
                    subReqBuffer.append(buildSubString(fileName));
                    subReqBuffer.append(buildSubBinary(fileContent));
                    subReqBuffer.append("</data></array></value>");
                    reqBuffer.append(subReqBuffer.toString());

                    // Cleared after each entry, because subReqBuffer is appended to reqBuffer in
                    // full on every pass.
                    subReqBuffer.delete(0, subReqBuffer.toString().length());
                }
                reqBuffer.append("</data></array></value>");
                reqBuffer.append("</data></array>");
            } else {
                // WAVEDataStorer serializes the child into text, which is escaped here and sent as
                // one XML-RPC string.
                WAVEDataStorer ws = new WAVEDataStorer();
                reqBuffer.append("<string>");
                String str = ws.storeString(tmpNova2);
                // '&' must be escaped first; escaping it after '<' and '>' would turn "&lt;" into
                // "&amp;lt;".
                if (str.indexOf("&") != -1) {
                    str = Utility.replaceString(str, "&", "&amp;");
                }
                if (str.indexOf("<") != -1) {
                    str = Utility.replaceString(str, "<", "&lt;");
                }
                if (str.indexOf(">") != -1) {
                    str = Utility.replaceString(str, ">", "&gt;");
                }
                reqBuffer.append(str);
                reqBuffer.append("</string>");

            }
            reqBuffer.append("</value>");

            reqV.add(reqBuffer.toString());
            reqBuffer.delete(0, reqBuffer.toString().length());
        }

        return reqV;
    }


    /**
     * str is inserted without escaping, and StringBuffer.append turns a null str into the text
     * "null".
     */
    private String buildSubString(String str) {
        StringBuffer reqBuffer = new StringBuffer();

        reqBuffer.append("<value><string>");
        reqBuffer.append(str);
        reqBuffer.append("</string></value>");

        return reqBuffer.toString();
    }


    /**
     * append(char[]) adds the encoded characters as they are.
     */
    private String buildSubBinary(char[] bt) {
        StringBuffer reqBuffer = new StringBuffer();

        reqBuffer.append("<value><base64>");
        reqBuffer.append(bt);
        reqBuffer.append("</base64></value>");

        return reqBuffer.toString();
    }


    /**
     * The array is sized from in.available() and filled by a single read call. A missing file
     * throws FileNotFoundException, which start reports as an IO error.
     */
    private byte[] getFileContent(String infile) throws IOException {
        File inF = new File(infile);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(inF));
        byte[] byteArray = new byte[in.available()];
        in.read(byteArray);
        in.close();
        return byteArray;
    }


    /**
     * A watchdog thread that ends the process with status 1 after sleepTime milliseconds, unless
     * start has already called System.exit.
     */
    class MyTimer extends Thread {
        private long sleepTime;


        MyTimer(long sleepTime) {
            this.sleepTime = sleepTime;
        }


        public void run() {
            try {
                // If interrupted, the thread only logs and returns without ending the process.
                // Nothing in this class interrupts it.
                sleep(sleepTime);
                // Writes through the same print, and so the same pw, that the main thread uses, so
                // the timeout message lands in the same output.
                print(Utility.appendStars(), true);
                print("Time out! Could be network problem.", true);
                print("** Configuration data could have been changed! **", true);
                print("", true);
                // Exit status 1 here, since the run timed out.
                System.exit(1);
            } catch (InterruptedException ie) {
                LogFile.println("MyTimer is interrupted" + ie.getMessage());
            }
        }
    }

}
