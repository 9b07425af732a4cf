/*
 * Decides whether debug output is allowed for the code that asked, by matching the caller's stack
 * frame against prefix lists read once from a file at construction. check() is the entry point: it
 * captures a stack trace and picks one frame. That frame is rejected if any exclude prefix
 * matches, and otherwise accepted only if an include prefix matches. Without a readable file,
 * every caller is accepted.
 */
package com.velvedex.wave.utility;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

class DebugChecker
{
  protected boolean _fileLoaded = false;
  /**
   * Prefixes from '+' lines; a caller frame starting with any of them is accepted. Frames look
   * like "pkg.Cls.method(Cls.java:42)", so a prefix can name a package, a class or a method.
   */
  protected Set _debugClasses = new HashSet(89);
  /**
   * Prefixes from '-' lines; these are checked first and win over any include match.
   */
  protected Set _debugExcludes = new HashSet(89);
  /**
   * Number of stack-trace lines consumed to reach the frame that is tested; see parseStackTrace.
   */
  protected int _stackDepth = 8;

  DebugChecker()
  {
    _fileLoaded = loadFile();
  }

  protected boolean loadFile()
  {
    String fileName;
    FileReader reader;

    fileName = getPath();

    try
    {
      reader = new FileReader(fileName);
      readFile(reader);
      reader.close();
      return true;
    }
    catch(Exception Ex)
    {
      return false;
    }
  }

  boolean check()
  {
    if(!_fileLoaded)
      return true;

    return isInClassList();
  }

  protected boolean isInClassList()
  {
    try
    {
      String caller = getCaller();

      if(isExcludeed(caller))
        return false;

      return isInClassList(caller);
    }
    catch(Exception Ex)
    {
    }

    return true;
  }

  protected boolean isExcludeed(String caller)
  {
    Iterator iterator = _debugExcludes.iterator();
    String currentFilter = null;

    while(iterator.hasNext())
    {
      currentFilter = (String)iterator.next();

      if(caller.startsWith(currentFilter))
        return true;
    }

    return false;
  }

  protected boolean isInClassList(String caller)
  {
    Iterator iterator = _debugClasses.iterator();
    String currentFilter = null;

    while(iterator.hasNext())
    {
      currentFilter = (String)iterator.next();

      if(caller.startsWith(currentFilter))
        return true;
    }

    return false;
  }

  protected String getCaller()
  {
    Throwable test = new Throwable();
    StringWriter stringWriter = new StringWriter();
    PrintWriter writer = new PrintWriter(stringWriter);
    test.fillInStackTrace();
    test.printStackTrace(writer);

    return parseStackTrace(stringWriter.toString());
  }

  // Skips the frames belonging to the debug machinery and returns the caller's frame without the "\tat " prefix
  protected String parseStackTrace(String stackTrace)
  {
    StringTokenizer tokens = new StringTokenizer(stackTrace, "\n");

    tokens.countTokens();

    for(int i = 1; i < _stackDepth; i++)
    {
      tokens.nextToken();
    }

    return tokens.nextToken().substring(4);
  }

  protected void readFile(FileReader fileReader)
    throws IOException
  {
    LineNumberReader reader = new LineNumberReader(fileReader);
    String line = null;

    while((line = reader.readLine()) != null)
    {
      line = line.trim();

      if(line.startsWith("#") || (line.length() == 0))
        continue;

      // A lone "-" or "+" fails the length check and is skipped, and lines starting with any other
      // character are ignored.
      if(line.startsWith("-") && (line.length() > 1))
        _debugExcludes.add(line.substring(1));
      else
        if(line.startsWith("+") && (line.length() > 1))
          _debugClasses.add(line.substring(1));
    }
  }

  protected String getPath()
  {
    String homeval = null;
    // Example: with no debug.classfile property and wave.home=/opt/w, the result is
    // /opt/w/config/debug.classfile; without wave.home it is ./config/debug.classfile.
    String pval = System.getProperty("debug.classfile", "%%/config/debug.classfile");
    if(pval.startsWith("%%"))
    {
      if(homeval == null)
        homeval = System.getProperty("wave.home", ".");
      pval = homeval + pval.substring(2);
    }
    return pval;
  }
}
