package com.velvedex.wave.uicomponents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that only accepts text forming a float number.
 */
public class FloatDocument extends PlainDocument
{

  public FloatDocument()
  {
  }

  /**
   * Inserts the text if the document text with the text inserted still
   * parses as a float (a trailing "0" allows partial input such as "1.");
   * beeps otherwise.
   */
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {

    String val = this.getText(0, getLength());

    val = val.substring(0, offset) + text + val.substring(offset);

    try
    {
      // The appended "0" lets incomplete input through, e.g. "1." parses as "1.0" and "-" as "-0".
      Float.parseFloat(val + "0");
      super.insertString(offset, text, attributes);
    }
    catch(NumberFormatException ex)
    {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
