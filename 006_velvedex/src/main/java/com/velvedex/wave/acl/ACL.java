/*
 * Holds a named access list of user names backed by a text file whose first line is the list name
 * and whose following lines are users. The file constructor reads and parses that file. addUser,
 * delUser and setUser change the in-memory list, and saveACL writes it back after moving the
 * previous file to a .bak copy. setUser checks each name against the users configuration data
 * before accepting it.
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

public class ACL {
    String acl;
    String aclname;
    Vector aclusers;
    private ConfigData cd = new ConfigData();

    public ACL(String filename) throws FileNotFoundException,IOException {
        acl=Utility.readFile(filename);
        parseACL(acl);
    }

    public ACL() {
        aclname=null;
        aclusers= new Vector();
    }

    public void setName(String name) {
        aclname=name;
    }

    private void parseACL(String acl) {
        aclusers=new Vector();
        // StringTokenizer skips empty lines, so blank lines never become the name or a user; an
        // empty file leaves aclname null and the user list empty.
        StringTokenizer st1=new StringTokenizer(acl,"\n");
        String tmp;
        boolean name=true;
        while(st1.hasMoreTokens()) {
            tmp=st1.nextToken();
            if(name) {
                aclname=tmp;
                name=false;
            } else
                aclusers.addElement(tmp);
        }
    }

    public String getACLName() {
        return aclname;
    }

    public boolean isListed(String s) {
        // Null is never listed; any other value is matched by equals against the stored strings.
        return (s==null)?false:aclusers.contains(s);
    }

    public String[] getUsers() {
        int size=aclusers.size();
        String[] users=new String[size];
        int n=0;
        Enumeration i=aclusers.elements();
        // Copies the users into a new array in their stored order.
        while(i.hasMoreElements())
            users[n++]=(String)i.nextElement();
        return users;
    }

    public void addUser(String user) throws UserException {
        if(isListed(user))
            throw new UserException("User "+user+" Found in acl "+aclname+"\n");//acl already contains this user
        aclusers.addElement(user);
    }

    public void delUser(String user) throws UserException {
        // removeElement drops only the first equal entry and returns false when there is none.
        if(!aclusers.removeElement(user))
            throw new UserException("User "+user+" not found in acl "+aclname+"\n");//acl does not contain this user
    }

    public void saveACL(String filename) throws IOException {
        LogFile.println("backing up acl file "+filename);
        File f1=new File(filename);
        File f2=new File(filename+".bak");
        // The old file is renamed to name.bak before the new content is written, so the previous
        // version remains as a backup.
        f1.renameTo(f2);
        try {
            String tmp=null;
            FileWriter f;
            f=new FileWriter(filename);
            f.write(aclname+"\n");
            for(Enumeration elem=aclusers.elements();elem.hasMoreElements();) {
                tmp=(String)elem.nextElement();
                f.write(tmp+"\n");
            }
            f.close();
        } catch(IOException e) {
            LogFile.println("Error saving acl file "+filename);
            throw e;
        }
    }


    public void destroy(String filename) {
        LogFile.println("backing up acl file "+filename);
        File f1=new File(filename);
        File f2=new File(filename+".bak");
        // The list survives as the .bak file; the delete then removes anything still at the
        // original path.
        f1.renameTo(f2);
        File f3=new File(filename);
        f3.delete();
        LogFile.println("Removed acl "+filename);
    }

    public void setUser(String data) throws UserException {
        // The list is cleared first, so if a name fails validation the list keeps only the names
        // accepted before it; for example, "a,x,b" with x unknown leaves just a.
        aclusers.clear();
        if(data.indexOf(",")==-1) {
            if(!cd.validateData("users",data))
                throw new UserException("No user "+data+" exists.");
            aclusers.addElement(data);
        }
        else {
            StringTokenizer st=new StringTokenizer(data,",");
            String tmp="";
            while(st.hasMoreTokens()) {
                tmp=st.nextToken();
                if(!cd.validateData("users",tmp))
                    throw new UserException("No user "+tmp+" exists.");
                aclusers.addElement(tmp);
            }
        }
    }
}
