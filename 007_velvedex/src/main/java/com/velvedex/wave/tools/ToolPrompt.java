/*
 * Turns one prompt's Nova definition into a menu object, with subclasses supplying the three
 * generate methods that build the actual menu. The constructor stores the prompt Nova and request
 * and reads its name. getMenu maps the Nova's "type" property to an index through _novaTypeMap,
 * and processPromptNova dispatches on that index to the choice, SQL or variable handler.
 * appendTargetUrl separately writes the tool's target definition (command, sql or execute) into a
 * caller's buffer.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

abstract class ToolPrompt implements ToolPromptConstants
{
   protected String _name = null;
   protected Object _menu = null;
   
   protected Nova _toolNova = null;
   protected PromptMenuRequest _request = null;
   
   
   /**
    * _NOVA_TYPES and _novaTypeMap are not declared here, so they come from ToolPromptConstants;
    * each name maps to its array position, which is the promptType that processPromptNova switches
    * on. A duplicate name keeps its last index, since Hashtable.put overwrites.
    */
   static
   {
      // Map each nova type name to its index
      for(int i = 0; i < _NOVA_TYPES.length; i++)
      {
         _novaTypeMap.put(_NOVA_TYPES[i], new Integer(i));
      }
   }
   
   
   /**
    * Null arguments fail at once with NullPointerException; any failure reading "name", including
    * a missing item or a non-String value, becomes ToolCorruptException.
    */
   ToolPrompt(Nova toolNova, PromptMenuRequest request) throws ToolCorruptException
   {
      if(toolNova == null || request == null)
      {
         throw new NullPointerException();
      }
      _toolNova = toolNova;
      _request = request;
      
      try
      {
         _name = (String)toolNova.getProperty("name");
      }
      // Never expected
      catch(Exception Ex)
      {
         Utility.printStackTrace(Ex);
         Utility.debug(1, "ToolPrompt() caught exception");
         throw new ToolCorruptException();
      }
   }
   
   /**
    * Leaves _toolNova and _request null, so getMenu skips processing and returns whatever _menu
    * already holds.
    */
   ToolPrompt()
   {
      // Doesn't do anything... is subclassed
   }
   
   /**
    * Output opens with a quote and closing parenthesis, so the caller's buffer must already end
    * inside a quoted value. Type 4 writes one command(...) per platform; type 0 writes sql(...),
    * and any other type writes execute(...).
    */
   protected void appendTargetUrl(PromptMenuRequest request, StringBuffer buffer, String dataSourceName)
   {
      String text = request.getCgiText();
      String method = request.getRequestMethod();
      String targetFrame = request.getTargetFrame();
      boolean forEach = request.getForEach();
      boolean windowForEach = request.getWindowForEach();
      
      // Command line tool
      if(request.getToolType() == 4)
      {
         Hashtable _platformParams = request.getPlatformParams();
         
         buffer.append("\")\n{");
         // Hashtable key order is unspecified, so command entries may come out in any platform
         // order.
         Enumeration e = _platformParams.keys();
         while(e.hasMoreElements())
         {
            String platform = (String)e.nextElement();
            Hashtable thisPlatformParams = (Hashtable)_platformParams.get(platform);
            buffer.append("\ncommand(");
            buffer.append("platform=\"").append(platform).append("\",");
            buffer.append("path=\"");
			try
			{
				// Only the path is URL-encoded; if UTF-8 is reported unsupported, the raw path is
				// appended instead.
				buffer.append(URLEncoder.encode((String)thisPlatformParams.get("path"), "UTF-8")).append("\",");
			}
			catch(UnsupportedEncodingException uee)
			{
				Utility.printStackTrace(uee);
				buffer.append((String)thisPlatformParams.get("path")).append("\",");
			}
            buffer.append("enabled=\"").append(thisPlatformParams.get("enabled")).append("\",");
            buffer.append("foreach=\"").append(forEach).append("\"");
            buffer.append(")\n");
            // The menu body is wrapped in braces only when it is non-null and non-empty, and it is
            // repeated for every platform.
            if(request.getMenuContent(dataSourceName) != null && request.getMenuContent(dataSourceName).length() > 0)
            {
            	buffer.append("{\n");
            	buffer.append(request.getMenuContent(dataSourceName)).append("}");
            }
            
         }
      }
      else
      {
         String targetUrl;
         
         // SQL tool
         if(request.getToolType() == 0)
         {
            targetUrl = request.getTargetSqlUrl();
            buffer.append("\")\n{\n").append("sql").append("(");
            // A missing SQL target falls back to the server's SQL placeholder URL.
            if(targetUrl == null)
            {
               targetUrl = "$(SERVER)$(SQL)";
            }
         }
         else
         {
            // CGI
            targetUrl = request.getTargetExeUrl();
            buffer.append("\")\n{\n").append("execute").append("(");
            // A missing CGI target falls back to the cgi-bin path under the server placeholder.
            if(targetUrl == null)
            {
               targetUrl = "$(SERVER)/cgi-bin/";
            }
         }
         buffer.append("url=\"").append(targetUrl).append("\"").append(",method=\"").append(method).append("\"");
         if(targetFrame != null)
         {
            buffer.append(",target=\"").append(targetFrame).append("\"");
         }
         if(text != null)
         {
            buffer.append(",text=\"").append(text).append("\"");
         }
            
         buffer.append(",foreach=\"").append(forEach).append("\"");
         buffer.append(",windowforeach=\"").append(windowForEach).append("\"");
      }   
   }
   
   /**
    * Indexes are 1 choice, 0 SQL and 2 external; every other index is treated as a built-in
    * variable prompt.
    */
   protected Object processPromptNova(Nova toolNova, int promptType, PromptMenuRequest request, String dataSourceName) throws ToolCorruptException, Exception
   {
      Object processedRequest = null;
      switch(promptType)
      {
         case 1: // Choice
            processedRequest = processChoicePrompt(toolNova, request, dataSourceName);
            break;
            
         case 0: // SQL
            processedRequest = processSqlPrompt(toolNova, request, dataSourceName);
            break;
            
         case 2: // External
            // Do nothing...
            break;
            
         default:
            // Its a built in variable...
            processedRequest = processVariablePrompt(toolNova, promptType, request, dataSourceName);
            break;
         
      }
      
      return processedRequest;
   }
   
   
   
   
   protected Object processChoicePrompt(Nova toolNova, PromptMenuRequest request, String dataSourceName) throws ToolCorruptException, Exception
   {
      String defaultChoice = null;
      
      try
      {
         // A missing "default" property is not an error; the menu is then built with a null
         // default.
         defaultChoice = (String)toolNova.getProperty("default");
      }
      catch(NoSuchItemException NSPE)
      {
         // Well don't set a default then...
      }
      
      return generateMenuChoice(toolNova, request, defaultChoice, dataSourceName);
      
   }
   
   protected Object processVariablePrompt(Nova toolNova, int type, PromptMenuRequest request, String dataSourceName) throws ToolCorruptException
   {
      String defaultChoice = null;
      try
      {
         defaultChoice = (String)toolNova.getProperty("default");
      }
      catch(NoSuchItemException NSPE)
      {
         // Well don't set a default then...
      }
      
      return generateMenuVariable(toolNova, request, defaultChoice, type, dataSourceName);
   }
   
   protected Object processSqlPrompt(Nova toolNova, PromptMenuRequest request, String dataSourceName) throws ToolCorruptException, Exception
   {
      // sqlcommand is buried in child nova 
      Nova childNova = toolNova.getNovaAt(0);
      try
      {
         // The SQL comes from the "text" property of the first child Nova; if that property is
         // missing, the prompt is reported as corrupt.
         return generateMenuFromSql(((String)childNova.getProperty("text")), request, dataSourceName);
      }
      catch(NoSuchItemException NSPE)
      {
         throw new ToolCorruptException();
      }
   }
   
   protected abstract Object generateMenuFromSql(String sqlText, PromptMenuRequest request, String dataSourceName) throws ToolCorruptException, Exception;
   protected abstract Object generateMenuChoice(Nova toolNova, PromptMenuRequest request, String defaultChoice, String dataSourceName) throws ToolCorruptException, Exception;
   protected abstract Object generateMenuVariable(Nova toolNova, PromptMenuRequest request, String defaultChoice, int type, String dataSourceName) throws ToolCorruptException;
   
   Object getMenu(String dataSourceName)
   {
      if(_toolNova == null || _request == null)
      {
         // Returns the cached menu, which is null if nothing has set it.
         return _menu;
      }
      try
      {
         String toolType = (String)_toolNova.getProperty("type");
         // An unknown type gives a null Integer, so intValue() throws; that and any other failure
         // is only logged, and _menu keeps its previous value.
         Integer value = (Integer)_novaTypeMap.get(toolType);
         
         // The menu is rebuilt on every call and cached in _menu.
         _menu = processPromptNova(_toolNova, value.intValue(), _request, dataSourceName);
      }
      catch(Exception Ex)
      {
         Utility.debug(0, "ToolPrompt.getMenu() caught exception ");
      }
      
      return _menu;
   }
   
   String getName()
   {
      return _name;
   }
}
