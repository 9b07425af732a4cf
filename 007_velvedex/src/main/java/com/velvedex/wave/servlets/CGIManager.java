/*
 * Keeps a registry of CGI scripts, mapping each name to a Cgi read from a group file, and decides
 * whether a user may run a requested script and which path and command line to use. The single
 * instance is built when the class loads, and its constructor runs init: that registers the object
 * as the "cgi" XML-RPC handler, reads the file and config paths, probes the Windows shell and
 * loads the group file into _registeredCgis. Changes come either as CgiChangeRequest objects
 * through changeCgi or as Vector batches through createOrReplaceCGI, registerCGI, modifyCGI and
 * unregisterCGI, and they all end in addCgi or deleteCgi. Those two update the map and rewrite the
 * whole group file after moving the old one to ".bak". allow and processAccessRequest turn a name
 * into a CgiInvokation, and getDirectory lists and caches directory contents under the CGI path.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class CGIManager
{
  /**
   * Maps each registered CGI name to its Cgi. The map is synchronized, is created in init, and is
   * the data saveGroupFile writes back to disk.
   */
  protected Map _registeredCgis = null;
  /**
   * Holds directory listings keyed by the caller's path string. Entries are never refreshed one by
   * one; flushDirCaches drops them all.
   */
  protected Map _relativeDirCache = null;
  protected Map _registeredFileNames = null;
  protected ACLManager _aclManager = null;
  /**
   * Under ACCESS_POLICY_ALL, any existing file under a base directory may run with no ACL check.
   * Under ACCESS_POLICY_REGISTERED, only registered names whose ACL accepts the user may run.
   */
  protected int _defaultPolicy = ACCESS_POLICY_ALL;
  /**
   * Prefix that formatCGICommand puts before a script path; null means commands run unchanged.
   * platformCheck sets it.
   */
  private String _nt_cgi_shell = null;
  /**
   * May hold several base directories separated by ';'. getFullPath and getPath join a base
   * directly to a name with no separator in between.
   */
  private String _cgiPath = null;
  private String _cgiConfigPath = null;
  private String _fullConfigName = null;
  /**
   * Lines printed by "cmd /c set" during platformCheck. Stays null when that probe does not run.
   */
  private String[] enviromentVariables = null;
  public static final int ACCESS_POLICY_ALL = 0;
  public static final int ACCESS_POLICY_REGISTERED = 1;
  public static final int ACCESS_ALLOW = 0;
  public static final int ACCESS_DENIED = 1;
  public static final int ACCESS_FILE_NOT_FOUND = 2;
  /**
   * Written as the first line each time saveGroupFile rewrites the group file, ahead of the
   * serialized data.
   */
  protected static final String _HEADER_1_0 = "#616f87ab82797f776a6f75bc827a338b5a5333ab827879b17a7f85a9877382b6337185b7887a33ae7c767868896f85bb7c79816844384352";
  protected static WAVEDataParser _cgiConfigParser = new WAVEDataParser();
  private static final String WINDOWS_CGI_SHELL = "cmd /c";
  private static final String _configName = "cgi.group";
  /**
   * Must stay declared after _cgiConfigParser: static initializers run in text order, and the
   * constructor's loadCgiConfig already uses that parser.
   */
  private static CGIManager _instance = new CGIManager();
  private NCWTranslator translator = null;
  /**
   * Instance field initializers run before the constructor body, so the factory is ready when init
   * calls initializeDefaultTranslator.
   */
  private NCWTranslatorFactory tranFactory = NCWTranslatorFactory.getInstance();
  private CGIManager()
  {
    init();
  }

  /**
   * Only the two exact policy names are recognised. Null or any other text leaves the current
   * policy unchanged, and initialiseConfig relies on this when the file has no policy.
   */
  public void setDefaultPolicy(String policy)
  {
    if (policy != null)
    {
      if (policy.equals("ACCESS_POLICY_ALL"))
        setDefaultPolicy(ACCESS_POLICY_ALL);
      else if (policy.equals("ACCESS_POLICY_REGISTERED"))
        setDefaultPolicy(ACCESS_POLICY_REGISTERED);
    }
  }

  public void setDefaultPolicy(int policy)
  {
    _defaultPolicy = policy;
  }

  /**
   * A null or empty name and an unknown name both throw NoSuchCgiException; only the unknown-name
   * case carries the name. On success the registered Cgi is wrapped in a new CgiDescription.
   */
  public CgiDescription getCgiDescription(String cgiName) throws NoSuchCgiException
  {
    Cgi cgi = null;
    if ( (cgiName == null) || (cgiName.length() == 0))
      throw new NoSuchCgiException(translator.str("errorresponse.nocginame", "No CGI name specified"));
    cgi = (Cgi) _registeredCgis.get(cgiName);
    if (cgi == null)
      throw new NoSuchCgiException(translator.str("errorresponse.nocgiexistwiththisname", "No CGI exists with this name"), cgiName);
    return new CgiDescription(cgi);
  }

  /**
   * The cache key is pathString only, so a later call with the same pathString returns the first
   * CgiDir even if path or absolute differ.
   */
  public synchronized CgiDir getDirectory(String[] path, boolean absolute, String pathString)
  {
    CgiDir cgiDir = null;
    String dirPath = null;
    cgiDir = (CgiDir) _relativeDirCache.get(pathString);
    if (cgiDir != null)
      return cgiDir;
    dirPath = (path == null) ? "" : getPath(path);
    CgiFile[] files = getFiles(path, absolute);
    cgiDir = new CgiDir(files, dirPath, path);
    // A directory has a parent only when path holds at least one element; null and empty arrays
    // both mark the root.
    if (path == null)
      cgiDir.setHasParent(false);
    else if (path.length == 0)
      cgiDir.setHasParent(false);
    else
      cgiDir.setHasParent(true);
    _relativeDirCache.put(pathString, cgiDir);
    return cgiDir;
  }

  /**
   * Joins the array with the platform separator, so {"a","b"} becomes "a/b" on Unix. The array is
   * passed on so each CgiFile can record its directory.
   */
  public CgiFile[] getFiles(String[] path, boolean absolute)
  {
    if (path == null)
      return getFiles( (String) null, absolute, (String[]) null);
    return getFiles(getPath(path), absolute, path);
  }

  /**
   * Snapshot of the names in the HashMap's unordered key order; later registrations do not change
   * the returned array.
   */
  public String[] getRegisteredCgiNames()
  {
    String[] returnStrings = new String[_registeredCgis.size()];
    return (String[]) _registeredCgis.keySet().toArray(returnStrings);
  }

  public int getDefaultPolicy()
  {
    return _defaultPolicy;
  }

  /**
   * Order matters: platformCheck must set the shell before any command is formatted, and
   * _fullConfigName must be built from _cgiConfigPath before loadCgiConfig reads the file. Calling
   * init again re-registers the handler and starts from empty maps.
   */
  public void init()
  {
    AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
    _xmlrpc.addHandler("cgi", this);
    _registeredCgis = Collections.synchronizedMap(new HashMap(89));
    _registeredFileNames = Collections.synchronizedMap(new HashMap(89));
    _relativeDirCache = Collections.synchronizedMap(new HashMap(89));
    _cgiPath = WebtopProps.getInstance().getFileProperty("cgi.files.path");
    _cgiConfigPath = WebtopProps.getInstance().getFileProperty("cgi.config.path");
    platformCheck();
    _fullConfigName = new StringBuffer().append(_cgiConfigPath).append(File.separator).append(_configName).toString();
    loadCgiConfig();
    _aclManager = ACLManager.getInstance();
    dumpInfo();
    if (translator == null)
      initializeDefaultTranslator();
  }

  /**
   * Drops every cached listing so the next getDirectory call reads the disk again. Call this after
   * files under the CGI path change.
   */
  public synchronized void flushDirCaches()
  {
    _relativeDirCache.clear();
    _relativeDirCache = new HashMap(89);
  }

  /**
   * A null request gives a failed response carrying a NullPointerException instead of throwing.
   */
  public CgiChangeResponse changeCgi(CgiChangeRequest request)
  {
    if (request == null)
      return new CgiChangeResponse(new NullPointerException("Null CgiChangeRequest"));
    return handleChangeRequest(request);
  }

  /**
   * Each element of cgidata is a Vector holding the name, comma-separated ACL text, the
   * smart-command flag text, a file name and the file bytes. Entries are handled one by one, and a
   * failing entry adds a line to sb and the loop moves on. The result is "" when all entries
   * succeed, otherwise "Error" followed by newline-led messages.
   */
  public String createOrReplaceCGI(Vector cgidata)
  {
    Vector data = new Vector();
    String name = null;
    CgiDescription oldCgiDescription = null;
    StringBuffer sb = new StringBuffer();
    for (int j = 0; j < cgidata.size(); j++)
    {
      data = (Vector)cgidata.get(j);
      try
      {
        name = (String)data.get(0);
        oldCgiDescription = null;
        // The name is checked before anything is deleted, so an invalid entry leaves an existing
        // registration in place.
        if(!Utility.validateNameString(name)){
          sb.append(new StringBuffer().append("\nCannot createOrReplace CGI ").append(name).append(" - name is invalid").toString());
          continue;
        }
        String acl = (String)data.get(1);
        if(!Utility.validateACL(acl)){
          sb.append(new StringBuffer().append("\nCannot createOrReplace CGI ").append(name).append(" - ACL ").append(acl).append(" does not exist").toString());
          continue;
        }
        // The existing registration is removed, and the group file saved, before the new file is
        // written. The old description is kept so an IOException can put it back.
        if (_registeredCgis.containsKey(name)){
          try{
          oldCgiDescription = getCgiDescription(name);
          }catch(NoSuchCgiException ne){}  
          deleteCgi(name, oldCgiDescription);
        }
        String useSmartCommand = (String)data.get(2);
        String fileName = (String)data.get(3);
        // Keeps only the last path component: "C:\\x\\run.pl" becomes "run.pl", and "dir/run.pl"
        // becomes "run.pl". A '/' is only looked for when the name has no backslash.
        int idx = fileName.lastIndexOf("\\");
        if(idx != -1){
          fileName = fileName.substring(idx+1);
        }else{
          idx = fileName.lastIndexOf("/");
          if(idx != -1){
            fileName = fileName.substring(idx+1);
          }
        }
        byte[] content = (byte[])data.get(4);
        // The bytes are written into _cgiPath before registration. If this throws IOException,
        // nothing is registered for this entry.
        Utility.addFile(fileName, _cgiPath, "",content);
        CgiDescription description = new CgiDescription();
        description.setName(name);
        // Only the exact lower-case text "true" turns smart commands on; "TRUE" counts as false.
        description.setUseSmartCommands(useSmartCommand.equals("true"));
        // The ACL text is split on commas, so "staff,admin" gives two ACLs, and isValid accepts a
        // user who matches either one.
        description.setAcls(com.velvedex.wave.utility.Utility.listToStrings(acl,","));
        description.setFileName(fileName);
        // The old entry was deleted above, so tryAddNewCgi does not hit its duplicate-name check.
        CgiChangeResponse response = tryAddNewCgi(name,description);
        if (response == null || !response.getSuccessful())
          sb.append(new StringBuffer().append("\nCannot createOrReplace CGI ").append(name).append(" - ").append(response.getException().getMessage()).toString());
      }catch(IOException ae){
        sb.append(new StringBuffer().append("\nCannot createOrReplace CGI ").append(name).append(" - ").append(ae.getMessage()).toString());
        // Only an IOException restores the old entry. restoreCgi goes through addCgi, which saves
        // the group file again.
        if (oldCgiDescription != null)
          restoreCgi(name,oldCgiDescription);
      }
    }
    if(sb.length() != 0){
      LogFile.println(new StringBuffer().append("WAAPI: ").append(sb.toString()).toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }
    /**
     * Re-registers the description through addCgi, with that method's name check and file save,
     * and does not look for an existing entry first.
     */
    public void restoreCgi(String name, CgiDescription description)
    {
      addCgi(name, description);
    }

    /**
     * Takes the same entry layout as createOrReplaceCGI but deletes nothing first. An existing
     * name fails in tryAddNewCgi with CgiExistsException, after the uploaded file has already been
     * written.
     */
    public String registerCGI(Vector cgidata)
    {
    Vector data = new Vector();
    String name = null;
    StringBuffer sb = new StringBuffer();
    for (int j = 0; j < cgidata.size(); j++)
    {
      data = (Vector)cgidata.get(j);
      try{
        name = (String)data.get(0);
        String acl = (String)data.get(1);
        if(!Utility.validateACL(acl)){
          sb.append(new StringBuffer().append("\nCannot register CGI ").append(name).append(" - ACL ").append(acl).append(" does not exist").toString());
          continue;
        }
        String useSmartCommand = (String)data.get(2);
        String fileName = (String)data.get(3);
        int idx = fileName.lastIndexOf("\\");
        if(idx != -1){
          fileName = fileName.substring(idx+1);
        }else{
          idx = fileName.lastIndexOf("/");
          if(idx != -1){
            fileName = fileName.substring(idx+1);
          }
        }
        byte[] content = (byte[])data.get(4);
        Utility.addFile(fileName, _cgiPath, "",content);
        CgiDescription description = new CgiDescription();
        description.setName(name);
        description.setUseSmartCommands(useSmartCommand.equals("true"));
        description.setAcls(com.velvedex.wave.utility.Utility.listToStrings(acl,","));
        description.setFileName(fileName);
        CgiChangeResponse response = tryAddNewCgi(name,description);
        if (response == null || !response.getSuccessful())
          sb.append(new StringBuffer().append("\nCannot register CGI ").append(name).append(" - ").append(response.getException().getMessage()).toString());
      }catch(IOException ae){
        sb.append(new StringBuffer().append("\nCannot register CGI ").append(name).append(" - ").append(ae.getMessage()).toString());
      }
    }
    if(sb.length() != 0){
      LogFile.println(new StringBuffer().append("WAAPI: ").append(sb.toString()).toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }
  
  /**
   * Blank fields keep the old values: a blank flag keeps the old smart-command setting, a blank
   * ACL keeps the old ACLs, and a blank file name keeps the old file and skips element 4. Any
   * exception, including NoSuchCgiException for an unknown name, is caught and reported for that
   * entry.
   */
  public String modifyCGI(Vector cgidata)
  {
    Vector data = new Vector();
    String name = null;
    StringBuffer sb = new StringBuffer();
    for (int j = 0; j < cgidata.size(); j++)
    {
      data = (Vector)cgidata.get(j);
      try
      {
        name = (String)data.get(0);
        String acl = (String)data.get(1);
        String useSmartCommand = (String)data.get(2);
        String fileName = (String)data.get(3);
        int idx = fileName.lastIndexOf("\\");
        if(idx != -1){
          fileName = fileName.substring(idx+1);
        }else{
          idx = fileName.lastIndexOf("/");
          if(idx != -1){
            fileName = fileName.substring(idx+1);
          }
        }
        CgiDescription description = new CgiDescription();
        description.setName(name);
        // The lookup comes before any upload, so an unknown name writes no file.
        CgiDescription olddes = getCgiDescription(name);
        // trim makes whitespace-only text count as blank. Any non-blank value other than "true"
        // sets the flag to false.
        if(!useSmartCommand.trim().equals("")){
          description.setUseSmartCommands(useSmartCommand.equals("true"));
        }else description.setUseSmartCommands(olddes.useSmartCommands());
        if(!acl.trim().equals("")){
          description.setAcls(com.velvedex.wave.utility.Utility.listToStrings(acl,","));
        }else description.setAcls(olddes.getAcls());
        if(!fileName.trim().equals("")){
           byte[] content = (byte[])data.get(4);
           Utility.addFile(fileName, _cgiPath, "",content);
           description.setFileName(fileName);
        }else
           description.setFileName(olddes.getFileName());
        // tryModifyExistingCgi replaces the entry through addCgi, which also saves the group file.
        CgiChangeResponse response = tryModifyExistingCgi(name,description);
        if (response == null || !response.getSuccessful())
          sb.append(new StringBuffer().append("\nCannot modify CGI ").append(name).append(" - ").append(response.getException().getMessage()).toString());
      }catch(Exception ae){
        sb.append(new StringBuffer().append("\nCannot modify CGI ").append(name).append(" - ").append(ae.getMessage()).toString());
      }
    }
    if(sb.length() != 0){
      LogFile.println(new StringBuffer().append("WAAPI: ").append(sb.toString()).toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * Each element is a string in the WAVE data format, parsed into a Nova whose "name" property
   * picks the CGI to remove. The try wraps the whole loop, so a parse error or a missing name
   * stops all remaining entries.
   */
  public String unregisterCGI(Vector cgidata)
  {
    WAVEDataParser _wdp = new WAVEDataParser();
    Nova nova = null;
    String data = null;
    String name = null;
    StringBuffer sb = new StringBuffer();
    try{
      for(int j=0;j<cgidata.size();j++){
        data = (String)cgidata.get(j);
        nova = _wdp.parseString(data);
        name = (String)nova.getProperty("name");
        CgiDescription description = new CgiDescription();
        description.setName(name);
        CgiChangeResponse response = tryDeleteCgi(name,description);
        if(response == null || !response.getSuccessful())
          sb.append(new StringBuffer().append("\nCannot unregister CGI ").append(name).append(" - ").append(response.getException().getMessage()).toString());
      }
    }catch(NoSuchItemException ne){
      sb.append(new StringBuffer().append("\nCannot unregister CGI ").append(name).append(" - ").append(ne.getMessage()).toString());
    }catch(ParseException pe){
      sb.append(new StringBuffer().append("\nCannot unregister CGI ").append(name).append(" - ").append(pe.getMessage()).toString());
    }
    if(sb.length() != 0){
      LogFile.println(new StringBuffer().append("WAAPI: ").append(sb.toString()).toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * A leading '/' is stripped, so "/run.pl" is looked up as "run.pl". Under ACCESS_POLICY_ALL the
   * user is ignored and only the file's presence inside a base directory is checked.
   */
  public CgiInvokation allow(String userName, String cgiName)
  {
    if ( (cgiName != null) && cgiName.startsWith("/"))
      cgiName = cgiName.substring(1, cgiName.length());
    CgiInvokation invoke = null;
    if (_defaultPolicy == ACCESS_POLICY_ALL)
    {
      String path = getFullPath(cgiName);
      if (path == null)
        invoke = new CgiInvokation(null, ACCESS_FILE_NOT_FOUND);
      else
        invoke = new CgiInvokation(path, ACCESS_ALLOW);
    }
    else
      invoke = processAccessRequest(userName, cgiName);
    return invoke;
  }

  /**
   * With a shell configured, ".exe" and ".com" files run directly. Any other file is read: if it
   * starts with "#!", the rest of its first line is the interpreter, and both parts are quoted,
   * e.g. "\"C:\\Perl\\bin\\perl.exe\" \"script\"". Otherwise, or when reading fails, the shell
   * prefix is used, e.g. cmd /c "x.bat".
   */
  public String formatCGICommand(String command)
  {
    //No CGI shell configured: the command is run as it is
    if (_nt_cgi_shell == null)
      return command;
    if (command == null || command.endsWith(".exe") || command.endsWith(".com"))
      return command;
    try
    {
      String commandContents = Utility.readFile(command);
      if (commandContents.startsWith("#!"))
      {
        // If the file has no newline, indexOf returns -1 and substring throws. The catch below
        // then logs it and the shell form is used.
        String perlEngine = commandContents.substring(2, commandContents.indexOf('\n')).trim();
        return new StringBuffer().append("\"").append(perlEngine).append("\"").append(" ").append("\"").append(command).append("\"").toString();
      }
    }
    catch (Exception e)
    {
      LogFile.println(new StringBuffer().append("Unable to process cgi-file using defined perlengine, ie first line that start with !#, on top of command:").append(command).append(" Using ").append(_nt_cgi_shell).append(" ").append("\"").append(command).append("\" instead:").append(e).toString());
    }
    return new StringBuffer().append(_nt_cgi_shell).append(" ").append("\"").append(command).append("\"").toString();
  }

  /**
   * Returns null when the resolved path is not an existing directory.
   */
  protected CgiFile[] getFiles(String pathString, boolean absolute, String[] path)
  {
    File dir = getDirFile(pathString, absolute);
    if (dir == null)
      return null;
    else
      return getFiles(dir, absolute, path);
  }

  /**
   * Hidden and unreadable entries are skipped. A null result from listFiles gives null, and an
   * empty directory gives an empty array.
   */
  protected CgiFile[] getFiles(File directory, boolean absolute, String[] path)
  {
    File testFile = null;
    CgiFile[] files = null;
    CgiFile file = null;
    File[] contents = directory.listFiles();
    int size = 0;
    List contentList = new ArrayList();
    if (contents == null)
      return null;
    size = contents.length;
    for (int i = 0; i < size; i++)
    {
      if ( (!contents[i].isHidden()) && (contents[i].canRead()))
      {
        file = new CgiFile(contents[i]);
        file.setAbsolute(absolute);
        if (path != null)
          file.setDirPath(path);
        contentList.add(file);
      }
    }
    files = new CgiFile[contentList.size()];
    return (CgiFile[]) contentList.toArray(files);
  }

  /**
   * A relative path is resolved by prefixing _cgiPath; null is returned when the result is not a
   * directory.
   */
  protected File getDirFile(String path, boolean absolute)
  {
    File dir = null;
    path = getPath(path, absolute);
    return getDirFile(path);
  }

  protected File getDirFile(String fullPath)
  {
    File dir = null;
    dir = new File(fullPath);
    if (!dir.isDirectory())
      dir = null;
    return dir;
  }

  /**
   * Plain concatenation inserts no separator: "/cgi/" plus "a/b" gives "/cgi/a/b". A null relative
   * path gives _cgiPath itself, and an absolute path is returned unchanged.
   */
  protected String getPath(String path, boolean absolute)
  {
    if (!absolute)
      path = (path == null) ? _cgiPath : new StringBuffer().append(_cgiPath).append(path).toString();
    return path;
  }

  /**
   * An empty array gives "". The last element is added without a trailing separator.
   */
  protected String getPath(String[] path)
  {
    StringBuffer buffer = new StringBuffer();
    if (path.length < 1)
      return "";
    for (int i = 0; i < path.length - 1; i++)
      buffer.append(path[i]).append(File.separator);
    buffer.append(path[path.length - 1]);
    return buffer.toString();
  }

  /**
   * One accepting ACL is enough. A Cgi with no ACLs is always refused, and each refusal is logged
   * with the user and CGI name.
   */
  protected boolean isValid(Cgi cgi, String userName)
  {
    String[] acls = cgi.getAcls();
    for (int i = 0; i < acls.length; i++)
      if (_aclManager.isValid(acls[i], userName))
        return true;
    LogFile.println(new StringBuffer().append("Unauthorized user ").append(userName).append(" attempted to access CGI ").append(cgi.getName()).toString());
    return false;
  }

  /**
   * Never returns null; it returns an empty array when platformCheck captured nothing.
   */
  protected String[] getEnviromentVariables()
  {
    if (enviromentVariables == null)
      return new String[0];
    return enviromentVariables;
  }

  /**
   * A missing description or an empty name gives a plain failed response with no exception. An
   * invalid name gives a CgiCorruptException. Any other request is dispatched on its concrete
   * request subclass.
   */
  protected CgiChangeResponse handleChangeRequest(CgiChangeRequest request)
  {
    CgiDescription description = request.getDescription();
    String name = null;
    if (description == null)
      return failedResponse();
    name = description.getName();
    if ( (name == null) || (name.length() == 0))
      return failedResponse();
    if(!Utility.validateNameString(name)){
      CgiChangeResponse response = new CgiChangeResponse(new CgiCorruptException(translator.str("errorresponse.invalidcginame", "Invalid cgi name")));
      response.setSuccessful(false);
      return response;
    }
    if (request instanceof AddNewCgiRequest)
      return tryAddNewCgi(name, description);
    else if (request instanceof ModifyExistingCgiRequest)
      return tryModifyExistingCgi(name, description);
    else if (request instanceof DeleteCgiRequest)
      return tryDeleteCgi(name, description);
    else
      return failedResponse();
  }

  /**
   * Failure response with no name or exception attached, used when a request cannot be interpreted
   * at all.
   */
  protected CgiChangeResponse failedResponse()
  {
    CgiChangeResponse response = new CgiChangeResponse();
    response.setSuccessful(false);
    return response;
  }

  /**
   * A file name is required. A name that is already registered gets a CgiExistsException whose
   * message fills {0} with the name.
   */
  protected CgiChangeResponse tryAddNewCgi(String name, CgiDescription description)
  {
    if ( (description.getFileName() == null) || (description.getFileName().equals("")))
      return new CgiChangeResponse(name, new CgiNoFileNameException(translator.str("errorresponse.entervalidfilename", "Please enter a valid filename")));
    if (_registeredCgis.containsKey(name))
    {
      String[] args = new String[]
          {name};
      CgiExistsException cEE = new CgiExistsException(translator.format("errorresponse.duplicatecgi", "The Registered CGI \"{0}\" already exists", args));
      return new CgiChangeResponse(name, cEE);
    }
    else
      return addCgi(name, description);
  }

  /**
   * Serves both add and modify: put replaces any entry under description.getName(), while the name
   * check uses the name parameter. If the Cgi constructor throws CgiCorruptException, nothing is
   * stored and no file is saved.
   */
  protected CgiChangeResponse addCgi(String name, CgiDescription description)
  {
    Cgi cgi = null;
    CgiChangeResponse response = null;
    if(!Utility.validateNameString(name)){
      response = new CgiChangeResponse(description.getName(),description,new CgiCorruptException(translator.str("errorresponse.invalidcginame", "Invalid cgi name")));
      response.setSuccessful(false);
      return response;
    }
    try
    {
      cgi = new Cgi(description);
      _registeredCgis.put(description.getName(), cgi);
      saveGroupFile();
      response = new CgiChangeResponse(description.getName(), description);
      response.setSuccessful(true);
    }
    catch (CgiCorruptException CCE)
    {
      response = new CgiChangeResponse(description.getName(), description, CCE);
      response.setSuccessful(false);
    }
    return response;
  }

  /**
   * Runs the same file-name check as tryAddNewCgi, then requires the name to exist, then replaces
   * it through addCgi.
   */
  protected CgiChangeResponse tryModifyExistingCgi(String name, CgiDescription description)
  {
    if ( (description.getFileName() == null) || (description.getFileName().equals("")))
      return new CgiChangeResponse(name, new CgiNoFileNameException(translator.str("errorresponse.entervalidfilename", "Please enter a valid filename")));
    if (!_registeredCgis.containsKey(name))
    {
      NoSuchCgiException nSCE = new NoSuchCgiException(translator.str("errorresponse.nosuchcgi", "No Such CGI"), name);
      return new CgiChangeResponse(name, nSCE);
    }
    else
      return addCgi(name, description);
  }

  protected CgiChangeResponse modifyExistingCgi(String name, CgiDescription description)
  {
    return null;
  }

  /**
   * The description is used only to fill the response; removal goes by name.
   */
  protected CgiChangeResponse tryDeleteCgi(String name, CgiDescription description)
  {
    if (!_registeredCgis.containsKey(name))
    {
      NoSuchCgiException nSCE = new NoSuchCgiException(translator.str("errorresponse.nosuchcgi", "No Such CGI"), name);
      return new CgiChangeResponse(name, nSCE);
    }
    else
      return deleteCgi(name, description);
  }

  /**
   * Removes the entry and rewrites the group file without checking that the name exists; removing
   * an absent key has no effect.
   */
  protected CgiChangeResponse deleteCgi(String name, CgiDescription description)
  {
    _registeredCgis.remove(name);
    saveGroupFile();
    CgiChangeResponse response = new CgiChangeResponse(description.getName(), description);
    response.setSuccessful(true);
    return response;
  }

  /**
   * The keys are copied first, and entries removed meanwhile are skipped by the null check. The
   * current file is renamed to ".bak" before writing, so if writing fails the previous content
   * remains only in the backup. The file holds the header line, then a cgiGroup Nova with
   * defaultPolicy and one child per Cgi.
   */
  protected void saveGroupFile()
  {
    int size = _registeredCgis.size();
    String[] keys = (String[]) _registeredCgis.keySet().toArray(new String[size]);
    Cgi currCgi = null;
    backupGroupFile();
    FileWriter cgiConfigFile = null;
    try
    {
      cgiConfigFile = new FileWriter(_fullConfigName);
      cgiConfigFile.write(_HEADER_1_0);
      cgiConfigFile.write("\n");
      Nova cgiGroup = new Nova("cgiGroup");
      // The policy is stored under the names setDefaultPolicy(String) accepts, so reloading
      // restores it.
      cgiGroup.setProperty("defaultPolicy", (_defaultPolicy == ACCESS_POLICY_ALL) ? "ACCESS_POLICY_ALL" : "ACCESS_POLICY_REGISTERED");
      for (int i = 0; i < size; i++)
      {
        currCgi = (Cgi) _registeredCgis.get(keys[i]);
        if (currCgi != null)
          //Create the WAVE structure
          cgiGroup.addNova(currCgi.getNova());
      }
      WAVEDataStorer storer = new WAVEDataStorer();
      //SAVE THE ENTIRE NOVA
      cgiConfigFile.write(storer.storeString(cgiGroup));
      cgiConfigFile.close();
    }
    catch (IOException IOE)
    {
      LogFile.println(new StringBuffer().append("Error Saving file: ").append(_fullConfigName).append(" ").append( (IOE.getMessage() == null) ? "" : IOE.getMessage()).toString());
    }
    finally
    {
      // The finally releases the writer when a write throws. Exceptions here, including a writer
      // that was never opened, are ignored.
      try
      {
        cgiConfigFile.close();
      }
      catch (Exception Ex)
      {
      }
    }
  }

  /**
   * Moves the file instead of copying it, so the live name is absent until saveGroupFile writes
   * the new file. The result of renameTo is not checked.
   */
  protected void backupGroupFile()
  {
    String backupFileName = new StringBuffer().append(_fullConfigName).append(".bak").toString();
    File backUp = new File(backupFileName);
    File config = new File(_fullConfigName);
    config.renameTo(backUp);
  }

  /**
   * Any load failure leaves config null, and initialiseConfig then returns at once. A missing file
   * therefore starts with an empty registry and the current policy.
   */
  protected void loadCgiConfig()
  {
    FileInputStream fileInputStream = null;
    Nova config = null;
    try
    {
      fileInputStream = new FileInputStream(_fullConfigName);
      config = _cgiConfigParser.parseInputStream(fileInputStream);
    }
    catch (ParseException PE)
    {
      Utility.printStackTrace(PE);
    }
    catch (FileNotFoundException FNFE)
    {
      String message = FNFE.getMessage();
      LogFile.println(new StringBuffer().append("Error loading CGI config. file ").append( (message == null) ? " file not found." : message).toString());
    }
    catch (IOException IOEx)
    {
      Utility.printStackTrace(IOEx);
    }
    initialiseConfig(config);
  }

  /**
   * Stops at the first child whose type is not "cgi", so later children are never read even if
   * they are CGI entries.
   */
  protected void processChildren(Enumeration children)throws NoSuchItemException
  {
    Nova child = null;
    String type = null;
    while (children.hasMoreElements())
    {
      child = (Nova) children.nextElement();
      type = child.getType();
      if ( (type == null) || (!type.equals("cgi")))
        return;
      processChild(child);
    }
  }

  /**
   * A later child with the same name replaces the earlier one.
   */
  protected void processChild(Nova child)throws NoSuchItemException
  {
    String cgiName = null;
    Cgi cgi = new Cgi(child);
    cgiName = cgi.getName();
    _registeredCgis.put(cgiName, cgi);
  }

  /**
   * Checks run in order: a null or unregistered name gives ACCESS_FILE_NOT_FOUND, and a failed ACL
   * check gives ACCESS_DENIED. Only an allowed request carries a path and the smart-command flag.
   * With useFullPath, the stored file name is used as it is; otherwise it is searched under the
   * base directories.
   */
  CgiInvokation processAccessRequest(String userName, String cgiName)
  {
    CgiInvokation invoke = null;
    Cgi cgi = null;
    String fullPath = null;
    int accessLevel = ACCESS_FILE_NOT_FOUND;
    boolean useSmartCommands = false;
    if (cgiName == null)
    {
      fullPath = null;
      accessLevel = ACCESS_FILE_NOT_FOUND;
    }
    else if ( (cgi = (Cgi) _registeredCgis.get(cgiName)) == null)
    {
      fullPath = null;
      accessLevel = ACCESS_FILE_NOT_FOUND;
    }
    else if (!isValid(cgi, userName))
    {
      fullPath = null;
      accessLevel = ACCESS_DENIED;
    }
    else if (cgi.useFullPath())
    {
      fullPath = cgi.getFileName();
      accessLevel = ACCESS_ALLOW;
      useSmartCommands = cgi.useSmartCommands();
    }
    else
    {
      fullPath = getFullPath(cgi.getFileName());
      useSmartCommands = cgi.useSmartCommands();
      accessLevel = ACCESS_ALLOW;
    }
    invoke = new CgiInvokation(fullPath, accessLevel, useSmartCommands);
    return invoke;
  }

  /**
   * Base directories are tried left to right, and the first existing file inside its base wins.
   * For _cgiPath "/a/;/b/" and "x.pl", it checks "/a/x.pl" and then "/b/x.pl". The result is null
   * when no base holds the file.
   */
  private String getFullPath(String cgiName)
  {
    boolean done = false;
    StringTokenizer pathElements = new StringTokenizer(_cgiPath, ";");
    String basePath = null;
    while ( (!done) && (pathElements.hasMoreTokens()))
    {
      String baseDir = pathElements.nextToken();
      basePath = new StringBuffer().append(baseDir).append(cgiName).toString();
      File file = new File(basePath);
      if (file.exists() && isInsideBase(baseDir, file))
        return basePath;
    }
    return null;
  }

  /**
   * Compares canonical paths, so a name that climbs out of its base with ".." fails. A base
   * without a trailing separator, e.g. "/srv/cgi-", is treated as a name prefix, and its parent
   * "/srv" becomes the root. An IOException counts as outside.
   */
  private static boolean isInsideBase(String baseDir, File file)
  {
    try
    {
      File base = new File(baseDir);
      if ( (baseDir.length() > 0) && !baseDir.endsWith("/") && !baseDir.endsWith(File.separator))
      {
        File parent = base.getAbsoluteFile().getParentFile();
        if (parent != null)
          base = parent;
      }
      String canonicalBase = base.getCanonicalPath();
      // The trailing separator stops "/srv/cgi" from matching "/srv/cgibin/x".
      if (!canonicalBase.endsWith(File.separator))
        canonicalBase = canonicalBase + File.separator;
      return file.getCanonicalPath().startsWith(canonicalBase);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private void dumpInfo()
  {
  }

  /*
   * Reads the cgi settings from the WAVEData config
   */
  private void initialiseConfig(Nova config)
  {
    String defaultPolicy = null;
    String type = null;
    Enumeration children = null;
    // A null config, or a root whose type is not "cgiGroup", returns before setDefaultPolicy, so
    // the policy keeps its current value.
    if (config == null)
      return;
    try
    {
      type = config.getType();
      if ( (type == null) || (!type.equals("cgiGroup")))
        return;
      //defaultPolicy attribute has been set so find it
      defaultPolicy = (String) config.getProperty("defaultPolicy");
      //Now process the children taking a Nova and returns the Enumeration of its children
      processChildren(config.getNova());
    }
    catch (NoSuchItemException NSIE)
    {
      // A failure stops processing at the failing child; CGIs registered before it stay in the
      // map.
      Utility.printStackTrace(NSIE);
    }
    //A missing defaultPolicy leaves the current policy unchanged
    setDefaultPolicy(defaultPolicy);
  }

  /**
   * The system property windows.cgi.shell takes precedence. Without it, on Windows only, "cmd /c
   * set" is run and its output lines are kept as environment variables. The shell is accepted when
   * the exit value is 0, or when the process is still running when exitValue is called. On other
   * systems with no property, _nt_cgi_shell stays null.
   */
  private void platformCheck()
  {
    String override = System.getProperty("windows.cgi.shell");
    //An explicitly configured shell takes precedence over detection
    if (override != null)
    {
      _nt_cgi_shell = override;
      LogFile.println(new StringBuffer().append("Setting NT CGI Shell to ").append(_nt_cgi_shell).toString());
    }
    else if (System.getProperty("os.name").indexOf("Windows") != -1)
    {
      Process proc = null;
      int val = -1;
      Runtime rt = Runtime.getRuntime();
      try
      {
        proc = rt.exec(WINDOWS_CGI_SHELL + " set");
        //check shell env variables
        InputStreamReader ir = new InputStreamReader(proc.getInputStream());
        BufferedReader bufR = new BufferedReader(ir);
        String s;
        ArrayList arrayList = new ArrayList();
        while ((s = bufR.readLine()) != null)
          arrayList.add(s);
        enviromentVariables = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++)
          enviromentVariables[i] = (String) arrayList.get(i);
        // exitValue does not wait; it throws IllegalThreadStateException if the process has not
        // ended, and the catch below destroys the process and counts that as success.
        val = proc.exitValue();
      }
      catch (IllegalThreadStateException itse)
      {
        if (proc != null)
        {
          proc.destroy();
          val = 0;
        }
        else
          val = -1;
      }
      catch (Exception e)
      {
        // Any other failure, such as the command failing to start, leaves val at -1, so no shell
        // is set.
        val = -1;
      }
      if (val == 0)
      {
        LogFile.println("Windows CGI Shell \"" + WINDOWS_CGI_SHELL + " set\" installed successfully");
        _nt_cgi_shell = WINDOWS_CGI_SHELL;
      }
      else
      {
        LogFile.println("Failed to install Windows CGI Shell \"" + WINDOWS_CGI_SHELL + " set\"");
        _nt_cgi_shell = null;
      }
    }
  }

  /**
   * Returns the instance built when the class loaded; no instance is created later.
   */
  public static synchronized CGIManager getInstance()
  {
    return _instance;
  }

  /**
   * Loads the "cgimanager" message bundle. Each translator call in this class also passes an
   * English fallback text.
   */
  public void initializeDefaultTranslator()
  {
    Locale locale = new Locale(Locale.ENGLISH.toString(), Locale.UK.toString());
    translator = tranFactory.getTranslator(locale,"cgimanager");
  }

  /**
   * Messages for later requests and errors use the translator set here.
   */
  public void setTranslator(NCWTranslator translator)
  {
    this.translator = translator;
  }
}
