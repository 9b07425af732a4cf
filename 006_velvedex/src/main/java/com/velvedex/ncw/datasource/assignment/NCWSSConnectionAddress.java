/*
 * Wraps a single server key as a connection address; setKey rejects null, and two addresses match
 * when their keys are equal.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * <p>Description: This class is used to store the server key. </p>
 */
public class NCWSSConnectionAddress extends NCWConnectionAddress
{
    private String key = null;

    public String toString()
    {
        return "NCWSSConnectionAddress("
            + "server-key:" + getKey()
            + ")";
    }

    public boolean equals(NCWConnectionAddress address)
    {
        if (!(address instanceof NCWSSConnectionAddress))
        {
            return false;
        }

        // getKey() is dereferenced here, so setKey must have been called on this side. A null
        // argument fails the instanceof test and gives false.
        return getKey().equals( ( (NCWSSConnectionAddress) address).getKey());
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String serverKey) throws NCWDataSourceException
    {
        if (serverKey == null)
        {
            throw new NCWDataSourceException("NCWConnectionAddress.setKey(): key is null");
        }

        key = serverKey;
    }
}
