/*
 * Holds the error text for an entity name containing disallowed characters.
 */
package com.velvedex.wave.entity;

public interface EntityMessages {

  public static final String _errorBadName =
      "An Entity name can only contain alpha-numeric, '_' and '.' characters.";
}
