/*
 * Fills the caller's entity table and group map, picking the format by whether the legacy entities
 * file can be opened. For the legacy format it parses that single file with the type1 loader into
 * a "<default>" group. It then writes the base entity.group file with the default view, saves the
 * default group and its members, and renames the legacy file so later runs take the type2 path.
 * Both file locations are resolved in the constructor through Utility.expandPath. They are static
 * fields, so each new loader overwrites them for every instance.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

class EntityLoader
{

  protected static String _oldFile = null;

  protected static String _baseGroupsFile = null;

  String defaultview = null;

  protected EntityFactory _factory = null;

  protected EntityLoaderType1 _type1Loader = new EntityLoaderType1();

  protected EntityLoaderType2 _type2Loader = new EntityLoaderType2();

  EntityLoader(EntityFactory factory)
  {
    _factory = factory;
    _oldFile = Utility.expandPath("ee.entityfile", "%%/config/entities/entities");
    _baseGroupsFile = new StringBuffer().append(Utility.expandPath("ee.entitydir", "%%/config/entities/")).
        append(java.io.File.separator).append("entity.group").toString();
  }

  public void loadEntities(java.util.Hashtable entities, Map groups) throws
      IOException
  {
    // Old format: load the single file into the default group, write the base group file, save
    // the default group with its view, then move that file aside.
    if (useOldFormat())
    {
      // parsed separates a missing legacy file, which means there is nothing to load, from a
      // FileNotFoundException raised after parsing, such as while writing the group file, which is
      // rethrown.
      boolean parsed = false;
      try
      {
        // The default group has to be in the map before parsing, because the parser receives the
        // map and the group is fetched from it afterwards.
        addDefaultGroup(groups);
        String defaultView = _type1Loader.parsefile(entities, _factory, _oldFile, groups);
        parsed = true;
        writeGroupFile(defaultView);
        EntityGroup group = (EntityGroup) groups.get("<default>");
        group.setDefaultView(defaultView);
        group.saveAll();
        // The rename comes last, so if any earlier step fails the legacy file stays in place and
        // the next run takes the old-format path again.
        backupOldEntitiesFile();
      } catch (FileNotFoundException FNFE)
      {
        if (parsed)
          throw FNFE;
        // nothing to do. No entities to load..
      }
    } else
    {
      // The type2 loader still receives the legacy file path.
      _type2Loader.parsefiles(entities, _factory, _oldFile, groups);
    }
  }

  protected void addDefaultGroup(Map groups)
  {
    EntityGroup group = _factory.getNewEntityGroup("<default>", null);
    groups.put("<default>", group);
  }

  /**
   * Renames the file to "<name>.old.bak", so after that the old format is no longer detected; an
   * IOException is thrown if the rename fails.
   */
  protected void backupOldEntitiesFile() throws IOException
  {
    String backupName = new StringBuffer().append(_oldFile).append(".old.bak").toString();
    LogFile.println(new StringBuffer().append("Backing up old entities file ").append(_oldFile).toString());
    File f1 = new File(_oldFile);
    File f2 = new File(backupName);
    LogFile.println(new StringBuffer().append("Moving ").append(_oldFile).append(" to ").append(backupName).toString());
    if (!f1.renameTo(f2))
      throw new IOException(new StringBuffer().append("Could not move ").append(_oldFile).append(" to ").append(backupName).toString());
  }

  protected void writeGroupFile(final String defaultView) throws IOException
  {
    if (Utility.debug())
      Utility.debug(20,
                    new StringBuffer().append("EntityLoader:writeGroupFile: writing: ").append(_baseGroupsFile).toString());
    FileWriter writer = new FileWriter(_baseGroupsFile);
    // For example, the view "list" produces the single line entityset(view="list").
    writer.write(new StringBuffer().append("entityset(view=\"").append(defaultView).append("\")\n").toString());
    writer.close();
  }

  protected void writeNewFiles(final java.util.Hashtable entities) throws
      IOException
  {
    // Every entity in the table is saved, whatever its store type.
    Enumeration ents = entities.elements();
    EntityNode node = null;
    while (ents.hasMoreElements())
    {
      node = (EntityNode) ents.nextElement();
      node.save();
    }
  }

  protected boolean useOldFormat() throws IOException
  {
    // The legacy format is used only when the file opens for reading; a FileNotFoundException
    // selects the new format.
    try
    {
      FileReader file = new FileReader(_oldFile);
      file.close();
      if (Utility.debug())
        Utility.debug(9, "EntityLoader: using old format");
    } catch (FileNotFoundException FNFE)
    {
      return false;
    }
    return true;
  }
}
