/*
 * Holds shared names and index tables for tool definitions: property keys, request methods, nova
 * types, internal variable names and per-platform default launch commands. Several int constants
 * are positions into a matching array, so an int and its array must change together.
 */
package com.velvedex.wave.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface ToolConstants {
    static String _TOOL_NAME = "name";

    static String _TOOL_TYPE = "type";

    static String _TOOL_URL = "url";

    static String _TOOL_ACL = "acl";

    static String _TOOL_TEXT = "text";

    static String _TOOL_METHOD = "method";

    static String _TOOL_FOREACH = "foreach";

    static String _TOOL_WINDOW_FOREACH = "windowforeach";

    static String[] _TOOL_DEFAULTS =
        {_TOOL_NAME, _TOOL_TYPE, _TOOL_URL, _TOOL_ACL, _TOOL_TEXT, _TOOL_METHOD
        , _TOOL_FOREACH, _TOOL_WINDOW_FOREACH};

    /**
     * Indexed by _REQUEST_METHOD_POST (0) and _REQUEST_METHOD_GET (1), so
     * _requestMethods[_REQUEST_METHOD_GET] is "GET".
     */
    static String[] _requestMethods =
        {"POST", "GET"};

    static int _REQUEST_METHOD_POST = 0;

    static int _REQUEST_METHOD_GET = 1;

    /**
     * Indexed by _NOVA_TYPE_* and also by TOOL_*, which share the same 0 to 4 numbering; TOOL_CGI
     * (2) picks "execute".
     */
    static String[] _NOVA_TYPES =
        {"sql", "prompt", "execute", "journal", "command"};

    static int _NOVA_TYPE_SQL = 0;

    static int _NOVA_TYPE_PROMPT = 1;

    static int _NOVA_TYPE_EXECUTE = 2;

    static int _NOVA_TYPE_JOURNAL = 3;

    static int _NOVA_TYPE_COMMAND = 4;

    static int TOOL_SQL = 0;

    static int TOOL_PROMPT = 1;

    static int TOOL_CGI = 2;

    static int TOOL_JOR = 3;

    static int TOOL_COMMAND = 4;

    static int INTERNAL_UID = 0;

    static int INTERNAL_DISPLAY = 1;

    static int INTERNAL_PASSWORD = 2;

    static int INTERNAL_SERVER = 3;

    static int INTERNAL_USERNAME = 4;

    static int INTERNAL_PORTAL = 5;

    /**
     * Position i holds the name for INTERNAL_* value i, so INTERNAL_PORTAL (5) gives "portal_var".
     */
    static String[] INTERNAL_NAMES =
        {"uid", "display", "password", "server", "username", "portal_var"};

    /**
     * This map and _novaTypeMap are synchronized wrappers with initial capacity 7; both start
     * empty and nothing here fills them.
     */
    static Map _internalNamesMap = Collections.synchronizedMap(
        new HashMap(7));

    static Map _novaTypeMap = Collections.synchronizedMap(new HashMap(
        7));

    static String _WINDOWS = "Windows";

    static String _SOLARIS = "Solaris";

    static String _LINUX = "Linux";

    static String _HPUX = "HPUX";

    static String _AIX = "AIX";

    static String[] _SUPPORTED_PLATFORMS =
        {_WINDOWS, _SOLARIS, _LINUX, _HPUX, _AIX};

    static String _WINDOWS_DEFAULTVALUE = "start cmd /k ";

    static String _SOLARIS_DEFAULTVALUE = "xterm -e /bin/sh -c ";

    static String _LINUX_DEFAULTVALUE = "xterm -e /bin/sh -c ";

    static String _HPUX_DEFAULTVALUE = "xterm -e /bin/sh -c ";

    static String _AIX_DEFAULTVALUE = "xterm -e /bin/sh -c ";

    /**
     * Parallel to _SUPPORTED_PLATFORMS by position: index 0 pairs Windows with "start cmd /k ",
     * and the other four use the xterm shell prefix.
     */
    static String[] _SUPPORTED_PLATFORMS_DEFAULTVALUE =
        {_WINDOWS_DEFAULTVALUE, _SOLARIS_DEFAULTVALUE, _LINUX_DEFAULTVALUE,
        _HPUX_DEFAULTVALUE, _AIX_DEFAULTVALUE};
}
