/*
 * Splits a string such as T(a=1,b='x y') into a type name and a table of name/value strings, using
 * a character-by-character state machine in the constructor. Each pass reads one character and the
 * current state decides whether to buffer it, close a name or value, or change state. The shared
 * buffer is emptied whenever a token is taken from it. The getters and setAttrib then read and
 * change that same table.
 */
package com.velvedex.wave.utility;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Parses an element expressed as
 * TYPE(NAME=VALUE,NAME='VALUE',NAME="VALUE")
 * into its type and a table of name value pairs.
 */
public class ParsedElement
{
	private static final int OBJECT_NAME 			= 1;
	private static final int VALUE_NAME 			= 2;
	private static final int NVP_TERMINATION 		= 8;
	private static final int VALUE_DATASEARCH		= 3;
	private static final int VALUE_DATA_QUOTED		= 4;
	private static final int VALUE_DATA_QUOTED_END	= 5;
	private static final int VALUE_DATA_UNQUOTED 	= 6;
	private static final int PARSE_COMPLETE 		= 7;
	private static final int ESCAPED_CHARACTER 		= 8;

	private static final char SINGLE_QUOTE 			= '\'';
	private static final char DOUBLE_QUOTE 			= '"';
	private static final char ESCAPE_CHAR 			= '\\';
	private static final char TERM_OBJECT_NAME		= '(';
	private static final char TERM_VALUE_NAME 		= '=';
	private static final char TERM_NVP 				= ')';
	private static final char NEXT_VALUE_DATASEARCH = ',';

	private String _objtype = null;
 	/**
 	 * Maps each attribute name to its value; a name given twice keeps its last value, since
 	 * Hashtable.put replaces it.
 	 */
 	private Hashtable _nvp = new Hashtable();

