package com.velvedex.ncw.applet.tools;

import java.util.Map;

/**
 * Classes implementing this interface allow <code>Tool</code>s to perform
 * synchronous pre parameter-prompting execution, eg. executing SQL queries
 * to retrieve prompt choices from the model database.
 *
 *
 */
public interface SynchronousTool {

  /**
   * Preprocessing and partial tool execution.
   *
   */
  Map partialExecute();

}
