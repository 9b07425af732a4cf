/*
 * Small frame with a heading label, a message line and a 0 to 100 progress bar. It packs, is
 * passed to CenterParc.centerOnScreen and becomes visible as soon as it is constructed. Both
 * updateBar methods hand their changes to the event dispatch thread with invokeAndWait and block
 * until the changes are applied, so they are meant to be called from a worker thread. Exceptions
 * from the wait are swallowed.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressWindow extends JFrame {

	protected static final int MIN = 0;

	protected static final int MAX = 100;

	protected JLabel _messageLabel;

	protected JProgressBar _pBar;

	public ProgressWindow(String windowtitle, String label) {
		super(windowtitle);
		int pad = 5;
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		mainPane.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));

		_pBar = new JProgressBar();
		_pBar.setMinimum(MIN);
		_pBar.setMaximum(MAX);

		JLabel mainLabel = new JLabel(label);
		mainLabel.setForeground(Color.black);
		_messageLabel = new JLabel();
		mainPane.add(mainLabel);
		mainPane.add(Box.createVerticalStrut(5));
		mainPane.add(_messageLabel);
		mainPane.add(Box.createVerticalStrut(7));
		mainPane.add(_pBar);
		mainPane.add(Box.createVerticalStrut(20));

		getContentPane().add(mainPane);
		pack();
		CenterParc.centerOnScreen(this);
		setVisible(true);
	}

	public void updateBar(int newValue, String message) {
		final int progressVal = newValue;
		final String progressMessage = message;
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					_pBar.setValue(progressVal);
					_messageLabel.setText(progressMessage);
				}
			});
		} catch (Exception e) {

		}

	}

	public void updateBar(String message) {
		int currentValue = _pBar.getValue();
		int maxValue = _pBar.getMaximum();
		int newValue = currentValue + 10;

		// Advances by 10 but stops one below the maximum, so 95 becomes 99 and the bar never
		// reaches 100 through this method.
		final int progressVal = newValue >= maxValue ? maxValue - 1 : newValue;
		final String progressMessage = message;
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					_pBar.setValue(progressVal);
					_messageLabel.setText(progressMessage);
				}
			});
		} catch (Exception e) {

		}
	}

}
