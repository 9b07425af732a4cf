/*
 * Menu whose setEnabled also enables or disables every item beneath it, plus static helpers for
 * other menus. createMenuItem builds an item of a chosen kind. enableMenu and enablePopupMenu
 * toggle whole menu trees but leave items with exempt action commands alone. adjustSubMenuSizes
 * splits long submenus into ranged groups. The enabling helpers share enableComponents, which
 * recurses into nested menus.
 */
package com.velvedex.wave.uicomponents;

import com.velvedex.ncw.applet.ael.NCWMenuItem;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class SmartMenu extends JMenu {

	public static final int CHECKBOX_MENUITEM = 1;

	public static final int RADIOBUTTON_MENUITEM = 2;

	public static final int NCWMENUITEM = 3;

	public SmartMenu(String label) {
		super(label);
	}

	/**
	 * Types other than the three constants yield a plain JMenuItem. selected is applied after the
	 * type branch, so it also decides a radio item's initial state. An accelerator key code of -1
	 * means no accelerator, and modifiers of -1 mean Ctrl; the keystroke is built to fire on key
	 * release.
	 */
	public static synchronized JMenuItem createMenuItem(String label, char mnemomic, Icon icon, String actionCommand, ActionListener listener, int type,
			boolean selected, int accelKeyCode, int accelModifiers) {
		JMenuItem item = null;
		if (type == CHECKBOX_MENUITEM) {
			item = new JCheckBoxMenuItem(label);
		} else if (type == RADIOBUTTON_MENUITEM) {
			item = new JRadioButtonMenuItem(label);
			item.setSelected(false);
		} else if (type == NCWMENUITEM)
			item = new NCWMenuItem(label);
		else
			item = new JMenuItem(label);

		if (icon != null) item.setIcon(icon);
		item.setMnemonic(mnemomic);
		if (listener != null) item.addActionListener(listener);
		if (actionCommand != null) item.setActionCommand(actionCommand);
		item.setSelected(selected);
		if (accelKeyCode != -1) {
			accelModifiers = accelModifiers == -1 ? KeyEvent.CTRL_MASK : accelModifiers;
			item.setAccelerator(KeyStroke.getKeyStroke(accelKeyCode, accelModifiers, true));
		}
		return item;
	}

	public static void enableMenu(JMenu menu, boolean enable) {
		enableComponents(menu, enable, null);
	}

	public static void enableMenu(JMenu menu, boolean enable, String[] exemptActions) {
		enableComponents(menu, enable, exemptActions);
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		enableComponents(this, enable, null);
	}

	/**
	 * A null exempt list toggles every component. Otherwise, buttons whose action command is in
	 * the list keep their state, and components that are not buttons, such as separators, are
	 * always toggled.
	 */
	protected static void enableComponents(JMenu menu, boolean enable, String[] exemptActions) {
		if (menu == null) return;
		Component[] components = menu.getMenuComponents();

		for (int i = 0; i < components.length; i++) {
			Component c = components[i];
			if (exemptActions != null && c instanceof AbstractButton) {
				if (!componentContainsActionCommand((AbstractButton) c, exemptActions)) {
					c.setEnabled(enable);
				}
			} else
				c.setEnabled(enable);

			// Nested menus are visited even when they are exempt themselves, so their items still
			// follow the same rule.
			if (c instanceof JMenu) enableComponents((JMenu) c, enable, exemptActions);
		}
	}

	public static void enablePopupMenu(JPopupMenu menu, boolean enable) {
		enablePopupMenu(menu, enable, null);
	}

	public static void enablePopupMenu(JPopupMenu menu, boolean enable, String[] exemptActions) {
		if (menu == null) return;
		// Popup menus expose their items through getSubElements rather than getMenuComponents;
		// nested JMenus then go through enableComponents.
		MenuElement[] elements = menu.getSubElements();

		for (int i = 0; i < elements.length; i++) {
			Component c = elements[i].getComponent();

			if ((c instanceof AbstractButton) && (exemptActions != null)) {
				if (!componentContainsActionCommand((AbstractButton) c, exemptActions)) {
					c.setEnabled(enable);
				}
			} else
				c.setEnabled(enable);

			if (c instanceof JMenu) enableComponents((JMenu) c, enable, exemptActions);
		}
	}

	protected static boolean componentContainsActionCommand(AbstractButton btn, String[] actionCommands) {
		// Matching uses equals on each listed command, so it is exact and case-sensitive.
		if (btn == null || actionCommands == null) return false;
		String ac = btn.getActionCommand();
		for (int j = 0; j < actionCommands.length; j++)
			if (actionCommands[j].equals(ac)) return true;
		return false;
	}

	/**
	 * Only the direct child submenus of menu are split. Each is split into the fewest groups of at
	 * most maxItems, and each group goes into a new JLightWeightMenu labelled with the text of its
	 * first and last items. maxItems must be above zero, and every item of a split submenu must be
	 * an AbstractButton because the group's ends are cast. Example: 25 items with a maximum of 10
	 * make 3 groups of 9, 9 and 7.
	 */
	public static JMenu adjustSubMenuSizes(JMenu menu, int maxItems) {
		if (menu == null) return null;
		Component[] components = menu.getMenuComponents();

		for (int i = 0; i < components.length; i++) {
			Component c = components[i];
			if (c instanceof JMenu) {
				JMenu subMenu = (JMenu) c;
				int numItems = subMenu.getItemCount();
				if (numItems > maxItems) {
					int numSubMenus = numItems / maxItems;
					if (numItems % maxItems > 0) numSubMenus++;
					Component[] subcontents = subMenu.getMenuComponents();
					int index = 0;
					for (int j = 0; j < numSubMenus; j++) {
						int numPerMenu = numItems / numSubMenus;
						if (numItems % numSubMenus > 0) numPerMenu++;
						AbstractButton firstComponent = (AbstractButton) subcontents[index];

						// The last group's end index is clamped to the final item.
						int secondComponentIndex = index + numPerMenu >= numItems ? numItems - 1 : index + numPerMenu - 1;
						AbstractButton secondComponent = (AbstractButton) subcontents[secondComponentIndex];
						String label = firstComponent.getText() + " ... " + secondComponent.getText();
						JMenu babysub = new JLightWeightMenu(label);
						int k = 0;
						while ((k < numPerMenu) && (index < numItems)) {
							// Adding an item to babysub moves it out of subMenu, so subMenu ends
							// up holding only the new group menus.
							babysub.add(subcontents[index]);
							index++;
							k++;
						}
						subMenu.add(babysub);
					}
				}
			}
		}
		return menu;
	}
}
