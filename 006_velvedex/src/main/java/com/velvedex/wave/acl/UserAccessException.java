/*
 * Checked exception that carries a message and an integer access code. The code is stored as given
 * and is not checked against the three constants defined here.
 */
package com.velvedex.wave.acl;

public class UserAccessException extends Exception
{
   private  int _accessCode  = 0;
   
   public static final int NOT_LOGGED_IN = 0;
   public static final int NO_AEL_ACCESS = 1;
   public static final int ACCESS_DENIED = 2;
    
    public UserAccessException(String s,int accessCode)
    {      
        super(s);
        _accessCode = accessCode;
    }

    public int getAccessCode()
    {
        return _accessCode;
    }
}
