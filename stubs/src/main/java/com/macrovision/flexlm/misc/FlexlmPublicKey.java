// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses.
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A vendor's public key, given as hexadecimal digits.
 */
public class FlexlmPublicKey implements PublicKey
{
    private final String _vendor;
    private final String _hex;

    public FlexlmPublicKey(String vendor, String hex)
    {
        _vendor = vendor;
        _hex = hex;
    }

    public String getAlgorithm()
    {
        return _vendor;
    }

    public String getFormat()
    {
        return "HEX";
    }

    public byte[] getEncoded()
    {
        byte[] b = new BigInteger("01" + _hex, 16).toByteArray();
        byte[] key = new byte[_hex.length() / 2];
        System.arraycopy(b, b.length - key.length, key, 0, key.length);
        return key;
    }
}
