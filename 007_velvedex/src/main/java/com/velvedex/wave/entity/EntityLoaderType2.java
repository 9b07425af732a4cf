/*
 * Loads entity groups and their entity definitions from a directory tree rooted at the
 * ee.entitydir property. parsefiles starts a recursive walk at the root through readDirectory. At
 * each level readDirectory builds a group from the factory and parses its entity.group file, which
 * can declare sub groups, a default view, entities and entity lists. It then parses the .ent files
 * in the same directory and recurses into each declared sub group, with the path extended by one
 * element. Entities are registered through EntityFactory, then taken by name from the shared
 * entities map to become group members, and each group read through recursion is collected into
 * the groups map under its name.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * When using this EntityLoader, the location of the root directory of all
 * entities is specified in webtop.properties with the property 'ee.entitydir'.
 * For every group of entities, there is corresponding directory underneath this
 * top level. Each entity group directory contains a file called
 * 'entity.group' which holds the configuration information for this group.
 * Each individual entity definition is contained within a file of its own
 * (extension .ent).
 */
class EntityLoaderType2
    implements EntityConstants {

  protected static final String _baseGroupsFile = WebtopProps.getInstance().getFileProperty("ee.entityfile");

  /**
   * Root of every path that getFullPath builds; it is read once, when the class is initialised.
   */
  protected static final String _baseEntitiesDir = WebtopProps.getInstance().getFileProperty("ee.entitydir");

  /**
   * @param entities A list of all the entities ( root entities & non root
   *      entities ):
   */
  void parsefiles(Hashtable entities, EntityFactory factory, String fileBase, Map groups)
      throws FileNotFoundException, IOException {

    EntityGroup group = null;

    if (Utility.debug()) {
      Utility.debug(20, "EntityLoaderType2:parsefiles: Loading base ents file");
    }

    // A null path makes readDirectory load the root group, named "<default>", and recursively
    // every sub group, which are put into groups during that recursion.
    try {

      /* Pass null for the directory (root).*/
      group = readDirectory(entities, factory, groups, null);

    }
    catch (java.io.IOException IOEx) {
      LogFile.println("Unable to load base entities file.");
      // Rethrown after logging so a missing or unreadable root aborts the load, and the root group
      // is then not added to groups.
      throw IOEx;
    }

    // The root is added last, after all its descendants have already been stored by readDirectory.
    groups.put(group.getName(), group);

  }

  /**
   * Reads the group directory given by the group path, its entities and,
   * recursively, its sub groups.
   */
  EntityGroup readDirectory(Hashtable entities, EntityFactory factory, Map groups, String[] groupPath)
      throws FileNotFoundException, IOException {

    EntityGroup group = null;
    EntityGroup subGroup = null;
    String groupName = null;
    String[] subGroups = null;
    String[] subPath = null;
    int insertPoint = 0;
    int groupPathCount = 0;

    // A null or empty path denotes the root: the group gets the name "<default>" and a null path,
    // and subPath has a single slot so each sub group name goes at index 0 (insertPoint stays 0).
    if ((groupPath == null) || (groupPath.length == 0)) {
      groupName = "<default>";
      group = factory.getNewEntityGroup(groupName, null);
      readGroupsFile(groupPath, group, factory, entities);
      subPath = new String[1];
    }
    else {
      // For a path of length n, subPath is a copy with one spare slot at index n; for example
      // {"net"} becomes {"net", null}, and a sub group "core" is later written into slot 1 to give
      // {"net", "core"}.
      groupPathCount = groupPath.length;
      insertPoint = groupPathCount;
      subPath = new String[groupPathCount + 1];
      System.arraycopy(groupPath, 0, subPath, 0, groupPathCount);
      groupName = groupPath[groupPathCount - 1];
      group = factory.getNewEntityGroup(groupName, groupPath);
      readGroupsFile(groupPath, group, factory, entities);
    }

    // Read after readGroupsFile because the entitygroup lines of entity.group are what fill the
    // sub group list.
    subGroups = group.getSubGroups();

    // Entities listed in entity.group are added before those from .ent files, with store type 0
    // instead of 1.
    readEntities(groupPath, group, factory, entities);

    if (subGroups != null) {
      int len = subGroups.length;
      for (int i = 0; i < len; i++) {
        try {
          // The same subPath array serves every sibling; only its last slot is overwritten on each
          // pass.
          subPath[insertPoint] = subGroups[i];
          subGroup = readDirectory(entities, factory, groups, subPath);
          groups.put(subGroup.getName(), subGroup);
        }
        catch (Exception e) {
          // Any exception from a sub group, such as a missing directory, is logged here and the
          // loop goes on with the next sibling; the failed group is not put into groups.
          LogFile.println(new StringBuffer().append("Failed to read group '").append(subGroups[i]).append("'. Check the directory '").append(_baseEntitiesDir).append(subGroups[i]).
              append("' exists and contains a valid group definition file.").
              toString());
          Utility.printStackTrace(e);
        }
      }
    }

    return group;

  }

  /**
   * Builds both the directory and the entity.group path from the same elements; with base "/ents"
   * and path {"net"} these are "/ents/net" and "/ents/net/entity.group". A missing directory
   * becomes a FileNotFoundException.
   */
  void readGroupsFile(String[] path, EntityGroup group, EntityFactory factory, Map entities)
      throws FileNotFoundException, IOException {

    String fileDir = getFullPath(path);
    String fileName = getFullPath(path, "entity.group");
    File f = new File(fileDir);

    if (!f.isDirectory()) {
      Utility.debug(7, new StringBuffer().append("Specified entity directory is not correct: ").append(fileDir).toString());
      throw new FileNotFoundException("Specified entity directory is not correct");
    }

    if (Utility.debug()) {
      Utility.debug(25, new StringBuffer().append("EntityLoaderType2:readGroupsFile:").append(fileName).toString());
    }

    parseGroupFile(group, fileName, path, factory, entities);

  }

  /**
   * Parses every file in the group directory whose name ends in ".ent", in the order File.list
   * returns them. An IOException on one file is logged and the remaining files are still read.
   */
  void readEntities(String[] path, EntityGroup group, EntityFactory factory, Map entities)
      throws FileNotFoundException, IOException {

    String fileDir = getFullPath(path);
    File f = new File(fileDir);
    String[] dirFiles = null;

    if (!f.isDirectory()) {
      Utility.debug(7, new StringBuffer().append("Specified entity directory is not correct:").append(fileDir).toString());
      throw new FileNotFoundException("Specified entity directory is not correct");
    }

    dirFiles = f.list();

    for (int n = 0; n < dirFiles.length; n++) {
      if (dirFiles[n].endsWith(".ent")) {
        try {

          if (Utility.debug()) {
            Utility.debug(25, new StringBuffer().append("EntityLoaderType2readEntities: reading: ").append(dirFiles[n]).toString());
          }

          // The full name joins the directory, the platform separator and the listed file name.
          parseEntityFile(group, factory, entities, path, new StringBuffer().append(fileDir).append(File.separator).append(dirFiles[n]).
                          toString());
        }
        catch (FileNotFoundException fnfe) {
          LogFile.println(new StringBuffer().append("Error: Entity Loader( type 2 ): Unable to load file ").append(fileDir).append(dirFiles[n]).toString());
        }
        catch (IOException ioe) {
          LogFile.println(new StringBuffer().append("Error: Entity Loader( type 2 ): Unable to load file ").append(fileDir).append(dirFiles[n]).toString());
        }

      }
    }

  }

  /**
   * @param path Path is remaining elements of the directory structure.
   */
  void parseEntityFile(EntityGroup group, EntityFactory factory, Map entities, String[] path, String fileName)
      throws FileNotFoundException, IOException {

    if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:parseEntityFile:Using PATH: ");
      if (path != null) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < path.length; i++) {
          buffer.append(path[i]).append("  ");
        }

        Utility.debug(25, buffer.toString());
      }
      else {
        Utility.debug(25, "EntityLoaderType2:parseEntityFile: no path specified ");
      }
    }

    String fileData = Utility.readFile(fileName);
    if (Utility.debug()) {
      Utility.debug(25, new StringBuffer().append("EntityLoaderType2:parseEntityFile:Read: ").append(fileName).append(" with data: ").append(fileData).toString());
    }

    // StringTokenizer never returns empty tokens, so blank lines and CR/LF pairs do not show up as
    // separate lines.
    StringTokenizer tokeniser = new StringTokenizer(fileData, "\n\r");

    String tmpString;
    ParsedElement parsedElement;
    String type;

    while (tokeniser.hasMoreTokens()) {
      tmpString = tokeniser.nextToken();

      if (Utility.debug()) {
        Utility.debug(25, new StringBuffer().append("EntityLoaderType2:parseGroupFile:").append(tmpString).toString());
      }

      // Lines starting with "#" are comments and are skipped.
      if ( (tmpString.length() == 0 || tmpString.startsWith("#")) == false) {

        try {

          parsedElement = new ParsedElement(tmpString);
          type = parsedElement.getType();

          if (type.equals("entity")) {
            // Entities read from .ent files are added with store type 1.
            addEntityFromParsedElement(group, path, parsedElement, factory, 1, entities);
          }
          else if (type.equals("entitylist")) {
            addEntityListFromParsedElement(group, path, parsedElement, factory, 1, entities);
          }
          else {
            if (Utility.debug()) {
              Utility.debug(6, tmpString);
            }
            continue;
          }

        }
        catch (RuntimeException re) {
          // A line that ParsedElement rejects with a runtime exception is skipped, and the search
          // for a usable definition continues.
          continue;
        }

        // stop after the first entity definition in the file
        break;
      }
    }
  }

  /*
   * This function automatically throws ioexceptions, it is up to the calling
   * function to catch this. @param fileName the name of the file to read
   */
  void parseGroupFile(EntityGroup group, String fileName, String[] path, EntityFactory factory, Map entities)
      throws FileNotFoundException, IOException {

    if (Utility.debug()) {
      Utility.debug(25, new StringBuffer().append("EntityLoaderType2:parseGroupFile: reading group file: ").append(fileName).toString());
    }

    String groupData = Utility.readFile(fileName);

    // Splits the group file into lines on CR and LF, so empty lines are dropped.
    StringTokenizer tokeniser = new StringTokenizer(groupData, "\n\r");

    String tmpString = null;
    ParsedElement parsedElement = null;
    String type;

    if (Utility.debug()) {
      Utility.debug(25, new StringBuffer().append("EntityLoaderType2:parseGroupFile:count tokens:").append(tokeniser.countTokens()).toString());
    }

    while (tokeniser.hasMoreTokens()) {
      tmpString = tokeniser.nextToken();

      if (Utility.debug()) {
        Utility.debug(25, new StringBuffer().append("EntityLoaderType2:parseGroupFile:").append(tmpString).toString());
      }

      if ( (tmpString.length() == 0 || tmpString.startsWith("#")) == false) {
        try {
          parsedElement = new ParsedElement(tmpString, true);
          type = parsedElement.getType();

          // entityset sets the group's default view from its view attribute, which is null when
          // that attribute is absent.
          if (type.equals("entityset")) {
            group.setDefaultView(parsedElement.getStringAttrib("view", null));
          }
          else if (type.equals("entitygroup")) {
            // entitygroup names a sub group through its value attribute; when the attribute is
            // absent the null is ignored by addEntitySubGroup.
            addEntitySubGroup(group, parsedElement.getStringAttrib("value", null));
          }
          else if (type.equals("entity")) {
            // Entities declared in the group file are added with store type 0.
            addEntityFromParsedElement(group, path, parsedElement, factory, 0, entities);
          }
          else if (type.equals("entitylist")) {
            addEntityListFromParsedElement(group, path, parsedElement, factory, 0, entities);
          }
          else {
            if (Utility.debug()) {
              Utility.debug(6, tmpString);
            }
          }
        }
        catch (RuntimeException re) {
          // Unlike parseEntityFile, every line is processed, and a line that fails to parse is
          // printed and then passed over.
          Utility.printStackTrace(re);
        }
      }
    }
  }

  /**
   * Adds the named sub group to the given entity group. A null name is
   * ignored.
   */
  protected void addEntitySubGroup(EntityGroup group, String groupName) {

    if (groupName == null) {
      return;
    }

    group.addSubGroup(groupName);

  }

  /**
   * Requires a non-empty name attribute and passes the filter attribute as the entity's filter.
   * The metric label, show and of values default to Metric, Average and Severity.
   */
  private void addEntityFromParsedElement(EntityGroup group, String[] path, ParsedElement parsedElement,
                                          EntityFactory factory, int storeType, Map entities) {
    String name = parsedElement.getStringAttrib("name", null);
    if (name == null || name.length() == 0) {
      LogFile.println("Name unavailable for entity, discarding entity.");
      return;
    }

    String view = parsedElement.getStringAttrib("view", null);
    String filter = parsedElement.getStringAttrib("filter", null);
    parsedElement.getStringAttrib("list", null);

    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

    try {
      // The group member is whatever the entities map holds under name once addEntity has
      // returned.
      factory.addEntity(path, name, filter, view, metricLabel, metricShow, metricOf, group.getName(),
                        false,
                        storeType, false);
      group.addMember(name, (EntityNode) entities.get(name));
    }
    catch (com.velvedex.wave.entity.CantModifyEntityException cmee) {
      Utility.printStackTrace(cmee);
    }
    catch (EntityException EntEX) {}
  }

  private void addEntityListFromParsedElement(EntityGroup group, String[] path, ParsedElement parsedElement,
                                              EntityFactory factory, int storeType, Map entities) {

    String name = parsedElement.getStringAttrib("name", null);

    // A missing name or list is only logged; the method still goes on to call the factory.
    if (name == null || name.length() == 0) {
      LogFile.println("Name unavailable for entity");
    }

    String view = parsedElement.getStringAttrib("view", null);
    String list = parsedElement.getStringAttrib("list", null);

    if (list == null || list.length() == 0) {
      LogFile.println(new StringBuffer().append("List unavailable for entity ").append(name).toString());
    }

    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

    try {
      // The list attribute, such as "a|b", is passed through Utility.listToStrings with "|" as
      // separator, and the result goes in the place of the filter.
      factory.addEntity(path, name, Utility.listToStrings(list, "|"), view, metricLabel, metricShow, metricOf, group.getName(),
                        false,
                        storeType, false);
      group.addMember(name, (EntityNode) entities.get(name));
    }
    catch (com.velvedex.wave.entity.EntityException EntEx) {}
    catch (com.velvedex.wave.entity.CantModifyEntityException cmee) {
      Utility.printStackTrace(cmee);
    }

  }

  /**
   * Appends a separator and each path element to the base directory, then a separator and the file
   * name. With base "/ents", path {"net","core"} and "entity.group" the result is
   * "/ents/net/core/entity.group", and a null path gives "/ents/entity.group".
   */
  protected String getFullPath(String[] path, String fileName) {
    StringBuffer fullPath = new StringBuffer();

    fullPath.append(_baseEntitiesDir);
    if ( (path != null) && (path.length != 0)) {

      int numIterations = path.length;
      for (int i = 0; i < numIterations; i++) {
        fullPath.append(File.separator).append(path[i]);
      }
    }
    else if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:getFullPath no path specified");
    }
    if (Utility.debug()) {
      Utility.debug(25, new StringBuffer().append("EntityLoaderType2:getFullPath base: ").append(fullPath.toString()).toString());
    }

    fullPath.append(File.separator).append(fileName);

    return fullPath.toString();
  }

  /**
   * Same construction without a file name, so the root (null or empty path) maps to the base
   * directory itself.
   */
  protected String getFullPath(String[] path) {
    StringBuffer fullPath = new StringBuffer();

    fullPath.append(_baseEntitiesDir);

    if ( (path != null) && (path.length != 0)) {
      int numIterations = path.length;
      for (int i = 0; i < numIterations; i++) {
        fullPath.append(File.separator).append(path[i]);
      }
    }
    else if (Utility.debug()) {
      Utility.debug(25, "EntityLoaderType2:getFullPath no path specifed");
    }

    if (Utility.debug()) {
      Utility.debug(20, new StringBuffer().append("EntityLoaderType2:getFullPath base: ").append(fullPath.toString()).toString());
    }

    return fullPath.toString();

  }

}
