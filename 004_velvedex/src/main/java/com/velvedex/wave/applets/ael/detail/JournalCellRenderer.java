package com.velvedex.wave.applets.ael.detail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Renders a journal entry as an iconed title with the body indented below; a value without a
 * newline is shown as a single plain line. Values must be Strings.
 */
public class JournalCellRenderer
		implements ListCellRenderer
{

	/**
	 * An icon to display next to a journal entry title
	 */
	protected ImageIcon _infoIcon;

	/**
	 * Label to display the string in.
	 */
	protected JLabel _label;

	/**
	 * The standard background colour for all opaque components in this cell
	 */
	protected Color _standardBgColor = (Color) UIManager.get("Label.background");

	/**
	 * Text area to use when displaying the body text of a journal entry
	 */
	protected JTextArea _bodyField;

	/**
	 * Insets to use around the body text of a journal entry
	 */
	protected Insets _insets;

	public JournalCellRenderer()
	{
		// Loaded without a guard, so a missing resource fails construction.
		_infoIcon = new ImageIcon(getClass().getResource("Information16.gif"));

		_label = new JLabel();
		_label.setOpaque(true);
		_label.setAlignmentX(Component.LEFT_ALIGNMENT);
		_label.setForeground(Color.black);

		_bodyField = new JTextArea();
		_bodyField.setBorder(null);
		_bodyField.setOpaque(true);
		_bodyField.setEditable(false);

		// Top 0, left 20, bottom 5, right 15: indents the body beneath the title and icon.
		_insets = new Insets(0, 20, 5, 15);

	}


	public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// A fresh panel per call, while the label and text area are shared across cells; each
		// branch resets the label's icon and background for that reason.
		JPanel panel = new JPanel();
		// One-pixel bottom line separates consecutive entries.
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, _standardBgColor));
		panel.setLayout(new BorderLayout());
		Color bgColor = isSelected
				? _standardBgColor
				: Color.white;

		/*
		 * Separate the Journal title from the body
		 */
		int newlineIndex = ((String) value).indexOf("\n");
		if (newlineIndex != -1)
		{
			_bodyField.setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.setBackground(bgColor);
			_bodyField.setBackground(bgColor);
			_label.setBackground(bgColor);

			/* extract the Title and body text
			 */
			String title = ((String) value).substring(0, newlineIndex);
			// Everything after the first newline is body, so later newlines stay within the body
			// text.
			String body = ((String) value).substring(newlineIndex + 1);

			_label.setText(title);
			_label.setIcon(_infoIcon);
			panel.add(_label, BorderLayout.NORTH);

			_bodyField.setText(body);

			JPanel bodyPanel = new JPanel(new BorderLayout());
			bodyPanel.setBackground(bgColor);
			bodyPanel.setBorder(new EmptyBorder(_insets));
			bodyPanel.add(_bodyField, BorderLayout.SOUTH);
			bodyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			panel.add(bodyPanel, BorderLayout.CENTER);
		}
		else
		{
			// Simple Line
			panel.setBackground(_standardBgColor);
			_label.setBackground(_standardBgColor);
			_label.setIcon(null);
			_label.setText((String) value);

			panel.add(_label);
		}

		return panel;
	}
}
