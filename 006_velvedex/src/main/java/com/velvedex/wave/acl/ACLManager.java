package com.velvedex.wave.acl;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds every ACL loaded from the ACL directory or created at run time, keyed by ACL name. There
 * is a single shared instance, and it also serves as the "acl" XML-RPC handler.
 */
public class ACLManager
{
  Hashtable aclnodes;


  private ACLManager()
  {
    init();
  }

  /**
   * The instance is built during class initialisation. Field initialisers run in textual order, so
   * when init() runs here, dir and userbox further down have not been assigned yet.
   */
  private static ACLManager instance = new ACLManager();

  static public ACLManager getInstance()
  {
    return instance;
  }

  /**
   * Prepended to a file name without a separator, so the value is expected to end in a path
   * separator.
   */
  String dir = Utility.expandPath("acl.dir", "%%/config/acls/");
  public static final String NAME = "name";
  UserBox userbox = UserBox.getInstance();

  /**
   * Registers this object with XML-RPC before the table is built. Calling init() again replaces
   * every ACL with what is on disk and registers the handler again.
   */
  public void init()
  {
    AutoAdminXMLRPCServer xmlrpc = AutoAdminXMLRPCServer.getInstance();
    xmlrpc.addHandler("acl",this);

    aclnodes = new Hashtable();
    // Because this runs from the constructor before the dir field initialiser, d is still null
    // here.
    loadAcls(aclnodes,dir);
  }

  private void loadAcls(Hashtable h, String d)
  {
    File f = new File(d);
    int n;

    // A missing directory leaves the table empty rather than failing, so the server starts with no
    // ACLs.
    if (!f.isDirectory())
    {
      System.err.println("No ACL Directory");
      return;
    }


    String[] files = f.list();
    for(n=0;n < files.length;n++)
    {
      // don't load backup files
      if(!files[n].endsWith("bak"))
      {
        try {
          // One unreadable file is logged and skipped, so the rest still load.
          addACL(d+files[n]);
        } catch (FileNotFoundException fnfe) {
          LogFile.println("Error: ACLManager: Unable to find file " + d + files[n]);
        } catch (IOException ioe) {
          LogFile.println("Error: ACLManager: " +  files[n] + " caused IOException when read");
        }
      }//end if
    }
  }

  private String addACL(String filename) throws FileNotFoundException,IOException
  {
    ACL a = new ACL(filename);
    String name = a.getACLName();

    // When two files declare the same ACL name, the later file wins and only a log line records
    // it.
    if(aclnodes.put(name,a) != null)
      LogFile.println("Duplicate ACL name " +  name + " in " + filename);
    return name;
  }

  /**
   * Returns a list of all ACLs and the users listed in them
   * in a 'printable' format. Each user is indented
   * and begins on a newline.
   */
  public String getList(Vector ignor) {
    String[] users=null;
    String[] s=getAcls();
    String title = "\nACLs hosted on the server\n";
    StringBuffer message = new StringBuffer(title);
    message.append(Utility.appendStars());
    // Each ACL's users are indented by six spaces. An ACL with no users prints its name with no
    // "contains:".
    for(int j=0;j<s.length;j++) {
      message.append("\n\nACL " + s[j]);
      users=getUsers(s[j]);
      if(users.length >=1) {
        message.append(" contains:");
        for(int f=0;f<users.length;f++) {
          message.append("\n");
          for(int y=0;y<6;y++) {
            message.append(" ");
          }
          message.append(users[f]);
        }
      }
    }
    return message.toString();
  }

