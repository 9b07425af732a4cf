/*
 * Extends the standard Swing color chooser with two extra tabs: one picks among six severity
 * colors with toggle buttons, the other picks a gray shade from a 0–255 slider. Both tabs write
 * into the chooser's shared color selection model and reread it in updateChooser, so a pick in one
 * tab shows in the rest. The first constructor fills a static translator, which every label and
 * tab name below then reads.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.Severity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CustomColorPanel extends JColorChooser {

    /**
     * Static, so it is looked up once and shared by every chooser instance.
     */
    static NCWTranslator translator = null;

    public CustomColorPanel() {
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }

        // addChooserPanel appends, so these tabs follow the default ones, severity before gray.
        addChooserPanel(new SeverityPanel());
        addChooserPanel(new GrayPanel());
    }

    public class GrayPanel extends AbstractColorChooserPanel implements ChangeListener {

        JSlider _graySlider;

        JTextField _tf;

        /**
         * Set by updateChooser so the slider's own change event doesn't write back into the model.
         */
        boolean suspend = false;

        public GrayPanel() {
            _graySlider = new JSlider(0, 255, 0);
            // Major ticks every 85 label 0, 85, 170 and 255; minor ticks every 17 split the range
            // into 15 steps.
            _graySlider.setMajorTickSpacing(85);
            _graySlider.setMinorTickSpacing(17);
            _graySlider.setPaintTicks(true);
            _graySlider.setPaintLabels(true);
            _graySlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    if(!suspend) {
                        JSlider s = (JSlider) ce.getSource();
                        int c = s.getValue();
                        // Equal channels give a gray, e.g. value 128 selects (128,128,128).
                        getColorSelectionModel().setSelectedColor(new Color(c, c, c));
                    }else{
						// The flag is cleared by the first event it suppresses, and again by
						// updateChooser once setValue returns, in case no event fired.
						suspend = false;
					}
                }
            });

            _tf = new JTextField(4);
        }

        /**
         * Left empty; the slider reports through the anonymous listener above.
         */
        public void stateChanged(ChangeEvent ce) {
        }

        public void updateChooser() {
            Color c = getColorFromModel();
            // Integer mean truncates, e.g. pure red (255,0,0) puts the slider at 85 while the
            // model stays red until the slider is moved.
            int average = (c.getBlue() + c.getGreen() + c.getRed()) / 3;
            // Without this, showing a colored selection would replace it in the model with its
            // gray average.
            suspend = true;
            _graySlider.setValue(average);
            suspend = false;
        }

        protected void buildChooser() {
            removeAll();
            setLayout(new GridLayout(0, 1));
            JPanel p = new JPanel(new BorderLayout());
            String grayScale = translator.str("buildChooser.grayscale"	, "Gray Scale");
            p.add(new JLabel(grayScale), BorderLayout.WEST);
            p.add(_graySlider, BorderLayout.CENTER);
            add(p);
        }

        public String getDisplayName() {
            String grayScale = translator.str("buildChooser.grayscale"	, "Gray Scale");
            return grayScale;
        }

        public Icon getSmallDisplayIcon() {
            return null;
        }

        public Icon getLargeDisplayIcon() {
            return null;
        }
    }

    public class SeverityPanel extends AbstractColorChooserPanel implements ActionListener {

        ButtonGroup _bg;

        JToggleButton[] _buttons;

        JToggleButton   _blank = new JToggleButton();

        public SeverityPanel() {
            setLayout(new GridLayout(0, 1));

            JPanel q = new JPanel(new GridLayout(0, 1));
            _bg = new ButtonGroup();
            // Six buttons for severity indices 0 to 5, the values passed to Severity.toColor and
            // toString.
            _buttons = new JToggleButton[6];
            // The hidden blank button lets the group show no visible selection when the color
            // matches no severity.
            _bg.add(_blank);
            for(int i = 0; i < 6; i++) {
                JToggleButton b = buildButton(i, _bg);
                _buttons[i] = b;
                q.add(b);
            }
            add(new JScrollPane(q));
        }

        public void updateChooser() {
            Color c = getColorFromModel();
            // Clears the visible choice first, so a color with no severity match leaves every
            // shown button off.
            _bg.setSelected(_blank.getModel(), true);
            for(int i = 0; i < 6; i++) {
                if(c.equals(Severity.toColor(i))) {
                    _bg.setSelected(_buttons[i].getModel(), true);
                    return;
                }
            }
        }

        protected void buildChooser() {
            // the components are built in the constructor
        }

        private JToggleButton buildButton(int n, ButtonGroup bg) {
            // The translation key is "buildchooser." plus the severity name, with the name itself
            // as fallback text.
            JToggleButton b = new JToggleButton(translator.str("buildchooser."+ Severity.toString(n), Severity.toString(n)), new ColoredSquare(Severity.toColor(n)));
            b.setHorizontalAlignment(SwingConstants.LEFT);
            // The index travels as the action command and is parsed back in actionPerformed.
            b.setActionCommand(Integer.toString(n));
            b.addActionListener(this);
            bg.add(b);
            return b;
        }

        public void actionPerformed(ActionEvent ae) {
            int i = 0;
            try {
                // On a non-numeric command i stays 0, so severity 0's color is chosen.
                i = Integer.parseInt(ae.getActionCommand());
            }catch(NumberFormatException nfe) {}
            getColorSelectionModel().setSelectedColor(Severity.toColor(i));
        }

        public String getDisplayName() {
            String severity = translator.str("buildChooser.severity"	, "Severity");
            return severity;
        }

        public Icon getSmallDisplayIcon() {
            return null;
        }

        public Icon getLargeDisplayIcon() {
            return null;
        }

        class ColoredSquare implements Icon {

            Color color;

            public ColoredSquare(Color c) {
                color = c;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Restores the caller's color afterwards so later painting with this Graphics is
                // unaffected.
                Color oldColor = g.getColor();
                g.setColor(color);
                // Fills the full 16 by 16 icon area as a raised 3D square.
                g.fill3DRect(x, y, getIconWidth(), getIconHeight(), true);
                g.setColor(oldColor);
            }

            public void setColor(Color c) {
                color = c;
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }
        }


    }
}
