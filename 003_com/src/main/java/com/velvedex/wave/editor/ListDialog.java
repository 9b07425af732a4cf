/*
 * A modal single-choice list dialog kept in static fields. initialize builds it once. Each
 * showDialog then blocks until a button, a double-click or Enter calls choose, which stores the
 * pick in value and hides the dialog. Only one such dialog exists at a time, and a new initialize
 * replaces it.
 */
package com.velvedex.wave.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog that lets the user pick one value from a list: initialize sets it up once with
 * the values, title, label and the text of the choosing button; showDialog shows it and returns
 * the picked value, or null when the user cancels.
 */
public class ListDialog {
    private static JDialog dialog;
    private static JList list;
    private static String value;

    public static void initialize(Component comp, String[] possibleValues, String title,
                                  String labelText, String buttonText) {
        // Modal, so setVisible(true) in showDialog does not return until choose hides the dialog.
        dialog = new JDialog(JOptionPane.getFrameForComponent(comp), title, true);
        list = new JList(possibleValues);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click picks the clicked entry at once, like the choose button.
                if (e.getClickCount() == 2)
                    choose((String) list.getSelectedValue());
            }
        });

        JButton chooseButton = new JButton(buttonText);
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing selected this yields null, the same answer as Cancel.
                choose((String) list.getSelectedValue());
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose(null);
            }
        });
        // Pressing Enter in the dialog presses the choose button.
        dialog.getRootPane().setDefaultButton(chooseButton);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(chooseButton);
        buttons.add(cancelButton);

        JPanel pane = new JPanel(new BorderLayout(5, 5));
        pane.add(new JLabel(labelText), BorderLayout.NORTH);
        pane.add(new JScrollPane(list), BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(pane);
        dialog.setSize(300, 250);
    }

    /**
     * Needs initialize to have run first, or list and dialog are still null.
     */
    public static String showDialog(Component comp, String initialValue) {
        // Cleared so that closing the window, which only hides the dialog, returns null instead of
        // the previous pick.
        value = null;
        list.setSelectedValue(initialValue, true);
        dialog.setLocationRelativeTo(comp);
        dialog.setVisible(true);
        return value;
    }

    private static void choose(String picked) {
        value = picked;
        dialog.setVisible(false);
    }
}
