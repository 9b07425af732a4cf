/*
 * Groups the components defined as children of one tool node and runs them in order on a
 * background thread when an action event arrives. Children of type sql or execute become
 * ToolComponent instances. Every other child becomes a Windows or Unix command-line component,
 * kept only when no security manager blocks execution and the component is enabled and matches the
 * running platform. After all components run, message listeners get a finished message and action
 * listeners get an event whose command tells whether any sql component ran.
 */
package com.velvedex.wave.applets.ael.tools;

import com.klg.jclass.table.JCTable;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.ConversionSource;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.utility.Utility;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

public class Tool
    implements ActionListener,
               Runnable {
  /**
   * Action command sent to listeners after a run that included at least one sql component;
   * otherwise the command is empty.
   */
  public static final String SQL_TOOL_EXECUTED = "sql_tool_executed";
  protected static final String _SQL_TOOL = "sql";
  protected static final String _CGI_TOOL = "execute";
  protected static final String _COMMAND_LINE_TOOL = "command";
  protected Vector _messageListeners;
  protected Vector _actionListeners;
  protected Vector _toolComponents;
  protected String _name;
  protected String _currentRealPlatform;
  protected String _currentGenericPlatform;
  /**
   * Evaluated once when the class loads; when true, every tool skips its command-line children.
   */
  private static boolean _securityManagerIsActive = CommandLineComponent.
      securityManagerIsActive();
  protected String _dataSourceName = null;

  /**
   * Any exception while reading the node, an unsupported platform included, is logged as E0012 and
   * rethrown, so the constructor does not complete.
   */
  public Tool(Nova toolNova, Applet applet,
              ConversionSource conversionSource,
              String dataSourceName) throws
      Exception {
    super();
    _toolComponents = new Vector();
    _dataSourceName = dataSourceName;
    try {
      _name = (String) toolNova.getProperty("name");
      for (int i = 0; i < toolNova.getNovaCount(); i++) {
        Nova item = toolNova.getNovaAt(i);
        String type = item.getType();
        Object[] args = {
            type};
        Utility.appletDebug(6, "D0017", DebugMessages.D0017, args);
        if (type.equals(_SQL_TOOL) || type.equals(_CGI_TOOL)) {
          ToolComponent tc = new ToolComponent(_name, item, type, applet,
              conversionSource, dataSourceName);
          _toolComponents.add(tc);
        }
        else if (!_securityManagerIsActive) {
          // Enabled but unusable components are dropped here, so numberOfToolComponents counts
          // only components that will run.
          CommandLineComponent clc = createCommandComponent(_name, item);
          if (clc.isEnabled() && clc.isUsableOnThisPlatform()) {
            _toolComponents.add(clc);
          }
        }
      }
    }
    catch (Exception e) {
      Object[] args = {
          e.getMessage()};
      ErrorMessages.println("E0012",
                            ErrorMessages.E0012, args);
      throw e;
    }
  }

  /**
   * Reads os.name and throws UnsupportedPlatformException when it is not in the known list. Each
   * call records both platform names in fields. A generic name of Windows selects
   * WindowsToolComponent, and any other selects UnixToolComponent.
   */
  private CommandLineComponent createCommandComponent(String toolName,
      Nova nova) throws NoSuchItemException, SecurityException,
      UnsupportedPlatformException {
    CommandLineComponent returnable = null;
    String currentPlatform = CommandLineComponent.establishPlatform();
    CommandLineComponent.checkCurrentPlatformIsSupported(currentPlatform);
    String genericPlatform = CommandLineComponent.convertToGenericPlatform(
        currentPlatform);
    _currentRealPlatform = currentPlatform;
    _currentGenericPlatform = genericPlatform;
    if (genericPlatform.equals(CommandLineComponent._WINDOWS)) {
      WindowsToolComponent wtc =
          new WindowsToolComponent(toolName, nova, currentPlatform,
                                   _dataSourceName);
      returnable = wtc;
    }
    else {
      UnixToolComponent utc = new UnixToolComponent(toolName, nova,
          currentPlatform, _dataSourceName);
      returnable = utc;
    }
    return returnable;
  }

  public int numberOfToolComponents() {
    return _toolComponents.size();
  }

  /**
   * Written in actionPerformed and passed to each non-command component in run.
   */
  protected String _actionCommand = "";

  /**
   * Posts the start message I0200 on the caller's thread, then runs the components on a new thread
   * so the caller is not blocked; each event starts its own thread.
   */
  public void actionPerformed(ActionEvent ae) {
    Object[] args = {
        _name};
    String msg = MessageFormat.format(InfoMessages.I0200, args);
    fireMessageEvent(msg);
    _actionCommand = ae.getActionCommand();
    Thread toolThread = new Thread(this);
    toolThread.start();
  }

  /**
   * Components run one after another in the order they were built, and command-line components do
   * not receive the action command. Listeners notified at the end are called on this worker
   * thread.
   */
  public void run() {
    Object[] args = {
        _name};
    Utility.appletDebug(0, "D0018", DebugMessages.D0018, args);
    boolean sqlExecuted = false;
    for (int i = 0; i < _toolComponents.size(); i++) {
      ToolComponent tc = (ToolComponent) _toolComponents.get(i);
      if (tc instanceof CommandLineComponent) {
        CommandLineComponent clc = (CommandLineComponent) tc;
        clc.run();
      }
      else {
        tc.run(_actionCommand);
        if (tc.getType().equals(_SQL_TOOL)) {
          sqlExecuted = true;
        }
      }
    }
    String msg = MessageFormat.format(InfoMessages.I0201, args);
    fireMessageEvent(msg);
    if (sqlExecuted) {
      fireActionEvent(SQL_TOOL_EXECUTED);
    }
    else {
      fireActionEvent("");
    }
  }

  /**
   * Gives every component the same table, which later supplies the selected cells for a run.
   */
  public void setTable(JCTable table) {
    for (int i = 0; i < _toolComponents.size(); i++) {
      ToolComponent tc = (ToolComponent) _toolComponents.get(i);
      tc.setTable(table);
    }
  }

  /**
   * Each listener gets a new ActionEvent with id 0 and this tool as its source; before any
   * listener is added, the vector is null and nothing is fired.
   */
  protected void fireActionEvent(String actionCommand) {
    if (_actionListeners != null) {
      for (int i = 0; i < _actionListeners.size(); i++) {
        ActionListener listener = (ActionListener) _actionListeners.get(i);
        listener.actionPerformed(new ActionEvent(this, 0, actionCommand));
      }
    }
  }

  public void addActionListener(ActionListener listener) {
    if (_actionListeners == null) {
      _actionListeners = new Vector();
    }
    _actionListeners.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    if (_actionListeners != null) {
      _actionListeners.remove(listener);
    }
  }

  /**
   * Each listener receives its own MessageEvent carrying the same text, with this tool as its
   * source.
   */
  protected void fireMessageEvent(String msg) {
    if (_messageListeners == null) {
      return;
    }
    for (int i = 0; i < _messageListeners.size(); i++) {
      MessageListener listener = (MessageListener) _messageListeners.get(i);
      listener.messageReceived(new MessageEvent(msg, this));
    }
  }

  public void addMessageListener(MessageListener listener) {
    if (_messageListeners == null) {
      _messageListeners = new Vector();
    }
    _messageListeners.add(listener);
  }

  public void removeMessageListener(MessageListener listener) {
    if (_messageListeners != null) {
      _messageListeners.remove(listener);
    }
  }
}
