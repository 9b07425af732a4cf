package com.velvedex.wave.uicomponents;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The default implementation of the SpinModel interface.
 */
public class DefaultSpinModel implements SpinModel
{

  int value;
  int min;
  int max;
  int inc;
  int leap;
  boolean canWrap;

  /**
   * Listeners registered more than once are notified more than once.
   */
  Vector listeners = new Vector();


  /**
   * Constructs a SpinModel that does not wrap when it reaches maximum or
   * minimum values. Minimum and maximum values and default increment is 0.
   * Wraping disabled.
   */
  public DefaultSpinModel()
  {
    this.value = 0;
    this.min = 0;
    this.max = 0;
    this.inc = 0;
    this.leap = 0;
    setWrap(false);
  }

  /**
   * Constructs a SpinModel that does not wrap when it reaches maximum or
   * minimum values. Value range can be specified, although the default
   * value will be the minimum value in the range.
   *
   * Default increment and leap increment values are 1 and 10, respectively.
   *
   * @param min  the minimum value that the SpinModel should stop at
   * @param max  the maximum value that the SpinModel should stop at
   */
  public DefaultSpinModel(int min, int max)
  {

    // An empty or inverted range collapses to min, with zero increment and leap, so stepping never
    // moves.
    if(min >= max)
    {
      this.min = min;
      this.max = min;
      this.value = min;
      this.inc = 0;
      setLeapIncrement(0);
    }
    else
    {
      this.min = min;
      this.max = max;
      this.value = min;
      this.inc = 1;
      setLeapIncrement(10);
    }
    setWrap(false);
  }

  /**
   * Constructs a SpinModel with a specified range, value, increment/decrement,
  * and wrap value.
   *
   * @param min    the minimum value for this {@link SpinModel}
   * @param max    the maximum value for this {@link SpinModel}
   * @param value  the initial value to set for this {@link SpinModel}
   * @param inc    the increment/decrement value to be used to arrive at the
  * next valid value, depending on the direction of the arrows
   * @param wrap   true if it is legal to wrap
   * past the maximum to the minimum value and vice-versa, false if not.
   */
  public DefaultSpinModel(int min, int max, int value, int inc, boolean wrap)
  {
    // The range is set first so setValue clamps against it.
    setRange(min, max);
    setValue(value);
    setIncrement(inc);
    // In this constructor the leap equals the normal increment.
    setLeapIncrement(inc);
    setWrap(wrap);
  }

  /**
   * Constructs a SpinModel a with a specified range, value,
   * increment/decrement, and wrap value. This version of the constructor
  * gives you more control over the increment/decrement values for the arrows.
   *
   * @param min      the minimum value for this {@link SpinModel}
   * @param max      the maximum value for this {@link SpinModel}
   * @param value    the initial value to set for this {@link SpinModel}
   * @param inc      the increment/decrement value to be used to arrive at
   * the next valid value, depending on the direction of the arrows
   * @param leapInc  the value used to jump over a number of values in
  * one "leap".
   * @param wrap     true if it is legal for a {@link SpinModel}
   * to wrap past the maximum to the min value and vice-versa, false if not.
   */
  public DefaultSpinModel(int min, int max, int value, int inc, int leapInc, boolean wrap)
  {
    setRange(min, max);
    setValue(value);
    setIncrement(inc);
    setLeapIncrement(leapInc);
    setWrap(wrap);
  }

