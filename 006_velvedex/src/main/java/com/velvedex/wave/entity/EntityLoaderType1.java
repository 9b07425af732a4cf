/*
 * Parses the old line-based entities file, one element per line. Plain entities and entity lists
 * are added through the factory and each is registered in the <default> group. Lines are split on
 * CR and LF, and lines starting with # are skipped. The last entityset line sets the default view
 * that parsefile returns, or null if none appears.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

class EntityLoaderType1 implements EntityConstants
{

  String parsefile(java.util.Hashtable entities,
                   EntityFactory factory,
                   String file,
                   Map groups) throws
      FileNotFoundException,
      IOException
  {
    String efile = file;
    String defaultview = null;
    String edata = Utility.readFile(file);

    StringTokenizer st1 = new StringTokenizer(edata, "\n\r");
    while (st1.hasMoreTokens())
    {
      String tmp = st1.nextToken();
      // Lines starting with # are comments.
      if (tmp.length() == 0 || tmp.startsWith("#"))
        continue; //skip empty strings; skip comment lines;

      // A RuntimeException while parsing or adding drops only this line, and the loop goes on with
      // the next one.
      try
      {
        ParsedElement parsedElement = new ParsedElement(tmp);
        String type = parsedElement.getType();
        if (type.equals("entityset"))
        {
          defaultview = parsedElement.getStringAttrib("view", null);
        } else if (type.equals("entity"))
        {
          addEntityFromParsedElement(parsedElement, factory, groups, entities);
        } else if (type.equals("entitylist"))
        {
          addEntityListFromParsedElement(parsedElement, factory, groups, entities);
        } else if (Utility.debug())
        {
          // Unknown element types are only logged, at debug level 6.
          Utility.debug(6, tmp);
        }
      } catch (RuntimeException re)
      {
      }
    }
    return defaultview;
  }

  /**
   * A missing or empty name discards the element, and absent metric attributes default to Metric,
   * Average and Severity. After addEntity, the node is looked up in entities by name. If an entity
   * exception is thrown, it is printed and nothing is added to <default>.
   */
  private void addEntityFromParsedElement(final ParsedElement parsedElement, final EntityFactory factory,
                                         final Map groups,
                                         final java.util.Hashtable entities)
  {
    String name = parsedElement.getStringAttrib("name", null);
    if (name == null || name.length() == 0)
    {
      LogFile.println("Name unavailable for entity, discarding entity.");
      return;
    }

    String view = parsedElement.getStringAttrib("view", null);
    String filter = parsedElement.getStringAttrib("filter", null);
    parsedElement.getStringAttrib("list", null);
    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");
    try
    {
      factory.addEntity(name, filter, view,
                        metricLabel, metricShow, metricOf,
                        false, factory.getDefaultStoreOption(), false);
      // EntityLoader.addDefaultGroup puts the <default> group into groups before parsing starts.
      EntityGroup group2 = (EntityGroup) groups.get("<default>");
      group2.addMember(name,(EntityNode)entities.get(name));
    } catch (com.velvedex.wave.entity.CantModifyEntityException cmee)
    {
      cmee.printStackTrace();
    } catch (com.velvedex.wave.entity.EntityException EntEX)
    {
      EntEX.printStackTrace();
    }
  }

  /**
   * Unlike a plain entity, a missing name or list is only logged, and the element is still passed
   * to the factory. The list attribute is split on |, the separator EntityDepend.getWritable joins
   * with, so a|b names dependencies a and b; those names are not checked here.
   */
  private void addEntityListFromParsedElement(final ParsedElement parsedElement, final EntityFactory factory,
                                             final Map groups,
                                             final java.util.Hashtable entities)
  {
    String name = parsedElement.getStringAttrib("name", null);
    if (name == null || name.length() == 0)
    {
      LogFile.println("Name unavailable for entity");
    }

    String view = parsedElement.getStringAttrib("view", null);
    String list = parsedElement.getStringAttrib("list", null);
    if (list == null || list.length() == 0)
    {
      LogFile.println("List unavailable for entity " + name);
    }

    String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
    String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
    String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

    try
    {
      factory.addEntity(name,
                        Utility.listToStrings(list, "|"),
                        view,
                        metricLabel,
                        metricShow,
                        metricOf,
                        false,
                        factory.getDefaultStoreOption(), false);
      EntityGroup group2 = (EntityGroup) groups.get("<default>");
      group2.addMember(name,(EntityNode)entities.get(name));
    } catch (com.velvedex.wave.entity.EntityException EntEx)
    {
      EntEx.printStackTrace();
    } catch (com.velvedex.wave.entity.CantModifyEntityException cmee)
    {
      cmee.printStackTrace();
    }
  }

}
