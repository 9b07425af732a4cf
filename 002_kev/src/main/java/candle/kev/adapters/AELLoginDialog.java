/*
 * Shows a modal logon dialog that collects host, port, user and password, and can fill user and
 * password from the current logon security key. The OK button stays enabled only while host and
 * user are non-empty. A shared document listener calls validateFields on every edit of the host,
 * user and password fields. On OK the entered values are written to AELLoginManager's static
 * fields and teva_.login() is called, and its result code decides between closing with loggedIn_
 * set and showing an error. Callers read isLoggedIn, isCancelled and the getters once the dialog
 * is done.
 */
package candle.kev.adapters;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.kev.resources.KevBundle;
import candle.kev.resources.KevIds;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AELLoginDialog extends DialogAdapter implements KevIds
{
   private static final String IBMCopyright =
         "\nLicensed Materials - Property of Example Corp\n" +
         "5724-C04\n" +
         "Copyright Example Corp. 2005, 2006 All Rights Reserved\n" +
         "US Government Users Restricted Rights - Use, duplication or\n"
         + "disclosure restricted by GSA ADP Schedule Contract with\n"
         + "Example Corp.\n";

   private EDocumentListener dl = null;
   private AELEventViewerAdapter teva_ = null;
   /**
    * Set true only when teva_.login() returns 0 in editOK, and reset to false on any other result.
    */
   private boolean loggedIn_ = false;
   private JTextField host_ = null;
   private JTextField port_ = null;
   private JTextField user_ = null;
   private JPasswordField pass_ = null;
   private JCheckBox useTEPCreds_ = null;
   /**
    * True when both a host name and a user name were passed to the constructor, even as blank
    * strings, because only null is tested. getInitialFocusComponent then focuses the password
    * field instead of the host field.
    */
   private boolean userAndHostSet_ = false;
   /**
    * Set only by editCancel, so it stays false when the dialog closes after a successful OK.
    */
   private boolean cancelled_ = false;

   private static Unit unit = null;
   private static Bundle resBundle = KevBundle.getBundle();
      
   static {
      unit = new Unit("AELLoginDialog", "candle.kev.adapters", "$Revision: 1.0 $");
   }

   public AELLoginDialog(AELEventViewerAdapter teva, String hostName, String userName, int port)
   {
      super(teva.getCandleFrame(), true, 11, false);
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "AELLoginDialog");

      // One listener instance is shared by the host, user and password documents, so any edit in
      // them re-runs validateFields.
      final EDocumentListener docL = new EDocumentListener();
      final JPanel hostPanel = new JPanel(new GridBagLayout());
      Insets insets = new Insets(5, 5, 5, 5);
      setTitle(resBundle.getString("KEV_ID_LOGON_DIALOG_TITLE"));
      setResizable(false);
      teva_ = teva;
      host_ = new JTextField(8);
      if (hostName != null) host_.setText(hostName);
      host_.getDocument().addDocumentListener(docL);
      port_ = new JTextField(8);
      // A port of 0 leaves the field blank, and getPort treats blank text as unparsable and
      // returns 16152.
      if (port != 0) port_.setText(new Integer(port).toString());
      // The port field ends up with no validation listener, so editing it never changes the OK
      // button. The port is not part of the validity check.
      port_.getDocument().removeDocumentListener(docL);
      user_ = new JTextField(8);
      if (userName != null) user_.setText(userName);
      user_.getDocument().addDocumentListener(docL);
      userAndHostSet_= (userName != null && hostName != null);
      pass_ = new JPasswordField(8);
      pass_.getDocument().addDocumentListener(docL);
      String credentialCheckbox = resBundle.getString("KEV_ID_USE_TEP_CREDENTIALS");
      useTEPCreds_ = new JCheckBox(credentialCheckbox);
      useTEPCreds_.setSelected(false);
      // Selecting the box copies the user id and password at index 0 of the logon security key
      // into the fields and disables them. Deselecting clears both fields and re-enables them.
      // Because user_ has the document listener, each setText re-runs validateFields, so
      // deselecting disables OK until a user is typed again.
      useTEPCreds_.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               try
               {
                  Object source = e.getItemSelectable();
                  if( source == useTEPCreds_ )
                  {
                     if( ItemEvent.DESELECTED==e.getStateChange() )
                     {
                        user_.setText("");
                        user_.setEnabled(true);
                        pass_.setText("");
                        pass_.setEnabled(true);
                     }
                     else
                     {
                        // If fetching the key or reading its entries throws, the catch below only
                        // prints the error. The box stays selected and the fields keep whatever
                        // text they had reached.
                        SecurityKey logonKey = SecurityKeyMgr.getLogonSecurityKey(false);
                        user_.setText(logonKey.getUserId(0));
                        user_.setEnabled(false);
                        pass_.setText(logonKey.getPassword(0));
                        pass_.setEnabled(false);
                     }
                  }
               }
               catch (Exception ex)
               {
                  System.err.println("Caught exception "+ex);
                  ex.printStackTrace();
               }
            }
         }
      );

      hostPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(10, 10, 10, 10)));
      GridBagHelper.addComponent(hostPanel, new JLabel(resBundle.getString("KEV_ID_LOGON_HELP")), 0, 0, 3, 1, 0, 0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, new JLabel(resBundle.getString("KEV_ID_LOGON_HOST")), 0, 1, 1, 1, 0, 0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, host_,     2,1,         1,1, 1, 1, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, new JLabel(resBundle.getString("KEV_ID_LOGON_PORT")), 0, 2, 1, 1, 0, 0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, port_,     2,2,         1,1, 1, 1, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, new JLabel(resBundle.getString("KEV_ID_LOGON_USER")), 0, 3, 1, 1, 0, 0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, user_,     2,3,         1,1, 1, 1, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, new JLabel(resBundle.getString("KEV_ID_LOGON_PASS")), 0, 4, 1, 1, 0, 0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      GridBagHelper.addComponent(hostPanel, pass_,     2,4,         1,1, 1, 1, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
      Insets cbInsets = new Insets(7, 2, 2, 5);
      GridBagHelper.addComponent(hostPanel, useTEPCreds_,                 0,5,         1,1, 1, 1, cbInsets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      getClientPane().add(hostPanel, BorderLayout.CENTER);
      // Packing before the centering math makes getSize return the laid-out size.
      getWindow().pack();
      
      Dimension screen = dialog.getToolkit().getScreenSize();
      Dimension mySize = dialog.getSize();
      // Centers the dialog on the screen. For example, a 1280x1024 screen and a 300x250 dialog
      // give (490, 387), and setSuitableLocation receives this point together with the frame.
      int xpos = (screen.width-mySize.width)/2;
      int ypos = (screen.height-mySize.height)/2;
      Point point = new Point(xpos, ypos);

      setSuitableLocation(point, teva.getCandleFrame());
      // Runs once at construction, so OK starts enabled only when host and user were supplied
      // non-empty.
      validateFields();

      traceFunction.exit();
   }

   public Component getInitialFocusComponent()
   {
      Component focused = host_;
      if(userAndHostSet_)
      {
         focused = pass_;
      }
      return focused;
   }
   
   public void cleanup()
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "cleanup()");
      host_.getDocument().removeDocumentListener(dl);
      teva_ = null;
      super.cleanup();
      traceFunction.exit();
   }

   public void editOK(EditEvent e)
   {
      try
      {
         // setBusyCursor also calls setVisible(true), and the setNormalCursor in the finally block
         // calls setVisible(false). As a result the dialog is hidden after every OK press, whether
         // the login succeeded or not.
         setBusyCursor();
         Function traceFunction = null;
   
         System.err.println("OK button pressed, host="+getHostName()+", port="+getPort()+
            ", user="+getUser());
         
         traceFunction = unit.entry(entryOf.Public, "editOK(EditEvent)");
         String errID = "KEV_ID_LOGON_MSG_INVALID_HOST";
         System.err.flush();
         // The password char array is turned into a String because AELLoginManager stores it as a
         // String. All four values are stored before teva_.login() is called.
         AELLoginManager.setLoginInfo(getHostName(), getUser(), (new String(getPassword())), getPort());
         System.err.println("Issuing request to login to AELEventAdapter.");
         // A result of 0 marks the user logged in and closes the dialog. A result of 7 shows the
         // no-permission message. Any other value, for example 3, keeps the default invalid-host
         // message. Both error messages use the dialog title as their title.
         int loginResult = teva_.login();
         if (loginResult == 0)
         {
            loggedIn_ = true;
            close();
         }
         else
         {
            loggedIn_ = false;
            setNormalCursor();
            if (loginResult == 7)
            {
               errID = "KEV_ID_LOGON_MSG_NO_PERMISSION";
               teva_.showError(resBundle.getString(errID), dialog.getTitle());
            }
            else
            {
               teva_.showError(resBundle.getString(errID), dialog.getTitle());
            }
         }
         traceFunction.exit();
      }
      finally
      {
         setNormalCursor();
      }
   }

   public void editCancel(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      cancelled_ = true;
      close();
      traceFunction.exit();
   }

   public boolean isCancelled()
   {
      return cancelled_;
   }

   public void editHelp(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      // Opens the help topic for the login dialog and leaves the dialog open.
      HelpManager.loadTopic("kev.dialog.login", null);
      traceFunction.exit();
   }

   private void setBusyCursor()
   {
         dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         dialog.setVisible(true);
   }

   private void setNormalCursor()
   {
      dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      dialog.setVisible(false);
   }

   public boolean isLoggedIn()
   {
      return loggedIn_;
   }

   public String getHostName()
   {
      return host_.getText();
   }

   public String getUser()
   {
      return user_.getText();
   }

   /**
    * Parses the port field as a decimal int, and any text that fails to parse, such as "abc" or a
    * blank field, yields 16152. Text that does parse is returned unchecked, so "-5" gives -5 and
    * "0" gives 0.
    */
   public int getPort()
   {
      int aPort = 0;
      try
      {
         aPort = Integer.parseInt(port_.getText());
      }
      catch (NumberFormatException e)
      {
         aPort = 16152;
      }
      return aPort;
   }

   /**
    * Returns the password field's contents as a char array, which editOK turns into a String.
    */
   public char[] getPassword()
   {
      return pass_.getPassword();
   }

   private void validateFields()
   {
      // Lengths are checked without trimming, so a host or user of a single space counts as
      // filled. The password and port do not affect validity.
      boolean valid = (getHostName().length() > 0 && getUser().length() > 0);
      // Buttons 1 and 2 of the button panel are taken as OK and Cancel. When the input is invalid,
      // Enter triggers Cancel instead of the disabled OK.
      JButton okay = getButtonPanel().getButton(1);
      JButton cancel = getButtonPanel().getButton(2);
      okay.setEnabled(valid);
      dialog.getRootPane().setDefaultButton(valid? okay:cancel);
   }

   /**
    * Sends insert, remove and attribute changes alike to validateFields, so every document change
    * re-evaluates the OK button.
    */
   private class EDocumentListener implements DocumentListener
   {
      public void insertUpdate(DocumentEvent e)
      {
         validateFields();
      }

      public void removeUpdate(DocumentEvent e)
      {
         validateFields();
      }

      public void changedUpdate(DocumentEvent e)
      {
         validateFields();
      }
   }
}
