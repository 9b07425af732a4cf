package com.velvedex.ncw.parser.sqlfilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the where clause of a filter into a tree of SimpleNodes (a recursive-descent parser):
 * <pre>
 *   SQLWhereClause := WhereClause EOF
 *   WhereClause    := Condition ( Logic Condition )*   (one parenthesised clause alone stands for itself)
 *   Condition      := Statement | "(" WhereClause ")" | Not
 *   Not            := "not" Condition
 *   Statement      := Id Compare Literal
 *   Compare        := Comparator     ("=" "!=" "&lt;&gt;" "&lt;" "&lt;=" "&gt;" "&gt;=" "like" "not like")
 *   Logic          := "and" | "or"
 *   Id             := name           (letters, digits, '_' and '.')
 *   Literal        := 'string' | "string" | number
 * </pre>
 * Keywords are case-insensitive. Id, Comparator, Logic and Literal nodes hold their text as written
 * (a string literal keeps its quotes). A character no token starts with, or a string not closed,
 * throws TokenMgrError; any other error throws ParseException.
 */
public class ObjectServerSQLParser {
  static final int JJTSQLWHERECLAUSE = 0;
  static final int JJTWHERECLAUSE = 1;
  static final int JJTSTATEMENT = 2;
  static final int JJTCOMPARE = 3;
  static final int JJTLOGIC = 4;
  static final int JJTNOT = 5;
  static final int JJTID = 6;
  static final int JJTCOMPARATOR = 7;
  static final int JJTLITERAL = 8;

  private static final int EOF = 0;
  private static final int NAME = 1;
  private static final int STRING = 2;
  private static final int NUMBER = 3;
  private static final int OPERATOR = 4;
  private static final int LPAREN = 5;
  private static final int RPAREN = 6;

  private Reader _reader;
  private String _text;
  private int _pos;

  /** The current token: kind, text and where it starts. */
  private int _kind;
  private String _image;
  private int _start;

  public ObjectServerSQLParser (Reader reader) {
    _reader = reader;
  }


  public ObjectServerSQLParser (InputStream stream) {
    this (new InputStreamReader (stream));
  }


  public SimpleNode parseTree () throws ParseException {
    readAll ();
    next ();
    SimpleNode root = new SQLFilterSQLWhereClause (this, JJTSQLWHERECLAUSE);
    root.jjtAddChild (whereClause ());
    if (_kind != EOF) {
      throw unexpected ("\"and\", \"or\" or the end");
    }
    return root;
  }


  private SimpleNode whereClause () throws ParseException {
    SimpleNode node = new SQLFilterWhereClause (this, JJTWHERECLAUSE);
    node.jjtAddChild (condition ());
    while (isKeyword ("and") || isKeyword ("or")) {
      node.jjtAddChild (leaf (new SQLFilterLogic (this, JJTLOGIC)));
      node.jjtAddChild (condition ());
    }
    // "(a = 1 or b = 2)" alone is the same clause as the one inside its parentheses
    if (node.jjtGetNumChildren () == 1 && node.jjtGetChild (0).getID () == JJTWHERECLAUSE) {
      return node.jjtGetChild (0);
    }
    return node;
  }


  private SimpleNode condition () throws ParseException {
    if (_kind == LPAREN) {
      next ();
      SimpleNode node = whereClause ();
      expect (RPAREN, "\")\"");
      return node;
    }
    if (isKeyword ("not")) {
      next ();
      SimpleNode node = new SQLFilterNot (this, JJTNOT);
      node.jjtAddChild (condition ());
      return node;
    }
    return statement ();
  }


  private SimpleNode statement () throws ParseException {
    if (_kind != NAME || isKeyword ("and") || isKeyword ("or") || isKeyword ("like")) {
      throw unexpected ("a column name");
    }
    SimpleNode node = new SQLFilterStatement (this, JJTSTATEMENT);
    node.jjtAddChild (leaf (new SQLFilterId (this, JJTID)));

    SimpleNode compare = new SQLFilterCompare (this, JJTCOMPARE);
    SimpleNode comparator = new SQLFilterComparator (this, JJTCOMPARATOR);
    if (_kind == OPERATOR || isKeyword ("like")) {
      comparator.setValue (_image);
      next ();
    } else if (isKeyword ("not")) {
      String not = _image;
      next ();
      if (!isKeyword ("like")) {
        throw unexpected ("\"like\"");
      }
      comparator.setValue (not + " " + _image);
      next ();
    } else {
      throw unexpected ("a comparator");
    }
    compare.jjtAddChild (comparator);
    node.jjtAddChild (compare);

    if (_kind != STRING && _kind != NUMBER) {
      throw unexpected ("a string or a number");
    }
    node.jjtAddChild (leaf (new SQLFilterLiteral (this, JJTLITERAL)));
    return node;
  }


