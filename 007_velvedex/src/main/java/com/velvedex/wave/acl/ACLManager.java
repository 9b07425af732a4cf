/*
 * A single shared instance registers itself as the "acl" handler of the XML-RPC server. At startup
 * it loads every group file in the configured ACL directory into a table keyed by group name. The
 * create, modify, add, remove and delete methods change that table and rewrite the matching file
 * at dir + name. Most read queries (getList, getUsers, inACL, getAcls, getUserACLs, isValid) ask
 * NCWGroupManager instead of the local files. reLoadGroups and reLoadGroup bring the local files
 * in line with that security manager. Each Vector overload only logs a message and returns an
 * error string.
 */
package com.velvedex.wave.acl;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.acl.NCWGroupManager;
import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.jetspeed.om.security.JetspeedUser;

/*

 Class implemetation for the ACL Manager used by the Autoadmin system.

 Manages the group files.
 */

public class ACLManager {
  Hashtable aclnodes;
  private ACLManager() {
    init();
  }

  /**
   * Instance field initializers such as dir run before the constructor body, so dir is already set
   * when init loads the files.
   */
  private static ACLManager instance = new ACLManager();
  public static ACLManager getInstance() {
    return instance;
  }
  /**
   * File paths are built as dir + name with no separator added, so this property must end with a
   * path separator.
   */
  String dir = WebtopProps.getInstance().getFileProperty("acl.dir");
  public static final String NAME = "name";
  UserBox userbox = UserBox.getInstance();

  public void init() {
    AutoAdminXMLRPCServer xmlrpc = AutoAdminXMLRPCServer.getInstance();
    xmlrpc.addHandler("acl", this);
    
    aclnodes = new Hashtable();
    loadAcls(aclnodes, dir);
  }

  private void loadAcls(Hashtable h, String dir)
  {
    File f = new File(dir);
    
    if(!f.isDirectory())
    {
      LogFile.println("No ACL Directory");
      return;
    }
    String[] files = f.list();
    for (int n = 0; n < files.length; n++) {
      // Any name ending in "bak" is skipped, not only ".bak", so backups written by ACL.saveACL
      // are never loaded as groups.
      if (!files[n].endsWith("bak"))
      try {
        addACL(dir + files[n]);
      } catch (FileNotFoundException fnfe) {
        LogFile.println("Error: ACLManager: Unable to find file "+
                           dir + files[n]);
      } catch (IOException ioe) {
        LogFile.println("Error: ACLManager: "+files[n] +
                           " caused IOException when read");
      }
    }
  }

  private String addACL(String filename) throws
    FileNotFoundException, IOException {
    ACL a = new ACL(filename);

    String name = a.getACLName();

    // Put replaces an existing entry, so when two files declare the same group name, the later
    // file in the listing wins.
    if (aclnodes.put(name, a) != null) {
      LogFile.println("Duplicate group name "+name+" in "+filename);
    }

    return name;
  }

  /**
   * Each group appears on its own line as "Group X". If it has users, "contains:" follows, with
   * each user on a new line indented six spaces. If any lookup fails, the error text is appended
   * to whatever was already built.
   */
  public String getList(Vector ignor) {

    StringBuffer message = new StringBuffer();
    try {
      String[] s = NCWGroupManager.getInstance().getGroups();
      String title = "\nGroups hosted on the server\n";

      message.append(Utility.appendStars());

      for (int j = 0; j < s.length; j++) {
        message.append("\n\nGroup "+s[j]);
        Vector users = NCWGroupManager.getInstance().getGroupUsers(s[j]);
        if (users.size() >= 1) {
          message.append(" contains:");
          for (int f = 0; f < users.size(); f++) {
            message.append("\n");
            for (int y = 0; y < 6; y++) {
              message.append(" ");
            }
            message.append( (String) users.get(f));
          }
        }
      }
    } catch (Exception e) {
      message.append("Cannot list groups - error getting users from security manager");
    }
    return message.toString();
  }

  public String createACL(Vector acldata) {
    StringBuffer sb = new StringBuffer();

    LogFile.println("WAAPI: createACL called, command removed");
    sb.insert(0, "Error: createACL is no longer supported\n");

    return sb.toString();
  }

