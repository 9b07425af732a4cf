/*
 * Turns the requesting user's name into that user's numeric id from the datasource's user list,
 * returned as the "uid" variable.
 */
package com.velvedex.ncw.tools.variable;

import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;

/**
 * Extracts variables relating to the current user's UID from a Datasource.
 */
class DSUIDExtractor implements DSVarExtractor
{
    public NCWVariable getValue(NCWOSConfig config, NCWVarRequest req)
    {
        String result = null;
        String username = req.getUserName();

        NCWOSUsers users = config.getUsers();
        NCWOSUser user;
        try
        {
            user = users.getUser(username);
        }
        catch (NCWDataSourceConfigException ex)
        {
            // A lookup failure is treated the same as an unknown user.
            user = null;
        }
        if (user != null)
        {
            // For example, an id of 42 yields the string "42"; otherwise the placeholder
            // "#unknownUser" is used, so the value is never null.
            result = String.valueOf(user.getId());
        }
        else
        {
            result = "#unknownUser";
        }
        NCWVariable uid = new NCWVariable("uid", result);

        return uid;
    }
}
