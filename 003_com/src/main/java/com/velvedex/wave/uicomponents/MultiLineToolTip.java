/*
 * Tooltip that installs a MultiLineToolTipUI delegate when it is constructed.
 */
package com.velvedex.wave.uicomponents;

import javax.swing.JToolTip;

public class MultiLineToolTip extends JToolTip {

	public MultiLineToolTip() {
		setUI(new MultiLineToolTipUI());
	}
}