  /**
   * Adds a ChangeListener to the SpinModel's listeners vector.
   *
   * @param listener  a {@link ChangeListener}
   */
  public void addChangeListener(ChangeListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   * Removes a ChangeListener from this SpinModel.
   *
   * @param listener  a {@link ChangeListener}
   */
  public void removeChangeListener(ChangeListener listener)
  {
    listeners.removeElement(listener);
  }

  /** Notifies all listeners that the model's state has changed. */
  protected void fireStateChanged()
  {
    ChangeEvent event = new ChangeEvent(this);
    ChangeListener recipient;

    // Listeners are notified last-added first.
    for(int i = this.listeners.size() - 1; i >= 0; i--)
    {
      recipient = (ChangeListener) this.listeners.elementAt(i);
      recipient.stateChanged(event);
    }
  }

  /**
   * Increases the value by the leap increment, wrapping to the minimum or
   * stopping at the maximum.
   */
  public void incrementJump()
  {
    // Wrapping jumps to the opposite end rather than carrying the remainder. For example, with
    // range 0..100, value 95 and leap 10, the value becomes 0 with wrap and 100 without.
    if(this.value + leap > max)
    {
      if(canWrap)
      {
        this.value = min;
      }
      else
      {
        this.value = max;
      }
    }
    else
    {
      this.value = this.value + leap;
    }

    fireStateChanged();
  }

  /**
   * Decreases the value by the leap increment, wrapping to the maximum or
   * stopping at the minimum.
   */
  public void decrementJump()
  {
    // Same rule going down: falling below min lands on max when wrapping, otherwise on min.
    if(this.value - leap < min)
    {
      if(canWrap)
      {
        this.value = max;
      }
      else
      {
        this.value = min;
      }
    }
    else
    {
      this.value = this.value - leap;
    }
    fireStateChanged();
  }

  /** Increases the value by the increment and notifies listeners */
  public void increment()
  {
    if(this.value + inc > max)
    {
      if(canWrap)
      {
        this.value = min;
      }
      else
      {
        this.value = max;
      }
    }
    else
    {
      this.value = this.value + inc;
    }
    fireStateChanged();
  }

  /** Decreases the value by the increment and notifies listeners */
  public void decrement()
  {
    if(this.value - inc < min)
    {
      if(canWrap)
      {
        this.value = max;
      }
      else
      {
        this.value = min;
      }
    }
    else
    {
      this.value = this.value - inc;
    }
    fireStateChanged();
  }

  /**
   * Gets the value attribute of the DefaultSpinModel object
   *
   * @return    The value value
   */
  public int getValue()
  {
    return this.value;
  }

  /**
   * Sets the spinModel value
   *
   * @param newValue  the value to set the spinner to
   */
  public void setValue(int newValue)
  {

    // Clamps to [min, max] and always notifies listeners, even when the value does not change.
    if(newValue >= max)
    {
      this.value = max;
    }
    else
      if(newValue <= min)
      {
        this.value = min;
      }
      else
      {
        this.value = newValue;
      }
    fireStateChanged();
  }

  /**
   * Sets the min and max
   *
   * @param newMin  the new min value
   * @param newMax  the new max value
   */
  public void setRange(int newMin, int newMax)
  {
    // If newMin >= newMax, both bounds become newMin.
    if(newMin >= newMax)
    {
      this.min = newMin;
      this.max = newMin;
    }
    else
    {
      this.min = newMin;
      this.max = newMax;
    }

    // Re-clamps the current value into the new range, which also fires a change.
    this.setValue(this.value);
  }

  /**
   * Gets model min
   *
   * @return    The min value
   */
  public int getMin()
  {
    return this.min;
  }

  /**
   * Gets model max
   *
   * @return    The max value
   */
  public int getMax()
  {
    return this.max;
  }

  /**
   * Sets the max value
   *
   * @param newMax  the new maximum value
   */
  public void setMax(int newMax)
  {
    // A max below min is raised to min.
    if(newMax < this.min)
    {
      this.max = this.min;
    }
    else
    {
      this.max = newMax;
    }
    this.setValue(this.value);
  }

  /**
   * Sets the min value
   *
   * @param newMin  the new minimumvalue
   */
  public void setMin(int newMin)
  {
    // A min at or above max is lowered to max.
    if(newMin >= max)
    {
      this.min = this.max;
    }
    else
    {
      this.min = newMin;
    }

    this.setValue(this.value);
  }

  /**
   * Sets whether this SpinModel should wrap past maximum and minimum values
   *
   * @param wrap  true if the SpinModel can wrap past mim/max values, false if not
   */
  public void setWrap(boolean wrap)
  {
    this.canWrap = wrap;
  }

  /**
   * Gets whether the model can wrap
   *
   * @return    The wrap value
   */
  public boolean getWrap()
  {
    return this.canWrap;
  }

  /**
   * Sets the increment/decrement to use during incremental processing
   *
   * @param inc  the increment/decrement
   */
  public void setIncrement(int inc)
  {
    // The sign is dropped; increment() and decrement() decide the direction.
    if(inc < 0)
    {
      inc = inc * (-1);
    }
    this.inc = inc;
  }

  /**
   * Gets model increment
   *
   * @return    The increment value
   */
  public int getIncrement()
  {
    return this.inc;
  }

  /**
   * Sets the amount used to jump over values
   *
   * @param leapInc  the increment/jump value
   */
  public void setLeapIncrement(int leapInc)
  {
    // The sign is dropped here as well, so a negative leap behaves like its absolute value.
    if(leapInc < 0)
    {
      leapInc = leapInc * (-1);
    }
    this.leap = leapInc;
  }

  /**
   * Gets model leap increment
   *
   * @return    The leapIncrement value
   */
  public int getLeapIncrement()
  {
    return this.leap;
  }
}
