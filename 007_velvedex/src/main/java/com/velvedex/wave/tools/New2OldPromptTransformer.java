package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

/**
 * Converts new-style Prompt components to old-style Prompt components.
 * Prompt components are effectively "selection prompts".
 * <p>
 * @see New2OldTransformer
 */
public class New2OldPromptTransformer
  implements New2OldTransformer
{
  public New2OldPromptTransformer()
  {
    super();
  } // New2OldPromptTransformer 

  /**
   * Converts a prompt component into an old-style prompt Nova.
   * <p>
   * The extData parameter is not used by this transformer.
   */
  public Nova transformComponent(Nova newComponent,
                               TransformerExtData extData)
  {
    assert newComponent!=null : "Null newComponent";

    Nova oldPrompt = new Nova("prompt");

    try
    {
      oldPrompt.setProperty("name",newComponent.getProperty("name"));

      // The converted prompt is always a dynamic one...
      oldPrompt.setProperty("type","dynamicchoice");

      String promptType = (String)newComponent.getProperty("type");

      if( "choice".equals(promptType) )
      {
        Nova promptDetails = newComponent.getNovaAt(0);

        if( (promptDetails!=null)&&("sql".equals(promptDetails.getType())) )
        {
          Nova promptSql = new Nova("sql");

          // The two prompt components use different names
          // for the same concept.
          promptSql.setProperty("text",promptDetails.getProperty("sqlCommand"));

          oldPrompt.addNova(promptSql);
        } // if

        else
        {
          LogFile.println("WARNING New2OldPromptTransformer.transformComponent() " +
                          "Invalid prompt details: " + promptDetails);    
        } // else
      } // if

      else
      {
        LogFile.println("WARNING New2OldPromptTransformer.transformComponent() " +
                        "Invalid prompt type: " + promptType);    
      } // else
    } // try

    catch(NoSuchItemException nsie)
    {
      LogFile.println("ERROR New2OldPromptTransformer.transformComponent() " +
                      "Unable to convert prompt component: " + nsie);
    }

    return oldPrompt;
  } // transformComponent
} // New2OldPromptTransformer