	public ParsedElement (String s)
	{
		// State to resume after an escape sequence; only the quoted-value state stores one.
		int state_store = 0;
		char quote_term = '\0';
		boolean done = false;
		String value_name = null;
		StringBuffer buffer = new StringBuffer (255);
		char ch;

		int state = OBJECT_NAME;
		int pos = 0;

		if (Utility.debug())
			Utility.debug(20, "Parsing entity :" + s);

		try
		{
			while (!done)
			{
				// After the closing bracket no character is read, so one more pass runs with a
				// zero char to log the result and end the loop.
				if (state != PARSE_COMPLETE)
					ch = s.charAt (pos++);
				else
					ch = 0;

				switch(state)
				{
					case OBJECT_NAME:
						if (ch == TERM_OBJECT_NAME)
						{
							_objtype = new String (buffer);
							if (Utility.debug())
								Utility.debug(20, "Entity type =" + _objtype );
							buffer.setLength (0);

							state = VALUE_NAME;
						}
						else
						{
							buffer.append (ch);
						}
						break;
					// Names are not trimmed: in T(a=1, b=2) the second name is " b", with its
					// leading space.
					case VALUE_NAME:
						if (ch == TERM_VALUE_NAME)
						{
							value_name = new String (buffer);
							buffer.setLength (0);

							state = VALUE_DATASEARCH;
						}
						else
						{
							buffer.append (ch);
						}
						break;
					case VALUE_DATASEARCH:
						switch(ch)
						{
							case DOUBLE_QUOTE:
							case SINGLE_QUOTE:
								quote_term = ch;
								state = VALUE_DATA_QUOTED;
								break;

							// An empty value right before the closing bracket ends parsing
							case TERM_NVP :
								state = PARSE_COMPLETE;
								done = true;
								break;
							default :
								// Steps back so the first value character is read again in the
								// unquoted state; for a=12 the '1' is kept this way.
								pos--;
								state = VALUE_DATA_UNQUOTED;
						}
						break;
					case VALUE_DATA_QUOTED:
						if (ch == quote_term)
						{
							String data = new String (buffer);
							buffer.setLength (0);

							if (Utility.debug())
								Utility.debug(30, "NVP (" + value_name + "/" + data + ")");
							_nvp.put(value_name, data);
							data = null;
							value_name = null;
							state = VALUE_DATA_QUOTED_END;
						}
						else if (ch == ESCAPE_CHAR)
						{
							// The next character is decoded in ESCAPED_CHARACTER, and then the
							// quoted state is restored.
							state_store = state;
							state = ESCAPED_CHARACTER;
						}
						else
						{
							buffer.append (ch);
						}
						break;
					case VALUE_DATA_QUOTED_END:
						// Any other character after a closing quote, such as a space, is skipped.
						if (ch == NEXT_VALUE_DATASEARCH)
						{
							state = VALUE_NAME;
						}
						else if (ch == TERM_NVP)
						{
							state = PARSE_COMPLETE;
						}
						break;
					case VALUE_DATA_UNQUOTED:
						if (ch == NEXT_VALUE_DATASEARCH)
						{
							// value ends ...
							//
							String data = new String (buffer);
							buffer.setLength (0);

							if (Utility.debug())
								Utility.debug(30, "Unquoted NVP (" + value_name + "," + data + ")");
							_nvp.put(value_name, data);
							data = null;
							value_name = null;
							state = VALUE_NAME;
						}
						else
							// Last character before the closing bracket
							if (s.charAt(pos) == TERM_NVP)
							{
								// The branch looks one character ahead, so it appends the last
								// value character itself; for T(a=12) the '2' sees ')' next, and
								// a=12 is stored.
								buffer.append(ch);
								String data = new String (buffer);
								buffer.setLength (0);

								_nvp.put(value_name, data);
								data = null;
								value_name = null;
								state = PARSE_COMPLETE;
							}
							else
								buffer.append (ch);
						break;
					case ESCAPED_CHARACTER:
						switch (ch)
						{
							case DOUBLE_QUOTE:
								buffer.append('"');
								break;
							case 'n' :
								buffer.append('\n');
								break;
							case SINGLE_QUOTE:
								buffer.append('\'');
								break;
							case ESCAPE_CHAR:
								buffer.append('\\');
								// An escaped backslash stays as two backslashes; an unknown escape
								// such as \t keeps both the backslash and the character.
								buffer.append('\\');
								break;
							default :
								buffer.append('\\');
								buffer.append(ch);
								break;
						}
						state = state_store;
						break;
					case PARSE_COMPLETE:
						done = true;
						if (Utility.debug())
						{
							Utility.debug(30, "ParsedElement: Parse Complete \\");
							Utility.debug(30, "    type:" + _objtype);
						}

						Enumeration e1 = _nvp.keys();
						Enumeration e2 = _nvp.elements();
						while (e1.hasMoreElements())
						{
							Utility.debug(30, "      " + e1.nextElement() + ":" + e2.nextElement());
						}
						break;
					default :
						if (Utility.debug())
							Utility.debug(20, "Bad entity!");
						break;

				} // End of switch ...

			}

		}
		catch (Exception e)
		{
			// Reached when the input ends before ')', because charAt throws, or when s is null;
			// the type and any pairs parsed before that remain set.
			Utility.debug(10, "Bad entity! " + e.getMessage());
			LogFile.println("Bad entity parsed in EntityEngine : " + e.getMessage());
		}
	}

	public String getType() { return _objtype; }

	public Hashtable getAttribs() { return _nvp; }

	public String getStringAttrib (String name, String def)
	{
		String v = ( String ) _nvp.get(name);

		if (v == null)
			return def;
		else
			return v;

	}

	public void setAttrib (String name, String def)
	{
		_nvp.put(name, def);
	}

	/**
	 * Returns val when the name is absent or the value is not a plain decimal int: "12" gives 12,
	 * but "12px" or " 12" gives val.
	 */
	public int getIntAttrib(String name, int val)
	{
		String v = ( String ) _nvp.get(name);

		if (v == null)
			return val;
		try
		{
			return Integer.parseInt(v);
		}
		catch (NumberFormatException nfe) { return val; }
	}
}
