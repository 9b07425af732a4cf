/*
 * Establishes the applet user's server session and holds what the server says about that user. A
 * single instance is built through getInstance, and its constructor validates at once.
 * validateSession first asks the hello endpoint through validateAELUser, then asks
 * /UserProperties, and each reply is deserialized into a Nova handed to processTransaction. That
 * method walks the reply's entries. It runs dispatched commands followed by a nested revalidation,
 * and stores the username, licence and permission flags and the preference values drawn from a
 * session entry. The typed helpers at the end read each property with a fallback default.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.utils.CommandDispatcher;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds the session state shared by every caller of getInstance; the flags are written during
 * validation and read through the plain getters.
 */
public class SessionManager implements CommandConstants
{
  protected CommunicationManager _communicationManager = null;
  protected PreferenceManager _preferenceManager;
  /**
   * Stays null until the first getInstance call builds it.
   */
  protected static SessionManager _instance = null;
  protected String _username = null;
  protected boolean _sessionValid = false;
  /**
   * True only while validateSession runs; processTransaction saves and restores it around a nested
   * validation so the outer call still reads as in progress.
   */
  protected boolean _isValidating = false;
  protected boolean _isDesktopUser = false;
  protected boolean _userCanEditFilters = false;
  protected boolean _userCanEditViews = false;
  /**
   * Defaults to true, unlike the two edit flags, so before any preferences arrive the user may use
   * filters and views but not edit them.
   */
  protected boolean _userCanUseFiltersAndViews = true;
  protected Vector _messageListeners = new Vector();
  /**
   * Taken at field initialisation, which runs before the constructor body, so the dispatcher is
   * ready when the constructor's validation meets a command entry.
   */
  private CommandDispatcher _dispatcher = CommandDispatcher.getInstance();

  protected SessionManager(CommunicationManager communicationManager, PreferenceManager preferenceManager, ProgressWindow progressWindow)
  {
    _communicationManager = communicationManager;
    _preferenceManager = preferenceManager;
    progressWindow.updateBar(10, InfoMessages.I0002);
    // Validation runs inside construction, so the first getInstance call blocks for both server
    // round trips; a failed validation still yields an instance whose isValidSession is false.
    validateSession();
  }

  /**
   * Synchronized so two threads can't build two instances; only the first call's arguments are
   * used, and later calls ignore theirs and return the same object.
   */
  public static synchronized SessionManager getInstance(final CommunicationManager communicationManager, final PreferenceManager preferenceManager, ProgressWindow progressWindow)
  {
    if (_instance == null)
      _instance = new SessionManager(communicationManager, preferenceManager, progressWindow);
    return _instance;
  }

  /**
   * Reports the result of the latest completed or running validation without waiting on the
   * synchronized validateSession.
   */
  public boolean isValidSession()
  {
    return _sessionValid;
  }

  /**
   * Synchronized, and Java monitors are reentrant, so the nested call from processTransaction on
   * the same thread proceeds rather than blocking on itself.
   */
  public synchronized boolean validateSession()
  {
    _isValidating = true;
    // Cleared first so every failure path below returns false instead of keeping an earlier
    // success.
    _sessionValid = false;

    Nova transaction = null;

    // The hello check must succeed first; if it fails, /UserProperties is never requested.
    if (!validateAELUser())
    {
      FatalMessages.println("F0003", FatalMessages.F0003);
      _isValidating = false;
      return _sessionValid;
    }

    CommunicationRequest request = new CommunicationRequest("/UserProperties");
    HttpCommunicationResponse response = _communicationManager.commsEventPerformed(request);
    int respCode = response.getResponseCode();

    try
    {
      if (respCode == HttpURLConnection.HTTP_OK)
      {
        InputStream is = response.getInputStream();
        // Reads exactly one serialized object, which the cast requires to be a Nova; a
        // ClassCastException here lands in the catch below.
        ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
        transaction = (Nova)ois.readObject();
        ois.close();
        // The session is valid only when processTransaction found a username; for example, a reply
        // holding one session entry with username set gives true.
        _sessionValid = processTransaction(transaction);
      }
      else
      {
        Object args[] = {new Integer(respCode)};
        FatalMessages.println("F0006", FatalMessages.F0006, args);
      }
    }
    catch(Throwable e)
    {
      Object args[] = {new Integer(respCode)};
      FatalMessages.println("F0006", FatalMessages.F0006 + e.getMessage(), args);
    }

    // One F0003 report covers the non-200 path, the exception path and a reply that held no
    // username.
    if (!_sessionValid)
      FatalMessages.println("F0003", FatalMessages.F0003);

    _isValidating = false;
    return _sessionValid;
  }

