/*
 * Wraps the caller's Color array, indexed by state; getColor logs and returns light gray on any
 * lookup failure, while setColor throws instead.
 */
package com.velvedex.wave.applets.ael.data;

import java.awt.Color;

public class ColorList {

	Color[] _colors;

	public ColorList(Color[] colors) {
		_colors = colors;
	}
	
	public synchronized Color getColor(int index) {
		try {
			return _colors[index];
		} catch (Exception e) {
			System.err.println("ColorState.getColor() no Color found " + index);
			return Color.lightGray;
		}
	}

	public void setColor(int index, Color val) throws IndexOutOfBoundsException {
		_colors[index] = val;
	}
}
