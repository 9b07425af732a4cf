/*
 * Holds the pair of server keys, one for writes and one for reads, that records where a session is
 * assigned. The round-robin assigner builds one of these for each assignment and later reads the
 * read key back to reuse that server.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.wave.utility.Utility;

/**
 * <p>Description: This class stores a NCWMSDConnection address. It is used to
 * build unique keys for a read/write server combination.</p>
 *
 * @see com.velvedex.ncw.datasource.assignment.NCWSimpleRoundRobinAssigninator
 */
class NCWMSDConnectionAddress extends NCWConnectionAddress
{
    protected String _writeServerKey = null;
    protected String _readServerKey  = null;

    public String toString()
    {
        return "NCWMSDConnectionAddress("
            + "write-server:" + getWriteServerKey()
            + ",read-server:" + getReadServerKey()
            + ")";
    }

    /**
     * Takes an NCWConnectionAddress rather than Object, so it overloads Object.equals and does not
     * override it. Two addresses match only when both keys are equal. A null argument, a different
     * address type, or a null key on this side gives false, and a null key also logs a monitor
     * message.
     */
    public boolean equals(NCWConnectionAddress address)
    {
        if ((address == null) || (!(address instanceof NCWMSDConnectionAddress)))
        {
            return false;
        }

        if (
            ((getWriteServerKey() == null) || (getReadServerKey() == null))
            )
        {
            Utility.monitor(1,
                            "Part of Address is null!, writeServer :" +
                            getWriteServerKey() + ",readServer : " +
                            getReadServerKey());

            return false;
        }

        return (getWriteServerKey().equals(
            ((NCWMSDConnectionAddress) address).getWriteServerKey()) &&
                getReadServerKey().equals(
                ((NCWMSDConnectionAddress) address).getReadServerKey()));
    }

    public String getReadServerKey()
    {
        return _readServerKey;
    }

    public void setReadServerKey(String name)
    {
        _readServerKey = name;
    }

    public String getWriteServerKey()
    {
        return _writeServerKey;
    }

    public void setWriteServerKey(String name)
    {
        _writeServerKey = name;
    }
}
