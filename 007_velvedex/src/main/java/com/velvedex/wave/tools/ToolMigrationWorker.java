package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.prompt.NCWPrompt;
import com.velvedex.ncw.tools.prompt.ServerPromptStoreManager;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class is responsible for migrating a tool described by ToolDescription
 * to the new Ael format.  The regular expressions can be overridden from a
 * property file (see getRegexes()).
 */
public class ToolMigrationWorker
{

   /**
    * Handler placeholder found in old SQL tool descriptions; migrateSQLTool() replaces it, and a
    * null url, with NEW_SQL_HANDLER_URL.
    */
   protected static final String OLD_SQL_HANDLER_URL = "$(SERVER)$(SQL_HANDLER)";
   protected static final String NEW_SQL_HANDLER_URL = "$(SERVER)/_tb37b/ael/Tool/Controller";
   
   /** 
    *  Regex used to parse fields, prompts and variables from cgi style tool forms
    */
   // Match placeholders from cgi text strings: eg {%variable}, {@field}, {CONVERSION(@field)}
   private String _cgiParamRegex = "(?:\\{\\%[\\w\\.]+\\})|(?:\\{\\@\\w+\\})|(?:\\{\\$prompt\\.\\w+\\})|(?:\\{\\$selected_rows\\.\\w+\\})|(?:\\{CONVERSION\\((?:\\@\\w+|\\$\\w+\\.\\w+)\\)\\})";
   
   
   /** 
    *  Regex used to parse fields, prompts and variables from cmdline style tool forms
    */
   // Match placeholders from cmd line text strings: eg {%variable}, {@field}, {$prompt.name}
   private String _cmdlineParamRegex = "(?:\\{\\%[\\w\\.]+\\})|(?:\\{\\@\\w+\\})|(?:\\{\\$prompt\\.\\w+\\})|(?:\\{\\$selected_rows\\.\\w+\\})|(?:\\{CONVERSION\\((?:\\@\\w+|\\$\\w+\\.\\w+)\\)\\})";
   
   /** 
    *  Regex used to parse fields, prompts and variables from sql style tool forms
    */   
   // Match placeholders from sql text strings: eg %fred, @fred, $prompt.fred
   private String _sqlParamRegex = "(?:\\%\\w+)|(?:\\@\\w+)|(?:\\$prompt\\.\\w+)|(?:\\$selected_rows\\.\\w+)|(?:CONVERSION\\((?:\\@\\w+|\\$\\w+\\.\\w+)\\))";
   
   /** 
    *  Global regex used to parse matches in createParamNova().
    *  
    */
   // Get any param and then resolve its type.
   // Store the different element matches in groups
   // so they can be obtained once a match is found
   //
   // eg matches with the following string "%fred@jim$prompt.grip"
   // groups 1 to 3 are null and groups 4 and 5 contain:
   // 4: '%'        5: fred
   // 4: '@'        5: jim
   // 4: '$prompt.' 5: grip
   //
   // For "CONVERSION(@jim)" group 1 holds 'CONVERSION',
   // group 2 '@' and group 3 jim.
   private String _paramRegex = "(?:(CONVERSION)\\((\\@|\\$prompt\\.|\\$selected_rows\\.)(\\w+)\\))|(?:([%@]|\\$prompt\\.|\\$selected_rows\\.)([\\w\\.]+))";
   
   // Property names for regex values
   private static final String CMDLINE_PARAM_REGEX_PROP = "cmdline_param_regex";
   /**
    * Keys read by getRegexes(); a key that is absent or holds an empty string leaves the built-in
    * default in place.
    */
   private static final String CGI_PARAM_REGEX_PROP = "cgi_param_regex";
   private static final String SQL_PARAM_REGEX_PROP = "sql_param_regex";
   private static final String PARAM_REGEX_PROP = "param_regex"; 
   
