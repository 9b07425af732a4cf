/*
 * Stand-in for the portal's profile error (Jetspeed 1, org.apache.jetspeed.om.profile), which no
 * registry serves.
 */
package org.apache.jetspeed.om.profile;

public class ProfileException extends Exception
{
    public ProfileException(String message)
    {
        super(message);
    }
}
