/*
 * Parses the whole text held in memory by recursive descent. next() is a one-token lookahead that
 * fills the current token fields. parseNova consumes tokens and calls itself for each child,
 * building one Nova per call. parseString resets all position fields before parsing, so an
 * instance can be reused. The method is synchronized because that state lives in fields. Grammar
 * problems raise a ParseException naming the token's start position. Bad characters and
 * unterminated strings raise an unchecked TokenMgrError instead.
 */
package com.velvedex.ncoweb.nova;

import com.velvedex.ncoweb.nova.wave.TokenMgrError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the WAVE data text into a Nova tree. One Nova is
 * <pre>
 *   type(name="value",name2='value',name3=bare)
 *   {
 *   child(...)
 *   }
 * </pre>
 * where the property list and the child block are both optional, and a block with no type
 * before it gives a Nova of type "". Quoted values take the escapes \\ \" \' and \n. Bare
 * values and names are runs of letters, digits and _ . $ - + : / * %. Whitespace between
 * tokens is ignored. All values are read as Strings.
 */
public class WAVEDataParser
{
    /**
     * Extra characters allowed in a bare word besides letters and digits, so "a/b:1.5%" is a
     * single WORD.
     */
    private static final String WORD_CHARS = "_.$-+:/*%";

    /**
     * Token kinds are negative so they can never equal a punctuation kind, which is the
     * character's own code.
     */
    private static final int EOF = -1;
    private static final int WORD = -2;
    private static final int STRING = -3;

    /**
     * _line and _column are 1-based and always describe the character at _pos.
     */
    private String _text;
    private int _pos;
    private int _line;
    private int _column;

    // the current token: its kind (a punctuation character, WORD, STRING or EOF), text and place
    private int _kind;
    private String _image;
    /**
     * The start of the current token is captured before it is consumed, so error() points at where
     * the token began.
     */
    private int _tokLine;
    private int _tokColumn;

    public synchronized Nova parseString(String text) throws ParseException
    {
        _text = text;
        _pos = 0;
        _line = 1;
        _column = 1;
        // Primes the lookahead, because parseNova decides everything from the current token.
        next();
        Nova nova = parseNova();
        // Only one top-level Nova is accepted; any token after it, such as a second Nova, is an
        // error.
        if (_kind != EOF)
            throw error("end of text");
        return nova;
    }

    public Nova parseInputStream(InputStream in) throws ParseException
    {
        try
        {
            // The bytes are decoded as UTF-8. An unsupported-encoding failure is an IOException
            // and becomes a ParseException.
            return parseReader(new InputStreamReader(in, "UTF-8"));
        }
        catch (IOException e)
        {
            throw new ParseException(e.toString());
        }
    }

    public Nova parseReader(Reader reader) throws ParseException
    {
        return parseString(readAll(reader));
    }

    /**
     * Reads up to end of input and does not close the reader; Parser uses this too, to sniff the
     * format before parsing.
     */
    static String readAll(Reader reader) throws ParseException
    {
        StringBuffer buffer = new StringBuffer();
        char[] chars = new char[4096];
        int n;
        try
        {
            while ((n = reader.read(chars)) > 0)
                buffer.append(chars, 0, n);
        }
        catch (IOException e)
        {
            throw new ParseException(e.toString());
        }
        return buffer.toString();
    }

    private Nova parseNova() throws ParseException
    {
        Nova nova;
        // A Nova starts with a type word, or with "{" when it has no type. The "{" is not consumed
        // here, so the block check below still sees it.
        if (_kind == WORD)
        {
            nova = new Nova(_image);
            next();
        }
        else if (_kind == '{')
            nova = new Nova("");
        else
            throw error("a type name");

        if (_kind == '(')
        {
            next();
            // "()" is accepted as an empty property list.
            if (_kind != ')')
            {
                while (true)
                {
                    if (_kind != WORD)
                        throw error("a property name");
                    // For example, (a=1,b='x') sets a to "1" and b to "x". A trailing comma, as in
                    // "(a=1,)", fails because a name must follow every comma.
                    String name = _image;
                    next();
                    expect('=');
                    if (_kind != WORD && _kind != STRING)
                        throw error("a value");
                    // A repeated name overwrites the earlier value but keeps the position it was
                    // first set at.
                    nova.setProperty(name, _image);
                    next();
                    if (_kind != ',')
                        break;
                    next();
                }
            }
            expect(')');
        }

        // Children are parsed recursively until "}". If the text ends inside the block, parseNova
        // fails with "a type name" because EOF is neither a word nor "{".
        if (_kind == '{')
        {
            next();
            while (_kind != '}')
                nova.addNova(parseNova());
            next();
        }
        return nova;
    }

