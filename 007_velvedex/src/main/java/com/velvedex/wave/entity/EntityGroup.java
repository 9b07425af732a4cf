/*
 * Keeps a named group of entity nodes, keyed weakly by member name in a WeakHashMap, plus a set of
 * sub-group names, and turns them into group-file text for saving. getWritable writes the default
 * view and the sub-group lines, then the members whose store type is 0. saveAll saves the group
 * through the inherited save, then saves each member whose store type is 1 on its own. A
 * non-default group makes sure its directory exists before the inherited save runs. New sub-groups
 * get a path one level deeper than this group's relative path.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Uses WeakHashMap to store the members of the group to ensure garbage
 * collection.
 */
public class EntityGroup extends EntityObject
{
	protected String		_defaultView	   = null;

	protected Set			_subGroups		  = null;

	protected Map			_members		   = null;

	protected String		_name			   = "<default>";

	protected String[]		_relativePath	   = null;

	protected String		_fileName		   = "entity";

	/**
	 * Delegates to the constructor that passes relativePath to the superclass, then keeps its own
	 * copy for getRelativePath and getSubGroupPath; the other constructors leave _relativePath
	 * null.
	 */
	public EntityGroup(String groupName, String[] relativePath, EntityConfig config)
	{
		this( groupName, config, relativePath );

		_relativePath = relativePath;
	}

	/**
	 * Returns an empty array rather than null when there are no members, so callers can loop
	 * without a null check.
	 */
	public String[] getMemberStringArray()
	{
		String[] members;

		int size = 0;

		if (_members == null || (size = _members.size()) == 0) members = new String[]
		{};
		else
			members = (String[])_members.keySet().toArray( new String[size] );

		return members;
	}

	public boolean contains(String entityName)
	{
		if (_members == null || !_members.containsKey( entityName )) return false;
		else
			return true;
	}

	/**
	 * The "<default>" group gets no directory of its own; every other group has its directory made
	 * before the inherited save.
	 */
	public void save() throws IOException
	{
		if (!"<default>".equals( _name ))
		{
			doDirPath( _name );
		}

		super.save();
	}

	protected void doDirPath(String selectedGroup) throws IOException
	{
		// The directory is built from the group path as it stands; with no path nothing is created.
		String basePath, separator;

		int depth = 0;

		basePath = _configResource.getBasePath();

		separator = File.separator;

		StringBuffer path = new StringBuffer( basePath );

		if (_groupPath != null && (depth = _groupPath.length) != 0)
		{
			for (int i = 0; i < depth; i++)
			{
				path.append( separator ).append( _groupPath[i] );
			}

			checkDir( path.toString() );
		}
	}

	/**
	 * mkdirs also creates any missing parent directories; an existing path that is a plain file
	 * fails rather than being replaced.
	 */
	protected void checkDir(String path) throws IOException
	{
		File test = new File( path );

		if (test.exists())
		{
			if (!test.isDirectory())
			{
				throw new IOException( "Entity group path is not a directory." );
			}
		}
		else if (!test.mkdirs())
		{
			throw new IOException( "Unable to create entity group path." );
		}
	}

	protected String getFileName()
	{
		return "entity";
	}

	public EntityGroup(String groupName, EntityConfig config, String[] relativePath)
	{
		super( config, relativePath );

		_subGroups = new HashSet();

		_members = new WeakHashMap();

		_name = groupName;
	}

	public EntityGroup(String groupName, EntityConfig config)
	{
		super( config, null );

		_subGroups = new HashSet();

		_members = new WeakHashMap();

		_name = groupName;
	}

	/**
	 * Failures are logged, not thrown, so one unsaved member does not stop the others or the group
	 * itself.
	 */
	public void saveAll()
	{
		try
		{
			save();
		}
		catch (IOException IOEx)
		{
			LogFile.println( "Error saving file for entity group: " + _name + " - " + IOEx.getMessage() );
		}

		Iterator iterator = _members.keySet().iterator();

		EntityNode node = null;

		String nodeName = null;

		String writeAble = null;

		while (iterator.hasNext())
		{
			nodeName = (String)iterator.next();

			node = (EntityNode)_members.get( nodeName );

			// only entities stored in their own files are saved here
			if (node.getStoreType() != 1) continue;

			try
			{
				node.save();
			}
			catch (IOException IOEx)
			{
				LogFile.println( "Error saving entity: " + node.getName() + " - " + IOEx.getMessage() );
			}
		}
	}

