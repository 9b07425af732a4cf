/*
 * Builds a Swing property editor for one map visual. setVisual asks the visual for its property
 * list, keeps those accepted by getSupportedProperties, and creates one editor per property chosen
 * by its type and optional subtype; showControls then lays them out as label and editor rows.
 * Edits reach modified through action, document or spinner-model listeners, which read the value
 * back from the editor, store it in _changes under the property name, notify property change
 * listeners and turn the row's label red. doApply writes each pending change to MapData, restores
 * rejected fields from the visual and resets the labels. Several lookup tables tie editors to
 * their specs, labels, documents and spinner models, and clearPanel empties them all before a new
 * visual is shown.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVConstants;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.uicomponents.DefaultSpinModel;
import com.velvedex.wave.uicomponents.JSpinnerX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The panel registers itself as the listener on every editor it creates, so all edits funnel into
 * modified whatever their source.
 */
class PropertiesPanel extends JPanel implements 
															ActionListener, ChangeListener, DocumentListener, MVConstants
{
	/**
	 * Parallel row lists: index i holds the left and right component of grid row i, so both must
	 * always grow together.
	 */
	Vector _lhsComponents = null;
	Vector _rhsComponents = null;

	Vector _propertyChangeListeners = null;

	/**
	 * Maps each editor to its property spec array (name, type, optional subtype at index 3);
	 * modified uses it to decide how to read the editor.
	 */
	Hashtable _elements = null;
	/**
	 * Maps property name to editor, used by setPropertyField to push a value back into the UI.
	 */
	Hashtable _components = null;
	/**
	 * Maps each editor to its row label so modified and doApply can recolor it.
	 */
	Hashtable _labels = null;
	/**
	 * Text field documents and spinner models, not the editors, are the sources of document and
	 * change events, so these two maps translate them back to the editor.
	 */
	Hashtable _documentListenerMap = null;
	Hashtable _spinControlMap = null;
	/**
	 * Pending edits keyed by property name; a later edit to the same property replaces the earlier
	 * value.
	 */
	Hashtable _changes = null;

	/**
	 * Label color restored after apply; setVisual takes it from the last label it creates.
	 */
	Color _labelDefaultColor = Color.black;

	protected MapData _mapdata = null;
	protected MVisual _mvis = null;

	/**
	 * Shared by all instances and fetched once, on first construction.
	 */
	protected static NCWTranslator translator = null;

	String NAME_STRING = "Name";
	String LABEL_STRING = "Label";
	String IMAGE_STRING = "Image";
	String LEGEND_STRING = "Legend";
	String SHOW_SEVERITY_BORDER_STRING = "Show Severity Border";
	String SHOW_LABEL_STRING = "Show Label";
	String SHOW_HIGHEST_STRING = "Show Highest";
	String SHOW_LOWEST_STRING = "Show Lowest";
	String SHOW_TOTAL_STRING = "Show Total";
	String SHOW_METRIC_STRING = "Show Metric";
	String TYPE_STRING = "Type";
	String BORDER_TYPE_STRING = "Border Type";


	protected int _inputFieldWidth = 250;

	protected ActionSelector _actionSelector;
	protected URLSelector _urlSelector;

	/**
	 * Lowercase names; isSupportedProperty lowercases the incoming name before comparing, so
	 * entries must stay lowercase.
	 */
	private String[] _supportedProperties = { "name"
	    , "label"
	    , "image"
	    , "legend"
	    , "show highest severity as border"
	    , "show label"
	    , "show highest"
	    , "show lowest"
	    , "show metric"
	    , "show total"
	    , "type"
	    , "border type"
		};

	/**
	 * Keys are the same lowercase names; values are the translated captions taken from the string
	 * fields.
	 */
	protected Hashtable _displayNameMap = null;

	/**
	 * Captions are translated before _displayNameMap is filled, since the map stores the string
	 * values current at that moment. The input field width comes from a user property, falling
	 * back to 250 pixels.
	 */
	public PropertiesPanel()
	{
		_lhsComponents = new Vector();
		_rhsComponents = new Vector();

		_elements = new Hashtable();
		_components = new Hashtable();
		_labels = new Hashtable();

		_documentListenerMap = new Hashtable();
		_spinControlMap = new Hashtable();
		_changes = new Hashtable();
		
		if ( translator == null )
			translator = TranslatorManager.getInstance().getTranslator();

		InitStrings();

		_displayNameMap = new Hashtable();
		_displayNameMap.put("name", NAME_STRING);
		_displayNameMap.put("label", LABEL_STRING);
		_displayNameMap.put("image", IMAGE_STRING);
		_displayNameMap.put("legend", LEGEND_STRING);
		_displayNameMap.put("show highest severity as border", SHOW_SEVERITY_BORDER_STRING);
		_displayNameMap.put("show label", SHOW_LABEL_STRING);
		_displayNameMap.put("show highest", SHOW_HIGHEST_STRING);
		_displayNameMap.put("show lowest", SHOW_LOWEST_STRING);
		_displayNameMap.put("show total", SHOW_TOTAL_STRING);
		_displayNameMap.put("show metric", SHOW_METRIC_STRING);
		_displayNameMap.put("type", TYPE_STRING);
		_displayNameMap.put("border type", BORDER_TYPE_STRING);
		
		UserGlue userGlue = StandardCommunication.getServer().getUserGlue();
		_inputFieldWidth = userGlue.getIntegerProperty("map_editor_user_properties_inputfield_width", 250);			

		InitStrings();
	}

	/**
	 * Rebuilds the visible layout from the row lists; with no editors the panel is left empty
	 * after removeAll. Each row puts the left component in column 0 anchored east and the right
	 * one in column 1 anchored west and stretched horizontally, so captions line up against their
	 * editors.
	 */
	public void showControls()
	{
		removeAll();
		if ( _elements.size()==0 )
			return;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel mainPane = new JPanel();
		mainPane.setAlignmentY(0);
		mainPane.setLayout(new GridBagLayout());


		GridBagConstraints gbc = new GridBagConstraints(); 
		gbc.insets = new Insets( 2, 2, 2, 2 );
		for ( int i=0; i<_lhsComponents.size(); i++ )
		{
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridy = i;
			gbc.gridx = 0;

			mainPane.add( (Component)_lhsComponents.get(i),  gbc );

			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			mainPane.add( (Component)_rhsComponents.get(i),  gbc );

		}
		
		int pad = 5;
		JScrollPane scrollPane = new JScrollPane(mainPane);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(pad,pad,pad,pad));
		add(scrollPane);
		// The glue below the scroll pane takes spare vertical space so the rows stay at the top.
		add(Box.createVerticalGlue());

		
	}

	/**
	 * Only spinner models registered in _spinControlMap map back to an editor; change events from
	 * any other source are ignored.
	 */
	public void stateChanged(ChangeEvent ce)
	{
		Object sm = ce.getSource();
		JComponent j = (JComponent)_spinControlMap.get(sm);
		if (j == null)
			return;
		modified(j);
	}

	
	
	public void removeUpdate(DocumentEvent de)
	{
		docChange(de);
	}

	public void changedUpdate(DocumentEvent de)
	{
		docChange(de);
	}

	public void insertUpdate(DocumentEvent de)
	{
		docChange(de);
	}

	/**
	 * Shared by all three document callbacks: any insert, remove or attribute change in a text
	 * field's document counts as an edit of that field.
	 */
	private void docChange(DocumentEvent de)
	{
		Document d = de.getDocument();
		JComponent j = (JComponent)_documentListenerMap.get(d);
		if (j == null)
			return;
		modified(j);
	}
	
	protected String [] getSupportedProperties()
	{
		return _supportedProperties;
	}
	
	/**
	 * Only the incoming name is lowercased: for example "Show Label" becomes "show label" and
	 * matches. The name must not be null.
	 */
	protected boolean isSupportedProperty( String name )
	{
		String[] supportedProps = getSupportedProperties();
		
		for (int i=0; i<supportedProps.length; i++)
		{
			if ( supportedProps[i].equals(name.toLowerCase()) )
				return true;
		}
		return false;
	}

	/**
	 * True as soon as any edit is pending, and false again after doApply, reset or a switch to
	 * another visual.
	 */
	public boolean isModified()
	{
		if ((_changes == null) || (_changes.size() == 0))
			return false;
		return true;
	}

	/**
	 * Drops pending edits without touching the editors or label colors.
	 */
	public void reset()
	{
		_changes.clear();
	}

	/**
	 * Selecting the visual already shown returns early, so pending edits survive; any other call,
	 * including one with null, clears the rows and pending edits first.
	 */
	public void setVisual(MVisual mv, MapData mapData)
	{
		if (mv == _mvis)
			return;
		_mapdata = mapData;
		clearPanel();
		
		if ( mv == null )
		{
			_mvis = null;
		}
		else
		{
			_mvis = mv;
			Vector props = _mvis.propertyList();

			boolean actionFound = false;
			boolean entityFound = false;
			JLabel label = null;
			
			for (int i=0; i<props.size(); i++)
			{
				// Index 0 of each property spec is its name, as given by the visual.
				String propName = ((String[])props.elementAt(i))[0];
				
				if ( isSupportedProperty( propName ) )
				{
					// These flags can only become true when getSupportedProperties includes
					// "action" or "entity"; with the default list both stay false and the action
					// selector is left untouched.
					if ( !actionFound )
						actionFound = propName.equals("action");

					if ( !entityFound )
						entityFound = propName.equals("entity");
					
					label = new JLabel(getDisplayName(propName), SwingConstants.RIGHT);

					JComponent editor = getValueField((String[])props.elementAt(i));
					
					// 350 by 25 is applied only as a fallback maximum when the editor reports
					// none.
					Dimension d = new Dimension(350, 25);
					if (editor.getMaximumSize() == null)
						editor.setMaximumSize(d);

					JComponent leftComponent = label;
					JComponent rightComponent = editor;
					
					// Check boxes go on the left, with their label on the right
					if ( editor instanceof JCheckBox )
					{
						leftComponent = editor;
						rightComponent = label;
						label.setHorizontalAlignment(SwingConstants.LEFT);
						((JCheckBox)editor).setHorizontalAlignment(SwingConstants.RIGHT);
					}
					else
					{
						leftComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
					}

					leftComponent.setAlignmentY(Component.CENTER_ALIGNMENT);					
					rightComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
					rightComponent.setAlignmentY(Component.CENTER_ALIGNMENT);

					_lhsComponents.add(leftComponent);
					_rhsComponents.add(rightComponent);
					
					// All three maps are keyed by the same editor instance, which is exactly what
					// modified later receives as an event source.
					_labels.put(editor, label);
					_components.put(propName, editor);	
					_elements.put(editor, (String[])props.elementAt(i));

				}
			}

			// If the visual has an action, then enable the ActionSelector
			// if it has an entity
			if ( actionFound )
			{
				if (entityFound)
					_actionSelector.setEnabled(true);
				else
					_actionSelector.setEnabled(false);
			}

			// Enable the URL selector only for URL-opening actions
			setURLSelectorState();
			

			// label holds the last row created, and is null when no property was supported.
			if (label != null)
				_labelDefaultColor = label.getForeground();
		}

		showControls();
	}

	/**
	 * Chooses the editor by the spec's type at index 1: "str" gives a text field or, with a
	 * subtype at index 3, a subtype editor; "int" a spinner; "entity" and "datasource" editable
	 * combos over MapData's lists; "image" an image combo; "color" a color field; "choice" a
	 * ChoiceSelector built from index 3. Any other type yields a label naming that type.
	 */
	protected JComponent getValueField(String[] propData)
	{
		InitStrings();
		
		// propData :
		// 0 => name
		// 1 => type
		// 3 => extended type (optional)
		if ((_mvis != null) || (propData.length > 2))
		{
			Object value = _mvis.getProperty(propData[0]);

			if (propData[1].equals("str"))
			{
				if (propData.length > 3)
				{
					JComponent component = getExtendedStrCompType(propData, value);
					return component;
				}
				else
				{
					String tmpval ="";
					if (value != null) tmpval = (String)value;
					
					// The field is registered both as an action source and through its document,
					// so typing records a change on every keystroke and Enter records it again.
					JTextField tf = new JTextField(tmpval);
					Dimension size = new Dimension(_inputFieldWidth, 25);
					tf.setPreferredSize(size);
					tf.setMinimumSize(size);

					tf.addActionListener(this);

					javax.swing.text.Document d = tf.getDocument();
					d.addDocumentListener(this);

					// Lets docChange map this document back to its field.
					_documentListenerMap.put(d, tf);

					return tf;
				}
			}
			else if (propData[1].equals("int"))
			{
				// A missing value shows 0; a value of another class is logged at level 4 and also
				// shows 0.
				int num;
				try
				{
					if (value == null)
						num = 0;
					else
						num = ((Integer) value).intValue();
				} 
				catch (ClassCastException cce)
				{
					com.velvedex.wave.utility.Utility.debug(4 ,
							"Warning: Error reading MVisual property value for " + _mvis.getName());
					num = 0;
				}

				DefaultSpinModel m = new DefaultSpinModel(0, 99999, num, 1, 10, false);
				m.addChangeListener(this);
				JSpinnerX js = new JSpinnerX(m, SwingConstants.RIGHT);
				js.addActionListener(this);
				// The model, not the spinner, fires the change events, hence the model is the key.
				_spinControlMap.put(m, js);
				return js;
			}
			else if (propData[1].equals("entity"))
			{
				String[] entlist = _mapdata.getEntityList();

				// The model keeps its own selection, so the current value shows even when it is
				// not in the entity list; a null value is shown as an empty string.
				MiniMeDataModel mmedm = new MiniMeDataModel(entlist, value);
				JComboBox jc = new JComboBox(mmedm);
				jc.setEditable(true);
				jc.addActionListener(this);
				if (value == null)
					jc.setSelectedItem("");
				else
					jc.setSelectedItem(value);
				return jc;
			}
			else if (propData[1].equals("datasource"))
			{
				String[] datasourcelist = _mapdata.getDataSourceList();

				MiniMeDataModel mmedm = new MiniMeDataModel(datasourcelist, value);
				JComboBox jc = new JComboBox(mmedm);
				jc.setEditable(true);
				jc.addActionListener(this);
				if (value == null)
					jc.setSelectedItem("");
				else
					jc.setSelectedItem(value);
				return jc;
			}
			else if (propData[1].equals("image"))
			{

				// The image list is shifted by one to put the "<Default Image>" entry first: for
				// images a.gif and b.gif the combo holds three items, the default entry, a.gif and
				// b.gif.
				String[] imglist = _mapdata.getImageList();
				String[] bigimglist = new String[imglist.length + 1];

				for (int n = 0; n < imglist.length; n++)
					bigimglist[n + 1] = imglist[n];
				bigimglist[0] = "<Default Image>";

				JComboBox jc = new JComboBox(bigimglist);
				jc.addActionListener(this);

				// Null, empty and "_wvdefault.gif" all select the default entry; modified maps
				// that entry back to "_wvdefault.gif".
				if (value == null || value.equals("") || value.equals("_wvdefault.gif"))
				{
					jc.setSelectedItem("<Default Image>");
				}
				else
				{
					jc.setSelectedItem(value);
				}
				return jc;
			}
			else if (propData[1].equals("color"))
			{
				com.velvedex.wave.editor.VisualColorField.translator = translator;
				VisualColorField vfc = new VisualColorField(translator.str("black","black"));

				vfc.setColor(value);
				vfc.addActionListener(this);

				return vfc;
			}
			
			else if ( propData[1].equals("choice") )
			{
				ChoiceSelector cs = new ChoiceSelector(propData[3]);
				cs.setSelectedItem((String)value);
				cs.addActionListener(this);

				return cs;
			}
		}
		
		// Reached for any type not matched above.
		Object[] args = { propData[1] };
		return new JLabel(translator.format("getvaluefield.unknownfieldtype", "Unknown Field Type {0}", args));
	}

	/**
	 * Every action event counts as an edit of its source; a change in the action selector also
	 * re-evaluates whether the URL selector may be used.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		modified((JComponent) ae.getSource());
		if ( ae.getSource() instanceof ActionSelector )
		{
			setURLSelectorState();
		}
	}

	/**
	 * The URL selector is enabled only when the action text is exactly "go" or "Open URL", and
	 * nothing happens until both selectors exist.
	 */
	protected void setURLSelectorState()
	{
		if ( _actionSelector != null && _urlSelector != null )
		{
			String action = _actionSelector.getText();
			if ( action.equals("go")
			    || action.equals("Open URL") )
			{
				_urlSelector.setEnabled(true);
			}
			else
			{
				_urlSelector.setEnabled(false);
			}				
		}
	}

	/**
	 * The lookup uses the name as given, so a name in another case, or one not in the map, is
	 * shown unchanged.
	 */
	public String getDisplayName(String property)
	{
		if ( _displayNameMap.get(property)==null )
			return property;
		return (String)_displayNameMap.get(property);
	}
	
	/**
	 * Picks the editor for a "str" property by the subtype at index 3; extendedStrModify must read
	 * each subtype back in the matching way.
	 */
	protected JComponent getExtendedStrCompType(String[] propData, Object value)
	{
		InitStrings();
		// propData :
		// 0 => name
		// 1 => type
		// 3 => extended type (optional)

		if (propData.length < 4)
		{
			return new JLabel(translator.str("propertiespanel.unknownfieldtype", "Unknown Field Type"));
		}
		else if ("font".equals(propData[3]))
		{
			// Fixed list of font families
			String[] fonts =
				{
				"TimesRoman",
				"Helvetica",
				"Courier" };

			JComboBox jcb = new JComboBox(fonts);
			jcb.setSelectedItem(value);
			jcb.addActionListener(this);
			return jcb;
		}
		else if ("fsize".equals(propData[3]))
		{
			return new JComboBox();
		}
		else if ("fjustify".equals(propData[3]))
		{
			com.velvedex.wave.editor.JustifySelector.translator = translator;
			JustifySelector js = new JustifySelector((String) value);
			js.addActionListener(this);
			return js;
		}
		else if ("fstyle".equals(propData[3]))
		{
			com.velvedex.wave.editor.StyleSelector.translator = translator;
			StyleSelector ss = new StyleSelector((String) value);
			ss.addActionListener(this);
			return ss;
		}
		else if ("button_type".equals(propData[3]))
		{
			com.velvedex.wave.editor.ButtonTypeSelector.translator = translator;
			ButtonTypeSelector bts = new ButtonTypeSelector((String) value);
			bts.addActionListener(this);
			return bts;
		}
		else if ("distribution_meter".equals(propData[3]))
		{
			com.velvedex.wave.editor.MonitorTypeSelector.translator = translator;
			MonitorTypeSelector mts = new MonitorTypeSelector((String) value);
			mts.addActionListener(this);

			return mts;

		}
		else if ( "boolean".equals(propData[3]) )
		{
			// Checked only when the value's text is exactly "true".
			JCheckBox checkBox = new JCheckBox("", value != null && "true".equals(value.toString()) );
			checkBox.addActionListener(this);
			return checkBox;
		}
		else if ( "URL".equals(propData[3]) )
		{
			URLSelector.translator = translator;
			// URL and action selectors are kept in fields so setURLSelectorState can link them;
			// with several such properties the last one created wins.
			_urlSelector = new URLSelector((String) value);
			_urlSelector.addActionListener(this);
			return _urlSelector;
		}
		else if ( "action".equals(propData[3]) )
		{
			_actionSelector = new ActionSelector((String) value);
			_actionSelector.addActionListener(this);
			return _actionSelector;
		}
		else if ( "target".equals(propData[3]) )
		{
			TargetSelector targetSelector = new TargetSelector((String) value);
			targetSelector.addActionListener(this);
			return targetSelector;
		}

		return new JLabel(translator.str("propertiespanel.unknownfieldtype", "Unknown Field Type"));
	}
	
	/**
	 * Combo model whose selection lives in its own field instead of being one of the list entries,
	 * which lets an editable combo hold any typed value.
	 */
	class MiniMeDataModel extends DefaultComboBoxModel implements ComboBoxModel
	{
		Object o;

		public MiniMeDataModel(Object[] ao, Object value)
		{
			super(ao);
			o = value;
		}

		public void setSelectedItem(Object newo)
		{
			o = newo;
			// Indices of -1 report a change of selection rather than a change to the list.
			fireContentsChanged(this, -1, -1);
		}

		public Object getSelectedItem()
		{
			return o;
		}
	}

	/**
	 * Empties every table and both row lists together, since they all describe the same set of
	 * editors.
	 */
	private void clearPanel()
	{
		removeAll();
		_labels.clear();
		_components.clear();
		_elements.clear();
		_changes.clear();

		_documentListenerMap.clear();
		_spinControlMap.clear();
		
		_lhsComponents.removeAllElements();
		_rhsComponents.removeAllElements();
	}

	/**
	 * Applies pending edits one at a time through MapData. A rejected edit puts the visual's
	 * current value back into the field; an accepted name change retitles the enclosing frame.
	 */
	protected void doApply()
	{
		Enumeration changeEnum = _changes.keys();
		Object container = getContainer();

		while (changeEnum.hasMoreElements())
		{
			InitStrings();

			String key = (String) changeEnum.nextElement();
			Object val = _changes.get(key);
			
			if (!_mapdata.setVisualProperty(_mvis, key, val))
			{
				// Restoring a text field fires its document listener, which records the value
				// again and reddens its label; the label reset and the final clear below undo
				// both.
				setPropertyField(key, _mvis.getProperty(key));
			}
			else if (key.equals("name"))
			{
				if (container != null)
				{
					if (container instanceof JFrame)
					{
						Object[] args = { val };
						( (JFrame) container).setTitle(translator.format("doapply.propertiesfor",
								"Properties for {0}", args));
					}
				}
			}
		}

		Enumeration labelEnum = _labels.elements();

		while (labelEnum.hasMoreElements())
		{
			JLabel j = (JLabel) labelEnum.nextElement();
			j.setForeground(_labelDefaultColor);
		}

		_changes.clear();
	}

	/**
	 * Reads the editor's current value according to its spec type, then records it, notifies
	 * listeners and marks the label red. Editors without a spec are ignored, an editor of an
	 * unexpected class records nothing, and an unknown type records the empty string after a debug
	 * message.
	 */
	private void modified(JComponent j)
	{
		String[] p = (String[]) _elements.get(j);
		
		if (p != null)
		{
			Object newVal = "";
			try
			{

				if (p[1].equals("str"))
				{
					if (p.length < 4)
						newVal = ((JTextField) j).getText();
					else
						newVal = extendedStrModify(j, p);
				}
				else if (p[1].equals("int"))
					newVal = ((JSpinnerX) j).getValue();
				else if (p[1].equals("entity"))
					newVal = ((JComboBox) j).getSelectedItem();
				else if (p[1].equals("datasource"))
					newVal = ((JComboBox) j).getSelectedItem();

				else if (p[1].equals("image"))
				{
					newVal = ((JComboBox) j).getSelectedItem();
					// Inverse of the mapping in getValueField, so the default entry is stored as
					// "_wvdefault.gif".
					if ( ((String)newVal).equals( "<Default Image>" ) )
					{
						newVal = "_wvdefault.gif";
					}
				}
				else if (p[1].equals("color"))
				{
					newVal = ((VisualColorField) j).getColor();
				}
				
				else if ( p[1].equals("choice") )
				{
					newVal = ((ChoiceSelector)j).getSelectedItem();
				}
				
				else
					com.velvedex.wave.utility.Utility.debug(1 ,
						"Unable to retreive property value for " + p[1]);
			} 
			catch (ClassCastException e)
			{
				return;
			}

			_changes.put(p[0], newVal);
			firePropertyChangeEvent(p[0], newVal);
			((JLabel) _labels.get(j)).setForeground(Color.red);
		}
	}

	// Enclosing window four levels up, or null if there is none
	private Object getContainer()
	{
		try
		{
			return getParent().getParent().getParent().getParent();
		} 
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Pushes a value into the editor registered under the name, testing the editor's class in
	 * order, so an editor matching an earlier branch takes that branch. A value of the wrong class
	 * leaves the field unchanged, and an unknown name falls through to the debug message.
	 */
	public void setPropertyField(String name, Object value)
	{
		try
		{
			JComponent j = (JComponent) _components.get(name);
			if (j instanceof JSpinnerX)
			{
				try
				{
					( (JSpinnerX) j).setValue( ( (Integer) value).intValue());
				} 
				catch (ClassCastException cce)
				{
				}
			}
			else if (j instanceof JTextField)
			{
				( (JTextField) j).setText( (String) value);
			}
			else if (j instanceof JComboBox)
			{
				( (JComboBox) j).setSelectedItem(value);
			}
			else if (j instanceof VisualColorField)
			{
				( (VisualColorField) j).setColor(value);

			}
			else if (j instanceof StyleSelector)
			{
				( (StyleSelector) j).setSelectedItem( (String) value);
			}
			else if (j instanceof JustifySelector)
			{
				( (JustifySelector) j).setSelectedItem(	(String) value);
			}
			else if (j instanceof ButtonTypeSelector)
			{
				( (ButtonTypeSelector) j).setSelectedItem(	(String) value);
			}
			else if (j instanceof MonitorTypeSelector)
			{
				( (MonitorTypeSelector) j).setSelectedItem(	(String) value);
			}
			else if ( j instanceof JCheckBox )
			{
				( (JCheckBox) j).setSelected("true".equalsIgnoreCase( (String) value) );
			}
			else if ( j instanceof URLSelector )
			{
				( (URLSelector) j).setText( (String) value);
			}
			else if ( j instanceof ActionSelector )
			{
				( (ActionSelector) j).setText( (String) value);
			}
			else if ( j instanceof TargetSelector )
			{
				( (TargetSelector) j).setText( (String) value);
			}
			
			else if ( j instanceof ChoiceSelector )
			{
				( (ChoiceSelector) j).setSelectedItem( (String) value);			
			}
			
			else
				com.velvedex.wave.utility.Utility.debug(2, "VisualProperty: Unknown field type");
		} 
		catch (ClassCastException cce)
		{
		}
	}

	//////////////////////////////////////////////
	// cc = control component
	// return extended string field value
	//////////////////////////////////////////////
	private Object extendedStrModify(JComponent cc, String[] P)
	{
		// P struct 
		// 0: name
		// 1: data type
		// 3: sub type 
		if (P.length < 4)
		{
			return ( (JTextField) cc).getText();
		}
		// Each subtype reads back the editor that getExtendedStrCompType built for it; "fsize" and
		// any unknown subtype fall through to the empty string.
		if ("font".equals(P[3]))
		{
			return ( (JComboBox) cc).getSelectedItem();
		}
		if ("fjustify".equals(P[3]))
		{
			return ( (JustifySelector) cc).getSelectedItem();
		}
		if ("fstyle".equals(P[3]))
		{
			return ( (StyleSelector) cc).getSelectedItem();
		}
		if ("button_type".equals(P[3]))
		{
			return ( (ButtonTypeSelector) cc).getSelectedItem();
		}
		if ("distribution_meter".equals(P[3]))
		{
			return ( (MonitorTypeSelector) cc).getSelectedItem();
		}
		if ("boolean".equals(P[3]))
		{
			// Booleans are stored as the strings "true" and "false", the form the check box is
			// built from in getExtendedStrCompType.
			return ( (JCheckBox)cc ).isSelected() ? "true" : "false";
		}		
		if ( "URL".equals(P[3]) )
		{
			return ((URLSelector)cc).getText();
		}
		if ( "action".equals(P[3]) )
		{
			return ((ActionSelector)cc).getText();
		}
		if ( "target".equals(P[3]) )
		{
			return ((TargetSelector)cc).getText();
		}
		
		// default return
		return "";
	}

	/**
	 * The listener list is created lazily on first registration.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (_propertyChangeListeners == null)
			_propertyChangeListeners = new Vector();

		_propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (_propertyChangeListeners != null)
		{
			_propertyChangeListeners.remove(listener);
		}
	}

	/**
	 * Old and new values both carry the new value; listeners are called directly in registration
	 * order, so each runs even though the two are equal.
	 */
	private void firePropertyChangeEvent(String name, Object newValue)
	{
		if (_propertyChangeListeners == null)
			return;

		PropertyChangeEvent pce = new PropertyChangeEvent(this, name,
				newValue, newValue);

		for (int i = 0; i < _propertyChangeListeners.size(); i++)
		{
			PropertyChangeListener listener = (PropertyChangeListener) _propertyChangeListeners.get(i);
			listener.propertyChange(pce);
		}

	}
	/**
	 * Refreshes every caption from the translator, with the English texts as fallbacks.
	 */
	private void InitStrings()
	{
		NAME_STRING = translator.str("propertiespanel.name", "Name");
		LABEL_STRING = translator.str("propertiespanel.label", "Label");
		IMAGE_STRING = translator.str("propertiespanel.image", "Image");
		LEGEND_STRING = translator.str("propertiespanel.legend", "Legend");
		SHOW_SEVERITY_BORDER_STRING = translator.str("propertiespanel.showseverityborder", "Show Severity Border");
		SHOW_LABEL_STRING = translator.str("propertiespanel.showlabel", "Show Label");
		SHOW_HIGHEST_STRING = translator.str("propertiespanel.showhighest", "Show Highest");
		SHOW_LOWEST_STRING = translator.str("propertiespanel.showlowest", "Show Lowest");
		SHOW_TOTAL_STRING = translator.str("propertiespanel.showtotal", "Show Total");
		SHOW_METRIC_STRING = translator.str("propertiespanel.showmetric", "Show Metric");
		TYPE_STRING = translator.str("propertiespanel.type", "Type");
		BORDER_TYPE_STRING = translator.str("propertiespanel.bordertype", "Border Type");
	}

}
