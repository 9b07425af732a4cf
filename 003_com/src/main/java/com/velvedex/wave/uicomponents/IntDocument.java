package com.velvedex.wave.uicomponents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that only accepts integers, optionally within a range.
 */
public class IntDocument extends PlainDocument
{

  int _max;
  int _min;


  public IntDocument()
  {
    this._max = Integer.MAX_VALUE;
    this._min = Integer.MIN_VALUE;
  }

  public IntDocument(int min, int max)
  {
    this._max = max;
    this._min = min;
  }

  /**
   * Inserts the text if it is an integer and the resulting value passes
   * {@link #validateRange}; otherwise restores the previous text and beeps.
   */
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {

    String newValue;

    try
    {
      // The inserted text on its own must parse, so a lone "-" is refused.
      Integer.parseInt(text);

      // The prior text is kept so it can be restored after a range failure.
      String original = getText(0, getLength());

      getLength();

      Integer.parseInt(new StringBuilder(original).insert(offset, text).toString());

      super.insertString(offset, text, attributes);

      newValue = getText(0, getLength());

      if(!validateRange(Integer.parseInt(newValue)))
      {
        Toolkit.getDefaultToolkit().beep();
        // Restoring replaces the whole text with the saved original.
        super.remove(0, getLength());
        super.insertString(0, original, attributes);
      }
    }
    catch(NumberFormatException ex)
    {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * Checks the value against the configured minimum and maximum.
   *
   * @param val  the value to check
   * @return     true if the value is acceptable
   */
  protected boolean validateRange(int val)
  {
    // Each bound is only checked when it is nonzero, so a limit of 0 is never applied.
    if((val > _max) && (_max > 0))
    {
      return false;
    }
    else
      if((val < _min) && (_min > 0))
      {
        return false;
      }
      else
        if((val > _max) && (_max < 0))
        {
          return false;
        }
        else
          if((val < _min) && (_min < 0))
          {
            return false;
          }
    return true;
  }
}
