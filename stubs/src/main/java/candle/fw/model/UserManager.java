// Stand-in for the host console framework's user manager (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** The user the console runs for: the stand-in console runs for the operating system user, with no features granted. */
public class UserManager
{
    private static final User current_ = new User(System.getProperty("user.name"));

    public static User getCurrentUser()
    {
        return current_;
    }
}
