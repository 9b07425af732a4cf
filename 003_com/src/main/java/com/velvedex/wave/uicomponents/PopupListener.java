/*
 * Mouse listener that shows a popup menu on the platform's popup trigger. It checks both press and
 * release because platforms differ on which of the two is the trigger.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PopupListener extends MouseAdapter {

	protected JPopupMenu _menu;

	public PopupListener(JPopupMenu menu) {
		_menu = menu;
	}

	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	protected void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && _menu != null) {

			int x = e.getX();
			int y = e.getY();
			Dimension dimScreen = _menu.getToolkit().getScreenSize();
			Dimension popupSize = _menu.getSize();
			// A menu that has not been sized yet is assumed to be 100 by 250 pixels.
			if (popupSize.width == 0) popupSize.width = 100;
			if (popupSize.height == 0) popupSize.height = 250;
			Point clickPoint = new Point(x, y);
			SwingUtilities.convertPointToScreen(clickPoint, e.getComponent());

			// If the menu would run past the screen's right or bottom edge, it opens to the left
			// of or above the click instead. E.g. a click at screen x 1850 on a 1920-wide screen
			// with a 100-wide menu shifts x back by 100.
			if (clickPoint.getX() + popupSize.getWidth() > dimScreen.getWidth()) {
				x -= popupSize.getWidth();
			}
			if (clickPoint.getY() + popupSize.getHeight() > dimScreen.getHeight()) {
				y -= popupSize.getHeight();
			}
			_menu.show(e.getComponent(), x, y);
		}
	}
}
