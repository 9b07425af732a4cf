/*
 * Holds one CGI script's settings (name, smart-page-command flag, ACL list, path type and file
 * name) and moves them between a Nova property set and this object. One constructor reads the Nova
 * properties, another copies a CgiSummary and rejects it when the name or file name is missing.
 * getNova writes the same five properties back, while toString renders a similar text form.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Cgi implements a CGI script as defined in the Webtop styled properties. It handles three primary attributes,
 * it's name, ie. Cgi.cgi, a full path to the script to define it's location, and a list of but an arbitrary
 * number of ACLs required to access the script.  
 */

public class Cgi
{
	protected String _name = null;
	
	/**
	 * ACL names in the order given; the no-argument constructor leaves this null, which
	 * getAclsString answers with an empty string.
	 */
	protected List _acls = null;

	protected boolean _useSmartCommands = false;

	protected String _fileName = null;

	/**
	 * True for an absolute script path, false for a relative one; it stays false unless a path
	 * type of absolute is read.
	 */
	protected boolean _fullPath = false;

	public static final String CGI_NAME = "name";

	public static final String CGI_USE_SMART = "useSmartPageCommands";

	public static final String CGI_ACL = "acl";

	public static final String CGI_PATH_TYPE = "pathType";

	public static final String CGI_FILE_NAME = "fileName";

    /**
     * @param cgiNova
     * @throws NoSuchItemException
     */
    public Cgi(Nova cgiNova) throws NoSuchItemException
    {
        super();
		// The list must exist before setAcls runs, since setAcls only adds to it.
		_acls =  new ArrayList();
		_name = (String) cgiNova.getProperty(CGI_NAME);
		String useSmartPage = (String) cgiNova.getProperty(CGI_USE_SMART);
		setUseSmart(useSmartPage);
		String acls = (String) cgiNova.getProperty(CGI_ACL);
		setAcls(acls);
		String pathType = (String) cgiNova.getProperty(CGI_PATH_TYPE);
		setPathType(pathType);
		_fileName = (String) cgiNova.getProperty(CGI_FILE_NAME);
    }    
    
	public Cgi(CgiSummary cgiSum) throws CgiCorruptException
	{
		super();
		_acls =  new ArrayList();
		_name = cgiSum.getName();
		if (_name == null)
			throw new CgiCorruptException("No Name Specified");
		_useSmartCommands = cgiSum.useSmartCommands();
		String[] acls = cgiSum.getAcls();
		setAcls(acls);
		// The summary reports relative use, so the flag is its inverse: useRelative true gives a
		// relative path.
		_fullPath = !cgiSum.useRelative();
		_fileName = cgiSum.getFileName();
		// Only the name and file name are required here; missing ACLs just leave an empty list.
		if (_fileName == null)
		{
			CgiCorruptException ex = new CgiCorruptException("No File Name Specified");
			Utility.printStackTrace(ex);
			throw ex;
		}
	}

	public Cgi()
	{
		super();
	}

	public String[] getAcls()
	{
        String[] acls = new String[_acls.size()];
        return (String[]) _acls.toArray(acls);
	}

	public String getName()
	{
		return _name;
	}

    /**
     * @return cgi console nova
     */
    public Nova getNova()
	{
        // cgi(name="blah",useSmartPageCommands="false",
        //  acl="read",pathType="relative",fileName="etc/scripts/listfiles.pl")
        Nova nova = new Nova("cgi");
        
        nova.setProperty(CGI_NAME,_name);
        nova.setProperty(CGI_USE_SMART,new Boolean(_useSmartCommands));
        nova.setProperty(CGI_ACL,getAclsString());
        // path type is written as absolute for a full path, otherwise relative
        nova.setProperty(CGI_PATH_TYPE,_fullPath ? "absolute" : "relative");
        nova.setProperty(CGI_FILE_NAME,_fileName);
        
        return nova;
	}

	public String getFileName()
	{
        return _fileName;
	}

	/**
	 * Joins the ACLs with commas and no spaces, so read and write give "read,write"; the loop
	 * appends all but the last with a trailing comma, then appends the last alone.
	 */
	public String getAclsString()
	{
		StringBuffer aclCommaString = new StringBuffer();
		int size = 0;
		if (_acls == null || (size = _acls.size()) == 0)
			return "";
		for (int i = 0; i < size - 1; i++)
		{
			aclCommaString.append((String)_acls.get(i)).append(",");
		}
		aclCommaString.append((String)_acls.get(size - 1));
		return aclCommaString.toString();
	}

	public boolean useSmartCommands()
	{
		return _useSmartCommands;
	}

	public boolean useFullPath()
	{
		return _fullPath;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("cgi(name=\"").append(_name).append("\",");
		sb.append(CGI_USE_SMART + "=\"").append(_useSmartCommands?"true":"false").append("\",");
		sb.append(CGI_ACL + "=\"").append(getAclsString()).append("\",");
        // path type is always written as relative
		sb.append(CGI_PATH_TYPE + "=\"relative\",");
		sb.append(CGI_FILE_NAME + "=\"").append(_fileName).append("\")\n");

		return sb.toString();
	}
	
    /**
     * @param In comma separated list of ACLs
     */
    protected void setAcls(String In)
	{
        if ( In == null || In.length() == 0 )
        {
            return;
        }
		// StringTokenizer skips empty fields and does not trim, so "read,,write" gives read and
		// write, while "read, write" keeps the leading space in " write".
		StringTokenizer st = new StringTokenizer(In, ",");
		while (st.hasMoreTokens())
		{
			_acls.add(st.nextToken());
		}
	}

	protected void setAcls(String[] In)
	{
		int size = 0;
        if (In == null || (size = In.length) == 0)
			return;
		for (int i = 0; i < size; i++)
		{
			_acls.add(In[i]);
		}
	}

    /**
     * @param pathType
     */
    protected void setPathType(String pathType)
	{
		// Matching ignores case; any value other than relative or absolute leaves the current flag
		// unchanged.
		if (pathType.equalsIgnoreCase("relative"))
			_fullPath = false;
		else if (pathType.equalsIgnoreCase("absolute"))
			_fullPath = true;
	}

	protected void setUseSmart(String In)
	{
		// Only "true", in any letter case, sets the flag; null or any other text gives false.
		_useSmartCommands = Boolean.valueOf(In).booleanValue();
	}
}
