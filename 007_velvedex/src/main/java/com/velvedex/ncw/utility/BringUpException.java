/*
 * Checked exception that NCWBringUpable.doBringUp throws to abort; NCWBringUpWorker catches it,
 * logs a warning and lets its thread end.
 */
package com.velvedex.ncw.utility;

public class BringUpException extends Exception
{
  public BringUpException()
  {
  }

  public BringUpException(String message)
  {
    super(message);
  }

  public BringUpException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public BringUpException(Throwable cause)
  {
    super(cause);
  }
}
