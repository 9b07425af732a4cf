/*
 * Carries the result of a change to one named menu: the menu name, an optional description, an
 * optional exception and a success flag. The constructors are package-private, so only code in
 * this package creates responses. The public setters can fill in or replace the description,
 * exception and flag afterwards.
 */
package com.velvedex.wave.menus;

public class MenuChangeResponse
{
  MenuChangeResponse(String menuName)
  {
    _menuName = menuName;
  }

  MenuChangeResponse(String menuName, MenuDescription menuDescription)
  {
    this(menuName);
    _menuDescription = menuDescription;
  }

  /**
   * Records a failed change; causedException becomes true, but the successful flag is left false.
   */
  MenuChangeResponse(String menuName, Exception e)
  {
    this(menuName);
    _exception = e;
  }

  MenuChangeResponse(String menuName, Exception e,
                     MenuDescription menuDescription)
  {
    this(menuName, e);
    _menuDescription = menuDescription;
  }

  public String getName()
  {
    return _menuName;
  }

  public void setMenuDescription(MenuDescription menuDescription)
  {
    _menuDescription = menuDescription;
  }

  public MenuDescription getMenuDescription()
  {
    return _menuDescription;
  }

  public void setException(Exception e)
  {
    _exception = e;
  }

  /**
   * Reports failure only by whether an exception is held, independently of the successful flag.
   */
  public boolean causedException()
  {
    return _exception != null;
  }

  public Exception getException()
  {
    return _exception;
  }

  public void setSuccessful(boolean successful)
  {
    _successful = successful;
  }

  public boolean getSuccessful()
  {
    return _successful;
  }

  protected Exception _exception = null;
  protected MenuDescription _menuDescription = null;
  /**
   * Package-private and false by default, so a response counts as unsuccessful until
   * setSuccessful(true) is called.
   */
  boolean _successful = false;
  protected String _menuName = null;
}
