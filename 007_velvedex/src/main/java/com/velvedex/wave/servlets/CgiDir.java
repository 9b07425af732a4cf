package com.velvedex.wave.servlets;

/**
 * A CGI directory listing (CGIManager.getDirectory): its files, its path and whether it has a parent
 * directory to go up to.
 */
public class CgiDir
{
  protected CgiFile[] _files = null;
  protected String _dirPath = null;
  protected String[] _path = null;
  protected boolean _hasParent = false;

  public CgiDir(CgiFile[] files, String dirPath, String[] path)
  {
    _files = files;
    _dirPath = dirPath;
    _path = path;
  }

  public void setHasParent(boolean hasParent)
  {
    _hasParent = hasParent;
  }
}
