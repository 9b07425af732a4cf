/*
 * Swing menu item that can carry an NCWMenuItemData payload; when assertions are enabled,
 * putMenuItemData rejects null and getMenuItemData requires a prior put.
 */
package com.velvedex.ncw.applet.ael;

import javax.swing.JMenuItem;

public class NCWMenuItem extends JMenuItem
{

	static Class ncwMenuItemClass;
	private NCWMenuItemData _data;

	public NCWMenuItem(String text) {
		super(text);
	}

	public NCWMenuItem(String text, int mnemonic) {
		super(text, mnemonic);
	}

	/**
	 * associates some extra information with this menu item for convenience.
	 */
	public void putMenuItemData(NCWMenuItemData data) {
		assert data != null : "data must not be null!";
		_data = data;
	}

	public NCWMenuItemData getMenuItemData() {
		assert _data != null != false : "_data has not been set!";
		return _data;
	}

	static Class loadClass(String className) {


		try {
			return Class.forName(className);

		} catch (ClassNotFoundException e) {


			// Rethrows a missing class as an unchecked NoClassDefFoundError, keeping the
			// ClassNotFoundException as its cause.
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}
	}
}
