/*
 * Wraps an OS definition in a new NCWConnection; the generator workers then fill in its
 * credentials, polling and timeout settings.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;

public class NCWConnectionFactory {
    public NCWConnection getOSConnection(NCWOSDefinition connectionDefinition)
            throws NullPointerException {
        // A null definition is refused before any connection object is made.
        if (connectionDefinition == null) {
            throw new NullPointerException();
        }

        NCWConnection connection = new NCWConnection();
        connection.setOSDefinition(connectionDefinition);

        return connection;
    }
}
