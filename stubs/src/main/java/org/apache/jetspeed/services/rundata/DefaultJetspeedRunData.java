/*
 * Stand-in for the portal's run data (Jetspeed 1, org.apache.jetspeed.services.rundata), which no
 * registry serves. A plain portal's request: its parameters (getParameters().getString(name) and
 * keySet()), and properties by getX/setX (CustomizedProfile, Customized, ScreenTemplate). Other
 * RunData members are not supported.
 */
package org.apache.jetspeed.services.rundata;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import org.apache.jetspeed.om.profile.Profile;
import org.apache.turbine.util.parser.ParameterParser;

public class DefaultJetspeedRunData implements InvocationHandler
{
    private Hashtable parameters = new Hashtable();
    private Hashtable values = new Hashtable();
    private Object parser;

    /** A request of the user with this profile, carrying these parameters (name to String value). */
    public static JetspeedRunData newRunData(Map parameters, Profile profile)
    {
        DefaultJetspeedRunData handler = new DefaultJetspeedRunData();
        handler.parameters.putAll(parameters);
        handler.values.put("CustomizedProfile", profile);
        ClassLoader loader = DefaultJetspeedRunData.class.getClassLoader();
        handler.parser = Proxy.newProxyInstance(loader, new Class[] { ParameterParser.class }, handler);
        return (JetspeedRunData) Proxy.newProxyInstance(loader, new Class[] { JetspeedRunData.class }, handler);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        int count = args == null ? 0 : args.length;
        if (method.getDeclaringClass() == Object.class)
            return method.invoke(this, args);
        if (name.equals("getParameters"))
            return parser;
        if (name.equals("getString") && count == 1)
            return parameters.get(args[0]);
        if (name.equals("keySet"))
            return parameters.keySet();
        if (name.startsWith("get") && count == 0)
            return values.get(name.substring(3));
        if (name.startsWith("set") && count == 1)
        {
            if (args[0] == null)
                values.remove(name.substring(3));
            else
                values.put(name.substring(3), args[0]);
            return null;
        }
        throw new UnsupportedOperationException(name);
    }
}