   // Regex matching group indexes
   private static final int REGEX_CONVERSION = 1;
   /**
    * Group numbers follow the order of the capturing groups in _paramRegex, so a replacement
    * param_regex must keep the same five groups in the same order.
    */
   private static final int REGEX_CONV_PARAM_TYPE = 2;
   private static final int REGEX_CONV_PARAM_NAME = 3;
   private static final int REGEX_PARAM_TYPE = 4;
   private static final int REGEX_PARAM_NAME = 5;
      
   
   /** 
    * Naming conventions used in the Nova xml structure.
    */
   //CGI Nova constants
   private static final String CGI_URL_NOVA = "url";
   private static final String CGI_QUERY_NOVA = "query";
   
   // Index values
   private static final int CGI_URL_NOVA_ELEM = 0;
   private static final int CGI_QUERY_NOVA_ELEM = 1;
   
   // Cmdline Nova constants
   private static final String CMDLINE_PATH_NOVA = "path";

   // Sql Nova constants
   private static final String SQL_STRUCT_NOVA = "structure";
   
   // Generic text element
   private static final String TEXT_NOVA = "text";
   private static final String TEXT_DATA_PROP = "data";
   
   // Variable fields
   private static final String VAR_NOVA = "variable";
   private static final String VAR_NAME_PROP = "name";
   
   // Tool parameter elements (variables and fields...)
   private static final String FIELD_NOVA = "field";
   private static final String FIELD_NAME_PROP = "name";
   private static final String FIELD_CONVERT_PROP = "convert";
   private static final String FIELD_LIST_PROP = "list";
      

   // Prompt Nova constants
   private static final String PROMPT_NOVA = "prompt";
   private static final String PROMPT_NAME_PROP = "name";
   private static final String PROMPT_INSERT_PROP = "insert";
   private static final String PROMPT_INSERT_VALUE_VAL = "value";
   private static final String PROMPT_INSERT_LABEL_VAL = "label";
   
     
   // Per-row / per-window flags
   private static final String FOR_EACH = "foreach";   
   private static final String WINDOW_FOR_EACH = "windowforeach";   
   private static final String ENABLED = "enabled";   
   
   
   /** 
    *  External properties used by this class can be loaded from file.  If any
    *  are not set, default values (hard coded above) will be used.
    *  
    *  @param regexFile The name of the file where the regex values are stored
    */
   public void getRegexes(String regexFile)
   {
      /*
       * LOAD REGEXES...
       */
      Properties regexProps = new Properties();
      
      // A missing or unreadable file is only logged, so every regex keeps its default and
      // migration still runs.
      try
      {
         // The stream is never closed here, so the file handle stays open until the stream is
         // garbage collected.
         BufferedInputStream regexStream = new BufferedInputStream(new FileInputStream(regexFile));
         regexProps.load(regexStream);
      }
      catch (FileNotFoundException fnfe)
      {
         LogFile.println("Regex props file cannot be found!");
      }
      catch (IOException ioe)
      {
         LogFile.println("Problem loading regex props file!");
      }
      

      
      // Each override is taken on its own, so a file may replace any subset of the four regexes.
      String regex = regexProps.getProperty(CGI_PARAM_REGEX_PROP);
      if((regex != null) && ("".equals(regex) == false))
      {
         _cgiParamRegex = regex;
      }
      
      regex = regexProps.getProperty(CMDLINE_PARAM_REGEX_PROP);
      if((regex != null) && ("".equals(regex) == false))
      {
         _cmdlineParamRegex = regex;
      }
      
      regex = regexProps.getProperty(SQL_PARAM_REGEX_PROP);
      if((regex != null) && ("".equals(regex) == false))
      {
         _sqlParamRegex = regex;
      }
      
      regex = regexProps.getProperty(PARAM_REGEX_PROP);
      if((regex != null) && ("".equals(regex) == false))
      {
         _paramRegex = regex;
      }      
      
   }
   
   
   
   
   
