/*
 * Embeds an event-log viewer panel in a workspace adapter and handles login, filter setup and
 * saving of connection settings. The adapter state carries host name, user name, port and the
 * event filter between sessions. updateComponentFromState copies these into the static
 * AELLoginManager only where it holds no value yet, and updateStateFromComponent writes them back.
 * updateComponentFromModel logs in, either through up to three login dialogs or directly through
 * login(). It then asks for a filter if none exists, starts the viewer, adds its panel to the base
 * pane and subscribes to its comm events. Situation-result comm events are passed to the workspace
 * link helper.
 */
package candle.kev.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.adapters.AdapterExtender;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.util.FailedOperationException;
import candle.kev.resources.KevBundle;
import candle.kev.resources.KevIds;
import candle.kjr.JR_AppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.velvedex.wave.applets.ael.AELApplicationWrapper;
import com.velvedex.wave.applets.ael.AELFilterStruct;
import com.velvedex.wave.applets.ael.RADServicesHandler;
import com.velvedex.wave.applets.ael.itm.AELITMCommEvent;
import com.velvedex.wave.applets.ael.itm.AELITMCommListener;
import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *
 * The AELEventViewerAdapter is a PresentationAdapter
 *
 */
public class AELEventViewerAdapter extends PresentationAdapter implements KevIds, AELITMCommListener {

  private static final String IBMCopyright = FW_Globals.IBMCopyright;


  //
  // Constants
  //
  private static final String APPL_ID             = "KEV";
  /**
   * Key for the event filter in the adapter state; updateComponentFromState reads it and
   * updateStateFromComponent writes it.
   */
  private static final String AEL_FILTER_PROPERTY = "AELFilter";
  private static final String PROP_HOSTNAME       = "property.hostname";
  private static final String PROP_USERNAME       = "property.username";
  private static final String PROP_PORT           = "property.port";
  /**
   * Number of login dialog rounds in updateComponentFromModel before the give-up message is shown.
   */
  private static final int MAX_LOGIN_ATTEMPTS     = 3;

  //
  // private members
  //
  private static Integer  INTEGER_0  = new Integer(0);
  /**
   * Shared boxed values passed as request constraints in getCandleProperties.
   */
  private static Integer  INTEGER_4  = new Integer(4);
  private static Unit     unit       = null;
  /**
   * Null until restored from state or returned by the config dialog; a null filter makes the next
   * model update show the config dialog.
   */
  private AELFilterStruct filter     = null;

  /**
   * Assigned and, on failure, reset to null by login(), and cleared by cleanup; the viewer setup
   * in updateComponentFromModel runs only while it is non-null.
   */
  private AELApplicationWrapper launcher_ = null;
  /**
   * Returned by getComponent; receives the viewer panel at BorderLayout.CENTER and is emptied in
   * cleanup.
   */
  private AdapterExtender basePane_ = null;
  private static Bundle resBundle = KevBundle.getBundle();
  /**
   * Set by justDroppedOnWorkspace; decides whether using up every login attempt throws or returns
   * quietly.
   */
  private boolean dropped_ = false;
  private ToolBarAdapter toolbar_;
  private ActionAdapter preferencesAction_ = null;
  private ActionAdapter newTaskAction_     = null;
  /**
   * Built on first use by getRADServicesHandler from the login manager's host, port and user name,
   * then reused.
   */
  private RADServicesHandler servicesHandler = null;

  // Static initialization of the trace unit
  static {
    // Trace unit shared by all instances; every unit.entry call returns a Function whose exit()
    // must be called on each path out of the traced method.
    unit = new Unit("AELEventViewerAdapter", "candle.kev.adapters", "$Revision: 1.0 $");
  }

  /**
   *
   * The AELEventViewerAdapter constructor.
   * Create the base pane and add a "shutdown listener" to the SystemState
   *
   */
  public AELEventViewerAdapter() {
    Function trace = null;
    trace = unit.entry(entryOf.Public, "AELEventViewerAdapter");
    // Created in the constructor so getComponent has a value before any state or model update
    // reaches the adapter.
    basePane_ = new AdapterExtender(this);

    // Each adapter instance adds its own listener to the system state manager.
    SystemStateMgr.addStateListener(new ShutdownListener());
    trace.exit();
  }

