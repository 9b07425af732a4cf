/*
 * Base for the pieces of a parsed tool SQL statement: each token carries an int type code that
 * indexes parallel name arrays, plus optional text.
 */
package com.velvedex.wave.tools;

import java.util.HashMap;
import java.util.Map;

abstract class ToolSqlToken {

	/**
	 * Codes 0 to 5 index _TYPES, FULL_NAME_TYPES and TOKEN_STRINGS in parallel.
	 */
	static final int TEXT = 0;

	static final int PROMPT = 1;

	static final int INTERNAL = 2;

	static final int SELECTED_ROW = 3;

	static final int FIELD = 4;

	static final int CONVERSION = 5;

	protected String _text = null;

	protected static final String[] _TYPES = { "Text", "prompt", "Internal",
			"Selected Row", "Field", "Conversion" };

	static final String[] FULL_NAME_TYPES = { "", "$prompt.", "%",
			"$selected_rows.", "@", "CONVERSION" };

	public static final Map TOKEN_TYPES = new HashMap();

	public static final String[] TOKEN_STRINGS = { "text", "$prompt.", "",
			"$selected_rows.", "$field.", "" };
	static {
		// Maps each prefix back to its type code; INTERNAL and CONVERSION share "", so the later
		// CONVERSION (5) ends up as the value for key "".
		for ( int i = 0; i < TOKEN_STRINGS.length; i++ ) {
			TOKEN_TYPES.put( TOKEN_STRINGS[i], new Integer( i ) );
		}
	}

	protected int _tokenType = ToolSqlToken.TEXT;

	int getTokenType () {
		return _tokenType;
	}

	String getTypeString () {
		return _TYPES[_tokenType];
	}

	String getText () {
		return _text;
	}

	void setText ( String text ) {
		_text = text;
	}
}
