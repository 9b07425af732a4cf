package com.velvedex.ncw.datasource.assignment;

/**
 * The address of the server(s) a connection session is assigned to.
 */
public abstract class NCWConnectionAddress
{
    /**
     * The key of the one server addressed; null here, where an address has no single key.
     */
    public String getKey()
    {
        return null;
    }

    public abstract boolean equals(NCWConnectionAddress address);
}
