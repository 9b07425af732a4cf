/*
 * Shows a modal "about" dialog that stacks an optional framed icon above a read-only scrolling
 * text area. The text is the caller's about string, a header, and then every Java system property,
 * sorted by name, one "name:value" pair per line. The dialog is built fresh on each call and holds
 * no state between calls.
 */
package com.velvedex.wave.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutDetails {

        public static void show(Component parent, String title, String aboutString, Icon icon) {
                JPanel mainPane = new JPanel();
                mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

                JTextArea propsPanel = new JTextArea();
                JScrollPane scrollPane = new JScrollPane(propsPanel);
                // Setting both the preferred and the minimum size keeps the vertical BoxLayout
                // from shrinking the text area below 350 by 300.
                Dimension size = new Dimension(350, 300);
                scrollPane.setPreferredSize(size);
                scrollPane.setMinimumSize(size);

                if (icon != null)
                {
                        JPanel logoPane = new JPanel(new BorderLayout());
                        JLabel label = new JLabel(icon);
                        label.setAlignmentX(0.0f);
                        try
                        {
                                Icon ic = label.getIcon();
                                // Adds a 10-pixel margin to each dimension, so a 32x32 icon gets a
                                // 42x42 label; if reading the icon's size throws, the label keeps
                                // its default size.
                                label.setPreferredSize(new Dimension(ic.getIconWidth() + 10, ic.getIconHeight() + 10));
                        } catch (Exception ex)
                        {
                        }
                        logoPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
                        logoPane.add("Center", label);
                        mainPane.add(logoPane);
                        mainPane.add(Box.createVerticalStrut(7));

                }

                Properties props = System.getProperties();
                Enumeration e = props.propertyNames();

                Vector propertyNames = new Vector(20);
                // String concatenation turns a null aboutString into the text "null".
                StringBuffer sb = new StringBuffer(aboutString + "\n\n\n***** Java System Properties *****");

                while (e.hasMoreElements())
                        propertyNames.add(e.nextElement());

                // Sorting the names lists the properties alphabetically rather than in hash order.
                Collections.sort(propertyNames);

                for (int i = 0; i < propertyNames.size(); i++)
                {
                        String prop = (String) propertyNames.get(i);
                        sb.append("\n");
                        sb.append(prop);
                        sb.append(":");
                        sb.append(System.getProperty(prop));
                }

                propsPanel.setText(sb.toString());
                // Moving the caret to the start makes the scroll pane open at the top, on the
                // about text.
                propsPanel.setCaretPosition(0);
                propsPanel.setEditable(false);
                propsPanel.setLineWrap(false);
                mainPane.add(scrollPane);
                // Blocks until the user closes the dialog.
                JOptionPane.showMessageDialog(parent, mainPane, title, JOptionPane.PLAIN_MESSAGE);

        }



}
