/*
 * Fills a ToolDefinitionForm from a tool Nova by finding child component Novae by type and passing
 * each to a builder from DisplayDefinitionBuilderFactory. Every build method writes into the same
 * _toolDef, which getToolDefinition hands back once the caller has run the sections it needs. The
 * section methods also set the definition's type field, so the last one called decides it. The
 * compatibility mode must be set before buildAccessSection to change where access data is read
 * from.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.ToolDefinitionForm;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.wave.utility.LogFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for the Cherokee Display format
 *
 */
public class CherokeeDisplayFormatBuilder implements DisplayFormatBuilder {

  private Nova _toolNova;

  private DisplayDefinitionBuilderFactory _builderFactory;

  /**
   * The one definition every build method fills in; getToolDefinition returns this same object.
   */
  private ToolDefinition _toolDef;

  /**
   * An optional compatibility mode.
   * Defaults to null (non-compatibility mode)
   */
  private BuilderCompatibilityMode _compMode;

  /**
   * Construct a new CherokeeDisplayFormatBuilder with
   * the specified tool Nova
   *
   */
  public CherokeeDisplayFormatBuilder(Nova toolNova) {
    _toolNova = toolNova;
    _builderFactory = DisplayDefinitionBuilderFactory.getInstance();
    _toolDef = new ToolDefinitionForm();
  }

  public void buildToolName()
    throws ToolEditorException {
    
    try {
      
      // Set the selected tool name
      String toolName = (String) _toolNova.getProperty("name");
      _toolDef.setNameField(toolName);
      // The name and the original name start out equal.
      _toolDef.setNameFieldOrig(toolName);
      
    } catch (NoSuchItemException nsie) {
      throw new ToolEditorException(nsie);
    }
    
    // The offered tool types are always these three; the journal section reuses SQL.
    List toolTypes = new ArrayList(3);
    toolTypes.add("SQL");
    toolTypes.add("CGI/URL");
    toolTypes.add("Command");
    
    _toolDef.setToolTypes(toolTypes);
  }
  
  public void buildAccessSection() throws ToolEditorException {
    DisplayDefinitionBuilder dispBuilder;
    Nova compNova;

    // In PIRANHA mode the whole tool Nova is handed to the access builder instead of its access
    // child.
    if (_compMode == PIRANHA) {
      dispBuilder =
        _builderFactory.createBuilder(
                        DisplayDefinitionBuilderFactory.PIRANHA_ACCESS_DEF_BUILDER);
      compNova = _toolNova;
    } else {
      dispBuilder =
        _builderFactory.createBuilder(
                        DisplayDefinitionBuilderFactory.ACCESS_DEF_BUILDER);
      // getCompNova gives null when the tool has no access child, and that null goes straight to
      // the builder.
      compNova = getCompNova("access");
    }

    dispBuilder.buildDefinition(compNova, _toolDef);
  }

  public void buildSQLSection() throws ToolEditorException {
    DisplayDefinitionBuilder dispBuilder =
      _builderFactory.createBuilder(DisplayDefinitionBuilderFactory.SQL_DEF_BUILDER);

    dispBuilder.buildDefinition(getCompNova("sql"), _toolDef);
    _toolDef.setTypeField("SQL");
  }

  public void buildJournalSection() throws ToolEditorException {
    DisplayDefinitionBuilder dispBuilder =
      _builderFactory.createBuilder(DisplayDefinitionBuilderFactory.JOURNAL_DEF_BUILDER);

    dispBuilder.buildDefinition(getCompNova("journal"), _toolDef);
    // A journal tool is shown under the SQL type.
    _toolDef.setTypeField("SQL");
  }

  public void buildCGISection() throws ToolEditorException {
    DisplayDefinitionBuilder dispBuilder =
      _builderFactory.createBuilder(DisplayDefinitionBuilderFactory.CGI_DEF_BUILDER);

    dispBuilder.buildDefinition(getCompNova("cgiurl"), _toolDef);
    _toolDef.setTypeField("CGI/URL");
  }

  public void buildCommandSection() throws ToolEditorException {
    DisplayDefinitionBuilder dispBuilder =
      _builderFactory.createBuilder(
                      DisplayDefinitionBuilderFactory.COMMAND_DEF_BUILDER);

    dispBuilder.buildDefinition(getCompNova("cmdline"), _toolDef);
    _toolDef.setTypeField("Command");
  }

  public ToolDefinition getToolDefinition() {
    return _toolDef;
  }

  public void setCompatibilityMode(BuilderCompatibilityMode mode) {
    // Any other mode, null included, logs a warning and is stored as null, which means
    // non-compatibility mode.
    if (mode != PIRANHA) {
      LogFile.println("WARNING CherokeeDisplayFormatBuilder.setCompatibilityMode() " +
                      "Unrecognized compatibility mode.");
      mode = null;
    }

    _compMode = mode;
  }

  /**
   * @param compType The Nova type of the child Nova
   * @return the first child Nova whose type match compType
   */
  private Nova getCompNova(String compType) {
    assert compType != null:"null compType";
    
    Nova childNova;
    
    for (int i = 0; i < _toolNova.getNovaCount(); i++) {
      childNova = _toolNova.getNovaAt(i);
      // The first child of the given type wins, so later children of the same type are ignored.
      if (childNova.getType().equals(compType)) {
        return childNova;
      }
    }
    
    // No child of that type exists, so callers get null.
    return null;
  }
}