  public boolean aclExists(String aclname) {
    return aclnodes.containsKey(aclname);
  }
  
  /**
   * The group is put in the table before it is saved, and save errors are only logged. The group
   * therefore exists in memory even if its file, holding only the name line, was not written.
   */
  public void createACL(String aclname) throws AclException, IOException{
    LogFile.println("Create new group "+aclname);
    if (aclnodes.containsKey(aclname)) {
      LogFile.println("Found Duplicate group name "+aclname);
      throw new AclException("Duplicate group name " + aclname );
    }
    if (!Utility.validateNameString(aclname)) {
      throw new AclException("An group name can only contain alpha-numeric, '_' and '.' characters.");
    }
    try {
      ACL a = new ACL();
      a.setName(aclname);
      String name = a.getACLName();
      if (aclnodes.put(name, a) != null)
        LogFile.println("Duplicate group name " + name);
      a.saveACL(dir + aclname);
    } catch (FileNotFoundException e) {
      LogFile.println("Error saving group file "+aclname);
    } catch (IOException e) {
      LogFile.println("Error saving group file "+aclname);
    }
  }
  
  /**
   * If setUser throws, the in-memory list has already been partly replaced but is not saved.
   */
  public void modifyACL(String acl, String users) throws UserException, IOException{
    LogFile.println("Modify "+acl+" with "+users);
    ACL a = (ACL)aclnodes.get(acl);
    a.setUser(users);
    a.saveACL(dir + acl);
  }   

  public String addUserToACL(Vector acldata) {
    StringBuffer sb = new StringBuffer();

    LogFile.println("WAAPI: assUserToACL called, command removed");
    sb.insert(0, "Error: addUserToACL is no longer supported\n");

    return sb.toString();
  }

  /**
   * FileNotFoundException is a subclass of IOException, so it must be caught first. Both cases are
   * rethrown as a plain IOException "cannot save". Any UserException from addUser is reported as
   * the user already being in the group.
   */
  public void addUserToACL(String acl, String username) throws UserException, IOException {
    try{
    LogFile.println("Adding "+username+" to "+acl);
    ACL a = (ACL) aclnodes.get(acl);
    a.addUser(username);
    a.saveACL(dir + acl);
    } catch (UserException ufe){
      LogFile.println(username+" already in "+acl);
      throw new UserException(username+" already in "+acl);
    } catch (FileNotFoundException fnfe) {
      LogFile.println("Error: ACLManager: " + acl +
                         " caused FileNotFoundException when saving");
      throw new IOException("cannot save "+acl);
      
    } catch (IOException ioe){
      LogFile.println("Error: ACLManager: " + acl +
                         " caused IOException when saving");
      throw new IOException("cannot save "+acl);
    }
  }

  public String removeUserFromACL(Vector acldata) {
    StringBuffer sb = new StringBuffer();

    LogFile.println("WAAPI: removeUserFromACL called, command removed");
    sb.insert(0, "Error: removeUserFromACL is no longer supported\n");

    return sb.toString();
  }
  
  public void removeUserFromACL(String acl, String username) throws UserException, IOException{
    try{
      ACL a = (ACL)aclnodes.get(acl);
      
      LogFile.println("Removing "+username+" from "+acl);
      a.delUser(username);
      a.saveACL(dir+acl);
    }catch (UserException unfe){
      LogFile.println("Error: ACLManager: "+acl+" user not found when removing");
      throw new UserException("user not found when removing");
    }catch (IOException ioe){
      LogFile.println("Error: ACLManager: "+acl+" caused IOException when saving after removing User");
      throw new IOException("IOException when saving after removing user");
    }
  }

  public String removeUserFromAllACLs(Vector  acldata) {
    StringBuffer sb = new StringBuffer();

    LogFile.println("WAAPI: removeUserFromAllACLs called, command removed");
    sb.insert(0, "Error: removeUserFromAllACLs is no longer supported\n");

    return sb.toString();
  }
  