  /** Gives the node the current token's text and moves on. */
  private SimpleNode leaf (SimpleNode node) throws ParseException {
    node.setValue (_image);
    next ();
    return node;
  }


  private void expect (int kind, String what) throws ParseException {
    if (_kind != kind) {
      throw unexpected (what);
    }
    next ();
  }


  private boolean isKeyword (String word) {
    return _kind == NAME && _image.equalsIgnoreCase (word);
  }


  private ParseException unexpected (String expected) {
    return new ParseException ("Encountered " + (_kind == EOF ? "<EOF>" : "\"" + _image + "\"")
        + " at " + where (_start) + ". Was expecting " + expected + ".");
  }


  private void readAll () throws ParseException {
    StringBuffer sb = new StringBuffer ();
    char[] buffer = new char[1024];
    int n;
    try {
      while ((n = _reader.read (buffer)) != -1) {
        sb.append (buffer, 0, n);
      }
    } catch (IOException e) {
      throw new ParseException (e.getMessage ());
    }
    _text = sb.toString ();
    _pos = 0;
  }


  /** Reads the next token into _kind, _image and _start. */
  private void next () {
    while (_pos < _text.length () && Character.isWhitespace (_text.charAt (_pos))) {
      _pos++;
    }
    _start = _pos;
    if (_pos >= _text.length ()) {
      _kind = EOF;
      _image = "";
      return;
    }

    char c = _text.charAt (_pos);
    if (Character.isLetter (c) || c == '_') {
      while (_pos < _text.length () && isNameChar (_text.charAt (_pos))) {
        _pos++;
      }
      _kind = NAME;
    } else if (Character.isDigit (c)
        || (c == '-' && _pos + 1 < _text.length () && Character.isDigit (_text.charAt (_pos + 1)))) {
      _pos++;
      while (_pos < _text.length ()
          && (Character.isDigit (_text.charAt (_pos)) || _text.charAt (_pos) == '.')) {
        _pos++;
      }
      _kind = NUMBER;
    } else if (c == '\'' || c == '"') {
      _pos++;
      while (true) {
        if (_pos >= _text.length ()) {
          throw new TokenMgrError ("Lexical error at " + where (_start) + ".  Encountered: <EOF> in a string");
        }
        if (_text.charAt (_pos++) == c) {
          // a doubled quote stands for one quote inside the string
          if (_pos < _text.length () && _text.charAt (_pos) == c) {
            _pos++;
          } else {
            break;
          }
        }
      }
      _kind = STRING;
    } else if (c == '(' || c == ')') {
      _pos++;
      _kind = c == '(' ? LPAREN : RPAREN;
    } else if (c == '=' || c == '<' || c == '>' || c == '!') {
      _pos++;
      if (_pos < _text.length ()) {
        char d = _text.charAt (_pos);
        if ((d == '=' && c != '=') || (c == '<' && d == '>')) {
          _pos++;
        }
      }
      if (c == '!' && _pos == _start + 1) {
        throw new TokenMgrError ("Lexical error at " + where (_start) + ".  Encountered: \"!\" not followed by \"=\"");
      }
      _kind = OPERATOR;
    } else {
      throw new TokenMgrError ("Lexical error at " + where (_start) + ".  Encountered: \"" + c + "\" (" + (int) c + ")");
    }
    _image = _text.substring (_start, _pos);
  }


  private static boolean isNameChar (char c) {
    return Character.isLetterOrDigit (c) || c == '_' || c == '.';
  }


  private String where (int at) {
    int line = 1;
    int column = 1;
    for (int i = 0; i < at; i++) {
      if (_text.charAt (i) == '\n') {
        line++;
        column = 1;
      } else {
        column++;
      }
    }
    return "line " + line + ", column " + column;
  }
}
