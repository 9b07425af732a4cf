package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class converts new-style command line components to old-style
 * command line components.
 * <br>
 * After conversion, the parameter structure is lost, and any textual
 * parameters are crammed into the "text" parameter of the equivalent
 * old activity. The path elements are flattened into a single
 * String parameter, using various rules to preserve the context of the
 * components. Other properties are simply carried across, remaining
 * unchanged.
 *
 * @see New2OldTransformer
 */
public class New2OldCmdlineTransformer
extends AbstractNew2OldTransformer {

    public Nova transformComponent(Nova newComponent,
                                   TransformerExtData extData) {
        assert newComponent != null : "Null newComponent";
        assert extData != null : "Null extData";

        setExtData(extData);

        Nova oldCmdlineWrapper = new Nova("command_wrapper");

        try {
            int i = 0;
            for (i = 0; i < newComponent.getChildrenCount(); i++) {
                Nova cmdNova = newComponent.getNovaAt(i);
                Nova oldCmdNova = new Nova("command");

                oldCmdNova.setProperty("platform",
                                       cmdNova.getProperty("platform"));
                oldCmdNova.setProperty("enabled",
                                       cmdNova.getProperty("enabled"));
                oldCmdNova.setProperty("foreach",
                                       cmdNova.getProperty("foreach"));

                oldCmdNova.setProperty("type", "command");

                assert (cmdNova.getChildrenCount() == 1) : "More/less than one child Nova";

                if (cmdNova.getChildrenCount() > 0) {
                    flattenPathNova(cmdNova.getNovaAt(0), oldCmdNova);
                }

                oldCmdlineWrapper.addNova(oldCmdNova);
            }
        }

        catch (NoSuchItemException nsie) {
            LogFile.println(
                "ERROR New2OldCmdlineTransformer.transformComponent() "
                + "Unable to convert Command Line component: " + nsie);
        }

        return oldCmdlineWrapper;
    }


    private void flattenPathNova(Nova pathNova, Nova oldCmdNova)
    	throws NoSuchItemException 
    {
        oldCmdNova.setProperty("path", flattenStructure(pathNova, true));

        // In Command line, we generate a list of $selected_rows.xxx attributes.
        Set fields = new TreeSet();

        for (int i = 0; i < pathNova.getChildrenCount(); i++) {
            Nova paramNova = pathNova.getNovaAt(i);

            if ("field".equals(paramNova.getType())) {
                fields.add(paramNova.getProperty("name"));
            }
        }

        StringBuffer textBuffer = new StringBuffer();
        Iterator fieldsIt = fields.iterator();

        while (fieldsIt.hasNext()) {
            textBuffer.append(",").append("$selected_rows.").append(fieldsIt
                    .next());
        }

        String textStr = "";

        if (textBuffer.length() > 0) {
            textStr = textBuffer.substring(1);    // Leave out the first comma.
        }

        oldCmdNova.setProperty("text", textStr);
    }
}
