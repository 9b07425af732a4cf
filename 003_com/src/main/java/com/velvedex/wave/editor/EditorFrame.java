/*
 * Builds and shows the editor's main window, then saves its size and exits when the editor asks it
 * to close. The constructor applies the look and feel from the editor properties and fills empty
 * host and port system properties with defaults. It then places an Editor in the centre and
 * restores a window size stored in user properties through the server's user glue. doEditorClose
 * writes the current size back under the same keys before exiting, so the next start reopens at
 * that size.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * EditorFrame.java
 *
 * This is the frame for displaying the editor.
 */
public class
        EditorFrame
        extends JFrame
        implements ContainingFrame {

    private Editor _editor;


    /**
     * Short names accepted by setLookAndFeel, each paired with the look-and-feel class it loads;
     * matching ignores case.
     */
    static String[][] lafs = {{"windows", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"},
			{"mac", "javax.swing.plaf.mac.MacLookAndFeel"},
			{"motif", "com.sun.java.swing.plaf.motif.MotifLookAndFeel"},
			{"metal", "javax.swing.plaf.metal.MetalLookAndFeel"}};


    /**
     * Fixed prefix of every title set through setTitle.
     */
    private static final String _titleString =
            Identity.getProduct() + " Editor";

    public
    EditorFrame() {
	super(_titleString);

	// Applied before any child component is created, so the editor is built in the chosen look and
	// feel.
	setLookAndFeel(EditorProps.getProperty(Identity.getPackage() + ".editor.laf", "metal"));

	Properties sysprops = System.getProperties();

        final String HOST_PROP = Identity.getPackage() + ".editor.host";
        final String PORT_PROP = Identity.getPackage() + ".editor.port";

	// getProperty returns the default only when the key is absent, so a key that is present but
	// empty is overwritten here with the same default.
	String temp = sysprops.getProperty(HOST_PROP, "omnihost");
        if (temp.equals("")) {
            sysprops.put(HOST_PROP, "omnihost");
        }
	temp = sysprops.getProperty(PORT_PROP, "8080");
        if (temp.equals("")) {
            sysprops.put(PORT_PROP, "8080");
        }

        getContentPane().setLayout(new BorderLayout());

        Editor _editor = new Editor(this);
        final Editor e = _editor;

        // The title-bar button closes as the Exit item does, through the editor's unsaved-changes check.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(
                new WindowAdapter() {
                    public void
                    windowClosing(WindowEvent we) {

                        e.prepareExit();
                    }
                }
        );

        try {
            URL url = getClass().getResource("icons/smalllogo.gif");
            if (url != null) {
                ImageIcon icon = new ImageIcon(url);
                setIconImage(icon.getImage());
            }
        } catch (Exception ex) {
        }


	// Add the actual editor
	getContentPane().add(_editor, "Center");


        UserGlue userGlue = StandardCommunication.getServer().getUserGlue();


        // Falls back to 600 by 400 when no size has been saved by doEditorClose.
        int width = userGlue.getIntegerProperty("map_editor_user_properties_editor_width", 600);

        int height = userGlue.getIntegerProperty("map_editor_user_properties_editor_height", 400);


        // Oversized values reset to the default rather than to the limit: a saved width of 2000
        // becomes 600, while a width of 50 is raised to MIN_SIZE, 100.
        if (width > 1600) {
            width = 600;
        }
        if (height > 1200) {
            height = 400;
        }

        final int MIN_SIZE = 100;

        if (width < MIN_SIZE) {
            width = MIN_SIZE;
        }

        if (height < MIN_SIZE) {
            height = MIN_SIZE;
        }


        setSize(width, height);

        CenterParc.centerOnScreen(this);


	// Shown only after size and position are set, so the window does not appear in one place and
	// then jump.
	setVisible(true);
    }

    private void
    setLookAndFeel(String nlaf) {
	// Tries the short names first, then treats the argument as a full class name; on any failure
	// the message is printed and the current look and feel stays.
	for (int n = 0; n < lafs.length; n++) {
	    String[] s = lafs[n];
	    if (s[0].equalsIgnoreCase(nlaf)) {
		try {
		    UIManager.setLookAndFeel(s[1]);
		    SwingUtilities.updateComponentTreeUI(this);
		    return;
		} catch (Exception e) {
		    System.err.println("Look and feel setting error -" + e + "- using default");
		    return;
		}
	    }
	}
	try {
	    UIManager.setLookAndFeel(nlaf);
	    SwingUtilities.updateComponentTreeUI(this);
	} catch (Exception e) {
	    System.err.println("Look and feel setting error -" + e + "- using default");
	    return;
	}
    }

    /**
     * Always keeps the product title in front: a title of map1 gives the product title followed by
     * " - map1", and a null or empty title leaves only the product title.
     */
    public void
    setTitle(String title) {
	String str = _titleString;
	if (title != null && title.length() > 0) {

	    str += " - " + title;
	}
	super.setTitle(str);
    }

    /**
     * Records the frame's current width and height under the keys the constructor reads, then
     * disposes the window and ends the whole process.
     */
    public void
    doEditorClose() {
        UserGlue userGlue = StandardCommunication.getServer().getUserGlue();
        Rectangle bounds = this.getBounds();

        userGlue.setUserProperty("map_editor_user_properties_editor_width", new Integer((int) bounds.getWidth()), true);
        userGlue.setUserProperty("map_editor_user_properties_editor_height", new Integer((int) bounds.getHeight()), true);

	dispose();
	System.exit(0);
    }
}
