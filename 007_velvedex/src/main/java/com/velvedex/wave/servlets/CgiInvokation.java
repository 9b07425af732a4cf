package com.velvedex.wave.servlets;

/**
 * CGIManager's answer to a request to run a CGI: the file to run and the access
 * (CGIManager.ACCESS_ALLOW, ACCESS_DENIED or ACCESS_FILE_NOT_FOUND).
 */
public class CgiInvokation
{
  protected String _fullPath = null;
  protected int _access;
  protected boolean _useSmartPage = false;

  public CgiInvokation(String fullPath, int access)
  {
    _fullPath = fullPath;
    _access = access;
  }

  public CgiInvokation(String fullPath, int access, boolean useSmartPage)
  {
    this(fullPath, access);
    _useSmartPage = useSmartPage;
  }

  public String getFullPath()
  {
    return _fullPath;
  }

  public int getAccess()
  {
    return _access;
  }

  public boolean useSmartPage()
  {
    return _useSmartPage;
  }
}
