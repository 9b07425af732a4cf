package com.velvedex.ncw.applet.tools;

/**
 * This class will manage Singleton instances of an object
 *
 * Title: SingletonManager
 *
 */
public interface SingletonManager {

  public Object getSingleton(String singletonName);
  public void registerSingleton(String singletonName, Object singleton);
  public void deregisterSingleton(String singletonName);
  public void deregisterAll();

}
