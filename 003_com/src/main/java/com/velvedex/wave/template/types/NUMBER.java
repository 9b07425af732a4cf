/*
 * Parameter holding an Integer, 0 by default, edited through a JClass spin number box. A value
 * that is not an Integer is parsed from its toString text, so "42" becomes 42. "abc" or "" makes
 * the method return false, which TemplateParameter.setProperty turns into
 * IllegalArgumentException.
 */
package com.velvedex.wave.template.types;

import com.klg.jclass.util.swing.JCSpinNumberBox;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;
import com.velvedex.wave.template.TemplateParameter;

import java.awt.Component;

public class NUMBER extends TemplateParameter
{
  public NUMBER()
  {
    _value      = new Integer(0);
    _default    = _value;

    _numEditor = null;
  }

  public boolean setPropertyImpl(String name, Object value)
  {
    Integer numValue;

    if (name.equals(TemplateParameter.PARAMETER_VALUE))
    {
      try
      {
        if (value instanceof Integer)
        {
          numValue  = (Integer)value;
        }
        else
        {
          // A null value throws NullPointerException at this call, and neither catch below handles
          // it.
          numValue  = new Integer(value.toString());
        }

        _value      = numValue;

        return true;

      }
      catch(ClassCastException cce)
      {
        cce.printStackTrace();

        return false;
      }
      catch(NumberFormatException nfe)
      {
        nfe.printStackTrace();
        return false;
      }
    }
    else if (name.equals(TemplateParameter.PARAMETER_VALUE_DEFAULT))
    {
      try
      {
        if (value instanceof Integer)
        {
          numValue  = (Integer)value;
        }
        else
        {
          numValue  = new Integer(value.toString());
        }

        _default   = numValue;

        return true;
      }
      catch(ClassCastException cce)
      {
        return false;
      }
      catch(NumberFormatException nfe)
      {
        return false;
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
    if (_numEditor ==  null)
    {
        _numEditor = new JCSpinNumberBox();
        _numEditor.setValue( new Integer(0) );
        // The range spans the whole int range in steps of 1, so any stored Integer can be shown.
        _numEditor.setValueRange(new JCSpinNumberBox.Range(new Integer(Integer.MIN_VALUE), new Integer(Integer.MAX_VALUE)) );
        _numEditor.setSpinStep( new Integer (1));

        _numEditor.addValueListener( new JCValueListener()
                                     {
                                         public void valueChanging( JCValueEvent event )
                                         {
                                         }
                                         public void valueChanged( JCValueEvent event )
                                         {
                                             // The result of getValue goes through setProperty: an
                                             // Integer is stored as it is, and anything else is
                                             // parsed from its text.
                                             setProperty(TemplateParameter.PARAMETER_VALUE, _numEditor.getValue());
                                         }
                                     });


    }

    // Shows the current value each time the editor is requested, including when the box already
    // existed.
    _numEditor.setValue((Integer)_value);
    return _numEditor;
  }

  /**
   * Transient like the other editors, so it is rebuilt on the next getCustomEditor call after
   * deserialization.
   */
  private transient JCSpinNumberBox        _numEditor;
}
