/*
 * Only logs the text at debug level 8; it is not passed on to Exception.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.utility.Utility;

public class WVMResourceException extends Exception
{
   public WVMResourceException(String info)
   {
      Utility.debug(8, info);
   }
}
