/*
 * Keeps a named group of entities in memory and writes it out through the EntityObject save, with
 * "entity" as the file name and ".group" as the extension. Members are held in a WeakHashMap keyed
 * by name, and subgroups are only names in a HashSet. getWritable builds the group text: an
 * optional default-view line, one entitygroup line per subgroup name, then the text of each member
 * whose store type is 0. saveAll saves the group itself and then saves each member whose store
 * type is 1 on its own, and save first creates the group's directory unless the group is
 * "<default>".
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

public class EntityGroup extends EntityObject
{

  protected String _defaultView = null;

  protected Set _subGroups = null;

  protected Map _members = null;

  protected String _name = "<default>";

  protected String _relativePath[] = null;

  protected String _fileName = "entity";

  public EntityGroup(String groupName,
                     String relativePath[],
                     EntityConfig configResource)
  {
    // The three-argument constructor leaves _relativePath null, so only this constructor records
    // the path that getSubGroupPath extends.
    this(groupName, configResource, relativePath);
    _relativePath = relativePath;
  }

  public String[] getMemberStringArray()
  {
    int size = 0;
    // size is assigned inside the condition only when the map exists, so a null or empty map
    // returns an empty array, never null.
    if (_members == null || (size = _members.size()) == 0)
      return new String[0];
    // Keys come from a WeakHashMap, so a name whose key object is no longer strongly held
    // elsewhere can already have dropped out.
    return (String[]) _members.keySet().toArray(new String[size]);
  }

  public boolean contains(String entityName)
  {
    if (_members != null)
    {
      if (_members.containsKey(entityName))
        return true;
    }
    return false;
  }

  public void save() throws IOException
  {
    // The "<default>" group never gets its own directory created here.
    if (!"<default>".equals(_name))
    {
      doDirPath(_name);
    }
    super.save();
  }

  /**
   * Uses the group path, or the selected group alone when there is none, and builds
   * basePath/part/... before creating it.
   */
  protected void doDirPath(String selectedGroup) throws IOException
  {
    String[] groupPath = _groupPath;
    if (groupPath == null || groupPath.length == 0)
      groupPath = new String[] { selectedGroup };
    int depth = groupPath.length;
    String basePath = _configResource.getBasePath();
    String separator = java.io.File.separator;
    StringBuffer path = new StringBuffer(basePath);
    // For example, base path "/cfg" and group path {"a","b"} give "/cfg/a/b" on a system whose
    // separator is "/".
    for (int i = 0; i < depth; i++)
    {
      path.append(separator).append(groupPath[i]);
    }
    checkDir(path.toString());
  }

  protected void checkDir(String path) throws IOException
  {
    File test = new File(path);
    // A plain file already at the path is an error; a missing path is created with all its missing
    // parents.
    if (test.exists())
    {
      if (!test.isDirectory())
      {
        throw new IOException("Entity group path is not a directory.");
      }
    } else
    {
      if (!test.mkdirs())
      {
        throw new IOException("Unable to create entity group path.");
      }
    }
  }

  protected String getFileName()
  {
    return "entity";
  }

  public EntityGroup(String groupName, EntityConfig configResource,
                     String path[])
  {
    super(configResource, path);
    _subGroups = new HashSet();
    _members = new WeakHashMap();
    _name = groupName;
  }

  public EntityGroup(String groupName, EntityConfig configResource)
  {
    super(configResource, null);
    _subGroups = new HashSet();
    _members = new WeakHashMap();
    _name = groupName;
  }

  public void saveAll()
  {
    try
    {
      // A failed group save is only logged, so the members are still saved afterwards.
      save();
    } catch (IOException IOEx)
    {
      LogFile.println("Error saving file for entity group: " + _name + " - " +
                      IOEx.getMessage());
    }
    Iterator iterator = _members.keySet().iterator();
    EntityNode node = null;
    String nodeName = null;
    String writeAble = null;
    while (iterator.hasNext())
    {
      nodeName = (String) iterator.next();
      node = (EntityNode) _members.get(nodeName);
      // Members with store type 0 are not saved here because appendStoredEntities writes their
      // text inline in the group file.
      if (node.getStoreType() == 1)
      {
        try
        {
          node.save();
        } catch (IOException IOEx)
        {
          LogFile.println("Error saving entity: " + node.getName() + " - " +
                          IOEx.getMessage());
        }
      }
    }
  }

  public String getWritable()
  {
    StringBuffer buffer = new StringBuffer();
    if (_defaultView != null)
    {
      // For example, view "main" produces the line entityset(view="main").
      buffer.append("entityset(view=\"" + _defaultView + "\")\n");
    }
    if (_subGroups != null)
    {
      int size = _subGroups.size();
      // HashSet iteration order is not defined, so the order of subgroup lines can differ between
      // saves.
      String subs[] = (String[]) _subGroups.toArray(new String[size]);
      for (int i = 0; i < size; i++)
      {
        buffer.append("entitygroup(value=\"" + subs[i] + "\")\n");
      }
    }
    appendStoredEntities(buffer);
    return buffer.toString();
  }

  private void appendStoredEntities(StringBuffer buffer)
  {
    Iterator iterator = _members.keySet().iterator();
    EntityNode node = null;
    String nodeName = null;
    String writeAble = null;
    while (iterator.hasNext())
    {
      nodeName = (String) iterator.next();
      node = (EntityNode) _members.get(nodeName);
      if (node.getStoreType() == 0)
      {
        writeAble = node.getWritable();
        buffer.append(writeAble).append("\n");
      }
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
    _members.put(memberName, node);
  }

  public EntityNode removeMember(String memberName)
  {
    return (EntityNode) _members.remove(memberName);
  }

  public void clear()
  {
    _members.clear();
  }

  public EntityGroup addSubGroup(String groupName, boolean create, boolean save) throws IOException
  {
    // A name the config already knows is only recorded and null is returned. An unknown name
    // creates a new group only when create is true, and otherwise nothing is added and null is
    // returned.
    if (_configResource.hasGroup(groupName))
    {
      addSubGroup(groupName);
      return null;
    } else if (create)
    {
      EntityGroup group = new EntityGroup(groupName,
                                          getSubGroupPath(groupName),
                                          _configResource);
      addSubGroup(groupName);
      if (save)
      {
        // Save errors in the new group are logged by saveAll rather than thrown.
        group.saveAll();
      }
      return group;
    }
    return null;
  }

  protected String[] getSubGroupPath(String groupName)
  {
    int size = 0;
    String[] subGroupPath = null;
    // For example, a relative path {"a"} and name "b" give {"a","b"}, while a null or empty path
    // gives just {"b"}.
    if (_relativePath == null || (size = _relativePath.length) == 0)
    {
      subGroupPath = new String[1];
      subGroupPath[0] = groupName;
    } else
    {
      subGroupPath = new String[size + 1];
      System.arraycopy(_relativePath, 0, subGroupPath, 0, size);
      subGroupPath[size] = groupName;
    }
    return subGroupPath;
  }

  public void addSubGroup(String groupName)
  {
    _subGroups.add(groupName);
  }

  public void removeSubGroup(String groupName)
  {
    _subGroups.remove(groupName);
  }

  public String[] getSubGroups()
  {
    // Unlike getMemberStringArray, this returns null rather than an empty array when there are no
    // subgroups.
    if (_subGroups.isEmpty())
      return null;
    String subs[] = new String[_subGroups.size()];
    return (String[]) _subGroups.toArray(subs);
  }
}
