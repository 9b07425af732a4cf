package candle.kev.adapters;

/**
 * AELLoginManager holds the host and user information entered in by the
 * user in the login dialog.  It will be used later on after the user
 * removes the login information from the AELLogin dialog
 */
public class AELLoginManager
{
   private static final String IBMCopyright =
         "\nLicensed Materials - Property of Example Corp\n" +
         "5724-C04\n" +
         "Copyright Example Corp. 2005, 2006 All Rights Reserved\n" +
         "US Government Users Restricted Rights - Use, duplication or\n"
         + "disclosure restricted by GSA ADP Schedule Contract with\n"
         + "Example Corp.\n";

   /** name of host */
   private static String hostName_ = null;
   /** name of user */
   private static String userName_ = null;
   /** password */
   private static String password_ = null;
   /** port number */
   private static int port_ = 0;

   /**
    * Creates a new instance of AELLoginManager
    */
   private AELLoginManager()
   {
   }

   static void setLoginInfo(String hostname,
      String username, String password, int port)
   {
      setHostName(hostname);
      setUserName(username);
      setPassword(password);
      setPort(port);
   }

   static String getHostName()
   {
      return hostName_;
   }

   static String getUserName()
   {
      return userName_;
   }

   static String getPassword()
   {
      return password_;
   }

   static int getPort()
   {
      return port_;
   }

   static boolean hasLoginInfo()
   {
      return(hasHostName() && hasUserName() && hasPort() && hasPassword());
   }

   static boolean hasHostName()
   {
      return (hostName_ != null && hostName_.trim().length() > 0);
   }

   static boolean hasUserName()
   {
      return (userName_ != null && userName_.trim().length() > 0);
   }

   static boolean hasPassword()
   {
      return (password_ != null && password_.trim().length() >= 0);
   }

   static boolean hasPort()
   {
      return (port_ != 0);
   }

   static void setHostName(String hostname)
   {
      hostName_ = hostname;
   }

   static void setUserName(String username)
   {
      userName_ = username;
   }

   static void setPassword(String password)
   {
      password_ = password;
   }

   static void setPort(int port)
   {
      port_ = port;
   }

   /**
    * Invalidate the security information in the login manager.  This will
    * not set the hostname and username to null but the user needs to prompted
    * for the password in the AELLoginDialog class
    */
   static void invalidateLoginInformation()
   {
      password_ = null;
   }
}
