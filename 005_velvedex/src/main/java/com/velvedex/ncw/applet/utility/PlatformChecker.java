package com.velvedex.ncw.applet.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks for supported platforms and converts them to generic names. An
 * implementation must not assume that any properties are set, so needs to
 * account for the fact that it may be run on the client or server.
 */
public class PlatformChecker {

  public final static String WINDOWS = "Windows";

  public final static String SOLARIS = "Solaris";

  public final static String HPUX = "HPUX";

  public final static String AIX = "AIX";

  public final static String LINUX = "Linux";

  private final static String WIN_2003 = "Windows 2003";

  private final static String WIN_XP = "Windows XP";

  private final static String WIN_2K = "Windows 2000";

  private final static String WIN_NT = "Windows NT";

  private final static String SOLARIS_26 = "Solaris";

  private final static String SOLARIS_7 = "SunOS";

  private final static String SOLARIS_8 = "SunOS";

  private final static String HPUX_11 = "HP-UX";

  private final static String AIX_43 = "AIX";

  private final static String REDHAT_63 = "";

  private final static String REDHAT_62 = "Linux";

  private final static String REDHAT_61 = "";

  private final static String REDHAT_60 = "";

  /**
   * The map and list are static but are filled by the constructor, so they stay empty until
   * getInstance has run once.
   */
  private final static Map PLATFORM_MAP = new HashMap();

  private final static Collection GENERIC_PLATFORM_LIST = new ArrayList();

  private static PlatformChecker _instance;

  /**
   * Several specific names map to one key, so later puts overwrite; "SunOS" and the empty string
   * each hold a single entry.
   */
  private PlatformChecker() {
    PLATFORM_MAP.put(WIN_2003, WINDOWS);
    PLATFORM_MAP.put(WIN_XP, WINDOWS);
    PLATFORM_MAP.put(WIN_2K, WINDOWS);
    PLATFORM_MAP.put(WIN_NT, WINDOWS);
    PLATFORM_MAP.put(SOLARIS_26, SOLARIS);
    PLATFORM_MAP.put(SOLARIS_7, SOLARIS);
    PLATFORM_MAP.put(SOLARIS_8, SOLARIS);
    PLATFORM_MAP.put(HPUX_11, HPUX);
    PLATFORM_MAP.put(AIX_43, AIX);
    PLATFORM_MAP.put(REDHAT_63, LINUX);
    PLATFORM_MAP.put(REDHAT_62, LINUX);
    PLATFORM_MAP.put(REDHAT_61, LINUX);
    PLATFORM_MAP.put(REDHAT_60, LINUX);

    GENERIC_PLATFORM_LIST.add(WINDOWS);
    GENERIC_PLATFORM_LIST.add(SOLARIS);
    GENERIC_PLATFORM_LIST.add(HPUX);
    GENERIC_PLATFORM_LIST.add(AIX);
    GENERIC_PLATFORM_LIST.add(LINUX);
  }

  /**
   * Lazy creation is unsynchronized; two threads calling at once could each run the constructor,
   * repeating the puts into the shared collections.
   */
  public static PlatformChecker getInstance() {
    if(_instance == null) {
      _instance = new PlatformChecker();
    }
    return _instance;
  }

  /**
	 * Returns the value of the <CODE>os.name</CODE> property for the current
   * machine it's executing on - for example <CODE>Windows XP</CODE>.
   * 
	 */
  public String getLocalPlatform() {
    return System.getProperty("os.name");
  }

  /**
	 * Converts a specific platform name into a generic one - for example,
	 * converts <CODE>Windows XP</CODE> into <CODE>Windows</CODE>, and
	 * <CODE>Solaris</CODE> into <CODE>Solaris</CODE>.
   * 
	 */
  public String convertToGenericPlatform(String platform) {
    // Returns null for any name not in the map, including null.
    return (String) PLATFORM_MAP.get(platform);
  }

  /**
	 * Returns true if the supplied generic platform name is supported for our
	 * product.  Specific OS versions are not checked here, so if
	 * <CODE>Windows</CODE> is supported, then any version of it will be, for
	 * example.
   * 
	 */
  public boolean genericPlatformIsSupported(String platform) {
    // The assertion only runs when assertions are enabled; otherwise a null platform just returns
    // false.
    assert platform != null : "platform must not be null!";
    return (GENERIC_PLATFORM_LIST.contains(platform));
  }
}
