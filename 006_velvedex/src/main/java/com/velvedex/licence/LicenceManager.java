package com.velvedex.licence;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;
import com.macrovision.flexlm.License;
import com.velvedex.common.license.FlexLicenseServer;
import com.velvedex.common.license.FlexLicenseServerIfc;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages Licences for NCW.
 */
public final class LicenceManager implements HeartbeatListener {
	
	/**
	 * Checking out this code stores the result as the server licence instead of adding it to a
	 * per-feature list.
	 */
	public static final String SERVER_FEATURE_CODE = "cro_webtop";
	public static final String RO_FEATURE_CODE = "cro_webtop_ro";
	public static final String DT_FEATURE_CODE = "cro_webtop_dt";
	public static final String OS_CON_FEATURE_CODE = "cro_ncw_os_con";

	/**
   * Error message, used when the server license cannot be checked out.
   */
	public static final String ERROR_SERVER_CHECKOUT = "Unable to checkout server license ( \"" 
		+ SERVER_FEATURE_CODE + "\" ), exiting";
    
    /**
     * Error message, used when too many feature licences are attempted to be
     * checked out.
     */
    public static final String ERROR_CHECKOUT = "Attempted to check out too many licenses for ";

    /**
     * Error message, used when license server is null.
     */
    public static final String LICENSE_SERVER_UNAVAILABLE = "License server is not available";
    
    /**
     * Error message, used when a license is invalid on returning.
     */
    public static final String ERROR_CHECK_IN_LICENSE = "Unable to return {0} license to license server";
    
    /**
     * Error message, used when max license nubmers is less than zero
     */
    public static final String MAX_LICENSE_NUMBER_LESS_THAN_ZERO = "Invalid number of {0} licenses found ( {1} < 0 ), exiting";

    /**
     * Error message, used when max license nubmers is greater than total number
     */
    public static final String MAX_LICENSE_NUMBER_GREATER_THAN_TOTAL = "Invalid number of {0} licenses found ( {1} > total {0} licenses in license server ), exiting";
    
    /**
     * Error message, used when max license nubmers is not number
     */
    public static final String MAX_LICENSE_NUMBER_NOT_NUMBER = "Invalid number of {0} licenses found ( {1} is not a number ), exiting";
    
	/**
   * Message arguments: read only feature code and its property key
   */
	private Object argsRO[] = new Object[] { RO_FEATURE_CODE, "maxusers.ro"};
    
    /**
     * Message arguments: designer feature code and its property key
     */
	private Object argsDT[] = new Object[] { DT_FEATURE_CODE, "maxusers.dt"};
    
    /**
     * Message arguments: os connect feature code and its property key
     */
	private Object argsOS[] = new Object[] { OS_CON_FEATURE_CODE, "maxconnect.os"};
    
    private int MAX_RO_USERS;
    private int MAX_DT_USERS;
    private int MAX_OS_CON;

	/**
	 * Key for reading max read only users option to start server with
	 */
	public static final String MAX_USERS_RO = "maxusers.ro";

	/**
	 * Key for reading max designer users option to start server with
	 */
	public static final String MAX_USERS_DT = "maxusers.dt";

	/**
	 * Key for reading max os connnect option to start server with
	 */
	public static final String MAX_CONNECT_OS = "maxconnect.os";

    /**
     * The license server to be used and for all accesses to the Flexlm method
     * calls.
     */
    private FlexLicenseServerIfc licenseServer = null;
    
    /**
     * Upper bound on the license.retrys property; the string twin is the default fed to parsing.
     */
    private static final int MAX_RETRIES = 288;
    private static final String MAX_RETRIES_STRING = "288";
    private static final int MIN_RETRIES = 2;
    private int maxRetrys = MAX_RETRIES;
    
    /**
     * Heartbeat interval bounds for license.hbInterval; values outside 30 to 300 are clamped.
     */
    private static final int MAX_HB_INTERVAL = 300;
    private static final String MAX_HB_INTERVAL_STRING = "300";
    private static final int MIN_HB_INTERVAL = 30;
    private int hbInterval = MAX_HB_INTERVAL;

