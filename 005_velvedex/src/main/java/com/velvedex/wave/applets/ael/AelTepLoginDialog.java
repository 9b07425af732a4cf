/*
 * A modal Swing dialog collects a user name, password and hostname, prefilled from the constructor
 * arguments. On OK it passes the edited values to the AELApplicationWrapper and disposes; Cancel
 * only disposes. createAndShowGUI builds, sizes, centers and shows it. The label components are
 * static, so every instance shares the same JLabel objects.
 */
package com.velvedex.wave.applets.ael;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AelTepLoginDialog extends JDialog implements ActionListener
{
  private static JLabel  TEXT_STUFF = new JLabel("Enter the information to logon to Webtop...");
  private static JLabel HOSTNAME_STR = new JLabel("Hostname:");
  private static JLabel USERNAME_STR = new JLabel("User name:");
  private static JLabel PASSWORD_STR = new JLabel("Password:");

  static final String TITLE_STR = "Webtop Login";
  static final String  OK_COMMAND = "OK_Command";
  static final String  CANCEL_COMMAND = "Cancel_Command";
  static final int GAP = 10;

  private String hostName="localhost";
  private String userName="root";
  private String password="";

  /**
   * Declared as JTextField but built as a JPasswordField so typed characters are masked; the
   * constructor replaces the initial text.
   */
  private JTextField passwordData = new JPasswordField("",40);
  private JTextField usernameData = new JTextField("root",40);
  private JTextField hostnameData = new JTextField("localhost",40);

  private AELApplicationWrapper wrapper = null;

  public AelTepLoginDialog(String host, String user, String pwd, AELApplicationWrapper wrapper)
  {
    JPanel aPanel, bPanel;
    this.wrapper=wrapper;

    JPanel mainPanel = new JPanel();

    // To lay out components, we use a border layout.
    bPanel = new JPanel(new BorderLayout());

    // Let's put a panel of GridLayout at the center.
    aPanel = new JPanel(new GridLayout(3,2));
    // The explanatory text sits above the 3x2 grid. GridLayout fills its cells left to right in
    // add order, so each label must be added just before its field.
    bPanel.add(TEXT_STUFF, BorderLayout.NORTH);
    bPanel.add(aPanel, BorderLayout.CENTER); // input field pannel

    // Add the username row
    aPanel.add(USERNAME_STR);
    // Ties the label to the field for accessibility and mnemonic focus.
    USERNAME_STR.setLabelFor(usernameData);
    usernameData.setText(user);
    aPanel.add(usernameData);

    // Add the password row
    aPanel.add(PASSWORD_STR);
    PASSWORD_STR.setLabelFor(passwordData);
    passwordData.setText(pwd);
    aPanel.add(passwordData);

    //Add the hostname row
    aPanel.add(HOSTNAME_STR);
    HOSTNAME_STR.setLabelFor(hostnameData);
    hostnameData.setText(host);
    aPanel.add(hostnameData);


    // Add the button row
    JPanel buttonPanel = new JPanel(new GridLayout(1,2,GAP,GAP));
    bPanel.add(buttonPanel, BorderLayout.SOUTH);

    // create buttons
    JButton okButton = new JButton("OK");
    // The command strings let actionPerformed tell the buttons apart without holding references to
    // them.
    okButton.setActionCommand(OK_COMMAND);
    okButton.addActionListener(this);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.setActionCommand(CANCEL_COMMAND);
    cancelButton.addActionListener(this);

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    mainPanel.add(bPanel);
    getContentPane().add(mainPanel);
  }

  /**
   * Create a GUI to show a modal window.  The user has to interact with the
   * window before it will disappear
   */
  public static void createAndShowGUI(String host, String user, String pwd,
                                      AELApplicationWrapper wrapper)
  {
    AelTepLoginDialog dialog = new AelTepLoginDialog(host, user, pwd, wrapper);
    dialog.setTitle(TITLE_STR);
    dialog.setModal(true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // The pack() call below resizes the dialog to its components' preferred sizes, replacing this
    // 800x200.
    dialog.resize(new Dimension(800, 200));

    // Center the window
    dialog.setLocationRelativeTo(null);

    //set up modality
    dialog.setModal(true);

    //Display the window.
    dialog.pack();
    // Because the dialog is modal, this call blocks until dispose() runs from actionPerformed or
    // the window is closed.
    dialog.setVisible(true);
  }

  /**
   * Action handler for the OK and cancel buttons
   */
  public void actionPerformed(ActionEvent e)
  {
    System.out.println("AelTepLogin.actionPerformed: Starting");
    String action = e.getActionCommand();
    // Any command other than the two constants only produces the start and end log lines.
    if (action.equals(OK_COMMAND))
    {
      System.out.println("AelTepLogin.actionPerformed: got OK command");
      wrapper.setUser(usernameData.getText());
      // getText on a JPasswordField returns the masked characters as a plain String.
      wrapper.setPassword(passwordData.getText());
      wrapper.setHostname(hostnameData.getText());
      // Disposing ends the modal wait, so createAndShowGUI returns after the wrapper has been
      // updated.
      dispose();
    }
    else
    if (action.equals(CANCEL_COMMAND))
    {
      System.out.println("AelTepLogin.actionPerformed: got CANCEL command");
      // Cancel, like closing the window, leaves the wrapper's values unchanged.
      dispose();
    }
    System.out.println("AelTepLogin.actionPerformed: Ending");
  }
}
