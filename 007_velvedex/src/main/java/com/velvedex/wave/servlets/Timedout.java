/*
 * Builds the session-timed-out page. It reads a localized timedout.html from the system directory
 * and replaces each case-insensitive <!-- INSERT:TARGETURL --> marker with the URL stored in the
 * session attribute timedout.target. An unknown INSERT command or any failure while reading
 * switches to a fallback page assembled from constant fragments passed through the translator. The
 * locale comes from the request only when a session already exists.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Timedout extends NCOServlet {

  /**
   * The marker prefix and the full target marker; their lengths are used to skip over a matched
   * marker in the output.
   */
  protected static final String _INSERT_START_PART = "<!-- INSERT:";
  protected static final String _TARGET_URL = "<!-- INSERT:TARGETURL -->";
  protected static final String _TARGET_URL_PART = "TARGETURL -->";

  protected static final int _INSERT_START_LEN = _INSERT_START_PART.length();
  protected static final int _TARGET_URL_LEN = _TARGET_URL.length();

  /**
   * Fragments of the fallback page; those ending in t are passed to the translator as default text
   * with an empty key.
   */
  protected static final String _FALL_BACK_MESSAGE_HEAD1 =
      "<HTML><TITLE>";
  protected static final String _FALL_BACK_MESSAGE_HEAD2t =
      "Timed Out";
  protected static final String _FALL_BACK_MESSAGE_HEAD3 =
      "</TITLE><BODY><H2>";
  protected static final String _FALL_BACK_MESSAGE_HEAD4t =
      "Session Timedout";
  protected static final String _FALL_BACK_MESSAGE_HEAD5 =
      "</H2><HR><CENTER><a href=\"";
  protected static String _FALL_BACK_MESSAGE_TAIL1 =
      "\">";
  protected static String _FALL_BACK_MESSAGE_TAIL2t =
      "Back</a> to continue your session";
  protected static String _FALL_BACK_MESSAGE_TAIL3 =
      "<P><a href=\"\">";
  protected static String _FALL_BACK_MESSAGE_TAIL4t =
      "Return to the IBM Tivoli Netcool/Webtop Home page";
  protected static String _FALL_BACK_MESSAGE_TAIL5 =
      "</a></CENTER></BODY></HTML>";



  /**
   * Resolved once when the class loads, not on each request.
   */
  protected static final String _fileBase=WebtopProps.
                        getInstance().getFileProperty("system.directory");

  /**
   * Name of the page template, resolved relative to the system directory by the file translator.
   */
  protected String timedOutFileName="timedout.html";

  /**
   * This is a common doGet method.
   * @param req the http servlet request.
   * @param res the http servlet response.
   * @throws javax.servlet.ServletException a servlet exception.
   * @throws java.io.IOException an io exception.
  */
  public void doGet(HttpServletRequest req,HttpServletResponse res)
      throws ServletException, IOException {
    HttpSession session = req.getSession(false);
    Locale locale = null;
    NCWTranslatorFactory _tranFactory=NCWTranslatorFactory.getInstance();
    if(session == null)
	locale = Locale.getDefault();
    else
	locale = I18NLocale.getLocale(req);
    NCWTranslator translator=_tranFactory.getTranslator(locale,"timedout");
    req.setCharacterEncoding("UTF-8");

    String timedOutPage = null;

    setNoCache(res);
    // Creates a session if none exists; a new session has no target, so the URL becomes "".
    HttpSession sess = req.getSession (true);

    String targeturl = null;
    String name = (String)sess.getValue ("login.name");
    res.setContentType ("text/html; charset=utf-8");
    PrintWriter out = res.getWriter ();

    targeturl = (String)sess.getValue ("timedout.target");
    if(targeturl == null) {
      targeturl = "";
    }

    // Any exception from file lookup, reading or an invalid insertion command replaces the whole
    // page with the fallback.
    try {
      NCWFileTranslator fileTranslator=_tranFactory.getFileTranslator(locale,_fileBase);
      timedOutPage = getPage(targeturl,fileTranslator);
    }
    catch(Exception Ex) {
      timedOutPage = getFallBack(targeturl,translator);
    }
    out.print(timedOutPage);
    out.close();
  }

  private String
  getPage(String targetUrl,NCWFileTranslator translator) throws IOException {
    // The FileReader is closed in the finally block. readLine strips line terminators, so the
    // lines are concatenated without them.
    File f=translator.getFile(timedOutFileName);
    FileReader file=new FileReader(f);
    StringBuffer buffer = new StringBuffer(1024);
    BufferedReader reader = new BufferedReader(file);
    String line = null;
    try {
      while((line = reader.readLine()) != null) {
        line = checkLine(line,targetUrl);
        buffer.append(line);
      }
    }
    finally {
      file.close();
    }
    return buffer.toString();
  }


  /**
   * Only lines that contain "<!--" are scanned for markers; others pass through untouched.
   */
  private String checkLine(String line,String targetUrl) throws IOException {
    int startIndex =-1;
    if((startIndex = line.indexOf("<!--")) == -1) {
      return line;
    }
    else {
      try {
      return processLine(line,targetUrl);
      }
      catch(IOException IOEx) {
        throw IOEx;
      }
    }
  }



  /**
   * Searches an uppercased copy but copies text from the original line, so the marker match
   * ignores case while other text keeps its case. Example: <a href="<!-- insert:targeturl -->">
   * with target "/x" gives <a href="/x">, with lastLocation jumping from 9 to 9+25=34.
   */
  private String processLine(String line,String targetUrl) throws IOException {
    String uline = line.toUpperCase();
    StringBuffer buffer = new StringBuffer(256);
    int location = 0;
    int lastLocation = 0;
    int insertLength = 0;
    while((location = uline.indexOf(_INSERT_START_PART,lastLocation)) >= 0) {
      buffer.append(line.substring(lastLocation,location));
      insertLength = insertData(uline,location + _INSERT_START_LEN,
                                buffer,targetUrl);
      lastLocation = location + insertLength;
    }
    buffer.append(line.substring(lastLocation));
    return buffer.toString();
  }

  /**
   * On a match it returns the full 25-character marker length so the caller skips it; any other
   * command is logged and throws, which sends doGet to the fallback.
   */
  private int insertData(String uline,int startPoint,StringBuffer buffer,
                          String targetUrl) throws IOException {
    if(uline.startsWith(_TARGET_URL_PART,startPoint)) {
      buffer.append(targetUrl);
      return _TARGET_URL_LEN;
    }
    else {
      LogFile.println("TimedOut:Invalid insertion command:" + uline.substring(startPoint));
      throw new IOException("Invalid insertion.");
    }
  }


  /**
   * The target URL becomes the href of the Back link; the other link has an empty href.
   */
  private String getFallBack(String targetUrl,NCWTranslator translator) {
    String fallBack =
      _FALL_BACK_MESSAGE_HEAD1 +
      translator.str("", _FALL_BACK_MESSAGE_HEAD2t) +
      _FALL_BACK_MESSAGE_HEAD3 +
      translator.str("", _FALL_BACK_MESSAGE_HEAD4t) +
      _FALL_BACK_MESSAGE_HEAD5 +
      targetUrl +
      _FALL_BACK_MESSAGE_TAIL1 +
      translator.str("", _FALL_BACK_MESSAGE_TAIL2t) +
      _FALL_BACK_MESSAGE_TAIL3 +
      translator.str("",_FALL_BACK_MESSAGE_TAIL4t) +
      _FALL_BACK_MESSAGE_TAIL5;

    return fallBack;
  }

}
