/*
 * Contract that JSpinnerX uses for its integer value: bounds, stepping by a normal step or a jump
 * step, optional wrapping, and change listeners through which the spinner learns of new values.
 */
package com.velvedex.wave.uicomponents;

import javax.swing.event.ChangeListener;

public interface SpinModel {

	public void addChangeListener(ChangeListener cl);

	public void removeChangeListener(ChangeListener cl);

	public void decrement();

	public void increment();

	public int getValue();

	public void setValue(int value);

	public void setRange(int min, int max);

	public int getMin();

	public int getMax();

	public void setMax(int max);

	public void setMin(int min);

	public void setWrap(boolean wrap);

	public boolean getWrap();

	public void setIncrement(int increment);

	public int getIncrement();

	public void incrementJump();

	public void decrementJump();

	public void setLeapIncrement(int increment);

	public int getLeapIncrement();
}