  public Object getComponent() {
    return basePane_;
  }


  // Extend method from Adapter
  public void updateComponentFromState() {
    super.updateComponentFromState();

    // AELLoginManager is used through static calls, so its values are shared; values it already
    // holds win over this adapter's saved properties.
    if (!AELLoginManager.hasUserName()) {
        AELLoginManager.setUserName((String) getState().getProperty(PROP_USERNAME));
    }

    if (!AELLoginManager.hasHostName()) {
        AELLoginManager.setHostName((String) getState().getProperty(PROP_HOSTNAME));
    }

    if (!AELLoginManager.hasPort()) {
        // A missing property or unreadable text falls back to port 8080. For example "9090" gives
        // 9090, while "abc" throws NumberFormatException, is caught, and gives 8080.
        if(getState().getProperty(PROP_PORT) != null)
        {
          try {
              AELLoginManager.setPort(Integer.parseInt((String) getState().
                  getProperty(PROP_PORT)));
          }
          catch (Exception exc) {
              AELLoginManager.setPort(8080);
          }
        }
        else
        {
          AELLoginManager.setPort(8080);
        }
    }

    // The filter may come back null, which makes updateComponentFromModel show the config dialog.
    MutablePBased state = getState();
    if (state != null) {
      filter = (AELFilterStruct) state.getProperty(AEL_FILTER_PROPERTY);
    }
  }


  // overide method from PresentationAdapter
  public void updateStateFromComponent() {
    super.updateStateFromComponent();

    // Only values the login manager holds are written, so properties without a manager value keep
    // whatever they had.
    if (AELLoginManager.hasHostName()) {
        getState().putProperty(PROP_HOSTNAME, AELLoginManager.getHostName());
    }
    if (AELLoginManager.hasUserName()) {
        getState().putProperty(PROP_USERNAME, AELLoginManager.getUserName());
    }
    if (AELLoginManager.hasPort()) {
        // The port is stored as decimal text so the parseInt in updateComponentFromState can read
        // it back.
        getState().putProperty(PROP_PORT, new Integer(AELLoginManager.getPort()).toString());
    }
    MutablePBased state = getState();
    if (state != null) {
      // Written even when null, which clears any saved filter.
      state.putProperty(AEL_FILTER_PROPERTY, filter);
    }
  }


