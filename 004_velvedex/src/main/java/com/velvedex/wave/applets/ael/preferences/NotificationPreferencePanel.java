/*
 * Builds a Swing preferences panel for change notifications. It has a master enable switch with an
 * iconized-or-always choice, three event-type checkboxes (new, change, delete), and a "how"
 * section offering an alert-icon-or-window choice, an optional sound URL and an optional URL to
 * open with its target. init lays out the controls and seeds each one from the PreferenceManager.
 * Every button and text field then reports to actionPerformed, which turns clicks into entries on
 * the inherited update list by matching the event's action command against the label strings.
 * Edits in the sound, URL and target fields reach the DocumentListener methods, which notify
 * registered preference listeners, while their text is only queued when an action event reaches
 * actionPerformed's fallback branch. updateControls is rerun after most changes so that dependent
 * controls are enabled only when their parent choices allow it.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.resources.ResourceManager;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * UserProperties Preference Panel for notification preferences.
 */
public class NotificationPreferencePanel extends PreferencePanel implements ActionListener, DocumentListener
{
    //String constants representing the text being drawn on user interface controls.
    static String NOTIFICATION_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                           "preferences.notify.label", "Notification" );
    /**
     * Besides labelling its control, each of these strings is set as that control's action
     * command, and actionPerformed picks a branch by comparing the event's command with them in a
     * fixed order, so any two labels that resolve to the same text would both be handled by
     * whichever branch comes first.
     */
    static String NOTIFY_ENABLED_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                             "preferences.notify.enabled.label", "Enabled" );
    static String NOTIFY_WHEN_ICONIZED_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                                   "preferences.notify.wheniconized.label",
                                                                                   "When Iconized" );
    static String NOTIFY_ALWAYS_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                            "preferences.notify.always.label", "Always" );
    /**
     * Mnemonics are fetched from the same bundle as the labels, keyed separately, with the letter
     * given here passed alongside each key.
     */
    static char NOTIFY_ENABLED_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                           "preferences.notify.enabled.mnemonic", 'e' );
    static char NOTIFY_WHEN_ICONIZED_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                                 "preferences.notify.wheniconized.mnemonic",
                                                                                 'i' );
    static char NOTIFY_ALWAYS_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                          "preferences.notify.always.mnemonic", 'a' );
    static String WHEN_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                   "preferences.notify.when.label", "When" );
    static String INSERT_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                     "preferences.notify.insert.label", "New" );
    static char INSERT_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                   "preferences.notify.insert.mnemonic", 'n' );
    static String UPDATE_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                     "preferences.notify.update.label", "Change" );
    static char UPDATE_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                   "preferences.notify.update.mnemonic", 'c' );
    static String DELETE_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                     "preferences.notify.delete.label", "Delete" );
    static char DELETE_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                   "preferences.notify.delete.mnemonic", 'd' );
    static String HOW_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                  "preferences.notify.how.label", "How" );
    static String PLAY_SOUND_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                         "preferences.notify.sound.label", "Play Sound" );
    static String SOUND_TEST_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                         "preferences.notify.soundurltest.label", "Play" );
    static String OPEN_WINDOW_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                          "preferences.notify.openwindow.label",
                                                                          "Open Window" );
    static String ICON_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                   "preferences.notify.icon.label", "Alert Icon" );
    static String OPEN_URL_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                       "preferences.notify.openurl.label", "Open URL" );
    static String OPEN_URL_NOW_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                           "preferences.notify.openurlnow.label",
                                                                           "Open URL Now" );
    static String URL_TARGET_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                         "preferences.notify.urltarget.label",
                                                                         "URL Target" );
    static String URL_CONTENTS_STRING = ResourceManager.getStringResource( _resourceBundle,
                                                                           "preferences.notify.url.label", "URL" );

    // Mnemonics for UI controls, the letter next to which an underline appears
    // on the button to indicate the button's keyboard accelerator.
    static char ICON_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                 "preferences.notify.icon.mnemonic", 'i' );
    static char OPEN_WINDOW_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                        "preferences.notify.openwindow.mnemonic", 'w' );
    static char URL_MNEMONIC = ResourceManager.getCharResource( _resourceBundle,
                                                                "preferences.notify.openurl.mnemonic", 'u' );

    // UI controls.
    protected JCheckBox _enableCheckBox;
    /**
     * This pair shares one ButtonGroup, so at most one is selected, and a click on either writes
     * both preference keys.
     */
    protected JRadioButton _whenIconizedRadioButton;
    protected JRadioButton _alwaysRadioButton;
    protected JButton _openURLBtn;
    protected JTextField _urlField;
    protected JTextField _targetField;
    protected JTextField _soundField;
    protected JCheckBox _openURLCheckBox;
    protected JCheckBox _insertCheckBox;
    protected JCheckBox _updateCheckBox;
    protected JCheckBox _deleteCheckBox;
    protected JCheckBox _soundCheckBox;
    protected JButton _testSoundBtn;
    /**
     * Holds the sound URL; playSoundNow reads it directly, and updateControls enables it only when
     * Play Sound is ticked and the how section is active.
     */
    protected JTextField _soundTextField;
    /**
     * The window and icon buttons share a second ButtonGroup, and each click writes both of their
     * preference keys as a complementary pair.
     */
    protected JRadioButton _openWindowRadioButton;
    protected JRadioButton _iconRadioButton;
    /**
     * Set by the constructor after init; openURLNow and playSoundNow both log a message and return
     * early when it is null.
     */
    protected AppletContext _appletContext;

    // Saved values, used for comparisons against updates.
    protected String _originalSoundURL = "";
    protected String _originalNotifyURL = "";
    protected String _originalNotifyTarget = "";

    public NotificationPreferencePanel( PreferenceManager preferenceManager, AppletContext ac )
    {
        super( preferenceManager );
        // init runs before _appletContext is assigned, so nothing reached from init may use the
        // applet context; it is only available once construction has finished.
        this.init();
        _appletContext = ac;
    }

    /**
     * Initialise and layout controls.
     */
    protected void init()
    {
        // Rows are stacked vertically in this order: notification row, when row, how section, then
        // glue.
        super.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

        // This single pixel value is reused for the outer border, the inner titled-border insets
        // and every strut between controls, so changing it rescales all spacing together.
        final int pad = 7;
        this.setBorder(BorderFactory.createEmptyBorder( pad, pad, pad, pad ) );

        // First row.
        JPanel enablePanel = new JPanel( new GridLayout( 1, 3 ) );
        // The compound border puts a titled frame outside and horizontal padding inside, so the
        // grid's cells do not touch the frame.
        enablePanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( NOTIFICATION_STRING ),
                                                                   BorderFactory.createEmptyBorder( 0, pad, 0, pad ) ) );

        _enableCheckBox = new JCheckBox( NOTIFY_ENABLED_STRING );
        _enableCheckBox.setMnemonic( NOTIFY_ENABLED_MNEMONIC );
        _enableCheckBox.setActionCommand( NOTIFY_ENABLED_STRING );
        _enableCheckBox.addActionListener( this );
        // Seeds the box from the named key; actionPerformed writes the same key back when the box
        // is clicked, so the two strings must stay identical.
        initialiseCheckBoxPreference( _enableCheckBox, "ael_user_properties_notify_enabled" );
        enablePanel.add( _enableCheckBox );

        // This group makes the iconized and always buttons mutually exclusive.
        ButtonGroup bg = new ButtonGroup();

        _whenIconizedRadioButton = new JRadioButton( NOTIFY_WHEN_ICONIZED_STRING );
        _whenIconizedRadioButton.setMnemonic( NOTIFY_WHEN_ICONIZED_MNEMONIC );
        _whenIconizedRadioButton.setActionCommand( NOTIFY_WHEN_ICONIZED_STRING );
        _whenIconizedRadioButton.addActionListener( this );
        initialiseCheckBoxPreference( _whenIconizedRadioButton, "ael_user_properties_notify_when_iconized" );
        enablePanel.add( _whenIconizedRadioButton );
        bg.add( _whenIconizedRadioButton );

        _alwaysRadioButton = new JRadioButton( NOTIFY_ALWAYS_STRING );
        _alwaysRadioButton.setMnemonic( NOTIFY_ALWAYS_MNEMONIC );
        _alwaysRadioButton.setActionCommand( NOTIFY_ALWAYS_STRING );
        _alwaysRadioButton.addActionListener( this );
        initialiseCheckBoxPreference( _alwaysRadioButton, "ael_user_properties_notify_always" );
        enablePanel.add( _alwaysRadioButton );
        bg.add( _alwaysRadioButton );

        // Create GUI - second row.
        JPanel whenPanel = new JPanel();
        whenPanel.setLayout( new GridLayout( 1, 3 ) );
        whenPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( WHEN_STRING ),
                                                                 BorderFactory.createEmptyBorder( 0, pad, 0, pad ) ) );

        _insertCheckBox = new JCheckBox( INSERT_STRING );
        _insertCheckBox.setMnemonic( INSERT_MNEMONIC );
        _insertCheckBox.setActionCommand( INSERT_STRING );
        _insertCheckBox.addActionListener( this );
        initialiseCheckBoxPreference( _insertCheckBox, "ael_user_properties_notify_insert" );
        whenPanel.add( _insertCheckBox );

        _updateCheckBox = new JCheckBox( UPDATE_STRING );
        _updateCheckBox.setMnemonic( UPDATE_MNEMONIC );
        _updateCheckBox.setActionCommand( UPDATE_STRING );
        _updateCheckBox.addActionListener( this );
        initialiseCheckBoxPreference( _updateCheckBox, "ael_user_properties_notify_update" );
        whenPanel.add( _updateCheckBox );

        _deleteCheckBox = new JCheckBox( DELETE_STRING );
        _deleteCheckBox.setMnemonic( DELETE_MNEMONIC );
        _deleteCheckBox.setActionCommand( DELETE_STRING );
        _deleteCheckBox.addActionListener( this );
        initialiseCheckBoxPreference( _deleteCheckBox, "ael_user_properties_notify_delete" );
        whenPanel.add( _deleteCheckBox );

        // Create GUI - third row.
        JPanel howPanel = new JPanel();
        howPanel.setLayout( new BoxLayout( howPanel, BoxLayout.Y_AXIS ) );
        howPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( HOW_STRING ),
                                                                BorderFactory.createEmptyBorder( 0, pad, 0, pad ) ) );

        JPanel firstRowPanel = new JPanel( new GridLayout( 1, 2 ) );

        // bg is reused for a new group; the earlier group stays attached to its own two buttons.
        bg = new ButtonGroup();

        _iconRadioButton = new JRadioButton( ICON_STRING );
        // Preselection is only a starting state, applied before the stored preference is used to
        // seed the button.
        _iconRadioButton.setSelected( true );
        _iconRadioButton.setMnemonic( ICON_MNEMONIC );
        _iconRadioButton.setActionCommand( ICON_STRING );
        _iconRadioButton.addActionListener( this );
        initialiseCheckBoxPreference( _iconRadioButton, "ael_user_properties_notify_flash_icon" );
        bg.add( _iconRadioButton );
        firstRowPanel.add( _iconRadioButton );

        _openWindowRadioButton = new JRadioButton( OPEN_WINDOW_STRING );
        _openWindowRadioButton.setSelected( true );
        _openWindowRadioButton.setMnemonic( OPEN_WINDOW_MNEMONIC );
        _openWindowRadioButton.setActionCommand( OPEN_WINDOW_STRING );
        _openWindowRadioButton.addActionListener( this );
        initialiseCheckBoxPreference( _openWindowRadioButton, "ael_user_properties_notify_open_window" );
        // If both buttons are still selected when they join the group, ButtonGroup.add keeps the
        // icon button, which was added first, and deselects the window button.
        bg.add( _openWindowRadioButton );
        firstRowPanel.add( _openWindowRadioButton );

        howPanel.add( firstRowPanel );

        // Sound row.
        JPanel soundPanel = new JPanel();
        soundPanel.setLayout( new BoxLayout( soundPanel, BoxLayout.X_AXIS ) );

        _soundCheckBox = new JCheckBox( PLAY_SOUND_STRING );
        _soundCheckBox.setActionCommand( PLAY_SOUND_STRING );
        _soundCheckBox.addActionListener( this );
        initialiseCheckBoxPreference( _soundCheckBox, "ael_user_properties_notify_play_sound" );
        soundPanel.add( _soundCheckBox );
        soundPanel.add( Box.createHorizontalStrut( pad ) );
        _soundTextField = new JTextField();
        // The stored sound URL fills the field and also becomes the comparison baseline, so a
        // field the user never edits is never queued as changed.
        _originalSoundURL = _preferenceManager.getStringValue( "ael_user_properties_notify_sound_url" );
        _soundTextField.setText( _originalSoundURL ); // Initial value for text.
        // The 20-pixel maximum height keeps the horizontal BoxLayout from stretching the field
        // vertically, while the large width lets it take spare horizontal room; the same Dimension
        // is reused for the URL and target fields.
        Dimension d = new Dimension( 2000, 20 );
        _soundTextField.setMaximumSize( d );
        Document doc = _soundTextField.getDocument();
        // Every insertion or removal in this field calls handleTextModifications, which notifies
        // listeners and reruns updateControls.
        doc.addDocumentListener( this );
        // Pressing Enter in the field fires actionPerformed, whose fallback branch queues
        // whichever of the three text fields differ from their baselines.
        _soundTextField.addActionListener( this );
        soundPanel.add( _soundTextField );
        soundPanel.add( Box.createHorizontalStrut( pad ) );

        _testSoundBtn = new JButton( SOUND_TEST_STRING );
        _testSoundBtn.setActionCommand( SOUND_TEST_STRING );
        _testSoundBtn.addActionListener( this );
        soundPanel.add( _testSoundBtn );

        howPanel.add( soundPanel );

        // URL row.
        JPanel fourthRowPanel = new JPanel();
        fourthRowPanel.setLayout( new BoxLayout( fourthRowPanel, BoxLayout.X_AXIS ) );

        _openURLCheckBox = new JCheckBox( OPEN_URL_STRING );
        _openURLCheckBox.setMnemonic( URL_MNEMONIC );
        _openURLCheckBox.setActionCommand( OPEN_URL_STRING );
        _openURLCheckBox.addActionListener( this );
        initialiseCheckBoxPreference( _openURLCheckBox, "ael_user_properties_notify_open_url" );
        fourthRowPanel.add( _openURLCheckBox );
        fourthRowPanel.add( Box.createHorizontalStrut( pad ) );

        _urlField = new JTextField();
        // The URL preference supplies both the field text and its baseline, matching the sound
        // field.
        _originalNotifyURL = _preferenceManager.getStringValue( "ael_user_properties_notify_url" );
        _urlField.setText( _originalNotifyURL ); // Initial value for text.
        doc = _urlField.getDocument();
        doc.addDocumentListener( this );
        _urlField.addActionListener( this );
        _urlField.setMaximumSize( d );

        fourthRowPanel.add( _urlField );

        howPanel.add( fourthRowPanel );

        // URL target row.
        JPanel sixthRowPanel = new JPanel();
        sixthRowPanel.setLayout( new BoxLayout( sixthRowPanel, BoxLayout.X_AXIS ) );

        JLabel label = new JLabel( URL_TARGET_STRING );
        sixthRowPanel.add( label );
        sixthRowPanel.add( Box.createHorizontalStrut( pad ) );

        _targetField = new JTextField();
        _originalNotifyTarget = _preferenceManager.getStringValue( "ael_user_properties_notify_url_target" );
        _targetField.setText( _originalNotifyTarget ); // Initial value for text.
        doc = _targetField.getDocument();
        doc.addDocumentListener( this );
        _targetField.setMaximumSize( d );
        _targetField.addActionListener( this );
        sixthRowPanel.add( _targetField );
        sixthRowPanel.add( Box.createHorizontalStrut( pad ) );

        // No action command is set, so Swing reports the button's label text as its command; that
        // equals OPEN_URL_NOW_STRING and selects the openURLNow branch.
        _openURLBtn = new JButton( OPEN_URL_NOW_STRING );
        _openURLBtn.addActionListener( this );
        sixthRowPanel.add( _openURLBtn );

        howPanel.add( sixthRowPanel );

        // Add everything to the parent panel.
        this.add( enablePanel );
        this.add( Box.createVerticalStrut( pad ) );
        this.add( whenPanel );
        this.add( Box.createVerticalStrut( pad ) );
        this.add( howPanel );
        // The glue absorbs extra height so the rows stay packed at the top of the panel.
        this.add( Box.createVerticalGlue() );

        // Make sure that the UI controls are enabled and disabled appropriately according
        // to the initial settings.
        updateControls();
    }

    /**
     * User has interacted with a UI control.  Update preferences.
     */
    public void actionPerformed( ActionEvent ae )
    {
        Object src = ae.getSource();
        // Text fields get an empty command, so they match no named branch and always land in the
        // final else; as a result, btn is dereferenced only for button sources.
        String ac = ( src instanceof JTextField ) ? "" : ae.getActionCommand();

        // Events from any other kind of source are ignored.
        if( src instanceof AbstractButton || src instanceof JTextField )
        {
            AbstractButton btn = ( src instanceof AbstractButton ) ? ( AbstractButton ) src : null;
            if( ac.equals( NOTIFY_ENABLED_STRING ) )
            {
                // By the time the listener runs, Swing has already toggled the box, so
                // isSelected() gives the new state.
                addPreferenceToUpdateList( "ael_user_properties_notify_enabled", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( NOTIFY_WHEN_ICONIZED_STRING ) )
            {
                // A clicked radio button is left selected, so this normally stores when_iconized
                // true and always false; writing both keys keeps the stored pair complementary.
                addPreferenceToUpdateList( "ael_user_properties_notify_when_iconized", new Boolean( btn.isSelected() ) );
                addPreferenceToUpdateList( "ael_user_properties_notify_always", new Boolean( !btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( NOTIFY_ALWAYS_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_always", new Boolean( btn.isSelected() ) );
                addPreferenceToUpdateList( "ael_user_properties_notify_when_iconized", new Boolean( !btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( INSERT_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_insert", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( DELETE_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_delete", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( UPDATE_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_update", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( ICON_STRING ) )
            {
                // No updateControls call is needed here, because the icon/window choice is not
                // read when deciding which controls are enabled.
                addPreferenceToUpdateList( "ael_user_properties_notify_flash_icon", new Boolean( btn.isSelected() ) );
                addPreferenceToUpdateList( "ael_user_properties_notify_open_window", new Boolean( !btn.isSelected() ) );
            }
            else if( ac.equals( OPEN_WINDOW_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_open_window", new Boolean( btn.isSelected() ) );
                addPreferenceToUpdateList( "ael_user_properties_notify_flash_icon", new Boolean( !btn.isSelected() ) );
            }
            else if( ac.equals( PLAY_SOUND_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_play_sound", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( OPEN_URL_STRING ) )
            {
                addPreferenceToUpdateList( "ael_user_properties_notify_open_url", new Boolean( btn.isSelected() ) );
                updateControls();
            }
            else if( ac.equals( OPEN_URL_NOW_STRING ) )
            {
                // Opens whatever the fields contain now, even if it has not yet been queued as a
                // preference.
                openURLNow();
            }
            else if( ac.equals( SOUND_TEST_STRING ) )
            {
                playSoundNow();
            }
            else
            {
                // Fallback: reached by Enter in any of the three text fields and by any button
                // whose command matches no label, and it checks all three fields whichever one
                // fired. Example: with a baseline of "a.html" and field text "b.html", the URL is
                // queued, true is returned and the baseline becomes "b.html"; a second Enter then
                // finds the two equal and queues nothing.
                if( maybeAddPreferenceToUpdateList( "ael_user_properties_notify_url", _originalNotifyURL, _urlField.getText() ) )
                {
                    _originalNotifyURL = _urlField.getText();
                }
                if( maybeAddPreferenceToUpdateList( "ael_user_properties_notify_url_target", _originalNotifyTarget, _targetField.getText() ) )
                {
                    _originalNotifyTarget = _targetField.getText();
                }
                if( maybeAddPreferenceToUpdateList( "ael_user_properties_notify_sound_url", _originalSoundURL, _soundTextField.getText() ) )
                {
                    _originalSoundURL = _soundTextField.getText();
                }
            }
        }
    }

    /**
     * Add the preference to the update list if its value has changed.
     * Returns false if any argument is null.
     */
    protected boolean maybeAddPreferenceToUpdateList( String preference, String originalValue, String newValue )
    {
        // Returns true whenever all three arguments are non-null, even if the value is unchanged,
        // so callers may reassign a baseline to an equal string; a null argument queues nothing
        // and returns false, leaving the caller's baseline untouched.
        if( preference != null && originalValue != null && newValue != null )
        {
            if( !originalValue.equals( newValue ) )
            {
                addPreferenceToUpdateList( preference, newValue );
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Enable and disable controls depending on current preferences.
     */
    protected void updateControls()
    {
        boolean enable = true;

        // The master checkbox alone decides whether the when-iconized, always and event-type
        // controls are usable.
        enable = _enableCheckBox.isSelected();
        _whenIconizedRadioButton.setEnabled( enable );
        _alwaysRadioButton.setEnabled( enable );

        _insertCheckBox.setEnabled( enable );
        _updateCheckBox.setEnabled( enable );
        _deleteCheckBox.setEnabled( enable );

        // The how section also needs at least one event type. Example: notifications enabled but
        // New, Change and Delete all unticked turns enable false for everything below.
        if( enable && ( !_insertCheckBox.isSelected() && !_updateCheckBox.isSelected() && !_deleteCheckBox.isSelected() ) )
        {
            enable = false;
        }

        _openWindowRadioButton.setEnabled( enable );
        _soundCheckBox.setEnabled( enable );
        _iconRadioButton.setEnabled( enable );
        _openURLCheckBox.setEnabled( enable );

        // The net effect is enableSoundControls = enable && sound ticked; when enable is already
        // false it stays false whatever the checkbox shows.
        boolean enableSoundControls = enable;
        if( !_soundCheckBox.isSelected() && enable )
        {
            enableSoundControls = false;
        }
        _testSoundBtn.setEnabled( enableSoundControls );
        _soundTextField.setEnabled( enableSoundControls );

        // This follows the same rule as the sound controls: URL field, target field and open
        // button need both the active how section and the Open URL box.
        boolean enableURLControls = enable;
        if( !_openURLCheckBox.isSelected() && enable )
        {
            enableURLControls = false;
        }
        _openURLBtn.setEnabled( enableURLControls );
        _urlField.setEnabled( enableURLControls );
        _targetField.setEnabled( enableURLControls );

        // When enable is false the open button was already disabled through enableURLControls, so
        // this extra check matters only in the active case. Example: enabled, New ticked, Open URL
        // ticked and an empty URL field leaves the URL and target fields editable but the button
        // off.
        if( enable )
        {
            String txt = _urlField.getText();
            if( ( txt == null ) || ( txt.equals( "" ) ) )
            {
                _openURLBtn.setEnabled( false );
            }
        }
    }

    /**
     * Open the URL indicated by the URL configuration field.
     */
    protected void openURLNow()
    {
        // Without an applet context there is no way to show a document, so this logs and gives up.
        if( _appletContext == null )
        {
            System.err.println( "NotificationPreferencePanel.openURLNow() No AppletContext!" );
            return;
        }

        try
        {
            String urlText = _urlField.getText();
            String target = _targetField.getText();
            // Only null falls back to "_blank"; an empty target string is passed to showDocument
            // unchanged.
            if( target == null )
            {
                target = "_blank";
            }

            // Get a reference to an Applet instance.  It doesn't
            // really matter which one, so long as it can be used
            // to resolve the URL text.
            @SuppressWarnings( "unchecked" )
            Enumeration en = _appletContext.getApplets();
            // The first applet in the context is used; if there is none, nextElement throws
            // NoSuchElementException, which the handler below catches and logs.
            Applet applet = ( Applet ) en.nextElement();
            if( applet != null )
            {
                // When the element is null, the raw field text is used as the URL without passing
                // through AppletUtils.
                urlText = AppletUtils.parseURLString( urlText, applet );
            }
            // Text that is not a valid URL raises MalformedURLException; the handler only logs it,
            // so a failed open leaves the panel and preferences unchanged.
            URL url = new URL( urlText );
            _appletContext.showDocument( url, target );
        }
        catch( Exception e )
        {
            System.err.println( "NotificationPreferencePanel.openURLNow() caught Exception, " + e.getMessage() );
        }
    }

    /**
     * Play the sound indicated by the URL configuration field.
     */
    protected void playSoundNow()
    {
        // This method beeps on a missing context, empty text and any exception, giving audible
        // feedback when nothing can play; a null applet from the enumeration returns silently
        // instead.
        if( _appletContext == null )
        {
            System.err.println( "NotificationPreferencePanel.playSoundNow() No AppletContext!" );
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        String urlText = _soundTextField.getText();
        // Empty text is rejected here, before any URL parsing is tried.
        if( ( urlText == null ) || ( urlText.equals( "" ) ) )
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        try
        {
            // Get a reference to an Applet instance.  It doesn't
            // really matter which one, so long as it can be used
            // to resolve the URL text and play the sound.
            @SuppressWarnings( "unchecked" )
            Enumeration en = _appletContext.getApplets();
            Applet applet = ( Applet ) en.nextElement();
            if( applet != null )
            {
                urlText = AppletUtils.parseURLString( urlText, applet );
                URL url = new URL( urlText );
                // The sound is played through the applet found in the context, using the URL
                // resolved against that applet.
                applet.play( url );
            }
        }
        catch( Exception e )
        {
            Toolkit.getDefaultToolkit().beep();
            System.err.println( "NotificationPreferencePanel.playSoundNow() caught Exception, " + e.getMessage() );
        }
    }

    /**
     * Handle document modifications.
     */
    public void changedUpdate( DocumentEvent e )
    {
        // All three DocumentListener methods forward to the same handler without examining the
        // event, so which field changed and how are not distinguished.
        handleTextModifications();
    }

    /**
     * Handle document modifications.
     */
    public void insertUpdate( DocumentEvent e )
    {
        handleTextModifications();
    }

    /**
     * Handle document modifications.
     */
    public void removeUpdate( DocumentEvent e )
    {
        handleTextModifications();
    }

    /**
     * Used to deal with text modification events from the above
     * <code>DocumentListener</code> implementations, which signal
     * that the underlying text has changed.
     */
    protected void handleTextModifications()
    {
        // Notify the change listeners that a preference has changed.
        if( _listeners != null )
        {
            // Each registered listener receives null as its event, so a listener can learn that
            // something changed but not what; the values themselves are queued only in
            // actionPerformed.
            for( int i = 0; i < _listeners.size(); i++ )
            {
                PreferenceChangeListener listener = ( PreferenceChangeListener ) _listeners.get( i );
                listener.preferenceChangePerformed( null );
            }
        }

        // Rerunning updateControls on each edit keeps the Open URL Now button in step with whether
        // the URL field is empty, character by character.
        updateControls();
    }
}
