// Stand-in for the portal's user type (Jetspeed 1, org.apache.jetspeed.om.security), which no registry
// serves. Only the members the project's code calls.
package org.apache.jetspeed.om.security;

/**
 * A user of the portal's security service.
 */
public interface JetspeedUser
{
    String getUserName();

    String getPassword();
}
