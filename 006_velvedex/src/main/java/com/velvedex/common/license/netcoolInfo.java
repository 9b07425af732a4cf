/*
 * Describes one licensing vendor to the licensing library by overriding VendorInfo: a fixed vendor
 * name, a public key picked by key type, seed and key arrays, and a default strength.
 */
package com.velvedex.common.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class netcoolInfo
     extends VendorInfo implements FlexlmConstants
{
  public netcoolInfo() throws FlexlmException
  {
  }

  public String getVendorName()
  {
    return "netcool";
  }

  public PublicKey getPublicKey(int keyType)
  {

    // Key types 2, 3 and 4 each map to their own key string, built together with the name from
    // getVendorName; any other type, such as 1 or 5, gets null.
    switch(keyType)
    {
    case 2:
      return new FlexlmPublicKey(getVendorName(), "719C97D1468E776B022D0C1FE7139558");
    case 3:
      return new FlexlmPublicKey(getVendorName(), "709E5A20729C204F9BC7D97A8DFC2D279A600EDE8398");
    case 4:
      return new FlexlmPublicKey(getVendorName(), "71EE9A0697420CFD1588D5BA773B95F00C8D15EEDCA783ED88927A562E51E4");
    default:
      return null;
    }
  }

  public int[] getEncryptionSeeds()
  {
    return new int[]
      {
      0x00000000, 0x00000000};
  }

  public int[] getVendorKeys()
  {
    return new int[]
      {
      0x00000000, 0x00000000, 0x00000000, 0x00000000};
  }

  public int[] getCroKeys()
  {
    return new int[]
      {
      0x00000000, 0x00000000};
  }

  public int getDefaultStrength()
  {
    return 2;
  }
}
