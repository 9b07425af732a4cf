/*
 * Parameter holding a String value, empty at first, edited through a text field. Every edit in the
 * field is copied straight into the value through the document listener methods. Pressing Enter
 * sends the text through setProperty.
 */
package com.velvedex.wave.template.types;

import com.velvedex.wave.template.TemplateParameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class STR extends TemplateParameter  implements DocumentListener
{
  /**
   * The default stays null until it is set, and toString shows it as null.
   */
  public STR()
  {
    _value      = "";

    _strEditor = null;
  }

  public boolean setPropertyImpl(String name, Object value)
  {
    String            strValue;

    if (name.equals(TemplateParameter.PARAMETER_VALUE))
    {
      try
      {
        strValue      = (String)value;

        _value        = strValue;

        if (_strEditor != null)
        {
          _strEditor.setText(strValue);
        }

        return true;
      }
      catch(ClassCastException cce)
      {
        // Unlike BOOLEAN and NUMBER, a non-String value throws here instead of returning false. A
        // null value passes the cast and is stored.
        throw new IllegalArgumentException("Property value expects a String");
      }
    }
    else if (name.equals(TemplateParameter.PARAMETER_VALUE_DEFAULT))
    {
      try
      {
        strValue      = (String)value;
        _default        = strValue;
        return true;
      }
      catch(ClassCastException cce)
      {
        throw new IllegalArgumentException("Property value expects a String");
      }
    }

    return false;
  }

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
    if (_strEditor ==  null)
    {
      _strEditor = new JTextField();

      _strEditor.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          setProperty(TemplateParameter.PARAMETER_VALUE, _strEditor.getText());
        }
      });
    }

    _strEditor.setText((String)_value);
    // Registers this object on the field's document, so typing updates _value without going
    // through setProperty.
    _strEditor.getDocument().addDocumentListener(this);

    return _strEditor;
  }

  public void removeUpdate(DocumentEvent de)
  {
    // These write _value directly, so typed text never reaches setPropertyImpl and leaves the
    // default unchanged.
    _value = _strEditor.getText();
  }
  public void changedUpdate(DocumentEvent de)
  {
    _value = _strEditor.getText();
  }
  public void insertUpdate(DocumentEvent de)
  {
    _value = _strEditor.getText();
  }

  protected transient JTextField        _strEditor;
}