   /**
    *  Converts instances found in a cgi text string and associated url  into a Ael object.
    *
    *  Any query string found in the url is moved in front of the processed text string.
    *
    *  @param textStr The text string to be converted
    *  @param urlStr The url string to be converted
    *  @return A Nova[] containing the 2 Ael Novas representing the url and query.  Array is arranged
    *  in this order... [url][query]
    */   
   public Nova[] migrateTextNUrl(String textStr, String urlStr)
   {
      // Each call compiles the current regex, so a value replaced by getRegexes() takes effect on
      // the next migration without rebuilding the worker.
      assert _cgiParamRegex != null : "_cgiParamRegex has not been set!";
      
      Pattern pattern = Pattern.compile(_cgiParamRegex);
   
      
      /*
       *  Process the url...
       */
      if(urlStr.endsWith("?"))
      {
         // A bare trailing '?' is dropped first, so "a.cgi?" becomes "a.cgi" rather than a url
         // with an empty query.
         urlStr = urlStr.substring(0, urlStr.length() - 1);
      }
      
      String urlQueryStr = null;
      
      // Only the first '?' splits the url; any later '?' stays in the query part.
      int queryStrStart = urlStr.indexOf("?");
      if(queryStrStart > -1)
      {
         // Resolve whatever is in existence
         urlQueryStr = urlStr.substring(queryStrStart + 1, urlStr.length());
         
         // This tests the whole url, but the query string ends at the same character, so trimming
         // the query gives the same result; "x?a=1&" yields query "a=1".
         if(urlStr.endsWith("&"))
         {
            urlQueryStr = urlQueryStr.substring(0, urlQueryStr.length() - 1);
         }         
         
         // Set the url appropriately...
         urlStr = urlStr.substring(0, queryStrStart);
      }
      
      // Create a new Nova structure for this url
      Matcher matcher = pattern.matcher(urlStr);
      
      Nova urlNova = new Nova(CGI_URL_NOVA);
      
      // Do the migration
      execMigration(urlStr, matcher, urlNova);
      
      assert urlNova != null : "urlNova is null!";
       
      /*
       *  Process the cgi string (if any)...
       */
      String newTextStr = processCGITextStr(textStr);
      
      // If there is some existing cgi stuff...
      if(urlQueryStr != null)
      {
         // The url's own query goes first; e.g. query "a=1" and text "f" give "a=1&f={f}". With an
         // empty text this leaves a trailing '&'.
         newTextStr =  new StringBuffer().append(urlQueryStr).append("&").append(newTextStr).toString();    
      }
      
      // Now save this out to a new Nova structure
      matcher = pattern.matcher(newTextStr);
      
      Nova queryNova = new Nova(CGI_QUERY_NOVA);
       
      // Do the migration
      execMigration(newTextStr, matcher, queryNova);
      
      assert queryNova != null : "queryNova is null!";

      // Return the created Novas in an array
      Nova[] rtnArray = new Nova[2];
      // Callers rely on the [url][query] order fixed by these index constants.
      rtnArray[CGI_URL_NOVA_ELEM] = urlNova;
      rtnArray[CGI_QUERY_NOVA_ELEM] = queryNova;
      
      return rtnArray;
   }
   
   
    
   
   /**
    * Process a text string used in cgi style tools by breaking it into a form 
    * like this "field1={field1}&field2={field2}&field3={field3}" etc.
    * 
    * The names before each '=' are URL encoded.
    *
    * @param textStr The comma separated string representing this text attribute
    * @return the processed query string
    */
   protected String processCGITextStr(String textStr)
   {     
      assert textStr != null : "textStr is null!";
      
      // An empty text yields an empty query, so the query Nova then holds no children unless the
      // url had a query.
      if(textStr.length() <= 0)
      {
         return "";
      }
      
      /*
       *  Get all the fields...
       *  Format is this: field1={field1}&field2={field2}&field3={field3}
       *  THESE ARE COMMA SEPARATED.
       */
      String[] textStrArray = textStr.split(",");

      StringBuffer procStrBuf = new StringBuffer();
      
      for(int i = 0; i < textStrArray.length; i++)
      {
         String selRowElem = textStrArray[i].trim();
         
         // Need to URL encode names because this is form fed text
         try
         {
            // Only the name before '=' is encoded; the placeholder inside the braces keeps the raw
            // text so the cgi regex can still match it. E.g. "my field" gives "my+field={my
            // field}".
            procStrBuf.append(URLEncoder.encode(selRowElem, "UTF-8"));
         }
         catch (UnsupportedEncodingException uee)
         {
            Utility.printStackTrace(uee);
            
            // Just leave it alone...
            procStrBuf.append(selRowElem);
         }
         
         procStrBuf.append("={").append(selRowElem).append("}");

         
         // '&' goes only between entries, never after the last one.
         if(i < textStrArray.length - 1)
         {
            procStrBuf.append("&");
         }
         
      }
     
      return procStrBuf.toString();
   }   
   
   
   
   
   
   
   
   
   /** 
    *  Converts instances found in a cmdline text string into a Ael object.
    *
    *  @param oldStr The string to be converted
    *  @return The path Nova containing all of the detected parts
    *  @see #migrate
    */
   public Nova migratePath(String oldStr)
   {
      assert _cmdlineParamRegex != null : "_cmdlineParamRegex has not been set!";
      
      // Create a pattern for this cmd line string
      Pattern pattern = Pattern.compile(_cmdlineParamRegex);      
  
      Matcher matcher = pattern.matcher(oldStr);
      
      Nova pathNova = new Nova(CMDLINE_PATH_NOVA);
      
      // Do the migration
      execMigration(oldStr, matcher, pathNova);
      
      assert pathNova != null : "pathNova is null!";

      return pathNova;
   }

   
   
   
   
   
   /**
    *  Converts instances found in a sql text string into a Ael object.
    * 
    *  Assumption: Prompts, fields and variables can be contained within this string.
    *
    *  @param oldStr The string to be converted
    *  @return The sql structure Nova containing all of the detected parts
    */   
   public Nova migrateText(String oldStr)
   {
      assert _sqlParamRegex != null : "_sqlParamRegex has not been set!";
      
      // Create a pattern for this sql string
      Pattern pattern = Pattern.compile(_sqlParamRegex);
      
      Matcher matcher = pattern.matcher(oldStr);
      
      Nova sqlNova = new Nova(SQL_STRUCT_NOVA);
      
      // Do the migration
      execMigration(oldStr, matcher, sqlNova);
      
      assert sqlNova != null : "sqlNova is null!";

      return sqlNova;      
   }
   
   
   