	/**
	 * With default view "main" and one sub-group "a", this gives entityset(view="main") and then
	 * entitygroup(value="a") on their own lines, followed by the inline members; sub-group order
	 * follows HashSet iteration and is not fixed.
	 */
	public String getWritable()
	{
		String[] subs;

		StringBuffer buffer = new StringBuffer();

		if (_defaultView != null)
		{
			buffer.append( "entityset(view=\"" ).append( _defaultView ).append( "\")\n" );
		}

		if (_subGroups != null)
		{
			int size = _subGroups.size();

			subs = (String[])_subGroups.toArray( new String[size] );

			for (int i = 0; i < size; i++)
			{
				buffer.append( "entitygroup(value=\"" ).append( subs[i] ).append( "\")\n" );
			}
		}

		appendStoredEntities( buffer );

		return buffer.toString();
	}
	
	private void appendStoredEntities( StringBuffer buffer ) {
		Iterator iterator;

		iterator = _members.keySet().iterator();

		EntityNode node = null;

		String nodeName = null;

		String writeAble = null;

		while (iterator.hasNext())
		{
			nodeName = (String) iterator.next();

			node = (EntityNode) _members.get(nodeName);

			// only entities stored in the group file are written here
			if (node.getStoreType() != 0)
				continue;

			writeAble = node.getWritable();			
			
			buffer.append(writeAble).append("\n");
		}		
	}

	protected String getFileExtension()
	{
		return ".group";
	}

	public String[] getRelativePath()
	{
		return _relativePath;
	}

	public String getName()
	{
		return _name;
	}

	public void setDefaultView(String viewName)
	{
		_defaultView = viewName;
	}

	public String getDefaultView()
	{
		return _defaultView;
	}

	public void addMember(String memberName, EntityNode node)
	{
		_members.put( memberName, node );
	}

	public EntityNode removeMember(String memberName)
	{
		return (EntityNode)_members.remove( memberName );
	}

	public void clear()
	{
		_members.clear();
	}

	/**
	 * A group already known to the config is only recorded by name and null is returned, the same
	 * as when create is false; in that second case the name is not recorded. Only a newly built
	 * group is returned.
	 */
	public EntityGroup addSubGroup(String groupName, boolean create, boolean save) throws IOException
	{
		if (_configResource.hasGroup( groupName ))
		{
			addSubGroup( groupName );

			return null;
		}
		else if (!create) return null;

		EntityGroup group = new EntityGroup( groupName, getSubGroupPath( groupName ), _configResource );

		addSubGroup( groupName );

		if (save)
		{
			group.saveAll();
		}

		return group;
	}

	/**
	 * Appends the name to this group's path: {"a","b"} with "c" gives {"a","b","c"}, and a null or
	 * empty path gives {"c"}.
	 */
	protected String[] getSubGroupPath(String groupName)
	{
		int size = 0;

		String[] subGroupPath = null;

		if (_relativePath == null || (size = _relativePath.length) == 0)
		{
			subGroupPath = new String[1];

			subGroupPath[0] = groupName;
		}
		else
		{
			subGroupPath = new String[size + 1];

			System.arraycopy( _relativePath, 0, subGroupPath, 0, size );

			subGroupPath[size] = groupName;
		}

		return subGroupPath;
	}

	public void addSubGroup(String groupName)
	{
		_subGroups.add( groupName );
	}

	public void removeSubGroup(String groupName)
	{
		_subGroups.remove( groupName );
	}

	/**
	 * Returns null, not an empty array, when there are no sub-groups, unlike getMemberStringArray.
	 */
	public String[] getSubGroups()
	{
		if (_subGroups.isEmpty()) return null;

		String[] subs = new String[_subGroups.size()];

		return (String[])_subGroups.toArray( subs );
	}
}
