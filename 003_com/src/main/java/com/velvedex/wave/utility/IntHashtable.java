/*
 * Hashtable from String keys to mutable int holders, so the increment and decrement methods change
 * a count in place without a second put. Reading or stepping a key that was never stored throws
 * NullPointerException. A value stored through the inherited put that is not an _Int makes these
 * methods throw ClassCastException.
 */
package com.velvedex.wave.utility;

import java.util.Enumeration;
import java.util.Hashtable;

public class IntHashtable
  extends Hashtable
{
  class _Int
  {
    int _value = 0;
    _Int(int value) { _value = value; }
  }

  public IntHashtable()
  {
  }

  public void putInt(String name, int value)
  {
    put(name, new _Int(value));
  }

  public int getInt(String name)
  {
    int value = ((_Int) get(name))._value;

    return value;
  }

  public int preIncrement(String name)
  {
    _Int item = (_Int) get(name);

    return ++ item._value;
  }

  public int postIncrement(String name)
  {
    _Int item = (_Int) get(name);

    return item._value ++;
  }

  public int preDecrement(String name)
  {
    _Int item = (_Int) get(name);

    return -- item._value;
  }

  public int postDecrement(String name)
  {
    _Int item = (_Int) get(name);

    return item._value --;
  }

  /**
   * Builds text like {a=1,b=2}, in the table's key enumeration order.
   */
  public String toString()
  {
    StringBuffer string = new StringBuffer("{");
    Enumeration theKeys = keys();
    boolean isFirst = true;

    while(theKeys.hasMoreElements())
    {
      Object nextKey = theKeys.nextElement();
      _Int item = (_Int) get(nextKey);
      if(!isFirst) string.append(',');
      else isFirst = false;
      string.append(nextKey + "=" + item._value);
    }

    string.append('}');

    return string.toString();
  }
}