  /**
   * Each group that lists the user is rewritten. A failure in one group is only logged, and the
   * loop goes on to the remaining groups.
   */
  public void removeUserFromAllACLs(String username){
    Enumeration elem = aclnodes.keys();
    while(elem.hasMoreElements()){
      String tmp = (String)elem.nextElement();
      ACL a = (ACL)aclnodes.get(tmp);
      if(a.isListed(username)){
        try{
          removeUserFromACL(a.getACLName(), username);
        }catch (UserException unfe){
          LogFile.println("Error: ACLManager: user "+username+" not found when removing");
        }catch (IOException ioe){
          LogFile.println("Error: ACLManager: IOException when saving after removing user "+username);
        }
      }
    }
  }
  
  public String deleteACL(Vector acldata) {
    StringBuffer sb = new StringBuffer();

    LogFile.println("WAAPI: deleteACL called, command removed");
    sb.insert(0, "Error: deleteACL is no longer supported\n");

    return sb.toString();
  }
  
  /**
   * The entry leaves the table first. destroy then renames the file to .bak, so the group does not
   * reload at the next start.
   */
  public void deleteACL(String aclname){
    ACL a = (ACL)aclnodes.get(aclname);
    aclnodes.remove(aclname);
    a.destroy(dir + aclname);    
  }
  
  /**
   * Membership comes from getUsers, so it reflects the security manager filtered by role, not the
   * local group file.
   */
  public boolean inACL(String userName, String aclName) {
    String[] users = getUsers(aclName);
    for (int i = 0; i < users.length; i++) {
      if (userName.equals(users[i]))
        return true;
    }
    return false;
  }

  /**
   * On any exception the stack trace is printed, and the users gathered so far are still returned,
   * sorted. Users without the NCW_USER role are left out.
   */
  public String[] getUsers(String aclname) {
    Vector ncwUsers = new Vector();
    try {
      Vector users = NCWGroupManager.getInstance().getGroupUsers(aclname);
      for (int i = 0; i < users.size(); i++) {
        String userName = (String) users.get(i);
        // Check this user has the NCW_USER role, so they can use Webtop
        if (NCWUserManager.hasRole(userName, NCWUserManager.NCW_USER)) {
          ncwUsers.add(userName);
        }
      }
    } catch (Exception e) {
      Utility.printStackTrace(e);
    }
    String[] usrs = (String[]) ncwUsers.toArray(new String[ncwUsers.size()]);
    return Utility.sortStringArray(usrs);
  }

  public String[] getAcls() {
    return NCWGroupManager.getInstance().getGroups();
  }

  public String[] getUserACLs(String username) {
    return NCWGroupManager.getInstance().getUserGroups(username);
  }

  /**
   * With includeAll, "*" is appended: ["a","b"] becomes ["a","b","*"], and a null lookup becomes
   * ["*"].
   */
  public String[] getUserACLs(String username, boolean includeAll) {
    String[] acls = getUserACLs(username);
    if (includeAll) {
      if (acls != null) {
        String[] allacls = new String[acls.length+1];
        for (int i=0; i<acls.length; i++)
          allacls[i] = acls[i];
        allacls[acls.length] = "*";
        return allacls;
      }
      String[] allacls = new String[1];
      allacls[0] = "*";
      return allacls;
    }
    return acls;
  }

  /**
   * "*" accepts any user, and a null group accepts none. A security manager error is printed and
   * yields false.
   */
  public boolean isValid(String aclname, String username) {
    boolean result = false;
    if ("*".equals(aclname)) {
      result = true;
    } else if (aclname == null) {
      result = false;
    } else {
      try {
        result = NCWGroupManager.inGroup(username, aclname);
      } catch (Exception e) {
        Utility.printStackTrace(e);
      }
    }
    return result;
  }

