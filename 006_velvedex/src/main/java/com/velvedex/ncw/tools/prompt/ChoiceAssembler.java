package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;

/**
 * The ChoiceAssembler is the class which is used to resolve the parameter
 * choice set.
 * <p>Choices in prompts can be specified in a number of ways, for example from a SQL query, a
 * static list etc</p>
 */
interface ChoiceAssembler {

    /**
     * assemble a complete choice definition, which can then be packaged and sent back to the
     * client
     * <p/>
     * The choiceDefinition passed into this method is from the server side definition, the
     * choiceOverride is the prompt request, which carries values such as the datasource.
     *
     * @param choiceDefinition Nova that defines this choice
     * @param choiceOverride   Nova containing the request values.
     * @return Nova that can be transmitted to the client
     */
    public Nova assemble(Nova choiceDefinition, Nova choiceOverride);

}
