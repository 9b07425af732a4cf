package com.velvedex.ncw.applet.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to check current platform is supported by the NCW.
 */
public class PlatformChecker {

  public static final String WINDOWS = "Windows";
  public static final String SOLARIS = "Solaris";
  public static final String HPUX = "HPUX";
  public static final String AIX = "AIX";
  public static final String LINUX = "Linux";

  private static final String WIN_XP = "Windows XP";
  private static final String WIN_2K = "Windows 2000";
  private static final String WIN_NT = "Windows NT";
  /**
   * Several platform names repeat the same string, so later puts overwrite earlier ones as a
   * single map key.
   */
  private static final String SOLARIS_26 = "Solaris";
  private static final String SOLARIS_7 = "SunOS";
  private static final String SOLARIS_8 = "SunOS";
  private static final String HPUX_11 = "HP-UX";
  private static final String AIX_43 = "AIX";
  /**
   * These empty names all become one empty-string key mapping to Linux.
   */
  private static final String REDHAT_63 = "";
  private static final String REDHAT_62 = "Linux";
  private static final String REDHAT_61 = "";
  private static final String REDHAT_60 = "";

  private static final Map PLATFORM_MAP = new HashMap();
  private static final Collection GENERIC_PLATFORM_LIST = new ArrayList();

  private static PlatformChecker _instance;

  /**
   * Fills the static tables, so building a second instance would put the same entries again;
   * getInstance keeps that to one.
   */
  private PlatformChecker() {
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
   * Access the singleton instance.
   * @return PlatformChecker
   */
  public static PlatformChecker getInstance() {
    // Not synchronized, so two threads calling at once may each create an instance.
    if (_instance == null)
      _instance = new PlatformChecker();

    return _instance;
  }

  /**
   * Get the current platform running the NCW.
   * @return String
   */
  public String getLocalPlatform() {
    // The raw OS name, which can be null if the property is unset; pass it through
    // convertToGenericPlatform before checking support.
    return System.getProperty("os.name");
  }

  /**
   * Converts the specified platform into a generic known platform name, or null if no match found
   * @param platform
   * @return String
   */
  public String convertToGenericPlatform(String platform) {
    // Exact, case-sensitive match, so names with extra version text, such as "Windows Vista",
    // return null.
    return (String) PLATFORM_MAP.get(platform);
  }

  /**
   * Checks whether the specified platform is supported.
   * @param platform
   * @return boolean
   */
  public boolean genericPlatformIsSupported(final String platform) {
    // Only enforced when assertions are enabled; otherwise a null just returns false.
    assert platform != null : "platform must not be null!";
    return GENERIC_PLATFORM_LIST.contains(platform);
  }
}
