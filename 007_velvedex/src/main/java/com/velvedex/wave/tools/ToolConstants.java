/*
 * Holds the constants shared by the tool code: property key names, request method and nova type
 * strings with matching index constants, internal field names, and supported platform names paired
 * with default launch prefixes. Several string arrays are read through int constants, so each int
 * must equal its string's position. The two maps are created empty here.
 */
package com.velvedex.wave.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This interface is to record the tool types of nova entities and raw data representing tool properties
 */
public interface ToolConstants
{
    static final String _TOOL_NAME = "name";
    static final String _TOOL_TYPE = "type";
    static final String _TOOL_URL = "url";
    static final String _TOOL_ACL = "acl";
    static final String _TOOL_TEXT = "text";
    static final String _TOOL_METHOD = "method";
    static final String _TOOL_FOREACH = "foreach";
    static final String _TOOL_WINDOW_FOREACH = "windowforeach";

    static final String[] _TOOL_DEFAULTS =
    {
        _TOOL_NAME,
        _TOOL_TYPE,
        _TOOL_URL,
        _TOOL_ACL,
        _TOOL_TEXT,
        _TOOL_METHOD,
        _TOOL_FOREACH,
        _TOOL_WINDOW_FOREACH
    };

    /**
     * POST sits at index 0 and GET at index 1, so these indexes do not line up with
     * ToolDescription's GET and POST values, which put GET first.
     */
    static final String[] _requestMethods = { "POST", "GET" };

    static final int _REQUEST_METHOD_POST = 0;
    static final int _REQUEST_METHOD_GET = 1;

    static final String[] _NOVA_TYPES =
    {
        "sql",
        "prompt",
        "execute",
        "journal",
        "command"
    };

    /**
     * These index _NOVA_TYPES; for example, _NOVA_TYPES[_NOVA_TYPE_JOURNAL] is "journal".
     */
    static final int _NOVA_TYPE_SQL = 0;
    static final int _NOVA_TYPE_PROMPT = 1;
    static final int _NOVA_TYPE_EXECUTE = 2;
    static final int _NOVA_TYPE_JOURNAL = 3;
    static final int _NOVA_TYPE_COMMAND = 4;

    /**
     * ToolDescription.setContent stores these in _toolType: an "execute" child gives TOOL_CGI,
     * "sql" gives TOOL_SQL and "command" gives TOOL_COMMAND, while journal and prompt children
     * leave it unchanged.
     */
    static final int TOOL_SQL = 0;
    static final int TOOL_PROMPT = 1;
    static final int TOOL_CGI = 2;
    static final int TOOL_JOR = 3;
    static final int TOOL_COMMAND = 4;

    /**
     * These index INTERNAL_NAMES; for example, INTERNAL_NAMES[INTERNAL_SERVER] is "server".
     */
    static final int INTERNAL_UID = 0;
    static final int INTERNAL_DISPLAY = 1;
    static final int INTERNAL_PASSWORD = 2;
    static final int INTERNAL_SERVER = 3;
    static final int INTERNAL_USERNAME = 4;

    static final String[] INTERNAL_NAMES =
    {
        "uid",
        "display",
        "password",
        "server",
        "username"
    };

    /**
     * Collections.synchronizedMap makes each single get or put on the map hold the map's lock.
     */
    static final Map _internalNamesMap = Collections
                                             .synchronizedMap( new HashMap(
                                                   7 ) );

    static final Map _novaTypeMap = Collections.synchronizedMap( new HashMap(
                                        7 ) );

    static final String _WINDOWS = "Windows";
    static final String _SOLARIS = "Solaris";
    static final String _LINUX = "Linux";
    static final String _HPUX = "HPUX";
    static final String _AIX = "AIX";
    static final String _MAC = "Mac OS X";

    static final String[] _SUPPORTED_PLATFORMS =
    {
        _WINDOWS,
        _SOLARIS,
        _LINUX,
        _HPUX,
        _AIX,
        _MAC
    };

    static final String _WINDOWS_DEFAULTVALUE = "start cmd /k ";
    static final String _SOLARIS_DEFAULTVALUE = "xterm -e /bin/sh -c ";
    static final String _LINUX_DEFAULTVALUE = "xterm -e /bin/sh -c ";
    static final String _HPUX_DEFAULTVALUE = "xterm -e /bin/sh -c ";
    static final String _AIX_DEFAULTVALUE = "xterm -e /bin/sh -c ";
    static final String _MAC_DEFAULTVALUE = "";

    /**
     * Entries pair by position with _SUPPORTED_PLATFORMS, so index 2 pairs Linux with its xterm
     * prefix, and a new platform needs an entry at the same index in both arrays.
     */
    static final String[] _SUPPORTED_PLATFORMS_DEFAULTVALUE =
    {
        _WINDOWS_DEFAULTVALUE,
        _SOLARIS_DEFAULTVALUE,
        _LINUX_DEFAULTVALUE,
        _HPUX_DEFAULTVALUE,
        _AIX_DEFAULTVALUE,
        _MAC_DEFAULTVALUE
    };
}
