package com.velvedex.wave.servlets;

/**
 * A CgiSummary the admin pages and CGIManager fill in and pass in change requests.
 */
public class CgiDescription extends CgiSummary
{
  public CgiDescription()
  {
  }

  public CgiDescription(String name)
  {
    _name = name;
  }

  public CgiDescription(Cgi cgi)
  {
    _name = cgi.getName();
    _acls = cgi.getAcls();
    _useSmartCommands = cgi.useSmartCommands();
    _fileName = cgi.getFileName();
    _relative = !cgi.useFullPath();
  }

  public void setName(String name)
  {
    _name = name;
  }

  public void setAcls(String[] acls)
  {
    _acls = acls;
  }

  public void setUseSmartCommands(boolean useSmartCommands)
  {
    _useSmartCommands = useSmartCommands;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  /** The ACLs as one comma-separated string, "" when there are none. */
  public String getAclsString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; _acls != null && i < _acls.length; i++)
    {
      if (i > 0)
        sb.append(",");
      sb.append(_acls[i]);
    }
    return sb.toString();
  }
}
