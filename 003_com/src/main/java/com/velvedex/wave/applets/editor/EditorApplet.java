/*
 * Embeds a map editor in a web page and keeps it in step with the page through JavaScript. init
 * shows a status label at once, then a background thread connects to the page, adds Java/HTML
 * radio buttons when a page window is available, and, if the "poll" parameter is "true", starts a
 * thread that asks the page for its current map every 500 ms. The editor frame is created lazily
 * by setMap or newMap with properties derived from the codebase. The shared translator must be set
 * before any label text is built.
 */
package com.velvedex.wave.applets.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.applets.TranslatorManager;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.editor.Editor;
import com.velvedex.wave.editor.EditorProps;
import com.velvedex.wave.editor.Utility;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class EditorApplet extends JApplet implements Runnable, ActionListener {
    private static String BOOT_BUTTON_TEXT = "Modify Map";

    /** The Javascript object with which we communicate with the web page. */
    private JSObject _js;

    // UI Resources.
    private Button _boot;

    private EditorFrame _editorFrame = null;
    private Editor _editor = null;

    private AppletCommunication _comms;

    private Object[] args = new Object[0];

    private JLabel _icon;
    private JRadioButton _javaOn;
    private JRadioButton _htmlOn;
    private ButtonGroup _group;

    /**
     * Started only when the "poll" parameter is "true"; it runs this applet's run method.
     */
    Thread _pollingThread;

    /**
     * Set true by the init thread and false by stop; the polling loop in run exits once it reads
     * false.
     */
    boolean _running;

    String _oldMap = null;

    Container _container;

    protected NCWTranslator _translator = null;

    /**
     * The translator is fetched before both stages because stage one already uses it for the label
     * text.
     */
    public void init() {
        if( _translator == null ) {
            URL codebase = getCodeBase();
            _translator = TranslatorManager.getInstance( codebase ).getTranslator();
        }

        initStageOne();
        initStageTwo();
    }

    /*
     * Loads the logo and sets the label.
     */
    private void initStageOne() {
        _container = getContentPane();
        _container.setLayout( new BorderLayout() );
        try {
            URL iconURL = getClass().getResource( "editor.gif" );
            Icon image = new ImageIcon( iconURL );
            _icon = new JLabel( image );
        } catch( Exception e ) {
            System.err.println( "Unable to load editor.gif" );
            _icon = new JLabel();
        }
        _icon.setVerticalTextPosition( JLabel.CENTER );
        _icon.setText( _translator.str( "applet.initializing.label", "Initializing Editor..." ) );
        _container.add( _icon, "Center" );
    }

    private void initStageTwo() {
        final EditorApplet applet = this;

        // Connection setup runs off the applet's init call, so the page can paint the
        // "Initializing" label meanwhile. An IOException returns early and skips the editor
        // creation below. Any other Throwable is reported, but the invokeLater step still runs.
        Thread initThread = new Thread( new Runnable() {
            public void run() {
                try {
                    try {
                        _comms = new AppletCommunication( applet );
                        _js = JSObject.getWindow( applet );

                    } catch( IOException ioe ) {
                        initFailed( ioe );
                        return;
                    }

                    // The radio buttons only drive page JavaScript, so they are added only when a
                    // page window was obtained.
                    if( _js != null ) {
                        Container cont = new Container();
                        cont.setLayout( new GridLayout( 1, 2 ) );
                        _javaOn = new JRadioButton( "Java", true );
                        _htmlOn = new JRadioButton( "HTML", false );
                        _group = new ButtonGroup();
                        _group.add( _javaOn );
                        _group.add( _htmlOn );
                        _javaOn.addActionListener( applet );
                        _htmlOn.addActionListener( applet );
                        cont.add( _javaOn );
                        cont.add( _htmlOn );
                        _container.add( cont, "South" );
                    }

                    _running = true;

                    // Polling calls _js.eval, so this branch assumes the page window is present;
                    // the page is first told the applet is enabled.
                    if( "true".equals( applet.getParameter( "poll" ) ) ) {
                        _js.eval( "document.appletEnabled( true );" );

                        // Run the manager in its own thread so it cannot stop the
                        // ui from repainting.

                        _pollingThread = new Thread( applet );
                        _pollingThread.start();
                    }
                } catch( Throwable t ) {
                    initFailed( t );
                }

                // setMap(null) runs on the Swing event thread and only creates the editor frame;
                // it does not show the frame or load a map.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        setMap( null );

                        _icon.setText( _translator.str( "applet.initialized.label", "Editor Initialized" ) );
                        repaint( 1 );
                    }
                } );
            }
        } );
        initThread.start();
    }

    private void initComplete() {
    }

    /**
     * Both radio buttons share this handler. The one that is selected afterwards decides whether
     * the page is told the applet is enabled (Java) or disabled (HTML).
     */
    public void actionPerformed( ActionEvent event ) {
        if( _js == null ) {
            /* no JavaScript no support for this */
            return;
        }

        if( _javaOn.isSelected() ) {
            _js.eval( "document.appletEnabled( true );" );
        } else {
            _js.eval( "document.appletEnabled( false );" );
        }

    }

    public void start() {
    }

    /**
     * Sets a fixed, untranslated label, so it does not depend on the translator; the page is told
     * the applet is disabled only when a page window exists.
     */
    private void initFailed( Throwable t ) {
        _icon.setText( "Initilization Failed" );
        t.printStackTrace();
        if( _js != null ){
            _js.eval( "document.appletEnabled( false );" );
        }
    }

    public void stop() {
        _running = false;
    }

    /**
     * Each cycle sleeps 500 ms and then asks the page for a map name. Null means nothing is
     * selected, so it does nothing. A blank name (" " or "") opens a new map, and any other name
     * is loaded. Exceptions, including interrupts, are swallowed so polling continues until stop
     * clears _running.
     */
    public void run() {
        while( _running ) {
            try {
                Thread thread = _pollingThread;
                Thread.sleep( 500 );

                String map = retreiveSelectedMap();

                if( map != null ) {
                    if( map.equals( " " ) || map.equals( "" ) ) {

                        newMap();
                    } else {
                        setMap( map );
                    }
                }
            } catch( Exception ie ) {
            }
        }
    }

    public void destroy() {
    }

    private void initEditor( ) {
        URL url = getCodeBase();
        String prependURI = "";
        String help_base_url;
        String helpRoot;

        // The constant names which applet parameter holds the portal prefix. If that parameter is
        // set, it is given a leading slash, so "portal" becomes "/portal"; if it is unset or
        // empty, the prefix is "".
        String prependParameterName = AppletConstants.get( AppletConstants.PORTAL_PREFIX_PARAMETER, null );
        if( prependParameterName != null ) {
            prependURI = getParameter( prependParameterName );
            if( ( prependURI == null ) || ( prependURI.length() == 0 ) ) {
                prependURI = "";
            } else if( prependURI.charAt( 0 ) != '/' ) {
                prependURI = "/" + prependURI;
            }
        }

        int port = url.getPort();
        if( port < 0 ) {
            help_base_url = url.getProtocol() + "://" + url.getHost();
        } else {
            help_base_url = url.getProtocol() + "://" + url.getHost() + ":" + port;
        }
        helpRoot = help_base_url + prependURI + "/" + "help/webtop" + "/";
        HelpBroker.getInstance( getAppletContext(), helpRoot );

        // Assigned as a static field before the frame is constructed, so EditorFrame can use it
        // while it is being built.
        EditorFrame.translator = _translator;
        _editorFrame = new EditorFrame();
        _editorFrame.setLocale( getLocale() );

        _editor = _editorFrame.getEditor();
    }

    /**
     * The page function's result is passed through unless it is null or the string "null", and
     * both of those mean no selection.
     */
    private String retreiveSelectedMap() {
        String retval = null;

        Object result = _js.eval( "document.getCurrentMapName();" );

        if( result == null ) {
            return null;
        }
        if( result.equals( "null" ) ) {
            return null;
        }

        retval = result.toString();

        return retval;
    }

    public void newMap() {
        if( _editorFrame == null ) {
            createEditor();
        }

        _editorFrame.setVisible( true );
        _editor.newMap();
    }

    /**
     * A null name only ensures the editor exists; a non-null name shows the frame and loads that
     * map, and this is repeated on every poll that returns it.
     */
    public void setMap( String mapName ) {

        if( _editorFrame == null ) {
            createEditor();
        }

        if( mapName != null ) {
            _oldMap = mapName;
            _editorFrame.setVisible( true );
            _editor.editMap( mapName );
        }
    }

    /**
     * Configuration order matters here: EditorProps must hold the host and port before
     * Utility.init and initEditor build the editor.
     */
    private void createEditor() {
        try {
            URL codebase = getCodeBase();
            int port = codebase.getPort();
            // The port is resolved as the codebase's explicit port, then the protocol default, and
            // finally 80 when the protocol has none.
            if( port < 0 ) {
                port = codebase.getDefaultPort();
                if( port < 0 ) {
                    port = 80;
                }
            }

            Properties props = new Properties();
            props.setProperty( "webtop.applet", "true" );
            props.setProperty( "utility.debug", "0" );
            props.setProperty( "utility.debug.destination", "stderr" );

            props.setProperty( "webtop.editor.host", codebase.getHost() );
            props.setProperty( "webtop.editor.port", Integer.toString( port ) );
            props.setProperty( "webtop.editor.user", "" );
            props.setProperty( "webtop.editor.password", "" );

            EditorProps.initProperties( props );

            Utility.init( true );
            com.velvedex.wave.utility.Utility.setAppletDebug( 0 );
            initEditor();

        } catch( Throwable t ) {
            // Leaving _editorFrame null makes a later setMap or newMap call createEditor again.
            _editorFrame = null;

            initFailed( t );
        }

    }
}
