package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;

/**
 * The ChoiceStaticAssembler is the class which is used to resolve the  parameter
 * choice set from the prompt definition
 * <p>The static choice is defined using the choice element in the prompt
 * definition
 */
public class ChoiceStaticAssembler implements ChoiceAssembler {


    /**
     * Static choices are already complete in the definition, so it is returned as is and the
     * request is ignored.
     */
    public Nova assemble(Nova choiceDef, Nova request) {
        return choiceDef;
    }
}