  /**
   * Each string is parsed into a Nova. Unless methodName is "removeFromAll", the first entry is
   * the node's name property. The children's names are then joined with commas, and the trailing
   * comma is cut, so children x and y give "x,y". A node with no children adds no second entry.
   */
  private Vector parseConfigData(String methodName, Vector configData)
    throws ParseException, NoSuchItemException {

    Nova nova = null;
    WAVEDataParser _wdp = new WAVEDataParser();
    String datum = null;
    Vector parsedD = new Vector();
    Vector configDatum = null;
    Enumeration children = null;
    StringBuffer elements = new StringBuffer();
    String usr = null;

    for (int j = 0; j < configData.size(); j++) {
      datum = (String) configData.get(j);
      nova = _wdp.parseString(datum);
      configDatum = new Vector();
      if (!methodName.equals("removeFromAll")) {
        configDatum.add( (String) nova.getProperty(NAME));
      }
      children = nova.getNova();
      if (children.hasMoreElements()) {
        // The shared buffer is emptied before each datum so names from earlier entries do not
        // carry over.
        elements.delete(0, elements.toString().length());
        while (children.hasMoreElements()) {
          elements.append(
            ( (Nova) children.nextElement()).getProperty(NAME) + ","
            );
        }
        usr = elements.toString();
        usr = usr.substring(0, usr.length() - 1);
        configDatum.add(usr);
      }
      parsedD.add(configDatum);
    }

    return parsedD;
  }

  /**
   * reLoadGroups
   * 
   * Iterates through the list of groups in the security manager and
   * verifies that the group has been created in Webtop. If not, it creates it.
   * 
   * Once created or verified (if it already existed) the group members are
   * then checked to ensure webtop has an up-to-date list of them.
   * 
   * throws UserException - if an error occurred
   */
  public void reLoadGroups() throws UserException{
    String[] groups = NCWGroupManager.getInstance().getGroups();

    Iterator users = null;
    Vector userList = new Vector();
    String[] webtopUsers = null;

    for (int i = 0; i < groups.length; i++) {
      try{
        if (!aclExists(groups[i])) {
          createACL(groups[i]);
        }
        
        users = NCWUserManager.getUsers();
        userList = new Vector();
        // The local user list is captured before any additions, so users added in this pass are
        // never considered for removal.
        webtopUsers = ((ACL)aclnodes.get(groups[i])).getUsers();
        
        while(users.hasNext()){
          String userName = ((JetspeedUser)users.next()).getUserName();
          
          if (NCWGroupManager.inGroup(userName, groups[i])) {
            try{
              // Exceptions here, such as the UserException for a user who is already listed, are
              // swallowed. The user is still recorded as a current member.
              addUserToACL(groups[i], userName);
            }catch(Exception e){
            }
            userList.add(userName);
          }
        }
        
        // Remove webtop users no longer in the security manager group
        for (int u=0 ; u < webtopUsers.length; u++){
          if (!userList.contains(webtopUsers[u])){
            removeUserFromACL(groups[i], webtopUsers[u]);
          }
        }
      }catch(Exception e){
        Utility.debug(1, "Error reloading group "+groups[i]+" from security manager - "+e.getMessage());
        throw new UserException("Error reloading group "+groups[i]+" from security manager - "+e.getMessage());
      }
    }
  }
  
  public void reLoadGroup(String groupName) throws UserException{
    
    try{
      // The lookup result is discarded. Any exception it raises ends the reload through the catch
      // below before anything local changes.
      NCWGroupManager.getGroup(groupName);
      
      if (!aclExists(groupName)) {
        createACL(groupName);
      }
      
      Iterator users = NCWUserManager.getUsers();
      Vector userList = new Vector();
      String[] webtopUsers = ((ACL)aclnodes.get(groupName)).getUsers();

      while(users.hasNext()){
        JetspeedUser user = (JetspeedUser)users.next();
        String userName = user.getUserName();
        
        if (NCWGroupManager.inGroup(userName, groupName)) {
          try{
            addUserToACL(groupName, userName);
          }catch(Exception e){
          }
          userList.add(userName);
        }
      }

      for (int i=0 ; i < webtopUsers.length; i++){
        if (!userList.contains(webtopUsers[i])){
          removeUserFromACL(groupName, webtopUsers[i]);
        }
      }
    }catch(Exception e){
      Utility.debug(1, "Error reloading "+groupName+" from security manager - "+e.getMessage());
      throw new UserException("Error reloading "+groupName+" from security manager - "+e.getMessage());
    }
  }

  /**
   * Returns true for an empty array, and false at the first name the user manager does not know.
   */
  public boolean validateUserList(String[] userArray) {
    for (int u=0; u < userArray.length; u++) {
      if (!NCWUserManager.getInstance().userExists(userArray[u])) {
        return false;
      }
    }
    return true;
  }

}
