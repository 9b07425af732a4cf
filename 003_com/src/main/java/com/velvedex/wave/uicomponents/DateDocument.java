package com.velvedex.wave.uicomponents;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that only accepts text forming a valid date format pattern.
 */
public class DateDocument extends PlainDocument
{

  SimpleDateFormat _simpleDateFormat;
  Date _date;


  public DateDocument()
  {
    this._simpleDateFormat = new SimpleDateFormat();
    this._date = new Date();
  }
  
  /**
   * Inserts the text if the document text with the text appended is a
   * usable date pattern; beeps otherwise.
   */
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {

    String val = this.getText(0, getLength());

    val += text;

    try
    {
      // Formatting a real date exercises the pattern. An unusable pattern throws
      // IllegalArgumentException, the insert is dropped and the user hears a beep.
      this._simpleDateFormat.applyPattern(val);
      this._simpleDateFormat.format(this._date);
      super.insertString(offset, text, attributes);
    }
    catch(IllegalArgumentException ex)
    {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
