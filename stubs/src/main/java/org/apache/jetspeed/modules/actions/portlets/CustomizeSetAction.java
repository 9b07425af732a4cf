/*
 * Stand-in for the portal's customizer action (Jetspeed 1, org.apache.jetspeed.modules.actions.portlets),
 * which no registry serves. Only the member the project's code calls.
 */
package org.apache.jetspeed.modules.actions.portlets;

import java.util.List;

import org.apache.jetspeed.services.Registry;
import org.apache.turbine.util.RunData;

public class CustomizeSetAction
{
    /** The names in the given registry that a user may choose from; this portal grants all of them. */
    public static List buildList(RunData data, String registry)
    {
        return Registry.getEntries(registry);
    }
}
