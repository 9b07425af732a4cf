package com.velvedex.wave.applets.ael.help;

import com.velvedex.wave.applets.ael.resources.ResourceManager;

/**
 * The HelpIDs class defines the help IDs used by the AEL applet.
 */
public class HelpIDs
{
    /**
     * Each entry below is read once, when the class loads, from this bundle. If the key is
     * missing, the default given is used. The fields are not final, so they can be reassigned at
     * run time.
     */
    protected static String _resourceBundle = "ael.help";
    /**
     * The root help directory.
     */
    public static String HELP_ROOT_DIR =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "help.root.dir", "help");

    /**
     * The active event list HTML file.
     */
    public static String HELP_INDEX_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "help.index.id", "toc.html");

    /**
     * The current task list HTML file.
     */
    public static String HELP_SUB_EVENT_LIST_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "help.current.task.id", "BABCGEAI.html");

    /**
     * The active event list HTML file (13 variant).
     */
    public static String HELP_INDEX_ID_13 =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "help.index.id.13",
                    "nco-webtop.htm#nco_webtop_active_event_list/ael_introduction_active_event_list.htm");

    /**
     * The current task list HTML file.
     */
    public static String HELP_SUB_EVENT_LIST_ID_13 = ResourceManager.getInstance().getStringResource(_resourceBundle,
            "help.index.id",
            "nco-webtop.htm#nco_webtop_active_event_list/ael_introduction_active_event_list.htm");

    /**
     * The about AEL HTML file.
     */
    public static String HELP_ABOUT_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "help.about.id",
                    "about_active_event_list_online_help.htm");

    /**
     * The HTML id for the journal window.
     */
    public static String JOURNAL_HELP_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "journal.window.help.id",
                    "BABCGEAI.html#xF1433104820");

    /**
     * The HTML id for the preferences window.
     */
    public static String PREFERENCES_HELP_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "preferences.window.help.id",
                    "BABJCGHG.html#BABJCGHG");

    /**
     * The HTML id for the information window.
     */
    public static String INFORMATION_HELP_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "information.window.help.id",
                    "BABCGEAI.html#xF1358288024");

    /**
     * The HTML id for the Find Window.
     */
    public static String FIND_HELP_ID =
            ResourceManager.getInstance().getStringResource(_resourceBundle, "find.window.help.topic",
                    "BABCGEAI.html#xF993552128");
}
