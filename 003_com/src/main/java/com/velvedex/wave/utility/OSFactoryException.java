/*
 * Checked exception carrying a message; OSFactory.getOS throws it on failure.
 */
package com.velvedex.wave.utility;

public class OSFactoryException
      extends Exception
{

      public OSFactoryException(String s)
      {
            super(s);
      }
}
