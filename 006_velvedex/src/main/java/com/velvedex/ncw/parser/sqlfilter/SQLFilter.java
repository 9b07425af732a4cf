package com.velvedex.ncw.parser.sqlfilter;

import java.util.ArrayList;
import java.util.List;

/**
 *  This class is a model class for the filter object. Part of its porpose would
 *  be to redistribute the list of filters in its correct order across to the
 *  Obejct Server Columns.
 *
 */

public class SQLFilter {
  public static final int UNKNOWN = 0;
  public static final int AND = 1;
  public static final int OR = 2;

  protected String _sql;
  /**
   * Each entry is a three-element String array holding column, operator and value.
   */
  protected List _statements;
  protected int _type;


  /**
   * @undocumented
   */
  SQLFilter (String sql) {
    _sql = sql;
    _statements = new ArrayList ();
    _type = UNKNOWN;
  }


  /**
   *  Returns the List representing the SQL Statments. The return type is a List
   *  of String arrays. each String array has three elements representing the
   *  Column, Operator and value in that order for each SQLFilter statement.
   *
   * @return    the list of SQL statsements
   */

  public List statementList () {
    return _statements;
  }


  /**
   * @undocumented
   */
  boolean setType (int type) {
    // A filter holds one logic type: the first AND or OR fixes it, and later calls succeed only if
    // they pass the same type. For example, after AND, passing OR returns false and the stored
    // type stays AND.
    boolean returnValue = false;

    switch (_type) {
      case UNKNOWN:
        _type = type;
        returnValue = true;
        break;
      case AND:
      case OR:
        returnValue = (type == _type);
        break;
      default:
        returnValue = false;
        break;

    }

    return returnValue;
  }


  /**
   *  Returns if the list bounded by Parenthesis is an AND or an OR SQL Statment.
   *
   * @return    the type.
   */
  public int getType () {
    return _type;
  }
}
