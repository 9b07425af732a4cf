/*
 * Shows one entity's rows from one data source in a ListTableEx table and keeps that table in step
 * with events from several managers. The constructor and init hand the table to the tool manager,
 * table model and flash manager, and register the panel as a data listener with the quick filter,
 * colour, conversion and menu managers; setEntityDataSource adds the entity and view listeners.
 * dataEventPerformed chooses what to refresh from the event source, and entity or filter changes
 * run updateRowDisplay, which passes the entity rows through the quick filter into a
 * NovaJCDataSource. Selections survive each refresh as a list of "Serial" values in
 * _selectedRowIDs, and registered message listeners get the matched and selected row counts. The
 * inner EventTransferer copies the selected rows to the clipboard as tab-separated text.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.ael.TableModelImpl;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.Entity;
import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.data.MenuManager;
import com.velvedex.wave.applets.ael.detail.DetailDataManager;
import com.velvedex.wave.applets.ael.detail.InformationWindow;
import com.velvedex.wave.applets.ael.detail.JournalDialog;
import com.velvedex.wave.applets.ael.detail.NovaDataSource;
import com.velvedex.wave.applets.ael.filter.QuickFilterManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.NotifyManager;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.applets.ael.view.ViewManager;
import com.velvedex.wave.uicomponents.ClipboardTransferer;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.PopupListener;
import com.velvedex.wave.uicomponents.SmartFrame;
import com.velvedex.wave.utility.Utility;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Title: EventPanel Description: Used to present row data in a table.
 * Knows how to receive row data events and present them on a table.
 */
public class EventPanel extends JPanel implements ActionListener, DataListener {

	private ClipboardTransferer _clipboardTransferer = null;

	protected JMenu _menu;
	protected JPopupMenu _popupMenu;
	protected MouseListener _popupListener;

	/**
	 * The same table instance is handed to the tool manager, the table model and the flash manager
	 * in the constructor.
	 */
	ListTableEx _table;
	protected FindWindow _findWindow;

	/**
	 * Data source currently bound to _table. It is null before updateRowDisplay first builds one
	 * and again after displayEmptyTable, so a null here means the table shows no real rows.
	 */
	protected NovaJCDataSource _ds = null;

	/**
	 * Unfiltered rows for the current entity. While _isFrozen is true, entity events do not
	 * replace it.
	 */
	protected Nova _rowData = null;
	/**
	 * View column descriptions, one child Nova per table column in column order, read for
	 * fieldName, fieldTitle, columnWidth, dataJustify and titleJustify.
	 */
	protected Nova _viewColumns;
	/**
	 * Every InformationWindow opened by showInformation is kept here. They are hidden with the
	 * panel and disposed in dispose, but never removed.
	 */
	protected Vector _alertInfoWindows;
	protected TableModel _tableModel;
	protected Applet _applet;

	protected ToolManager _toolManager;
	protected QuickFilterManager _quickfilterManager;
	protected ColorManager _colorManager;
	protected FlashManager _flashManager;
	protected ConversionManager _conversionManager;
	protected Vector _messageListeners;

	protected EntityManager _entityManager;
	protected ViewManager _viewManager;
	protected MenuManager _menuManager;

	protected String _entityName;
	protected String _dataSource;
	protected boolean _isFrozen = false;
	/**
	 * Mirrors the argument of the last enableTableInteraction call.
	 */
	protected boolean _tableInteractionEnabled = false;
	/**
	 * User preference read once in init, so selection is only switched on when it is true.
	 */
	protected boolean _allowSelect = false;
	/**
	 * Set when updateRowDisplay runs while the panel is not showing, so the next paint carries out
	 * the refresh it skipped.
	 */
	public boolean _updateWhenVisible = false;

	protected EventCellRenderer _cellRenderer;
	protected SortLabelCellRenderer _labelRenderer;
	protected PreferenceManager _preferenceManager;

	/**
	 * Serial values to reselect after a refresh. While it is non-null, getSelectedRowIDs returns
	 * it instead of reading the table. A mouse press, an entity error or a completed non-preparing
	 * entity update clears it.
	 */
	protected Vector _selectedRowIDs = null;

	protected JLabel _topNWarningLabel = null;
	protected EventTransferer _eventTransferer = null;

	/**
	 * MessageFormat pattern: {0} is the top-N limit and {1} is the untopped total.
	 */
	protected String MAX_ROWS_WARNING = InfoMessages.getString(
			"ael.messages.infomessages", "I0500",
					"WARNING! This Event List may display a maximum of {0} out of a total  of {1} rows.");

	protected String DATA_SOURCE_ERROR_STRING = ErrorMessages.getString(
			"ael.messages.errormessages", "E0200",
					"An unexpected error has occurred. The Event List will be resynchronized with the server.");

	protected String DATA_SOURCE_FATAL_STRING = FatalMessages.getString(
			"ael.messages.fatalmessages", "F0100",
					"Unfortunately an unrecoverable error has occured. Please close and restart your browser.");

	protected String DATA_SOURCE_INFORMATION_STRING = InfoMessages.getString(
			"ael.messages.infomessages", "I0501", "Event List Information");

	/**
	 * Static, so all panels share one count of data source build failures. A successful build in
	 * updateRowDisplay resets it to zero.
	 */
	protected static int _currentTableDataSourceErrorCount = 0;
	/**
	 * Per-panel limit. With 3, the first three failed builds each trigger resyncAll, and the
	 * fourth and any later one show the fatal dialog instead.
	 */
	protected int _maxTableDataSourceErrorCount = 3;
	private static final String READ_ONLY_USER = "READ_ONLY";

