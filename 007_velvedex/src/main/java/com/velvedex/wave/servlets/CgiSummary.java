package com.velvedex.wave.servlets;

/**
 * What a registered CGI is made of: its name, the ACLs allowed to run it, whether its output may hold
 * SmartPage commands, and its file, relative to the cgi-bin directory unless useRelative is false.
 */
public class CgiSummary
{
  protected String _name = null;
  protected String[] _acls = null;
  protected boolean _useSmartCommands = false;
  protected String _fileName = null;
  protected boolean _relative = true;

  public String getName()
  {
    return _name;
  }

  public String[] getAcls()
  {
    return _acls;
  }

  public boolean useSmartCommands()
  {
    return _useSmartCommands;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public boolean useRelative()
  {
    return _relative;
  }
}
