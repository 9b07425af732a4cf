/*
 * Turns display text with embedded parameter references into a tree of Nova nodes. Plain text
 * becomes "text" nodes, and each matched parameter becomes a "variable", "field" or "prompt" node,
 * all appended to a parent in order. convertToStructuredFormat walks a caller-supplied matcher
 * over the text, and createParamNova re-parses each matched token with PARAM_PATTERN to choose the
 * node kind. For CGI URLs, detachCGIURLQueryStr splits the query off a mutable buffer, and
 * convertCGIQueryStr appends selected-row pairs before structuring the result under a "query"
 * node.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComponentBuilderHelper
{
    private static final String PREFIX_FIELDLIST = "$selected_rows.";
    private static final String PREFIX_PROMPT = "$prompt.";
    private static final String PREFIX_FIELD = "@";
    private static final String PREFIX_VARIABLE = "%";
    /**
     * Group numbers in PARAM_REGEX: groups 1-3 belong to the CONVERSION(...) alternative and 4-5
     * to the plain alternative, so one set is null in any single match.
     */
    private static final int REGEX_CONVERSION = 1;
    private static final int REGEX_CONV_PARAM_TYPE = 2;
    private static final int REGEX_CONV_PARAM_NAME = 3;
    private static final int REGEX_PARAM_TYPE = 4;
    private static final int REGEX_PARAM_NAME = 5;
    // Matches either CONVERSION(<prefix><name>) or a plain <prefix><name> parameter
    private static final String PARAM_REGEX = "(?:(CONVERSION)\\((\\@|\\$prompt\\.|\\$selected_rows\\.)(\\w+)\\))" + "|" + "(?:([%@]|\\$prompt\\.|\\$selected_rows\\.)([\\w\\.]+))";
    private static final Pattern PARAM_PATTERN = Pattern.compile(PARAM_REGEX);

    public void convertToStructuredFormat(String displayTextStr, Matcher matcher, Nova structNova)
    {
        int textStart = 0;
        int textEnd = -1;
        while (matcher.find())
        {
            textEnd = matcher.start();
            // Adjacent matches, or a match at position 0, leave an empty gap and add no text node.
            if (textEnd > textStart)
            {
                String textStr = displayTextStr.substring(textStart, textEnd);
                structNova.addNova(this.createTextNova(textStr));
            }
            textStart = matcher.end();
            Nova paramNova = this.createParamNova(matcher.group());
            structNova.addNova(paramNova);
        }
        // Adds text after the last match, or the whole string if nothing matched; an empty string
        // adds nothing.
        if (textStart < displayTextStr.length())
        {
            String textStr = displayTextStr.substring(textStart, displayTextStr.length());
            structNova.addNova(this.createTextNova(textStr));
        }
        assert (structNova != null) : "nova is null";
    }

    /**
     * If the token matches more than once, each match overwrites paramNova and the last one wins.
     * With no match it returns null, which is caught only when assertions are enabled.
     */
    private Nova createParamNova(String param)
    {
        assert (param != null) : "param is null";
        Nova paramNova = null;
        boolean conversion = false;
        Matcher matcher = PARAM_PATTERN.matcher(param);
        while (matcher.find())
        {
            String paramName;
            String paramType = matcher.group(REGEX_PARAM_TYPE);
            paramName = matcher.group(REGEX_PARAM_NAME);
            // In the CONVERSION form, groups 4-5 are null, so type and name come from groups 2-3.
            // For example, "CONVERSION($prompt.city)" gives type "$prompt.", name "city" and
            // conversion true.
            if (matcher.group(REGEX_CONVERSION) != null)
            {
                conversion = true;
                paramType = matcher.group(REGEX_CONV_PARAM_TYPE);
                paramName = matcher.group(REGEX_CONV_PARAM_NAME);
            }
            // "%" appears only in the plain alternative, so variable nodes never take a conversion
            // flag.
            if ("%".equals(paramType))
            {
                paramNova = this.createVarNova(paramName);
                assert (paramNova != null) : "paramNova is null!";
                continue;
            }
            if ("@".equals(paramType))
            {
                paramNova = this.createFieldNova(paramName, false, conversion);
                assert (paramNova != null) : "paramNova is null!";
                continue;
            }
            if ("$prompt.".equals(paramType))
            {
                paramNova = this.createPromptNova(paramName, conversion);
                assert (paramNova != null) : "paramNova is null!";
                continue;
            }
            // A "$selected_rows." prefix gives a field node with list set to true.
            if (!("$selected_rows.".equals(paramType)))
                continue;
            paramNova = this.createFieldNova(paramName, true, conversion);
            assert (paramNova != null) : "paramNova is null!";
        }
        assert (paramNova != null) : "paramNova is null - _paramRegex did not match!";
        return paramNova;
    }

    private Nova createPromptNova(String promptName, boolean hasConv)
    {
        Nova promptNova = new Nova("prompt");
        promptNova.setProperty("name", promptName);
        // A converted prompt inserts its label, and a plain prompt inserts its value.
        String insertVal = (hasConv) ? "label" : "value";
        promptNova.setProperty("insert", insertVal);
        return promptNova;
    }

    private Nova createFieldNova(String fieldName, boolean isList, boolean hasConv)
    {
        Nova fieldNova = new Nova("field");
        fieldNova.setProperty("name", fieldName);
        // Both flags are stored as the strings "true" or "false".
        fieldNova.setProperty("convert", Boolean.toString(hasConv));
        fieldNova.setProperty("list", Boolean.toString(isList));
        return fieldNova;
    }

    private Nova createVarNova(String varName)
    {
        Nova varNova = new Nova("variable");
        varNova.setProperty("name", varName);
        return varNova;
    }

    private Nova createTextNova(String textStr)
    {
        Nova textNova = new Nova("text");
        textNova.setProperty("data", textStr);
        return textNova;
    }

    /**
     * Mutates the buffer so it keeps only the base URL, and returns the query without one trailing
     * '&'. For example, "a.cgi?x=1&" leaves "a.cgi" and returns "x=1". The buffer must be
     * non-empty for the first charAt.
     */
    public String detachCGIURLQueryStr(StringBuffer urlStr)
    {
        // Dropping a lone trailing '?' first means "a.cgi?" leaves "a.cgi" and returns "".
        if (urlStr.charAt(urlStr.length() - 1) == '?')
        {
            urlStr = urlStr.deleteCharAt(urlStr.length() - 1);
        }
        String urlQueryStr = "";
        int queryStrStart = urlStr.indexOf("?");
        if (queryStrStart > -1)
        {
            urlQueryStr = urlStr.substring(queryStrStart + 1, urlStr.length());
            if (urlQueryStr.endsWith("&"))
            {
                urlQueryStr = urlQueryStr.substring(0, urlQueryStr.length() - 1);
            }
            urlStr.setLength(queryStrStart);
        }
        return urlQueryStr;
    }

    public Nova convertCGIQueryStr(String urlQueryStr, String[] selectedFields)
    {
        String convertedFields = this.convertCGISelectedFields(selectedFields);
        // The '&' joins the two parts only when both are non-empty, so the result never gets a
        // leading '&'.
        if ((!("".equals(convertedFields))) && (!("".equals(urlQueryStr))))
        {
            convertedFields = new StringBuffer().append("&").append(convertedFields).toString();
        }
        convertedFields = new StringBuffer().append(urlQueryStr).append(convertedFields).toString();
        Matcher matcher = CGIToolConstants.CGI_PARAM_PATTERN.matcher(convertedFields);
        Nova queryNova = new Nova("query");
        this.convertToStructuredFormat(convertedFields, matcher, queryNova);
        return queryNova;
    }

    /**
     * For each field, builds an encoded name, then "={", the raw name and "}", with the trimmed
     * field prefixed by "$selected_rows.". For example, ["id"] gives
     * "%24selected_rows.id={$selected_rows.id}".
     */
    private String convertCGISelectedFields(String[] selectedFields)
    {
        assert (selectedFields != null) : "selectedFields is null";
        if (selectedFields.length < 1)
        {
            return "";
        }
        StringBuffer convStrBuf = new StringBuffer();
        for (int i = 0; i < selectedFields.length; ++i)
        {
            String selRowElem = new StringBuffer().append("$selected_rows.").append(selectedFields[i].trim())
                    .toString();
            try
            {
                convStrBuf.append(URLEncoder.encode(selRowElem, "UTF-8"));
            }
            catch (UnsupportedEncodingException uee)
            {
                // UTF-8 support is required on every Java platform; if it were missing, the name
                // would be appended unencoded.
                Utility.printStackTrace(uee);
                convStrBuf.append(selRowElem);
            }
            convStrBuf.append("={");
            convStrBuf.append(selRowElem);
            convStrBuf.append("}");
            // A '&' separates pairs only, so the result never ends with '&'.
            if (i < selectedFields.length - 1)
            {
                convStrBuf.append("&");
            }
        }
        return convStrBuf.toString();
    }
}