  // overide method from PresentationAdapter
  public void updateComponentFromModel(PBasedModel filteredModel)
      throws FailedOperationException
  {
    Function trace = null;

    trace = unit.entry(entryOf.Public, "updateComponentFromModel");
    try {
        boolean requiresLogin = true;

        // No login dialog is needed if the login manager already has the login info.
        if (AELLoginManager.hasLoginInfo()) {
            requiresLogin = false;
        }


        // Initialize the AEL if it has not already been done.
        if (launcher_ == null) {
            if (requiresLogin) {
                // Retry up to 3 times
                for (int ii = 0; ii < MAX_LOGIN_ATTEMPTS; ii++) {
                    System.out.println("Creating login dialog. Attempt " + ii);

                    AELLoginDialog loginDialog =
                        new AELLoginDialog(this, AELLoginManager.getHostName(),
                                           AELLoginManager.getUserName(), AELLoginManager.getPort());
                    loginDialog.run();
                    if (loginDialog.isLoggedIn()) {
                        // put the new host, username, and port into the state model
                        getState().putProperty(PROP_HOSTNAME, AELLoginManager.getHostName());
                        getState().putProperty(PROP_USERNAME, AELLoginManager.getUserName());
                        getState().
                            putProperty(PROP_PORT,
                                        new Integer(AELLoginManager.getPort()).toString());
                        loginDialog.cleanup();

                        break; // end attempt loop
                    }

                    if (loginDialog.isCancelled()) {
                        System.out.println("Login attempt Cancelled");
                        return;
                    }

                    System.out.println("Login attempt " + ii + " failed.");

                    // With three attempts, the third failure (ii == 2) shows the error. It throws
                    // only for an adapter just dropped on the workspace; otherwise it returns.
                    if (ii == MAX_LOGIN_ATTEMPTS - 1) {
                        showError(resBundle.getString("KEV_ID_MAX_LOGONS_FAILED"),
                                  resBundle.getString("KEV_ID_MAX_LOGONS_FAILED_TITLE"));
                        if (dropped_) {
                            throw new FailedOperationException();
                        }
                        else {
                            return;
                        }

                    }
                    loginDialog.cleanup();
                }
            }
            else {
                int status = login();
                if (status != 0) {
                    // LOGIN FAILED
                    throw new FailedOperationException();
                }
            }
        }


        // If the Event Filter has not been configured, show the
        // configuration dialog, and allow the user to add rows.
        if (launcher_ != null) {
            AELConfigDialog configDialog = null;

            if (filter == null) {
                // The config dialog variant follows the launcher's isWebTop2 check.
                if (launcher_.isWebTop2()) {
                    configDialog = new AELConfigDialog_2_0(this);
                }
                else {
                    configDialog = new AELConfigDialog_1_3(this);
                }

                configDialog.run();

                // verify if valid entries exist in filter
                if (!configDialog.isConfigured()) {
                    // invalidate the login info, cleanup the config dialog, and bail out
                    AELLoginManager.invalidateLoginInformation();
                    configDialog.cleanup();
                    throw new FailedOperationException();
                }

                // Get the filter object
                // Set the adapter value
                filter = configDialog.getEventFilter();
                configDialog.cleanup();
            }

            // Open an AEL
            launcher_.init(filter);

            // Add the AEL to basePane_
            JPanel panel = (JPanel) launcher_.getAEL();
            basePane_.add(panel, BorderLayout.CENTER);

            // listen for comm signals from the AEL client applet
            launcher_.getITMCommSource().addAELITMCommListener(this);
        }
    }
    catch (FailedOperationException foe) {
        // Exits the trace before rethrowing so the entry made above stays paired.
        trace.exit();
        throw foe;
    }
    catch (Exception e) {
        // Every other failure inside the try is caught and printed. The
        // FailedOperationException thrown above reaches the caller.
        e.printStackTrace();
    }
    trace.exit();
  }


  // Login to the server and initialize this adapter
  public int login() {
      // Stays -1 if the wrapper constructor or its login throws, so any exception counts as a
      // failed login.
      int status = -1;

      try {
          // launcher_ is assigned before login() runs. It is cleared again below when login
          // does not succeed.
          launcher_ = new AELApplicationWrapper(AELLoginManager.getHostName(),
                                                AELLoginManager.getPort(),
                                                AELLoginManager.getUserName(),
                                                AELLoginManager.getPassword(),
                                                JR_AppContext.getApplet());
          // A status of 0 means success; any other value drops the launcher below.
          status = launcher_.login();
      }
      catch (Exception exc) {
          exc.printStackTrace();
      }
      if (status != 0) {
          launcher_ = null;
      }

      return status;
  }


  /**
   * Called on the newly dropped adapter
   */
  public boolean justDroppedOnWorkspace(Adapter parentAdapter) {
      // Always returns true after marking the adapter as dropped.
      dropped_ = true;
      return dropped_;
  }


  // Override method from PresentationAdapter
  public void activate() {
      super.activate();
      // getCandleFrame returns null when the frame lookup fails, so the busy flag is then cleared
      // with a null frame.
      UIFeedbackMgr.setForegroundBusy(getCandleFrame(), false);
  }


  /**
   * Listens to the system state manager; reads the state code of
   * property changes but takes no further action.
   */
  private class ShutdownListener implements PBasedModel.Listener {

      public void propertyAdded(PBasedEvent e) {
          // An added property is handled the same way as a changed one.
          propertyChanged(e);
      }

      public void propertyRemoved(PBasedEvent e) {
      }

      public void propertyChanged(PBasedEvent e) {
          if (e != null) {
              String prop = (String)e.getProperty("-15030");
          }
      }
  }

  /**
   * These lookups delegate to the launcher created by a successful login.
   */
  public HashMap getTemplates() {
      return launcher_.getTemplateList();
  }
  public ArrayList getDatasources(){
      return launcher_.getDatasources();
  }
  public ArrayList getEntities() {
      return launcher_.getEntities();
  }
  public HashMap getEntityGroups() {
      return launcher_.getEntityGroupList();
  }

