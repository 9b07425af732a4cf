package com.velvedex.wave.applets.ael.detail;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.help.HelpIDs;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Alert Information window is concerned with getting the alert summary and
 * misc information about an alert. The information is displayed in the
 * status panel.
 * 
 * @see com.velvedex.wave.applets.ael.detail.InformationPanel
 */
public class InformationWindow
		extends JFrame
		implements ActionListener, DataListener
{
	/**
	* The panel containing the actual alert information components
	*/
	InformationPanel _statusPanel;

	/**
	* The model which controls access to the alert data
	*/
	NovaDataSource _dataModel;

	/**
	* Singleton instance of the data manager which controls the flow of data to
	* the model
	*/
	DetailDataManager _dataManager;

	ConversionManager _conversionManager;
	Nova _viewColumns = null;

	/**
	 * Index of the alert currently shown in _dataModel; next/previous restore it into the model
	 * before moving, and data refreshes reapply it to the rebuilt model.
	 */
	private int _pos = 0;

	/**
	 * Pattern for MessageFormat; {0} is replaced with the serial of the displayed alert when the
	 * alert has field data.
	 */
	public static String INFORMATION_FOR_STRING = ResourceManager.getStringResource(
			"ael.uiresources",
			"information.window.label2",
			"Alert Status for Serial Number {0}");

	public static String INFORMATION_WINDOW_STRING = ResourceManager.getStringResource(
			"ael.uiresources",
			"information.window.label",
			"Alert Status");

	/**
	* Constructor
	*/
	public InformationWindow(ConversionManager cm, Nova viewColumns,
			String dataSourceName)
	{
		_conversionManager = cm;
		_viewColumns = viewColumns;
		// Registering here means the window receives DataEvents even before any alerts are
		// assigned; dataEventPerformed ignores them until _dataModel exists.
		_dataManager = DetailDataManager.getInstance( CommunicationManager.getInstance());
		_dataManager.addDataListener(this);
		_dataSourceName = dataSourceName;

		try
		{
			// A missing icon resource only logs a warning; the window still builds with the
			// default icon.
			ImageIcon icon = new ImageIcon(getClass().getResource("Information16.gif"));
			setIconImage(icon.getImage());
		}
		catch (Exception e)
		{
			Object[] args =
			{
				e.getMessage()
			};
			WarningMessages.println("W0027", WarningMessages.W0022, args);
		}

		_statusPanel = new InformationPanel(_conversionManager, _viewColumns,
				_dataSourceName);
		_statusPanel.addActionListener(this);

		getContentPane().add(_statusPanel, BorderLayout.CENTER);

		setSize(400, 500);

		CenterParc.centerOnScreen(this);

		// Captured because inside the anonymous adapter "this" refers to the adapter, not to the
		// window registered as listener.
		final DataListener listener = this;
		addWindowListener(new WindowAdapter()
		{

			// Both closing and closed deregister, so the listener is removed whether the window is
			// closed from its frame or disposed through the "close" command.
			public void windowClosed(WindowEvent e)
			{
				_dataManager.removeDataListener(listener, _serialList,
						_dataSourceName);
			}


			public void windowClosing(WindowEvent e)
			{
				_dataManager.removeDataListener(listener, _serialList,
						 _dataSourceName);
			}
		});

	}


	protected String _dataSourceName = "";


	String _serialList = "";

	/**
	* Assigns alerts to display in this window.
	* 
	* @param serialList
	*            The serial numbers of the alerts to display. The current
	*            alert of the resulting data is displayed.
	*/
	public void displayAlerts(String serialList)
	{
		// An empty selection hides the window and shows an error instead of building an empty
		// model.
		if (serialList == null || serialList.length() == 0)
		{
			ErrorMessages.println("E0086", ErrorMessages.E0086);
			setVisible(false);
			JOptionPane.showMessageDialog(null, ErrorMessages.E0086,
					INFORMATION_WINDOW_STRING, JOptionPane.ERROR_MESSAGE);

			return;
		}

		_serialList = serialList;

		// Passing this window lets the data manager associate the request with this listener.
		Nova data = DetailDataManager.getData(serialList, this, _dataSourceName);
		_dataModel = new NovaDataSource(data);
		_pos = _dataModel.getPosition();

		Nova alertInfo = _dataModel.getCurrent();

		setDisplayData(alertInfo);

		checkNextPrevious();
	}

	protected void doActionJournal()
	{
		// Journal is ignored until displayAlerts has built a model.
		if (_dataModel == null)
			return;

		JournalDialog journalDialog = JournalDialog.getInstance();
		journalDialog.setDataSource(_dataModel, _dataSourceName);
		journalDialog.show();
	}

	/**
	* Action performed.
	* 
	* @param ae
	*            The <code>ActionEvent</code> to be processed.
	*/

	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		if ("next".equals(command))
		{
			doActionNext();
		}
		else if ("previous".equals(command))
		{
			doActionPrevious();
		}
		else if ("close".equals(command))
		{
			dispose();
		}
		else if ("help".equals(command))
		{
			doActionHelp();
		}
		else if ("journal".equals(command))
		{
			doActionJournal();
		}
	}

	protected void setDisplayData(Nova alertInfo)
	{
		// A missing current alert is reported like an empty selection: the window is hidden with
		// an error dialog.
		if (alertInfo == null)
		{
			ErrorMessages.println("E0086", ErrorMessages.E0086);
			setVisible(false);
			JOptionPane.showMessageDialog(null, ErrorMessages.E0086,
					INFORMATION_WINDOW_STRING, JOptionPane.ERROR_MESSAGE);

			return;
		}

		String serial = "";
		try
		{
			Integer i = (Integer) alertInfo.getProperty("Serial");
			// If the Serial property is absent, serial stays "" and the title shows an empty
			// serial number.
			serial = "" + i.intValue();
		}
		catch (NoSuchItemException e)
		{
			e.printStackTrace();
		}

		Enumeration e = alertInfo.getNova();
		Nova infoItem;
		boolean field = false, detail = false, journal = false;
		String type = "";

		while (e.hasMoreElements())
		{
			infoItem = (Nova) e.nextElement();
			type = infoItem.getType();

			if (type.equals("fieldData"))
			{
				_statusPanel.setFieldData(infoItem);
				field = true;
				// serial is never null here, so the serial-number title is always used.
				if (serial != null)
				{
					Object[] args =
					{
						serial
					};

					String title = MessageFormat.format(INFORMATION_FOR_STRING,
							args);
					setTitle(title);
				}
				else
					setTitle(INFORMATION_WINDOW_STRING);
			}
			else if (type.equals("detailData"))
			{
				_statusPanel.setDetailData(infoItem);
				detail = true;
			}
			else if (type.equals("journalData"))
			{
				_statusPanel.setJournalData(infoItem, serial);
				journal = true;
			}
		}

		// Sections absent from this alert are cleared so data from the previously shown alert does
		// not remain visible.
		if (!detail)
			_statusPanel.setDetailData(null);

		if (!field)
			_statusPanel.setFieldData(null);

		if (!journal)
			_statusPanel.setJournalData(null, null);

		// Requests a repaint within 1 ms.
		repaint(1);

	}


	protected void doActionNext()
	{
		// Resynchronises the model with the last displayed index, since a refresh may have
		// replaced the model.
		_dataModel.setPosition(_pos);
		Nova alertInfo = _dataModel.getNext();

		if (alertInfo != null)
		{
			setDisplayData(alertInfo);
			// _pos only advances when a neighbouring alert exists; at the end of the list it stays
			// put.
			_pos = _dataModel.getPosition();
		}

		checkNextPrevious();
	}

	protected void doActionPrevious()
	{
		_dataModel.setPosition(_pos);
		Nova alertInfo = _dataModel.getPrevious();

		if (alertInfo != null)
		{
			setDisplayData(alertInfo);
			_pos = _dataModel.getPosition();
		}

		checkNextPrevious();
	}

	protected void doActionHelp()
	{
		try
		{
			HelpBroker.showTopic(HelpIDs.INFORMATION_HELP_ID);
		}
		catch (Exception e)
		{
			Object[] args =
			{
				e.getMessage()
			};
			WarningMessages.println("W0031", WarningMessages.W0031, args);
		}
	}

	protected void checkNextPrevious()
	{
		// Buttons follow the model's position after each move or load.
		_statusPanel.setNextEnabled(_dataModel.hasNext());
		_statusPanel.setPreviousEnabled(_dataModel.hasPrevious());
	}


	/**
	 * Listen to the data manager and handle any data change or data update
	 * events that may be fired.
	 *
	 * @param de the DataEvent that contains all the necessary information.
	 */
	public void dataEventPerformed(DataEvent de)
	{
		// Events arriving before displayAlerts has run are ignored.
		if (_dataModel != null && _serialList != null)
		{
			// Reget the data from the cache.
			Nova data = DetailDataManager.getCachedData(_serialList, _dataSourceName);
			// Rebuilt from the cache rather than refetched, so no new request is issued on each
			// update.
			_dataModel = new NovaDataSource(data);
			_dataModel.setPosition(_pos);

			/* Set the Model position to the old position rather than 0 so the
			 * previously displayed alert stays current.
			 */
			setDisplayData(_dataModel.getCurrent());
		}
	}
}