	/**
	 * The table is created and shared before init runs, because init builds renderers around
	 * _table. Entity and view listeners are added only by setEntityDataSource.
	 */
	public EventPanel(ToolManager toolManager,
			QuickFilterManager quickfilterManager,
			ConversionManager conversionManager, ColorManager colorManager,
			MenuManager menuManager, EntityManager entityManager,
			ViewManager viewManager, String dataSource) {

		_toolManager = toolManager;
		_quickfilterManager = quickfilterManager;
		_conversionManager = conversionManager;
		_colorManager = colorManager;
		_entityManager = entityManager;
		_viewManager = viewManager;
		_menuManager = menuManager;
		_dataSource = dataSource;

		_table = new ListTableEx();
		_toolManager.setTable(_table);
		_tableModel = new TableModelImpl();
		_tableModel.setTable(_table);
		_toolManager.setTableModel(_tableModel);

		_quickfilterManager.addDataListener(this);

		_alertInfoWindows = new Vector();
		_flashManager = FlashManager.getInstance();
		_flashManager.addTable(_table);

		// EventTransferer is an inner class, so it needs this panel as its enclosing instance to
		// reach _table, _viewColumns and the managers. Its keyPressed handles Ctrl+C on the table
		// whether or not the binding below is installed.
		_eventTransferer = this.new EventTransferer();
		_table.addKeyListener(_eventTransferer);

		_preferenceManager = PreferenceManager.getInstance();

		// When AEL.isTepClient() is true, Ctrl+C pressed anywhere inside the focused panel also
		// runs the copy action.
		if (AEL.isTepClient()) {
			getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK),
					Resources.COPY_STRING);

