/*
 * Constants for two stored window-layout preferences, each a comma-separated list of key=value
 * pairs, with the key names and per-key fallback values.
 */
package com.velvedex.wave.applets.ael.common;

public interface PreferenceConsts {
  public static final String AEL_INFORMATION_WINDOW =
    "ael_user_properties_information_window";

  /**
   * The left and top values repeat the -99999 of INNER_PROPERTY_LEFT_DEFAULT and
   * INNER_PROPERTY_TOP_DEFAULT, and splitter repeats INNER_PROPERTY_SPLITTER_DEFAULT.
   */
  public static final String AEL_INFORMATION_WINDOW_DEFAULT =
    "left=-99999, top=-99999, width=400, height=500, state=normal, splitter=-1";

  public static final String AEL_JOURNAL_WINDOW =
    "ael_user_properties_journal_window";

  public static final String AEL_JOURNAL_WINDOW_DEFAULT =
    "left=-99999, top=-99999, width=550, height=400, state=normal";

  /**
   * The default strings put a space after each comma.
   */
  public static final char INNER_PROPERTY_SEPARATOR = ',';
  public static final char INNER_PROPERTY_ASSIGNMENT_OP = '=';

  public static final String INNER_PROPERTY_LEFT = "left";
  public static final int INNER_PROPERTY_LEFT_DEFAULT = -99999;
  public static final String INNER_PROPERTY_TOP = "top";
  public static final int INNER_PROPERTY_TOP_DEFAULT = -99999;
  public static final String INNER_PROPERTY_WIDTH = "width";
  /**
   * Width and height have no default constants of their own; their defaults exist only inside the
   * window default strings.
   */
  public static final String INNER_PROPERTY_HEIGHT = "height";

  public static final String INNER_PROPERTY_STATE = "state";
  public static final String INNER_PROPERTY_STATE_DEFAULT = "normal";
  public static final String INNER_PROPERTY_STATE_MAXIMIZED = "maximized";

  public static final String INNER_PROPERTY_SPLITTER = "splitter";
  public static final int INNER_PROPERTY_SPLITTER_DEFAULT = -1;
}
