/*
 * Resolves the help directory and help page names once, in the static block that runs when the
 * class is first initialized, by asking the ResourceManager singleton for each key in the ael.help
 * bundle with a literal default. Callers read the public static fields; the constructor does
 * nothing, so creating an instance changes no value.
 */
package com.velvedex.wave.applets.ael.help;

import com.velvedex.wave.applets.ael.resources.ResourceManager;

public class HelpIDs {
  /**
   * Must be assigned before the static block reads it, which its position above that block
   * ensures.
   */
  protected static String _resourceBundle = "ael.help";
  public static String HELP_ROOT_DIR;
  public static String HELP_INDEX_ID;
  public static String HELP_SUB_EVENT_LIST_ID;
  public static String HELP_ABOUT_ID;
  public static String JOURNAL_HELP_ID;
  public static String PREFERENCES_HELP_ID;
  public static String INFORMATION_HELP_ID;
  public static String FIND_HELP_ID;

  static {
    HELP_ROOT_DIR = ResourceManager.getInstance().getStringResource(_resourceBundle, "help.root.dir", "help/webtop");
    HELP_INDEX_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "help.index.id", "active_event_list_introduction.htm");
    // Uses its own key; the sub-event-list default applies only when that key is missing.
    HELP_SUB_EVENT_LIST_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "help.sub.event.list.id", "sub_event_list.htm");
    HELP_ABOUT_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "help.about.id", "about_active_event_list_online_help.htm");
    JOURNAL_HELP_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "journal.window.help.id", "journal_window.htm");
    PREFERENCES_HELP_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "preferences.window.help.id", "preferences_window.htm");
    INFORMATION_HELP_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "information.window.help.id", "information_window.htm");
    // Unlike the other window keys, this one ends in help.topic rather than help.id.
    FIND_HELP_ID = ResourceManager.getInstance().getStringResource(_resourceBundle, "find.window.help.topic", "find_window.htm");
  }

  /**
   * Constructs a new HelpIDs.
   */
  public HelpIDs() {
  }
}
