/*
 * Provides a single, lazily created factory that builds the access gateway used by every root
 * Store it hands out. On first getInstance the constructor picks the gateway class name: first the
 * one given to setStoreAccessGateway, then the ncw.configstore.gateway system property, then the
 * filestore default. It loads that class by reflection and passes it properties: either those
 * given to setGatewayProperties or, failing that, a file named by the ncw.configstore.properties
 * system property. setStoreAccessGateway only works before the first getInstance call, while
 * setGatewayProperties can be called at any time.
 */
package com.velvedex.ncw.configstore;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class StoreFactory
{

    /**
     * Stays null until getInstance first runs, and all static access to it is synchronized on the
     * class.
     */
    private static StoreFactory _instance = null;

    private static final String GATEWAY_PROPERTY =
        "ncw.configstore.gateway";

    private static final String CONFIG_PROPERTY =
        "ncw.configstore.properties";

    private static final String DEFAULT_GATEWAY =
        "com.velvedex.ncw.configstore.FilestoreAccessGateway";

    private static String _gatewayClass = null;

    private static Properties _storeAccessProps = null;

    private StoreAccessGateway _storeAccess;

    public static synchronized void setStoreAccessGateway(
        String clazzName)
    {
        // Once the singleton exists its gateway is fixed, so a late class name is rejected rather
        // than ignored.
        if (_instance == null)
        {
            _gatewayClass = clazzName;
        }
        else
            throw new RuntimeException(
                "Store access gateway already initialised.");
    }

    public static synchronized void setGatewayProperties(
        Properties props)
        throws StoreAccessGatewayException
        {
            _storeAccessProps = props;
            // Properties set after creation are pushed straight to the live gateway, and any
            // StoreAccessGatewayException it throws reaches the caller.
            if (_instance != null)
                _instance._storeAccess.setProperties(props);
        }

    static synchronized StoreFactory getInstance()
    {

        if (_instance == null)
        {
            _instance = new StoreFactory();
        }
        return _instance;
    }

    Store getRootStore(String nameSpace)
    {
        // Each call returns a new Store rooted at "/" in the given namespace, all sharing the one
        // gateway.
        return new Store(_storeAccess, nameSpace, "/");
    }

    private StoreFactory()
    {
        createGateway();
    }

    private void createGateway()
    {
        String clazzName = _gatewayClass;

                // Was a class set explicitly ?
        if (clazzName == null)
        {
            // Check for a system property setting.
            clazzName = System.getProperty(GATEWAY_PROPERTY);
        }

        // Default ?
        if (clazzName == null)
        {
            clazzName = DEFAULT_GATEWAY;
            }

        try
        {
            // A missing class, one without a public no-arg constructor, or one that is not a
            // StoreAccessGateway all end up in the catch below.
            _storeAccess =(StoreAccessGateway)
                Class.forName(clazzName).newInstance();
                setProperties();
        }
        catch (Exception e)
        {
            // Wrapping every failure in an unchecked exception lets it escape getInstance, so no
            // singleton is stored and the next call tries again.
            throw new RuntimeException(
                "Failed creating StoreAccessGateway" +
                e.getMessage(),
                e);
        }
    }

    /**
     * Sets the properties onto the store access gateway.
     * If no properties were set through setGatewayProperties
     * then a default properties file is loaded.
     */
    private void setProperties()
        throws StoreAccessGatewayException
        {
            if (_storeAccessProps == null)
            {
                // Created empty up front so that a missing file or a failed load still leaves an
                // empty, non-null set for the gateway.
                _storeAccessProps = new Properties();

                // Check for a default properties file set in system property
                String fileName = System.getProperty(CONFIG_PROPERTY);

                if (fileName != null)
                {
                    try
                    {
                        File file = new File(fileName);

                        if (file.exists())
                        {
                            _storeAccessProps.load(
                                file.toURL().openStream());
                        }
                    }
                    catch (IOException ioe)
                    {
                        // A read failure is only printed, and the gateway then gets whatever was
                        // loaded, which may be nothing.
                        ioe.printStackTrace();
                    }
                }
            }
            _storeAccess.setProperties(_storeAccessProps);
        }
}
