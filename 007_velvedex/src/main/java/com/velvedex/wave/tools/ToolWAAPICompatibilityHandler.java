/*
 * Applies batches of tool create, modify, delete and create-or-replace requests, where each
 * request is a Vector of serialized tool definitions. Every public method parses each string into
 * a Nova tree with the shared WAVEDataParser and checks it against the server tool store and the
 * known groups from ACLManager. For execute or command tools it also normalizes the acl list, the
 * target and the text list, then reserializes the tree with WAVEDataStorer and hands it to
 * ToolTable. Failures are gathered per tool into one buffer: a method returns an empty string when
 * nothing failed, or "Error" followed by newline-prefixed messages, which are also logged. Only
 * createOrReplaceTool deletes an existing tool first, and it tries to put that tool back if adding
 * the new one fails.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

public class ToolWAAPICompatibilityHandler
{
  /**
   * Set once in the constructor and reused by every request; the parser turns each incoming
   * definition string into a Nova tree.
   */
  private ToolTable      _toolTable;
  private ACLManager     _acl;
  private WAVEDataParser _wdp;

  public
  ToolWAAPICompatibilityHandler()
  {
    super();

    _toolTable  = null;
    _acl        = null;
    _wdp        = new WAVEDataParser();
    _toolTable  = new ToolTable();
    // ACLManager is a singleton, and aclExists asks it for the groups on every call, so group
    // checks see the list as it is at that moment.
    _acl        = ACLManager.getInstance();
  }

  /**
   * Processes the definitions in order. A ToolCorruptException or IOException, or a bad window
   * target from checkTarget, fails only the current tool, and the loop moves on. A
   * NoSuchItemException, such as one from reading a missing property, a ParseException or any
   * other exception leaves the loop, so the remaining definitions are not processed. The checks
   * run target first, then existence, then group, so a tool that fails several of them reports
   * only the first.
   */
  public String
  createTool(Vector tooldata)
  {
    Utility.debug(2, "ToolWAAPICompatibilityHandler.createTool() Creating Tool(s): " +
                     tooldata.size());
    WAVEDataStorer ws       = new WAVEDataStorer();
    Nova           nova     = null;
    String         data     = null;
    String         toolName = "";
    String         acls     = "";
    String         target   = "";
    String         toolType = "";
    StringBuffer   sb       = new StringBuffer();
    try
    {
      for (int j = 0; j < tooldata.size(); j++)
      {
        try
        {
          data = (String)tooldata.get(j);
          nova = _wdp.parseString(data);
          // The type is forced to tool whatever the incoming definition says, so the string later
          // stored has a tool root.
          nova.setType("tool");
          Utility.debug(5, "ToolWAAPICompatibilityHandler:createTool: Getting tool name.");
          toolName = (String)nova.getProperty("name");
          Utility.debug(5, "ToolWAAPICompatibilityHandler:createTool: Tool name is: " + toolName);
          acls = (String)nova.getProperty("acl");
          // Only lists containing a space are rewritten, e.g. "admins, staff" becomes
          // "admins,staff" both in the local value used for the group check and in the stored
          // definition.
          if (acls.indexOf(' ') != -1)
          {
            acls = removeSpace(acls);
            nova.setProperty("acl", acls);
          }
          // The first child's type decides the tool kind: only execute tools get the target check,
          // and only execute or command tools get the text cleanup.
          toolType = nova.getNovaAt(0).getType();
          if ("execute".equals(toolType))
          {
            // This read sits outside the inner try, so a tool without a top-level target property
            // ends the whole batch rather than just this tool; modifyTool reads it inside its try.
            target = (String)nova.getProperty("target");
            try
            {
              nova = checkTarget(nova, target);
            }
            catch(NoSuchItemException ne)
            {
              sb.append("\nCannot create tool " + toolName + " - " + ne.getMessage());
              // Skips the existence and group checks and the store step for this tool only, then
              // continues with the next definition.
              continue;
            }
          }
          data = ws.storeString(nova);
          // When the serialized form contains ", $", the first child's text list is trimmed and
          // the tool is serialized again; without that pattern the first string is kept as is.
          if (("execute".equals(toolType) ||
               "command".equals(toolType))                &&
              (data.indexOf(", $") != -1))
          {
            data = ws.storeString(rmSpaceInText(nova));
          }
          // A name already in the store is reported rather than overwritten; createOrReplaceTool
          // is the path that replaces an existing tool.
          if (isToolExists(toolName))
          {
            sb.append("\nCannot create tool " + toolName + " - already exists");
          }
          else
          if(aclExists(acls))
          {
            // Only reached when the name is new and every listed group is known or "*".
            _toolTable.addTool(data, false);
          }
          else
          {
            sb.append("\nCannot create tool " + toolName + " - group " + acls + " not valid");
          }
        }
        catch (ToolCorruptException te)
        {
          sb.append("\nCannot create tool " + toolName + " - " + te.getMessage());
        }
        catch (IOException te)
        {
          sb.append("\nCannot create tool " + toolName + " - " + te.getMessage());
        }
      }
    }
    catch (NoSuchItemException ne)
    {
      // Reports with whatever toolName was last set to, which is "" if no name has been read yet.
      sb.append("\nCannot create tool " + toolName + " - " + ne.getMessage());
    }
    catch (com.velvedex.ncoweb.nova.ParseException pe)
    {
      sb.append("\nCannot create tool " + toolName + " - " + pe.getMessage());
    }
    catch(Exception e)
    {
      sb.append("\nCannot create tool " + toolName + " - " + e.getMessage());
    }
    // The log line gets the messages before "Error" is inserted, so only the returned string
    // carries that prefix; an empty return means no definition raised or reported a problem.
    if (sb.length() != 0)
    {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    else
    {
      Utility.debug(2, "ToolWAAPICompatibilityHandler.createTool() Created Tool(s): " +
                       tooldata.size());
    }
    return sb.toString();
  }

  /**
   * Works like createTool but requires the name to exist already and deletes nothing first; the
   * new definition goes to ToolTable.addTool the same way. Here the target is read inside the try
   * around checkTarget, so a missing target fails only this tool. The group check comes last,
   * after serialization.
   */
  public String
  modifyTool(Vector tooldata)
  {
    Utility.debug(2, "ToolWAAPICompatibilityHandler.modifyTool() Modifying Tool(s): " +
                     tooldata.size());
    WAVEDataStorer ws       = new WAVEDataStorer();
    Nova           nova     = null;
    String         data     = null;
    String         toolName = "";
    String         acls     = "";
    String         target   = "";
    StringBuffer   sb       = new StringBuffer();
    String         toolType = "";
    try
    {
      for (int j = 0; j < tooldata.size(); j++)
      {
        try
        {
          data = (String)tooldata.get(j);
          nova = _wdp.parseString(data);
          nova.setType("tool");
          toolName = (String)nova.getProperty("name");
          // Existence is checked before any other property is read, so an unknown tool is reported
          // even if its acl or target is bad.
          if (!isToolExists(toolName))
          {
            sb.append("\nCannot modify tool " + toolName + " - does not exist");
          }
          else
          {
            acls = (String)nova.getProperty("acl");
            if (acls.indexOf(' ') != -1)
            {
              acls = removeSpace(acls);
              nova.setProperty("acl", acls);
            }
            toolType = nova.getNovaAt(0).getType();
            if ("execute".equals(toolType))
            {
              try
              {
                target = (String)nova.getProperty("target");
                nova = checkTarget(nova, target);
              }
              catch(NoSuchItemException ne)
              {
                sb.append("\nCannot modify tool " + toolName + " - " + ne.getMessage());
                continue;
              }
            }
            data = ws.storeString(nova);
            if (("execute".equals(toolType) ||
                 "command".equals(toolType))                &&
                (data.indexOf(", $") != -1))
            {
              data = ws.storeString(rmSpaceInText(nova));
            }
            if (aclExists(acls))
            {
              _toolTable.addTool(data, false);
            }
            else
            {
              sb.append("\nCannot modify tool " + toolName + " - group " + acls + " not valid");
            }
          }
        }
        catch (ToolCorruptException te)
        {
          sb.append("\nCannot modify tool " + toolName + " - " + te.getMessage());
        }
        catch (IOException te)
        {
          sb.append("\nCannot modify tool " + toolName + " - " + te.getMessage());
        }
      }
    }
    catch (NoSuchItemException ne)
    {
      sb.append("\nCannot modify tool " + toolName + " - " + ne.getMessage());
    }
    catch (com.velvedex.ncoweb.nova.ParseException pe)
    {
      sb.append("\nCannot modify tool " + toolName + " - " + pe.getMessage());
    }
    catch(Exception e)
    {
      sb.append("\nCannot modify tool " + toolName + " - " + e.getMessage());
    }
    if (sb.length() != 0)
    {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    else
    {
      Utility.debug(2, "ToolWAAPICompatibilityHandler.modifyTool() Modified Tool(s): " +
                       tooldata.size());
    }
    return sb.toString();
  }

  /**
   * Only the name property of each definition is used; no type is set and no group is checked.
   * There is no per-tool try, so a parse failure or a missing name stops the loop, and deletions
   * already made stay done. Exceptions other than NoSuchItemException and ParseException are not
   * caught here and reach the caller.
   */
  public String
  deleteTool(Vector tooldata)
  {
    Utility.debug(2, "ToolWAAPICompatibilityHandler.deleteTool() Deleting Tool(s): " +
                     tooldata.size());
    Nova         nova       = null;
    String       data       = null;
    String       toolName   = "";
    StringBuffer sb         = new StringBuffer();
    try
    {
      for (int j = 0; j < tooldata.size(); j++)
      {
        data = (String)tooldata.get(j);
        nova = _wdp.parseString(data);
        toolName = (String)nova.getProperty("name");
        Utility.debug(5, "ToolWAAPICompatibilityHandler:deleteTool: Tool name is: " + toolName);
        if (isToolExists(toolName))
        {
          _toolTable.doDeleteTool(toolName);
        }
        else
        {
          sb.append("\nCannot delete tool " + toolName + " - does not exist");
        }
      }
    }
    catch (NoSuchItemException ne)
    {
      sb.append("\nCannot delete tool " + toolName + " - " + ne.getMessage());
    }
    catch (com.velvedex.ncoweb.nova.ParseException pe)
    {
      sb.append("\nCannot delete tool " + toolName + " - " + pe.getMessage());
    }
    if (sb.length() != 0)
    {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    else
    {
      Utility.debug(2, "ToolWAAPICompatibilityHandler.deleteTool() Deleted Tool(s): " +
                       tooldata.size());
    }
    return sb.toString();
  }

  /**
   * Unlike createTool, the group check runs before the target check and before anything is
   * deleted, and each rejected tool is skipped with continue. When the name exists, the old tool
   * is captured in two forms and deleted, then the new definition is added. A ToolCorruptException
   * or IOException in that tool's step calls restoreTool, while exceptions caught outside the loop
   * end the batch without a restore.
   */
  public String
  createOrReplaceTool(Vector tooldata)
  {
    Utility.debug(2, "ToolWAAPICompatibilityHandler.createOrReplaceTool() Creating or replacing Tool(s): " +
                     tooldata.size());
    WAVEDataStorer   ws                = new WAVEDataStorer();
    Nova             nova              = null;
    String           data              = null;
    String           toolName          = "";
    String           acls              = "";
    String           target            = "";
    String           toolType          = "";
    ToolDescription  oldToolDescription= null;
    NCWTool          oldTool           = null;
    StringBuffer     sb                = new StringBuffer();
    try
    {
      for (int j = 0; j < tooldata.size(); j++)
      {
        try
        {
          // Cleared for every definition, so a failure on a new tool cannot restore the tool saved
          // for an earlier one.
          oldToolDescription = null;
          oldTool = null;
          data = (String)tooldata.get(j);
          nova = _wdp.parseString(data);
          nova.setType("tool");
          Utility.debug(5, "ToolWAAPICompatibilityHandler:createOrReplaceTool: " +
                           "Getting tool name.");
          toolName = (String)nova.getProperty("name");
          Utility.debug(5, "ToolWAAPICompatibilityHandler:createOrReplaceTool: " +
                           "Tool name is: " + toolName);
          // Only createOrReplace validates the name; spaces are stripped from the groups before
          // they are checked, so "a, b" is looked up as "a,b".
          if (!Utility.validateNameString(toolName))
          {
            sb.append("\nCannot createOrReplace tool " + toolName +
                      " - tool name is invalid");
            continue;
          }
          acls = (String)nova.getProperty("acl");
          if (acls.indexOf(' ') != -1)
          {
            acls = removeSpace(acls);
            nova.setProperty("acl", acls);
          }
          if (!aclExists(acls))
          {
            sb.append("\nCannot createOrReplace tool " + toolName +
                      " - group " + acls + " not valid");
            continue;
          }
          toolType = nova.getNovaAt(0).getType();
          if ("execute".equals(toolType))
          {
            target = (String)nova.getProperty("target");
            try
            {
              nova = checkTarget(nova, target);
            }
            catch(NoSuchItemException ne)
            {
              sb.append("\nCannot createOrReplace tool " + toolName + " - " +
                        ne.getMessage());
              continue;
            }
          }
          data = ws.storeString(nova);
          if (("execute".equals(toolType) ||
               "command".equals(toolType))                &&
              (data.indexOf(", $") != -1))
          {
            data = ws.storeString(rmSpaceInText(nova));
          }
          if (isToolExists(toolName))
          {
            // Save the old definition so it can be restored if an error occurs
            oldToolDescription = getToolDescription(toolName);
            // The raw store entry is kept too, because getToolDescription returns null when the
            // transformation fails, and restoreTool then falls back to this entry.
            oldTool = ServerToolStoreManager.getInstance().getTool(toolName);
            // Delete the existing tool
            _toolTable.doDeleteTool(toolName);
          }
          // For a new name this is the only write; for an existing one the delete above has
          // already happened, so a failure here leaves no tool until restoreTool runs.
          _toolTable.addTool(data, false);
        }
        catch(ToolCorruptException te)
        {
          sb.append("\nCannot createOrReplace tool " + toolName + " - " +
              te.getMessage());
          restoreTool(toolName, oldToolDescription, oldTool);
        }
        catch (IOException te)
        {
          sb.append("\nCannot createOrReplace tool " + toolName + " - " +
              te.getMessage());
          restoreTool(toolName, oldToolDescription, oldTool);
        }
      }
    }
    catch (NoSuchItemException ne)
    {
      sb.append("\nCannot createOrReplace tool " + toolName + " - " +
                ne.getMessage());
    }
    catch (com.velvedex.ncoweb.nova.ParseException pe)
    {
      sb.append("\nCannot createOrReplace tool " + toolName + " - " +
                pe.getMessage());
    }
    catch(Exception e)
    {
      sb.append("\nCannot createOrReplace tool " + toolName + " - " +
                e.getMessage());
    }
    if (sb.length() != 0)
    {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    else
    {
      Utility.debug(2, "ToolWAAPICompatibilityHandler.createOrReplaceTool() " +
                       "Created or replaced Tool(s): " + tooldata.size());
    }
    return sb.toString();
  }

  /**
   * Attempts to restore a tool from the Description object if an error occurs
   */
  private void restoreTool(String name, ToolDescription description, NCWTool tool)
  {
    // A tool whose definition could not be transformed is put back into the store as it was;
    // otherwise the tool table gets the saved description, null when the tool did not exist.
    if (description == null && tool != null)
    {
      try
      {
        ServerToolStoreManager.getInstance().addTool(tool);
      }
      catch (Exception e)
      {
        // A failed restore is only printed; the caller has already recorded the original error,
        // and nothing more is added to the returned messages.
        Utility.printStackTrace(e);
      }
      // Returning here keeps the ToolTable path below from also running for the same tool.
      return;
    }
    _toolTable.doAddTool(name, description);
  }

  /**
   * Throws NoSuchToolException for a null or empty name or a name the store does not know. A
   * failure inside ToolTransformer is printed and null is returned, which restoreTool takes as the
   * cue to put back the raw NCWTool instead.
   */
  private ToolDescription getToolDescription(String toolName)
  throws NoSuchToolException
  {
    if(toolName == null || toolName.length() == 0)
      throw new NoSuchToolException("No Name Specified");

    NCWTool nCWTool = ServerToolStoreManager.getInstance().getTool(toolName);
    if(nCWTool == null)
      throw new NoSuchToolException("No Tool Definition found");

    ToolDescription definition = null;
    ToolTransformer _toolTransformer = new ToolTransformer();
    try
    {
      definition = _toolTransformer.transformNCWTool(nCWTool);
    }
    catch(Exception e)
    {
      Utility.printStackTrace(e);
    }
    return definition;
  }

  /**
   * Splits on commas, trims each part that contains a space and joins the parts again with commas,
   * cutting the trailing comma with the substring. E.g. " a , b" gives parts " a " and " b",
   * trimmed to "a" and "b", and returns "a,b". Parts without spaces are kept unchanged.
   */
  private String
  removeSpace(String input)
  {
    String[] parts=Utility.listToStrings(input,",");
    StringBuffer result = new StringBuffer();
    for(int j=0;j<parts.length;j++)
    {
      if(parts[j].indexOf(' ') != -1)
      {
        parts[j]=parts[j].trim();
      }
      result.append(parts[j]+",");
    }
    return result.toString().substring(0,result.length()-1);
  }

  /**
   * Trims the comma separated entries of the "text" property of the first
   * child if it is an execute or command element.
   */
  private Nova
  rmSpaceInText(Nova nova) throws NoSuchItemException
  {
    // A tool with no children is returned unchanged. The same nova object is returned in every
    // case, so callers can serialize it directly. A missing text property on an execute or command
    // child throws NoSuchItemException to the caller.
    Enumeration children = nova.getNova();
    Nova        exe      = null;
    String      type     = null;
    String      text     = null;
    if (children.hasMoreElements())
    {
      exe = (Nova)children.nextElement();
      type = exe.getType();
      if (type.equals("execute") || type.equals("command"))
      {
        text = (String)exe.getProperty("text");
        text = removeSpace(text);
        exe.setProperty("text",text);
      }
    }
    return nova;
  }

  /**
   * Maps "New_Window" to "_blank"; otherwise requires a non-empty target
   * on the first child.
   */
  private Nova
  checkTarget(Nova nova, String target) throws NoSuchItemException
  {
    // The target argument only selects the branch. For "New_Window" the first child's target
    // becomes "_blank"; otherwise the child's own target is used and must not be blank. Either way
    // the tool-level target is then set to the same value, e.g. a tool target "frameA" with child
    // target "main" ends with both set to "main".
    Enumeration children = nova.getNova();
    String      text     = "";
    Nova        exe      = (Nova)children.nextElement();
    if (target.equals("New_Window"))
    {
      target = "_blank";
      exe.setProperty("target",target);
      nova.setNovaAt(0,exe);
    }
    else
    {
      try
      {
        text = (String)exe.getProperty("target");
      }
      catch(NoSuchItemException ne)
      {
        throw new NoSuchItemException("No target for specific window." );
      }
      // Whitespace-only targets count as empty; a missing target is rethrown with the same
      // message, so callers report one text for both cases.
      if (text.trim().equals(""))
      {
        throw new NoSuchItemException("No target for specific window." );
      }
      target = text;
    }
    nova.setProperty("target",target);
    return nova;
  }

  private boolean
  isToolExists(String toolName)
  {
    // Asks the server tool store on every call; nothing is cached in this class.
    return ServerToolStoreManager.getInstance().toolExists(toolName);
  }

  /**
   * Returns true if the specified acls are all in the Broadway list
   * "*" is also allowed.
   * Returns false if any one of the ACLs is not present in Broadway
   *
   * @param acls
   * @return can be true or false
   */
  private boolean
  aclExists(String acls)
  {
    // Known groups are fetched on every call and put in a HashSet for lookups. Entries are
    // compared exactly, without trimming, which is why callers strip spaces first. E.g. with known
    // groups admins and staff, "staff,*" passes, while "staff,guests" fails at guests. A list that
    // splits into no entries passes.
    int i;
    // Convert acls in broadway to a collection
    String[] currentAcls = _acl.getAcls();
    Collection currentAclsColl = new HashSet(currentAcls.length);
    for( i = 0; i < currentAcls.length; i++)
      currentAclsColl.add(currentAcls[i]);
    // Convert acls parameter to an array
    String[] aclsToCheck = Utility.listToStrings(acls,",");
    // Check each acl and return false if any one is not in Broadway or *
    for(i = 0; i < aclsToCheck.length; i++)
    {
      if(!(currentAclsColl.contains(aclsToCheck[i]) ||
          "*".equals(aclsToCheck[i])))
        return false;
    }
    return true;
  }
}
