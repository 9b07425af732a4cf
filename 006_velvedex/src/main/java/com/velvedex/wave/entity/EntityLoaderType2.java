/*
 * Builds the entity group tree from the entities directory tree. parsefiles starts readDirectory
 * at the base directory, which reads that directory's entity.group file, then every .ent file in
 * it, then recurses into each sub group that the group file named. Group files can set the group's
 * default view, declare sub groups and define entities or entity lists inline, while a .ent file
 * adds at most one entity or list. Entities are created through the EntityFactory together with
 * the group path; the node stored in the shared entities map under the entity's name is then added
 * to the current group. Each group that is built is put into the caller's groups map under its
 * name.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

class EntityLoaderType2 implements EntityConstants {

  protected static final String _baseGroupsFile = Utility.expandPath("ee.entityfile", "%%/config/entities/entity.group");
  /**
   * Root of every path built by getFullPath; the value comes from Utility.expandPath with the
   * property key and default shown.
   */
  protected static final String _baseEntitiesDir = Utility.expandPath("ee.entitydir", "%%/config/entities/");

  EntityLoaderType2() {
  }


  /**
   * Loads the whole tree from the root group and registers the root in groups. Sub groups are
   * registered during the recursion, so the root is put last. A failure reading the root directory
   * is logged here and rethrown, whereas readDirectory only logs failures in sub groups.
   */
  void parsefiles(Hashtable entities, EntityFactory factory, String fileBase, Map groups)
      throws FileNotFoundException, IOException {

    EntityGroup group = null;

    if (Utility.debug()) {
      Utility.debug(20, "EntityLoaderType2:parsefiles: Loading base ents file");
    }

    try {

      // A null group path selects the base directory and the "<default>" group.
      group = readDirectory(entities, factory, groups, null);

    } catch (IOException IOEx) {
      LogFile.println("Unable to load base entities file.");
      throw IOEx;
    }

    // Map.put replaces any sub group already registered under the same name.
    groups.put(group.getName(), group);

  } // parsefiles


  /**
   * Builds one group for the directory named by groupPath, where null or empty means the base
   * directory, and returns it. Sub groups found below are put into groups, but the caller must
   * register the returned group itself. The group file must be read before getSubGroups, because
   * the entitygroup lines in it are what add the sub group names.
   */
  EntityGroup readDirectory(Hashtable entities, EntityFactory factory, Map groups,
                            String[] groupPath) throws FileNotFoundException, IOException {

    EntityGroup group = null;
    EntityGroup subGroup = null;

    String groupName = "";
    String subGroups[] = null;
    String subPath[] = null;

    int insertPoint = 0;
    int groupPathCount = 0;

    // check if we are in a sub group, or the root

    if ((groupPath == null) || (groupPath.length == 0)) {

      // The root group is named "<default>" and has no path; its sub group paths are one element
      // long, filled at insertPoint 0.
      groupName = "<default>";

      group = factory.getNewEntityGroup(groupName, null);

      readGroupsFile(groupPath, group, factory, entities);

      // in the base directory, so group path is just one level
      subPath = new String[1];

    } else {
      // in a sub group

      groupPathCount = groupPath.length;

      // keeps track of where we can add stuff to the path
      insertPoint = groupPathCount;

      // The extra slot holds the sub group name. For example, path {"a","b"} gives subPath
      // {"a","b",null} with insertPoint 2, and sub group "c" is then read with {"a","b","c"}.
      subPath = new String[groupPathCount + 1];
      System.arraycopy(groupPath, 0, subPath, 0,
          groupPathCount); // copy the group path for this group to a local one

      // The group is named after the last path element, so "b" for {"a","b"}.
      groupName = groupPath[groupPathCount - 1];

      group = factory.getNewEntityGroup(groupName, groupPath);

      readGroupsFile(groupPath, group, factory, entities);
    }

    subGroups = group.getSubGroups();

    // Entities from .ent files are added after those defined in the group file and before any sub
    // group is read.
    readEntities(groupPath, group, factory, entities);

    if (subGroups != null) {

      int len = subGroups.length;

      for (int i = 0; i < len; i++) {

        // Each sibling writes its name into the same last slot of subPath before recursing,
        // replacing the previous sibling's name.
        try {
          // get the array of paths up to this entity group
          subPath[insertPoint] = subGroups[i];

          // recurse if we find subgroup directories

          subGroup = readDirectory(entities, factory, groups, subPath);

          groups.put(subGroup.getName(), subGroup);

        } catch (Exception e) {
          // A failed sub group is logged with its stack trace and skipped, so neither it nor
          // anything below it reaches groups; its siblings still load.
          LogFile.println("Failed to read group '" + subGroups[i] + "'. Check the directory '"
              + _baseEntitiesDir + subGroups[i]
              + "' exists and contains a valid group definition file.");
          Utility.printStackTrace(e);
        }
      }
    }

    return group;

  } // end readdirectory

  // read the group file of a directory to form its sub groups, then read the entities in it.
  // sub group directories are read recursively.


  void readGroupsFile(String[] path, EntityGroup group,
                      EntityFactory factory, Map entities)
      throws FileNotFoundException, IOException {

    // For path {"a"}, the directory is _baseEntitiesDir, a separator and "a", and the group file
    // is entity.group inside it.
    String fileDir = getFullPath(path);
    String fileName = getFullPath(path, "entity.group");

    File f = new File(fileDir);

    // A missing directory aborts with FileNotFoundException; readDirectory catches it for a sub
    // group, while for the root it reaches parsefiles.
    if (!f.isDirectory()) {
      Utility.debug(7, "Specified entity directory is not correct: " + fileDir);
      throw new java.io.FileNotFoundException("Specified entity directory is not correct");
    };

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:readGroupsFile:" + fileName);
    }

    parseGroupFile(group, fileName, path, factory, entities);
  }

  // poll the directory for files ending in .ent and parse them.

  void readEntities(String[] path, EntityGroup group, EntityFactory factory, Map entities)
      throws FileNotFoundException, IOException {

    String fileDir = getFullPath(path);

    File f = new File(fileDir);
    String dirFiles[] = null;

    if (!f.isDirectory()) {
      Utility.debug(7, "Specified entity directory is not correct:" + fileDir);
      throw new java.io.FileNotFoundException("Specified entity directory is not correct");
    };

    // File.list returns names in no guaranteed order, so the order in which entities join the
    // group is not defined.
    dirFiles = f.list();

    for (int n = 0; n < dirFiles.length; n++) {

      // Only names ending in ".ent" are parsed; all other files in the directory are ignored.
      if (dirFiles[n].endsWith(".ent")) {

        try {

          if (Utility.debug()) {
            Utility.debug(25, "EntityLoaderType2readEntities: reading: " + dirFiles[n]);
          }

          parseEntityFile(group, factory, entities, path, fileDir + File.separator + dirFiles[n]);

        } catch (java.io.FileNotFoundException fnfe) {

          // A file that cannot be read is logged and skipped, and the remaining files are still
          // parsed.
          LogFile.println("Error: Entity Loader( type 2 ): Unable to load file " + fileDir
              + dirFiles[n]);

        } catch (java.io.IOException ioe) {

          LogFile.println("Error: Entity Loader( type 2 ): Unable to load file " + fileDir
              + dirFiles[n]);

        }
      }
    }
  }

  // parse an entity file; only the first entity or entity list found in it is added.

  void parseEntityFile(EntityGroup group, EntityFactory factory, Map entities, String[] path,
                       String fileName)
      throws FileNotFoundException, IOException {

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:parseEntityFile:Using PATH: ");

      if (path != null) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < path.length; i++) {
          buffer.append(path[i]).append("  ");
        }

        Utility.debug(25, buffer.toString());

      } else {
        Utility.debug(25, "EntityLoaderType2:parseEntityFile: no path specified ");
      }

    } // debug

    String fileData = Utility.readFile(fileName);
    StringTokenizer tokeniser;

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:parseEntityFile:Read: " + fileName + " with data: "
          + fileData);
    }

    // Splitting on both \n and \r handles either line ending, and StringTokenizer drops empty
    // tokens, so blank lines never reach the parser.
    tokeniser = new StringTokenizer(fileData, "\n\r");

    while (tokeniser.hasMoreTokens()) {

      String tmpString = tokeniser.nextToken();

      if (Utility.debug()) {
        Utility.debug(25, "EntityLoaderType2:parseGroupFile:" + tmpString);
      }

      // strip comments

      if (tmpString.length() == 0) {
        continue;
      }

      // Only a '#' in the first column marks a comment; an indented '#' line is handed to
      // ParsedElement.
      if (tmpString.startsWith("#")) {
        continue;
      }

      // A RuntimeException from parsing a line is dropped without logging and the next line is
      // tried, so a malformed line before the first entity does not stop the file.
      try {

        ParsedElement parsedElement = new ParsedElement(tmpString);
        String type = parsedElement.getType();

        if (type.equals("entity")) {

          // Entities from .ent files are added with storeType 1, while those defined in group
          // files use 0.
          addEntityFromParsedElement(group, path, parsedElement, factory, 1, entities);
          break;

        } else if (type.equals("entitylist")) {

          addEntityListFromParsedElement(group, path, parsedElement, factory, 1,
              entities);
          break;

        } else {

          if (Utility.debug()) {
            Utility.debug(6, tmpString);
          }

        }

      } catch (RuntimeException re) {

      }

    } // while has more tokens
  } // parseEntityFile

  /**
   * Parse a group definition file
   */
  void parseGroupFile(EntityGroup group, String fileName, String[] path, EntityFactory factory,
                      Map entities)
      throws FileNotFoundException, IOException {

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:parseGroupFile: reading group file: " + fileName);
    }

    // The whole group file is read and split into lines as in parseEntityFile, but here every
    // recognised line is applied instead of stopping at the first entity.
    String groupData = Utility.readFile(fileName);

    StringTokenizer tokeniser = new StringTokenizer(groupData, "\n\r");

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:parseGroupFile:count tokens:" + tokeniser.countTokens());
    }

    while (tokeniser.hasMoreTokens()) {

      String tmpString = tokeniser.nextToken();

      if (Utility.debug()) {
        Utility.debug(25, "EntityLoaderType2:parseGroupFile:" + tmpString);
      }

      // strip comments

      if (tmpString.length() == 0) {
        continue;
      }

      if (tmpString.startsWith("#")) {
        continue;
      }

      try {

        ParsedElement parsedElement = new ParsedElement(tmpString);
        String type = parsedElement.getType();

        // set the entity group stuff

        if (type.equals("entityset")) {

          // The view attribute becomes the group's default view; if it is absent, null is set.
          group.setDefaultView(parsedElement.getStringAttrib("view", null));

        } else if (type.equals("entitygroup")) {

          // Each entitygroup line adds one sub group name from its value attribute, and
          // readDirectory later recurses into it; a missing value is ignored by addEntitySubGroup.
          addEntitySubGroup(group, parsedElement.getStringAttrib("value", null));

        } else if (type.equals("entity")) {

          addEntityFromParsedElement(group, path, parsedElement, factory, 0, entities);

        } else if (type.equals("entitylist")) {

          addEntityListFromParsedElement(group, path, parsedElement, factory, 0,
              entities);

        } else {

          if (Utility.debug()) {
            Utility.debug(6, tmpString);
          }

        }

      } catch (RuntimeException re) {

        // Unlike in parseEntityFile, a bad line is printed with a stack trace, and parsing then
        // continues with the next line.
        re.printStackTrace();

      }

    } // while

  } // parseGroupFile

  protected void addEntitySubGroup(EntityGroup group, String groupName) {

    if (groupName == null)
      return;
    group.addSubGroup(groupName);

  } // addEntitySubGoup()

  /**
   * Creates a single entity from an entity element and adds it to group. Unset metric attributes
   * default to "Metric", "Average" and "Severity"; for example, a line that sets only name and
   * filter gets those three values.
   */
  private void addEntityFromParsedElement(EntityGroup group, String[] path,
                                          ParsedElement parsedElement, EntityFactory factory,
                                          int storeType, Map entities) {

    String name = parsedElement.getStringAttrib("name", null);

    // An entity without a name is logged and dropped before the factory is called.
    if ((name == null) || (name.length() == 0)) {
      LogFile.println("Name unavailable for entity, discarding entity.");
      return;
    }

    String view = parsedElement.getStringAttrib("view", null);

    String filter = parsedElement.getStringAttrib("filter", null);

    String list = parsedElement.getStringAttrib("list", null);

    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");

    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");

    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

    try {

      factory.addEntity(path, name, filter, view, metricLabel, metricShow, metricOf, group.getName(),
          false, storeType, false);

      // The member is whatever node the entities map holds under name after addEntity, which is
      // null if nothing is stored there. An EntityException silently skips this step, and a
      // CantModifyEntityException is printed and also skips it.
      group.addMember(name, (EntityNode) entities.get(name));

    } catch (EntityException EntEx) {

    } catch (CantModifyEntityException cmee) {
      cmee.printStackTrace();
    }

  } // addEntityFromParsedElement

  /**
   * Works like addEntityFromParsedElement, except the entity is defined by a list attribute of
   * names separated by '|'. The list is converted with Utility.listToStrings and passed where a
   * filter would go.
   */
  private void addEntityListFromParsedElement(EntityGroup group, String[] path,
                                              ParsedElement parsedElement, EntityFactory factory,
                                              int storeType, Map entities) {

    String name = parsedElement.getStringAttrib("name", null);

    // A missing name or list is only logged; unlike for single entities, the factory call still
    // goes ahead.
    if ((name == null) || (name.length() == 0)) {
      LogFile.println("Name unavailable for entity");
    }

    String view = parsedElement.getStringAttrib("view", null);

    String list = parsedElement.getStringAttrib("list", null);

    if ((list == null) || (list.length() == 0)) {
      LogFile.println("List unavailable for entity " + name);
    }

    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");

    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");

    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

    try {
      factory.addEntity(path, name, Utility.listToStrings(list, "|"), view, metricLabel,
          metricShow, metricOf, group.getName(), false, storeType, false);

      group.addMember(name, (EntityNode) entities.get(name));

    } catch (EntityException EntEx) {


    } catch (CantModifyEntityException cmee) {
      cmee.printStackTrace();
    }

  } // addEntityListFromParsedElement()

  /**
   * Appends a separator and each path element in order to _baseEntitiesDir, then a separator and
   * fileName. For example, {"net","core"} with "entity.group" gives base, sep, "net", sep, "core",
   * sep, "entity.group". A null or empty path leaves only the base plus the file name.
   */
  protected String getFullPath(String[] path, String fileName) {

    StringBuffer fullPath = new StringBuffer();

    fullPath.append(_baseEntitiesDir);

    if ((path == null) || (path.length == 0)) {
      if (Utility.debug()) {
        Utility.debug(25, "EntityLoaderType2:getFullPath no path specified");
      }
    } else {

      int numIterations = path.length;

      for (int i = 0; i < numIterations; i++) {
        fullPath.append(File.separator).append(path[i]);
      }
    }

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:getFullPath base: " + fullPath.toString());
    }

    fullPath.append(File.separator).append(fileName);

    return fullPath.toString();
  }

  /**
   * Same as the two-argument form but without the trailing file name, so it yields the group's
   * directory.
   */
  protected String getFullPath(String[] path) {

    StringBuffer fullPath = new StringBuffer();

    fullPath.append(_baseEntitiesDir);

    if ((path == null) || (path.length == 0)) {
      if (Utility.debug()) {
        Utility.debug(25, "EntityLoaderType2:getFullPath no path specifed");
      }
    } else {

      int numIterations = path.length;

      for (int i = 0; i < numIterations; i++) {
        fullPath.append(File.separator).append(path[i]);
      }
    }

    if (Utility.debug()) {
      Utility.debug(20, "EntityLoaderType2:getFullPath base: " + fullPath.toString());
    }

    return fullPath.toString();
  }

} // class EntityLoaderType2
