/*
 * Rotates one file into numbered backups. needRotate compares the file's length with maxsize,
 * where 0 means never rotate. rotateFiles shifts name.1, name.2 and so on up by one and moves the
 * live file to name.1. renameFile reaches into LogFile's writer when a plain rename does not take.
 */
package com.velvedex.wave.utility;

import java.io.File;

public class FileRotator
{
  /* Defaults to no roll */
  int maxfiles = 0;
  long maxsize = 0;
  File activeFile;

  public FileRotator(String name, long maxsize, int maxfiles)
    throws NullPointerException
    {
      this.maxfiles = maxfiles;
      this.maxsize = maxsize;
      try {
        init(name);
      }catch (NullPointerException npe) {
        throw npe;
      }
    }

  private void init(String name)
    throws NullPointerException
  {
      try {
        activeFile = new File(name);
      }
      catch (NullPointerException npe) {
        throw npe;
      }
  }


  public boolean needRotate()
  {
    if (maxsize > 0) {
      if (activeFile.length() > maxsize)
        return true;
    }
    return false;
  }

  public void rotateFiles()
  {
    // Counting down keeps each rename from overwriting the next backup: with maxfiles 3, name.2
    // becomes name.3, then name.1 becomes name.2, then the live file becomes name.1.
    for (int i = maxfiles-1; i > 0 ; i --) {
      File file1 = new File(activeFile.getAbsolutePath() + "." + i);
      if (file1.isFile())
        renameFile(file1.getPath(), activeFile.getAbsolutePath() + "." + (i+1));
    }
    if (activeFile.isFile())
      renameFile(activeFile.getAbsolutePath(), activeFile.getAbsolutePath() + ".1");
    init (activeFile.getAbsolutePath());
  }

  private void renameFile(String from, String to)
  {
    File f = new File(from);
    File t = new File(to);
    f.renameTo(t);
    // If the source still exists, the rename did not happen; the log writer is closed, the target
    // is removed, the rename is retried and the writer is reopened.
    if (f.exists()) {
      LogFile.getWriter().close();
      if (t.exists() && !t.delete())
        System.out.println("Failed to delete logfile " + t.getAbsolutePath());
      f.renameTo(t);
      if(!f.delete())
        System.out.println("Failed to delete logfile " + f.getAbsolutePath());
      LogFile.createPrintWriter();
    }
  }

}
