/*
 * Provides editor-wide static helpers: debug output whose handling depends on whether init flagged
 * an applet, and validation of names against forbidden characters.
 */
package com.velvedex.wave.editor;

public class Utility
{

    /**
     * Set by init; while it is false, debug hands the message off to the shared wave utility.
     */
    private static boolean _applet = false;

    private static int _level = 0;

    public static void init(boolean applet)
    {
        _applet = applet;

        try
        {
            _level = 0;
        }

        catch (Exception ex)
        {
            _level = 0;
        }
    }

    private Utility()
    {
    }


    /**
     * In applet mode a message prints to stderr only if its level is at most _level, which init
     * sets to 0, so only levels of 0 or below print.
     */
    public static void debug(int level, String msg)
    {
        if(_applet)
        {
            if(level <= _level)
            {
                System.err.print("Editor debug:");
                System.err.println(msg);
            }
        }
        else
            com.velvedex.wave.utility.Utility.debug(level, msg);
    }

    public static boolean validateNameString(String name) {
        return Utility.validateString(name, _INVALID_NAME_CHARS);
    }


    public static String _INVALID_NAME_CHARS = "/\\*?\"<>|&";
    public static String _INVALID_NAME_START_CHARS = "/\\*?\"<>|&-. ";

    /**
     * A null name or null set fails, and an empty name passes. The first character is always
     * checked against _INVALID_NAME_START_CHARS, and the remaining characters against
     * invalidChars. With the name set, "-a" therefore fails but "a-b" passes.
     */
    public static boolean validateString(String name, String invalidChars)
    {
        if ((name == null) || (invalidChars == null))
            return false;

        for (int i = 0; i < name.length(); i++)
        {
            if (i == 0)
            {
                if (Utility._INVALID_NAME_START_CHARS.indexOf(name.charAt(0)) != -1)
                    return false;
            }

            else if (invalidChars.indexOf(name.charAt(i)) != -1)
                return false;
        }

        return true;
    }
}
