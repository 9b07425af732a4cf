/*
 * Builds a ready prompt from a stored prompt definition by working on a copy of it. For type
 * "choice", the copy's first child, the choice specification, is replaced by the choice that
 * ChoiceFactory assembles from it and the request. Other or missing types come back as the copy
 * marked invalidPromptName with a comment.
 */
package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

class PromptFactory {
  ChoiceFactory _choiceFactory;

  public PromptFactory() {
    _choiceFactory = new ChoiceFactory();
  }

  /*   *
   * *  Build the specified prompt.
   * *
   */
  Nova buildPrompt(NCWPrompt prompt, Nova request) {
    try {
      // Working on a copy keeps the stored definition unchanged across requests.
      Nova promptSpec = prompt.getDefinition().copy();
      String promptType = (String) promptSpec.getAttributeValueByName("type");
      if (promptType != null) {
        if (promptType.equals("choice")) {
          //
          // Replace the choice specification (the first child) with the assembled choice
          //
          if (promptSpec.getChildrenCount() != 0) {
            Nova choiceDef = promptSpec.getNovaAt(0);
            Nova builtChoice = _choiceFactory.assembleChoice(choiceDef, request);
            Utility.debug(5, "PROMPT VALUES:" + builtChoice);
            // Inserting at index 0 shifts the specification to index 1 before it is removed.
            promptSpec.addNovaAt(builtChoice, 0);
            try {
              promptSpec.removeNova(choiceDef);
              promptSpec.setProperty("result", "ok");
            } catch (NoSuchItemException nsie) {
              promptSpec.setProperty("result", "invalidPromptName");
              promptSpec.setProperty("resultcomment", "Unable to remove choice specification");
            }
          }
        } else {
          promptSpec.setProperty("result", "invalidPromptName");
          promptSpec.setProperty("resultcomment", "Unknown prompt type:" + promptType);
        }
      } else {
        promptSpec.setProperty("result", "invalidPromptName");
        promptSpec.setProperty("resultcomment", "Prompt type not defined");
      }

      return promptSpec;
    } catch (CloneNotSupportedException cnse) {
      Utility.printStackTrace(cnse);
    }
    // Reached only when copying fails, so the uncopied definition is returned.
    return prompt.getDefinition();
  }
}
