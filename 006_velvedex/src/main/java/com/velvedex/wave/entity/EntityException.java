/*
 * Checked exception for entity errors that carries an integer type code; it stays at 0, the value
 * of ENTITY_CORRUPT, unless a type is given.
 */
package com.velvedex.wave.entity;

public class EntityException extends Exception
{

  public static final int ENTITY_CORRUPT = 0;

  public static final int ENTITY_CIRCULAR = 1;

  public static final int CANNOT_LOCK_ENGINE = 2;

  private int _exceptionType = 0;

  public EntityException(String s)
  {
    super(s);
  }

  public EntityException(String s, int exceptionType)
  {
    super(s);
    _exceptionType = exceptionType;
  }

  public int getExceptionType()
  {
    return _exceptionType;
  }

}
