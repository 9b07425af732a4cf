package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.parameter.ParamValues;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManagerFactory;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.data.Context;
import com.velvedex.wave.applets.ael.glue.HttpGlue;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

/**
 * A runnable tool thread to perform CGI/URL operations in the context of the
 * Java applet/web browser.  It takes the AEL-specific variable, field, prompt,
 * and text components and converts these into a URL string.
 * 
 */
class CgiUrlTool extends AbstractTool
{
    /** Pattern of Auto-conversion lookup key query Nova text. */
    private final static Pattern AUTO_CONV_PREFIX = Pattern.compile(
        "%24selected_rows\\.(\\w+)=");

    /** Constant String indicating the GET execution method. */
    private final static String GET = "GET";

    /** Constant String indicating the POST execution method. */
    private final static String POST = "POST";

    /** The URL to the page that executes the POST execution method. */    
    private final static String PAGE_FETCH_URL = 
        "$(SERVER)public/cgi_post_exec.jsp";
    
    /** The time in milliseconds to sleep while we wait for the page to display. */
    private final static int PAGE_FETCH_WAIT = 1000;

    /** JavaScript option enabling scrolling. */
    private final static String JS_SCROLLBARS = "scrollbars=yes";
    
    /** JavaScript option disabling directory buttons. */
    private final static String JS_DIRS = "directories=no";
    
    /** JavaScript option disabling location toolbar. */
    private final static String JS_LOCATION = "location=no";
    
    /** JavaScript option disabling # of recently visited sites toolbar. */
    private final static String JS_NUMBER = "number=no";

    /** JavaScript option disabling a toolbar. */    
    private final static String JS_TOOLBAR = "toolbar=no";
    
    /** JavaScript option enabling a status bar. */
    private final static String JS_STATUS = "status=yes";
    
    /** JavaScript option allowing the browser window to be resized. */
    private final static String JS_RESIZABLE = "resizable=yes";

