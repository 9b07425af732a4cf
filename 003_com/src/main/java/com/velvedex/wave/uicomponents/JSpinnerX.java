/*
 * A numeric spinner made of a text field and two stacked arrow buttons, kept in step with a
 * SpinModel. When the model changes, stateChanged rewrites the field. Each edit in the field is
 * parsed, range-checked and pushed back into the model, and _supressUpdate stops the model's echo
 * from rewriting the text during that edit. Holding an arrow starts a Counter thread that queues
 * steps on the event thread until the button is released. Accepted edits and Enter fire an
 * "UPDATE" action to this component's own listeners, and focus changes in the field are re-fired
 * with the panel as source.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.Document;

/**
 * The panel is its own listener for the field, the document, the model and both arrows, so every
 * handler shares the fields below.
 */
public class JSpinnerX extends JPanel implements ChangeListener, MouseListener, KeyListener, ActionListener, FocusListener, DocumentListener {

	JPanel buttonPanel;

	BasicArrowButton up;

	BasicArrowButton down;

	SpinModel dataModel;

	JTextField display;

	/**
	 * The Counter running while an arrow is held, or null when none is; mousePressed refuses to
	 * start a second one while it is set.
	 */
	Counter counter;

	/**
	 * Both listener lists are walked from last to first, so the most recently added listener is
	 * told first.
	 */
	Vector focusListeners = new Vector();

	Vector actionListeners = new Vector();

	// 0 turns off the facility.
	int jumpT; // when 'fore' is pressed, if the count exceeds jumpT then the
	// JumpIncrement in SpinModel is used.

	int pause; // the intra-step pause of the counter

	boolean _enabled;

	// Have to be careful in updating this from DocumentListener methods.
	// Keeps the spatially separate parts of the component updated.
	boolean _supressUpdate = false;

	/**
	 * Prefixes for the arrow tooltips; "volume" becomes "Increase volume" on the up arrow.
	 */
	protected static String _INCREASE = "Increase ";

	protected static String _DECREASE = "Decrease ";

	public JSpinnerX(SpinModel model) {
		this(model, 4);
	}

	public JSpinnerX(SpinModel model, int displayWidth) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		display = new JTextField(displayWidth);
		buttonPanel = new JPanel(new GridLayout(2, 1));
		up = new BasicArrowButton(BasicArrowButton.NORTH);
		down = new BasicArrowButton(BasicArrowButton.SOUTH);

		buttonPanel.add(up);
		buttonPanel.add(down);

		add(display);
		add(buttonPanel);

		display.addFocusListener(this);
		display.addActionListener(this);
		display.addKeyListener(this);

		// The document is built from the model's bounds and is listened to only after it is
		// installed.
		Document doc = new IntDocument(model.getMin(), model.getMax());
		display.setDocument(doc);
		doc.addDocumentListener(this);

		up.addMouseListener(this);
		down.addMouseListener(this);

		counter = null;

		Dimension d = display.getPreferredSize();
		Dimension e = up.getPreferredSize();
		// The buttons share one grid column, so the preferred width is the field plus one arrow's
		// width, at the field's height.
		Dimension mySize = new Dimension(d.width + e.width, d.height);
		this.setPreferredSize(mySize);
		this.setMinimumSize(mySize);

		jumpT = 0;
		pause = 30;

