// Stand-in for the host console framework's security key manager (candle.fw.util); not the vendor's code.
package candle.fw.util;

import candle.fw.model.UserManager;

/**
 * Hands out the credentials the console user signed on with. The stand-in console has no sign-on
 * of its own: its key holds the current user's name and an empty password.
 */
public class SecurityKeyMgr
{
    public static SecurityKey getLogonSecurityKey(boolean prompt)
    {
        return new SecurityKey(new String[] { UserManager.getCurrentUser().getName() },
                               new String[] { "" });
    }
}