  /** 
     *  Splits the old string into text and parameter Novas and adds them
     *  to the given Nova.
     * 
     *  @return the given Nova, filled with the migrated parts.
     */
   private Nova execMigration(String oldStr, Matcher matcher, Nova newNova)
   {
      /*
       * Now iterate through the various matches and build
       * up the nasty Ael objects...
       */
      int textStart = 0;
      int textEnd = -1;
      // Text between matches becomes text Novas and each match becomes a parameter Nova, so the
      // children keep the original order of the string.
      while(matcher.find()) 
      {
         textEnd = matcher.start();
         
         // Create a new text struct...
         if(textEnd > textStart) 
         {
            String textStr = oldStr.substring(textStart, textEnd);
            newNova.addNova(createTextNova(textStr));      
         }
 
         // Move the textStart marker on...
         textStart = matcher.end(); 
         
         // Create the new param
         Nova paramNova = createParamNova(matcher.group());
         
         // And Add the new parameter to the new nova structure
         newNova.addNova(paramNova);
         
      } // While.
         
      // Add any trailing text
      if(textStart < oldStr.length()) 
      {
         String textStr = oldStr.substring(textStart, oldStr.length());
         newNova.addNova(createTextNova(textStr));
      }
      
      assert newNova != null : "nova is null!";
      
      return newNova;
   }
   
   
   
   
   
   /*
    *  HELPER METHODS FOR CREATING NOVA STRUCTURES
    */
   
   private Nova createTextNova(String textStr)
   {
      Nova textNova = new Nova(TEXT_NOVA);
      textNova.setProperty(TEXT_DATA_PROP, textStr);
      
      assert textNova != null : "textNova is null!";
      return textNova;
   }
   
