/*
 * Frame that can flash its title: a Swing timer toggles between no title and the stored title on
 * each tick.
 */
package com.velvedex.wave.uicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.Timer;

public class SmartFrame extends JFrame implements ActionListener {

	protected Timer _timer;

	protected boolean _flashOn = false;

	protected String _title;

	public SmartFrame(String title) {
		super(title);
		_title = title;
	}

	public void flashTitleBar(int time) {
		if (_title == null) return;
		// Delays under 300 ms become 500. The timer is created only once, so later calls keep the
		// first delay.
		time = time < 300 ? 500 : time;
		if (_timer == null) _timer = new Timer(time, this);
		_timer.start();
	}

	public void actionPerformed(ActionEvent ae) {
		_flashOn = !_flashOn;
		if (_flashOn)
			setTitle(null);
		else
			setTitle(_title);

		// Any tick while the frame is in the NORMAL state stops the timer and restores the title,
		// so the flashing lasts only while the frame is iconified.
		if (getState() == NORMAL && _timer != null) {
			_timer.stop();
			setTitle(_title);
		}

	}

}
