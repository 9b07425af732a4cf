package com.velvedex.ncw.datasource.config;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A named group of users identified by a GID.</p>
 */
public class NCWGroup
{
	/**
	 * The GID starts at -1 and the name at null until they are set.
	 */
	private int _gid = -1;
	private String _name = null;
	private List _members = new ArrayList();

	/**
	 * <p>Returns a <code>List</code> containing all members of this group.</p>
	 * @return <code>List</code> containing all members of the group.
	 */
	public List getMembers()
	{
	    // This returns the live list, so changes made through it bypass the duplicate check in
	    // addMember.
	    return _members;
	}
	
	/**
	 * <p>Adds a new group member.</p>
	 * @param user the user to be added.
	 */
	public void addMember(NCWUserIdentifier user)
	{
		// Duplicates are decided by the equals of NCWUserIdentifier.
		if(!_members.contains(user))
		_members.add(user);
	}
	
	/**
	 * <p>Removes a user from the group membership.</p>
	 * @param user the user to be removed.
	 */
	public void removeMember(NCWUserIdentifier user)
	{
		_members.remove(user);
	}
	
	/**
	 * <p>Sets the group name to be used by all workspace
	 * objects for all users under this group.</p>
	 * @param name <code>String</code> group name for which all
	 * users assigned to this group will be mapped with.
	 */
	public void setName(String name) throws NullPointerException
	{
		// An empty name is rejected with the same exception as a null one.
		if(name == null || "".equals(name))
			throw new NullPointerException();
		_name = name;
	}
	
	/**
	 * <p>Returns the name of this group.</p>
	 * @return <code>String</code> the group name.
	 */
	public String getName()
	{
		return _name;
	}
	
	/**
	 * Sets the GID of this group as a
	 * <code>int</code>.
	 * @param gid <code>int</code> gid of this group.
	 */
	public void setGID(int gid)
	{
	    _gid = gid;
	}
	
	/**
	 * Returns the group's GID as an <code>int</code>.
	 */
	public int getGID()
	{
	    return _gid;
	}
	
	/**
	 * Checks the group membership of this group
	 * for the presence of the submitted member.
	 * @param member the group member to look for.
	 * @return <code>true</code> if <code>member</code> exists
	 * within the groups member set or false otherwise.
	 */
	public boolean containsMember(NCWUserIdentifier member)
	{
	    // Membership uses the equals of NCWUserIdentifier, the same test addMember and
	    // removeMember use.
	    return _members.contains(member);
	}
}