			getActionMap().put(Resources.COPY_STRING, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					_eventTransferer.copyToClipBoard();
				}
			});
		}

		// init runs last because it uses _conversionManager, _preferenceManager and _menuManager,
		// which must already be assigned.
		init();
	}

	/**
	 * Changes only this panel's limit; the failure count it is compared against stays shared.
	 */
	public void setMaxDataSourceErrorCount(int count) {
		_maxTableDataSourceErrorCount = count;
	}

	/**
	 * Lays out the table and the top-N warning label, installs the cell and label renderers and
	 * the mouse handling, builds the popup menu, and applies the allow-select preference.
	 */
	protected void init() {
		setLayout(new BorderLayout());

		setBorder(BorderFactory.createLoweredBevelBorder());

		_cellRenderer = new EventCellRenderer(_conversionManager, _table,
				_dataSource);

		// If any Class.forName lookup throws, W0005 is logged and the types after it keep their
		// previous renderer.
		try {
			_table.setCellRenderer(Class.forName("java.lang.String"),
					_cellRenderer);
			_table.setCellRenderer(Class.forName("java.lang.Integer"),
					_cellRenderer);
			_table.setCellRenderer(Class.forName("java.lang.Long"),
					_cellRenderer);
		} catch (Exception e) {
			WarningMessages.println("W0005", WarningMessages.W0005);
		}

		// A double-click opens the information window, a release reports the selected row count,
		// and a press drops any saved selection.
		_table.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					showInformation();
				}
			}

			public void mouseReleased(MouseEvent e) {
				fireSelectedRowsMessage();
			}

			// Clear any selected row IDs restored after a view or entity
			// change, so the new selection is read from the table.
			public void mousePressed(MouseEvent me) {
				_selectedRowIDs = null;
			}

		});

		add(_table, BorderLayout.CENTER);

		createPopupMenu();

		// Interaction starts disabled unless the preference allows selection. updateRowDisplay
		// re-enables it after disableTableInteraction calls such as displayEmptyTable.
		_allowSelect = _preferenceManager
				.getBooleanValue("ael_user_properties_allow_select");
		enableTableInteraction(_allowSelect);

		_labelRenderer = new SortLabelCellRenderer(_conversionManager, _table,
				_dataSource);

		CellStyleModel labelStyle = _table.getDefaultLabelStyle();
		labelStyle.setCellRenderer(_labelRenderer);
		// The table's default label style gets _labelRenderer and is then applied to the cells
		// given by -1, -998.
		_table.setCellStyle(-1, -998, labelStyle);

		_colorManager.addDataListener(this);
		_conversionManager.addDataListener(this);
		_menuManager.addDataListener(this);

		// Holds the top-N warning text set in dataEventPerformed and stays empty otherwise.
		_topNWarningLabel = new JLabel("");
		add(_topNWarningLabel, BorderLayout.SOUTH);
	}

	/**
	 * Listeners are removed under the old entity name and data source before the fields change,
	 * and added under the new ones after. Reordering these steps would leave the panel registered
	 * with the old entity.
	 */
	public void setEntityDataSource(String entityName, String dataSource) {

		_entityManager.removeEntityListener(_entityName, _dataSource, this);
		_viewManager.removeViewListener(_entityName, this);

		_entityName = entityName;
		_dataSource = dataSource;

		_entityManager.addEntityListener(_entityName, _dataSource, this);
		_viewManager.addViewListener(_entityName, this);

		updateView();
		updateMenu();
	}

	/**
	 * The integer passed to filterOnSelectedCell is the condition code handed to
	 * QuickFilterManager.setCondition, chosen per command: equals 4, not equals 5, less than 6,
	 * greater than 7, less-or-equal 8, greater-or-equal 9, like 10, not like 11.
	 */
	public void actionPerformed(ActionEvent ae) {
		String ac = ae.getActionCommand();

		ClientLogger.log(3, "EventPanel",
				"actionPerformed", "Received Action=" + ac);

		if (ac.equals(Resources.FIND_STRING))
			find();
		else if (ac.equals(Resources.INFORMATION_STRING))
			showInformation();
		else if (ac.equals(Resources.JOURNAL_STRING))
			showJournals();
		else if (ac.equals(Resources.FILTER_EQUALS_STRING))
			filterOnSelectedCell(4);
		else if (ac.equals(Resources.FILTER_NOT_EQUALS_STRING))
			filterOnSelectedCell(5);
		else if (ac.equals(Resources.FILTER_LESS_THAN_STRING))
			filterOnSelectedCell(6);
		else if (ac.equals(Resources.FILTER_LESS_THAN_EQUALS_STRING))
			filterOnSelectedCell(8);
		else if (ac.equals(Resources.FILTER_GREATER_THAN_STRING))
			filterOnSelectedCell(7);
		else if (ac.equals(Resources.FILTER_GREATER_THAN_EQUALS_STRING))
			filterOnSelectedCell(9);
		else if (ac.equals(Resources.FILTER_NOT_EQUALS_STRING))
			filterOnSelectedCell(5);
		else if (ac.equals(Resources.FILTER_LIKE_STRING))
			filterOnSelectedCell(10);
		else if (ac.equals(Resources.FILTER_NOT_LIKE_STRING))
			filterOnSelectedCell(11);
		else if (ac.equals(Resources.FILTER_OFF_STRING))
			_quickfilterManager.clear();
		else if (ac.equals(Resources.COPY_STRING)) {
			_eventTransferer.copyToClipBoard();
		}
	}

	/**
	 * Reports the new count right away, because no mouse release follows a programmatic selection.
	 */
	protected void selectAll() {
		_table.selectAll();
		fireSelectedRowsMessage();
	}

	protected void deSelectAll() {
		_table.clearSelectedCells();
		fireSelectedRowsMessage();
	}

	/**
	 * The window is created once and then reused. Its columns are reset on every call because the
	 * view may have changed since.
	 */
	protected void find() {
		if (_findWindow == null) {
			_findWindow = new FindWindow(_table, _conversionManager,
					_dataSource);
		}

		_findWindow.setColumns(_viewColumns);
		_findWindow.setVisible(true);
	}

	/**
	 * The column index picks both the field name and the value from _ds. The row is first mapped
	 * from view row to data row with getDataRow, so sorting does not change which value is used.
	 * Any failure, for example _ds being null after displayEmptyTable, logs E0051 and clears the
	 * quick filter. A null field or value sets no filter.
	 */
	protected void filterOnSelectedCell(int condition) {
		JCCellPosition currentCell = _table.getCurrentCell();

		if (currentCell != null) {
			try {
				String[] cols = _ds.getColumnNames();
				String field = cols[currentCell.column];
				int row = _table.getDataRow(currentCell.row);
				Object value = _ds.getTableDataItem(row, currentCell.column);

				if ((field != null) && (value != null)) {
					_quickfilterManager.setCondition(field, value, condition);
				}
			} catch (Exception e) {
				Object[] args = { e.getMessage() };
				ErrorMessages.println("E0051", ErrorMessages.E0051, args);
				_quickfilterManager.clear();
			}
		}
	}

	/**
	 * Dispatches on the event source. Colour and conversion changes only repaint, and menu changes
	 * rebuild the popup. Before a view change, the selection is saved as Serial values so
	 * updateView can reapply it. Entity events save the selection on PREPARING_FOR_DATA_UPDATE
	 * even while frozen, but row data and the top-N label only change when the panel is not
	 * frozen.
	 */
	public void dataEventPerformed(DataEvent e) {
		Object source = e.getSource();
		Object[] args = { source };

		Utility.appletDebug(5, "D0060",
				DebugMessages.D0060, args);

		if (source instanceof ColorManager) {
			_table.repaint();
		} else if (source instanceof ViewManager) {
			_selectedRowIDs = getSelectedRowIDs();
			updateView();
		} else if (source instanceof Entity) {
			if (e.getType() == DataEvent.PREPARING_FOR_DATA_UPDATE) {
				_selectedRowIDs = getSelectedRowIDs();
			}

			if (!_isFrozen) {
				Entity entity = (Entity) source;

				// Any status other than SC_OK hides the table, disables interaction and drops the
				// saved selection.
				if (entity.getStatusCode() != Entity.SC_OK) // error occurred
				{
					_rowData = null;
					_table.setVisible(false);
					enableTableInteraction(false);
					_selectedRowIDs = null;
				} else {
					_rowData = _entityManager.getEntityRowData(_entityName,
							_dataSource);

					if (!_table.isVisible()) {
						_table.setVisible(true);
					}

					updateRowDisplay();

                    // Saved IDs are kept only for a PREPARING event so that the update which
                    // follows can still restore them. For other event types, updateRowDisplay has
                    // just reapplied them.
                    if (e.getType() != DataEvent.PREPARING_FOR_DATA_UPDATE) {
						_selectedRowIDs = null;
					}
				}

				//Check if view limit is exceeded. 
				long unToppedTotal = entity.getUnToppedTotal();

				// All four conditions must hold, and they are checked for error statuses too.
				// Example: limit 500, total 500, untopped 1200 gives a message with 500 and 1,200
				// (grouping depends on the default locale's number format). Otherwise the label is
				// blanked.
				if (entity.isTopNSupported()
						&& unToppedTotal > entity.getTotal()
						&& unToppedTotal > entity.getTopNLimit()
						&& entity.getTopNLimit() > 0) {
					Object[] topargs = {
							new Integer(entity.getTopNLimit()),
							new Long(unToppedTotal) };
					String msg = MessageFormat.format(MAX_ROWS_WARNING,
							topargs);
					_topNWarningLabel.setText(msg);
				} else {
					_topNWarningLabel.setText("");
				}
			}
		} else if (source instanceof QuickFilterManager) {
			updateRowDisplay();
		} else if (source instanceof MenuManager) {
			updateMenu();
		} else if (source instanceof ConversionManager) {
			_table.repaint();
		}
	}

	/**
	 * Each missing prerequisite logs and returns without touching the table. When a data source
	 * exists, its column names are replaced and the saved selection reapplied, because
	 * setSelectedRows clears the selection first. Renderers are refreshed even when no data source
	 * exists yet.
	 */
	public void updateView() {
		if (_entityManager == null) {
			WarningMessages.println("W0014", WarningMessages.W0014);
			return;
		}

		if (!_entityManager.isInitialised()) {
			Utility.appletDebug(0, "D0052",
					DebugMessages.D0052);
			return;
		}

		String view = _entityManager.getEntityView(_entityName, _dataSource);

		if (view == null) {
			Object[] args = { _entityName };
			ErrorMessages.println("E0052", ErrorMessages.E0052, args);
			return;
		}

		_viewColumns = _viewManager.getViewColumns(view, _entityName);

		if (_viewColumns == null) {
			Object[] args = { view };
			ErrorMessages.println("E0053", ErrorMessages.E0053, args);
			return;
		}

		if (_ds != null) {
			_ds.setColumnNames(_viewColumns);
			setSelectedRows(_selectedRowIDs);
		}

		updateTableRenderers();
	}

	/**
	 * The flag is cleared before the call, and updateRowDisplay sets it again if the panel is
	 * still not showing.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		if (_updateWhenVisible) {
			_updateWhenVisible = false;
			updateRowDisplay();
		}
	}

	/**
	 * Main refresh path: notification first (even while hidden), then quick filtering, data source
	 * update or creation, selection restore, row height and flashing, then count messages. A null
	 * filter result or missing view columns gives the one-row empty table. Exceptions are logged
	 * and never propagate to the caller.
	 */
	protected void updateRowDisplay() {
		try {
			maybePerformNotification();

			if (!isShowing()) {
				_updateWhenVisible = true;
				return;
			}

			Utility.appletDebug(3, "D0056",
					DebugMessages.D0056);
			Nova rowdata = _quickfilterManager.getRows(_rowData);

			if (rowdata == null) {
				displayEmptyTable();
			} else {
				// Covers rows arriving before any updateView succeeded, fetching the view columns
				// and renderer settings on demand.
				if (_viewColumns == null) // try to get view data
				{
					String view = _entityManager.getEntityView(_entityName,
							_dataSource);
					_viewColumns = _viewManager.getViewColumns(view, _entityName);
					updateTableRenderers();
				}

				if (_viewColumns == null) {
					displayEmptyTable();
				} else {
					if (_ds != null) {
					 _ds.getRowData();

						_ds.setRowData(rowdata);

						// Reapplies the sort after the rows are swapped so the user's ordering is
						// kept.
						_table.maybeRestoreSorting();

					} else {
						try {
							_ds = new NovaJCDataSource(_viewColumns, rowdata,
									_table);
							_table.setDataSource(_ds);
							// A new data source starts with no selection. The saved Serials are
							// reapplied below.
							_table.clearSelection();

							_currentTableDataSourceErrorCount = 0;
						} catch (Exception e) {
							ClientLogger.logException(e);
							displayEmptyTable();
							// Below the limit, each failure increments the shared count and asks
							// the entity manager to resynchronise everything. At the limit, only
							// the fatal dialog is shown and the count stays as it is.
							if (_currentTableDataSourceErrorCount < _maxTableDataSourceErrorCount) {
								_currentTableDataSourceErrorCount++;
								ClientLogger.log(0,DATA_SOURCE_ERROR_STRING);
								_entityManager.resyncAll(true);
							} else {
								JOptionPane.showMessageDialog(null,
										DATA_SOURCE_FATAL_STRING,
										DATA_SOURCE_INFORMATION_STRING,
										JOptionPane.ERROR_MESSAGE);
							}

						}
					}

					setSelectedRows(_selectedRowIDs);

					_cellRenderer.validateTableRowHeight();
				}

				if ((!_tableInteractionEnabled) && _allowSelect) {

					enableTableInteraction(true);

				}

				_flashManager.maybeStartFlashing();
			}

			fireMatchedRowsMessage();

			// The selected count is only re-sent when a saved selection exists, since otherwise
			// the selection was just cleared or left unchanged.
			if (_selectedRowIDs != null) {
				fireSelectedRowsMessage();
			}
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
	}

	/**
	 * Takes this entity's insert, update and delete counts, and lets NotifyManager decide from the
	 * three "greater than zero" flags whether to notify at all.
	 */
	protected void maybePerformNotification() {
		int numInserts = _entityManager.getNumEntityInserts(_entityName,
				_dataSource);
		int numChanges = _entityManager.getNumEntityUpdates(_entityName,
				_dataSource);
		int numDeletes = _entityManager.getNumEntityDeletes(_entityName,
				_dataSource);
		boolean rowsInserted = numInserts > 0;
		boolean rowsChanged = numChanges > 0;
		boolean rowsDeleted = numDeletes > 0;

		if (!NotifyManager.getInstance().notificationRequired(rowsInserted, rowsChanged, rowsDeleted))
			return;

		maybeShowByNotification();
		maybeFlashIcon();
	}

	/**
	 * Acts only when the open-window preference is on and the top-level ancestor is a JFrame. If
	 * any of the insert, update or delete preferences is true it shows the window, whatever kind
	 * of change actually happened. The frame is made visible only when notify-when-iconised is
	 * off, but an iconified frame is always restored to NORMAL. Returns whether it acted.
	 */
	protected boolean maybeShowByNotification() {
		boolean openWindow = _preferenceManager
				.getBooleanValue("ael_user_properties_notify_open_window");
		_preferenceManager
				.getBooleanValue("ael_user_properties_notify_flash_icon");
		boolean notifyWhenIconised = _preferenceManager
				.getBooleanValue("ael_user_properties_notify_when_iconized");

		Container container = getTopLevelAncestor();
		boolean show = false;

		if (openWindow && (container instanceof JFrame)) {
			if (_preferenceManager
					.getBooleanValue("ael_user_properties_notify_insert")) {
				show = true;
			}

			if (_preferenceManager
					.getBooleanValue("ael_user_properties_notify_update")) {
				show = true;
			}

			if (_preferenceManager
					.getBooleanValue("ael_user_properties_notify_delete")) {
				show = true;
			}

			if (show) {
				if (!notifyWhenIconised)
					((JFrame) container).setVisible(true);

				if (((JFrame) container).getState() != JFrame.NORMAL)
					((JFrame) container).setState(JFrame.NORMAL);
			}
		}

		return show;
	}

	/**
	 * Flashes only when the preference is on and the ancestor is a visible SmartFrame that is not
	 * in NORMAL state, since a restored window needs no flashing.
	 */
	protected void maybeFlashIcon() {
		boolean show = false;
		boolean changeIcon = _preferenceManager
				.getBooleanValue("ael_user_properties_notify_flash_icon");

		if (!changeIcon)
			return;

		Container container = getTopLevelAncestor();

		if ((container instanceof SmartFrame) && container.isVisible()
				&& (((JFrame) container).getState() != JFrame.NORMAL)) {
			((SmartFrame) container).flashTitleBar(300);
		}
	}

	/**
	 * Rebuilds the popup from current menu data and passes the table to the tool manager again.
	 */
	protected void updateMenu() {
		createPopupMenu();
		_toolManager.setTable(_table);
	}

	/**
	 * Sends I0100 with the table's selected row count, followed by I0101 while frozen.
	 */
	protected void fireSelectedRowsMessage() {
		int count = _table.getNumSelectedRows();

		Object[] args = { new Integer(count) };
		fireMessageEvent(MessageFormat.format(InfoMessages.I0100, args));

		if (_isFrozen)
			fireMessageEvent(InfoMessages.I0101);
	}

	/**
	 * Counts rows in _ds, which are the rows left after the quick filter, or 0 while the empty
	 * table is shown.
	 */
	protected void fireMatchedRowsMessage() {
		int count = 0;

		if (_ds != null)
			count = _ds.getNumRows();

		Object[] args = { new Integer(count) };
		fireMessageEvent(MessageFormat.format(InfoMessages.I0102, args));
	}

	/**
	 * A new MessageEvent with this panel as source goes to each listener in registration order.
	 * The call does nothing before the first addMessageListener or after dispose.
	 */
	protected void fireMessageEvent(String msg) {
		if (_messageListeners == null)
			return;

		for (int i = 0; i < _messageListeners.size(); i++) {
			MessageListener listener = (MessageListener) _messageListeners
					.get(i);
			listener.messageReceived(new MessageEvent(msg, this));
		}
	}

	public void addMessageListener(MessageListener listener) {
		if (_messageListeners == null)
			_messageListeners = new Vector();

		_messageListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		if (_messageListeners != null)
			_messageListeners.remove(listener);
	}

	/**
	 * Uses the saved selection if any, otherwise the table's. It does nothing with no rows, and
	 * resyncs the entity manager before opening a new window for the comma-joined Serials, for
	 * example [101, 205] gives "101,205".
	 */
	protected void showInformation() {
		Vector rowIDs = getSelectedRowIDs();
		if (rowIDs == null || rowIDs.size() == 0) {
			return;
		}
		_entityManager.resync();
		String serials = toDelimitedString(rowIDs, ',');

		if (serials != null) {
			InformationWindow iw = new InformationWindow(_conversionManager,
					_viewColumns, _dataSource);

			iw.displayAlerts(serials);
			iw.setVisible(true);
			_alertInfoWindows.add(iw);
		}
	}

	/**
	 * Null or empty input gives "". Elements are turned into text with ""+obj, so a null element
	 * appears as "null". Example: [7, 9, 12] with ',' gives "7,9,12".
	 */
	protected String toDelimitedString(Vector contents, char delim) {
		if (contents == null) {
			return "";
		}

		StringBuffer delimitedSb = new StringBuffer();

		for (int i = 0; i < contents.size(); i++) {
			Object obj = contents.get(i);

			if (delimitedSb.length() == 0) {
				delimitedSb.append("" + obj);
			} else {
				delimitedSb.append(delim).append("" + obj);
			}
		}

		return delimitedSb.toString();
	}

	/**
	 * Returns the saved list itself if present; otherwise builds a new list from the table. Each
	 * selected range is normalised and clamped to 0..numRows-1. Example: start_row 5 and end_row 2
	 * in a 4-row table gives rows 2 and 3. Each view row is mapped to its data row before the
	 * lookup. A row without Serial logs E0054, and any other failure (such as _ds being null) logs
	 * E0055, and that row is skipped. Returns null only when the table reports no selected cells.
	 */
	protected Vector getSelectedRowIDs() {
		if (_selectedRowIDs != null) {
			return _selectedRowIDs;
		}

		Collection cells = _table.getSelectedCells();

		if (cells == null) {
			return null;
		}

		Vector selectedRowIDs = new Vector();

		for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
			JCCellRange cr = (JCCellRange) iterator.next();
			int start = cr.start_row;
			int end = cr.end_row;

			if (cr.start_row > cr.end_row) {
				start = cr.end_row;
				end = cr.start_row;
			}

			int numRows = _table.getNumRows();
			end = (end >= numRows) ? numRows - 1 : end;
			start = (start < 0) ? 0 : start;

			for (int i = start; i <= end; i++) {
				try {
					Nova rowNova = _ds.getRowNova(_table.getDataRow(i));

					try {
						selectedRowIDs.add(rowNova.getProperty("Serial"));
					} catch (NoSuchItemException e) {
						Object[] args = { e.getMessage(), "Serial",
								new Integer(i) };
						ErrorMessages.println("E0054", ErrorMessages.E0054,
								args);
					}
				} catch (Exception e) {
					Object[] args = { e.getMessage(), new Integer(i) };
					ErrorMessages.println("E0055", ErrorMessages.E0055, args);
				}
			}
		}

		return selectedRowIDs;
	}

	/**
	 * Same selection handling as showInformation. The DetailDataManager getInstance call is made
	 * before the static getData fetches journal data for the comma-joined Serials into the shared
	 * dialog.
	 */
	protected void showJournals() {
		Vector rowIDs = getSelectedRowIDs();
		if (rowIDs == null || rowIDs.size() == 0) {
			return;
		}
		_entityManager.resync();
		String serials = toDelimitedString(rowIDs, ',');

		if (serials != null) {
			JournalDialog dlg = JournalDialog.getInstance();

			DetailDataManager
					.getInstance(CommunicationManager.getInstance());

			dlg.setDataSource(new NovaDataSource(DetailDataManager.getData(
					serials, dlg, _dataSource)), _dataSource);

			dlg.setVisible(true);
		}
	}

	/**
	 * Drops _ds and installs a one-row vector data source whose column labels are the view's
	 * fieldTitle values. Repainting is off during the swap. If any fieldTitle is missing, E0056 is
	 * logged and no column count or labels are set. Interaction is disabled, which also clears the
	 * selection.
	 */
	protected void displayEmptyTable() {
		Utility.appletDebug(1, "D0055",
				DebugMessages.D0055);

		_ds = null;

		JCVectorDataSource vds = new JCVectorDataSource();
		vds.setNumRows(1);

		_table.setRepaintEnabled(false);
		_table.setDataSource(vds);

		if (_viewColumns != null) {
			Vector columns = new Vector();

			try {
				int numColumns = _viewColumns.getNovaCount();

				for (int i = 0; i < numColumns; i++) {
					Nova colData = _viewColumns.getNovaAt(i);
					columns.add(colData.getProperty("fieldTitle"));
				}

				vds.setNumColumns(numColumns);
				vds.setColumnLabels(columns);
			} catch (NoSuchItemException nsie) {
				Object[] args = { nsie.getMessage() };
				ErrorMessages.println("E0056", ErrorMessages.E0056, args);
			}
		}

		enableTableInteraction(false);
		_table.setRepaintEnabled(true);
	}

	/**
	 * Passes 3 as the selection policy and 2 as the focus indicator when enabled, 0 for both when
	 * disabled, and clears the selection when disabling.
	 */
	protected void enableTableInteraction(boolean enabled) {
		_tableInteractionEnabled = enabled;

		int selectionPolicy = (enabled) ? 3 : 0;
		_table.setSelectionPolicy(selectionPolicy);

		int focusPolicy = (enabled) ? 2 : 0;
		_table.setFocusIndicator(focusPolicy);

		if (!enabled)
			_table.clearSelection();
	}

	/**
	 * Unfreezing reloads the entity's current rows. Freezing replaces _rowData with its copy()
	 * result, keeps the old reference if copy throws, and sends I0101. Both paths end with a
	 * refresh.
	 */
	public void setFrozen(boolean frozen) {
		_isFrozen = frozen;

		if (!_isFrozen) {
			_rowData = _entityManager
					.getEntityRowData(_entityName, _dataSource);
		} else {
			if (_rowData != null) {
				try {
					_rowData = _rowData.copy();
				} catch (Exception e) {
					ClientLogger.log(0,
							"EventPanel.setFrozen() caught exception "
									+ e.getMessage());
				}
			}

			fireMessageEvent(InfoMessages.I0101);
		}

		updateRowDisplay();
	}

	/**
	 * Hiding also hides the find window. The shared journal dialog and every information window
	 * are hidden on every call, including when the panel is shown.
	 */
	public void setVisible(boolean val) {
		super.setVisible(val);

		if (!val && _findWindow != null)
			_findWindow.setVisible(val);

		JournalDialog.getInstance().setVisible(false);

		for (int i = 0; i < _alertInfoWindows.size(); i++) {
			InformationWindow window = (InformationWindow) _alertInfoWindows
					.get(i);
			window.setVisible(false);
		}
	}

	/**
	 * Unregisters from each manager while _entityName and _dataSource still hold their values,
	 * then nulls the managers. After this the panel cannot be refreshed or disposed again, because
	 * later calls dereference those fields.
	 */
	public void dispose() {
		_messageListeners = null;

		if (_flashManager != null) {
			_flashManager.removeTable(_table);
			_flashManager = null;
		}

		if (_cellRenderer != null) {
			_cellRenderer.dispose();
		}

		if (_labelRenderer != null) {
			_labelRenderer.dispose();
		}

		_entityManager.removeEntityListener(_entityName, _dataSource, this);
		_entityManager = null;
		_colorManager.removeDataListener(this);
		_colorManager = null;
		_conversionManager.removeDataListener(this);
		_conversionManager = null;
		_viewManager.removeViewListener(_entityName, this);
		_viewManager = null;
		_menuManager.removeDataListener(this);
		_menuManager = null;

		_quickfilterManager.removeDataListener(this);
		_quickfilterManager = null;

		_preferenceManager = null;
		_toolManager = null;
		_popupMenu = null;

		// dispose the ListTableEx
		_table.dispose();

		if (_findWindow != null)
			_findWindow.dispose();

		for (int i = 0; i < _alertInfoWindows.size(); i++) {
			InformationWindow window = (InformationWindow) _alertInfoWindows
					.get(i);
			window.dispose();
		}

		_ds = null;
		_viewColumns = null;
	}

	/**
	 * For column i, sets the table's character width from columnWidth and the alignments of the
	 * cell and label renderers from dataJustify and titleJustify. Example: columnWidth 12 gives
	 * setCharWidth(i, 12). Failures are logged and never thrown.
	 */
	protected void updateTableRenderers() {
		if (_viewColumns == null)
			return;

		try {
			int numColumns = _viewColumns.getNovaCount();

			for (int i = 0; i < numColumns; i++) {
				Nova colData = _viewColumns.getNovaAt(i);
				// Each view column must supply width (Integer or numeric String) and justification; a missing
				// or unreadable property stops the loop, leaving later columns with their earlier renderers.
				Integer width = Integer.valueOf(String.valueOf(colData.getProperty("columnWidth")));
				_table.setCharWidth(i, width.intValue());

				String dataJustify = (String) colData
						.getProperty("dataJustify");
				_cellRenderer.setHorizontalAlignment(i, dataJustify);

				String titleJustify = (String) colData
						.getProperty("titleJustify");
				_labelRenderer.setHorizontalAlignment(i, titleJustify);
			}
		} catch (Exception e) {
			ClientLogger.log(0,
					"EventPanel.updateTableRenderers() caught exception "
							+ e.getMessage());
		}
	}

	protected void createPopupMenu() {
		// the first time around the menuManager may still be null
		// or the menu data not yet loaded.
		if ((_menuManager == null) || (_toolManager.getMenuMgr() == null)) {
			return;
		}

		// when new data is received from the MenuManager then discard
		// the old menu and create a new one
		if (_popupMenu != null) {
			_toolManager.getMenuMgr().discardMenu(_menu);
			_table.removeMouseListener(_popupListener);
		}

		// userType must not be null, since equals is called on it. Tools are allowed for every
		// value except exactly "READ_ONLY".
		String userType = _preferenceManager
				.getStringValue("ael_user_type");

		boolean allowTools = !userType.equals(READ_ONLY_USER);

		_menu = _toolManager.getMenuMgr().getMenu("alerts", _toolManager, this,
				false, allowTools, AEL.isTepClient());

		if (_menu == null) {
			Object[] args = { "alerts" };
			WarningMessages.println("W0016", WarningMessages.W0016, args);
			return;
		}

		// The old listener was removed above, so only one popup listener is attached to the table
		// at a time.
		_popupMenu = _menu.getPopupMenu();
		_popupMenu.setDefaultLightWeightPopupEnabled(false);
		_popupListener = new PopupListener(_popupMenu);
		_table.addMouseListener(_popupListener);
	}

	public void requestFocus() {
		_table.requestFocus();
	}

	/**
	 * Always clears the selection first, so null leaves nothing selected. Walks every data row,
	 * converts it to its view row when the view is sortable, and selects rows whose Serial is in
	 * the list. Example: ids [101] where data row 3 holds Serial 101 and sorting shows it first
	 * selects view row 0. Rows that fail lookup are logged and skipped.
	 */
	protected void setSelectedRows(Vector selectedRowIDs) {
		_table.clearSelection();

		if (selectedRowIDs == null) {
			return;
		}

		NovaJCDataSource ds = (NovaJCDataSource) _table.getDataSource();

		DataViewModel dataView = _table.getDataView();

		for (int i = 0; i <= _table.getNumRows() - 1; i++) {
			try {
				int row = i;
				Nova rowNova = ds.getRowNova(row);

				if (dataView instanceof SortableDataViewModel) {
					row = ((SortableDataViewModel) dataView).getViewRow(row);
				}

				if (selectedRowIDs.contains(rowNova.getProperty("Serial"))) {
					if (_table.getSelectedCells() != null) {
						_table.addRowSelection(row, row);
					} else {
						_table.setRowSelection(row, row);
					}
				}
			} catch (Exception e) {
				ClientLogger.log(0,
						"EventPanel.setSelectedRows() Unable to find row data for row"
								+ e.getMessage());
				Object[] args = { new Integer(i) };
			}
		}
	}
	
	/**
	 * Builds clipboard text with a header line of view field titles, then one line per selected
	 * row of converted values in view column order, each followed by a tab. Key presses on the
	 * table reach it through keyPressed.
	 */
	private class EventTransferer extends ClipboardTransferer {
		
		private static final String FIELD_TITLE = "fieldTitle";
		private static final String FIELD_NAME = "fieldName";
		private static final String ROW_NUMBER = "rowNumber";
		/**
		 * Within this class the name AEL means this string, passed as the first argument of
		 * message E0106.
		 */
		private static final String AEL = "AEL";
		
		private ConversionManager _conversationManager = null;
		private Vector _columnNames = null;
		private Vector _columnTitles = null;
		
		private EventTransferer(){			
		}
		
		/**
		 * Fills two parallel lists, field names and titles, in view column order. They are rebuilt
		 * on every copy so the current view is used.
		 */
		private void initialiseColumnNameTitleLists(Nova viewColumns)
		throws NoSuchItemException {
			_columnNames = new Vector();
			_columnTitles = new Vector();
			
			Enumeration rowEnum = viewColumns.getNova();
			
			while (rowEnum.hasMoreElements()) {
				Nova columnNova = (Nova) rowEnum.nextElement();
				String fieldName = (String) columnNova
						.getProperty(FIELD_NAME);
				String fieldTitle = (String) columnNova
						.getProperty(FIELD_TITLE);
				
				_columnNames.add(fieldName);
				_columnTitles.add(fieldTitle);
			}
		}
		
		/**
		 * Looks up the display form of a raw value through the conversion manager, using the
		 * table's current data source, the given row and column, and this panel's data source.
		 */
		private Object doConversion(Object property, int row, int column, String columnName){
			NovaJCDataSource source = (NovaJCDataSource) _table.getDataSource();
			
			Object convertedProperty = _conversionManager.maybeGetConversion(
				source, row, column, columnName, 
				property, true, _dataSource);
			return convertedProperty;
		}
		
		/**
		 * Empty selection gives "", so nothing is copied. Example with titles Node and Summary and
		 * one row: "Node\tSummary\t\nhostA\tDown\t\n". Each row must carry an Integer rowNumber,
		 * otherwise the cast throws and copyToClipBoard reports it. Null converted values become
		 * empty fields.
		 */
		private String getSelectedRowText(Nova selectedRows)
			throws NoSuchItemException {
		
			if (selectedRows.getNovaCount() == 0) {
				return "";
			}
			StringBuffer copyBuffer = new StringBuffer();
			
			initialiseColumnNameTitleLists(_viewColumns);
			Iterator titleIter = _columnTitles.iterator();
			
			while (titleIter.hasNext()) {
				String title = (String) titleIter.next();
				copyBuffer.append(title);
				copyBuffer.append("\t");
			}
			
			copyBuffer.append("\n");
			
			Enumeration rowEnum = selectedRows.getNova();
			
			while (rowEnum.hasMoreElements()) {
				Nova rowNova = (Nova) rowEnum.nextElement();
				Iterator nameIter = _columnNames.iterator();
				int columnCounter = 0;
				
				while (nameIter.hasNext()) {
					String propertyName = (String) nameIter.next();
					Object property = rowNova
							.getProperty(propertyName);
					int row = ((Integer) rowNova
							.getProperty(ROW_NUMBER)).intValue();
					Object convertedProperty = doConversion(property,row,columnCounter++,propertyName);
					copyBuffer.append((convertedProperty == null) ? "" : convertedProperty.toString());
					copyBuffer.append("\t");
				}
				
				copyBuffer.append("\n");
			}
			return copyBuffer.toString();
		}
		
		/**
		 * Any failure while collecting or converting rows logs E0106 with "AEL" and the exception
		 * text, and nothing is copied.
		 */
		public void copyToClipBoard() {
			try {
			Nova selectedRows = getSelectedRows(_table);
			String text = getSelectedRowText(selectedRows);

			if(!"".equals(text)){
				copyToClipboard(text);
			}
			}catch(Exception e) {
				Object[] args = { AEL, e.toString() };
				ErrorMessages.println("E0106" , ErrorMessages.E0106 , args);
                ClientLogger.logException(e);
			}
			
		}
		
		/**
		 * Copies on Ctrl+C pressed while the table has focus, using the older modifier mask check.
		 */
		public void keyPressed(KeyEvent event) {
            if (((event.getModifiers() & KeyEvent.CTRL_MASK) != 0 )&&
                    (event.getKeyCode() == KeyEvent.VK_C)){
				copyToClipBoard();
            }				
		}
	}
}
