package com.velvedex.wave.abstractmap;

import java.util.Hashtable;

public class ParsedElement {

    private final static int OBJECT_NAME = 1;                 // state machine

    private final static int VALUE_NAME = 2;                  // constants

    private final static int NVP_TERMINATION = 8;

    private final static int VALUE_DATASEARCH = 3;

    private final static int VALUE_DATA_QUOTED = 4;

    private final static int VALUE_DATA_QUOTED_END = 5;

    private final static int VALUE_DATA_UNQUOTED = 6;

    private final static int PARSE_COMPLETE = 7;

    private final static int ESCAPED_CHARACTER = 8;

    private final static char SINGLE_QUOTE = '\'';

    private final static char DOUBLE_QUOTE = '"';

    private final static char ESCAPE_CHAR = '\\';

    private final static char TERM_OBJECT_NAME = '(';              // lexical

    private final static char TERM_VALUE_NAME = '=';               // constants

    private final static char TERM_NVP = ')';

    private final static char NEXT_VALUE_DATASEARCH = ',';

    private String _objtype = null;

    private Hashtable _nvp = new Hashtable();


    public ParsedElement(String s) {

        int state_store = 0;
        char quote_term = '\000';
        boolean done = false;
        String value_name = null;
        StringBuffer buffer = new StringBuffer(255);         // working area
        int state = OBJECT_NAME;
        char ch;
        int pos = 0;                 // position of current character


        try {

            while (!done) {
                if (state != PARSE_COMPLETE) {
                    ch = s.charAt(pos++);
                } else {
                    ch = '\u0000';
                }

                switch (state) {

                    // grab the name of the object type
                    case OBJECT_NAME:
                        if (ch == TERM_OBJECT_NAME) {

                            _objtype = new String(buffer);
                            buffer.setLength(0);
                            state = VALUE_NAME;
                        } else {

                            buffer.append(ch);
                        }
                        break;

                    // grab the name of one of the value attributes
                    case VALUE_NAME:
                        if (ch == TERM_VALUE_NAME) {

                            value_name = new String(buffer);
                            buffer.setLength(0);
                            state = VALUE_DATASEARCH;
                        } else {

                            buffer.append(ch);
                        }
                        break;

                    // decide whether the value is quoted, unquoted or the list ends
                    case VALUE_DATASEARCH:
                        switch (ch) {
                            case DOUBLE_QUOTE:
                            case SINGLE_QUOTE:
                                quote_term = ch;
                                state = VALUE_DATA_QUOTED;
                                break;

                            case TERM_NVP:
                                state = PARSE_COMPLETE;
                                done = true;
                                break;

                            default:
                                pos--;
                                state = VALUE_DATA_UNQUOTED;
                        }
                        break;

                    // grab a quoted something from the stream
                    case VALUE_DATA_QUOTED:
                        if (ch == quote_term) {

                            String data;

                            data = new String(buffer);
                            buffer.setLength(0);
                            _nvp.put(value_name, data);
                            data = null;
                            value_name = null;
                            state = VALUE_DATA_QUOTED_END;
						} else if (ch == ESCAPE_CHAR) {

							state_store = state;
							state = ESCAPED_CHARACTER;
                        } else {

                            buffer.append(ch);
                        }
                        break;

                    // depending on what next is, transition to a new value
                    case VALUE_DATA_QUOTED_END:
                        if (ch == NEXT_VALUE_DATASEARCH) {

                            state = VALUE_NAME;
                        } else if (ch == TERM_NVP) {

                            state = PARSE_COMPLETE;
                        }
                        break;

                    // once we find an unquoted element, we look for a substitute
                    // NVP termination character, so that we can terminate
                    // correctly.
                    case VALUE_DATA_UNQUOTED:
                        if (ch == NEXT_VALUE_DATASEARCH) {

                            String data;

                            data = new String(buffer);
                            buffer.setLength(0);
                            _nvp.put(value_name, data);
                            data = null;
                            value_name = null;
                            state = VALUE_NAME;
                        } else {

                            if (s.charAt(pos) == TERM_NVP) {
                                buffer.append(ch);
                                String data = new String(buffer);
                                _nvp.put(value_name, data);
                                data = null;
                                value_name = null;
                                state = PARSE_COMPLETE;
                                buffer.setLength(0);
                            } else {
                                buffer.append(ch);
                            }
                        }
                        break;

					case PARSE_COMPLETE:
						done = true;
						break;

					case ESCAPED_CHARACTER:
						switch (ch) {
							case '\\':
								buffer.append('\\');
								break;

							case 'n':
								buffer.append('\n');
								break;

							case '\'':
								buffer.append('\'');
								break;

							case '"':
								buffer.append('"');
								break;
						}
						state = state_store;
						break;
                }
            }
        } catch (Exception e) {
        }
    }


    public String getType() {

        return (_objtype);
    }


    public Hashtable getAttribs() {
        return (_nvp);
    }


    public String getStringAttrib(String name, String def) {
        String v = (String) _nvp.get(name);

        if (v == null) {
            return (def);
        }
        return (v);
    }


    public void setStringAttrib(String name, String def) {
        _nvp.put(name, def);
    }


    public int getIntAttrib(String name, int val) {
        String v = (String) _nvp.get(name);

        if (v == null) {
            return (val);
        }
        try {
            return (Integer.parseInt(v));
        } catch (NumberFormatException nfe) {
        }

        return (val);
    }
}
