package com.velvedex.ncw.utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords sent to a datasource whose credentials are marked as encrypted.
 */
public class NCWCrypt
{
    protected static final byte[] KEY = "ncw.datasource.k".getBytes();

    /**
     * AES encryption of the UTF-8 bytes of the text, given as lower case hex; null stays null.
     */
    public static String mcrypt(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < bytes.length; i++)
            {
                hex.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("AES is not available: " + e);
        }
    }
}