  /**
   * Uses the same request, decode and process sequence as validateSession but against the hello
   * path. A session entry in this reply also applies its preferences, so they can be written twice
   * in one validation.
   */
  protected boolean validateAELUser()
  {
    CommunicationRequest request = new CommunicationRequest("/_tb37b/ael/Hello/");
    HttpCommunicationResponse response = _communicationManager.commsEventPerformed(request);
    int respCode = response.getResponseCode();

    try
    {
      if (respCode == HttpURLConnection.HTTP_OK)
      {
        InputStream is = response.getInputStream();
        ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
        Nova transaction = (Nova)ois.readObject();
        ois.close();

        return processTransaction(transaction);
      }
      else
      {
        Object args[] = {new Integer(respCode)};
        FatalMessages.println("F0006", FatalMessages.F0006, args);
      }
    }
    catch(Throwable e)
    {
      Object args[] = {new Integer(respCode)};
      FatalMessages.println("F0006", FatalMessages.F0006 + e.getMessage(), args);
    }

    // Reached after any logged failure; only a 200 reply that decodes cleanly returns
    // processTransaction's own verdict.
    return false;
  }

  public boolean isValidating()
  {
    // Lets callers see that a validation is under way, including the span of a nested one started
    // by a command entry.
    return _isValidating;
  }

  /**
   * Walks the entries in order and returns whether a username was found. The flag becomes true
   * only on a session entry with a username or from a nested validation, so a reply holding only
   * other types yields false.
   */
  protected boolean processTransaction(Nova transaction)
  {
    boolean foundUser = false;


    try
    {
      for(int i=0; i<transaction.getNovaCount(); i++)
      {
        Nova entry = transaction.getNovaAt(i);
        String type = entry.getType();

        // A command entry is dispatched and then forces a full revalidation, whose result replaces
        // foundUser; a later session entry with a username can still set it true.
        if (entry.getType().equals("command"))
        {
          _dispatcher.processCommand(entry);
          // The nested validateSession sets _isValidating to false on exit, so the saved value is
          // put back to keep the outer validation marked as running.
          boolean validating = _isValidating;
          foundUser = validateSession();
          _isValidating = validating;
          fireMessageEvent(InfoMessages.I0002);
        }

        if (type.equals("session"))
        {
          _username = (String)entry.getProperty("username");

          // A missing username leaves foundUser as earlier entries set it and only logs F0015.
          if (_username != null)
          {
            foundUser = true;
            Object args[] = {_username};
            Utility.appletDebug(0, "D0010", DebugMessages.D0010, args);

            // Only the first child is examined. A session entry with no children leaves the
            // previous flags and preferences untouched. A first child of another type is replaced
            // by an empty preferences Nova, so every setting is rewritten from what the helpers
            // return for absent names.
            if (entry.getNovaCount() > 0)
            {
              Nova properties = entry.getNovaAt(0);
              if (properties.getType().equals("preferences"))
                processUserProperties(properties);
              else
                processUserProperties(new Nova("preferences"));
            }
          }
          else
            FatalMessages.println("F0015", FatalMessages.F0015);
        }
        else
        {
          Object args[] = {type};
          WarningMessages.println("W0006", WarningMessages.W0006, args);
        }
      }
    }
    catch(NoSuchItemException e)
    {
      WarningMessages.println("W0007", WarningMessages.W0007);
    }

    return foundUser;
  }

  public String getUsername()
  {
    return _username;
  }

  public boolean isDesktopUser()
  {
    return _isDesktopUser;
  }

  public boolean userCanEditFilters()
  {
    return _userCanEditFilters;
  }

  public boolean userCanEditViews()
  {
    return _userCanEditViews;
  }

  public boolean userCanUseFiltersAndViews()
  {
    return _userCanUseFiltersAndViews;
  }

  /** The listener hears of each session the server renewed by a command. */
  public void addMessageListener(MessageListener listener)
  {
    _messageListeners.add(listener);
  }

