/*
 * Uneditable combo box listing the four action labels. It converts short codes to labels when
 * selecting.
 */
package com.velvedex.wave.editor;

import javax.swing.JComboBox;

/**
*
*Selects the action to be performed.
*/
public class ActionSelector extends JComboBox {
	protected String[] COMBO_OPTIONS =
		{
			"Open URL",
			"Active Event List (AEL)",
			"Lightweight Event List (LEL)",
			"Event Table (TableView)"
			};

	public ActionSelector(String text) {
		setEditable(false);
		for(int i = 0; i < COMBO_OPTIONS.length; i++) {
			addItem(COMBO_OPTIONS[i]);
		}
		setText(text);
	}


	protected void fireActionEvent() {
		super.fireActionEvent();
	}


	/**
	 * The codes "table", "go" and "ael" map to their labels, and any other text is used as given.
	 * A text that is not in the list leaves the selection unchanged, because the box is
	 * uneditable.
	 */
	public void setText(String text) {
		if("table".equals(text)) {
			text = "Event Table (TableView)";
		} else if("go".equals(text)) {
			text = "Open URL";
		} else if("ael".equals(text)) {
			text = "Active Event List (AEL)";
		}
		setSelectedItem(text);
	}



	public String getText() {
		return (String) getSelectedItem();
	}
}
