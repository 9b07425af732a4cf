package com.velvedex.wave.editor;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Single shared status bar. The static setters do nothing until getStatusBar has created it.
 */
public class MapStatusBar extends JPanel {

    /** Holds a reference to the status bar */
    private static MapStatusBar __statusBar = null;
    
    private static final String secureImage = "secure.gif";
    private static final String unsecureImage = "unsecure.gif";
    
    /** Holds a reference to the label that shows the status text */
    private JLabel statusText;
    
    /** Creates a new instance of MapStatusBar */
    private MapStatusBar() {
        super(new BorderLayout(0,0));
        
        setOpaque(false);
        setBorder(new EtchedBorder());
        
        statusText = new JLabel();
        statusText.setOpaque(false);
        statusText.setBorder(new EtchedBorder());
        // A single space stands for "empty", and clearStatusBar compares against it. An empty
        // string would change the label's layout height.
        statusText.setText(" ");
        
        add(statusText, BorderLayout.CENTER);
        
        try {
            ImageIcon icon;
            // The icon shows whether the server connection is secure. Without the icon, the bar
            // still works.
            if (!StandardCommunication.isSecure()) {
                icon = new ImageIcon(this.getClass().getResource("icons/" + unsecureImage));
            } else {
                icon = new ImageIcon(this.getClass().getResource("icons/" + secureImage));
            }
            
            add(new JLabel(icon), BorderLayout.WEST);
        } catch (Exception ex) {
            System.err.println("MapStatusBar() failed to load icon.");
        }            
    }
    
    /**
     * Set the text displayed in the status bar
     */
    public void setText(String text) {
        statusText.setText(text);
    }
    
    /**
     * What text is in the status bar
     */
    public String getText() {
        return statusText.getText();
    }

    /**
     * Get the single instance of the status bar
     */
    public static JComponent getStatusBar() {
        if (__statusBar == null) {
            __statusBar = new MapStatusBar();
        }
        return __statusBar;
    }
    
    /**
     * Push some text into the status bar
     */
    public static void setStatusBar(String text) {
        if (__statusBar == null) return;
        // Skips setText when the text is unchanged, so mouse moves do not relabel repeatedly. A
        // null text throws here.
        if (!__statusBar.getText().equals(text)) __statusBar.setText(text);
    }


    /**
     * Clear the status bar
     */
    public static void clearStatusBar() {
        if (__statusBar == null) return;
        if (!__statusBar.getText().equals(" ")) __statusBar.setText(" ");
    }
}