  public boolean isServiceId(String serviceId) {
      return launcher_.isServiceId(serviceId);
  }
  public RADServicesHandler getRADServicesHandler() throws Exception {
      // Created once and reused on later calls; the constructor may throw, which passes to the
      // caller.
      if(servicesHandler == null) {
          servicesHandler = new RADServicesHandler(AELLoginManager.getHostName(),AELLoginManager.getPort(), AELLoginManager.getUserName());
      }
      return servicesHandler;
  }
  //
  // Extend method from Adapter
  // Clean up the AEL Wrapper
  //
  public void cleanup() {

      // Each helper is cleaned up and then set to null, so a second cleanup call skips it.
      if (toolbar_ != null) {
          toolbar_.cleanup();
          toolbar_ = null;
      }
      if (preferencesAction_ != null) {
          preferencesAction_.cleanup();
          preferencesAction_ = null;
      }
      if (newTaskAction_ != null) {
          newTaskAction_.cleanup();
          newTaskAction_ = null;
      }

      // With launcher_ null, a later model update goes through login again.
      if (launcher_ != null) {
          launcher_ = null;
      }
      // The viewer panel is removed before the superclass cleanup runs.
      basePane_.removeAll();
      super.cleanup();
  }

  public boolean isModelRequestSupported() {
      return false;
  }


  public boolean hasProperties() {
      return false;
  }

  //
  // Register this adapter type with the AdapterTypeTable
  // unless the current user is permitted the EE feature
  //
  public static void registerAdapter() {
      Function trace = null;
      trace = unit.entry(entryOf.Public, "registerAdapter");

      PBasedModel adapterRecord = null;

      // The adapter type is registered only when the current user lacks the named feature
      // permission; otherwise nothing is added.
      if (!UserManager.getCurrentUser().isPermitted("KFW/FEATURE/EE/ENABLE")) {

          // Builds a property model that describes the adapter type; ObjectFactory.make turns it
          // into an AdapterType instance.
          adapterRecord = new PBasedModel("TREE", "candle.fw.pres.AdapterType",
                                          "AELEventViewerAdapter");
          adapterRecord.putProperty("-4000",
                                    "candle.kev.adapters.AELEventViewerAdapter");
          adapterRecord.putProperty("-1021A", "kev.AELEventViewerAdapter");
          adapterRecord.putProperty("-1010", "PropertySet");
          adapterRecord.putProperty("-3010", true);

          MutablePBased resourceGroup = new PropertySet();
          resourceGroup.putProperty("-1020", "KEV_ID");
          resourceGroup.putProperty("-1028", "KEV");
          adapterRecord.putProperty("-1031", resourceGroup);

          // Default adapter definition, attached to the record with its header text from the
          // resource bundle.
          MutablePBased defaultAdapterDef = new PBasedModel(
              "candle.kev.adapters.AELEventViewerAdapter");
          defaultAdapterDef.putProperty("-1022",
                                        resBundle.getString("KEV_ID_HEADER_TEXT"));
          defaultAdapterDef.putProperty("-1021A", "kev.AELEventViewerAdapter");
          adapterRecord.putProperty("-4060", defaultAdapterDef);

          // A failure while building or adding the type is printed and traced, and the method
          // still exits normally.
          try {
              AdapterType adapterType = (AdapterType)ObjectFactory.make(adapterRecord);
              AdapterTypeTable.addAdapterType(adapterType);
          }
          catch (Exception badLoad) {
              badLoad.printStackTrace();
              trace.print(badLoad, true);
          }
      }

      trace.exit();
  }

  //
  // Get the CandleNet properties associated with the current node
  //
  final PBased getCandleProperties() {

      // This empty PropertySet is returned whenever any step below throws, including a failed cast
      // of the result.
      PBased o = new PropertySet();

      try {
          Context context = getNavigator().getCurrentContext();

          // Topology request built from the current context, then narrowed to the selected node's
          // id and the two integer constraints.
          PBasedRequest request =
              RequestFactory.makeRequest("TOPOLOGY",
                                         0,
                                         (String) context.getProperty("-5003"),
                                         context.getProperty("-1020"));

          Object myid = getNavigator().getSelectedModel().getProperty("-1020");

          request.putConstraint("NODE", myid);
          request.putConstraint("-2017", INTEGER_4);
          request.putConstraint("-1049", INTEGER_0);
          request.execute();

          o = (PBased)request.getResult();
      }
      catch (Exception e) {
      }

      return o;
  }


