/*
 * Parameter holding a Boolean value, false by default, edited through a check box. The check box
 * is created on the first getCustomEditor call and then kept in step both ways: setting "value"
 * ticks or clears it, and clicking it sets "value".
 */
package com.velvedex.wave.template.types;

import com.velvedex.wave.template.TemplateParameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class BOOLEAN extends TemplateParameter
{
  public BOOLEAN()
  {
    _value      = new Boolean(false);
    _default    = _value;

    _boolEditor = null;
  }

  public boolean setPropertyImpl(String name, Object value)
  {
    Boolean          boolValue;

    if (name.equals(TemplateParameter.PARAMETER_VALUE))
    {
      try
      {
        if (value instanceof Boolean)
        {
          boolValue      = (Boolean)value;
        }
        else
        {
          // new Boolean(String) gives true only for "true" in any letter case, so "yes", "1", ""
          // and null all give false. Any other non-Boolean type throws ClassCastException, which
          // makes the method return false.
          boolValue      = new Boolean((String)value);
        }

        _value         = boolValue;

        if (_boolEditor != null)
        {
          _boolEditor.setSelected(boolValue.booleanValue());
        }

        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
    }
    else if (name.equals(TemplateParameter.PARAMETER_VALUE_DEFAULT))
    {
      try
      {
        if (value instanceof Boolean)
        {
          boolValue      = (Boolean)value;
        }
        else
        {
          boolValue      = new Boolean((String)value);
        }

        _default       = boolValue;
        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
    }

    return false;
  }

  /**
   * Only the name is required, because the value is a Boolean from the constructor onward.
   */
  public boolean isValid()
  {
    return(_name != null);
  }

  public Object getPropertyImpl(String name)
  {
    if (name.equals(TemplateParameter.PARAMETER_VALUE))
    {
      return _value;
    }

    return null;
  }

  public Component getCustomEditor()
  {
    if (_boolEditor ==  null)
    {
      _boolEditor = new JCheckBox();

      _boolEditor.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          setProperty(TemplateParameter.PARAMETER_VALUE,
                      _boolEditor.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        }
      });
    }

    System.out.println("_value:" + _value.getClass() + ": = " + _value);

    // Refreshes the box from the current value on every call, since the value may have changed
    // while no editor existed.
    _boolEditor.setSelected(((Boolean)_value).booleanValue());
    return _boolEditor;
  }

  /**
   * Transient, so it is not serialized and is rebuilt by the next getCustomEditor call after
   * deserialization.
   */
  private transient JCheckBox        _boolEditor;
}
