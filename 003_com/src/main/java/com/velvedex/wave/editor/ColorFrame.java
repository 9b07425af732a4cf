/*
 * Opens a window with a color chooser seeded from MapData's current color; every change made in
 * the chooser is written back with MapData.setColor and reported to the parent ChangeListener.
 * openColorFrame keeps at most one such window, and closeWindow clears that slot so a later call
 * can open a new one.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorFrame extends JFrame implements ActionListener, ChangeListener {
    protected static NCWTranslator translator = null;

    /**
     * While a frame is open, further calls do nothing, even when given a different parent.
     */
    public static void openColorFrame(ChangeListener parent) {
        if (__cf == null) {
            __cf = new ColorFrame(parent);
        }
    }

    private static ColorFrame 	__cf 		= null;
    private Container 			_content;
    private JButton 			_b;
    private JColorChooser 		_chooser;
    private DefaultColorSelectionModel _cm;
    private ChangeListener 		_parent;

    public ColorFrame(ChangeListener parent) {
        super("Active Color Picker");
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }

        _content = getContentPane();
        _parent = parent;
        _cm = new DefaultColorSelectionModel(MapData.getColor());
        // The model listener is added before _chooser is assigned below, which is why stateChanged
        // checks for a null chooser.
        _cm.addChangeListener(this);
        _content.add(_chooser = new JColorChooser(_cm), BorderLayout.CENTER);
        _content.add(_b = new JButton(translator.str("colorframe.dismiss", "Dismiss")), BorderLayout.SOUTH);
        _chooser.setPreviewPanel(null);
        _b.addActionListener(
        		new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                closeWindow() ;
            }
        }
        );
        addWindowListener(
        		new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                closeWindow() ;
            }
        }
        );
        pack() ;
        // The constructor shows the window itself, so callers need not call setVisible.
        setVisible(true);
    }

    public void closeWindow() {
        // Detached first so model changes after closing no longer reach MapData or the parent.
        _cm.removeChangeListener(this);
        setVisible(false);
        dispose() ;
        __cf = null ;
    }

    public void actionPerformed(ActionEvent ae) {
        MapData.setColor(_chooser.getColor()) ;
        ChangeEvent ce = new ChangeEvent(this) ;
        if(_parent != null)
            _parent.stateChanged(ce) ;
    }

    /**
     * The parent is told the change comes from this frame, not from the selection model.
     */
    public void stateChanged(ChangeEvent ce) {
        if(_chooser == null)
            return ;
        MapData.setColor(_chooser.getColor()) ;
        ChangeEvent c = new ChangeEvent(this) ;
        if(_parent != null)
            _parent.stateChanged(c) ;
    }
}
