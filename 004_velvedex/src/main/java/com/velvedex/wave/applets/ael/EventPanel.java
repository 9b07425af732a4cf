/*
 * Shows the event rows of one entity and data source in a JClass table, and keeps the table in
 * step with data events from the colour, conversion, menu, quick-filter, view and entity managers.
 * Entity events bring row data from the entity manager, or keep a frozen copy. updateRowDisplay
 * runs those rows through the quick filter into a NovaJCDataSource whose columns come from the
 * view definition. Selection is remembered as a cache of Serial values, so the same rows can be
 * reselected after a refresh, sort or view change; a suppress flag stops the select callbacks from
 * overwriting that cache while it is being reapplied. setEntityDataSource must be called before
 * entity or view events can arrive, and dispose undoes every registration.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCSortEvent;
import com.klg.jclass.table.JCSortListener;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncw.applet.ael.TableModel;
import com.velvedex.ncw.applet.ael.TableModelImpl;
import com.velvedex.ncw.datasource.NCWMSDataSourceStates;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.DataSourceManager;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;


/**
 * Acts as the listener for menu actions, manager data events and table select and sort events, and
 * sends status text to registered message listeners.
 */
public class
				EventPanel
				extends
				JPanel
				implements
				ActionListener,
				DataListener,
				NCWMSDataSourceStates,
				JCSelectListener, JCSortListener
{
	private ClipboardTransferer _clipboardTransferer = null;

	protected JMenu _menu;

	protected JPopupMenu _popupMenu;

	protected MouseListener _popupListener;

	/**
	 * Package-private so that the inner EventTransferer can read the table directly.
	 */
	ListTableEx _table;

	protected FindWindow _findWindow;

	/**
	 * Stays null until updateRowDisplay builds it, and goes back to null in displayEmptyTable and
	 * dispose, so callers check it before use.
	 */
	protected NovaJCDataSource _ds = null;

	/**
	 * Unfiltered row set from the entity manager, or a copy while frozen; set to null when the
	 * entity reports an error status.
	 */
	protected Nova _rowData = null;

	/**
	 * View definition whose child Novas carry fieldName, fieldTitle, sequenceNumber, columnWidth,
	 * dataJustify and titleJustify properties, one child per displayed column.
	 */
	protected Nova _viewColumns;

	/**
	 * Every InformationWindow opened by showInformation, kept so that setVisible can hide them and
	 * dispose can dispose them.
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

	/**
	 * While true, entity events no longer replace _rowData, so the displayed rows stay fixed.
	 */
	protected boolean _isFrozen = false;

	/**
	 * Records the last value given to enableTableInteraction; updateRowDisplay reads it to decide
	 * whether to re-enable.
	 */
	protected boolean _tableInteractionEnabled = false;

	protected boolean _allowSelect = false;

	/**
	 * Set when an update is asked for while the panel is not showing; paint then runs the deferred
	 * update once.
	 */
	public boolean _updateWhenVisible = false;

	protected EventCellRenderer _cellRenderer;

	protected SortLabelCellRenderer _labelRenderer;

	protected PreferenceManager _preferenceManager;

	/**
	 * Serial values of the rows selected before the last refresh; null means nothing is to be
	 * reselected.
	 */
	protected Vector _selectedRowIDs = null;

	protected JLabel _topNWarningLabel = null;

	protected EventTransferer _eventTransferer = null;

	/**
	 * MessageFormat pattern where {0} is the top-N limit and {1} the untopped total.
	 */
	protected String MAX_ROWS_WARNING = InfoMessages.getString("ael.messages.infomessages", "I0500",
					"WARNING! This Event List may display a maximum of {0} out of a total "
									+ " of {1} rows.");

	protected String DATA_SOURCE_ERROR_STRING = ErrorMessages.getString("ael.messages.errormessages",
					"E0200", "An unexpected error has occurred. The Event List"
									+ " will be resynchronized with the server.");

	protected String DATA_SOURCE_FATAL_STRING = FatalMessages.getString("ael.messages.fatalmessages",
					"F0100", "Unfortunately an unrecoverable error has occured."
									+ " Please close and restart your browser.");

	protected String DATA_SOURCE_INFORMATION_STRING = InfoMessages.getString(
					"ael.messages.infomessages", "I0501", "Event List Information");

	/**
	 * Static, so data source build failures in every EventPanel count toward the same limit; a
	 * successful build resets it to zero.
	 */
	protected static int _currentTableDataSourceErrorCount = 0;

	/**
	 * Number of failed builds that trigger a resync before the fatal dialog is shown instead.
	 */
	protected int _maxTableDataSourceErrorCount = 3;

	/**
	 * Column whose raw values setConvertedColumns wraps in SortConversionObject.
	 */
	protected static final String OWNERUID = "OwnerUID";

	/**
	 * Wires the table to this panel as its select and sort listener, shares it with the tool
	 * manager, table model and flash manager, and adds the Ctrl+C copy key listener. init runs
	 * last because it uses the table and the managers. Entity and view listeners are not
	 * registered here; setEntityDataSource does that.
	 */
	public 
	EventPanel(
		ToolManager toolManager,
		QuickFilterManager quickfilterManager,
		ConversionManager conversionManager,
		ColorManager colorManager,
		MenuManager menuManager,
		EntityManager entityManager,
		ViewManager viewManager,
		String dataSource)
	{
		_toolManager = toolManager;
		_quickfilterManager = quickfilterManager;
		_conversionManager = conversionManager;
		_colorManager = colorManager;
		_entityManager = entityManager;
		_viewManager = viewManager;
		_menuManager = menuManager;
		_dataSource = dataSource;
		_table = new ListTableEx();
		_table.addSelectListener(this);
		_table.addSortListener(this);
		_toolManager.setTable(_table);
		_tableModel = new TableModelImpl();
		_tableModel.setTable(_table);
		_toolManager.setTableModel(_tableModel);
		_quickfilterManager.addDataListener(this);
		_alertInfoWindows = new Vector();
		_flashManager = FlashManager.getInstance();
		_flashManager.addTable(_table);
		_eventTransferer = new EventTransferer();
		_table.addKeyListener(_eventTransferer);
		_preferenceManager = PreferenceManager.getInstance();
		init();
	}

	/**
	 * Overrides the default limit of 3 resync attempts used by updateRowDisplay.
	 */
	public void setMaxDataSourceErrorCount(int count)
	{
		_maxTableDataSourceErrorCount = count;
	}

	/**
	 * Builds the visible parts: the table in the centre, the top-N warning label below, the popup
	 * menu and the renderers. It also registers for colour, conversion and menu events.
	 */
	protected void init()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		_cellRenderer = new EventCellRenderer(_conversionManager, _table, _dataSource);
		try
		{
			// A failed class lookup logs W0005, and the table keeps its default renderers for the
			// types not yet set.
			_table.setCellRenderer(Class.forName("java.lang.String"), _cellRenderer);
			_table.setCellRenderer(Class.forName("java.lang.Integer"), _cellRenderer);
			_table.setCellRenderer(Class.forName("java.lang.Long"), _cellRenderer);
			_table.setCellRenderer(Class.forName("com.velvedex.wave.applets.ael.SortConversionObject"), _cellRenderer);
		}
		catch (Exception e)
		{
			WarningMessages.println("W0005", WarningMessages.W0005);
		}
		_table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				// Only double clicks that land on a row open the information window;
				// getRowAtPosition gives -1 otherwise.
				if (me.getClickCount() == 2)
				{
					int x = me.getX();
					int y = me.getY();
					if (_table.getRowAtPosition(x, y) != -1)
					{
						showInformation();
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				// Press and release both report the selected row count, so the status text follows
				// drag selections.
				fireSelectedRowsMessage();
			}

			public void mousePressed(MouseEvent me)
			{
				fireSelectedRowsMessage();
			}
		});
		add(_table, BorderLayout.CENTER);
		createPopupMenu();
		// Read once here; updateRowDisplay only re-enables interaction when this preference was
		// true.
		_allowSelect = _preferenceManager.getBooleanValue("ael_user_properties_allow_select");
		enableTableInteraction(_allowSelect);
		_labelRenderer = new SortLabelCellRenderer(_conversionManager, _table, _dataSource);
		CellStyleModel labelStyle = _table.getDefaultLabelStyle();
		labelStyle.setCellRenderer(_labelRenderer);
		_table.setCellStyle(-1, -998, labelStyle);
		_colorManager.addDataListener(this);
		_conversionManager.addDataListener(this);
		_menuManager.addDataListener(this);
		// Starts empty; dataEventPerformed fills it when the top-N condition holds.
		_topNWarningLabel = new JLabel("");
		add(_topNWarningLabel, BorderLayout.SOUTH);
	}

	/**
	 * Listeners are removed under the old entity name and data source before the fields change;
	 * otherwise they would stay registered under names this panel no longer uses. Afterwards the
	 * view columns and menu are refreshed, and row data follows with the next entity event.
	 */
	public void setEntityDataSource(String entityName, String dataSource)
	{
		_entityManager.removeEntityListener(_entityName, _dataSource, this);
		_viewManager.removeViewListener(_entityName, this);
		_entityName = entityName;
		_dataSource = dataSource;
		_entityManager.addEntityListener(_entityName, _dataSource, this);
		_viewManager.addViewListener(_entityName, this);
		updateView();
		updateMenu();
	}

	// Implementation of ActionListener

	public void actionPerformed(ActionEvent ae)
	{
		// Compares the command with the Resources strings in order, so the first match wins. Each
		// filter command passes its own fixed condition code to filterOnSelectedCell, and commands
		// that match nothing are ignored.
		final String ac = ae.getActionCommand();
		if (ac.equals(Resources.FIND_STRING))
		{
			find();
		}
		else if (ac.equals(Resources.INFORMATION_STRING))
		{
			showInformation();
		}
		else if (ac.equals(Resources.JOURNAL_STRING))
		{
			showJournals();
		}
		else if (ac.equals(Resources.FILTER_EQUALS_STRING))
		{
			filterOnSelectedCell(4);
		}
		else if (ac.equals(Resources.FILTER_NOT_EQUALS_STRING))
		{
			filterOnSelectedCell(5);
		}
		else if (ac.equals(Resources.FILTER_LESS_THAN_STRING))
		{
			filterOnSelectedCell(6);
		}
		else if (ac.equals(Resources.FILTER_LESS_THAN_EQUALS_STRING))
		{
			filterOnSelectedCell(8);
		}
		else if (ac.equals(Resources.FILTER_GREATER_THAN_STRING))
		{
			filterOnSelectedCell(7);
		}
		else if (ac.equals(Resources.FILTER_GREATER_THAN_EQUALS_STRING))
		{
			filterOnSelectedCell(9);
		}
		else if (ac.equals(Resources.FILTER_NOT_EQUALS_STRING))
		{
			filterOnSelectedCell(5);
		}
		else if (ac.equals(Resources.FILTER_LIKE_STRING))
		{
			filterOnSelectedCell(10);
		}
		else if (ac.equals(Resources.FILTER_NOT_LIKE_STRING))
		{
			filterOnSelectedCell(11);
		}
		else if (ac.equals(Resources.FILTER_OFF_STRING))
		{
			// Clears every quick-filter condition; the quick filter manager then reports back
			// through dataEventPerformed, which redraws the rows.
			_quickfilterManager.clear();
		}
		else if (ac.equals(Resources.COPY_STRING))
		{
			_eventTransferer.copyToClipBoard();
		}
	}

	/**
	 * Selection changes made here fire the status message directly.
	 */
	protected void selectAll()
	{
		_table.selectAll();
		fireSelectedRowsMessage();
	}

	protected void deSelectAll()
	{
		_table.clearSelectedCells();
		fireSelectedRowsMessage();
	}

	/**
	 * The find window is created once and reused; its columns are set on every call because the
	 * view may have changed since it was made.
	 */
	protected void find()
	{
		if (_findWindow == null)
		{
			_findWindow = new FindWindow(_table, _conversionManager, _dataSource);
		}
		_findWindow.setColumns(_viewColumns);
		_findWindow.setVisible(true);
	}

	// pass the appropriate condition code
	protected void filterOnSelectedCell(int condition)
	{
		JCCellPosition currentCell = _table.getCurrentCell();
		if (currentCell != null)
		{
			try
			{
				String[] cols = _ds.getColumnNames();
				String field = cols[currentCell.column];
				int row = _table.getDataRow(currentCell.row);

				Object value = _ds.getTableDataItem(row, currentCell.column);

				// check for valid set of values from table
				if (field != null && value != null)
				{
					_quickfilterManager.setCondition(field, value, condition);
				}

			}
			catch (Exception e)
			{
				Object[] args =
				{
								e.getMessage()
				};
				ErrorMessages.println("E0051", ErrorMessages.E0051, args);
				_quickfilterManager.clear();
			}
		}
	}

	// Implementation of Data Listener

	public void dataEventPerformed(DataEvent e)
	{
		final Object source = e.getSource();
		Object[] args =
		{
						source
		};
		Utility.appletDebug(5, "D0060", DebugMessages.D0060, args);
		if (source instanceof ColorManager)
		{
			_table.repaint();
		}
		else if (source instanceof ViewManager)
		{
			setSelectedRowIDCache(getSelectedRowIDs());
			updateView();
		}
		else if (source instanceof Entity)
		{
			// For events of type 2 the selection is cached before any change, and the status test
			// below leaves the rows in place for such events.
			if (e.getType() == 2)
			{
				setSelectedRowIDCache(getSelectedRowIDs());
			}
			// While frozen, entity events change neither the rows nor the top-N label.
			if (!_isFrozen)
			{
				final Entity entity = (Entity) source;
				// Status -9 only disables interaction and keeps the current rows on screen; any
				// other non-zero status with an event type other than 2 hides the table and drops
				// the rows and the cached selection.
				if (entity.getStatusCode() == -9)
				{
					enableTableInteraction(false);
				}
				else if (entity.getStatusCode() != 0 && e.getType() != 2)
				{
					_rowData = null;
					_table.setVisible(false);
					enableTableInteraction(false);
					setSelectedRowIDCache(null);
				}
				else
				{
					// Fresh rows are fetched from the entity manager, and OwnerUID is wrapped
					// before display so that it sorts as an integer.
					_rowData = _entityManager.getEntityRowData(_entityName, _dataSource);
					if (_rowData != null)
					{
						setConvertedColumns(OWNERUID);
					}
					if (!_table.isVisible())
					{
						_table.setVisible(true);
					}
					updateRowDisplay();
				}
				final long unToppedTotal = entity.getUnToppedTotal();
				// All four conditions must hold. For example, with a limit of 500, a total of 500
				// and an untopped total of 1200, the label shows the pattern with 500 and 1200; if
				// the limit is 0, the label is cleared.
				if (entity.isTopNSupported() && unToppedTotal > entity.getTotal()
								&& unToppedTotal > entity.getTopNLimit() && entity.getTopNLimit() > 0)
				{
					Object[] topargs =
					{
									new Integer(entity.getTopNLimit()), new Long(unToppedTotal)
					};
					String msg = MessageFormat.format(MAX_ROWS_WARNING, topargs);
					_topNWarningLabel.setText(msg);
				}
				else
				{
					_topNWarningLabel.setText("");
				}
			}
		}
		else if (source instanceof QuickFilterManager)
		{
			updateRowDisplay();
		}
		else if (source instanceof MenuManager)
		{
			updateMenu();
		}
		else if (source instanceof ConversionManager)
		{
			_table.repaint();
		}
	}

	/**
	 * Scans the view column children for the first whose fieldName equals columnName and returns
	 * its sequenceNumber parsed through toString. For example, a child with fieldName OwnerUID and
	 * sequenceNumber "3" gives 3. The result is -1 when there are no view columns or no match, or
	 * when parsing or property lookup fails, in which case the stack trace is printed.
	 */
	private int getConvertedColumnNumber(String columnName)
	{
		int columnNr = -1;

		if (_viewColumns == null) return columnNr;

		List cols = _viewColumns.getChildrenSet();

		try
		{
			for (Iterator iter = cols.iterator(); iter.hasNext();)
			{
				Nova element = (Nova) iter.next();
				if (columnName.equals(element.getProperty("fieldName")))
				{
					columnNr = new Integer(element.getProperty("sequenceNumber")
									.toString()).intValue();
					break;
				}
			}
		}
		catch (NumberFormatException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchItemException e1)
		{
			e1.printStackTrace();
		}

		return columnNr;
	}

	/**
	 * Wraps each raw OwnerUID value in a SortConversionObject that holds the integer value and its
	 * converted display text. Already wrapped values are skipped, so repeated calls leave them
	 * alone. The raw value must parse as an integer, or NumberFormatException reaches the caller.
	 */
	private void setConvertedColumns(String columnName)
	{
		int columnNr = getConvertedColumnNumber(columnName);
		// The rows are left untouched when the column is not part of the current view.
		if (columnNr == -1) return;

		try
		{
			for (int row = 0; row < _rowData.getNovaCount(); row++)
			{
				Nova rowNova = (Nova) _rowData.getNovaAt(row);
				Object property = rowNova.getProperty(columnName);
				if (!(property instanceof SortConversionObject))
				{
					// Before the first successful build the table still holds the
					// JCVectorDataSource from displayEmptyTable, so null is passed in that case.
					NovaJCDataSource novaJCDataSource = (_table.getDataSource() instanceof NovaJCDataSource)
									? (NovaJCDataSource) _table.getDataSource() : null;
					Object convertedProperty = _conversionManager.maybeGetConversion(
									novaJCDataSource, row, columnNr, columnName, property, true, _dataSource);

					// When no conversion exists, the display text is empty and the integer is
					// still used for sorting.
					rowNova.setProperty(columnName, new SortConversionObject(new Integer(property.toString()),
									(convertedProperty == null) ? "" : convertedProperty.toString()));

					_rowData.setNovaAt(row, rowNova);
				}
			}
		}
		catch (NoSuchItemException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Each missing piece stops the method with a logged message: no entity manager, manager not
	 * initialised, no view for the entity, or no columns for that view. With a data source
	 * present, the columns are swapped in place and the cached selection is reapplied. Renderers
	 * are refreshed last, so widths and alignment follow the new columns.
	 */
	public
	void updateView()
	{
		if (_entityManager == null)
		{
			WarningMessages.println("W0014", WarningMessages.W0014);
			return;
		}
		if (!_entityManager.isInitialised())
		{
			Utility.appletDebug(0, "D0052", DebugMessages.D0052);
			return;
		}
		String view = _entityManager.getEntityView(_entityName, _dataSource);
		if (view == null)
		{
			Object[] args =
			{
							_entityName
			};
			ErrorMessages.println("E0052", ErrorMessages.E0052, args);
			return;
		}

		_viewColumns = _viewManager.getViewColumns(view, _entityName);
		if (_viewColumns == null)
		{
			Object[] args =
			{
							view
			};
			ErrorMessages.println("E0053", ErrorMessages.E0053, args);
			return;
		}
		if (_ds != null)
		{
			_ds.setColumnNames(_viewColumns);
			setSelectedRows(getSelectedRowIDCache());
		}
		this.updateTableRenderers();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// The flag is cleared before the call; updateRowDisplay sets it again if the panel has
		// stopped showing in the meantime.
		if (_updateWhenVisible)
		{
			_updateWhenVisible = false;
			updateRowDisplay();
		}
	}

	/**
	 * Notification runs even while the panel is hidden, so a hidden window can still be raised.
	 * Otherwise the work is deferred to the next paint. Filtered rows either go into the existing
	 * data source, with sorting and selection restored, or into a new one. Status messages go out
	 * at the end on every path that does not throw, and exceptions are printed and swallowed.
	 */
	protected void updateRowDisplay()
	{
		try
		{
			maybePerformNotification();
			if (!isShowing())
			{
				_updateWhenVisible = true;
				return;
			}
			Utility.appletDebug(3, "D0056", DebugMessages.D0056);
			// Applies the quick-filter conditions to the unfiltered rows; a null result shows the
			// empty table.
			Nova rowdata = _quickfilterManager.getRows(_rowData);
			if (rowdata == null)
			{
				displayEmptyTable();
			}
			else
			{
				// View columns may still be missing when rows arrive before updateView succeeds,
				// so they are loaded here.
				if (_viewColumns == null)
				{
					String view = _entityManager.getEntityView(_entityName, _dataSource);
					_viewColumns = _viewManager.getViewColumns(view, _entityName);
					updateTableRenderers();
				}
				if (_viewColumns == null)
				{
					displayEmptyTable();
				}
				else
				{
					if (_ds != null)
					{
						_ds.getRowData();
						_ds.setRowData(rowdata);
							_table.maybeRestoreSorting();
							setSelectedRows(getSelectedRowIDCache());
					}
					else
					{
						try
						{
							// A new data source starts with no selection, so the cache is cleared.
							_ds = new NovaJCDataSource(_viewColumns, rowdata, _table);
							_table.setDataSource(_ds);
							setSelectedRowIDCache(null);
							_table.clearSelection();
							_currentTableDataSourceErrorCount = 0;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							displayEmptyTable();
							// With the default limit of 3, the first three failed builds each log
							// the error and call resyncAll(true); the fourth and every later
							// failure shows the fatal dialog until a successful build resets the
							// count.
							if (_currentTableDataSourceErrorCount < _maxTableDataSourceErrorCount)
							{
								_currentTableDataSourceErrorCount++;
								System.out.println(DATA_SOURCE_ERROR_STRING);
								_entityManager.resyncAll(true);
							}
							else
							{
								JOptionPane.showMessageDialog(null, DATA_SOURCE_FATAL_STRING,
												DATA_SOURCE_INFORMATION_STRING, JOptionPane.ERROR_MESSAGE);
							}
						}
					}
					// After a fresh build the cache is null, so this only clears the selection.
					setSelectedRows(getSelectedRowIDCache());
					_cellRenderer.validateTableRowHeight();
				}
				// Interaction is turned back on only when the user allowed selection and the data
				// source state is not -9.
				if (!_tableInteractionEnabled && _allowSelect
								&& DataSourceManager.getInstance().getDataSourceState(_dataSource) != -9)
				{
					enableTableInteraction(true);
				}
				_flashManager.maybeStartFlashing();
			}
			fireMatchedRowsMessage();
			fireSelectedRowsMessage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns the entity's insert, update and delete counts into three flags; NotifyManager decides
	 * whether they call for a notification before the window or icon is touched.
	 */
	protected void maybePerformNotification()
	{
		int numInserts = _entityManager.getNumEntityInserts(_entityName, _dataSource);
		int numChanges = _entityManager.getNumEntityUpdates(_entityName, _dataSource);
		int numDeletes = _entityManager.getNumEntityDeletes(_entityName, _dataSource);
		boolean i = numInserts > 0;
		boolean c = numChanges > 0;
		boolean d = numDeletes > 0;
		if (!NotifyManager.getInstance().notificationRequired(i, c, d))
		{
			return;
		}
		maybeShowByNotification();
		maybeFlashIcon();
	}

	/**
	 * Acts only when the open-window preference is set and the top-level ancestor is a JFrame. The
	 * three per-kind preferences are read without regard to which counts were non-zero, and any
	 * one being true sets show. The frame is made visible only when notify-when-iconized is false,
	 * but it is restored to NORMAL state in both cases. Returns whether a show happened.
	 */
	protected boolean maybeShowByNotification()
	{
		boolean openWindow = _preferenceManager.getBooleanValue("ael_user_properties_notify_open_window");
		_preferenceManager.getBooleanValue("ael_user_properties_notify_flash_icon");
		boolean notifyWhenIconised = _preferenceManager.getBooleanValue("ael_user_properties_notify_when_iconized");
		Container container = getTopLevelAncestor();
		boolean show = false;
		if (openWindow && container instanceof JFrame)
		{
			if (_preferenceManager.getBooleanValue("ael_user_properties_notify_insert"))
			{
				show = true;
			}
			if (_preferenceManager.getBooleanValue("ael_user_properties_notify_update"))
			{
				show = true;
			}
			if (_preferenceManager.getBooleanValue("ael_user_properties_notify_delete"))
			{
				show = true;
			}
			if (show)
			{
				if (!notifyWhenIconised)
				{
					((JFrame) container).setVisible(true);
				}
				if (((JFrame) container).getState() != JFrame.NORMAL)
				{
					((JFrame) container).setState(JFrame.NORMAL);
				}
			}
		}
		return show;
	}

	/**
	 * Flashes only when the preference is set and the ancestor is a visible SmartFrame that is not
	 * in NORMAL state.
	 */
	protected void maybeFlashIcon()
	{
		boolean changeIcon = _preferenceManager.getBooleanValue("ael_user_properties_notify_flash_icon");
		if (!changeIcon)
		{
			return;
		}
		Container container = getTopLevelAncestor();
		boolean show = false;
		if (container instanceof SmartFrame)
		{
			if (container.isVisible())
			{
				if (((JFrame) container).getState() != JFrame.NORMAL)
				{
					((SmartFrame) container).flashTitleBar(300);
				}
			}
		}
	}

	/**
	 * Rebuilds the popup from the menu manager, then hands the table to the tool manager again.
	 */
	protected void updateMenu()
	{
		createPopupMenu();
		_toolManager.setTable(_table);
	}

	// MessageListener specific methods

	protected void fireSelectedRowsMessage()
	{
		// Counts view rows with a selection; when frozen, a second message (I0101) follows the
		// count.
		final int count = _table.getNumSelectedRows();
		Object[] args =
		{
						new Integer(count)
		};
		fireMessageEvent(MessageFormat.format(InfoMessages.I0100, args));
		if (_isFrozen)
		{
			fireMessageEvent(InfoMessages.I0101);
		}
	}

	/*
	 * Caches the serial values of the selected rows so that the same rows can be
	 * reselected after a refresh.
	 */

	protected Vector getSelectedRowIDCache()
	{
		return _selectedRowIDs;
	}

	protected void setSelectedRowIDCache(Vector ids)
	{
		_selectedRowIDs = ids;
	}

	/**
	 * Counts rows in the data source, which holds only rows that passed the quick filter; reports
	 * 0 while the empty table is shown.
	 */
	protected void fireMatchedRowsMessage()
	{
		int count = 0;
		if (_ds != null)
		{
			count = _ds.getNumRows();
		}
		Object[] args =
		{
						new Integer(count)
		};
		fireMessageEvent(MessageFormat.format(InfoMessages.I0102, args));
	}

	protected void fireMessageEvent(String msg)
	{
		// No listener has been added yet, or dispose has cleared the list.
		if (_messageListeners == null)
		{
			return;
		}
		for (int i = 0; i < _messageListeners.size(); i++)
		{
			final MessageListener listener = (MessageListener) _messageListeners.get(i);
			listener.messageReceived(new MessageEvent(msg, this));
		}
	}

	/**
	 * add a message listener for this support
	 */

	public
	void addMessageListener(MessageListener listener)
	{
		if (_messageListeners == null)
		{
			_messageListeners = new Vector();
		}
		_messageListeners.add(listener);
	}

	/**
	 * remove a message listener for this support
	 */

	public
	void removeMessageListener(MessageListener listener)
	{
		if (_messageListeners != null)
		{
			_messageListeners.remove(listener);
		}
	}

	/**
	 * Does nothing when no rows are selected or the show-info preference is off. Entities are
	 * resynced first, the serials are joined with commas (101 and 205 give "101,205"), and a new
	 * window is opened and tracked. Afterwards the original selection is reapplied.
	 */
	protected void
	showInformation()
	{
		Vector rowIDs = getSelectedRowIDs();
		if (rowIDs == null || rowIDs.size() == 0)
		{
			return;
		}

		PreferenceManager preferenceManager = PreferenceManager.getInstance();

		boolean showInfo = preferenceManager.getBooleanValue("ael_user_properties_show_info");

		if (showInfo == false)
		{
			return;
		}

		// resync all entities before showing the details
		_entityManager.resync();
		String serials = toDelimitedString(rowIDs, ',');
		if (serials != null)
		{
			InformationWindow iw =
			new InformationWindow(_conversionManager, _viewColumns,
							_dataSource);
			iw.displayAlerts(serials);
			iw.setVisible(true);
			_alertInfoWindows.add(iw);

		}
		setSelectedRows(rowIDs);
	}

	/*
	 * generate a list of alert serials separated by the delimiter as a string
	 */

	protected
	String toDelimitedString(Vector contents, char delim)
	{
		if (contents == null)
		{
			return "";	
		}
		StringBuffer delimitedSb = new StringBuffer();
		Object obj = null;
		for (int i = 0; i < contents.size(); i++)
		{
			obj = contents.get(i);
			if (delimitedSb.length() == 0)
			{
				delimitedSb.append(obj);
			}
			else
			{
				delimitedSb.append(delim).append(obj);
			}
		}
		return delimitedSb.toString();
	}

	/**
	 * Each selected range is put in order and clamped to the table's rows; for example start 5,
	 * end 2 on a 4-row table visits rows 2 and 3. Each view row is mapped to its data row, and
	 * that row's Serial is collected. Overlapping ranges add a serial more than once. A row with
	 * no Serial logs E0054; any other failure, such as a null data source, logs E0055; either way
	 * that row is skipped. The result is null only when the table reports no selected cells.
	 */
	protected
	Vector getSelectedRowIDs()
	{
		Collection cells = _table.getSelectedCells();
		if (cells == null)
		{
			return null;
		}
		Vector selectedRowIDs = new Vector();
		Iterator iterator = cells.iterator();
		while (iterator.hasNext())
		{
			JCCellRange cr = (JCCellRange) iterator.next();
			int start = cr.start_row;
			int end = cr.end_row;
			if (cr.start_row > cr.end_row)
			{
				start = cr.end_row;
				end = cr.start_row;
			}
			int numRows = _table.getNumRows();
			end = (end >= numRows) ? numRows - 1 : end;
			start = (start < 0) ? 0 : start;
			for (int i = start; i <= end; i++)
			{
				try
				{
					int row = _table.getDataRow(i);
					Nova rowNova = _ds.getRowNova(row);
					try
					{
						selectedRowIDs.add(rowNova.getProperty("Serial"));
					}
					catch (NoSuchItemException e)
					{
						Object[] args =
						{
										e.getMessage(),
										"Serial",
										new Integer(i)
						};
						ErrorMessages.println("E0054", ErrorMessages.E0054, args);
					}
				}
				catch (Exception e)
				{
					Object[] args =
					{
									e.getMessage(),
									new Integer(i)
					};
					ErrorMessages.println("E0055", ErrorMessages.E0055, args);
				}
			}
		}
		return selectedRowIDs;
	}

	/**
	 * Same selection guard as showInformation, but with no preference check. The one JournalDialog
	 * instance gets the journal data for the comma-joined serials, and the selection is reapplied
	 * afterwards.
	 */
	protected
	void showJournals()
	{
		Vector rowIDs = getSelectedRowIDs();
		if (rowIDs == null || rowIDs.size() == 0)
		{
			return;
		}
		// Show the journals
		JournalDialog dlg = null;
		NovaDataSource novaDataSource = null;
		String serials = null;
		// resync all entities before showing the journals
		_entityManager.resync();
		serials = toDelimitedString(rowIDs, ',');
		if (serials != null)
		{
			dlg = JournalDialog.getInstance();
			DetailDataManager.getInstance(CommunicationManager.getInstance());
			Nova data = DetailDataManager.getData(serials, dlg, _dataSource);
			novaDataSource = new NovaDataSource(data);
			dlg.setDataSource(novaDataSource, _dataSource);
			dlg.setVisible(true);
		}
		setSelectedRows(rowIDs);
	}

	/**
	 * Keeps the column headers visible with no data: one blank row, and labels taken from each
	 * view column's fieldTitle. Repaint is switched off around the swap so no half-built table is
	 * drawn. If a title is missing, E0056 is logged before setNumColumns, so the labels stay
	 * unset.
	 */
	protected
	void displayEmptyTable()
	{
		Utility.appletDebug(1, "D0055", DebugMessages.D0055);
		setSelectedRowIDCache(null);
		_ds = null;
		JCVectorDataSource vds = new JCVectorDataSource();
		vds.setNumRows(1);
		_table.setRepaintEnabled(false);
		_table.setDataSource(vds);
		if (_viewColumns != null)
		{
			Vector columns = new Vector();
			try
			{
				int numColumns = _viewColumns.getNovaCount();
				for (int i = 0; i < numColumns; i++)
				{
					Nova colData = _viewColumns.getNovaAt(i);
					columns.add(colData.getProperty("fieldTitle"));
				}
				vds.setNumColumns(numColumns);
				vds.setColumnLabels(columns);
			}
			catch (NoSuchItemException nsie)
			{
				Object[] args =
				{
								nsie.getMessage()
				};
				ErrorMessages.println("E0056", ErrorMessages.E0056, args);
			}
		}
		enableTableInteraction(false);
		_table.setRepaintEnabled(true);
	}

	/**
	 * Switches the selection policy and focus indicator between fixed codes; disabling also clears
	 * the current selection.
	 */
	protected
	void enableTableInteraction(boolean enabled)
	{
		_tableInteractionEnabled = enabled;
		int selectionPolicy = enabled ? 3 : 0;
		_table.setSelectionPolicy(selectionPolicy);
		int focusPolicy = enabled ? 2 : 0;
		_table.setFocusIndicator(focusPolicy);
		if (!enabled)
		{
			_table.clearSelection();
		}
	}

	/**
	 * Unfreezing reloads the live rows from the entity manager. Freezing replaces _rowData with
	 * the result of copy(); if copy throws, the current reference is kept and the error printed.
	 * Both paths redraw the table.
	 */
	public
	void setFrozen(boolean frozen)
	{
		_isFrozen = frozen;
		if (!_isFrozen)
		{
			_rowData = _entityManager.getEntityRowData(_entityName, _dataSource);
		}
		else
		{
			if (_rowData != null)
			{
				try
				{
					_rowData = _rowData.copy();
				}
				catch (Exception e)
				{
					System.err.println("EventPanel.setFrozen() caught exception " + e.getMessage());
				}
			}
			fireMessageEvent(InfoMessages.I0101);
		}
		updateRowDisplay();
	}

	public
	void setVisible(boolean val)
	{
		// Hiding the panel also hides the find window; the journal dialog and every information
		// window are hidden on both show and hide.
		super.setVisible(val);
		if (!val && _findWindow != null)
		{
			_findWindow.setVisible(val);
		}
		JournalDialog dlg = JournalDialog.getInstance();
		dlg.setVisible(false);
		InformationWindow window = null;
		for (int i = 0; i < _alertInfoWindows.size(); i++)
		{
			window = (InformationWindow) _alertInfoWindows.get(i);
			window.setVisible(false);
		}
	}

	/**
	 * Undoes the registrations made in the constructor, init and setEntityDataSource, then nulls
	 * the manager fields, so the panel must not be used afterwards.
	 */
	public
	void dispose()
	{
		_messageListeners = null;
		if (_flashManager != null)
		{
			_flashManager.removeTable(_table);
			_flashManager = null;
		}
		if (_cellRenderer != null)
		{
			_cellRenderer.dispose();
		}
		if (_labelRenderer != null)
		{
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
		_table.dispose();
		if (_findWindow != null)
		{
			_findWindow.dispose();
		}
		for (int i = 0; i < _alertInfoWindows.size(); i++)
		{
			InformationWindow window = (InformationWindow) _alertInfoWindows.get(i);
			window.dispose();
		}
		_ds = null;
		_viewColumns = null;
	}

	/**
	 * For each view column i, columnWidth sets the table's character width and the two justify
	 * strings set data and title alignment. A missing property or a width that is not an Integer
	 * prints an error and stops the loop, leaving later columns as they were.
	 */
	protected
	void updateTableRenderers()
	{
		if (_viewColumns == null)
		{
			return;
		}
		try
		{
			int numColumns = _viewColumns.getNovaCount();
			for (int i = 0; i < numColumns; i++)
			{
				Nova colData = _viewColumns.getNovaAt(i);
				Integer width = (Integer) colData.getProperty("columnWidth");
				_table.setCharWidth(i, width.intValue());
				String dataJustify = (String) colData.getProperty("dataJustify");
				_cellRenderer.setHorizontalAlignment(i, dataJustify);
				String titleJustify = (String) colData.getProperty("titleJustify");
				_labelRenderer.setHorizontalAlignment(i, titleJustify);
			}
		}
		catch (Exception e)
		{
			System.err.println("EventPanel.updateTableRenderers() caught exception " + e.getMessage());
		}
	}

	protected
	void createPopupMenu()
	{
		if (_menuManager == null || _toolManager.getMenuMgr() == null)
		{
			return;
		}
		// The previous menu and its mouse listener are released first, so repeated updateMenu
		// calls do not leave several popup listeners on the table.
		if (_popupMenu != null)
		{
			_toolManager.getMenuMgr().discardMenu(_menu);
			_table.removeMouseListener(_popupListener);
		}
		_menu = _toolManager.getMenuMgr().getMenu("alerts", _toolManager, this, false);
		if (_menu == null)
		{
			Object[] args =
			{
							"alerts"
			};
			WarningMessages.println("W0016", WarningMessages.W0016, args);
			return;
		}
		_popupMenu = _menu.getPopupMenu();
		// This static Swing setting makes every popup created afterwards heavyweight, not just
		// this one.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		_popupListener = new PopupListener(_popupMenu);
		_table.addMouseListener(_popupListener);
	}

	/**
	 * Focus goes to the table so its key listener gets Ctrl+C.
	 */
	public void requestFocus()
	{
		_table.requestFocus();
	}

	/**
	 * Sets the suppress flag so the select callbacks fired by clearing and adding selection do not
	 * overwrite the cache being applied. Rows whose Serial is in the list are mapped to their
	 * sorted view row and selected: the first with setRowSelection while nothing is selected,
	 * later ones with addRowSelection. A null list only clears the selection.
	 */
	protected void setSelectedRows(Vector selectedRowIDs)
	{
		_supressSelectedRowCacheUpdate = true;
		_table.clearSelection();
		if (selectedRowIDs == null)
		{
			_supressSelectedRowCacheUpdate = false;
			return;
		}
		NovaJCDataSource ds = (NovaJCDataSource) _table.getDataSource();
		DataViewModel dataView = _table.getDataView();
		for (int i = 0; i <= _table.getNumRows() - 1; i++)
		{
			try
			{
				// i is a data row; it is mapped to its view row before selecting
				int row = i;
				Nova rowNova = ds.getRowNova(row);
				if (dataView instanceof SortableDataViewModel)
				{
					row = ((SortableDataViewModel) dataView).getViewRow(row);
				}
				if (selectedRowIDs.contains(rowNova.getProperty("Serial")))
				{
					if (_table.getSelectedCells() != null)
					{
						_table.addRowSelection(row, row);
					}
					else
					{
						_table.setRowSelection(row, row);
					}
				}
			}
			catch (Exception e)
			{
				// A row that cannot be read is reported and skipped; the remaining rows are still
				// checked.
				System.err.println("EventPanel.setSelectedRows() Unable to find row data for row" + e.getMessage());
				Object[] args =
				{
								new Integer(i)
				};
			}
		}
		_supressSelectedRowCacheUpdate = false;
		_table.setRepaintRequired(true);
		fireSelectedRowsMessage();
	}

	/**
	 * Key listener on the table that copies the selection as tab-separated text: a header of field
	 * titles, then one line per selected row in view-column order. Every field is followed by a
	 * tab, and every line ends with a newline; for columns Node and Summary, one row gives
	 * "Node\tSummary\t\nhost1\tdown\t\n".
	 */
	private class
	EventTransferer extends ClipboardTransferer
	{
		//copies selected rows to the clipboard as tab separated text

		private static final String FIELD_TITLE = "fieldTitle";

		private static final String FIELD_NAME = "fieldName";

		private static final String ROW_NUMBER = "rowNumber";

		private static final String AEL = "AEL";

		private ConversionManager _conversationManager = null;

		private Vector _columnNames = null;

		private Vector _columnTitles = null;

		private
		EventTransferer()
		{
			super();
		}

		/**
		 * Rebuilt on every copy, so the header and column order follow the current view.
		 */
		private void
		initialiseColumnNameTitleLists(Nova viewColumns) throws NoSuchItemException
		{
			//initialise the order of columns in the column name list by the row order of the view columns
			_columnNames = new Vector();
			_columnTitles = new Vector();
			Enumeration rowEnum = viewColumns.getNova();
			while (rowEnum.hasMoreElements())
			{
				Nova columnNova = (Nova) rowEnum.nextElement();
				String fieldName = (String) columnNova.getProperty(FIELD_NAME);
				String fieldTitle = (String) columnNova.getProperty(FIELD_TITLE);
				_columnNames.add(fieldName);
				_columnTitles.add(fieldTitle);
			}
		}

		/**
		 * Uses the outer panel's conversion manager. The cast fails while the empty table's data
		 * source is installed, and that exception reaches the catch in copyToClipBoard.
		 */
		private Object
		doConversion(Object property, int row, int column, String columnName)
		{
			NovaJCDataSource source = (NovaJCDataSource) _table.getDataSource();
			Object convertedProperty = _conversionManager.maybeGetConversion(source, row, column, columnName,
							property, true, _dataSource);
			return convertedProperty;
		}

		private String
		getSelectedRowText(Nova selectedRows) throws NoSuchItemException
		{
			// An empty selection gives "", and copyToClipBoard then skips the clipboard.
			if (selectedRows.getNovaCount() == 0) return "";
			// build the rows to be sent to the clipboard
			StringBuffer copyBuffer = new StringBuffer();

			initialiseColumnNameTitleLists(_viewColumns);

			// add in the header row to the copy string
			for (Iterator titleIter = _columnTitles.iterator(); titleIter.hasNext();)
			{
				String title = (String) titleIter.next();
				copyBuffer.append(title).append("\t");
			}
			copyBuffer.append("\n");
			Enumeration rowEnum = selectedRows.getNova();
			while (rowEnum.hasMoreElements())
			{
				Nova rowNova = (Nova) rowEnum.nextElement();
					//read through the column name list in order to build the correct string for copying
				int columnCounter = 0;
				for (Iterator nameIter = _columnNames.iterator(); nameIter.hasNext();)
				{
					String propertyName = (String) nameIter.next();
					Object property = rowNova.getProperty(propertyName);
					// Each row Nova's rowNumber property gives the row passed to the conversion;
					// the column index is the position in the name list.
					int row = ((Integer) rowNova.getProperty(ROW_NUMBER)).intValue();
					Object convertedProperty = doConversion(property, row, columnCounter++, propertyName);
					// Uses the converted text when a conversion exists, otherwise the raw value,
					// and "" for null.
					copyBuffer.append((convertedProperty == null) ? ((property == null) ? "" : property.toString())
									: convertedProperty.toString()).append("\t");
				}
				copyBuffer.append("\n");
			}
			return copyBuffer.toString();
		}

		public void
		copyToClipBoard()
		{
			try
			{
				String text = "";
				// Copies only when no security manager is active; otherwise it logs I0033 naming
				// AEL.
				if (!securityManagerIsActive())
				{
					Nova selectedRows = getSelectedRows(_table);
					text = getSelectedRowText(selectedRows);
					if (!"".equals(text))
					{
						copyToClipboard(text);
					}
				}
				else
				{
					Object[] args =
					{
									AEL
					};
					InfoMessages.println("I0033", InfoMessages.I0033, args);
				}
			}
			catch (Exception e)
			{
				Object[] args =
				{
								AEL, e.toString()
				};
				ErrorMessages.println("E0106", ErrorMessages.E0106, args);
				e.printStackTrace();
			}
		}

		public void
		keyPressed(KeyEvent event)
		{
			//get the current selected rows and copy to clipboard
			int mod = event.getModifiers();
			// Tests the CTRL bit only, so Ctrl+Shift+C copies too.
			if (((mod & InputEvent.CTRL_MASK) != 0) && (event.getKeyCode() == KeyEvent.VK_C))
			{
				copyToClipBoard();
			}
		}
	}

	/**
	 * True only inside setSelectedRows, so select events caused by reselection leave the serial
	 * cache alone.
	 */
	protected boolean _supressSelectedRowCacheUpdate = false;

	/**
	 * Both select and afterSelect refresh the cache from the table unless suppressed, then report
	 * the count.
	 */
	public void select(JCSelectEvent e)
	{
		if (!_supressSelectedRowCacheUpdate)
		{
			setSelectedRowIDCache(getSelectedRowIDs());
		}
		fireSelectedRowsMessage();

	}

	public void beforeSelect(JCSelectEvent e)
	{
	}

	/**
	 * Sorting moves rows to new view positions, so the cached serials are selected again at their
	 * new places.
	 */
	public void sort(JCSortEvent e)
	{
		setSelectedRows(getSelectedRowIDCache());
	}

	public void afterSelect(JCSelectEvent e)
	{
		if (!_supressSelectedRowCacheUpdate)
		{
			setSelectedRowIDCache(getSelectedRowIDs());
		}
		fireSelectedRowsMessage();

	}
}
