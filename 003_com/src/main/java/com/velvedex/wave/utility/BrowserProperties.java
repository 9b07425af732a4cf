package com.velvedex.wave.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Singleton holding the preferred applet type per browser, read from browsers.prp.
 * Keys are Manufacturer/Version, eg Mozilla/4.06.
 */
public class BrowserProperties  {

	/**
	 * Built eagerly when the class loads, so browsers.prp is read once at startup.
	 */
	private BrowserProperties() {
		super();
		init();
	}
	
	static private BrowserProperties instance =  new BrowserProperties();
	
    public static BrowserProperties getInstance()
	{
		return instance;
	}

    // Define the Jar types
    public static String ZIP_CAPABLE;
    public static String JAR_CAPABLE;
    public static String JAVA_INCAPABLE;

    // Hashtables for basic and advanced browser types
     public static Hashtable basictype; 
     public static Hashtable advancedtype; 

     private   String prpfile = Utility.expandPath("browsers.prp", "%%/config/browsers.prp");

     /**
      * A missing or unreadable file is logged and leaves both tables empty, so every lookup falls
      * back to JAR_CAPABLE.
      */
     public void init() {
	// Initialize the various applet Jar types
        ZIP_CAPABLE = new String("ZIP");
        JAR_CAPABLE = new String("JAR");
        JAVA_INCAPABLE = new String("NOJAVA");

	basictype = new Hashtable();
	advancedtype = new Hashtable();

       	try {
		//Read the prp file and parse into the Hashtables
		BufferedReader in  = new BufferedReader(new FileReader(new File(prpfile)));

		while (in.ready()) {
			String line = in.readLine();
			parseProperty(line);	
		}
		
		in.close();
        }
	catch (IOException ioe) { LogFile.println("Problem loading Browser Property file "+prpfile); }
      }
     
	/**
	 * Each line is read as "basic.<browser>:<applet type>" or "advanced.<browser>:<applet type>";
	 * other prefixes are ignored. Tokens pair up in twos, so extra colons start new pairs.
	 */
	private void parseProperty(String prp) {

        StringTokenizer st1 = new StringTokenizer (prp ,":");

	// set flag for first browser in each  line - switches after every pass
	boolean browser = true;
	String browsertype = "";

	while (st1.hasMoreTokens()) {

		String tmp = st1.nextToken();
		tmp = tmp.trim();
		// Two tokens per line
		if (browser) {
			// set browser type
			browsertype = tmp;
		 	//switch flag
			browser = false;
			continue;
		}

		if (browsertype.startsWith("basic.")) {
			browsertype = browsertype.substring(6);
			Utility.debug(9,"Basic Browser Type:"+browsertype);
			basictype.put(browsertype,tmp);
		} else if (browsertype.startsWith("advanced.")) {
			browsertype = browsertype.substring(9);
			Utility.debug(9,"Advanced Browser Type:"+browsertype);
			advancedtype.put(browsertype, tmp);
		}

		//switch flag
		browser = true;
	}		     
     }
	
     public String getBasicBrowserType(HttpServletRequest req) {
      
        String useragent = getUserAgent(req);
        String browsertype = getBasicBrowserType(useragent);
        
        return browsertype;
     }

     public String getBasicBrowserType(String useragent) {
      
         // Keeps everything up to one character past the first "/", e.g. "Mozilla/4.06 ..." gives
         // "Mozilla/4".
         String browsertype =  useragent.substring( 0 , useragent.indexOf("/")+2);
         Utility.debug(9,"BasicBrowserType is "+browsertype);
         return browsertype;
     }
     
     
     public String getUserAgent(HttpServletRequest req) {

         String useragent = req.getHeader("User-Agent");
         Utility.debug(9,"getUserAgent:UserAgent is "+useragent);
         return useragent;
     }
    
     public String getAdvBrowserType(HttpServletRequest req)
     {
      
        String useragent = getUserAgent(req);
        String browsertype = getAdvBrowserType(useragent);
      
        return browsertype;
     }

     /**
      * Uses the full "Type/Version" when the advanced table knows it, otherwise "Type/Major" if
      * the basic table knows that; failing both the full string is returned.
      */
     public String getAdvBrowserType(String useragent) {
      
        BrowserInfo bi = new BrowserInfo(useragent);

	// check adv list
        String browsertype = bi.getType()+"/"+bi.getVersion();

	//look in hash table for specific version
	// if not found try using the MAJOR part only
        if (!(advancedtype.containsKey(browsertype))) {
		if(basictype.containsKey(bi.getType()+"/"+bi.getMajor())) 
                	browsertype = bi.getType()+"/"+bi.getMajor();
		
	}
         
        Utility.debug(9,"Using Browser type:"+browsertype);
        return browsertype;
                
    }

    /**
     * Advanced entries win over basic ones; an unknown type defaults to JAR_CAPABLE.
     */
    public String getAppletType(String browsertype) {
      
        // check for a match in the adv list
        if ( 	advancedtype.containsKey(browsertype) )
                return (String)advancedtype.get(browsertype);
       
	// check for a match in the basic list
        else if ( basictype.containsKey(browsertype) )
             	return (String)basictype.get(browsertype);
	else
	     	return JAR_CAPABLE;
     }

}
