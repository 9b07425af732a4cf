/*
 * Picks read servers in rotation from a shared list, skipping any whose isInAvailable() is false,
 * and starts the next call just after the last pick.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.wave.utility.Utility;

import java.util.List;

/**
 * <p>Description: Round Robin Class for host (server). Cycles through the
 * read server list and returns the next available one.</p>
 */
public class NCWRobinator
{
    /**
     * Marks where the next scan starts. It may equal the list size, and the modulo in the scan
     * wraps that to 0.
     */
    protected int _currentIndex = 0;

    private List  ncwConnections = null;

    public NCWRobinator()
    {
    }

    public void setReadServerList(List addresslist)
    {
        ncwConnections = addresslist;
    }

    /**
     * This has to return next available connection
     *
     * @return NCWDataSource some datasource.
     */
    public NCWDataSource getNextAvailableServer() throws NCWDataSourceException
    {
        NCWConnection connection = null;
        int           nextIndex  = 0;

        Utility.nCWAssert(ncwConnections);

        if (ncwConnections == null)
        {
            throw new NCWDataSourceException("NCWRobinator.getNextAvailableServer(): Reader Server list is null");
        }

        for (int x = 0; x < ncwConnections.size(); ++x)
        {
            // Example: with three servers, _currentIndex at 2 and server 2 unavailable, x=0 tries
            // index 2 and x=1 tries (2+1)%3=0. If server 0 is up, _currentIndex becomes 1.
            nextIndex  = (_currentIndex + x) % ncwConnections.size();

            connection = (NCWConnection) ncwConnections.get(nextIndex);

            if (connection.isInAvailable())
            {
                _currentIndex = nextIndex + 1;

                return connection;
            }
        }

        // Also reached for an empty list, where the loop never runs.
        throw new NCWDataSourceException("NCWRobinator.getNextAvailableServer(): No read server is available");
    }
}