    /**
     * Create the CGI/URL tool object.
     *
     * @param propsMap   the tool properties.
     * @param varsMap    all the variables available to this tool.
     * @param fieldsMap  all the Fields available for this tool.
     * @param promptsMap all the prompts available for this tool.
     */
    CgiUrlTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap)
    {
        super();

        // The constructor only checks that these keys exist; run, constructCmd and getField read
        // them later.
        assert (propsMap != null);
        assert (varsMap != null);
        assert (fieldsMap != null);
        assert (promptsMap != null);

        assert (propsMap.containsKey("target"));
        assert (propsMap.containsKey("method"));
        assert (propsMap.containsKey(
                "windowforeach"));
        assert (propsMap.containsKey("foreach"));
        assert (propsMap.containsKey("url"));
        assert (propsMap.containsKey("query"));

        _propsMap = propsMap;
        _varsMap = varsMap;
        _fieldsMap = fieldsMap;
        _promptsMap = promptsMap;
    }

    /**
     * Execute this CGI/URL Tool in a separate Thread.
     */
    public void execute()
    {
        // The tool runs on its own thread so the page wait and network calls do not block the
        // caller.
        Thread toolThread = new Thread(this);
        toolThread.start();
    }

    /**
     * Build the CGI/URL execution String and execute it using either the GET
     * or POST method.
     */
    public void run()
    {
        ClientLogger.log(2,
                         "Starting CGI/URL Tool execution thread.");

        String method = (String) _propsMap.get("method");

        if (GET.equals(method))
        {
            runGETTool();
        }
        else if (POST.equals(method))
        {
            runPOSTTool();
        }
        else
        {
            // Only GET and POST are handled; any other method, null included, is logged and
            // nothing runs.
            ClientLogger.log(0,
                             "Unsupported execution method: {0}",
                             new Object[]{method});
        }
    }

    /**
     * Run the CGI/URL tool using the POST execution method.
     */
    private void runPOSTTool()
    {
        ClientLogger.log(2, "Running CGI/URL tool using POST.");

        Collection commands = constructCmd();
        for (Iterator it = commands.iterator(); it.hasNext(); )
        {
            String cmd = (String)it.next();
            HttpCommunicationResponse response = doPost(cmd);
            InputStream inStream = null;

            try
            {
                inStream = response.getInputStream();
                // Without a result stream, the remaining commands are not posted.
                if (inStream != null)             
                {
                    showPostResults(inStream);
                }
                else
                {
                    ClientLogger.log(0, 
                        "CgiUrlTool", "runPOSTTool", "No results returned " +
                        "from {0}.", new Object[] {cmd});                
                    break;
                }
            }
            catch (Exception e)
            {
                ClientLogger.logException(e);
            }
            finally
            {
                if (inStream != null)
                {
                    try
                    {                
                        inStream.close();
                    }
                    catch (IOException ioe)
                    {
                        ClientLogger.logException(ioe);   
                    }
                }
            }
        }
    }
      
    /**
     * Assemble the options text for the Javascript command that launches
     * the CGI POST page.
     * 
     * @return the options text for the Javascript command.
     */      
    private String assemblePageOptions()
    {
        StringBuffer options = new StringBuffer();
        
        options.append("'");        
        options.append(JS_SCROLLBARS).append(",");
        options.append(JS_DIRS).append(",");
        options.append(JS_LOCATION).append(",");
        options.append(JS_NUMBER).append(",");
        options.append(JS_TOOLBAR).append(",");
        options.append(JS_STATUS).append(",");
        options.append(JS_RESIZABLE).append("'");
        
        return options.toString();
    }
    
    /**
     * Outputs the HTTP POST results to the window that was specified in the user
     * selection.
     * 
     * @param inStream the InputStream containing the results of the POST.
     */    
    private void showPostResults(InputStream inStream)
    {
        assert (inStream != null) : "null inStream!";
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                                   inStream));
        
        JSObject mainWindow = JSObject.getWindow(
                                  _toolData.getAelApplet());
        
        if (mainWindow == null)
        {
            ClientLogger.log(0, "CgiUrlTool", 
                "showPostResults", "Unable to load JSObject. Cannot launch " +
                "AEL POST Tool page");            
            return;
        }
        
        String target = (String)_propsMap.get("target");
        // The page URL and target are escaped because each sits inside a single-quoted literal of
        // the evaluated script; the options string is already quoted by assemblePageOptions.
        JSObject window = (JSObject)mainWindow.eval("self.open('" + 
                           jsStringLiteral(getPostExecPage()) + "','" + 
                           jsStringLiteral(target) + "'," + 
                           assemblePageOptions() + ");");
        
        try
        {
            // The sleep gives the newly opened window time to load before its document is fetched;
            // if interrupted, nothing is written to the window.
            Thread.sleep(PAGE_FETCH_WAIT);            
        }
        catch (InterruptedException ie)
        {
            ClientLogger.logException(ie);
            return;
        }
          
        JSObject document = (JSObject)window.getMember("document");
        
        if (document == null)
        {
            ClientLogger.log(0, "CgiUrlTool", 
                "showPostResults", "Unable to obtain reference to CGI/URL POST" +
                " tool execution window's document.");
            return;
        }

        // The document is opened before the first writeln so the output replaces whatever the page
        // loaded, rather than adding to it.
        document.call("open", null);
        
        try
        {
            String outputStr = null;
            Object[]  writeArgs = new Object[1];
            
            while((outputStr = reader.readLine())!= null)
            {
                writeArgs[0] = outputStr;
                
                // The closed flag is checked before each line so that output stops as soon as the
                // user closes the window instead of writing to a dead document.
                if (((Boolean)window.getMember("closed")).booleanValue())
                {
                    // window closed, get out.
                    return;
                }
                else 
                {
                    document.call("writeln", writeArgs);
                }                
            }            
        }
        catch (IOException ioe)
        {
            ClientLogger.log(0, "CgiUrlTool", 
                "showPostResults", "Caught IOException while reading CGI script " +
                "output.");            
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException ie)
            {
                ClientLogger.log(0, "CgiUrlTool", 
                    "showPostResults", "Caught IOException while trying to close " +
                    "reader.");
            }
        }
            
        // The document is closed only while the window is still open, since calling into a closed
        // window's document would fail.
        if (!((Boolean)window.getMember("closed")).booleanValue())
        {
            document.call("close", null);
        }
    }    

    /**
     * Escapes the given text for use inside a single-quoted JavaScript
     * string literal.
     * 
     * @param str the text to escape.
     * 
     * @return the escaped text.
     */
    private static String jsStringLiteral(String str)
    {
        // String.valueOf turns a null argument into the four characters "null", so the result is
        // never null and the loop below always has text to walk.
        String text = String.valueOf(str);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                // Angle brackets become unicode escapes so a value holding a closing script tag
                // cannot end the surrounding script block in the page.
                case '<': out.append("\\u003C"); break;
                case '>': out.append("\\u003E"); break;
                // U+2028 and U+2029 end a line inside a JavaScript string literal, so they are
                // escaped like newline and carriage return.
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Convenience method to get the absolute URL to the page that executes
     * the POST method.
     * 
     * @return the page that executes the POST method.
     */
    private String getPostExecPage()
    {
        return AppletUtils.parseURLString(PAGE_FETCH_URL, _toolData.getAelApplet());       
    }

    /**
     * Execute an HTTP POST request to the supplied URL string.
     *
     * @param urlString the URL to execute.
     *
     * @return a Response object containing the InputStream with the results.
     */
    protected HttpCommunicationResponse doPost(String urlString)
    {
        // Everything after the first "?" is sent as the POST body and the part before it is the
        // target; with no "?" the body is null.
        int idx = urlString.indexOf("?");
        String url = null;
        String postdata = null;

        if (idx > -1)
        {
            url = urlString.substring(0, idx);
            postdata = urlString.substring(idx + 1);
        }
        else
        {
            url = urlString;
        }

        try
        {
            ClientLogger.log(3, "CgiUrlTool",
                "doPost", "Sending POST request to " + url);

            CommunicationRequest request =
                new CommunicationRequest(postdata, url);

            Context context = ((AEL) (Object) _toolData.getAelApplet()).getContext();
            CommunicationManager cm = CommunicationManagerFactory.getInstance().
                                      getCommunicationManager(context);
            HttpCommunicationResponse response = (HttpCommunicationResponse)
                cm.commsEventPerformed(request);

            int respCode = response.getResponseCode();
            // A response code other than OK is only logged; the response is still returned for its
            // body.
            if (respCode != HttpURLConnection.HTTP_OK)
            {
                ClientLogger.log(0, "CgiUrlTool",
                    "doPost", "Error executing {0} {1}, response code: {2}",
                    new Object[] { url, postdata, new Integer(respCode) });
            }

            return response;
        }
        catch (Exception e)
        {
            ClientLogger.logException(e);
        }

        // On any exception null is returned, so callers get a null response.
        return null;
    }

    /**
     * Run the CGI/URL tool using the GET execution method.
     */
    private void runGETTool()
    {
        ClientLogger.log(2, "Running CGI/URL tool using GET.");

        Collection commands = constructCmd();
        for (Iterator it = commands.iterator(); it.hasNext(); )
        {
            String cmd = (String) it.next();
            // Each command is checked and resolved against the applet's code base and URI prefix
            // before it is shown in the target frame.
            String url = HttpGlue.validateURL(cmd);

            Applet aelApplet = _toolData.getAelApplet();
            String host = AppletUtils.getUrlBase(aelApplet.getCodeBase());
            
            URL finalUrl = null;
            try
            {
                finalUrl = AppletUtils.convertToUrl(host, AppletUtils.getURIPrefix(aelApplet), url);
                assert (finalUrl != null) : "Null finalUrl";
            }
            catch (MalformedURLException mue)
            {
                ClientLogger.logException(mue);
            }
            
            // A malformed URL is logged and skipped; the other commands still run.
            if (finalUrl != null)
            {
                _toolData.getAelApplet().getAppletContext().showDocument(
                    finalUrl, (String)_propsMap.get(
                    "target"));
            }
        }
    }

     /**
     * Convenience method to construct the command sets consisting of the URL 
     * and query String parts.
     * 
     * @return the Collection of commands to execute.
     */
    protected Collection constructCmd()
    {        
        // hasQuery is cleared when the query Nova is null, so a missing query never reaches
        // constructCmdPart, whose assertion requires a non-null Nova.
        boolean hasQuery = true;
        
        Nova urlNova = (Nova)_propsMap.get("url");
        Nova queryNova = (Nova)_propsMap.get("query");
        if (queryNova != null)
        {
            // An empty query Nova counts the same as no query, so no "?" is added and
            // constructCmdPart is never called on it.
            if (queryNova.getNovaCount() < 1)
            {
                //
                // empty query Nova, so pretend it doesn't have a query part.
                //
                hasQuery = false;
            }
        }
        else
        {
            hasQuery = false;
        }

        Collection urlCmdColl = constructCmdPart(urlNova);
        assert (urlCmdColl != null) : "Null urlCmdColl";
        
        Collection queryCmdColl = null;
        if (hasQuery)
        {
            queryCmdColl = constructCmdPart(queryNova);
        }
        
        Collection cmdColl = new ArrayList();
        
        Iterator urlIt = urlCmdColl.iterator();
        Iterator queryIt = null;

        if (hasQuery)
        {
            queryIt = queryCmdColl.iterator();
        }
        
        while (urlIt.hasNext())
        {
            String urlCmd = (String)urlIt.next();            
            String queryCmd = "";
            if (hasQuery)
            {
                // The query and URL collections are walked in step, one query per URL; both come
                // from constructCmdPart over the same serials, so they hold the same number of
                // entries.
                queryCmd = "?".concat((String)queryIt.next());
            }

            cmdColl.add(urlCmd + queryCmd);
        }

        return cmdColl;
    }
    
    /**
     * Construct the appropriate Collection of String command parts of the
     * specified command Nova (URL or query).
     * 
     * @param toolPropNova the command Nova from which to build the String.
     * 
     * @return the Collection of command parts.
     */
    protected Collection constructCmdPart(Nova toolPropNova)
    {
        assert (toolPropNova != null) : "toolPropNova must not be null!";        
        assert ("url".equals(toolPropNova.getType()) ||
                "query".equals(toolPropNova.getType())) : 
                "Wrong Nova type: " + toolPropNova.getType();

        boolean isQueryNova = "query".equals(toolPropNova.getType());
        
        Map autoConvFields = null;        
        if (isQueryNova)
        {
            autoConvFields = findAutoConv(toolPropNova);       
            assert (autoConvFields != null) : "Null autoConvFields";
        }

        String[] tentativeSerials = getSerials();
        String[] serials = null;
        
        Boolean winForEach = Boolean.valueOf((String)_propsMap.get(
            "windowforeach"));
        
        // Without windowforeach, one command is built from the first serial only; with it, one
        // command, and so one window, is built for each serial. With no serials at all, no command
        // is built.
        if ((!winForEach.booleanValue()) && (tentativeSerials.length > 0))
        {
            //
            // Window for each is not selected, so only the first Serial
            // is used.
            //
            serials = new String[1];
            serials[0] = tentativeSerials[0];
        }
        else
        {
            serials = tentativeSerials;
        }
        
        Collection cmdColl = new ArrayList();
        
        try
        {
            for (int i = 0; i < serials.length; i++)
            {
                String serial = serials[i];
                StringBuffer cmdStr = new StringBuffer();
                
                for (int j = 0; j < toolPropNova.getNovaCount(); j++)
                {
                    Nova nova = toolPropNova.getNovaAt(j);
                    cmdStr.append(getCmdPart(nova, serial));
                }
                
                // Only the query part gets the auto-conversion terms and the datasource parameter;
                // the URL part is made from its children alone.
                if (isQueryNova)
                {
                    for (Iterator convKeysIt = autoConvFields.keySet().iterator(); 
                         convKeysIt.hasNext(); )
                    {
                        Nova fieldNova = (Nova)autoConvFields.get(convKeysIt.next());
                        cmdStr.append(getConv(fieldNova, serial));
                    }
                    
                    cmdStr.append(getDataSource());
                }
                
                cmdColl.add(cmdStr.toString());
            }            
        }
        catch (NoSuchItemException nsie)
        {
            ClientLogger.logException(nsie);
        }
        
        return cmdColl;
    }
   
    /**
     * Helper method which extracts the String parameter equivalent of the
     * specified Nova object.
     * 
     * @param nova the Nova to convert to a String.
     * @param currSerial the current Serial number to be processed.
     * @return the Nova's String equivalent.
     * 
     * @throws NoSuchItemException if the Nova contains no substructure/properties.
     */
    private String getCmdPart(Nova nova, String currSerial) throws 
        NoSuchItemException
    {
        assert (nova != null) : "null nova!";
        assert (currSerial != null) : "null currSerial!";
                
        String novaType = nova.getType();
        
        String paramStr = null;

        // Text components are put in as written, while variables, fields and prompts are
        // URL-encoded so their values cannot add query separators.
        if (novaType.equals("text"))
        {
            paramStr = getText(nova);
        }
        else if (novaType.equals("variable"))
        {
            paramStr = urlEncode(getVar(nova));
        }
        else if (novaType.equals("field"))          
        {
            paramStr = urlEncode(getField(nova, currSerial, false));
        }
        else if (novaType.equals("prompt"))
        {
            paramStr = urlEncode(getPrompt(nova));
        }
        else
        {
            ClientLogger.log(0, "CgiUrlTool", "getCmdPart", 
                "Unidentified component found in CGI/URL tool: {0}", 
                new Object [] { novaType });
            
            // An unknown component type adds nothing to the command rather than stopping the
            // build.
            paramStr = "";
        }
        
        assert (paramStr != null) : "paramStr must not be null!";
        return paramStr;
    }
         
    /**
     * Get the value of the specified field in a String format.
     * 
     * @param fieldNova the Nova containing the field data.
     * 
     * @throws NoSuchItemException if the Nova contains no substructure/properties.
     */
    protected String getField(Nova fieldNova, String currSerial, boolean listInQuotes) 
      throws NoSuchItemException
    {
        assert (fieldNova != null) : "null fieldNova!";
        assert (currSerial != null) : "null currSerial!";

        String fieldName = convertToStr(fieldNova.getProperty(
            "name"));
        
        Boolean convert = Boolean.valueOf(convertToStr(
            fieldNova.getProperty("convert")));
        
        Boolean list = Boolean.valueOf(convertToStr(
            fieldNova.getProperty("list")));

        Boolean forEach = Boolean.valueOf((String)_propsMap.get(
            "foreach"));
        
        Boolean winForEach = Boolean.valueOf((String)_propsMap.get(
            "windowforeach"));
        
        String fieldValue = "";
        
        //
        // if Nova is a "list" field,
        // loop through each row's engine serial (using listInQuotes to put commas 
        // in quotes if necessary).
        //
        if (list && forEach && !winForEach)
        {
            fieldValue = getMultipleFields(fieldName, convert, listInQuotes);            
        }
        else
        {
            fieldValue = getSingleField(fieldName, currSerial, convert);
        }

        assert (fieldValue != null) : "null fieldValue!";
        return fieldValue;
    }
    
    /**
     * Helper method which URL encodes (using the UTF-8 character set) the 
     * specified String.
     * 
     * @param str the String to encode.
     * 
     * @return the URL-encoded String.
     */
    private String urlEncode(String str)
    {
        assert (str != null) : "str must not be null!";
        
        String encodedStr = null;
                
        try
        {
            encodedStr = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            ClientLogger.logException(uee);
            encodedStr = str;
        }
        
        return encodedStr;
    }   
    
    /**
     * Get the properties Map of the CGI/URL tool.
     * 
     * @return the properties Map of the CGI/URL tool.
     */
    protected Map getPropsMap()
    {
        return _propsMap;
    }

    /**
     * Convenience method to get the passed-in view's source as it is to be
     * formatted in the URL.
     * 
     * @return the view's source formatted for the URL.
     */  
    private String getDataSource()
    {
        return "&datasource=".concat(urlEncode(_toolData.getDataSource()));        
    }
    
    /**
     * Find any field Nova children that should be auto-converted such
     * that the lookup key needs to be passed in the query string. These
     * fields have the text immediately preceding them in the form
     * <tt>%24selected_rows.(field name)=</tt> and have conversion set to "false". 
     * 
     * @param queryNova the query parameter which may contain several auto-
     * conversion fields.
     * 
     * @return the Map of field names with their auto-conversion lookup keys.
     */
    private Map findAutoConv(Nova queryNova)
    {
        // A LinkedHashMap keeps the conversion terms in the order their fields appear in the
        // query.
        Map autoConvs = new LinkedHashMap();
        
        try
        {
            for (int i = 0; i < queryNova.getNovaCount(); i++)
            {
                Nova paramNova = queryNova.getNovaAt(i);
                
                if ("text".equals(paramNova.getType()))
                {                    
                    String text = getText(paramNova);
                    
                    // find() looks anywhere in the text, so the prefix may come after other
                    // literal text in the same component.
                    Matcher matcher = AUTO_CONV_PREFIX.matcher(text);
                    
                    if (matcher.find())
                    {
                        String fieldName = matcher.group(1);
                        
                        if (fieldName != null)
                        {
                            // The prefix only counts when another component follows it, and that
                            // component must be the matching field.
                            if (i + 1 < queryNova.getNovaCount())
                            {
                                Nova nextNova = queryNova.getNovaAt(i + 1);
                                if (fieldRequiresConv(fieldName, nextNova))
                                {
                                    autoConvs.put(fieldName, nextNova);
                                    // The field right after the prefix is skipped so it is not
                                    // looked at again as a possible prefix.
                                    i++; // skip the field and prefix.
                                }
                            }                            
                        }
                    }
                }
            }
        }
        catch (NoSuchItemException nsie)
        {
            ClientLogger.logException(nsie);
        }
        
        return autoConvs;
    }
    
    /**
     * Determine whether the supplied field Nova needs to be converted and returns
     * with the query parameters (not part of the URL).
     * 
     * @param fieldName the name of the field to test.
     * @param fieldNova the field to test for conversion requirements.
     * 
     * @return <tt>true</tt> if the field requires conversion, or <tt>false</tt> 
     * otherwise.
     */
    private boolean fieldRequiresConv(String fieldName, Nova fieldNova) throws
        NoSuchItemException
    {
        // A field qualifies only when it is a list field, has convert set to false, and carries
        // the same name that was captured from the prefix text.
        if ("field".equals(fieldNova.getType()) && 
            "true".equals(fieldNova.getProperty("list")) &&
            "false".equals(fieldNova.getProperty("convert")) &&
            fieldName.equals(fieldNova.getProperty("name")))
        {
            return true;            
        }

        return false;
    }
    
    /**
     * Get the conversion data for the specified Nova field.
     * 
     * @param fieldNova the Nova containing the field data.
     * 
     * @throws NoSuchItemException if the Nova contains no substructure/properties.
     */
    private String getConv(Nova fieldNova, String currSerial) throws NoSuchItemException
    {
        assert (fieldNova != null) : "null fieldNova!";
        assert (currSerial != null) : "null currSerial!";

        String fieldName = convertToStr(fieldNova.getProperty(
            "name"));
        
        Boolean convert = Boolean.valueOf(convertToStr(
            fieldNova.getProperty("convert")));
        
        Boolean list = Boolean.valueOf(convertToStr(
            fieldNova.getProperty("list")));

        Boolean forEach = Boolean.valueOf((String)_propsMap.get(
            "foreach"));
        
        Boolean winForEach = Boolean.valueOf((String)_propsMap.get(
            "windowforeach"));
        
        String convStr = "";
        
        //
        // If Nova is a "list" field (e.g., it requires looping through all rows),
        // loop through each row's engine serial.
        //
        if (list && forEach && !winForEach)
        {
            convStr = getMultipleConvs(fieldName, convert);            
        }
        else
        {
            convStr = getSingleConv(fieldName, currSerial, convert);
        }
        
        return convStr;
    }
    
    /**
     * Obtain the Map of individual conversions for the passed-in List-type field
     * name and convert each value using the convStore Singleton.
     * 
     * @param fieldName the name of the List-type field to convert.
     * @param convert <tt>true</tt> if field conversion is required, <tt>false</tt>
     * otherwise.
     * 
     * @return the String containing the converted field values joined by commas.
     */
    private String getMultipleConvs(String fieldName, boolean convert)
    {
        assert (fieldName != null) : "null fieldName!";

        ParamValues paramVals = (ParamValues)_paramValsMap.get(
            "field");

        StringBuffer allConvs = new StringBuffer();
        Map convMap = getConvMap(fieldName, _toolData.getDataSource());

        if (convMap.size() < 1)
        {
            //
            // No conversion map, so there is nothing to add.
            //
            return "";
        }
        
        // The values of every selected row are joined here, not just the current serial's.
        String [] serials = (String [])paramVals.getSerials().toArray(new String[0]);
        
        for (int i = 0; i < serials.length; i++)
        {
            String fieldVal = paramVals.getParamValue(fieldName, serials[i], 
                convert);
            
            String convStr = "";
            
            //
            // get the value for all records in such a list field.
            //
            String fieldConv = (String) convMap.get(fieldVal);

            // Values with no entry in the conversion map are left out, so the joined list can be
            // shorter than the number of rows.
            if (fieldConv != null)
            {
                convStr = urlEncode(fieldConv);

                if (allConvs.length() > 0)
                {
                    //
                    // separate multiple values by a comma.
                    //
                    allConvs.append(urlEncode(","));
                }
                
                allConvs.append(convStr);
            }
        }
        
        // The parameter name is added only when at least one value was converted, so an empty
        // result adds nothing to the query.
        if (allConvs.length() > 0)
        {
            // Example: field "Node" with converted values "a" and "b" gives
            // "&CONVERSION.%24selected_rows.Node=a%2Cb".
            allConvs.insert(0, "&CONVERSION.%24selected_rows.".concat(urlEncode(
                fieldName)).concat("="));
        }
        
        return allConvs.toString();
    }
    
    /**
     * Obtain the individual conversion for the passed-in List-type field
     * value using the convStore Singleton.
     * 
     * @param fieldName the name of the List-type field to convert.
     * @param currSerial the current Serial number to be processed.
     * @param convert <tt>true</tt> if field conversion is required, <tt>false</tt>
     * otherwise.
     * 
     * @return the String containing the converted field value.
     */
    private String getSingleConv(String fieldName, String currSerial, boolean convert)
    {
        assert (fieldName != null) : "null fieldName!";
        assert (currSerial != null) : "null currSerial!";
                
        ParamValues paramVals = (ParamValues)_paramValsMap.get(
            "field");

        String fieldValue = paramVals.getParamValue(fieldName, currSerial, 
            convert);
        
        Map convMap = getConvMap(fieldName, _toolData.getDataSource());

        // An empty map means no conversions are known for this field, so no parameter is added.
        if (convMap.size() < 1)
        {
            //
            // No need to do anything except to return the empty string, since 
            // we don't have a conversion map to give us anything.
            //
            return "";
        }

        String fieldConv = (String) convMap.get(fieldValue);
        String convStr = "";

        if (fieldConv != null)
        {
            // Example: field "Node" with converted value "x y" gives
            // "&CONVERSION.%24selected_rows.Node=x+y".
            convStr = "&CONVERSION.%24selected_rows.".concat(urlEncode(
                fieldName)).concat("=").concat(urlEncode(fieldConv));
        }

        return convStr;
    }
    
    /**
     * Convenience method which obtains and returns the Map containing lookup keys
     * along with their coverted values.
     * 
     * @param fieldName the name of the field to be converted.
     * @param dataSource the data source/view from which the field originates.
     * 
     * @return the conversion Map.
     */
    private Map getConvMap(String fieldName, String dataSource)
    {
        assert (fieldName != null) : "null fieldName!";
        assert (dataSource != null) : "null dataSource!";

        SingletonManager singlMgr = StoreSingletonManager.getInstance();
        ConversionStore convStore = (ConversionStore)singlMgr.getSingleton("convStore");

        // The lookup uses the tool's own data source instead of the dataSource argument; only the
        // argument's null check depends on it.
        Map convMap = convStore.getConversionMap(fieldName, 
            _toolData.getDataSource());
        
        if (convMap == null)
        {
            ClientLogger.log(2, "CgiUrlTool", 
                "getConvMap", "convMap is null.");

            // A missing map is replaced by an empty one, so callers can check size() without
            // testing for null.
            convMap = new HashMap();
        }
        
        return convMap;
    }
}
