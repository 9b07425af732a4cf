/*
 * Struts form bean for a tool editor page that holds the fields for three tool kinds (SQL,
 * CGI/URL, Command) and the access group and class pick lists. The constructor calls reset, so a
 * new form starts with the same defaults Struts sets before each submit is copied in. validate
 * hands the form to a ToolDefinitionValidator, and when any error comes back it rebuilds the
 * multi-select option lists from the highlighted entries so the page can be shown again. Each pick
 * list is kept as a pair: a Collection of options and a String[] of the entries highlighted in it.
 */
package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Holds the fields of every tool kind at once, but the validator checks only the group that
 * matches _typeField, so values typed into the other groups are kept and never checked.
 */
public class  ToolDefinitionForm
  extends ActionForm
  implements ToolDefinition
  {
  private String _nameField;
  /**
   * Name the tool had when editing began; the validator reads null or empty as a new tool and
   * compares it with _nameField to tell an unchanged tool from a renamed one.
   */
  private String _nameFieldOrig;
  /**
   * Compared by exact string with "SQL", "CGI/URL" and "Command"; any other value leaves the
   * content fields unchecked.
   */
  private String _typeField;
  private Collection _toolTypes;

  // SQL Tool
  private String _sqlCommands;
  private boolean _sqlExecForEach;
  private String _jrnlEntry;
  private boolean _jrnlExecForEach;

  // CGI/URL Tool
  private String _cgiUrl;
  /**
   * Options of the CGI field list; the Hilited array next to it holds the entries picked in that
   * list, and after a failed validate those picks become the option lists.
   */
  private Collection _cgiFieldsAvail;
  private String[] _cgiFieldsAvailHilited;
  private Collection _cgiFieldsSelected;
  private String[] _cgiFieldsSelHilited;
  private String _cgiMethod;
  private String _cgiOpen;
  private String _cgiSpecWinName;
  private boolean _cgiExecForEach;
  private boolean _cgiWinForEach;

  // Command Tool
  private boolean _cmdWinPlaf;
  /**
   * Each platform flag decides whether the command beside it is checked; a command whose flag is
   * false is ignored by the validator even if its text is empty.
   */
  private String _cmdWinCmd;
  private boolean _cmdSolPlaf;
  private String _cmdSolCmd;
  private boolean _cmdLinPlaf;
  private String _cmdLinCmd;
  private boolean _cmdHpuxPlaf;
  private String _cmdHpuxCmd;
  private boolean _cmdAixPlaf;
  private String _cmdAixCmd;
  private boolean _cmdMacPlaf;
  private String _cmdMacCmd;
  private boolean _cmdExecForEach;


  /**
   * Same option/highlight pairing as the CGI field lists, rebuilt the same way on a failed
   * validate.
   */
  private Collection _accessGroupsAvail;
  private String[] _accessGroupsAvailHilited;
  private Collection _accessGroupsSelected;
  private String[] _accessGroupsSelHilited;
  /**
   * The class lists are rebuilt differently from the others: the highlighted ids are handed to
   * ToolUtilities, which fills fresh option lists.
   */
  private Collection _accessClassesAvail;
  private String[] _accessClassesAvailHilited;
  private Collection _accessClassesSelected;
  private String[] _accessClassesSelHilited;
  


  /**
   * One validator per form instance; it holds no form data of its own between calls.
   */
  private ToolDefinitionValidator _validator = new ToolDefinitionValidator ();

  

  public ToolDefinitionForm ()
    {
    // reset uses neither argument, so passing null here is enough to load the defaults.
    reset (null, null);
    }

  
  public String getJrnlEntry ()
    {
    return _jrnlEntry;
    }

  public void setJrnlEntry (String jrnlEntry)
    {
    _jrnlEntry = jrnlEntry;
    }


  public boolean isJrnlExecForEach ()
    {
    return _jrnlExecForEach;
    }

  public void setJrnlExecForEach (boolean jrnlExecForEach)
    {
    _jrnlExecForEach = jrnlExecForEach;
    }


  public String getSqlCommands ()
    {
    return _sqlCommands;
    }

  public void setSqlCommands (String sqlCommands)
    {
    _sqlCommands = sqlCommands;
    }


  public boolean isSqlExecForEach ()
    {
    return _sqlExecForEach;
    }

  public void setSqlExecForEach (boolean sqlExecForEach)
    {
    _sqlExecForEach = sqlExecForEach;
    }


  public String getNameField ()
    {
    return _nameField;
    }

  public void setNameField (String nameField)
    {
    _nameField = nameField;
    }


  public String getNameFieldOrig ()
    {
    return _nameFieldOrig;
    }

  public void setNameFieldOrig (String nameFieldOrig)
    {
    _nameFieldOrig = nameFieldOrig;
    }


  public String getTypeField ()
    {
    return _typeField;
    }

  public void setTypeField (String typeField)
    {
    _typeField = typeField;
    }


  public Collection getToolTypes ()
    {
    return _toolTypes;
    }

  public void setToolTypes (Collection toolTypes)
    {
    _toolTypes = toolTypes;
    }


  public String getCgiUrl ()
    {
    return _cgiUrl;
    }

  public void setCgiUrl (String cgiUrl)
    {
    _cgiUrl = cgiUrl;
    }


  public Collection getCgiFieldsAvail ()
    {
    return _cgiFieldsAvail;
    }

  public void setCgiFieldsAvail (Collection cgiFieldsAvail)
    {
    _cgiFieldsAvail = cgiFieldsAvail;
    }


  public String[] getCgiFieldsAvailHilited ()
    {
    return _cgiFieldsAvailHilited;
    }

  public void setCgiFieldsAvailHilited (String[] cgiFieldsAvailHilited)
    {
    _cgiFieldsAvailHilited = cgiFieldsAvailHilited;
    }


  public Collection getCgiFieldsSelected ()
    {
    return _cgiFieldsSelected;
    }

  public void setCgiFieldsSelected (Collection cgiFieldsSelected)
    {
    _cgiFieldsSelected = cgiFieldsSelected;
    }


  public String[] getCgiFieldsSelHilited ()
    {
    return _cgiFieldsSelHilited;
    }

  public void setCgiFieldsSelHilited (String[] cgiFieldsSelHilited)
    {
    _cgiFieldsSelHilited = cgiFieldsSelHilited;
    }


  public String getCgiMethod ()
    {
    return _cgiMethod;
    }

  public void setCgiMethod (String cgiMethod)
    {
    _cgiMethod = cgiMethod;
    }


  public String getCgiOpen ()
    {
    return _cgiOpen;
    }

  public void setCgiOpen (String cgiOpen)
    {
    _cgiOpen = cgiOpen;
    }


  public String getCgiSpecWinName ()
    {
    return _cgiSpecWinName;
    }

  public void setCgiSpecWinName (String cgiSpecWinName)
    {
    _cgiSpecWinName = cgiSpecWinName;
    }


  public boolean isCgiExecForEach ()
    {
    return _cgiExecForEach;
    }

  public void setCgiExecForEach (boolean cgiExecForEach)
    {
    _cgiExecForEach = cgiExecForEach;
    }


  public boolean isCgiWinForEach ()
    {
    return _cgiWinForEach;
    }

  public void setCgiWinForEach (boolean cgiWinForEach)
    {
    _cgiWinForEach = cgiWinForEach;
    }


  // Command Tool
  public String getCmdAixCmd ()
    {
    return _cmdAixCmd;
    }

  public void setCmdAixCmd (String cmdAixCmd)
    {
    _cmdAixCmd = cmdAixCmd;
    }

  public boolean isCmdAixPlaf ()
    {
    return _cmdAixPlaf;
    }

  public void setCmdAixPlaf (boolean cmdAixPlaf)
    {
    _cmdAixPlaf = cmdAixPlaf;
    }


  public String getCmdMacCmd ()
    {
    return _cmdMacCmd;
    }

  public void setCmdMacCmd (String cmdMacCmd)
    {
    _cmdMacCmd = cmdMacCmd;
    }

  public boolean isCmdMacPlaf ()
    {
    return _cmdMacPlaf;
    }

  public void setCmdMacPlaf (boolean cmdMacPlaf)
    {
    _cmdMacPlaf = cmdMacPlaf;
    }


  public String getCmdHpuxCmd ()
    {
    return _cmdHpuxCmd;
    }

  public void setCmdHpuxCmd (String cmdHpuxCmd)
    {
    _cmdHpuxCmd = cmdHpuxCmd;
    }

  public boolean isCmdHpuxPlaf ()
    {
    return _cmdHpuxPlaf;
    }

  public void setCmdHpuxPlaf (boolean cmdHpuxPlaf)
    {
    _cmdHpuxPlaf = cmdHpuxPlaf;
    }


  public String getCmdLinCmd ()
    {
    return _cmdLinCmd;
    }

  public void setCmdLinCmd (String cmdLinCmd)
    {
    _cmdLinCmd = cmdLinCmd;
    }

  public boolean isCmdLinPlaf ()
    {
    return _cmdLinPlaf;
    }

  public void setCmdLinPlaf (boolean cmdLinPlaf)
    {
    _cmdLinPlaf = cmdLinPlaf;
    }


  public String getCmdSolCmd ()
    {
    return _cmdSolCmd;
    }

  public void setCmdSolCmd (String cmdSolCmd)
    {
    _cmdSolCmd = cmdSolCmd;
    }

  public boolean isCmdSolPlaf ()
    {
    return _cmdSolPlaf;
    }

  public void setCmdSolPlaf (boolean cmdSolPlaf)
    {
    _cmdSolPlaf = cmdSolPlaf;
    }


  public String getCmdWinCmd ()
    {
    return _cmdWinCmd;
    }

  public void setCmdWinCmd (String cmdWinCmd)
    {
    _cmdWinCmd = cmdWinCmd;
    }

  public boolean isCmdWinPlaf ()
    {
    return _cmdWinPlaf;
    }

  public void setCmdWinPlaf (boolean cmdWinPlaf)
    {
    _cmdWinPlaf = cmdWinPlaf;
    }


  public boolean isCmdExecForEach ()
    {
    return _cmdExecForEach;
    }

  public void setCmdExecForEach (boolean cmdExecForEach)
    {
    _cmdExecForEach = cmdExecForEach;
    }


  // X-System Access Groups
  public Collection getAccessGroupsAvail ()
    {
    return _accessGroupsAvail;
    }

  public void setAccessGroupsAvail (Collection groupsAvailable)
    {
    _accessGroupsAvail = groupsAvailable;
    }


  public String[] getAccessGroupsAvailHilited ()
    {
    return _accessGroupsAvailHilited;
    }

  public void setAccessGroupsAvailHilited (String[] groupsAvailSelected)
    {
    _accessGroupsAvailHilited = groupsAvailSelected;
    }


  public Collection getAccessGroupsSelected ()
    {
    return _accessGroupsSelected;
    }

  public void setAccessGroupsSelected (Collection groupsSelected)
    {
    _accessGroupsSelected = groupsSelected;
    }

  public String[] getAccessGroupsSelHilited ()
    {
    return _accessGroupsSelHilited;
    }

  public void setAccessGroupsSelHilited (String[] groupsSelSelected)
    {
    _accessGroupsSelHilited = groupsSelSelected;
    }


  // X-System Access Classes
  public Collection getAccessClassesAvail ()
    {
    return _accessClassesAvail;
    }

  public void setAccessClassesAvail (Collection accessClassesAvail)
    {
    _accessClassesAvail = accessClassesAvail;
    }


  public String[] getAccessClassesAvailHilited ()
    {
    return _accessClassesAvailHilited;
    }

  public void setAccessClassesAvailHilited (String[] accessClassesAvailHilited)
    {
    _accessClassesAvailHilited = accessClassesAvailHilited;
    }


  public Collection getAccessClassesSelected ()
    {
    return _accessClassesSelected;
    }

  public void setAccessClassesSelected (Collection accessClassesSelected)
    {
    _accessClassesSelected = accessClassesSelected;
    }

  public String[] getAccessClassesSelHilited ()
    {
    return _accessClassesSelHilited;
    }

  public void setAccessClassesSelHilited (String[] accessClassesSelHilited)
    {
    _accessClassesSelHilited = accessClassesSelHilited;
    }

  /**
   * Returns an empty ActionErrors when every check passes; the select lists are only rebuilt when
   * there is at least one error.
   */
  public ActionErrors validate (
    ActionMapping mapping,
    HttpServletRequest request)
    {
    ActionErrors errors = new ActionErrors ();

    // The validator adds each error under the label key of the field it concerns, so several
    // fields can fail in one pass.
    _validator.validate (this, errors);

    if (!errors.isEmpty ())
      {
      // The option collections are not part of the submitted data, so without this the pick lists
      // would be shown again empty or holding stale values.
      repopulateSelectLists (request);
      }

    return errors;
    }


/**
 * Repopulate multiple select lists based on current selections after
 * validation fails.
 */
  private void repopulateSelectLists (HttpServletRequest request)
    {
    // Repopulate CGI fields select lists
    _cgiFieldsAvail = Arrays.asList (_cgiFieldsAvailHilited);
    // Arrays.asList wraps the highlighted array as a fixed-size list, so the redisplayed lists
    // hold exactly the entries that were highlighted; reset leaves every array non-null, so a
    // submit with nothing highlighted gives an empty list.
    _cgiFieldsSelected = Arrays.asList (_cgiFieldsSelHilited);
    // Clearing the highlight arrays means no entry shows as preselected when the page comes back.
    _cgiFieldsAvailHilited = new String[0];
    _cgiFieldsSelHilited = new String[0];

    // Repopulate groups select lists
    _accessGroupsAvail = Arrays.asList (_accessGroupsAvailHilited);
    _accessGroupsSelected = Arrays.asList (_accessGroupsSelHilited);
    _accessGroupsAvailHilited = new String[0];
    _accessGroupsSelHilited = new String[0];

    // Repopulate classes select lists
    List accessClassesAvail = new ArrayList ();
    List accessClassesSelected = new ArrayList ();

    // A HashSet drops repeated ids, e.g. two submitted "7" entries become one id before the lists
    // are filled.
    Collection hilitedSelClassIds = new HashSet ();

    // Only the highlighted selected-class ids are passed on; the highlighted available-class array
    // is not read here.
    for (int i = 0; i < _accessClassesSelHilited.length; i++)
      {
      hilitedSelClassIds.add (_accessClassesSelHilited[i]);
      }

    // Given the id set, two empty lists and the request locale; the lists it is handed are then
    // stored as the new option lists.
    ToolUtilities.getInstance ().populateClassLists (
      hilitedSelClassIds,
      accessClassesAvail,
      accessClassesSelected,
      I18NLocale.getLocale (request));
    
    // Stored only after the call, so the form fields are not replaced if populateClassLists
    // throws.
    _accessClassesAvail = accessClassesAvail;
    _accessClassesSelected = accessClassesSelected;
    _accessClassesAvailHilited = new String[0];
    _accessClassesSelHilited = new String[0];
    }


  /**
   * Struts calls this before copying request parameters in, so booleans from checkboxes fall back
   * to false when a box is left unticked and sends no value.
   */
  public void reset (ActionMapping mapping, HttpServletRequest request)
    {
    _nameField = "";
    // Orig starts as "", which the validator reads as a new tool until an edit sets the existing
    // name.
    _nameFieldOrig = _nameField;
    _typeField = "SQL";
    // These three strings are the exact type values the validator compares against, so renaming
    // one here stops its content checks.
    _toolTypes = Arrays.asList (new String[] { "SQL", "CGI/URL", "Command" });

    // SQL Tool
    _sqlCommands = "";
    _sqlExecForEach = false;
    _jrnlEntry = "";
    _jrnlExecForEach = false;

    // CGI/URL Tool
    _cgiUrl = "$(SERVER)/cgi-bin/";
    // Lists are fresh and empty and the arrays zero-length, never null, so repopulateSelectLists
    // can wrap them without a null check.
    _cgiFieldsAvail = new ArrayList ();
    _cgiFieldsAvailHilited = new String[0];
    _cgiFieldsSelected = new ArrayList ();
    _cgiFieldsSelHilited = new String[0];
    // CGI defaults: GET method and the "cgiNewWin" open mode, with no special window name.
    _cgiMethod = "GET";
    _cgiOpen = "cgiNewWin";
    _cgiSpecWinName = "";
    _cgiExecForEach = false;
    _cgiWinForEach = false;

    // Command Tool
    _cmdWinPlaf = false;
    // Default command prefixes per platform; all flags start false, so none of these is checked
    // until its platform is switched on, and the Mac prefix starts empty.
    _cmdWinCmd = "start cmd /k ";
    _cmdSolPlaf = false;
    _cmdSolCmd = "xterm -e /bin/sh -c ";
    _cmdLinPlaf = false;
    _cmdLinCmd = "xterm -e /bin/sh -c ";
    _cmdHpuxPlaf = false;
    _cmdHpuxCmd = "xterm -e /bin/sh -c ";
    _cmdAixPlaf = false;
    _cmdAixCmd = "xterm -e /bin/sh -c ";
    _cmdMacPlaf = false;
    _cmdMacCmd = "";
    // Off unless the box is ticked on submit.
    _cmdExecForEach = false;

    // X-System Access Groups
    _accessGroupsAvail = new ArrayList ();
    // Access group lists start empty; the page is expected to set the options before display.
    _accessGroupsAvailHilited = new String[0];
    _accessGroupsSelected = new ArrayList ();
    _accessGroupsSelHilited = new String[0];

    // X-System Access Classes
    _accessClassesAvail = new ArrayList ();
    // Same empty start for the class lists as for the groups.
    _accessClassesAvailHilited = new String[0];
    _accessClassesSelected = new ArrayList ();
    _accessClassesSelHilited = new String[0];
    
    }


  }
