/*
 * Returns the request's portal as "portal_var", using an empty string when none was set.
 */
package com.velvedex.ncw.tools.variable;

class PortalExtractor implements VarExtractor {
    public NCWVariable getValue(NCWVarRequest req) {
        String portal = req.getPortal();
        if (portal == null) {
          portal = "";
        }
        return new NCWVariable(NCWVariableNames.PORTAL, portal);
    }
}