  //
  // Get the CandleNet Values for the current node.
  // Returns an 'ArrayList' of the IP address and host name values
  //
  public ArrayList getCandleValues() {

      PBased properties = getCandleProperties();

      Array ipvalues = new Array();
      Array hostvalues = new Array();

      // An empty Array is passed as the second argument of each lookup, and the null checks below
      // guard the results.
      ipvalues = (Array) properties.getProperty("-1070", ipvalues);

      hostvalues = (Array) properties.getProperty("-1071", hostvalues);

      // assemble into 1D arraylist
      ArrayList queryValues = new ArrayList();
      // IP values come first, then host values. For example, IPs [a, b] and hosts [h] give [a, b,
      // h].
      if (ipvalues != null) {
          Enumeration e = ipvalues.elements();
          while (e.hasMoreElements()) {
              queryValues.add(e.nextElement());
          }
      }
      if (hostvalues != null) {
          Enumeration e = hostvalues.elements();
          while (e.hasMoreElements()) {
              queryValues.add(e.nextElement());
          }
      }

      return queryValues;
  }

  // Our Frame ... NOT THE JFrame but our frame
  final Frame getCandleFrame() {
      // Stays null if any link in the workspace-to-container chain throws.
      Frame f = null;

      try {
          f = WindowAdapter.getFrame( (Container) getWorkspace().getParentContainer().
                                     getComponent());
      }
      catch (Exception e) {
      }

      return f;
  }


  // Show an error message owned by this adapter's component or our frame
  final void showError(String errMsg, String title) {
      Component owner = null;

      // A placed adapter owns the dialog through its own component; one without a parent uses the
      // frame instead.
      if (getParent() != null)
          owner = (Component) getComponent();
      else
          owner = getCandleFrame();

      showMsg(errMsg, title, owner, JOptionPane.ERROR_MESSAGE);
  }


  // Show a notification message in its own scrolling box.
  // The messageType parameter is one of JOptionPane:
  // ERROR_MESSAGE, WARNING_MESSAGE, or INFORMATION_MESSAGE
  final void showMsg(String msg, String title, Component owner, int msgType)
  {
      // The message goes in a read-only area of 4 rows by 60 columns that wraps at word boundaries
      // instead of one long label.
      JTextArea textArea = new JTextArea(msg, 4, 60);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setEditable(false);
      JOptionPane.showMessageDialog(owner, textArea, title, msgType);
  }


  //
  // Included in this class to support linking to the event results workspace.
  //
  public void AELITMCommTriggered(AELITMCommEvent tce) {
      // Only situation-result events are handled; every other event type is ignored.
      if (tce.getEventType() == AELITMCommEvent.SITUATION_RESULTS) {
          situationResults( (Hashtable) tce.getEventObject());
      }
  }


  private void situationResults(Hashtable props) {
      Function trace = unit.entry(entryOf.Private, "situationResults(Hashtable)");

      if (props != null) {
          // A missing key yields null, which is passed on unchanged to the link helper.
          String sitName = (String) props.get("Situation Name");
          String source = (String) props.get("Situation Source");
          String displayItem = (String) props.get("Display Item");

          int rc = WorkspaceLinkHelper.LocateEventResultsWorkspace(sitName, source, displayItem);
          // A nonzero return code is only logged, and only when error tracing is on; the method
          // still exits its trace normally.
          if (rc != 0) {
              // something bad happened...
              if (trace.isTracing(classOf.Error))
                  trace.print("AELEventViewerAdapter" + adapterID +
                              " unable to launch into event results workspace; sitName = " +
                              sitName + ", source = " + source + ", displayItem = " + displayItem +
                              ".");
          }
      }
      trace.exit();
  }


}//end class AELEventViewerAdapter
