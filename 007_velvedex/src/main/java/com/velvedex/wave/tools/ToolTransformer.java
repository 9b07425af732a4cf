package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.prompt.NCWPrompt;
import com.velvedex.ncw.tools.prompt.ServerPromptStoreManager;
import com.velvedex.ncw.tools.tool.NCWTool;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class transforms a given tool definition in the terms of the new protocol (CGI, SQL, Cmdline etc.) into a
 * ToolDescription in the terms of the old protocol
 *
 */

class ToolTransformer {
  /**
   * This method takes a given tool in the terms of the new protocol and converts it to the terms of the old protocol
   *
   * @returns ToolDescription the tool description containing the given NCWTool in the terms of the old protocol.
   */
  public ToolDescription transformNCWTool(NCWTool ncwTool) throws Exception {
    Nova transformedNova = new Nova("tool");
    TransformerExtData extData = new TransformerExtData();

    Nova toolNova = ncwTool.getDefinition();
    for (int i = 0; i < toolNova.getChildrenCount(); i++) {
      Nova compNova = toolNova.getNovaAt(i);
      New2OldTransformer transformer = createTransformer(compNova.getType());
      Nova transComponent = transformer.transformComponent(compNova, extData);

      // A "command_wrapper" result is only a container; its children are added directly to the
      // tool instead of the wrapper itself.
      if ("command_wrapper".equals(transComponent.getType())) {
        for (int j = 0; j < transComponent.getChildrenCount(); j++) {
          transformedNova.addNova(transComponent.getNovaAt(j));
        }
      }
      else {
        transformedNova.addNova(transComponent);
      }
    }

    ToolDescription toolDesc = new ToolDescription();
    toolDesc.setName(ncwTool.getToolName());
    // The name and acl go both into the ToolDescription and onto the transformed nova, so the two
    // views stay consistent.
    transformedNova.setProperty("name", ncwTool.getToolName());
    toolDesc.setAcls(ncwTool.getACLs());
    // The acl property is copied verbatim from the new definition, not rebuilt from getACLs().
    transformedNova.setProperty("acl", toolNova.getProperty("acl"));
    toolDesc.setContent(transformedNova);

    //Set all miscellaneous properties
    Map extProps = extData.getProperties();
    Set propKeys = extProps.keySet();
    for (Iterator keysIt = propKeys.iterator(); keysIt.hasNext(); ) {
      String key = (String) keysIt.next();
      String value = (String) extProps.get(key);
      // Every collected property is written onto the nova, and method and target are also copied
      // into the description's own fields.
      transformedNova.setProperty(key, value);
      if ("method".equals(key)) {
        toolDesc.setMethod(value);
      }
      else if ("target".equals(key)) {
        toolDesc.setTarget(value);
      }
    }

    Set prompts = extData.getPromptNames();
    for (Iterator promptsIt = prompts.iterator(); promptsIt.hasNext(); ) {
      String promptName = (String) promptsIt.next();
      NCWPrompt newPrompt = getPrompt(promptName);
      // Prompts are looked up by name in the server prompt store after all components are
      // transformed; a name with no stored prompt fails here with a NullPointerException.
      Nova transPrompt = (new New2OldPromptTransformer()).transformComponent(newPrompt.getDefinition(), null);
      transformedNova.addNova(transPrompt);
      toolDesc.addPrompt(transPrompt);
    }

    return toolDesc;
  }


  private New2OldTransformer createTransformer(String type) throws IllegalArgumentException {
    New2OldTransformer transformer;
    if ("sql".equals(type)) {
      transformer = new New2OldSqlTransformer();
    }
    else if ("journal".equals(type)) {
      transformer = new New2OldJournalTransformer();
    }
    else if ("cgiurl".equals(type)) {
      transformer = new New2OldCgiTransformer();
    }
    else if ("cmdline".equals(type)) {
      transformer = new New2OldCmdlineTransformer();
    }
    else {
      // A component of any other type aborts the whole transformation.
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return transformer;

  }

  protected NCWPrompt getPrompt(String promptName) {
    return ServerPromptStoreManager.getInstance().getPrompt(promptName);
  }

}
