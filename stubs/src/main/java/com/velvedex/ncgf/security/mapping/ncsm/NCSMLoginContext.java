/*
 * Stand-in for the host portal's sign-in service (NCSMLoginContext), which no registry serves. The
 * WAAPI servlet (wave.servlets.autoadmin.XMLRPCHandler) loads it by name and signs each request's
 * user on with it. This one checks the name and password against the host's user database, the
 * container's users that com.velvedex.ncw.acl.NCWUserManager reads.
 */
package com.velvedex.ncgf.security.mapping.ncsm;

import com.velvedex.ncw.acl.NCWUserManager;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.jetspeed.om.security.JetspeedUser;

public class NCSMLoginContext
{
    private String _user;
    private String _password;

    public NCSMLoginContext(String user, String password)
    {
        _user = user;
        _password = password;
    }

    /** True when the user is known with this password; otherwise a LoginException. */
    public boolean login() throws LoginException
    {
        JetspeedUser user = NCWUserManager.getUser(_user);
        if (user == null || !user.getPassword().equals(_password))
            throw new FailedLoginException("Invalid user name or password for " + _user);
        return true;
    }

    /** The sign-on holds nothing in the service, so there is nothing to end. */
    public void logout() throws LoginException
    {
    }
}