		// dataModel must be set before updateDisplay reads it. _enabled is still false during this
		// first setText, so the document events it causes return early in docChange and are
		// neither pushed back nor fired.
		dataModel = model;
		model.addChangeListener(this);
		updateDisplay();
		_enabled = true;
	}

	public Integer getValue() {
		return new Integer(dataModel.getValue());
	}

	public void setValue(int value) {
		dataModel.setValue(value);
	}

	public void setValue(Integer value) {
		dataModel.setValue(value.intValue());
	}

	public void addActionListener(ActionListener al) {
		if (actionListeners == null) actionListeners = new Vector();
		actionListeners.addElement(al);
	}

	public void removeActionListener(ActionListener al) {
		actionListeners.removeElement(al);
	}

	public void addFocusListener(FocusListener fl) {
		if (focusListeners == null) focusListeners = new Vector();
		focusListeners.addElement(fl);
	}

	public void removeFocusListener(FocusListener fl) {
		focusListeners.removeElement(fl);
	}

	protected void fireActionEvent() {
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "UPDATE");
		for (int i = actionListeners.size() - 1; i >= 0; i--) {
			ActionListener al = (ActionListener) actionListeners.elementAt(i);
			al.actionPerformed(ae);
		}
	}

	/**
	 * Focus listeners receive this panel as the source, not the inner text field.
	 */
	protected void fireFocusLost() {
		FocusEvent fe = new FocusEvent(this, FocusEvent.FOCUS_LOST);
		for (int i = focusListeners.size() - 1; i >= 0; i--) {
			FocusListener fl = (FocusListener) focusListeners.elementAt(i);
			fl.focusLost(fe);
		}
	}

	protected void fireFocusGained() {
		FocusEvent fe = new FocusEvent(this, FocusEvent.FOCUS_GAINED);
		for (int i = focusListeners.size() - 1; i >= 0; i--) {
			FocusListener fl = (FocusListener) focusListeners.elementAt(i);
			fl.focusGained(fe);
		}
	}

	/**
	 * Records the flag read by the input handlers and toggles all three children to match.
	 */
	public void setEnabled(boolean state) {
		_enabled = state;
		if (state) {
			up.setEnabled(true);
			down.setEnabled(true);
			display.setEnabled(true);
		} else {
			up.setEnabled(false);
			down.setEnabled(false);
			display.setEnabled(false);
		}
	}

	public void setJumpThreshold(int threshold) {
		// A threshold of zero or less is stored as 0, which makes mousePressed build counters that
		// never switch to jump steps.
		if (threshold > 0) {
			jumpT = threshold;
		} else {
			jumpT = 0;
		}
	}

	// Returns 0 if not in use.  Otherwise returns threshold.
	public int getJumpThreshold() {
		return jumpT;
	}

	public void setPause(int pause) {
		// With a pause of 0, the counter repeats with no delay after its initial 250 ms wait.
		if (pause <= 0) {
			this.pause = 0;
		} else {
			this.pause = pause;
		}
	}

	public int getPause() {
		return pause;
	}

	private void updateDisplay() {
		try {
			// This is skipped while docChange pushes a typed value, so the model's echo does not
			// set the text of the document whose event is still being delivered. Swing throws
			// IllegalStateException for such a change, and it is printed here.
			if (!_supressUpdate) display.setText(new Integer(dataModel.getValue()).toString());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------- ChangeListener

	public void stateChanged(ChangeEvent ce) {
		updateDisplay();
	}

	// ---------------------------------------------------------- FocusListener

	public void focusGained(FocusEvent fe) {
		fireFocusGained();
	}

	public void focusLost(FocusEvent fe) {
		fireFocusLost();
	}

	// ----------------------------------------------------------- ActionListener
	public void actionPerformed(ActionEvent ae) {
		if (!_enabled) return;
		try {
			// Enter parses the whole text. Unlike docChange, it does not call validateValue. Text
			// that does not parse is dropped without an action event.
			int newValue = Integer.parseInt(display.getText());
			dataModel.setValue(newValue);
			fireActionEvent();
		} catch (NumberFormatException e) {
			return;
		}
	}

	// ---------------------------------------------------------- DocumentListener

	// Any edit of the text field pushes a valid value to the model as the user types.
	public void insertUpdate(DocumentEvent de) {
		docChange(de);
	}

	public void changedUpdate(DocumentEvent de) {
		docChange(de);
	}

	public void removeUpdate(DocumentEvent de) {
		docChange(de);
	}

	private void docChange(DocumentEvent de) {
		if (!_enabled) return;
		try {
			String str = display.getText();

			// An empty field, for example after deleting every digit, leaves the model at its old
			// value.
			if ((str == null) || (str.length() == 0)) return;

			int newValue = Integer.parseInt(str);

			// A value out of range is not pushed, but validateValue has already set the arrows.
			if (!validateValue(newValue)) return;

			_supressUpdate = true;
			dataModel.setValue(newValue);
			_supressUpdate = false;

			fireActionEvent();
		} catch (NumberFormatException e) {
			// Text that Integer.parseInt rejects is only logged, and the model keeps its value.
			System.err.println("JSpinner.docChange() caught NumberFormatException " + e.getMessage());
		}
	}

	// Wrappable bounds haven't been enabled at this time.
	//
	// return true if val is a valid value
	protected boolean validateValue(int val) {
		// Besides the verdict, this sets the arrow states. For min 1 and max 10, the value 12
		// disables up, enables down and returns false.
		int max = dataModel.getMax();
		int min = dataModel.getMin();

		if (val > max && max > 0) {
			up.setEnabled(false);
			down.setEnabled(true);
			return false;
		}
		if (val < min && min > 0) {
			up.setEnabled(true);
			down.setEnabled(false);
			return false;
		}

		if (val > max && max < 0) {
			up.setEnabled(false);
			down.setEnabled(true);
			return false;
		}
		if (val < min && min < 0) {
			up.setEnabled(true);
			down.setEnabled(false);
			return false;
		}

		// definitely a valid value.

		if (val == max) {
			up.setEnabled(false);
			down.setEnabled(true);
		}
		if (val == min) {
			up.setEnabled(true);
			down.setEnabled(false);
		}

		// These checks decide the final arrow states. For min 0 and max 10, the value 5 enables
		// both arrows, and 10 enables only down.
		if (val < max)
			up.setEnabled(true);
		else
			up.setEnabled(false);

		if (val > min)
			down.setEnabled(true);
		else
			down.setEnabled(false);

		return true;
	}

	// -------------------------------------------------------------------------
	// ----------------------------------------------------------- MouseListener

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (counter != null) return;
		if (!_enabled) return;

		Object source = e.getSource();
		if (source == up) {

			// With no threshold, the two-argument constructor sets leapThreshold to -1, which
			// means steps never switch to jumps.
			if (jumpT > 0) {
				counter = new Counter(pause, true, jumpT);
			} else {
				counter = new Counter(pause, true);
			}

			counter.start();
		} else if (source == down) {
			if (jumpT > 0) {
				counter = new Counter(pause, false, jumpT);
			} else {
				counter = new Counter(pause, false);
			}
			counter.start();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (counter != null) {
			// Closing only sets a flag, so the thread ends after its current sleep. A step already
			// queued may still run after release.
			counter.prepareClose();
			counter = null;
		}
	}

	// -------------------------------------------------------------------------
	// ---------------------------------------------------------- KeyListener
	public void keyPressed(KeyEvent ke) {
		if (!_enabled) return;
		// Only the arrow and page keys step the model, by one step or by a jump. Other keys reach
		// the document as typing.
		switch (ke.getKeyCode()) {
			case KeyEvent.VK_UP:
				dataModel.increment();
				break;
			case KeyEvent.VK_DOWN:
				dataModel.decrement();
				break;

			case KeyEvent.VK_PAGE_UP:
				dataModel.incrementJump();
				break;
			case KeyEvent.VK_PAGE_DOWN:
				dataModel.decrementJump();
				break;
		}
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Steps and the count run on the event thread. toClose is written there and read by this
	 * thread's loop.
	 */
	private class Counter extends Thread {

		private long sleepTime;

		private boolean toClose;

		private boolean forward;

		private boolean leapOn;

		private int leapThreshold;

		private int count;

		/**
		 * The first step is queued at once, then this wait passes before repeats at sleepTime.
		 */
		private long initialPause = 250;

		public Counter(long sleepTime, boolean forward) {
			this.sleepTime = sleepTime;
			this.toClose = false;
			this.forward = forward;
			this.leapOn = false;
			this.count = 0;
			this.leapThreshold = -1;
		}

		public Counter(long sleepTime, boolean forward, int leapThreshold) {
			this.sleepTime = sleepTime;
			this.toClose = false;
			this.forward = forward;
			// A negative threshold is made positive, so -3 acts as 3. leapOn keeps its default
			// false.
			if (leapThreshold < 0)
				this.leapThreshold = leapThreshold * -1;
			else
				this.leapThreshold = leapThreshold;
			this.count = 0;
		}

		public void prepareClose() {
			toClose = true;
		}

		public void run() {

			while (!toClose) {
				// Each step runs on the event thread, as the model's listeners update the field.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
				if (forward) {
					if (leapOn) {
						dataModel.incrementJump();
					} else {
						if (leapThreshold != -1) {
							// With threshold 3, steps one to three step normally. Step four raises
							// count to 4, which sets leapOn but still steps normally. Jumps start
							// from step five.
							count++;
							if (count > leapThreshold) {
								leapOn = true;
							}
						}
						dataModel.increment();
					}
				} else {
					if (leapOn) {
						dataModel.decrementJump();
					} else {
						if (leapThreshold != -1) {
							count++;
							if (count > leapThreshold) {
								leapOn = true;
							}
						}
						dataModel.decrement();
					}
				}
				}});
				try {
					// initialPause is set to -1 after the first sleep, so later loops sleep
					// sleepTime. The default timing is steps at 0 ms, 250 ms, 280 ms and so on.
					if (initialPause > 0) {
						this.sleep(initialPause);
						initialPause = -1;
					} else
						this.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// distribute the tooltip text to the child components
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The field gets the plain text, and the arrows get the prefixed forms.
		display.setToolTipText(text);
		up.setToolTipText(_INCREASE + text);
		down.setToolTipText(_DECREASE + text);
	}
}
