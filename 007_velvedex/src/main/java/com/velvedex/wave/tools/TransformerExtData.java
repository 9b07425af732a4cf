/*
 * Collects name/value string properties and a set of prompt names; both getters return the stored
 * collections themselves, so callers' changes affect this object.
 */
package com.velvedex.wave.tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class TransformerExtData {

    private Map _propsMap;

    private Set _prompts;

    TransformerExtData() {
        _propsMap = new HashMap();
        _prompts = new HashSet();
    }

    void addProperty(String name, String value) {
        // A repeated name replaces the earlier value.
        _propsMap.put(name, value);
    }

    Map getProperties() {
        return _propsMap;
    }

    void addPromptName(String name) {
        // A repeated name is kept only once.
        _prompts.add(name);
    }

    Set getPromptNames() {
        return _prompts;
    }

} // class TransformerExtData
