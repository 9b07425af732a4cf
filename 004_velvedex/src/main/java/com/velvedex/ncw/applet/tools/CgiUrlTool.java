package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.parameter.ParamValues;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.glue.HttpGlue;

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
import java.util.Map;

import netscape.javascript.JSObject;

/**
 * Runs a CGI or URL call described by the tool's property map, on its own thread, once per
 * selected serial or once in all.
 */
class CgiUrlTool extends AbstractTool {
	private static final String GET = "GET";
	private static final String POST = "POST";
	
	//$(SERVER) is used to specify that this is not an actual URL; note that we're
	//only looking for the first instance of this string, so multiple instances
	//won't be detected
	private static final String SERVER_KEYWORD = "$(SERVER)";	
	
	/**
	 * Server-relative, so it goes through AppletUtils.parseURLString before use, as any $(SERVER)
	 * command does.
	 */
	private static final String PAGE_FETCH_URL = 
		SERVER_KEYWORD + "public/cgi_post_exec.html";	
	
	private static final int PAGE_FETCH_WAIT = 1000;	
	
	private static final String JS_SCROLLBARS = "scrollbars=yes";
	private static final String JS_DIRS = "directories=no";
	private static final String JS_LOCATION = "location=no";
	private static final String JS_NUMBER = "number=no";
	private static final String JS_TOOLBAR = "toolbar=no";
	private static final String JS_STATUS = "status=yes";
	private static final String JS_RESIZABLE = "resizable=yes";	
		
