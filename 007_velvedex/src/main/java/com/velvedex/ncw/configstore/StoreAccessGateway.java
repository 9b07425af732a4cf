package com.velvedex.ncw.configstore;

import java.util.Properties;

/**
 * Where the config store keeps its objects: each object is the bytes stored under a key and a
 * type, in a store named by a path within a name space.
 */
public interface StoreAccessGateway
{
    void setProperties(Properties props) throws StoreAccessGatewayException;

    /** The names of the stores directly below pathName. */
    String[] children(String nameSpace, String pathName) throws StoreAccessGatewayException;

    /** The keys of the objects in the store at pathName. */
    StoreObjectKey[] keys(String nameSpace, String pathName) throws StoreAccessGatewayException;

    /** The object's bytes, or null when there is none. */
    byte[] get(String nameSpace, String pathName, String key, String type) throws StoreAccessGatewayException;

    void put(String nameSpace, String pathName, String key, String type, byte[] b)
            throws StoreAccessGatewayException;

    void removeStore(String nameSpace, String pathName) throws StoreAccessGatewayException;

    void remove(String nameSpace, String pathName, String key, String type) throws StoreAccessGatewayException;
}