   private Nova createVarNova(String varName)
   {
      Nova varNova = new Nova(VAR_NOVA);
      varNova.setProperty(VAR_NAME_PROP, varName);
      
      assert varNova != null : "varNova is null!";
      return varNova;
   }
   
   private Nova createFieldNova(String fieldName, boolean isList, boolean hasConv)
   {
      Nova fieldNova = new Nova(FIELD_NOVA);
      fieldNova.setProperty(FIELD_NAME_PROP, fieldName);
      
      fieldNova.setProperty(FIELD_CONVERT_PROP, Boolean.toString(hasConv));
      fieldNova.setProperty(FIELD_LIST_PROP, Boolean.toString(isList));
      
      assert fieldNova != null : "fieldNova is null!";
      return fieldNova;
   }
   
   private Nova createPromptNova(String promptName, boolean hasConv)
   {
      Nova promptNova = new Nova(PROMPT_NOVA);
      promptNova.setProperty(PROMPT_NAME_PROP, promptName);

      // Under CONVERSION a prompt inserts its label, otherwise its value.
      String insertVal = hasConv == true ? PROMPT_INSERT_LABEL_VAL : PROMPT_INSERT_VALUE_VAL;
      promptNova.setProperty(PROMPT_INSERT_PROP, insertVal);
   
      assert promptNova != null : "promptNova is null!";
      return promptNova;
   }
   
   private Nova createParamNova(String param)
   {
      
      assert param != null : "param is null!";
      
      Nova paramNova = null;
      boolean conversion = false;
     
      assert _paramRegex != null : "_paramRegex has not been set!";
      
      Pattern pattern = Pattern.compile(_paramRegex);
      Matcher matcher = pattern.matcher(param);
      
      // This will hit only once
      while(matcher.find())
      {
         // Grab the type and name
         String paramType = matcher.group(REGEX_PARAM_TYPE);
         String paramName = matcher.group(REGEX_PARAM_NAME);
         
         // If this is a conversion, we need to strip away the CONVERSION stuff
         // to get the type and name correct...
         if(matcher.group(REGEX_CONVERSION) != null)
         {
            conversion = true;
            paramType = matcher.group(REGEX_CONV_PARAM_TYPE);
            paramName = matcher.group(REGEX_CONV_PARAM_NAME);
         }
         
         // VARIABLE
         if("%".equals(paramType))
         {
            paramNova = createVarNova(paramName);
            assert paramNova != null : "paramNova is null!";
         }
         else if("@".equals(paramType))
         {
            paramNova = createFieldNova(paramName, false, conversion);
            assert paramNova != null : "paramNova is null!";
         }
         else if("$prompt.".equals(paramType))
         {
            paramNova = createPromptNova(paramName, conversion);
            assert paramNova != null : "paramNova is null!";
         }
         else if("$selected_rows.".equals(paramType))
         {
            // $selected_rows maps to a field marked as a list, unlike a plain '@' field.
            paramNova = createFieldNova(paramName, true, conversion);
            assert paramNova != null : "paramNova is null!";
         }
      } 
      
      // If this returns null, addNova() in execMigration() receives that null.
      assert paramNova != null : "paramNova is null - _paramRegex did not match!";
      
      return paramNova;
   }
  
   
   /*
    *  MIGRATION METHODS FOR OLD TOOL DESCRIPTIONS
    */
   
   private static final String ACL = "acl";
   private static final String METHOD = "method";
   private static final String TARGET = "target";
   private static final String CGI_URL = "cgiurl";
   
