/*
 * Writes a Nova as WAVE data text through a fresh WAVEDataStorer on each call.
 */
package com.velvedex.ncoweb.nova;

public class Storer
{
    public String storeString(Nova nova) throws UnknownFormatException
    {
        return new WAVEDataStorer().storeString(nova);
    }
}
