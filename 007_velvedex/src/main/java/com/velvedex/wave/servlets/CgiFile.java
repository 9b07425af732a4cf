/*
 * Wraps one File; the absolute flag stays false and the directory path segments stay null until
 * their setters are called after construction.
 */
package com.velvedex.wave.servlets;

import java.io.File;

/**
 * A file of a CGI directory listing (CGIManager.getFiles).
 */
public class CgiFile
{
  protected File _file = null;
  protected boolean _absolute = false;
  protected String[] _dirPath = null;

  public CgiFile(File file)
  {
    _file = file;
  }

  public void setAbsolute(boolean absolute)
  {
    _absolute = absolute;
  }

  public void setDirPath(String[] dirPath)
  {
    _dirPath = dirPath;
  }
}
