package com.velvedex.wave.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the text of a tool (sql, journal, command or url) into ToolSqlTokens: plain text, and the
 * places the tool fills in when it runs:
 * <pre>
 *   $prompt.NAME          a prompt value                  (PROMPT)
 *   $selected_rows.FIELD  a field of every selected event (SELECTED_ROWS)
 *   &#64;FIELD                a field of the event            (FIELDNAME)
 *   %uid %display %password %server %username %portal_var (INTERNAL_*)
 *   CONVERSION(x)         the conversion of one of the three above
 * </pre>
 * A name is letters, digits and '_'. ';' (END_OF_SQL_LINE) and line breaks are kept as text. A '$'
 * that starts neither prefix, an '@' with no name, or a CONVERSION( that is not one of the above and
 * a ')' is a lexical error (TokenMgrError); a '%' not followed by an internal name is text.
 */
public class WaveToolTokeniser implements WaveToolTokeniserConstants
{
    private static final String PROMPT_PREFIX = "$prompt.";

    private static final String SELECTED_PREFIX = "$selected_rows.";

    private static final String CONVERSION_PREFIX = "CONVERSION(";

    private final String _text;

    private int _pos;

    public WaveToolTokeniser(String text)
    {
        _text = text;
    }

    /**
     * Returns the tokens in text order; neighbouring text is joined into one text token.
     */
    public List getTokenisedSql() throws ToolCorruptException
    {
        List tokens = new ArrayList();
        StringBuffer text = new StringBuffer();

        _pos = 0;
        while (_pos < _text.length()) {
            ToolSqlToken token = null;

            if (_text.startsWith(CONVERSION_PREFIX, _pos)) {
                int start = _pos;
                _pos += CONVERSION_PREFIX.length();
                ToolSqlSubstToken inner = substitution();
                if (inner == null || _pos >= _text.length() || _text.charAt(_pos) != ')')
                    throw lexicalError(start);
                _pos++;
                token = new ToolSqlSubstToken(ToolSqlToken.CONVERSION,
                    _text.substring(start + CONVERSION_PREFIX.length(), _pos - 1));
            } else {
                token = substitution();
            }

            if (token != null) {
                if (text.length() > 0) {
                    tokens.add(new ToolSqlTextToken(text.toString()));
                    text.setLength(0);
                }
                tokens.add(token);
            } else {
                text.append(_text.charAt(_pos++));
            }
        }
        if (text.length() > 0)
            tokens.add(new ToolSqlTextToken(text.toString()));

        return tokens;
    }

    /**
     * Reads a $prompt, $selected_rows, @ or % token at _pos, or returns null (and moves nothing) when
     * the text there is plain.
     */
    private ToolSqlSubstToken substitution()
    {
        if (_pos >= _text.length())
            return null;

        char c = _text.charAt(_pos);
        int start = _pos;

        if (c == '$') {
            if (_text.startsWith(PROMPT_PREFIX, _pos))
                return new ToolSqlSubstToken(ToolSqlToken.PROMPT, name(start, PROMPT_PREFIX.length()));
            if (_text.startsWith(SELECTED_PREFIX, _pos))
                return new ToolSqlSubstToken(ToolSqlToken.SELECTED_ROW, name(start, SELECTED_PREFIX.length()));
            throw lexicalError(start);
        }
        if (c == '@')
            return new ToolSqlSubstToken(ToolSqlToken.FIELD, name(start, 1));
        if (c == '%') {
            for (int i = 0; i < ToolConstants.INTERNAL_NAMES.length; i++) {
                String internal = ToolConstants.INTERNAL_NAMES[i];
                int end = _pos + 1 + internal.length();
                if (_text.startsWith(internal, _pos + 1)
                    && (end >= _text.length() || !isNameChar(_text.charAt(end)))) {
                    _pos = end;
                    return new ToolSqlSubstToken(ToolSqlToken.INTERNAL, internal);
                }
            }
        }
        return null;
    }

    /**
     * Reads the name after a prefix of the given length starting at start; an empty name is a
     * lexical error.
     */
    private String name(int start, int prefixLength)
    {
        int end = start + prefixLength;
        while (end < _text.length() && isNameChar(_text.charAt(end)))
            end++;
        if (end == start + prefixLength)
            throw lexicalError(end);
        _pos = end;
        return _text.substring(start + prefixLength, end);
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private TokenMgrError lexicalError(int at)
    {
        int line = 1;
        int column = 1;
        for (int i = 0; i < at; i++) {
            if (_text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        String encountered = at < _text.length() ? "\"" + _text.charAt(at) + "\" (" + (int) _text.charAt(at) + ")"
            : "<EOF>";
        return new TokenMgrError("Lexical error at line " + line + ", column " + column + ".  Encountered: "
            + encountered + " after : \"" + _text.substring(Math.max(0, at - 20), at) + "\"",
            TokenMgrError.LEXICAL_ERROR);
    }
}
