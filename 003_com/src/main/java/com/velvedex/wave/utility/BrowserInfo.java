package com.velvedex.wave.utility;

/**
 * Extracts the browser type and version from a user agent string.
 */
public class BrowserInfo {
    public BrowserInfo() {

       // instantiate Browser with default type
        type = "default";
        version = "1.0";
        major = "1";
        minor = "0";
    }

    /**
     * Checks MSIE before Opera and HotJava before the Mozilla prefix, since these agents can also
     * contain or begin with the later markers.
     */
    public BrowserInfo( String useragent ) { 

	int msieIndex = useragent.indexOf("MSIE");
	int operaIndex = useragent.indexOf("Opera");
	int hotjavaIndex = useragent.indexOf("HotJava");

	if( msieIndex != -1 ) { //found MSIE
		// version is the text between "MSIE" and the next ";"

		version = useragent.substring(msieIndex + 4 ,useragent.indexOf(";",msieIndex) );

		version = version.trim();
		Utility.debug(9,"Found MSIE - version:"+version);
		type = "MSIE";
	}
	else if( operaIndex != -1) { //we've found Opera

		// Opera version runs from after "Opera" up to the first space following a dot.
		version = useragent.substring( operaIndex + 5, useragent.indexOf(" ",useragent.indexOf(".",operaIndex) ));

		version = version.trim();
		Utility.debug(9,"Found Opera - version:"+version);		
		type = "Opera";
	}
	else if (hotjavaIndex != -1) { //found Hotjava

		// HotJava version runs from after "HotJava/" to the next "/".
		version = useragent.substring( hotjavaIndex + 8, useragent.indexOf("/",useragent.indexOf("/",hotjavaIndex) +1 ));
		version = version.trim();
		Utility.debug(9,"Found Hotjava - version:"+version);
		type = "HotJava";
	}
	else if (useragent.startsWith("Mozilla")) {
			
		// Skips "Mozilla/" and takes text up to the first space, e.g. "4.06".
		version = useragent.substring(8 , useragent.indexOf(" ",8) );

		Utility.debug(9,"Found Netscape - version:"+version);
		type = "Mozilla";
	}
	else { // unrecognised agent: use the same defaults as the no-argument constructor
		type = "default";
		version = "1.0";
	}
	// Major is the first character and minor everything after the separator, e.g. "4.56" gives "4"
	// and "56". An unrecognised agent uses the default version "1.0".
	major = version.substring(0,1);
	minor = version.substring(2);
	
	Utility.debug(9,"AdvBrowser Type is "+type);
	Utility.debug(9,"AdvBrowser Version is "+version);
	Utility.debug(9,"AdvBrowser Major is "+major);
	Utility.debug(9,"AdvBrowser Minor is "+minor);

    }

    // return type of Browser eg Mozilla
    public String getType() { return type; }

    // return version eg 4.56
    public String getVersion() { return version; }

    // return major version in a decimal string eg 4
    public String getMajor() { return major; }

    // return minor version in a decimal string eg 56
    public String getMinor() { return minor; }

    private String type;
    private String version;
    private String major;
    private String minor;

}