  /**
   * Method to create a new ACL and populate it with supplied ids.
   * The names and IDs are passed in as follows:
   * <acl name="näme">
   *   <id name="user@domain" />
   *   <id name="user2@domain" />
   * </acl>
   * One or more Vectors containing the ACL details are passed in
   * each named Vector contains either one or two Strings, the first
   * String is the ACL name and the second (if supplied)
   * contains the user IDs seperated by comma's
   */
  public String createACL(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    String users = null;
    StringBuffer sb=new StringBuffer();

    try {
      // Each element is one XML string. A parse failure abandons the whole batch, but ACLs already
      // created earlier in the batch stay in place.
      parsedData = parseConfigData("create", acldata);
        // loop the Vector of acls
        for (int i = 0; i<parsedData.size(); i++) {
          try {
            data = (Vector)parsedData.get(i);
            aclName = (String)data.get(0);
            if (data.size()>1) {
              users = (String)data.get(1);
            } else {
              // This reset matters because users is reused across iterations. Without it, an ACL
              // with no ids would inherit the previous ACL's users.
              users = null;
            }
            createAndModifyACL(aclName, users);
          } catch (AclException ae) {
            sb.append("\nCannot create ACL "+aclName+" - " + ae.getMessage());
          } catch(UserException ue) {
            //we don't add a new ACL if there's a userexception
            aclnodes.remove(aclName);
            sb.append("\nCannot create ACL "+aclName+" - " + ue.getMessage());
          }
        }
      } catch(NoSuchItemException ne) {
        sb.append("\nCannot create ACL "+aclName+" - " + ne.getMessage());
      }catch(ParseException pe){
        sb.append("\nCannot create ACL "+aclName+" - " + pe.getMessage());
      }

    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      // Callers treat a result starting with "Error" as a failure. An empty string means every
      // item succeeded.
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * Creates a new ACL named 'aclname', optionally sets its users,
   * inserts it in the hashtable of all other ACLs
   * and saves this ACL to disk as a file in the directory 'dir'
   */
  public void createAndModifyACL(String aclname, String users)
	        throws AclException, UserException
  {
    LogFile.println("Create new ACL "+aclname);
    // The duplicate check runs before the name check, so an existing name is reported as a
    // duplicate even if it is also invalid.
    if(aclnodes.containsKey(aclname)) {
      LogFile.println(aclname+" already exists");
      throw new AclException(aclname+" already exists");
    }
    // Unlike createACL(String), this also rejects spaces, because the name becomes the file name
    // under dir.
    if(!Utility.validateNameString(aclname) || aclname.indexOf(' ')!=-1) {
      LogFile.println("An ACL name can only contain"+
                      " alpha-numeric, '_' and '.' characters.");
      throw new AclException("An ACL name can only contain"+
                            " alpha-numeric, '_' and '.' characters.");
    }
    try {
      ACL a = new ACL();
      a.setName(aclname);
      String name = a.getACLName();
      // The entry is added before users are set and saved, and it stays in the table even if the
      // save fails. An IOException is only logged, so the caller sees success.
      if(aclnodes.put(name,a) != null)
        LogFile.println("Duplicate ACL name " +  name);
      if(users!=null) {
        LogFile.println("Modify "+aclname+" with "+users);
        a.setUser(users);
      }
      a.saveACL(dir+aclname);
    } catch(IOException e) {
      LogFile.println("Error saving acl file "+aclname);
    }
  }

  /**
   * Creates a new ACL named 'aclname'.
   * It inserts this new ACL in the hashtable of all other ACLs
   * and saves this ACL to disk as a file in the directory 'dir'
   */
  public void createACL(String aclname)
	        throws AclException, IOException
  {
    LogFile.println("Create new ACL "+aclname);
    if(aclnodes.containsKey(aclname)) {
      LogFile.println("Found Duplicate ACL name "+aclname);
      throw new AclException("Duplicate ACL name "+aclname);
    }
    // Only validateNameString is checked here. Names with spaces are not rejected by this check,
    // unlike createAndModifyACL.
    if(!Utility.validateNameString(aclname)) {
      throw new AclException("An ACL name can only contain"+
                            " alpha-numeric, '_' and '.' characters.");
    }
    try {
      ACL a = new ACL();
      a.setName(aclname);
      String name = a.getACLName();
      if(aclnodes.put(name,a) != null)
        LogFile.println("Duplicate ACL name " +  name);
      a.saveACL(dir+aclname);
    } catch(FileNotFoundException e) {
      LogFile.println("Error saving acl file "+aclname);
    } catch(IOException e) {
      LogFile.println("Error saving acl file "+aclname);
    }
  }

  /**
   * Method to replace users within an ACL with new ids.
   * The names and IDs are passed in in one vector as follows:
   * <acl name="näme">
   *   <id name="user@domain" />
   *   <id name="user2@domain" />
   * </acl>
   * The Vector containing the ACL details are passed in
   * The Vector contains two string elements, the first
   * element is the ACL name and the second element
   * contains the user IDs seperated by comma's.
   * The current users will be removed from the ACL and replaced
   * with the user IDs passed in.
   */
  public String modifyACL(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    String users = null;
    StringBuffer sb=new StringBuffer();

    try {
      parsedData = parseConfigData("modify", acldata);
        // loop the Vector of acls
        for (int j = 0; j<parsedData.size(); j++) {
          data = (Vector)parsedData.get(j);
          aclName = (String)data.get(0);
          // A modify entry with no id children has only one element, so it is reported and
          // skipped while later entries are still processed.
          if (data.size()<2) {
            LogFile.println("Cannot modify "+aclName+" - no ids given");
            sb.append("\nCannot modify "+aclName+" - no ids given");
            continue;
          }
          users = (String)data.get(1);
          try {
            modifyACL(aclName, users);
          } catch(NullPointerException e) {
            LogFile.println("Cannot modify "+aclName+" - does not exist");
            sb.append("\nCannot modify "+aclName+" - does not exist");
          } catch(UserException ue) {
            LogFile.println("Cannot modify "+aclName+" - " + ue.getMessage());
            sb.append("\nCannot modify "+aclName+" - " + ue.getMessage());
          } catch(IOException e) {
            LogFile.println("Cannot modify "+aclName+" - error saving acl");
            sb.append("\nCannot modify "+aclName+" - error saving acl");
          }
        }
      } catch(NoSuchItemException ne) {
        sb.append("\nCannot modify ACL "+aclName+" - " + ne.getMessage());
      }catch(ParseException pe){
        sb.append("\nCannot modify ACL "+aclName+" - " + pe.getMessage());
      }

    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * remove existing user from an ACL
   * and adds the user(s) provided
   */
  public void modifyACL(String acl, String users)
                  throws UserException,IOException{
    LogFile.println("Modify "+acl+" with "+users);
    ACL a = (ACL)aclnodes.get(acl);
    // This replaces the whole user list. A null ACL from the lookup throws NullPointerException,
    // which the Vector form reports as "does not exist".
    a.setUser(users);
    a.saveACL(dir+acl);
  }

  /**
   * Method to add users to an ACL
   * The names and IDs are passed in in one vector as follows:
   * <acl name="näme">
   *   <id name="user@domain" />
   *   <id name="user2@domain" />
   * </acl>
   * The Vector contains two string elements, the first
   * element is the ACL name and the second element
   * contains the user IDs seperated by comma's.
   * The users will be added to the existing ACL
   */
  public String addUserToACL(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    String users = null;
    String user[] = null;
    StringBuffer sb=new StringBuffer();

    try {
      parsedData = parseConfigData("addUser", acldata);
      // loop the Vector of acls/users
      for (int j = 0; j<parsedData.size(); j++) {
        data = (Vector)parsedData.get(j);
        aclName = (String)data.get(0);
        users = (String)data.get(1);
        user = Utility.listToStrings(users, ",");
        for (int u = 0; u<user.length; u++) {
          // Users are checked against the user store before being added. Unknown users are
          // reported one by one while the rest are still added.
          if(userbox.userExists(user[u])) {
            try {
              addUserToACL(aclName, user[u]);
            } catch(NullPointerException e) {
              LogFile.println("Cannot add user "+user[u]+" to "+aclName);
              sb.append("\nCannot add user "+user[u]+" to "+aclName);
            } catch(UserException ue) {
              LogFile.println("Cannot add user "+user[u]+" to "+
                                aclName+" - "+ue.getMessage());
              sb.append("\nCannot add user "+user[u]+" to "+
                                aclName+" - "+ue.getMessage());
            } catch(IOException e) {
              LogFile.println("Cannot add user "+user[u]+" to "+
                                aclName+" - error saving acl");
              sb.append("\nCannot add user "+user[u]+" to "+
                                aclName+" - error saving acl");
            }
          } else {
            LogFile.println("Cannot add user "+user[u]+
                            " to "+aclName+" - user does not exist");
            sb.append("\nCannot add user "+user[u]+" to "+
                                aclName+" - user does not exist");
          }
        }
      }
    } catch(NoSuchItemException ne) {
      sb.append("\nCannot add user to ACL "+aclName+" - " + ne.getMessage());
    }catch(ParseException pe){
      sb.append("\nCannot add user to ACL "+aclName+" - " + pe.getMessage());
    }
    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * add a user to an ACL and save
   * the ACL. Uses the method addUser to make
   * sure the user is not already in the ACL
   * UserException and IOException are thrown
   * if they occur whilst trying to find and
   * save the user
   */
  public void addUserToACL(String acl, String username)
                            throws UserException,IOException{
    try {
      LogFile.println("Adding "+username+" to "+acl);
      ACL a = (ACL)aclnodes.get(acl);
      a.addUser(username);
      a.saveACL(dir+acl);
    } catch(UserException ufe) {
      LogFile.println(username+" already in "+acl);
      throw new UserException(username+" already in "+acl);
    } catch(FileNotFoundException fnfe) {
      LogFile.println("Error: ACLManager: "+ acl +
                            " caused FileNotFoundException when saving");
      throw new IOException("cannot save "+acl);
    } catch(IOException ioe) {
      LogFile.println("Error: ACLManager: "+ acl+
                            " caused IOException when saving");
      throw new IOException("cannot save "+acl);
    }
  }

  /**
   * Method to remove single or multiple user Ids from ACL.
   */
  public String removeUserFromACL(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    String users = null;
    String[] user = null;
    StringBuffer sb=new StringBuffer();

    try {
      // The method name here is only compared against "removeFromAll", so the empty string still
      // parses the ACL name and ids.
      parsedData = parseConfigData("", acldata);
      // loop the Vector of acls/users
      for (int j = 0; j<parsedData.size(); j++) {
        data = (Vector)parsedData.get(j);
        aclName = (String)data.get(0);
        users = (String)data.get(1);
        user = Utility.listToStrings(users, ",");
        for (int u = 0; u<user.length; u++) {
          try {
            removeUserFromACL(aclName, user[u]);
          } catch(NullPointerException e) {
            LogFile.println("Cannot remove user "+user[u]+" from "+aclName);
            // The text sent back to the caller differs from the log line ("Cannot from user").
            sb.append("\nCannot from user "+user[u]+" from "+aclName);
          } catch(UserException ue) {
            LogFile.println("Cannot remove user "+user[u]+" from "+
                                aclName+" - "+ue.getMessage());
            sb.append("\nCannot remove user "+user[u]+" from "+
                                aclName+" - "+ue.getMessage());
          } catch(IOException e) {
            LogFile.println("Cannot remove user "+user[u]+" from "+
                                aclName+" - error saving acl");
            sb.append("\nCannot remove user "+user[u]+" from "+
                                aclName+" - error saving acl");
          }
        }
      }
    } catch(NoSuchItemException ne) {
      sb.append("\nCannot remove user from ACL "+aclName+" - " + ne.getMessage());
    }catch(ParseException pe){
      sb.append("\nCannot remove user from ACL "+aclName+" - " + pe.getMessage());
    }
    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * remove existing user from an ACL and save
   * the ACL.
   * The UserException is thrown if the user being removed
   * is not found in the ACL.
   * IOException is thrown if there is a file IO problem
   * when trying to save the ACL after removing the user
   */
  public void removeUserFromACL(String acl, String username)
                    throws UserException,IOException{
    try {
      ACL a = (ACL)aclnodes.get(acl);
      LogFile.println("Removing "+username+" from "+acl);
      a.delUser(username);
      a.saveACL(dir+acl);
    } catch(UserException unfe) {
      LogFile.println("Error: ACLManager: "+ acl +
                            " user not found when removing");
      throw new UserException("user not found when removing");
    } catch(IOException ioe) {
      LogFile.println("Error: ACLManager: "+ acl +
                            " caused IOException when saving after removing User");
      throw new IOException("IOException when saving after removing user");
    }
  }

  /**
   * Method to remove user from all acls
   */
  public String removeUserFromAllACLs(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    String users = null;
    StringBuffer sb=new StringBuffer();

    try {
      parsedData = parseConfigData("removeFromAll", acldata);
      // loop the Vector of acls/users
      for (int j = 0; j<parsedData.size(); j++) {
        data = (Vector)parsedData.get(j);
        // In removeFromAll mode there is no ACL name, so element 0 is the comma-joined id list.
        // More than one id becomes a single name that userExists is unlikely to match.
        users = (String)data.get(0);
        // make sure the user exists before removing it from
        // all acls
        if(userbox.userExists(users)) {
          removeUserFromAllACLs(users);
        } else {
          sb.append("\nCannot remove user "+users+" from all ACLs - "+
                      "No user "+users+" exists.");
        }
      }
    } catch(NoSuchItemException ne) {
      sb.append("\nCannot remove user "+users+" from all ACLs - " + ne.getMessage());
    }catch(ParseException pe){
      sb.append("\nCannot remove user "+users+" from all ACLs - " + pe.getMessage());
    }
    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }

  /**
   * Method to remove a user from all ACLs
   */
  public void removeUserFromAllACLs(String username){
    // Enumerating keys while removeUserFromACL edits an ACL's users is fine, because the table's
    // key set is not changed.
    Enumeration elem = aclnodes.keys();
    while (elem.hasMoreElements()){
      String tmp = (String)elem.nextElement();
      ACL a = (ACL)aclnodes.get(tmp);
      if(a.isListed(username)){
        try {
          removeUserFromACL(a.getACLName(), username);
        } catch(UserException unfe) {
          LogFile.println("Error: ACLManager: user "+ username +
                                " not found when removing");
        } catch(IOException ioe) {
          LogFile.println("Error: ACLManager: IOException when "+
                              "saving after removing user "+ username);
        }
      }
    }
  }

  /**
   * Method to remove an existing ACL.
   */
  public String deleteACL(Vector acldata) {
    Vector parsedData = null;
    Vector data = null;
    String aclName = null;
    StringBuffer sb=new StringBuffer();

    try {
      parsedData = parseConfigData("delete", acldata);
      // loop the Vector of acls
      for (int j = 0; j<parsedData.size(); j++) {
        data = (Vector)parsedData.get(j);
        aclName = (String)data.get(0);
        try {
          deleteACL(aclName);
        } catch(NullPointerException e) {
          sb.append("\nCannot delete ACL "+aclName+" - does not exist");
        }
      }
    } catch(NoSuchItemException ne) {
      sb.append("\nCannot delete ACL "+aclName+
                " - Not valid xml request.\n" + ne.getMessage());
    }catch(ParseException pe){
      sb.append("\nCannot delete ACL "+aclName+
                " - Not valid xml request.\n" + pe.getMessage());
    }
    if(sb.length()!=0) {
      LogFile.println("WAAPI: "+sb.toString());
      sb.insert(0,"Error");
    }
    return sb.toString();
  }


  /**
   * method to delete an ACL from the server.
   * must be passed in the name of the
   * ACL to remove.
   */
  public void deleteACL(String aclname)
  {
    // An unknown name gives a null ACL, so destroy throws NullPointerException. deleteACL(Vector)
    // reports that as "does not exist" after the remove has already done nothing.
    ACL a = (ACL)aclnodes.get(aclname);
    aclnodes.remove(aclname);
    a.destroy(dir+aclname);
  }

  public String[] getUsers(String aclname)
  {
    ACL a = (ACL)aclnodes.get(aclname);

    // An unknown ACL name throws NullPointerException here.
    String[] users = a.getUsers();

    return Utility.sortStringArray(users);

  }

  public String[] getAcls()
  {
    int sz=aclnodes.size();
    String[] st=new String[sz];

    Enumeration el = aclnodes.keys();

    // This relies on the table not changing between size() and the enumeration. A concurrent add
    // could overflow st.
    for(int n=0;el.hasMoreElements();n++){
      String s = (String)el.nextElement();
      st[n]=s;
    }
    return Utility.sortStringArray(st);
  }

  public String[] getUserACLs(String username)
  {
    String []aclnames;
    Vector v =new Vector();
    boolean found = false;
    String[] acls = getAcls();

    for(int n=0;n<acls.length;n++){
      if(isValid(acls[n], username)){
        v.addElement(acls[n]);
        found = true;
      }
    }
    
    if(found) {
      aclnames = new String[v.size()];

      Enumeration el = v.elements();
      for(int i = 0;el.hasMoreElements();i++){
        String s = (String)el.nextElement();
        aclnames[i]=s;
      }
      return Utility.sortStringArray(aclnames);
    }

    // Returns null, not an empty array, when the user is in no ACL. The two-argument form handles
    // this case.
    return null;
  }

  public String []getUserACLs(String username,boolean includeAll){
    String acls[];
    acls=getUserACLs(username);
    if(includeAll) {
      if(acls!=null) {
        // Copies the ACLs and appends "*" last, for example {"a","b"} becomes {"a","b","*"}. "*"
        // comes after the sort, so it always stays at the end.
        String newacls[]=new String[acls.length+1];
        for(int i=0;i<acls.length;i++) {
          newacls[i]=acls[i];
        }
        newacls[acls.length]="*";
        return newacls;
      }
      String []newacls={"*"};
      return newacls;
    }
    return acls;
  }


  public boolean isValid(String aclname,String username)
  {
	  // "*" matches every user and is checked before the null check and the table lookup, so no
	  // ACL named "*" is consulted.
	  if ("*".equals(aclname))
      return true;
    if(aclname==null) return false;
    ACL a = (ACL)aclnodes.get(aclname);
    Utility.debug(7,"ACLManager: aclnode is "+a+" after checking for aclname:"+aclname);
    if(a==null)
    	return false;

    return a.isListed(username);
  }

  /**
   * Method to parse the config Vector information
   * and return the data as a Vector containing
   * the name and userids as Strings.
   */
  private Vector parseConfigData(String methodName, Vector configData)
                      throws ParseException, NoSuchItemException{
    Nova nova=null;
    WAVEDataParser wdp;
    String datum=null;
    wdp = new WAVEDataParser();
    Vector parsedD = new Vector();
    Vector configDatum=null;
    Enumeration children = null;
    StringBuffer elements=new StringBuffer();
    String usr=null;

    // Each datum is one <acl> element. Its name attribute becomes element 0, and the names of its
    // id children become one comma-joined string in element 1. For example, ids a@d and b@d give
    // "a@d,b@d".
    for(int j=0;j<configData.size();j++ ) {
      datum = (String)configData.get(j);
      nova = wdp.parseString(datum);
      configDatum = new Vector();
      // For removeFromAll the name attribute is not read, so the ids become element 0.
      if (!methodName.equals("removeFromAll"))
        configDatum.add((String)nova.getProperty(NAME));
      children = nova.getNova();
      if(children.hasMoreElements())
      {
        // The buffer is shared across data, so it is cleared before each acl's children are added.
        elements.delete(0,elements.toString().length());
        while(children.hasMoreElements()) {
          elements.append(((Nova)children.nextElement()).getProperty(NAME)+",");
        }
        // The loop adds a trailing comma after every id. With at least one child, stripping the
        // last character removes exactly that comma.
        usr = elements.toString();
        // remove last comma
        usr = usr.substring(0, usr.length()-1);
        // add data to Vector for later processing
        configDatum.add(usr);
      }
      parsedD.add(configDatum);
    }
    return parsedD;
  }

}