   /**
    *  Migrates the given tool to the new Ael format according to its
    *  type and adds it to the tool store.
    * 
    * @param tool The ToolDescription that we want to migrate to a new Ael format.
    */
   public void migrate(ToolDescription tool) throws Exception
   {
      Utility.monitor(0, new StringBuffer().append("Migrating tool ").append(tool.getName()).append(" ...").toString());
      
      int toolType = tool.getToolType();
      
      // Migrate according to the tool type
      switch(toolType)
      {          
         // Tool type codes match those tested in ToolPrompt.appendTargetUrl(): 0 SQL, 2 CGI, 4
         // command line.
         case 0: // SQL
            migrateSQLTool(tool);
            break;
                        
         case 4: // Command line
            migrateCommandTool(tool);
            break;
            
         case 2: // CGI
            migrateCGITool(tool);
            break;
            
         // An unrecognised type is only logged and no tool is stored, yet the "migrated" message
         // below is still written.
         default:
            Utility.monitor(0, new StringBuffer().append("Unrecognised tool type ").append(tool.getName()).toString());
            break;
      }
      
    
      Utility.monitor(0, new StringBuffer().append(tool.getName()).append(" tool migrated.").toString());
   }
    
   // SQL stuff...
   private static final String SQL = "sql";
   private static final String JOURNAL = "journal";
   private static final String CHOICE = "choice";
   private static final String TYPE = "type";
  
   
   public void migrateSQLTool(ToolDescription toolToMigrate) throws Exception
   {
      Utility.monitor(0, new StringBuffer().append("Migrating SQL tool ").append(toolToMigrate.getName()).toString());
      
      
      // Generate the base tool structure...
      Nova newTool = generateBaseToolNova(toolToMigrate);
      
      ToolDescriptionComponent sqlDescription= toolToMigrate.getSqlComponent();
      
      
      // <sql foreach="true" url="$(SERVER)/_tb37b/ael/Tool/Controller">
      Nova sqlNova = new Nova(SQL);
      sqlNova.setProperty(FOR_EACH, new Boolean(sqlDescription.getForEach()));
      
      String handlerUrl = sqlDescription.getUrl();      
      // Both the old placeholder and a missing url are mapped to the new handler; any other url is
      // kept.
      if(OLD_SQL_HANDLER_URL.equals(handlerUrl) || handlerUrl == null)
      {
         handlerUrl = NEW_SQL_HANDLER_URL; 
      }
      
      sqlNova.setProperty(CGI_URL_NOVA, handlerUrl);
      
      Nova structureNova = new Nova(SQL_STRUCT_NOVA);
      
      // And the text element that has the field tags... 
      // <structure><text data="SELECT*FROM alerts.status"/></structure>
      structureNova = migrateText(sqlDescription.getText());
      sqlNova.addNova(structureNova);
      
      newTool.addNova(sqlNova);
      
      /*
       *  Migrate the journal component (if any)
       */
      ToolDescriptionComponent journalDescription= toolToMigrate.getJournalComponent();
      if(journalDescription != null)
      {
         Nova journalNova = new Nova(JOURNAL);
         journalNova.setProperty(FOR_EACH, new Boolean(journalDescription.getForEach()));
         // The journal always uses the new handler and ignores any url it was given.
         journalNova.setProperty(CGI_URL_NOVA, NEW_SQL_HANDLER_URL); // Also uses the new handler.         
         
         structureNova = new Nova(SQL_STRUCT_NOVA);

         // Same as above - but for the journal structure
         structureNova = migrateText(journalDescription.getText());
         journalNova.addNova(structureNova);

         newTool.addNova(journalNova);
      }
      
      /*
       *  Migrate all prompts associated with this tool
       */
      
      for(int i = 0; i < toolToMigrate.getPromptCount(); i++)
      {
         Nova prompt = toolToMigrate.getPromptAt(i);
                     
         // Every migrated prompt is forced to a choice prompt open to all acls.
         prompt.setProperty(TYPE, CHOICE);
         prompt.setProperty(ACL, "*");
         
         Nova promptSql = prompt.getNovaAt(0);
         if(promptSql != null)
         {
            // The first child's "text" is renamed to "sqlCommand"; this assumes the first child,
            // if present, is the prompt's sql Nova.
            promptSql.setProperty("sqlCommand", promptSql.getProperty("text"));
            promptSql.removeProperty("text");
         }
         
         // Also need to add this to the prompt store.
         ServerPromptStoreManager.getInstance().addPrompt(new NCWPrompt(prompt));         
         
      }
      
      ServerToolStoreManager.getInstance().addTool(new NCWTool(newTool));
      
   } 
   
 
   
