/*
 * Paints each positive count as a colour band from left to right. Each band starts where the
 * previous one started, moved right by that band's share of the summed positive counts times the
 * panel width. When every count is zero or negative, nothing is painted over the background.
 */
package com.velvedex.wave.uicomponents.meter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Meter that paints the distribution as horizontal bands, each as wide as its share of the total.
 */
public class LavaLamp extends DistributionMeter {
	public void paintComponent( Graphics g) {
		super.paintComponent( g);

		if ( _values == null)
			return;

		Rectangle bounds = getBounds(), rObjArea = new Rectangle( bounds);

		rObjArea.y = 0;
		rObjArea.x = 0;

		long sum = 0;

		for ( int i = 0; i < _values.length; i++) {
			if ( _values[i] > 0)
				sum += _values[i];
		}

		if ( _values.length > 0) {
			int width = rObjArea.width, height = rObjArea.height;

			Color cRef;

			for ( int i = 0; i < _values.length; i++) {
				if ( _values[i] > 0) {
					cRef = getValueColor( i);

					g.setColor( cRef);

					// Each band is filled to the right edge, and the next band paints over its
					// tail, so rounding gaps never show.
					rObjArea.width = bounds.width - rObjArea.x;

					g.fillRect( rObjArea.x, rObjArea.y, rObjArea.width, rObjArea.height);

					// With width 100 and counts 1 and 3, the sum is 4, so the second band starts
					// at 100*1/4 = 25.
					rObjArea.x = (int)(rObjArea.x + (width * _values[i])/sum);
				}
			}
		}
		else {
			g.setColor( Color.lightGray);

			g.fillRect( rObjArea.x, rObjArea.y, rObjArea.width, rObjArea.height);

		}
	}
}