	/**
	 * The converter fills every property key asserted here; the url and query values are Nova
	 * trees, the rest are strings.
	 */
	CgiUrlTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap) {
		super();
		
		assert propsMap != null;
		assert varsMap != null;
		assert fieldsMap != null;
		assert promptsMap != null;
		
		assert propsMap.containsKey("target");
		assert propsMap.containsKey("showdocument");
		assert propsMap.containsKey("method");
		assert propsMap.containsKey("windowforeach");
		assert propsMap.containsKey("foreach");
		assert propsMap.containsKey("url");
		assert propsMap.containsKey("query");
		
		_propsMap = propsMap;
		_varsMap = varsMap;
		_fieldsMap = fieldsMap;
		_promptsMap = promptsMap;
	}
	
	/**
	 * Work happens off the caller's thread, because POST output is streamed line by line and
	 * showPostResults sleeps.
	 */
	public void execute() {
		Thread toolThread = new Thread(this);
		toolThread.start();
	}		
	
	public void run() {
		ClientLogger.log(1,
			"Starting CGI/URL Tool execution thread.");
		
		String method = (String)_propsMap.get("method");
		boolean showDocument = 
			Boolean.valueOf((String)_propsMap.get("showdocument")).booleanValue();
		
		// A GET tool, or any method whose first url part is text without $(SERVER), goes through
		// showDocument; POST only applies to server-relative URLs.
		if( (GET.equals(method)) || (isURLTool()) ) {
			runGETTool();
		}
		else if(POST.equals(method)) {
			runPOSTTool();
		}
		else {
			ClientLogger.log(0, 
				"Unsupported execution method: {0}", new Object [] {method});
		}
	}
	
	//Determines if the CGI/URL tool is effectively a GET type URL tool i.e. just
	//a regular URL call.
	private boolean isURLTool() {
		// Only the first url component is examined: text without $(SERVER) counts as a full URL,
		// and anything else, including a leading field or variable, counts as server-relative.
		boolean isUrl = false;
		
		Nova urlNova = (Nova)_propsMap.get("url");
		Nova nova = urlNova.getNovaAt(0);
		String urlStr = "";
		
		if( (nova != null) && (nova.getType().equals("text")) ){
			try {
				urlStr = getText(nova);
			}
			catch(NoSuchItemException nsie) {
				ClientLogger.logException(nsie);
				return false;
			}
			
			//We're now guaranteed to have a URL string. Find out if it's a full
			//URL, or whether it's server-relative, i.e. contains $(SERVER)
			//(we're looking for the first instance of $(SERVER)).
			if(urlStr.indexOf(SERVER_KEYWORD) != -1) {
				isUrl = false;
			}
			else {
				isUrl = true;
			}
		}
        else {
            isUrl = false;
        }
		
		return isUrl;
	}
	
	private void runPOSTTool() {
		ClientLogger.log(1, "Running CGI/URL tool using POST.");
		
		Collection commands = constructCmd();
		
		for(Iterator it = commands.iterator(); it.hasNext(); ) {
			String cmd = (String)it.next();
			
			//Remove the $(SERVER) string, and prefix '/'			
			String urlString = cmd;
			// Only the first $(SERVER) is stripped; text before it is dropped. For example
			// "$(SERVER)cgi/x?a=1" becomes "/cgi/x?a=1".
			int index = cmd.indexOf(SERVER_KEYWORD);
			
			if(index != -1) {
				urlString = "/" + cmd.substring(index + SERVER_KEYWORD.length(), 
					cmd.length());
			}
			
			// doPost can return null, after which response.getInputStream throws; with
			// showdocument set, that exception is caught and logged and the loop goes on.
			HttpCommunicationResponse response = doPost(urlString);
			
			boolean showDocument = 
				Boolean.valueOf((String)_propsMap.get("showdocument")).booleanValue();
			
			// Without showdocument the POST still runs, and its output is not read.
			if(showDocument) {
				InputStream inStream = null;
				
				try {
					inStream = response.getInputStream();
					
					if(inStream != null) {
						showPostResults(inStream);
					}				
					else {
						ClientLogger.log(0, 
							"CgiUrlTool", "runPOSTTool", 
							"No results returned from {0}.", 
							new Object [] {urlString});
						// A missing stream ends the whole loop, so any later serials are not
						// posted.
						return;
					}
				}
				catch(Exception e) {
					ClientLogger.logException(e);
				}
				finally {
					try {
						if(inStream != null) {
							inStream.close();
						}
					}
					catch(IOException ioe) {
						ClientLogger.logException(ioe);
					}
				}
			}
			else {
				continue;
			}
		}
	}
	
	//Assembled the options to the sab-popup window. Effectively this is what the
	//dialog will look like
	private String assemblePageOptions() {
		// The result is wrapped in single quotes so it can be pasted as a literal argument into
		// the self.open script.
		StringBuffer options = new StringBuffer("'");
		
		options.append(JS_SCROLLBARS).append(",");
		options.append(JS_DIRS).append(",");
		options.append(JS_LOCATION).append(",");
		options.append(JS_NUMBER).append(",");
		options.append(JS_TOOLBAR).append(",");
		options.append(JS_STATUS).append(",");
		options.append(JS_RESIZABLE).append("'");
		
		return options.toString();
	}
	
	private void showPostResults(InputStream inStream) {
		assert inStream != null: "null inStream!";
		
		BufferedReader reader = 
			new BufferedReader(new InputStreamReader(inStream));
			
		//Open a blank window, then stream the CGI script's output to it
		JSObject mainWindow = JSObject.getWindow(_toolData.getAelApplet());
		
		if(mainWindow == null) {
			ClientLogger.log(0, 
				"CgiUrlTool", "showPostResults",
				"Unable to load JSObject. Cannot launch AEL POST Tool page");
			return;
		}			
			
		String target = (String)_propsMap.get("target");
		
		// The target is put into the script as is, so a target with a single quote breaks the
		// generated JavaScript.
		JSObject window = (JSObject)mainWindow.eval(new StringBuffer().
			append("self.open(")
			.append("'").append(getPostExecPage()).append("'")
			.append(",").append("'").append(target).append("'").append(",")
			.append(assemblePageOptions())
			.append(");").toString());
			
		try {
			// Gives the new window a fixed second to load before its document is used; a slower
			// page load leaves the document not ready.
			Thread.sleep(PAGE_FETCH_WAIT);
		}
		catch(InterruptedException ie) {
			ClientLogger.logException(ie);
			return;
		}			
			
		JSObject document = 
			(JSObject)window.getMember("document");
			
		if(document == null) {
			ClientLogger.log(0, 
				"CgiUrlTool", "showPostResults",
				"Unable to obtain reference to CGI/URL POST tool execution " +
				"window's document.");
			return;
		}
			
		// The document is opened before writing and closed at the end, so the lines replace the
		// page content.
		document.call("open", null);
			
		String outputStr;
		StringBuffer buff = new StringBuffer();
		
		try {
			while((outputStr = reader.readLine()) != null) {
				Object [] writeArgs = {outputStr};
				
				// Checked before every line so that streaming stops as soon as the user closes the
				// window.
				boolean closed = ((Boolean)(window.getMember("closed"))).booleanValue();
				
				//Get out of the loop if the user has closed the window
				if(closed) {
					// Returning here still runs the finally block, so the reader is closed.
					return;
				}
				else {
					document.call("writeln", writeArgs);
				}
			}
		}
		catch(IOException ioe) {
			ClientLogger.log(0,
				"CgiUrlTool", "showPostResults",
				"Caught IOException while reading CGI script output.");
		}
		finally {
			try {
				reader.close();
			}
			catch(IOException ioe) {
				ClientLogger.log(0, 
					"CgiUrlTool", "showPostResults",
					"Caught IOException while trying to close reader.");
			}
		}
			
		// Closing the document of a window the user has already closed is skipped.
		boolean closed = ((Boolean)(window.getMember("closed"))).booleanValue();
			
		if(!closed) {
			document.call("close", null);
		}
	}
	
	//Formulate the full path (including host name, etc.) to the post execution
	//executable
	private String getPostExecPage() {
		return AppletUtils.parseURLString(PAGE_FETCH_URL, _toolData.getAelApplet());
	}	
	
	/**
	 * The part before the first '?' is the URL and the rest is the post body. Without a '?',
	 * the whole string is the URL and the post body is empty.
	 */
	protected HttpCommunicationResponse doPost(String urlString) {		
		//Start of the querystring parameter section
		int idx = urlString.indexOf("?");
		String url = (idx != -1) ? urlString.substring(0, idx) : urlString;
		String postdata = (idx != -1) ? urlString.substring(idx + 1) : "";
		
		try {
			System.out.println(url);
			
			CommunicationRequest request = new CommunicationRequest(postdata, url);
						
			HttpCommunicationResponse response = 
				CommunicationManager.
					getInstance().commsEventPerformed(request);
					
			int respCode = response.getResponseCode();
			
			if(respCode != HttpURLConnection.HTTP_OK) {
				ClientLogger.log(0, 
					"CgiUrlTool", "doPost",
					"Error executing {0} {1}, response code: {2}",
					new Object [] {url, postdata, new Integer(respCode)});
			}
			
			return response;
		}
		catch(Exception e) {
			ClientLogger.logException(e);
		}
		
		return null;
	}
	
	private void runGETTool() {
		ClientLogger.log(1, "Running CGI/URL tool using GET.");
		
		Collection commands = constructCmd();
		
		for(Iterator it = commands.iterator(); it.hasNext(); ) {
			String cmd = (String)it.next();
			//parse to map $(SERVER) to the base url
			String url = AppletUtils.parseURLString(cmd,_toolData.getAelApplet());
			
			assert url != null: "url is null!";
			
			url = HttpGlue.validateURL(url);
			
			URL finalUrl = null;
			
			try {
				finalUrl = new URL(url);
			}
			catch(MalformedURLException mue) {
				ClientLogger.logException(mue);
			}
			
			if(finalUrl != null) {
				_toolData.getAelApplet().getAppletContext().showDocument(finalUrl, 
					(String)_propsMap.get("target"));
			}
		}
	}
		
	/**
	 * Constructs one command per serial, returned in a Collection.
	 */
	protected Collection constructCmd() {
		boolean hasQuery = true;
		
		//The url Nova holds the URL of the CGI script or HTML page.
		Nova urlNova = (Nova)_propsMap.get("url");
		
		Nova queryNova = (Nova)_propsMap.get("query");
		
		// A null query Nova, or one with no children, adds no "?" part.
		if( (queryNova == null) || (queryNova.getNovaCount() < 1) ){
			hasQuery = false;
		}
		
		Collection urlCmdColl = constructCmdPart(urlNova);
		
		Collection queryCmdColl = (hasQuery)?constructCmdPart(queryNova):null;
		
		Collection cmdColl = new ArrayList();
		
		Iterator urlIt = urlCmdColl.iterator();
		Iterator queryIt = (hasQuery)?queryCmdColl.iterator() :null;
		
		//queryIt and urlIt should be of the same size
		while(urlIt.hasNext()) {
			String urlCmd = (String)urlIt.next();
			String queryCmd = (hasQuery)?("?" + (String)queryIt.next()):"";
			cmdColl.add(urlCmd + queryCmd);
		}
		
		return cmdColl;
	}
	
	/**
	 * Builds the command part described by toolPropNova, one entry per serial.
	 */
	protected Collection constructCmdPart(Nova toolPropNova) {
		assert toolPropNova != null:"toolPropNova must not be null!";
	
		boolean isQueryNova = "query".equals(toolPropNova.getType());
		Collection cmdColl = new ArrayList();
		String [] tentativeSerials = getSerials();
		Boolean winForEach = 
			Boolean.valueOf((String)_propsMap.get("windowforeach"));
			
		String [] serials;	
		
		// When windowforeach is false only the first serial is used, so exactly one command
		// results. With no serials at all, no commands are built.
		if((winForEach.booleanValue() == false) && (tentativeSerials.length > 0)) {
			serials = new String [1];
			serials[0] = tentativeSerials[0];
		}
		else {
			serials = tentativeSerials;
		}
		
		try {
			StringBuffer cmdStr;
			
			for(int i = 0, len = serials.length; i < len; i++) {
				String serial = serials[i];
				cmdStr = new StringBuffer();
				
				for(int j = 0; j < toolPropNova.getNovaCount(); j++) {
					Nova nova = toolPropNova.getNovaAt(j);
					cmdStr.append(getCmdPart(nova, serial, isQueryNova));
				}
				
				// The data source is appended once per query command, after all of its parts.
				if(isQueryNova) {
					cmdStr.append(getDataSource());
				}
				
				cmdColl.add(cmdStr.toString());
			}
		}
		catch(NoSuchItemException nsie) {
			ClientLogger.logException(nsie);
		}
		
		return cmdColl;
	}
	
	/**
	 * Builds the command fragment for a single text, variable, field or
	 * prompt component.
	 */	
	private String getCmdPart(Nova nova, String currSerial, boolean isQueryNova) 
		throws NoSuchItemException {
		assert nova != null : "null nova!";
		assert currSerial != null : "null currSerial!";
		
		String novaType = nova.getType();
		String paramStr = null;
		
		// Text is kept exactly as written, so literal '?', '&' and '=' act as URL syntax, while
		// variable, field and prompt values are encoded.
		if(novaType.equals("text")) {
			paramStr = getText(nova);
		}
		else if(novaType.equals("variable")) {
			paramStr = urlEncode(getVar(nova));
		}
		else if(novaType.equals("field")) {
			paramStr = urlEncode(getField(nova, currSerial, false));
			
			//If this nova is part of the <query> then we need to include the
			//conversion string as well
			if(isQueryNova) {
				// A query field is followed straight away by its &CONVERSION parameter, if there
				// is one.
				paramStr += getConv(nova, currSerial);
			}
		}
		else if(novaType.equals("prompt")) {
			paramStr = urlEncode(getPrompt(nova));
		}
		else {
			ClientLogger.log(0, 
				"CgiUrlTool", "getCmdPart",
				"Unidentified component found in CGI/URL tool: {0}", 
				new Object[] {novaType});
			paramStr = "";
		}
		
		assert paramStr != null: "paramStr must not be null!";
		return paramStr;
	}
		
	/**
	 * If the field is a list, foreach is true and windowforeach is false,
	 * return the values of the field for all selected rows.
	 * Otherwise return just the value for the current serial.
	 */
	protected String getField(Nova fieldNova, String currSerial, boolean listInQuotes) 
		throws NoSuchItemException {
		assert fieldNova != null: "null fieldNova!";
		assert currSerial != null: "null currSerial!";
		
		String fieldName = convertToStr(fieldNova.getProperty("name"));
		Boolean convert = 
			Boolean.valueOf(convertToStr(fieldNova.getProperty("convert")));
		Boolean list = 
			Boolean.valueOf(convertToStr(fieldNova.getProperty("list")));
		Boolean forEach = 
			Boolean.valueOf((String)_propsMap.get("foreach"));
		Boolean winForEach = 
			Boolean.valueOf((String)_propsMap.get("windowforeach"));
		
		ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
		
		String fieldValue = "";
		
		// A list field's values for all selected rows are joined only when foreach is on and
		// windowforeach is off; in every other case the current serial's value is used.
		if( (list.booleanValue() == false) || 
			(forEach.booleanValue() == false) || 
			(winForEach.booleanValue() == true) ) {
			fieldValue = getSingleField(fieldName, currSerial, convert.booleanValue());
		}
		else {
			fieldValue = getMultipleFields(fieldName, convert.booleanValue(), 
				listInQuotes);
		}
			
		assert fieldValue != null: "null fieldValue!";
		
		return fieldValue;
	}
		
	private String urlEncode(String str) {
		assert str != null: "str must not be null!";
		String encodedStr;
		
		try {
			// UTF-8 is always supported, so the fallback to the raw string is not expected to run.
			encodedStr = URLEncoder.encode(str,"UTF-8");
		}
		catch(UnsupportedEncodingException uee) {
			ClientLogger.logException(uee);
			encodedStr = str;
		}
		
		return encodedStr;
	}
	
	protected Map getPropsMap() {
		return _propsMap;
	}
	
	//Return data source in conversion URL-compatible format
	private String getDataSource() {
		// The data source must not be null, because urlEncode asserts on null input.
		return "&datasource=" + urlEncode(_toolData.getDataSource());
	}
	
	private String getConv(Nova fieldNova, String currSerial) 
		throws NoSuchItemException {
		assert fieldNova != null: "null fieldNova!";
		assert currSerial != null: "null currSerial!";
		
		String fieldName = convertToStr(fieldNova.getProperty("name"));
		Boolean convert = 
			Boolean.valueOf(convertToStr(fieldNova.getProperty("convert")));
		Boolean list = 
			Boolean.valueOf(convertToStr(fieldNova.getProperty("list")));
		Boolean forEach = 
			Boolean.valueOf((String)_propsMap.get("foreach"));
		Boolean winForEach = 
			Boolean.valueOf((String)_propsMap.get("windowforeach"));
		
		ParamValues fieldVals = (ParamValues)_paramValsMap.get("field");
		
		String convStr = "";
		
		if( (list.booleanValue() == false) || 
			(forEach.booleanValue() == false) ||
			(winForEach.booleanValue() == true) ) {
			convStr = getSingleConv(fieldName, currSerial, convert.booleanValue());
		}
		else {
			convStr = getMultipleConvs(fieldName, convert.booleanValue());
		}
		
		return convStr;
	}
	
	/**
	 * Multiple conversions are actually single conversions on a specific field.
	 * When multiples are selected, they are comma-separated.
	 */
	private String getMultipleConvs(String fieldName, boolean convert) {
		assert fieldName != null: "null fieldName!";
		ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
		StringBuffer allConvs = new StringBuffer();
		Map convMap = getConvMap(fieldName, _toolData.getDataSource());
		
		if(convMap.size() < 1) {
			return "";
		}
		
		String [] serials = (String [])paramVals.getSerials().toArray(new String [0]);
		
		for(int i = 0, len = serials.length; i < len; i++) {
			String fieldVal = paramVals.getParamValue(fieldName, serials[i], convert);
			
			//Convert the field value to the corresponding document
			//value
			String convStr = "";
			String fieldConv = (String)convMap.get(fieldVal);
			
			if(fieldConv != null) {
				convStr = urlEncode(fieldConv);
				
				//Commas (for lists of selected conversions...)
				if(i > 0) {
					allConvs.append(urlEncode(","));
				}
				
				allConvs.append(convStr);
			}
		}
		
		if(allConvs.length() > 0) {
			// "%24" is the encoded '$'. The parameter name is added only when at least one
			// conversion was found.
			allConvs.insert(0, "&CONVERSION.%24selected_rows." + 
					urlEncode(fieldName) + "=");
		}
		
		return allConvs.toString();
	}
	
	/**
	 * Single conversions always relate to one specific field per query
	 * (implicit in the &CONVERSION call).
	 */
	private String getSingleConv(String fieldName, String currSerial, 
		boolean convert) {
			
		assert fieldName != null: "null fieldName!";
		assert currSerial != null: "null currSerial!";
		
		ParamValues paramVals = (ParamValues)_paramValsMap.get("field");
			
		String fieldValue = paramVals.getParamValue(fieldName, currSerial, convert);	
		Map convMap = getConvMap(fieldName, _toolData.getDataSource());
		
		if(convMap.size() < 1) {
			return "";
		}
		
		//Convert the field value to the corresponding document
		//value
		String fieldConv = (String)convMap.get(fieldValue);
		String convStr = "";
		
		if(fieldConv != null) {
			convStr = "&CONVERSION.%24selected_rows." + 
				urlEncode(fieldName) + "=" + urlEncode(fieldConv);
		}
		
		return convStr;
	}
	
	private Map getConvMap(String fieldName, String dataSource) {
		assert fieldName != null: "null fieldName!";
		assert dataSource != null: "null dataSource!";
		
		// SingletonManager is not imported, so it resolves within this package.
		SingletonManager singlMgr = StoreSingletonManager.getInstance();
		ConversionStore convStore = 
			(ConversionStore)singlMgr.getSingleton("convStore");
					
		Map convMap = 
			convStore.getConversionMap(fieldName, _toolData.getDataSource());
		
		// A missing map is treated as empty, so callers add no conversion parameter.
		if(convMap == null) {
			ClientLogger.log(1, 
				"CgiUrlTool",
				"getConvMap",
				"convMap is null.");
				
			convMap = new HashMap();
		}
		
		return convMap;	
	}
}