    private void expect(int kind) throws ParseException
    {
        // The message casts the kind to a char, so expect is only called with punctuation kinds.
        if (_kind != kind)
            throw error("\"" + (char)kind + "\"");
        next();
    }

    private ParseException error(String expected)
    {
        // _image is null at EOF, hence the separate wording.
        String found = _kind == EOF ? "<EOF>" : "\"" + _image + "\"";
        return new ParseException("Encountered " + found + " at line " + _tokLine + ", column "
                                  + _tokColumn + ". Was expecting " + expected + ".");
    }

    private int read()
    {
        // Callers check _pos against the length first. A newline moves to column 1 of the next
        // line.
        char c = _text.charAt(_pos++);
        if (c == '\n')
        {
            _line++;
            _column = 1;
        }
        else
            _column++;
        return c;
    }

    private static boolean isWordChar(char c)
    {
        return Character.isLetterOrDigit(c) || WORD_CHARS.indexOf(c) >= 0;
    }

    /** Reads the next token. A character no token can hold raises a TokenMgrError. */
    private void next()
    {
        // white space, and "#" comments to the end of the line (the stores' files start with them)
        while (_pos < _text.length() && (Character.isWhitespace(_text.charAt(_pos)) || _text.charAt(_pos) == '#'))
        {
            // "#" is only seen between tokens. Inside quotes it is literal, but directly after a
            // word, as in "a#b", it ends the word and starts a comment.
            if (_text.charAt(_pos) == '#')
                while (_pos < _text.length() && _text.charAt(_pos) != '\n')
                    read();
            else
                read();
        }
        // The token position is taken after the whitespace and comments are skipped.
        _tokLine = _line;
        _tokColumn = _column;
        if (_pos >= _text.length())
        {
            _kind = EOF;
            _image = null;
            return;
        }
        char c = _text.charAt(_pos);
        // Punctuation tokens are one character each; _kind is the character itself.
        if ("(){}=,".indexOf(c) >= 0)
        {
            read();
            _kind = c;
            _image = String.valueOf(c);
        }
        else if (c == '"' || c == '\'')
        {
            read();
            StringBuffer value = new StringBuffer();
            while (true)
            {
                // An unterminated string raises TokenMgrError as EOF, quoting the text read so
                // far.
                if (_pos >= _text.length())
                    throw lexicalError(null, value.toString());
                char ch = (char)read();
                // Only the opening quote character closes the string, so 'say "hi"' keeps its
                // double quotes.
                if (ch == c)
                    break;
                if (ch == '\\')
                {
                    if (_pos >= _text.length())
                        throw lexicalError(null, value.toString());
                    ch = (char)read();
                    // A backslash before n gives a newline. Any other escaped character is kept as
                    // itself, so \t yields "t".
                    if (ch == 'n')
                        ch = '\n';
                }
                value.append(ch);
            }
            _kind = STRING;
            _image = value.toString();
        }
        else if (isWordChar(c))
        {
            int start = _pos;
            while (_pos < _text.length() && isWordChar(_text.charAt(_pos)))
                read();
            _kind = WORD;
            _image = _text.substring(start, _pos);
        }
        else
            throw lexicalError(new Character(c), "");
    }

    /**
     * This reports the current position, just past the offending character, not the token start.
     */
    private TokenMgrError lexicalError(Character found, String after)
    {
        String encountered = found == null ? "<EOF> "
            : "\"" + found + "\" (" + (int)found.charValue() + "), ";
        return new TokenMgrError("Lexical error at line " + _line + ", column " + _column
                                 + ".  Encountered: " + encountered + "after : \"" + after + "\"",
                                 TokenMgrError.LEXICAL_ERROR);
    }
}
