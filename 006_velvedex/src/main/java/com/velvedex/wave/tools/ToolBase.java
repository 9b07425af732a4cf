/*
 * Base for the tool kinds. It tokenises the tool text once at construction and answers queries on
 * the resulting token list: the identifiers of prompt, selected-row and field substitution tokens.
 * It also holds the forEach, windowForEach and tool-type settings that Tool passes into the prompt
 * request. Null text or a tokenising failure makes the tool corrupt, with a shortened error
 * message when one can be found.
 */
package com.velvedex.wave.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class ToolBase implements ToolConstants {
    /**
     * Read once at class load from the os.server.host system property, with a fixed fallback.
     */
    protected final static String SERVER_HOST = System.getProperty("os.server.host", "omnihost");
    /**
     * Token list from the tokeniser; every name query walks it in order.
     */
    protected List _tokens = null;
    protected int _toolType = 0;
    /**
     * forEach starts false and windowForEach true; Tool overwrites them from the child's
     * properties.
     */
    protected boolean _forEach = false;
    protected boolean _windowForEach = true;

    static {
        // Maps each entry of INTERNAL_NAMES to its index; filled once at class load.
        for (int i = 0; i < INTERNAL_NAMES.length; i++) {
            _internalNamesMap.put(INTERNAL_NAMES[i], new Integer(i));
        }
    }

    /**
     * Any Throwable from tokenising, errors included, becomes a parse-type ToolCorruptException;
     * null text becomes a plain one.
     */
    ToolBase(String text) throws ToolCorruptException {
        WaveToolTokeniser parser = null;

        if (text != null) {
            parser = new WaveToolTokeniser(text);
            try {
                _tokens = parser.getTokenisedSql();
            } catch (Throwable th) {
                String error = getErrorMessage(th);
                throw new ToolCorruptException(error, ToolCorruptException.PARSE_EXCEPTION);
            }
        } else
            throw new ToolCorruptException();
    }

    /**
     * Keeps only the part of a TokenMgrError message from "Encountered: " onward, and only when
     * its errorCode is 0. Example: a message ending in Encountered: '#' gives Encountered: '#'.
     * Every other case gives "syntax error".
     */
    private String getErrorMessage(Throwable th) {
        String errorString = null;
        int startIndex = 0;
        int errorType = 0;

        if (th instanceof TokenMgrError) {
            String error = ((TokenMgrError) th).getMessage();

            if (error != null && ((TokenMgrError) th).errorCode == 0)
                if ((startIndex = error.indexOf("Encountered: ")) != -1)
                    errorString = error.substring(startIndex);
        }

        errorString = (errorString == null) ? ("syntax error") : errorString;

        return errorString;
    }

    public boolean getForEach() {
        return _forEach;
    }

    public void setForEach(boolean forEach) {
        _forEach = forEach;
    }

    public boolean getWindowForEach() {
        return _windowForEach;
    }

    public void setWindowForEach(boolean windowForEach) {
        _windowForEach = windowForEach;
    }
    
    /**
     * Returns selected-row and field identifiers mixed in token order, duplicates kept; Tool
     * writes each one as a selected_rows line.
     */
    List getSelectedRowsEntries() {
        List entries = new ArrayList();
        ToolSqlToken currToken = null;
        Iterator iterator = _tokens.iterator();
        int type = 0;
        while (iterator.hasNext()) {
            currToken = (ToolSqlToken) iterator.next();
            type = currToken.getTokenType();
            // 3: selected rows token, 4: field token
            if (type == ToolSqlToken.SELECTED_ROW) {
                entries.add(((ToolSqlSubstToken) currToken).getIdentifier());
            } else if (type == ToolSqlToken.FIELD) {
                entries.add(((ToolSqlSubstToken) currToken).getIdentifier());
            }
        }
        
        return entries;
    }

    private void addSelectedRowToken(ToolSqlSubstToken token, StringBuffer buffer, Map dataMap) {

        replaceToken(token, buffer, dataMap, false, -1);
    }

    private void addFieldToken(ToolSqlSubstToken token, StringBuffer buffer, Map dataMap, boolean convertIt, int invokeNumber) {
        replaceToken(token, buffer, dataMap, convertIt, invokeNumber);
    }

    private void addPromptToken(ToolSqlSubstToken token, StringBuffer buffer, Map dataMap, boolean convertIt) {
        replaceToken(token, buffer, dataMap, convertIt, -1);
    }

    private void addTextToken(ToolSqlTextToken token, StringBuffer buffer, boolean convertIt) {
        buffer.append(token.getText());
    }
    private void replaceToken(ToolSqlSubstToken token, StringBuffer buffer, Map dataMap, boolean convertIt, int invokeNumber) {
    }
    String[] getSelectedRowNames() {
        return getSelectedRowNames(false, false);
    }

    String[] getSelectedRowNames(boolean asOrderedSet, boolean useFullName) {
        return getTypeNames(ToolSqlToken.SELECTED_ROW, asOrderedSet, useFullName);
    }

    Set getPromptNames(boolean useFullName) {
        return getTypeNamesSet(ToolSqlToken.PROMPT, useFullName);
    }

    String[] getPromptNames() {
        return getPromptNames(false, false);
    }

    String[] getPromptNames(boolean asOrderedSet, boolean useFullName) {
        return getTypeNames(ToolSqlToken.PROMPT, asOrderedSet, useFullName);
    }

    String[] getFieldNames() {
        return getFieldNames(false, false);
    }

    String[] getFieldNames(boolean asOrderedSet, boolean useFullName) {
        return getTypeNames(ToolSqlToken.FIELD, asOrderedSet, useFullName);
    }

    /**
     * A HashSet drops duplicates and does not keep order. When useFullName is true, the
     * FULL_NAME_TYPES prefix is added; when it is false, the bare identifier is returned.
     */
    private Set getTypeNamesSet(int typeName, boolean useFullName) {
        Set typeNames = new HashSet();
        Iterator tokenIterator = _tokens.iterator();
        int tokenType = 0;
        ToolSqlToken token = null;
        
        while (tokenIterator.hasNext()) {
            token = (ToolSqlToken) tokenIterator.next();
            if (token.getTokenType() == typeName) {
                if (!useFullName) {
                    typeNames.add(((ToolSqlSubstToken) token).getIdentifier());
                } else {
                    typeNames.add(new String(ToolSqlToken.FULL_NAME_TYPES[typeName] + 
                                             ((ToolSqlSubstToken) token).getIdentifier()));
                }
            }
        }
        return typeNames;
    }

    /**
     * Collects the identifiers of tokens whose type equals typeName, in token order.
     */
    private String[] getTypeNames(int typeName, boolean asOrderedSet, boolean useFullName) {
        List typeNames = new ArrayList();
        Iterator tokenIterator = _tokens.iterator();
        int tokenType = 0;
        ToolSqlToken token = null;

        while (tokenIterator.hasNext()) {
            token = (ToolSqlToken) tokenIterator.next();
            if (token.getTokenType() == typeName)
                addTokenContentToList(token, typeNames, asOrderedSet, useFullName);
        }

        return (String[]) typeNames.toArray(new String[typeNames.size()]);
    }

    /**
     * Both branches take the bare identifier, so useFullName has no effect on the arrays. With
     * asOrderedSet, a repeat is dropped and the first position kept: tokens a, b, a give {a,b}
     * rather than {a,b,a}.
     */
    private void addTokenContentToList(ToolSqlToken token, List typeNames, boolean asOrderedSet, boolean useFullName) {
        String currentToken = ((ToolSqlSubstToken) token).getIdentifier();
        String tokenId = null;
        
        if (useFullName)
            tokenId = currentToken;
        else
            tokenId = currentToken;

        if (asOrderedSet && typeNames.contains(tokenId))
            return;

        typeNames.add(tokenId);
    }

    private void takeDump() {
        Iterator tokenIterator = _tokens.iterator();
        int tokenType = 0;
        ToolSqlToken token = null;

        while (tokenIterator.hasNext()) {
            token = (ToolSqlToken) tokenIterator.next();
            tokenType = token.getTokenType();
        }
    }

    /**
     * Zero unless setToolType was called; Tool passes this value into the PromptMenuRequest it
     * creates.
     */
    public int getToolType() {
        return _toolType;
    }

    public void setToolType(int toolType) {
        _toolType = toolType;
    }

    private String getInternalValue(Integer value) {
        return "unavailable";
    }
}
