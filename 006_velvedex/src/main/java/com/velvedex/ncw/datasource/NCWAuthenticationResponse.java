package com.velvedex.ncw.datasource;

/**
 * This class is used to return information
 * about the authentication of the credentials.
 */
public class NCWAuthenticationResponse {

    /**
     * Starts false, so a response reports failure until setAuthenticated(true) is called.
     */
    protected boolean _isAuthenticated = false;

    /**
     * Return whether or not the datastore was able
     * to authenticate the supplied credentials.
     */
    public boolean isAuthenticated() {
            return _isAuthenticated;
    }

    /**
     * Set auth to true if authenticated.
     */

    public void setAuthenticated(boolean auth) {
        _isAuthenticated = auth;
    }


}
