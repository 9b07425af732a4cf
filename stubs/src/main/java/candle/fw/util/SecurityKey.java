// Stand-in for the host console framework's security key (candle.fw.util); not the vendor's code.
package candle.fw.util;

/** Credentials the console signed on with, one user id and password per server. */
public class SecurityKey
{
    private final String[] userIds_;
    private final String[] passwords_;

    public SecurityKey(String[] userIds, String[] passwords)
    {
        userIds_ = userIds;
        passwords_ = passwords;
    }

    public String getUserId(int index)
    {
        return userIds_[index];
    }

    public String getPassword(int index)
    {
        return passwords_[index];
    }
}
