/*
 * Routes clicks on tool menu items to a client tool controller, and holds what tools need: the
 * applet, conversion source, data source name, table, table model and menu manager. These are set
 * through the constructor or the setters. When a menu item whose data is tool data fires an
 * action, it first sends an informational message naming the item to every registered message
 * listener. It then attaches its listener lists to that tool data and asks a new controller to run
 * the tool named by the action command. The getters assert that their field was set, so with
 * assertions on, each setter must run before its getter.
 */
package com.velvedex.wave.applets.ael.tools;

import com.klg.jclass.table.JCTable;
import com.velvedex.ncw.applet.ael.NCWMenuItem;
import com.velvedex.ncw.applet.ael.NCWMenuItemData;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.tools.ClientToolController;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.menu.NCWMenuManager;
import com.velvedex.wave.applets.ael.common.ConversionSource;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ToolManager implements ActionListener {
    protected Applet _applet = null;
    protected ConversionSource _conversionSource = null;
    protected JCTable _table = null;
    protected String _dataSourceName = null;
    protected NCWMenuManager _ncwMenuMgr;
    protected TableModel _tableModel;
    /**
     * Both listener lists stay null until the first add call, so removal and firing check for
     * null, and tool data may receive null lists.
     */
    protected List _actionListeners;
    protected List _messageListeners;
    public static final String SQL_TOOL_EXECUTED = "sql_tool_executed";

    public ToolManager(Applet aelApplet, ConversionSource conversionSource, String dataSourceName) {
        _applet = aelApplet;
        _conversionSource = conversionSource;
        _dataSourceName = dataSourceName;

    }

    public void setDataSource(String dataSourceName) {
        _dataSourceName = dataSourceName;
    }

    public void setTable(JCTable table) {
        _table = table;
    }

    public JCTable getTable() {
        // The assert only runs when the JVM enables assertions; otherwise a null table is returned
        // to the caller.
        assert _table != null : "_table has not been set!";
        return _table;
    }

    public String getDataSourceName() {
        return _dataSourceName;
    }

    /**
     * Add a <code>MessageListener</code> that receives notification about
     * messages that this component generates.
     *
     * @param listener
     *            A <code>MessageListener</code>.
     */
    public void addMessageListener(MessageListener listener) {
        if (_messageListeners == null) {
            _messageListeners = new ArrayList();
        }
        _messageListeners.add(listener);
    }

    /**
     * Remove a <code>MessageListener</code> from the listener list.
     *
     * @param listener
     *            A <code>MessageListener</code>.
     */
    public void removeMessageListener(MessageListener listener) {
        if (_messageListeners != null) {
            _messageListeners.remove(listener);
        }
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type. A new event is created for each listener.
     *
     * @param msg
     *            A <code>String</code> message to be included in the event
     *            object.
     */
    private void fireMessageEvent(String msg) {
        if (_messageListeners == null) {
            return;
        }

        // Listeners are called in registration order, and one that throws stops delivery to those
        // after it.
        for (int i = 0; i < _messageListeners.size(); i++) {
            MessageListener listener = (MessageListener) _messageListeners.get(i);
            listener.messageReceived(new MessageEvent(msg, this));
        }
    }

    public void addActionListener(ActionListener listener) {
        if (_actionListeners == null) {
            _actionListeners = new ArrayList();
        }
        _actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        if (_actionListeners != null) {
            _actionListeners.remove(listener);
        }
    }

    private void fireActionEvent(String actionCommand) {
        if (_actionListeners != null) {
            for (int i = 0; i < _actionListeners.size(); i++) {
                ActionListener listener = (ActionListener) _actionListeners.get(i);
                listener.actionPerformed(new ActionEvent(this, 0, actionCommand));

            }
        }
    }

    public Applet getAelApplet() {
        assert _applet != null : "_applet has not been set!";

        return _applet;
    }

    public void setMenuMgr(NCWMenuManager ncwMenuMgr) {
        _ncwMenuMgr = ncwMenuMgr;
    }

    public NCWMenuManager getMenuMgr() {
        assert _ncwMenuMgr != null : "_ncwMenuMgr has not been set!";
        return _ncwMenuMgr;
    }

    public void setTableModel(TableModel tableModel) {
        _tableModel = tableModel;
    }

    public TableModel getTableModel() {
        assert _tableModel != null : "_tableModel has not been set!";
        return _tableModel;
    }

    /**
     * Expects events from NCWMenuItem instances that carry NCWToolData; any other source or data
     * type is only reported on standard error and no tool runs.
     */
    public void actionPerformed(ActionEvent event) {
        assert event != null : "event must not be null!";

        Object eventSrc = event.getSource();

        if (eventSrc instanceof NCWMenuItem) {
            NCWMenuItemData data = ((NCWMenuItem) eventSrc).getMenuItemData();
            
            assert data != null :"data must not be null!";
            
            if (data instanceof NCWToolData) {
                // The item's visible text is supplied as argument 0 of the I0200 pattern, and
                // listeners receive the result before the tool starts.
                final Object [] args = { ((NCWMenuItem) eventSrc).getText() };
                String msg = MessageFormat.format(InfoMessages.I0200, args);

                fireMessageEvent(msg);
                
                // The action command, not the menu text, names the tool to execute.
                handleToolAction(event.getActionCommand(), (NCWToolData) data);
            } else {
                System.err.println("Unexpected data object type: "
                        + data.getClass());
            }

        } else {
            System.err.println("Unexpected eventSrc object type: "
                    + eventSrc.getClass());
        }

    }

    private void handleToolAction(String toolName, NCWToolData data) {
        // Passes the manager's current lists, or null if nothing was ever registered, so the tool
        // data carries the listeners to the controller.
        data.setActionListeners(_actionListeners);
        data.setMessageListeners(_messageListeners);
        
        ClientToolController controller = this.createController();
        controller.executeTools(toolName, data);
    }
    
    /**
     * A new controller is built for every tool action, and subclasses can override this method to
     * supply a different controller.
     */
    protected ClientToolController createController() {
        return new ClientToolController();
    }
}
