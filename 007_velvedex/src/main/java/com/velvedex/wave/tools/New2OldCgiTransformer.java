package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts new CGI(URL) Tools into old-style execute Tools.
 *
 */
public class New2OldCgiTransformer extends AbstractNew2OldTransformer {

    /**
     * Matches "%24selected_rows.X={$selected_rows.X}" with an optional leading '&'; %24 is the
     * URL-encoded '$'. The backreference requires the braces to hold the same name as the key.
     * Group 2 is the "$selected_rows.X" expression.
     */
    private static final Pattern GEN_EXPR_PATTERN =
    Pattern.compile("\\&?%24(selected_rows\\.\\w+)=\\{(\\$\\1)\\}");

    //------------------------------------------------------------------------
    // New2OldTransformer interface implementation
    //------------------------------------------------------------------------

    /**
     * @return an old version of the given 'newComponent'; additional
     * external data (target, method) is added to 'extData'
     */
    public Nova transformComponent(Nova newComponent, TransformerExtData extData) {

        assert newComponent != null : "Null newComponent";
        assert extData != null : "Null extData";

        setExtData(extData);

        // Initialize output Nova
        Nova oldCgiNova = new Nova(PROP_VAL_EXECUTE);

        try {

            String target = (String)newComponent.getProperty(PROP_TARGET);
            extData.addProperty(PROP_TARGET, target);
            extData.addProperty(PROP_METHOD, 
                                (String)newComponent.getProperty(PROP_METHOD));
            
            oldCgiNova.setProperty(PROP_TYPE, PROP_VAL_EXECUTE);
            oldCgiNova.setProperty(PROP_WINDOWFOREACH, 
                                   newComponent.getProperty(PROP_WINDOWFOREACH));
            oldCgiNova.setProperty(PROP_FOREACH, 
                                   newComponent.getProperty(PROP_FOREACH));
            oldCgiNova.setProperty(PROP_TARGET, target);

            // Expects a url child followed by a query child.
            assert newComponent.getNovaCount() == 2 :
                   "More/less than two child Novas";

            assert newComponent.getNovaAt(0).getType().equals(
                          TOOL_COMP_TYPE_URL) :
                   "First Nova is not url";

            // Order matters: the url child must be processed first, because processQuery appends
            // to the url property it sets.
            for (int i = 0; i < newComponent.getNovaCount(); i++) {

                Nova structNova = newComponent.getNovaAt(i);

                // Process structure
                flattenChildNova(structNova, oldCgiNova);
            }

        } catch (NoSuchItemException nsie) {
            LogFile.println("ERROR New2OldCgiTransformer.transformComponent() " +
                            "Unable to convert CGI component: " + nsie);
        }

        return oldCgiNova;
    }


    //-------------------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------------------

    /**
     * Processes the 'structNova' Nova based on its type and appends the
     * flattened expression to the 'url' property of 'oldCgiNova'.
     */
    private void flattenChildNova(Nova structNova, Nova oldCgiNova)
            throws NoSuchItemException {

        String novaType = structNova.getType();

        if (TOOL_COMP_TYPE_URL.equals(novaType)) {

            oldCgiNova.setProperty(PROP_URL, flattenStructure(structNova, 
                                                              true));
        } else if(TOOL_COMP_TYPE_QUERY.equals(novaType)) {

            processQuery(structNova, oldCgiNova);
        } else {
            LogFile.println("WARNING New2OldCgiTransformer.flattenChildNova() " +
                            "Unrecognized Nova type: " + novaType);
        }
    }

    /**
     * Appends query text to 'url'property. Converts any imbedded generated
     * expressions, putting them into the 'text' property.
     */
    private void processQuery(Nova queryNova, Nova oldCgiNova)
    throws NoSuchItemException {


        String flattenedQuery = flattenStructure(queryNova, 
                                                 true);

        Matcher fieldMatcher = GEN_EXPR_PATTERN.matcher(flattenedQuery);

        boolean firstMatch = true;

        int matchedStartIndex = 0;

        StringBuffer generatedExprs = new StringBuffer();

        // Example: the query "a=1&%24selected_rows.Node={$selected_rows.Node}" matches at index 3.
        // The text becomes "$selected_rows.Node" and "?a=1" is appended to the url.
        while (fieldMatcher.find()) {

            //Record occurence of 1st matched pattern
            if (firstMatch) {

                matchedStartIndex = fieldMatcher.start();
                firstMatch = false;
            }

            // Append 2nd matched group
            generatedExprs.append(fieldMatcher.group(2)).append(",");
        }

        processGeneratedExprs(generatedExprs, oldCgiNova);

        String url = (String)oldCgiNova.getProperty(PROP_URL);

        // Expressions found? If yes, truncate query at the point of the
        // 1st match.
        if (matchedStartIndex > 0) {

            oldCgiNova.setProperty(PROP_URL, new StringBuffer().append(url).
                                   append("?").append(flattenedQuery.
                                   substring(0, matchedStartIndex)).toString());

        } else {

            // If no expressions, query is just straight text.
            // Has any data been recorded? If yes, append whole query to url
            if (flattenedQuery.length() > 0 && generatedExprs.length() == 0) {

                oldCgiNova.setProperty(PROP_URL, new StringBuffer().append(url).
                                       append("?").append(flattenedQuery).
                                       toString());
            }
        }
            
    }

    private void processGeneratedExprs(StringBuffer generatedExprs,
                                       Nova oldCgiNova) {

        String textStr = "";

        // Expressions are joined by commas. An empty buffer produces an empty text property.
        if (generatedExprs.length() > 0) {

            // Drop the trailing comma
            textStr = generatedExprs.substring(0,
                                               generatedExprs.length() -
                                               1);
        }
        
        oldCgiNova.setProperty(PROP_TEXT, textStr);
    }

}