    /**
     * Retry interval bounds for license.retryInterval; values outside 30 to 300 are clamped.
     */
    private static final int MAX_RETRY_INTERVAL = 300;
    private static final String MAX_RETRY_INTERVAL_STRING = "300";
    private static final int MIN_RETRY_INTERVAL = 30;
    private int retryInterval = MAX_RETRY_INTERVAL;
    
	/**
	 * The path/file name of the server licence to user.
	 */
    private String licenseFile;

    /**
     * Holder reference for the singleton LicenceManager instance.
     */
    private static LicenceManager instance;    
   
	/** The version of the licence to check out of the Licence Server */
    private String licenceVersion = Identity.getLicenceVersion();

	/**
	 * The base Webtop License - used to make sure a Webtop is allowed to run at
	 * all.
	 */
    private License serverLicence = null;

 	/**
 	 * Keys currently checked out per feature. Without blocking they hold License objects; with
 	 * blocking they hold Integer counters.
 	 */
 	private List osConLicenseList = new LinkedList();
 	private List roLicenseList = new LinkedList();
 	private List dtLicenseList = new LinkedList();
    /**
     * Next counter key handed out in blocking mode, shared across all three features so keys are
     * unique, e.g. 1, 2, 3 regardless of feature.
     */
    private int _licenceCount = 1;

   /**
    * When "true", checkouts are counted locally against the maxusers limits instead of being taken
    * from the licence server each time.
    */
   private String blockCheckout = "false";

    /**
     * Singleton method to initialise the LicenceManager;
     *
     */
    public static void init(String date) {
        // Only the first call creates the instance; the date of later calls is ignored. Every
        // static accessor below fails with NullPointerException if init was never called.
        if (instance == null)
            instance = new LicenceManager(date);
    }

    /**
     * Checkout a licence of a particular feature.
     *
     * @param feature The feature to check out.
     * @return Object The licence held, or null if it could not be obtained
     */
    public static final Object checkOut(Feature feature) {
        return instance.checkOutLicence(feature.getFeatureCode());
    }

    /**
     * Checkin the key of a licence.
     *
     * @param key The licence key
     */
    public static final void checkIn(Object key) {
        instance.checkInLicence(key);
    }

    /**
     * Given a licence key, return the status of the licence.
     *
     * @return boolean True if the licence is still OK
     */
    public static final boolean licenceIsOkay(Object licKey) {
        return instance.licenceStatus(licKey);
    }
    
    /**
     * Returns the max number of licenses there is in the system
     * @param feature one of com.velvedex.licence.LicenceManager.RO_FEATURE_CODE, com.velvedex.licence.LicenceManager.DT_FEATURE_CODE or com.velvedex.licence.LicenceManager.OS_CON_FEATURE_CODE
     * @return 0 if the license server is not available.
     */ 
    public static final int getTotalLicenses(String feature) {
    	return instance.getTotalNumLicenses(feature);
        
    }
    
    /**
     * Returns the max number of licenses which is not used
     * @param feature one of com.velvedex.licence.LicenceManager.RO_FEATURE_CODE, com.velvedex.licence.LicenceManager.DT_FEATURE_CODE or com.velvedex.licence.LicenceManager.OS_CON_FEATURE_CODE
     * @return 0 if the license server is not available.
     */ 
    public static final int getLeftLicenses(String feature) {
    	return instance.getLeftNumLicenses(feature);
        
    }

