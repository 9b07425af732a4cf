package com.velvedex.wave.applets.ael.messages;

import com.velvedex.wave.applets.ael.resources.ResourceManager;

import java.text.MessageFormat;

/**
 * <p>Title: MessageCatalog</p>
 * <p>Description: The base class for all Error, Warning, Info, Fatal message classes
 * that utilise the returned string from ResourceManager.getStringResource()</p>
 */

public class MessageCatalog {

  /**
   * getString()
   * <p>Description: This retrieves the message string for the given key using
   * ResourceManager.getStringResource().</p>
   * @param bundle the resource properties bundle file
   * @param key the resource key
   * @param defaultValue the default message returned if no matching key is found.
   * @return String
   */
  public static String getString(String bundle, String key, String defaultValue) {
    // Each catalog constant comes from this call, made once when its class initializes. The
    // default text is the fallback when the key is absent. Whatever string comes back is later
    // used as a MessageFormat pattern, so any bundle override must keep the same numbered
    // placeholders as the default.
    return ResourceManager.getStringResource(bundle, key, defaultValue);
  }

  /**
   * println
   * <p>Description: Prints the message including its ID and arguments to the Java console</p>
   * @param id String the message ID
   * @param message String the message
   * @param args Object[] the arguments
   */
  public static void println(String id, String message, Object[] args) {
    // When id, message or args is null, nothing is printed and no error is raised. An empty args
    // array still prints, but any {n} in the message stays as literal text.
    if ( (id != null) && (message != null) && (args != null)) {
      // MessageFormat fills {0}, {1} and so on from args by position, and ignores extra args. A
      // placeholder with no matching arg prints unchanged. For example, I0028 with args {3, 1, 0}
      // prints "I0028: 3 rows inserted, 1 rows updated, and 0 rows deleted." A non-numeric
      // placeholder such as {path} makes format throw IllegalArgumentException. A single quote
      // starts quoted text, so an apostrophe in a bundle value can hide the placeholders after it.
      System.out.println(id + ": " + MessageFormat.format(message, args));
    }
  }

  /**
   * println
   * @param id String the message ID
   * @param message String the message
   */
  public static void println(String id, String message) {
    // A null id or message prints nothing.
    if ( (id != null) && (message != null)) {
      // This overload does no formatting, so placeholders are printed as written. I0028 would
      // appear as "I0028: {0} rows inserted, ..." and apostrophes are left as they are. Use the
      // args overload for any message that has arguments.
      System.out.println(id + ": " + message);
    }
  }

}
