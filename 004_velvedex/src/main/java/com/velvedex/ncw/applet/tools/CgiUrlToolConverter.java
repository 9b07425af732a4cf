/*
 * Turns a tool definition Nova into a CgiUrlTool. String and boolean properties, the method, and
 * the url and query component Novas go into the properties map, and property errors are checked
 * before the parameter maps are built. Variable, field and prompt parameters from the url part and
 * then the query part are merged into one map per kind.
 */
package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

public class CgiUrlToolConverter extends ToolConverter {
	public Tool convertTool(Nova toolNova) throws ToolCorruptException {
		assert toolNova != null: "toolNova must not be null!";
		
		Map propsMap = new HashMap();
		
		String propVal = extractString("target", toolNova);
		propsMap.put("target", propVal);
		
		propVal = extractBoolean("showdocument", toolNova);
		propsMap.put("showdocument", propVal);
		
		propVal = extractBoolean("windowforeach", toolNova);
		propsMap.put("windowforeach", propVal);
			
		propVal = extractBoolean("foreach", toolNova);
		propsMap.put("foreach", propVal);
		
		propVal = extractMethod(toolNova);
		propsMap.put("method", propVal);
		
		Nova urlNova = extractNova("url", toolNova);
		propsMap.put("url", urlNova);
		
		Nova queryNova = extractNova("query", toolNova);
		propsMap.put("query", queryNova);
		
		checkPropertyErrors();
	
		Map varsMap = new HashMap();
		Map fieldsMap = new HashMap();
		Map promptsMap = new HashMap();
			
		varsMap = extractParams(urlNova, "variable", varsMap);
		fieldsMap = extractParams(urlNova, "field", fieldsMap);
		promptsMap = extractParams(urlNova, "prompt", promptsMap);
		
		varsMap = extractParams(queryNova, "variable", varsMap);
		fieldsMap = extractParams(queryNova, "field", fieldsMap);
		promptsMap = extractParams(queryNova, "prompt", promptsMap);
		
		return new CgiUrlTool(propsMap, varsMap, fieldsMap, promptsMap);
	}
	
	private String extractMethod(Nova nova) {
		String propVal = "";
		
		try {
			propVal = (String)nova.getProperty("method");
			
			// Only exact uppercase POST or GET pass; any other value, or a missing property, is
			// recorded in _propsErr, and the missing case returns an empty string.
			if( (!propVal.equals("POST")) && (!propVal.equals("GET")) ) {
				_propsErr.add("method");
			}	
		}
		catch(NoSuchItemException nsie) {
			_propsErr.add("method");
		}
		
		return propVal;
	}	
}
