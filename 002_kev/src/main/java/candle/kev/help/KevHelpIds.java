/*
 * Declares string keys for the login and configure dialogs.
 */
package candle.kev.help;

public interface KevHelpIds
{
    //  Dialogs
    public static final String DIALOG_LOGIN = "kev.dialog.login";
    public static final String DIALOG_CONFIGURE = "kev.dialog.configure";
}