	/**
	 * Constructor.
	 */
	private LicenceManager(String date) {
        // Defaults to the host named by the value shown when the property is not set.
        licenseFile = System.getProperty("license.file", "@omnihost");
        // Overrides the version taken from Identity, so the date passed to init decides which
        // licence version is requested.
        licenceVersion = date;
        
        // check correctness of the system properties specifying retry/hb parameters.
        // if NaN, set to min, if < min, set to min, if > max, set to max
        
        try {
        	// Zero or negative becomes MIN_RETRIES, above 288 becomes 288, e.g. 0 gives 2 and 500
        	// gives 288; positive values below 2, such as 1, are kept.
        	maxRetrys = Integer.parseInt(System.getProperty("license.retrys", MAX_RETRIES_STRING));
        	maxRetrys = (maxRetrys > 0 ? maxRetrys : MIN_RETRIES);
        	maxRetrys = (maxRetrys > MAX_RETRIES ? MAX_RETRIES : maxRetrys);
        } catch (NumberFormatException nfe) {
        	// A non-numeric value falls back to the minimum, not the default.
        	maxRetrys = MIN_RETRIES;        	
        }
        

        try {
        	hbInterval = Integer.parseInt(System.getProperty("license.hbInterval", MAX_HB_INTERVAL_STRING));
        	// Values under 30 are raised to 30, values over 300 lowered to 300, e.g. 10 gives 30.
        	hbInterval = (hbInterval >= MIN_HB_INTERVAL ? hbInterval : MIN_HB_INTERVAL);
        	hbInterval = (hbInterval > MAX_HB_INTERVAL ? MAX_HB_INTERVAL : hbInterval);
        } catch (NumberFormatException nfe) {
        	hbInterval = MIN_HB_INTERVAL;        	
        }

        try {
        	retryInterval = Integer.parseInt(System.getProperty("license.retryInterval", MAX_RETRY_INTERVAL_STRING));
        	retryInterval = (retryInterval >= MIN_RETRY_INTERVAL ? retryInterval : MIN_RETRY_INTERVAL);
        	retryInterval = (retryInterval > MAX_RETRY_INTERVAL ? MAX_RETRY_INTERVAL : retryInterval);
        } catch (NumberFormatException nfe) {
        	retryInterval = MIN_RETRY_INTERVAL;        	
        }

        
        // The server is built only after all three timing values are clamped, since they are
        // passed to its constructor.
        if (licenseServer == null) {
            licenseServer = new FlexLicenseServer(licenseFile, this, LogFile.getWriter(), 
            											hbInterval, retryInterval, maxRetrys);
        }

	    // Any value other than exactly "true" leaves the normal server-backed checkout path in
	    // effect.
	    blockCheckout = System.getProperty("license.blockCheckout","false");
        if("true".equals(blockCheckout))
        {
            try {
                // Limits default to 0 for read-only and designer, so those features can never be
                // checked out in blocking mode unless set; OS connect defaults to 1.
                MAX_RO_USERS = Integer.parseInt(System.getProperty("maxusers.ro", "0"));
                // Negative or non-numeric limits stop the process at startup instead of running
                // with an unusable limit.
                if (MAX_RO_USERS < 0) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_LESS_THAN_ZERO, argsRO));
                    System.exit(1);
                }
            } catch (NumberFormatException nfe) {
                LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_NOT_NUMBER, argsRO));
                System.exit(1);
            }

            try {
                MAX_DT_USERS = Integer.parseInt(System.getProperty("maxusers.dt", "0"));
                if (MAX_DT_USERS < 0) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_LESS_THAN_ZERO, argsDT));
                    System.exit(1);
                }
            } catch (NumberFormatException nfe) {
                LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_NOT_NUMBER, argsDT));
                System.exit(1);
            }

            try {
                MAX_OS_CON = Integer.parseInt( System.getProperty("maxconnect.os", "1"));
                if (MAX_OS_CON < 0) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_LESS_THAN_ZERO, argsOS));
                    System.exit(1);
                }
            } catch (NumberFormatException nfe) {
                LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_NOT_NUMBER, argsOS));
                System.exit(1);
            }

            License license = null;
            if (licenseServer == null) {
                LogFile.println(LICENSE_SERVER_UNAVAILABLE);
            } else {
            // Takes the whole configured quantity from the server once at startup; a null result
            // means the server cannot supply that many, and the process exits.
            if (MAX_DT_USERS > 0) {
                // check max designer
                license = licenseServer.getLicense(DT_FEATURE_CODE, licenceVersion, MAX_DT_USERS);
                if (license == null) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_GREATER_THAN_TOTAL, argsDT));
                    System.exit(1);
                }
            }
            if (MAX_RO_USERS > 0) {
                // check max read only
                license = licenseServer.getLicense(RO_FEATURE_CODE, licenceVersion, MAX_RO_USERS);
                if (license == null) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_GREATER_THAN_TOTAL, argsRO));
                    System.exit(1);
                }
            }
            if (MAX_OS_CON > 0) {
                // check max os connect
                license = licenseServer.getLicense(OS_CON_FEATURE_CODE, licenceVersion, MAX_OS_CON);

                if (license == null) {
                    LogFile.println(MessageFormat.format(MAX_LICENSE_NUMBER_GREATER_THAN_TOTAL, argsOS));
                    System.exit(1);
                }
            }
          }
         }
    }

	/**
	 * In blocking mode the configured limit is reported for the three known features; other codes
	 * fall through to the server.
	 */
	private synchronized int getTotalNumLicenses(String feature){
    if("true".equals(blockCheckout))
    {
        if ( RO_FEATURE_CODE.equals(feature))
            return MAX_RO_USERS;
        if ( DT_FEATURE_CODE.equals(feature))
            return MAX_DT_USERS;
        if ( OS_CON_FEATURE_CODE.equals(feature))
            return MAX_OS_CON;
    }
    
        if (licenseServer == null) {
			LogFile.println(LICENSE_SERVER_UNAVAILABLE);
			return 0;
		}
		return licenseServer.getTotalNumLicenses(feature, licenceVersion);
	}
	
	/**
	 * Blocking mode computes what is left from the local lists, e.g. limit 5 with 3 held gives 2.
	 */
	private synchronized int getLeftNumLicenses(String feature) {
    if("true".equals(blockCheckout))
    {
        if ( RO_FEATURE_CODE.equals(feature))
            return MAX_RO_USERS - roLicenseList.size();
        if ( DT_FEATURE_CODE.equals(feature))
            return MAX_DT_USERS - dtLicenseList.size();
        if ( OS_CON_FEATURE_CODE.equals(feature)) {
            return MAX_OS_CON - osConLicenseList.size();
        }
    }
        if (licenseServer == null) {
			LogFile.println(LICENSE_SERVER_UNAVAILABLE);
			return 0;
		}
		return licenseServer.getNumLicensesLeft(feature, licenceVersion);
	}

    /**
     * For a particular feature, check out a license.
     * @param feature The feature to have a licence checked out for.
     * @return The Object representing the checked out licence.
     */
    private synchronized Object checkOutLicence(String feature) {
        // Checked before any feature logic, so even blocking-mode checkouts need a server instance
        // to exist.
        if (licenseServer == null) {
			LogFile.println(LICENSE_SERVER_UNAVAILABLE);
			return null;
		}

		// The server licence bypasses counting and the per-feature lists; each call replaces the
		// stored reference.
		if (SERVER_FEATURE_CODE.equals(feature)) {
			// A feature of "cro_webtop" is the default server feature
			serverLicence = licenseServer.getLicense(feature, this.licenceVersion);
            return serverLicence;
        }
        Object o = null;
        // Without blocking, the server's remaining count is checked first so a feature with none
        // left returns null without a checkout attempt.
        if("false".equals(blockCheckout)){
        if (noLicenceLeft(feature))
            return null;

        o = (Object) licenseServer.getLicense(feature, this.licenceVersion);
        }

        // Without blocking the server result is added even when null; with blocking a key is
        // issued only while the local count is below the limit.
        if ( DT_FEATURE_CODE.equals(feature)) {
                if("false".equals(blockCheckout)){
                    dtLicenseList.add((License)o);
                }
                else {
                     if (dtLicenseList.size() < MAX_DT_USERS) {
                        o = new Integer(_licenceCount++);
                        dtLicenseList.add(o);
                     }
                }
        } else
        if ( RO_FEATURE_CODE.equals(feature)) {
                if("false".equals(blockCheckout)){
                    roLicenseList.add((License)o);
                } else {
                     if (roLicenseList.size() < MAX_RO_USERS) {
                        o = new Integer(_licenceCount++);
                        roLicenseList.add(o);
                     }
                }
        } else
        if ( OS_CON_FEATURE_CODE.equals(feature)) {
                if("false".equals(blockCheckout)){
                    osConLicenseList.add((License)o);
                }
                else {
                   if (osConLicenseList.size() < MAX_OS_CON) {
                        o = new Integer(_licenceCount++);
                        osConLicenseList.add(o);
                     }
                }
        }
        // Null here covers both a failed server checkout and a full local limit.
        if (o == null) {
            LogFile.println(ERROR_CHECKOUT + feature);
        }
        return o;
    }

    /**
     * Logs the over-checkout message and reports true when the server has zero or fewer left.
     */
    private boolean noLicenceLeft(String feature) {
        int leftLicenses = licenseServer.getNumLicensesLeft(feature, this.licenceVersion);
        if(leftLicenses > 0 ) return false;
        LogFile.println(ERROR_CHECKOUT + feature);
        return true;
    }

    /**
     * Checkin the particular Licence, based on the key passed in.
     *
     * @param licKey The licence key to be checked in.
     */
    private synchronized void checkInLicence(Object licKey ) {
        // A null key is only logged; processing continues and matches no list unless null was
        // stored at checkout.
        if ( null == licKey)
            LogFile.println("WARNING LicenceManager.checkInLicence(): Null license being checked in");

		// In blocking mode keys are only removed from local lists, so a missing server does not
		// stop check-in.
		if (("false".equals(blockCheckout))&&(licenseServer == null))
        {
			LogFile.println(LICENSE_SERVER_UNAVAILABLE);
			return;
		}
        // The first list containing the key decides the feature; removal runs before the return
        // call, so a failed server return still leaves the key removed locally.
        if ( roLicenseList.contains(licKey) ) {
                if("false".equals(blockCheckout)){
                    if (! (roLicenseList.remove(licKey) && licenseServer.returnLicense((License)licKey) ))
                    {
                        Object args[] = new Object[] { RO_FEATURE_CODE };
                        LogFile.println(MessageFormat.format(ERROR_CHECK_IN_LICENSE, args));
                    }
                }
                else roLicenseList.remove(licKey);
        } else
        if ( dtLicenseList.contains(licKey) ) {
                if("false".equals(blockCheckout)){
                    if (!(dtLicenseList.remove(licKey) && licenseServer.returnLicense((License)licKey) ))
                    {
                        Object args[] = new Object[] { DT_FEATURE_CODE };
                        LogFile.println(MessageFormat.format(ERROR_CHECK_IN_LICENSE, args));
                    }
                }
                else dtLicenseList.remove(licKey);
        } else
        if ( osConLicenseList.contains(licKey) ) {
                if("false".equals(blockCheckout)){
                    if (!(osConLicenseList.remove(licKey) && licenseServer.returnLicense((License)licKey) ))
                    {
                        Object args[] = new Object[] { OS_CON_FEATURE_CODE };
                        LogFile.println(MessageFormat.format(ERROR_CHECK_IN_LICENSE, args));
                    }
                }
                else osConLicenseList.remove(licKey);
        }
    }

    /**
     * Retrieve the status of a license, based on a supplied Licence Key.
     *
     * @param licKey The Feature Licence Key to check the status of
     * @return boolean Return true if the Feature is licensed.
     */
    private synchronized boolean licenceStatus(Object licKey) {
		if (licenseServer == null) {
			LogFile.println(LICENSE_SERVER_UNAVAILABLE);
			return false;
		}
        // Blocking-mode keys are local counters, so any key is treated as valid once the server
        // exists.
        if("true".equals(blockCheckout)) return true;

        // Only keys this manager issued are checked; an unknown key is reported as not licensed.
        if (roLicenseList.contains(licKey))
        {
            return licenseServer.isLicensed( RO_FEATURE_CODE );
        } else
        if (dtLicenseList.contains(licKey))
        {
            return licenseServer.isLicensed( DT_FEATURE_CODE );
        } else
        if (osConLicenseList.contains(licKey))
        {
            return licenseServer.isLicensed( OS_CON_FEATURE_CODE );
        }
        return false;
    }



    ///////////////////////////////////////////////////////////////////////////
    // HEARTBEAT LISTENER METHODS (3)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @param event The heartbeat event
     */
	public void reconnectSucceeded(HeartbeatEvent event) {
        // The returned licence is not used; only the feature name is logged.
        event.getLicense();
        LogFile.println("LicenceManager: Reconnect succeeded by for License of feature "
            + event.getFeature().getName());
	}

    /**
     * @param event The heartbeat event
     */
	public void reconnectAttempted(HeartbeatEvent event) {
        event.getLicense();
        LogFile.println("LicenceManager: Reconnect attempted for License of feature "
            + event.getFeature().getName());
	}

    /**
     * @param event The heartbeat event
     */
	public void reconnectFailed(HeartbeatEvent event) {
        // A failed reconnect after the configured retries stops the whole process.
        event.getLicense();
        LogFile.println("LicenceManager: Reconnect failed by for License of feature "
            + event.getFeature().getName());
        LogFile.println("Shutting down Webtop Server!!");
		System.exit(1);
	}  
}