  protected void fireMessageEvent(String msg)
  {
    // Builds a fresh MessageEvent for each listener, with this manager as source, in registration
    // order.
    for (int i = 0; i < _messageListeners.size(); i++)
      ((MessageListener)_messageListeners.get(i)).messageReceived(new MessageEvent(msg, this));
  }

  /**
   * Copies one preferences Nova into this object's permission fields and into the
   * PreferenceManager, with a fixed default for every name.
   */
  protected void processUserProperties(Nova entry)
  {
    int licenceBand = processIntegerProperty("license_band",
      0, entry).intValue();

    // Any band of 1 or more marks a desktop user: band 2 gives true, while band 0 or an unparsable
    // value that falls back to the default 0 gives false.
    if(licenceBand >= 1)
      _isDesktopUser = true;
    else
      _isDesktopUser = false;

    // These three permissions stay in fields for the getters rather than going to the
    // PreferenceManager.
    _userCanEditFilters = processBooleanProperty(
      "ael_user_properties_allow_filter_builder_access", false, entry).booleanValue();
    _userCanEditViews = processBooleanProperty(
      "ael_user_properties_allow_view_builder_access", false, entry).booleanValue();
    _userCanUseFiltersAndViews = processBooleanProperty(
      "ael_user_properties_allow_filters_and_views_use", true, entry).booleanValue();

    // From here each value goes to the PreferenceManager under the property's own name, boxed as
    // Boolean, Integer or String by whichever helper read it.
    _preferenceManager.addPreference("ael_user_properties_monitor_show_number",
      processBooleanProperty("ael_user_properties_monitor_show_number", true, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_show_highest",
      processBooleanProperty("ael_user_properties_monitor_show_highest", true, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_show_highest_color",
      processBooleanProperty("ael_user_properties_monitor_show_highest_color", false, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_show_lowest",
      processBooleanProperty("ael_user_properties_monitor_show_lowest", true, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_show_lowest_color",
      processBooleanProperty("ael_user_properties_monitor_show_lowest_color", false, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_show_metric",
      processBooleanProperty("ael_user_properties_monitor_show_metric", true, entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_font_name",
      processStringProperty("ael_user_properties_monitor_font_name", "Dialog", entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_font_size",
      processIntegerProperty("ael_user_properties_monitor_font_size", 12,
      entry));
    _preferenceManager.addPreference("ael_user_properties_monitor_distribution_meter",
      processStringProperty("ael_user_properties_monitor_distribution_meter",
      "histogram", entry));

    _preferenceManager.addPreference("ael_user_properties_flash_time",
      processIntegerProperty("ael_user_properties_flash_time", 400, entry));
    _preferenceManager.addPreference("ael_user_properties_flash_brightness",
      processIntegerProperty("ael_user_properties_flash_brightness", 0,
                             entry));
    _preferenceManager.addPreference("ael_user_properties_flash_enabled",
      processBooleanProperty("ael_user_properties_flash_enabled", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_summarybar",
      processBooleanProperty("ael_user_properties_show_summarybar", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_toolbar",
      processBooleanProperty("ael_user_properties_show_toolbar", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_colors",
      processBooleanProperty("ael_user_properties_show_colors", true, entry));

    _preferenceManager.addPreference("ael_user_properties_eventlist_font_name",
      processStringProperty("ael_user_properties_eventlist_font_name", "Dialog", entry));
    _preferenceManager.addPreference("ael_user_properties_eventlist_font_size",
      processIntegerProperty("ael_user_properties_eventlist_font_size", 12,
      entry));
    _preferenceManager.addPreference("ael_user_properties_eventlist_width",
      processIntegerProperty("ael_user_properties_eventlist_width", 600,
          entry));
    _preferenceManager.addPreference("ael_user_properties_eventlist_height",
      processIntegerProperty("ael_user_properties_eventlist_height", 450,
          entry));
    _preferenceManager.addPreference("ael_user_properties_allow_select",
      processBooleanProperty("ael_user_properties_allow_select", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_info",
      processBooleanProperty("ael_user_properties_show_info", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_journal",
      processBooleanProperty("ael_user_properties_show_journal", true, entry));
    _preferenceManager.addPreference("ael_user_properties_allow_journal_edit",
      processBooleanProperty("ael_user_properties_allow_journal_edit", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_details",
      processBooleanProperty("ael_user_properties_show_details", true, entry));
    _preferenceManager.addPreference("ael_user_properties_show_preferences",
      processBooleanProperty("ael_user_properties_show_preferences", true, entry));
    _preferenceManager.addPreference("ael_user_properties_allow_custom_refresh",
      processBooleanProperty("ael_user_properties_allow_custom_refresh", true, entry));
    _preferenceManager.addPreference("ael_user_properties_refresh_time",
      processIntegerProperty("ael_user_properties_refresh_time", 60, entry));
    _preferenceManager.addPreference("ael_user_properties_minimum_refresh_time",
      processIntegerProperty("ael_user_properties_minimum_refresh_time", 15,
      entry));
    _preferenceManager.addPreference("ael_user_properties_timeformat",
      processStringProperty("ael_user_properties_timeformat", "short", entry));

    // The default is the JVM's current time zone ID, so a user with no stored zone gets the client
    // machine's zone.
    _preferenceManager.addPreference("timezone",
      processStringProperty("timezone", TimeZone.getDefault().getID(), entry));

    _preferenceManager.addPreference("ael_user_properties_notify_enabled",
      processBooleanProperty("ael_user_properties_notify_enabled", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_when_iconized",
      processBooleanProperty("ael_user_properties_notify_when_iconized", true, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_always",
      processBooleanProperty("ael_user_properties_notify_always", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_insert",
      processBooleanProperty("ael_user_properties_notify_insert", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_delete",
      processBooleanProperty("ael_user_properties_notify_delete", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_update",
      processBooleanProperty("ael_user_properties_notify_update", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_play_sound",
      processBooleanProperty("ael_user_properties_notify_play_sound", true, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_sound_url",
      processStringProperty("ael_user_properties_notify_sound_url", "", entry));
    _preferenceManager.addPreference("ael_user_properties_notify_flash_icon",
      processBooleanProperty("ael_user_properties_notify_flash_icon", true, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_open_window",
      processBooleanProperty("ael_user_properties_notify_open_window", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_open_url",
      processBooleanProperty("ael_user_properties_notify_open_url", false, entry));
    _preferenceManager.addPreference("ael_user_properties_notify_url",
      processStringProperty("ael_user_properties_notify_url", "", entry));
    _preferenceManager.addPreference("ael_user_properties_notify_url_target",
      processStringProperty("ael_user_properties_notify_url_target", "_blank", entry));
  }

  /**
   * Boolean.valueOf gives true only for "true" in any letter case; any other string, null
   * included, yields false rather than the default. For example, "yes" gives false even where the
   * default is true. The default survives only when the lookup or the String cast throws.
   */
  protected Boolean processBooleanProperty(String name, boolean defaultValue, Nova propertyNova)
  {
    boolean value = defaultValue;

    try
    {
      String str = (String)propertyNova.getProperty(name);
      value = Boolean.valueOf(str).booleanValue();
    }
    catch(Exception e)
    {
      Object args[] = {e.getMessage(), name, new Boolean(defaultValue)};
      WarningMessages.println("W0002", WarningMessages.W0002, args);
    }

    return new Boolean(value);
  }

  /**
   * Integer.parseInt throws NumberFormatException on null or non-numeric text, so those cases keep
   * the default: "15" gives 15, while "15s" or a null value gives the default and logs W0003.
   */
  protected Integer processIntegerProperty(String name, int defaultValue, Nova propertyNova)
  {
    int value = defaultValue;

    try
    {
      String str = (String)propertyNova.getProperty(name);
      value = Integer.parseInt(str);
    }
    catch(NumberFormatException e)
    {
      Object args[] = {e.getMessage(), name, new Integer(defaultValue)};
      WarningMessages.println("W0003", WarningMessages.W0003, args);
      // Restates the default; value was never changed, since parseInt threw before the assignment.
      value = defaultValue;
    }
    catch(Exception e)
    {
      Object args[] = {e.getMessage(), name, new Integer(defaultValue)};
      WarningMessages.println("W0003", WarningMessages.W0003, args);
    }

    return new Integer(value);
  }

  /**
   * Returns the looked-up value unchanged and unchecked; the default is used only when the lookup
   * or the String cast throws.
   */
  protected String processStringProperty(String name, String defaultValue, Nova propertyNova)
  {
    String str;

    try
    {
      str = (String)propertyNova.getProperty(name);
    }
    catch(Exception e)
    {
      str = defaultValue;
      Object args[] = {e.getMessage(), name, str};
      WarningMessages.println("W0004", WarningMessages.W0004, args);
    }

    return str;
  }
}
