/*
 * Lets the user pick a color either by typing a name or by opening a color chooser dialog from a
 * swatch button, and keeps a VisualColor as the current value. Pressing Enter parses the typed
 * text. The button shows a reused JColorChooser in an OK/Cancel dialog and, on OK, stores the
 * chosen color and its name. Both paths, and setColor, finish by updating the button's
 * ColoredSquare icon from the current color. Action listeners are notified only on Enter or on an
 * accepted dialog, never by setColor.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.VisualColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A component for picking colors.  A textbox with action listener
 * support and a button that opens a color picker dialog.
 */

public class VisualColorField extends JPanel implements ActionListener
{
    /**
     * Shared by all instances and fetched lazily by the first constructor call.
     */
    protected static NCWTranslator translator = null;

    VisualColor _color;
    JTextField _text;
    JButton _launchColorPicker;
    JLabel _colorSquare;
    /**
     * Icon drawn on the launch button; its color is updated in place whenever _color changes.
     */
    ColoredSquare _colorBox;
    Vector _actionListeners;
    /**
     * Built once in the constructor and reused for every dialog; each launch first sets it to the
     * current color.
     */
    JColorChooser _colorChooser;
    PreviewPanel _pp;
    ColorSelectionModel _csm;

    /**
     * A fixed-size Icon that fills a raised 3D rectangle with one mutable color; the default size
     * is 16 x 16.
     */
    class ColoredSquare implements Icon
    {
        Color color;
        int _h, _w;

        public ColoredSquare(Color c)
        {
            color = c;
            _h = 16;
            _w = 16;
        }

        public ColoredSquare(Color c, int w, int h)
        {
            color = c;
            _h = h;
            _w = w;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Color oldColor = g.getColor();
            g.setColor(color);
            g.fill3DRect(x, y, getIconWidth(), getIconHeight(), true);
            // Restoring the caller's color leaves the Graphics unchanged for later painting.
            g.setColor(oldColor);
        }

        public void setColor(Color c)
        {
            color = c;
        }

        public int getIconWidth()
        {
            return _w;
        }

        public int getIconHeight()
        {
            return _h;
        }

    }

    public VisualColorField(String label)
    {
        super(new BorderLayout(5, 0));

        if (translator == null)
            translator = TranslatorManager.getInstance().getTranslator();

        _actionListeners = new Vector();
        _colorBox = new ColoredSquare(Color.black);
        // The static translators are set before VisualColor and CustomColorPanel are constructed,
        // so the initial black name and the panel's strings come out translated.
        VisualColor.translator = translator;
        _color = new VisualColor(translator.str("black", "black"));
        _text = new JTextField();
        Dimension size = new Dimension(100, 25);
        _text.setPreferredSize(size);
        _text.setMinimumSize(size);
        // The label argument is used as the initial text, not as a caption.
        _text.setText(label);
        _text.addActionListener(this);
        // The 18 x 15 size is forced through the minimum, preferred, actual and maximum sizes so
        // the layout cannot stretch the button.
        Dimension d = new Dimension(18, 15);

        _launchColorPicker = new JButton();
        _launchColorPicker.setIcon(_colorBox);
        _launchColorPicker.setMinimumSize(d);
        _launchColorPicker.setPreferredSize(d);
        _launchColorPicker.setSize(d);
        _launchColorPicker.setMaximumSize(d);
        _launchColorPicker.setToolTipText(translator.str("visualcolorfield.openacolorpicker", "Open a color picker"));
        _launchColorPicker.addActionListener(this);

        _colorSquare = new JLabel("");
        _colorSquare.setIcon(_colorBox = new ColoredSquare(Color.black));

        add(_text, BorderLayout.CENTER);
        add(_launchColorPicker, BorderLayout.EAST);

        CustomColorPanel.translator = translator;
        _colorChooser = new CustomColorPanel();
        _csm = _colorChooser.getSelectionModel();
        // The preview panel reads the chooser's selection model; it is connected as a change
        // listener only while the dialog is open.
        _pp = new PreviewPanel(_csm);
        _colorChooser.setPreviewPanel(_pp);
    }

