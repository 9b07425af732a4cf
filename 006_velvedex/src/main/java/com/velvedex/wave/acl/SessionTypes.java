/*
 * Defines the two licence features and the integer session-type codes; classes such as
 * LicenceQueueItem and LicenceReturnQueue implement the interface so they can use the codes
 * unqualified.
 */
package com.velvedex.wave.acl;

import com.velvedex.licence.Feature;

public interface SessionTypes
{
   public static Feature READ_ONLY = new WebtopLicenceFeature("cro_webtop_ro");
   public static Feature DESKTOP = new WebtopLicenceFeature("cro_webtop_dt");

   public static final int READ_ONLY_SESSION = 2;
   public static final int DESKTOP_SESSION   = 3;
   public static final int NO_SESSION        = 0;
}
