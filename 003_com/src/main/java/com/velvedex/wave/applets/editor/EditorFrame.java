/*
 * Top-level window that holds one Editor. The constructor copies the static translator into
 * Editor, builds the editor with this frame as its container, and makes window closing call the
 * editor's exit. It then sizes itself from the user's stored width and height on the server and
 * centres on screen. doEditorClose saves the current size back, hides the frame and clears the
 * editor's map. The static translator must be set before construction, since it is copied only at
 * that point.
 */
package com.velvedex.wave.applets.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.editor.ContainingFrame;
import com.velvedex.wave.editor.Editor;
import com.velvedex.wave.editor.StandardCommunication;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A standalone MapEditor
 */
public class EditorFrame extends JFrame implements ContainingFrame {
    Editor _editor;
    Locale locale = Locale.getDefault();
    // The tranlator in use
    protected static NCWTranslator translator = null;

    public EditorFrame() {
        super( Identity.getProduct() + " Editor" );

        getContentPane().setLayout( new BorderLayout() );

        try {
            URL url = getClass().getResource( "smalllogo.gif" );
            if( url != null ) {
                ImageIcon icon = new ImageIcon( url );
                setIconImage( icon.getImage() );
            }
        } catch( Exception e ) {
            System.err.println( "EditorFrame.failed to set icon" );
        }
        Editor.translator = translator;
        _editor = new Editor( this );
        _editor.setLocale( locale );
        final Editor e = _editor;
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent we ) {
                e.doExit();
            }
        } );

        getContentPane().add( _editor, "Center" );

        // Try and restore our size.
        UserGlue userGlue = StandardCommunication.getServer().getUserGlue();
        // The stored size defaults to 600 by 500 when the user has none.
        int width = userGlue.getIntegerProperty( "map_editor_user_properties_editor_width", 600 );
        int height = userGlue.getIntegerProperty( "map_editor_user_properties_editor_height", 500 );
        // sanitize the size
        width = width > 1600 ? 600 : width;
        height = height > 1200 ? 400 : height;
        final int MIN_SIZE = 100;
        width = width < MIN_SIZE ? MIN_SIZE : width;
        height = height < MIN_SIZE ? MIN_SIZE : height;
        setSize( width, height );

        CenterParc.centerOnScreen( this );
    }

    public Editor getEditor() {
        return _editor;
    }

    public void doEditorClose() {
        // Store our size.
        UserGlue userGlue = StandardCommunication.getServer().getUserGlue();
        // The bounds are read before the frame is hidden, so the saved size is the one the user
        // last saw.
        Rectangle bounds = getBounds();
        userGlue.setUserProperty( "map_editor_user_properties_editor_width", new Integer( (int)bounds.getWidth() ), true );
        userGlue.setUserProperty( "map_editor_user_properties_editor_height", new Integer( (int)bounds.getHeight() ), true );

        setVisible( false );
        _editor.editMap( null );
    }

    public void setLocale( Locale locale ) {
        this.locale = locale;
    }
}