    /**
     * Only a Color, a String or a VisualColor updates the value. Any other object, including null,
     * keeps the current color but still rewrites the text and icon from it.
     */
    public void setColor(Object o)
    {
        if (o instanceof Color)
        {
            _color = new VisualColor((Color) o);
        }

        else if (o instanceof String)
        {
            _color = VisualColor.parseColorString((String) o);
        }

        else if (o instanceof VisualColor)
        {
            _color = (VisualColor) o;
        }

        _text.setText(VisualColor.getColorName(_color));
        _colorBox.setColor(_color.getColor());
        _launchColorPicker.setIcon(_colorBox);
    }

    /**
     * Enables or disables only the two child components; the panel's own enabled state is not
     * changed.
     */
    public void setEnabled(boolean f)
    {
        _launchColorPicker.setEnabled(f);
        _text.setEnabled(f);
    }

    public VisualColor getColor()
    {
        return _color;
    }

    public void addActionListener(ActionListener ae)
    {
        _actionListeners.addElement(ae);
    }

    public void removeActionListener(ActionListener ae)
    {
        _actionListeners.removeElement(ae);
    }

    public void fireActionEvent()
    {
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Color Changed");

        // Listeners run in reverse registration order, last added first. Walking the indexes
        // downward also means a listener that removes itself does not cause the others to be
        // skipped.
        for (int i = _actionListeners.size() - 1; i >= 0; i--)
        {
            ((ActionListener) _actionListeners.elementAt(i)).actionPerformed(ae);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == _text)
        {
            _color = VisualColor.parseColorString(_text.getText());
            _launchColorPicker.repaint();
            fireActionEvent();
        }

        else if (ae.getSource() == _launchColorPicker)
        {
            // Attaching the listener before setColor lets the preview swatch follow the initial
            // color and every change made while the dialog is open.
            _csm.addChangeListener(_pp);
            _colorChooser.setColor(_color.getColor());
            int result = JOptionPane.showConfirmDialog(this, _colorChooser, translator.str("actionperformed.selectacolor", "Select a Color"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (result == JOptionPane.OK_OPTION)
            {
                _color = new VisualColor(_colorChooser.getColor());
                _text.setText(VisualColor.getColorName(_color));
                fireActionEvent();
            }

            // The listener is detached whether the user chose OK or Cancel, so later model changes
            // outside the dialog do not reach the preview.
            _csm.removeChangeListener(_pp);
        }

        // This runs for either source, so the swatch is refreshed even after a cancelled dialog.
        _colorBox.setColor(_color.getColor());
        _launchColorPicker.setIcon(_colorBox);
    }

    /**
     * Preview shown inside the chooser: a 64 x 32 swatch, white at first, that tracks the
     * selection model.
     */
    class PreviewPanel extends JPanel implements PropertyChangeListener, ChangeListener
    {
        Color _color = Color.white;
        ColorSelectionModel _colorModel;
        ColoredSquare _colorPreview;
        JLabel _holder;

        public PreviewPanel(ColorSelectionModel csm)
        {
            _colorModel = csm;
            _colorPreview = new ColoredSquare(_color, 64, 32);
            add(_holder = new JLabel(_colorPreview));
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            // Reacts only to preview-panel property events whose new value is a Color, and then
            // updates just the stored color, not the swatch.
            if (evt.getPropertyName().equals(JColorChooser.PREVIEW_PANEL_PROPERTY))
            {
                Object o = evt.getNewValue();

                if (o instanceof Color)
                {
                    _color = (Color) o;
                    repaint(10);
                }
            }
        }

        public void stateChanged(javax.swing.event.ChangeEvent ce)
        {
            _color = _colorModel.getSelectedColor();
            _colorPreview.setColor(_color);

            // repaint(10) asks Swing to repaint within 10 ms.
            repaint(10);
        }

    }
}
