/*
 * Stand-in for the JClass utilities (not served by any registry): a spin box for whole numbers
 * within a range, telling its value listeners when the user changes the value.
 */
package com.klg.jclass.util.swing;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCSpinNumberBox extends JSpinner
{
    public JCSpinNumberBox()
    {
        super(new SpinnerNumberModel(new Integer(0), null, null, new Integer(1)));
    }

    public void setValueRange(Range range)
    {
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        model.setMinimum(range.min);
        model.setMaximum(range.max);
    }

    public void setSpinStep(Integer step)
    {
        ((SpinnerNumberModel) getModel()).setStepSize(step);
    }

    public void addValueListener(final JCValueListener listener)
    {
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                listener.valueChanged(new JCValueEvent(JCSpinNumberBox.this));
            }
        });
    }

    public static class Range
    {
        Integer min;
        Integer max;

        public Range(Integer min, Integer max)
        {
            this.min = min;
            this.max = max;
        }
    }
}
