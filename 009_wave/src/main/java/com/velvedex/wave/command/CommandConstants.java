/*
 * Defines the exact text of administrative command names, mostly "update ..." or "resync all",
 * together with the field names used for a command list, a single command, its arguments and its
 * ID.
 */
package com.velvedex.wave.command;

public interface CommandConstants
{
  public static final String RESYNC_ALL = "resync all";

  /**
   * A one-element array holding "none", for commands that take no argument.
   */
  public static final String[] NO_ARGUMENT_ARRAY =
  {
      "none"
  };

  public static final String UPDATE_USER_PROFILES = "update user profiles";

  public static final String UPDATE_USERS = "update users";

  public static final String UPDATE_COLORS = "update colors";

  public static final String UPDATE_CONVERSIONS = "update conversions";

  public static final String UPDATE_GROUPS = "update groups";

  public static final String UPDATE_COL_VISUALS = "update colvisuals";

  public static final String UPDATE_VIEWS = "update webtop views";

  public static final String UPDATE_MENUS = "update webtop menus";

  public static final String UPDATE_ENTITIES = "update webtop entities";

  /**
   * The values from here to the end are field names rather than command names, so they are matched
   * as written, with case and spacing exactly as shown.
   */
  public static final String COMMANDS = "commands";

  public static final String COMMAND = "command";

  public static final String COMMAND_ARGUMENTS = "arguments";

  public static final String COMMAND_ID = "commandID";
}
