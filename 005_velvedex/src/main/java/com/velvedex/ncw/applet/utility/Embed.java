/*
 * Builds the HTML and JavaScript snippet that embeds the applet. getStandardParams supplies
 * default plugin parameters, mostly read from system properties. getEmbedStr turns a parameter map
 * into a script include followed by an inline block that fills a JavaScript params array and calls
 * getAppletTags. Every name and value passes through escapeJSString before it goes inside a
 * double-quoted JavaScript literal, while the context path goes through escapeHtmlAttribute
 * because it lands in the src attribute. A map from getStandardParams can be passed straight to
 * getEmbedStr, since it already holds the context key.
 */
package com.velvedex.ncw.applet.utility;

import com.velvedex.wave.applets.utils.AppletConstants;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: Embed
 * </p>
 * <p>
 * Description: This class generates embedding script code for the applet. The
 * HTML code output by the JSP page calls methods in embed.js that use this
 * code.
 * </p>
 */

public class Embed {

  /**
   * {0} is replaced with the escaped context path, so context "/app" gives src
   * "/app/scripts/applets/embed.js", and an empty context gives a root-relative path.
   */
  public final static String SCRIPT_INCLUDE = "\n<script src=\"{0}/scripts/applets/embed.js\" language=\"JavaScript\" type=\"text/javascript\"></script>";

  public final static String SCRIPT_OPEN_WRAPPER = "\n<script language=\"JavaScript\" type=\"text/javascript\">";

  public final static String SCRIPT_CLOSE_WRAPPER = "\n</script>";

  public final static String SCRIPT_PARAMS_ARRAY = "\nvar params = new Array();\n";

  public final static String SCRIPT_PARAMS_FORMAT = "\nparams[\"{0}\"] = \"{1}\";";

  public final static String SCRIPT_LAUNCH_APPLET = "\ngetAppletTags(params);";

  /**
   * These defaults can be overridden by system properties, but they are read once when the class
   * loads, so later property changes have no effect.
   */
  public static String _pluginpage = System.getProperty("plugin.page", "http://java.sun.com/products/plugin/index.html");

  public final static String _type = System.getProperty("plugin.type", "application/x-java-applet;version=1.4.2");

  public final static String _classid = System.getProperty("plugin.classid", "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93");

  public static String _noJavaErr = "Java enabled browser required to view this applet.";

  public final static String _pluginIEDownload = System.getProperty("plugin.iedownload",
                                                                   "http://java.sun.com/products/plugin/autodl/jinstall-1_4_0-windows-i586.cab#Version=1,4,0,0");

  public Embed() {
  }

  public static String getEmbedStr(Map params) {

    String context = (String) params.get("context");
    
    // A missing context becomes empty so that escapeHtmlAttribute, which has no null check, is
    // never given null.
    context = (context == null) ? "" : context;

    Object[] contextArgs = { escapeHtmlAttribute(context) };

    StringBuffer sb = new StringBuffer(MessageFormat.format(SCRIPT_INCLUDE, contextArgs));

    sb.append(SCRIPT_OPEN_WRAPPER);

    sb.append(SCRIPT_PARAMS_ARRAY);

    // The map's iteration order decides the order of the params lines, and a HashMap gives no
    // fixed order; the context key is written as a parameter too.
    Set keyset = params.keySet();

    Iterator i = keyset.iterator();

    while(i.hasNext()) {
      Object next = i.next();
      try {
        // A null value makes toString throw; the exception is printed and only that entry is
        // skipped, so the rest of the snippet is still built.
        writeJSParam(next.toString(), 
                     params.get(next).toString(), 
                     sb);
      }catch(Exception e) {
        e.printStackTrace();
      }
    }

    // Comes after every params entry and relies on getAppletTags being defined by the embed.js
    // script included at the start.
    sb.append(SCRIPT_LAUNCH_APPLET);

    sb.append(SCRIPT_CLOSE_WRAPPER);

    return sb.toString();
  }

  public static Map getStandardParams() {
    HashMap params = new HashMap();

    params.put("classid", _classid);

    params.put("type", "" + _type);
 
    params.put("object.codebase", "" + _pluginIEDownload);

    params.put("align", "baseline");

    params.put("plugin.url", _pluginpage);

    params.put("context", "");

    String portalEnabled = System.getProperty("netcool.portal.enabled", "false");

    // Only the exact string "true" adds the extra parameter, with an empty value; its name comes
    // from AppletConstants.get, given "NCO" as the fallback argument.
    if(portalEnabled.equals("true")) {
      String portalPrependParamName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, "NCO");

      params.put(portalPrependParamName, "");
    }

    return params;
  }

  protected static void writeJSParam(String name, 
                                     Object value, 
                                     StringBuffer sb) {

    // Strings are escaped, while other objects are left for MessageFormat to format, which renders
    // numbers with locale grouping.
    Object jsValue = (value instanceof String) ? escapeJSString((String) value) : value;

    Object[] entArgs = { escapeJSString(name), jsValue };

    sb.append(MessageFormat.format(SCRIPT_PARAMS_FORMAT, entArgs));
  }

  private static String escapeJSString(String s) {
    if(s == null) {
      return null;
    }
    StringBuffer out = new StringBuffer(s.length() + 16);
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch(c) {
        case '\\': out.append("\\\\"); break;
        case '"': out.append("\\\""); break;
        case '\'': out.append("\\'"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        case '<': out.append("\\u003C"); break;
        case '>': out.append("\\u003E"); break;
        case '&': out.append("\\u0026"); break;
        case '/': out.append("\\/"); break;
        case '\u2028': out.append("\\u2028"); break;
        case '\u2029': out.append("\\u2029"); break;
        default:
          if(c < 0x20) {
            String hex = Integer.toHexString(c);
            out.append("\\u");
            for(int k = hex.length(); k < 4; k++) {
              out.append('0');
            }
            out.append(hex);
          } else {
            out.append(c);
          }
      }
    }
    return out.toString();
  }

  /**
   * Example: a&"b becomes a&amp;&quot;b, which keeps the value inside the double-quoted src
   * attribute.
   */
  private static String escapeHtmlAttribute(String s) {
    StringBuffer out = new StringBuffer(s.length() + 16);
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch(c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

}
