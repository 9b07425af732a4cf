package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

/**
 * Converts a new Sql Tool into its old form.
 *
 */
class New2OldSqlTransformer extends AbstractNew2OldTransformer {

    /**
     * @return an old version of the given 'newComponent'; additional
     * external data (method) is added to 'extData'
     */
    public Nova transformComponent(Nova newComponent,
                                   TransformerExtData extData) {

        assert newComponent != null : "Null newComponent";
        assert extData != null : "Null extData";

        setExtData(extData);

        // Initialize output Nova
        Nova oldSqlNova = new Nova(TOOL_TYPE_SQL);
        
        try {
            // Set tool data
            extData.addProperty(PROP_METHOD, PROP_VAL_GET);
            oldSqlNova.setProperty(PROP_FOREACH,
                                   newComponent.getProperty(PROP_FOREACH));

            oldSqlNova.setProperty(PROP_URL,
                                   newComponent.getProperty(PROP_URL));

            oldSqlNova.setProperty(PROP_TYPE, PROP_VAL_SQL);

            assert newComponent.getNovaCount() == 1 :
                   "More than one structure Nova";

            // Grab structure and flatten it
            // has just 1 child Nova

            if(newComponent.getChildrenCount() > 0) {
                Nova structNova = newComponent.getNovaAt(0);

                // Set structure as text of tool
                oldSqlNova.setProperty(PROP_TEXT, flattenStructure(structNova, 
                                                             false)); 
            }

        } catch (NoSuchItemException nsie) {

            LogFile.println("ERROR New2OldSqlTransformer.transformComponent() " +
                            "Unable to convert SQL component: " + nsie);
        }

        return oldSqlNova;
    }
}
