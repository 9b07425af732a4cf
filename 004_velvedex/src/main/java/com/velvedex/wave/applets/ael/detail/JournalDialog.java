package com.velvedex.wave.applets.ael.detail;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.AlertDataSource;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.data.RowCacheManager;
import com.velvedex.wave.applets.ael.help.HelpIDs;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.uicomponents.CenterParc;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class JournalDialog
				extends JFrame implements ActionListener, DataListener
{
  
	/**
	 * The base url used to add a new journal entry.
	 */
	protected static final String BASE_URL = "/_tb37b/ael/Tools/AddJournal?";

	/**
	 * The <code>AlertDataSource</code> containing data to be displayed.
	 * 
	 */
	private AlertDataSource _source = null;

	/**
	 * The name of the datasource we are working from
	 * 
	 */
	private String _dataSourceName = "";

	/**
	 * The view used to display journal entries.
	 * 
	 */
	private JournalPanel _journalView;

	/**
	 * The <code>ListModel</code> used by the panel to display journal.
	 * 
	 */
	private JournalListModel _journalModel;

	/**
	 * Text Area used by users to insert new journal entries.
	 * 
	 */
	private JTextArea _newEntryArea;

	/**
	 * The button used to move to the next item.
	 * 
	 */
	private JButton _next;

	/**
	 * The button used to move to the previous item.
	 * 
	 */
	private JButton _previous;

	/**
	 * The button used to apply the entry and close down this dialog.
	 * 
	 */
	private JButton _okBtn;

	/**
	 * Button used to submit present journal entry.
	 * 
	 */
	private JButton _applyBtn;

	/**
	 * The panel used to hold and scroll the text area used to enter journal
	 * entries.
	 * 
	 */
	private JScrollPane _entryPanel;

	/**
	 * The position in the datasource.
	 * 
	 */
	private int _pos = 0;

	/**
	 * Label for the previous button.
	 * 
	 */
	public static String JOURNAL_PREVIOUS_STRING
					= ResourceManager.getStringResource("ael.uiresources", "journal.previous.button.label", "<< Previous");

	/**
	 * Label for the next button.
	 * 
	 */
	public static String JOURNAL_NEXT_STRING
					= ResourceManager.getStringResource("ael.uiresources", "journal.next.button.label", "Next >>");

	/**
	 * Label for this dialog.
	 * 
	 */
	public static String JOURNAL_INFORMATION_STRING
					= ResourceManager.getStringResource("ael.uiresources", "journal.window.label", "Journal Information");

	/**
	 * Label for this dialog.
	 * 
	 */
	public static String JOURNAL_INFORMATION_FOR_STRING
					= ResourceManager.getStringResource("ael.uiresources", "journal.window.label2", "Journal Information for Serial {0}");

	public static String APPLY_TO_ALL_STRING
					= ResourceManager.getStringResource("ael.uiresources", "journal.applytoall.button.label", "Apply to all selected");

	/**
	 * The id of the entity we have details of.
	 * 
	 */
	private String _serial;

	/**
	 * The <code>CommunicationManager</code> used to send journal requests.
	 * 
	 */
	private CommunicationManager _comsManager;

	/**
	 * Singleton instance of this dialog.
	 * 
	 */
	private static JournalDialog _instance = null;

	private JCheckBox _applyToAllBtn = null;

	/**
	 * Set from the preferences during initialisation. If it is false then
	 * users are unable to make alterations to the alerts journal.
	 */
	boolean _allowEdit = true;
	
	/**
	 * Singleton access to the <code> JournalDialog</code> class.
	 * 
	 * @return The JournalDialog object accessed through singleton.
	 */
	public static JournalDialog getInstance() {
		if (_instance == null) {
			_instance = new JournalDialog();
		}
		return _instance;
	}

	/**
	 * Class constructor.
	 * 
	 * <code>JournalDialog</code>
	 * 
	 */
	protected JournalDialog() {
		super();
		_comsManager = CommunicationManager.getInstance();
		this.init();
	}

	/**
	 * Initialises this dialog.
	 * 
	 */
	protected void init() {
		try {
			ImageIcon icon = new ImageIcon(getClass().getResource("journal16.gif"));
			this.setIconImage(icon.getImage());
		} catch (Exception e) {
                    Object[] args = {e.getMessage()};
			WarningMessages.println("W0028", WarningMessages.W0028, args);
		}
		Container contentPane = this.getContentPane();

		JPanel nextPreviousPanel = new JPanel();
		nextPreviousPanel.setLayout(new BoxLayout(nextPreviousPanel, BoxLayout.X_AXIS));

		_previous = new JButton(JOURNAL_PREVIOUS_STRING);
		_previous.setActionCommand("doActionPrevious");
		_previous.addActionListener(this);
		_previous.setEnabled(false);
		nextPreviousPanel.add(_previous);

		_next = new JButton(JOURNAL_NEXT_STRING);
		_next.setActionCommand("doActionNext");
		_next.setEnabled(false);
		_next.addActionListener(this);
		nextPreviousPanel.add(_next);

        _allowEdit =
				PreferenceManager.getInstance().
				getBooleanValue("ael_user_properties_allow_journal_edit");

		JPanel rhsButtonGroup = new JPanel();

		rhsButtonGroup.setLayout(new BoxLayout(rhsButtonGroup, BoxLayout.X_AXIS));

        if (_allowEdit)
		{
    		_applyBtn = new JButton(Resources.APPLY_STRING);
	    	_applyBtn.setActionCommand("doActionApply");
		    rhsButtonGroup.add(_applyBtn);
    		_applyBtn.addActionListener(this);

	    	_okBtn = new JButton(Resources.OK_STRING);
		    _okBtn.setActionCommand("doActionOK");
    		rhsButtonGroup.add(_okBtn);
            _okBtn.addActionListener(this);

    		// If edit permitted then we show applyToAll button also
	    	_applyToAllBtn = new JCheckBox(APPLY_TO_ALL_STRING);
		    _applyToAllBtn.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        }

		JButton close = new JButton(Resources.CLOSE_STRING);
		close.setActionCommand("doActionClose");
		rhsButtonGroup.add(close);
		close.addActionListener(this);

		JButton help = new JButton(Resources.HELP_STRING);
		help.setActionCommand("doActionHelp");
		help.addActionListener(this);
		rhsButtonGroup.add(help);

		// Enable help via the F1 key
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true);
		help.registerKeyboardAction(this, "doActionHelp", ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout(10, 5));

		if (_allowEdit)
			buttonPanel.add(_applyToAllBtn, BorderLayout.NORTH);

		buttonPanel.add(nextPreviousPanel, BorderLayout.WEST);
		buttonPanel.add(rhsButtonGroup, BorderLayout.EAST);
		buttonPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		_journalModel = new JournalListModel();
		_journalView = new JournalPanel(_journalModel);
		contentPane.add(_journalView, BorderLayout.CENTER);

		JPanel entryAndButtons = new JPanel(new BorderLayout());

		if (_allowEdit)
		{
    		_newEntryArea = new JTextArea();
	    	_newEntryArea.setLineWrap(true);
		    _newEntryArea.setWrapStyleWord(true);
    		_newEntryArea.setRows(5);
	    	_entryPanel = new JScrollPane(_newEntryArea);
		    _entryPanel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(
						new Insets(10, 10, 10, 10)), BorderFactory.createLoweredBevelBorder()));

    		entryAndButtons.add(_entryPanel, BorderLayout.CENTER);
        }
		entryAndButtons.add(buttonPanel, BorderLayout.SOUTH);

		contentPane.add(entryAndButtons, BorderLayout.SOUTH);

		this.setSize(550, 400);
		CenterParc.centerOnScreen(this);

		this.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				doActionClose();
			}
		});
	}

	/**
	 * Sends a new journal entry for the serial provided or, when "apply to
	 * all" is selected, for every held serial whose row still exists. A
	 * return value of <code>true</code> indicates success.
	 */
	protected boolean insertJournalEntry(String serialNum, String entry) {
		// We need to check if the row exists before we attempt to insert a
		// journal entry
		EntityManager  em = EntityManager.getInstance();
		em.resync();
		RowCacheManager rowCacheManager = RowCacheManager.getInstance();

		if (_applyToAllBtn.isSelected())
		{
			final Vector serials = new Vector();

			final String serialList = this.getSerialList();
			StringTokenizer st = new StringTokenizer(serialList, ",");
			while (st.hasMoreTokens())
			{
				final String serial = st.nextToken();
				if (!rowCacheManager.rowExists(this._dataSourceName, new Integer(serial)))
				{
					JOptionPane.showMessageDialog(
								null,
								"Failed to find row: "	+ serial + "\n" + "The row has been deleted and cannot be accessed",
								JOURNAL_INFORMATION_STRING,
								JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					serials.add(serial);
				}
			}
			if (serials.size() == 0)
			{
				return false;
			}

			String finalSerialList = "";
			String[] serialArray = (String[])serials.toArray(new String[serials.size()]);
			for (int i = 0; i < serialArray.length; i++)
			{
				if (i == 0)
					finalSerialList = finalSerialList + serialArray[i];
				else
					finalSerialList = finalSerialList + "," + serialArray[i];
			}

			try
			{
				serialNum = URLEncoder.encode(finalSerialList, "UTF-8");
			}
			catch (UnsupportedEncodingException uee)
			{
				uee.printStackTrace();
				serialNum = finalSerialList;
			}
		}

		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String requestURL = BASE_URL +
							"serials=" +
							serialNum +
							"&datasource=" +
							this._dataSourceName +
							"&journal=";
		try
		{
			requestURL += URLEncoder.encode(entry, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
			requestURL +=  entry;
		}
		
		CommunicationRequest	request = new CommunicationRequest(requestURL);
		HttpCommunicationResponse response = _comsManager.commsEventPerformed(request);
		int				respCode = response.getResponseCode();
		try
		{
			if (respCode == 200)
			{
				InputStream is = response.getInputStream();
				if (is != null)
				{
					ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
					Nova transaction = (Nova)ois.readObject();
					ois.close();
					Nova alertData = transaction.getNovaAt(0);

					Enumeration novaList = alertData.getNova();
					while (novaList.hasMoreElements()) {
						Nova newEntry = (Nova)novaList.nextElement();

						DetailDataManager.getInstance(
										CommunicationManager.getInstance());

						Integer serial = (Integer)newEntry.getProperty("Serial");

						DetailDataManager.setData((serial), newEntry, _dataSourceName);
					}
				}
				this.setCursor(Cursor.getDefaultCursor());
				return true;
			}
			else
			{
				// error condition
				JOptionPane.showMessageDialog(null, InfoMessages.I0151, "Oops!",
                                                JOptionPane.ERROR_MESSAGE);			
			}
		}
		catch (Throwable e)
		{
			JOptionPane.showMessageDialog(null, InfoMessages.I0151, "Oops!",
							 JOptionPane.ERROR_MESSAGE);			
		}

		this.setCursor(Cursor.getDefaultCursor());

		return false;
	}

	/**
	 * Sets the data source, one source == one alert info and journal data.
	 * 
	 * @param source
	 *            The <code>AlertDataSource</code> to use.
	 */
	public void setDataSource(final AlertDataSource source, String dataSourceName)
	{
		// a pending entry is applied to the serials and data source it was typed for
		this.maybeApplyChanges();
		this._dataSourceName = dataSourceName;

		DetailDataManager ddm = DetailDataManager.getInstance(null);
		ddm.addDataListener(this);

		if (source == null)
		{
			ErrorMessages.println("E0086", ErrorMessages.E0086);
			JOptionPane.showMessageDialog(
							null,
							ErrorMessages.E0086,
							JOURNAL_INFORMATION_STRING,
							JOptionPane.ERROR_MESSAGE);
			return;
		}
		this._source = source;

		this._pos = this._source.getPosition();

        boolean visible = _allowEdit;
		if(_allowEdit)
        {
    		// if we can edit by preference, check the source is actually
	    	// writeable
		    visible = source.isWriteable();

    		// set visibility of the components depending on the writeability
	    	// of the underlying datasource.
		    _okBtn.setVisible(visible);
    		_applyBtn.setVisible(visible);
	    	_newEntryArea.setVisible(visible);
		    _entryPanel.setVisible(visible);
    		_applyToAllBtn.setVisible(visible);
    	}
    	Nova current = this._source.getCurrent();

		this.setDisplayData(current);
	}

	/**
	 * A convenience method for setting the data of this dialog.
	 * 
	 * @param alert
	 *            The <code>Nova</code> containing the information to be
	 *            displayed.
	 */
	protected void setDisplayData(Nova alert) {
		try {
			Object serial = alert.getProperty("Serial");
                        Object[] args = {serial};
			String title = MessageFormat.format(JOURNAL_INFORMATION_FOR_STRING, args);
			this.setTitle(title);
			_serial = serial.toString();
		} catch (Exception e) {
			this.setTitle(JOURNAL_INFORMATION_STRING);
			_serial = null;
		}
		Nova journalData = null;
		Enumeration e;
		if (alert != null) {
			e = alert.getNova();
			while (e.hasMoreElements()) {
				journalData = (Nova)e.nextElement();
				if ("journalData".equals(journalData.getType())) {
					break;
				}
				journalData = null;
			}
		}
		if (journalData == null) {
			this._journalView.setModel(new JournalListModel());
		} else {
			this.setJournalData(journalData);
		}
		// set the state of the next/ previous buttons
		this.checkNextPrevious();
	}

	/**
	 * A convenience method for setting the journal data to be displayed.
	 * 
	 * @param n
	 *            The <code>Nova</code> containing the data to be
	 *            displayed.
	 */
	protected void setJournalData(Nova n) {
		if (n == null)
			return;
		this._journalModel = new JournalListModel(n.getNovaAt(0), n.getNovaAt(1));
		this._journalView.setModel(this._journalModel);
	}

	/**
	 * Conveniece method for enabling/disabling next previous depending on the
	 * state of the data source.
	 * 
	 */
	protected void checkNextPrevious() {
		this.setNextEnabled(this._source.hasNext());
		this.setPreviousEnabled(this._source.hasPrevious());
	}

	/**
	 * Sets next button enabled.
	 */
	protected void setNextEnabled(boolean state) {
		_next.setEnabled(state);
	}

	/**
	 * Sets previous button enabled.
	 */
	protected void setPreviousEnabled(boolean state) {
		_previous.setEnabled(state);
	}

	/**
	 * Shows the next item in the AlertDataSource.
	 */
	protected void doActionNext() {
		this._source.setPosition(this._pos);
		Nova next = this._source.getNext();
		this.setDisplayData(next);
		this._pos = this._source.getPosition();
	}

	/**
	 * Shows the previous item in the AlertDataSource.
	 */
	protected void doActionPrevious() {
		this._source.setPosition(this._pos);
		Nova previous = this._source.getPrevious();
		this.setDisplayData(previous);
		this._pos = this._source.getPosition();
	}

	/**
	 * Applies any new journal entry and closes this dialog.
	 */
	protected void doActionOK() {
		this.doActionApply();
		this.doActionClose();
	}

	/**
	 * Hides this dialog and stops listening for data changes.
	 * 
	 */
	protected void doActionClose() {
		this.maybeApplyChanges();
		this.setVisible(false);

		DetailDataManager ddm = DetailDataManager.getInstance(CommunicationManager.getInstance());
		ddm.removeDataListener(_instance, this.getSerialList(), _dataSourceName);
	}

	/**
	 * Retrieves all serial ids for the visible datasource.
	 */
	protected String getSerialList() {
		String serials = "";
		if (this._source != null) {
			for (int i = 0; i < this._source.getCount(); i++) {
				NovaDataSource ds = (NovaDataSource)this._source;
				Nova alertInfo = ds.getNovaAt(i);
				try {
					serials += "," + ((Integer)alertInfo.getProperty("Serial")).intValue();
				} catch (Exception e) {
				}
			}
		}
		return serials;
	}

	/**
	 * Inserts any present text as a new journal entry.
	 */
	protected void doActionApply()
	{
		if (_serial != null)
		{
			String entry = _newEntryArea.getText();
			if ((entry == null) || (entry.length() == 0))
				return;
			if (this.insertJournalEntry(_serial, entry)) {
				_newEntryArea.setText("");
			}
		}
	}

	/**
	 * Alerts the help system that the user requires help.
	 */
	protected void doActionHelp() {
		try {
			HelpBroker.showTopic(HelpIDs.JOURNAL_HELP_ID);
		} catch (Exception e) {
                    Object[] args = {e.getMessage()};
			WarningMessages.println("W0030", WarningMessages.W0030, args);
		}
	}

	/**
	 * Determines whether to apply changes make.
	 */
	protected void maybeApplyChanges() {
		
        // might be disabled by preference manager, we need to check
		if(!_allowEdit)
			return;	
		String entry = _newEntryArea.getText();

		if ((entry != null) && (entry.length() > 0)) {
			int result = JOptionPane.showConfirmDialog(
								null,
								InfoMessages.I0150,
								JOURNAL_INFORMATION_STRING,
								JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				this.doActionApply();
			} else {
				_newEntryArea.setText("");
			}
		}
	}

	/*
	 * Action Handler
	 */
	public void actionPerformed(ActionEvent event) {
		String ac = event.getActionCommand();
		try {
			Method method = this.getClass().getDeclaredMethod(ac, null);
			method.invoke(this, (Object[])null);
		} catch (Exception e) {
		}
	}

	/**
	 * Destroys the singleton instance and peforms house keeping.
	 */
	public void dispose() {
		super.dispose();
		_instance = null;
	}

	/**
	 * Performs any activities required when a datachange event has occurred.
	 * We will need to update our data source.
	 * 
	 * @param de
	 *            The <code>DataEvent</code> received
	 */
	public void dataEventPerformed(DataEvent de) {
		DetailDataManager.getInstance(null);
		String serialList = this.getSerialList();

		Nova data = DetailDataManager.getCachedData(serialList, this._dataSourceName);

		if (data == null) {
			javax.swing.JOptionPane.showMessageDialog(
							null,
							ErrorMessages.E0086,
							JOURNAL_INFORMATION_STRING,
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		this._source = new NovaDataSource(data);

		for (int i = 0; i < this._source.getCount(); i++) {
			NovaDataSource ds = (NovaDataSource)this._source;
			Nova current = ds.getNovaAt(i);
			if (current != null) {
				try {
					Integer serial = (Integer)current.getProperty("Serial");
					if (!this._serial.equals(serial.intValue() + "")) {
						continue;
					}
					this.setDisplayData(current);
					return;
				} catch (Exception ordException) {
					// try the next in the series...
				}
			}
		}
	}
}
