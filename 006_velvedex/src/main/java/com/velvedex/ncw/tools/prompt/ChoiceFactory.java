package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows for the construction of a choice element specification.
 * <p/>
 * The choice factory is a cache for the concrete constructors of choices, it delegates choice
 * construction to the appropriate builder.
 */
class ChoiceFactory {

    /**
     * assembles all of the choice constructors.
     */
    Map _assemblers;


    /**
     * Both "sql" and "choice" keys map here; any other definition type has no assembler and is
     * passed through unchanged by assembleChoice.
     */
    public ChoiceFactory() {
        _assemblers = new HashMap(7);
        _assemblers.put(NCWPrompt.TYPE_SQL_CHOICE, new ChoiceSQLAssembler());
        _assemblers.put(NCWPrompt.TYPE_STATIC_CHOICE, new ChoiceStaticAssembler());
    }

    /**
     * Resolves the choice element in the supplied choiceDefinition
     *
     * @param choiceDefinition A Nova object that represents the choice part of the
     *                         prompt definition
     * @param request          A Nova object that represents the users request
     * @return A Nova object that represents the choice.
     */
    public Nova assembleChoice(Nova choiceDefinition, Nova request) {
        String choiceType = choiceDefinition.getType();
        Nova choice = choiceDefinition;
        // A null assembler means the type is unregistered, so the definition itself is returned as
        // the choice.
        ChoiceAssembler assembler = (ChoiceAssembler)_assemblers.get(choiceType);
        if (assembler != null) {
            choice = assembler.assemble(choiceDefinition, request);
        }
        return choice;
    }
}
