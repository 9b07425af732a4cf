/*
 * Centered label that scrolls its text like a marquee: while the Swing timer runs, each tick moves
 * the first character to the end. start and stop only toggle the timer, and null or empty text is
 * left alone.
 */
package com.velvedex.wave.uicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class NCWScrollLabel extends JLabel {

	protected int _speed = 200;

	public int MIN_SPEED = 50;

	Timer _marquee = null;

	public NCWScrollLabel() {
		setHorizontalAlignment(JLabel.CENTER);
		_marquee = new Timer(_speed, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String text = NCWScrollLabel.this.getText();
				if (text == null || text.length() == 0) return;
				char firstChar = text.charAt(0);
				// Rotates the text one place, e.g. "abc" becomes "bca".
				String newText = text.substring(1, text.length()) + firstChar;
				NCWScrollLabel.this.setText(newText);
			}
		});

	}

	public void setSpeed(int speed) {
		// Speeds at or below MIN_SPEED are ignored.
		if (speed > MIN_SPEED) _speed = speed;
	}

	public void start() {
		if (!_marquee.isRunning()) _marquee.start();
	}

	public void stop() {
		if (_marquee.isRunning()) _marquee.stop();
	}

	public void setText(String txt) {
		super.setText(txt);
	}
}
