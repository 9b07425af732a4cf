package com.velvedex.wave.servlets;

/**A single page element*/
public abstract class InserterPageElement implements PageElementTypes {
  /**
   * 0 until a subclass assigns a type from PageElementTypes.
   */
  protected int _type = 0;
  

  public int getType(){ return _type; }

}
