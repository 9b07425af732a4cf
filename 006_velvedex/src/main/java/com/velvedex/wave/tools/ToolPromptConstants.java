/*
 * Shared constants for tool prompts: the prompt type names with their integer codes, the property
 * keys read from a prompt node, and the server URL and SQL target templates.
 */
package com.velvedex.wave.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface ToolPromptConstants extends ToolConstants {

	/**
	 * Order matters: each _NOVA_TYPE_* value below is the index of its name here, so
	 * _NOVA_TYPE_LOOKUP = 2 selects "lookup".
	 */
	static final String[] _NOVA_TYPES = { "dynamicchoice", "choice", "lookup",
			"password", "integer", "float", "string" };

	static final int _NOVA_TYPE_DYNAMIC_CHOICE = 0;

	static final int _NOVA_TYPE_CHOICE = 1;

	static final int _NOVA_TYPE_LOOKUP = 2;

	static final int _NOVA_TYPE_PASSWORD = 3;

	static final int _NOVA_TYPE_INTEGER = 4;

	static final int _NOVA_TYPE_FLOAT = 5;

	static final int _NOVA_TYPE_STRING = 6;

	static final String DEFAULT_CHOICE = "default";

	static final String NOVA_NAME = "name";

	static final String NOVA_LABEL = "label";

	/**
	 * A prompt's SQL is stored under the "text" key, not under "sql".
	 */
	static final String NOVA_SQL = "text";

	static final String NOVA_TYPE = "type";

	static final String _TARGET_SQL = "$(SERVER)$(SQL)";

	static final String _URL = "url=\"";

	static final String _CGI = "$(SERVER)/cgi-bin/";

	static final Map _novaTypeMap = Collections.synchronizedMap(new HashMap(3));
}
