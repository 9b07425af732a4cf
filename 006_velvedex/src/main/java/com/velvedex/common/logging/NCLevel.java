/*
 * Defines a closed set of seven named log levels, each a shared constant holding a number and a
 * label. The private constructor means no other instances are made from outside. The numbers rise
 * from ALL at Integer.MIN_VALUE through DEBUG at 10000 up to OFF at Integer.MAX_VALUE.
 */
package com.velvedex.common.logging;

public class NCLevel {
  private static final int ALL_INT = Integer.MIN_VALUE;
  private static final int DEBUG_INT = 10000;
  private static final int INFO_INT = 20000;
  private static final int WARN_INT = 30000;
  private static final int ERROR_INT = 40000;
  private static final int FATAL_INT = 50000;
  private static final int OFF_INT = Integer.MAX_VALUE;
  private int level;
  private String levelStr;
  public static final NCLevel ALL = new NCLevel(ALL_INT, "ALL");
  public static final NCLevel DEBUG = new NCLevel(DEBUG_INT, "DEBUG");
  public static final NCLevel INFO = new NCLevel(INFO_INT, "INFO");
  public static final NCLevel WARN = new NCLevel(WARN_INT, "WARN");
  public static final NCLevel ERROR = new NCLevel(ERROR_INT, "ERROR");
  public static final NCLevel FATAL = new NCLevel(FATAL_INT, "FATAL");
  public static final NCLevel OFF = new NCLevel(OFF_INT, "OFF");

  private NCLevel(int level, String levelStr) {
    this.level = level;
    this.levelStr = levelStr;
  }
  
  /**
   * Only the numbers are compared, not the labels; null or any other type gives false.
   */
  public boolean equals(Object o) {
    if (o instanceof NCLevel) {
      NCLevel r = (NCLevel) o;
      return level == r.level;
    }
    return false;
  }
  
}
