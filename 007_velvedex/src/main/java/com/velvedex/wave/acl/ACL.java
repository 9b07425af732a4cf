/*
 * Keeps one named group and its user list in memory. The list is loaded from a text file whose
 * first line is the group name and whose remaining lines are one user each. saveACL writes the
 * same layout back, after first renaming the previous file to "<filename>.bak". Callers can check,
 * add or remove single users, or replace the whole list from a comma-separated string checked
 * against the configuration's "users" data.
 */
package com.velvedex.wave.acl;

import com.velvedex.wave.configmanager.ConfigData;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*

 ACL.java

 Class definition for an individual ACL(Access Control List)

 */

public class ACL {
  String acl;
  String aclname;
  Vector aclusers;

  private ConfigData cd = new ConfigData();

  public ACL(String filename) throws FileNotFoundException, IOException {
    acl = Utility.readFile(filename);
    parseACL(acl);
  }

  public ACL() {
    aclname = null;
    aclusers = new Vector();
  }
  
  public void setName(String name) {
    aclname = name;
  }

  /**
   * StringTokenizer skips empty tokens, so blank lines never become users. An empty file leaves
   * aclname null and the list empty.
   */
  private void parseACL(String acl) {
    boolean name;

    aclusers = new Vector();
    name = true;
    StringTokenizer st1 = new StringTokenizer(acl, "\n");
    while (st1.hasMoreTokens()) {
      String tmp = st1.nextToken();
      if (name == true) {
        aclname = tmp;
        name = false;
        // this is the ACL name
        continue;
      }
      aclusers.addElement(tmp);
    }
  }

  public String getACLName() {
    return aclname;
  }

  public boolean isListed(String s) {
    if (s == null) {
      return false;
    }

    return
      aclusers.contains(s);
  }

  /**
   * Copies the users into a new array in the order they were added or read from the file.
   */
  public String[] getUsers() {

    int size = aclusers.size();
    String[] users = new String[size];

    Enumeration i = aclusers.elements();

    int n = 0;
    while (i.hasMoreElements()) {
      users[n++] = (String) i.nextElement();

    }
    return users;
  }

  public void addUser(String user) throws UserException {
    if (isListed(user)) {
      throw new
        UserException("User " + user + " Found in group " + aclname + "\n");
    }
    else {
      aclusers.addElement(user);
    }
  }

  /**
   * removeElement removes only the first equal entry and returns false when none matches, which is
   * reported as a UserException.
   */
  public void delUser(String user) throws UserException {
    if (aclusers.removeElement(user)) {
      return;
    }
    else {
      throw new
        UserException("User " + user + " not found in group " + aclname + "\n");

    }
  }

  /**
   * This method saves (writes) the ACL object to disk as a group file,
   * backing up the previous file first. If the file does not exist,
   * it will be created.
   * */
  public void saveACL(String filename) throws IOException {
    LogFile.println("backing up group file " + filename);
    File f1 = new File(filename);
    File f2 = new File(filename + ".bak");
    // The result of renameTo is ignored, so a missing old file still lets FileWriter create a new
    // one. When writing fails, the .bak copy stays in place and the exception is rethrown.
    f1.renameTo(f2);
    try {
      FileWriter f = new FileWriter(filename);
      // Write the ACL name on the first line
      f.write(aclname + "\n");

      Enumeration elem = aclusers.elements();
      while (elem.hasMoreElements()) {
        // One user per line
        f.write((String) elem.nextElement() + "\n");
      }
      f.close();
    }
    catch (IOException e) {
      LogFile.println("Error saving group file "+filename); 
      throw e;
    }
  }

  public void destroy(String filename) {
    LogFile.println("backing up group file " + filename);
    File f1 = new File(filename);
    File f2 = new File(filename + ".bak");
    // After a successful rename nothing remains at filename, so the group's contents survive only
    // as the .bak file. The delete below has an effect only if the rename failed.
    f1.renameTo(f2);

    File f3 = new File(filename);
    f3.delete();

    LogFile.println("Removed group " + filename);
  }

  public void setUser(String data) throws UserException {
    // The list is cleared before validation. For "a,b" where b is unknown, the list ends as [a]
    // and a UserException is thrown. Empty tokens are skipped, so "a,,b" yields a and b.
    aclusers.clear();
    StringTokenizer st = null;
    String tmp = "";

    if (data.indexOf(",") == -1) {
      if (this.cd.validateData("users", data)) {
        aclusers.addElement(data);
      } else {
        throw new UserException("No user " + data + " exists.");
      }
    }
    else {
      st = new StringTokenizer(data, ",");

      while (st.hasMoreTokens()) {
        tmp = st.nextToken();
        if (this.cd.validateData("users", tmp)) {
          aclusers.addElement(tmp);
        } else {
          throw new UserException("No user " + tmp + " exists.");
        }
      }
    }
  }
}
