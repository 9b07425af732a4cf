package com.velvedex.ncw.applet.tools;

/**
 * This class will manage Singleton instances of an object
 *
 * Title: SingletonManager
 *
 */
public interface SingletonManager {

  public Object getSingleton(String value);
  public void registerSingleton(String value, Object obj);
  public void deregisterSingleton(String value);
  public void deregisterAll();

}
