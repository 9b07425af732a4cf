/*
 * Wraps a JList in a bevelled scroll pane with a 10-pixel margin and draws each entry with
 * JournalCellRenderer. Callers can swap in a different journal model at any time through setModel,
 * which also re-lays out the panel.
 */
package com.velvedex.wave.applets.ael.detail;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

/**
 * Panel that shows journal entries in a scrolling list.
 */
public class JournalPanel extends JPanel {
	ListModel _source;

	JList _list;

	public JournalPanel(ListModel source) {
		super(new BorderLayout());
		// initPanel must run before setModel, because setModel uses _list and _list is only
		// created in initPanel.
		this.initPanel();
		this.setModel(source);
	}

	protected void initPanel() {
		this.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		this._list = new JList();

		if (this._source != null) {
			this._list.setModel(this._source);
		}

		this._list.setCellRenderer(new JournalCellRenderer());
		JScrollPane scrollPane = new JScrollPane(this._list);
		scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		this.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Convenience method for setting the model for journal data.
	 * 
	 */
	public void setModel(ListModel source) {
		this._source = source;
		this._list.setModel(this._source);
		this.doLayout();
	}
}
