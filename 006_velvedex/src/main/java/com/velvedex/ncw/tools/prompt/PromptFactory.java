package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

/**
 * PromptFactory provides the interface into the parameter constructors use to resolve parameter
 * definitions into prompts.
 * <p/>
 * Choice construction is delegated to a ChoiceFactory.
 */
class PromptFactory {


    ChoiceFactory _choiceFactory;

    public PromptFactory() {
        _choiceFactory = new ChoiceFactory();
    }


    /**
     * Constructs a prompt specification.
     * <p>A prompt specification is the entire structure that is constructed from the prompt
     * definition.</p>
     * <p>As a prompt definition can contain SQL queries or some other structural element the purpose
     * of this method is to pre-process the prompt into a form suitable for the client.</p>
     *
     * @param prompt  NCWPrompt that defines the prompt
     * @param request Nova containing the specific requests from the user
     * @return Nova containing the prompt specification
     */
    Nova buildPrompt(NCWPrompt prompt, Nova request) {
        // work on a copy so the stored definition is left untouched
        try {
            // The copy keeps the cached definition unchanged when the first child is replaced
            // below.
            Nova promptSpec = prompt.getDefinition().copy();
            // resolve the prompt choice if necessary
            String promptType = (String)promptSpec.getAttributeValueByName(NCWPrompt.PARAM_PROMPT_TYPE);
            if (promptType != null) {
                if (promptType.equals(NCWPrompt.TYPE_CHOICE)) {
                    // A choice prompt without children is returned with no result property set.
                    if (promptSpec.getChildrenCount() != 0) {
                        Nova choiceDef = promptSpec.getNovaAt(0);
                        Nova builtChoice = _choiceFactory.assembleChoice(choiceDef, request);
                        // The built choice is inserted ahead of the original definition so it
                        // stays first, and the original is then removed by identity; for static
                        // choices both are the same object.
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
            cnse.printStackTrace();
        }
        // Only reached when copying fails, and returns the shared definition uncopied.
        return prompt.getDefinition();
    }


}
