package com.velvedex.ncw.applet.utility;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a static utility class that is used to generate the JavaScript needed to embed the NCW applets.
 */
public class Embed {

  public static final String SCRIPT_INCLUDE      = "\n<script "
                                                + "src=\"/scripts/applets/embed.js\""
                                                + " language=\"JavaScript\" type=\"text/javascript\"></script>";

  public static final String SCRIPT_OPEN_WRAPPER = "\n<script"
                                                + " language=\"JavaScript\" type=\"text/javascript\">";

  public static final String SCRIPT_CLOSE_WRAPPER   = "\n</script>";
  public static final String SCRIPT_PARAMS_ARRAY    = "\nvar params = new Array();\n";

  /**
   * Values are inserted as given, with no escaping, so a quote or backslash in a name or value
   * ends the JavaScript string early.
   */
  public static final String SCRIPT_PARAMS_FORMAT   = "\nparams[\"{0}\"] = \"{1}\";";
  public static final String SCRIPT_LAUNCH_APPLET   = "\ngetAppletTags(params);";

  // Java plugin settings, overridable by system properties
  public static final String pluginClassid = System.getProperty("plugin.classid",
                                                                "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93");
  /**
   * Both this and the no-Java message are not final and can be reassigned at run time.
   */
  public static String _pluginpage = System.getProperty("pluginpage",
                                                   "http://java.sun.com/"
                                                   + "products/plugin/index.html");

  public static final String _pluginType = System.getProperty("plugin.type",
        "application/x-java-applet;version=1.4.2");

  /**
   * Reads the same property and default as the plugin class id above, so the two always agree.
   */
  public static final String _classid = System.getProperty("plugin.classid",
          "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93");

  public static String _noJavaErr = "Java enabled browser required to view "
    + "this applet.";

  /**
   * Shares the "plugin.type" property with the plugin type above but has a different default, so
   * the two differ unless the property is set.
   */
  public static final String _type = System.getProperty("plugin.type",
          "application/x-java-applet;version=1.3.1");

  public static final String _pluginIEDownload = System.getProperty("plugin.iedownload",
          "http://java.sun.com/products/plugin/autodl/jinstall-1_4-windows-i586.cab#Version=1,4,0,0");

  /**
   * Utility method used to generate the embed string based on the map of parameters
   * supplied.
   *
   * @param params Map the required and optional parameter values.
   *
   * @return String the constructed embed string
   */
  public static String getEmbedStr(Map params) {

    StringBuffer sb = new StringBuffer(SCRIPT_INCLUDE);
    sb.append(SCRIPT_OPEN_WRAPPER);
    sb.append(SCRIPT_PARAMS_ARRAY);

    // Keys come out in the map's own iteration order; a null key or value throws inside the try,
    // is printed and that entry is skipped without stopping the rest.
    Set keyset = params.keySet();
    Iterator i = keyset.iterator();
    for (; i.hasNext(); ) {
      Object next = i.next();
      try {
        writeJSParam(next.toString(), params.get(next).toString(), sb);
      }
      catch (Exception e) {
       e.printStackTrace();
      }
    }
    sb.append(SCRIPT_LAUNCH_APPLET);
    sb.append(SCRIPT_CLOSE_WRAPPER);
    return sb.toString();
    }
  /**
   * Utility method to generate the standard set of applet parameters to include
   * in the generated applet tags.
   *
   * @return Map the standard parameter values.
   */
  public static Map getStandardParams() {

    HashMap params = new HashMap();
    params.put("classid", _classid);

    params.put("type", "" + _type);
    params.put("object.codebase", "" + _pluginIEDownload);
    params.put("align","baseline");
    params.put("plugin.url", _pluginpage);

    // If portal mode is enabled, add the extra prepend parameter name
    if (System.getProperty("netcool.portal.enabled", "false").equals("true")) {
      // The value is an empty string; only the presence of the key is added.
      params.put("portalPrependParamName", "");
    }

    return params;
  }

  /**
   * MessageFormat treats single quotes as escapes, so an apostrophe in a name or value is dropped
   * or alters the output.
   */
  protected static void writeJSParam(String name, Object value, StringBuffer sb) {
    Object[] entArgs = new Object[] {name, value};
    sb.append(MessageFormat.format(SCRIPT_PARAMS_FORMAT, entArgs));
  }

}
