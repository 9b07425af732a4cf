package com.velvedex.ncw.tooleditor.admin.builder;

import java.util.regex.Pattern;

/**
 * Element and attribute names for command-line tools. The platform values are the same strings as
 * PlatformChecker's generic names, so a generic name converted there can be compared directly with
 * these.
 */
public interface CommandToolConstants {

    /** The name of the <code>cmdline</code> node. */
    String CMDLINE_NODE = "cmdline";

    /** The name of the <code>command</code> node. */
    String CMD_NODE = "command";

    /** The name of the <code>platform</code> attribute. */
    String CMD_PLATFORM_PROP = "platform";

    /** The Windows value of the platform property. */
    String CMD_PLATFORM_WIN_VALUE = "Windows";

    /** The Solaris value of the platform property. */
    String CMD_PLATFORM_SOL_VALUE = "Solaris";

    /** The Linux value of the platform property. */
    String CMD_PLATFORM_LIN_VALUE = "Linux";

    /**
     * Spelled without a hyphen, like PlatformChecker.HPUX; os.name reports "HP-UX".
     */
    String CMD_PLATFORM_HPUX_VALUE = "HPUX";

    String CMD_PLATFORM_AIX_VALUE = "AIX";

    /**
     * Includes spaces, matching both os.name and the generic name used in PlatformChecker.
     */
    String CMD_PLATFORM_MAC_VALUE = "Mac OS X";

    /** The name of the <code>enabled</code> property. */
    String CMD_ENABLED_PROP = "enabled";

    /** The name of the <code>path</code> node. */
    String PATH_NODE = "path";

    /**
     * This is the regular expression syntax that all of the prompts and
     * variables would follow when used in the Command tool components. They
     * essentially include the {%...} for text fields; the {@...} for list
     * fields; the {$prompt...} found in the prompt dialog definitions; the
     * {$selected_rows...} references and the {CONVERSION(...)} conversions.
     * 
     * <br>
     * <br>
     * Strings representing these prompts or variables that are broken over
     * lines are not matched.
     */
    String CMDLINE_PARAM_REGEX = "(?:" // start non-capturing group
            + "\\{" // literal left curly
            + "\\%" // literal percent
            + "[" // open a character class
            + "\\w" // any letter or underscore
            + "\\." // plus a literal dot (the period)
            + "]" // close the character class
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\@" // literal @
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\$" // literal $
            + "prompt" // literal word: prompt
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\$" // literal $
            + "selected_rows" // literal word: selected_rows
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "CONVERSION" // literal word: CONVERSION
            + "\\(" // literal left paren
            + "(?:" // grouping
            + "\\@" // literal @
            + "\\w" // word char or underscore
            + "+" // one or more
            + "|\\$" // or literal $
            + "\\w" // word char or underscore
            + "+" // one or more
            + "\\." // dot (literal period)
            + "\\w" // word char or underscore
            + "+" // one or more
            + ")" // end grouping
            + "\\)" // literal right paren
            + "\\}" // literal right curly
            + ")"; // end non-capturing group

    Pattern CMDLINE_PARAM_PATTERN = Pattern.compile(CMDLINE_PARAM_REGEX);

}