   /**
    *  Generate the top level, standard tooly stuff required for any kind of tool...
    *  
    *  <tool name="..." acl="..."/>
    * 
    * @param toolToMigrate The tool we are generating a basic framework for
    * @return The Nova representing the common parts of this tool...
    */
   protected Nova generateBaseToolNova(ToolDescription toolToMigrate) 
   {
      Nova baseNova = new Nova("tool");
      baseNova.setProperty("name", toolToMigrate.getName());
      baseNova.setProperty(ACL, toolToMigrate.getAclsString());
      
      return baseNova;
   }
   
   
   public void migrateCGITool(ToolDescription toolToMigrate) throws Exception
   {
      Utility.monitor(0, new StringBuffer().append("Migrating CGI tool ").append(toolToMigrate.getName()).toString());
      
      Nova newTool = generateBaseToolNova(toolToMigrate);
      
      
      // Need to add the text and url elements to a "cgiurl" component 
      ToolDescriptionComponent cgiDescription = toolToMigrate.getCGIComponent();
      
      Nova cgiUrlNova = new Nova(CGI_URL);

      
      // Add to the base tool
      cgiUrlNova.setProperty(TARGET, cgiDescription.getTarget());
      cgiUrlNova.setProperty(METHOD, toolToMigrate.getMethodString());
      
      // Component
      cgiUrlNova.setProperty(WINDOW_FOR_EACH, new Boolean(cgiDescription.getWindowForEach()));
      cgiUrlNova.setProperty(FOR_EACH, new Boolean(cgiDescription.getForEach()));
   
      
      // Returns an array of Novas: [url][query]
      Nova[] urlTextNovas = migrateTextNUrl(cgiDescription.getText(), cgiDescription.getUrl());
      for(int i = 0; i < urlTextNovas.length; i++)
      {
         cgiUrlNova.addNova(urlTextNovas[i]);
      }
      
      newTool.addNova(cgiUrlNova);
      
      
      
      
      // Now add the tool to the store...
      ServerToolStoreManager.getInstance().addTool(new NCWTool(newTool));
      
   }

   
   // COMMAND stuff...
   private static final String CMD_LINE = "cmdline";
   private static final String COMMAND = "command";
   private static final String PLATFORM = "platform";
   
   
   public void migrateCommandTool(ToolDescription toolToMigrate) throws Exception
   {    
      Utility.monitor(0, new StringBuffer().append("Migrating Command Line tool ").append(toolToMigrate.getName()).toString());
      
      
      Nova newTool = generateBaseToolNova(toolToMigrate);
      
      
      Nova cmdLineNova = new Nova(CMD_LINE);
      
      ToolDescriptionComponent[] commandDescriptions = toolToMigrate.getCommandComponents();
      
      for(int i = 0; i < commandDescriptions.length; i++)
      {
         ToolDescriptionComponent commandDescription = commandDescriptions[i];
         
         Nova commandNova = new Nova(COMMAND);
         commandNova.setProperty(WINDOW_FOR_EACH, new Boolean(commandDescription.getWindowForEach()));
         commandNova.setProperty(FOR_EACH, new Boolean(commandDescription.getForEach()));
         commandNova.setProperty(PLATFORM, commandDescription.getPlatform());
         commandNova.setProperty(ENABLED, new Boolean(commandDescription.getEnabled()));

         // The command Nova is added before its path child is attached, which works because the
         // same object is updated afterwards.
         cmdLineNova.addNova(commandNova);
         
         // Migrate the path
         Nova pathNova = migratePath(commandDescription.getPath());

         commandNova.addNova(pathNova);
         
      }
      
      newTool.addNova(cmdLineNova);
            
      // Now add the tool to the store...
      ServerToolStoreManager.getInstance().addTool(new NCWTool(newTool));
   }

   

   
}
