/*
 * Pairs a Store with a StoreObjectKey, exposes the key's fields, and fetches the value from the
 * store on demand. Which Store getter it uses depends on the key's type string.
 */
package com.velvedex.ncw.configstore;

public class StoreObject {

    private Store _store;

    private StoreObjectKey _key;

    StoreObject(Store store, StoreObjectKey key)
    {
        _store = store;
        _key = key;
    }

    public String getKey()
    {
        return _key.getKey();
    }

    public String getType()
    {
        return _key.getType();
    }

    public String getNameSpace()
    {
        return _key.getNameSpace();
    }

    public String getPathName()
    {
        return _key.getPathName();
    }


    public Object getValue()
    {
        // Only the types "nova" and "properties" are resolved, and each call reads from the store
        // again, while any other type yields null.
        if (getType().equals("nova"))
            return _store.getNova(getKey());
        if (getType().equals("properties"))
            return _store.getProperties(getKey());
        return null;
    }

    public String toString()
    {
        return "StoreObject: " +
            ",namespace=" + getNameSpace() +
            ",pathName=" + getPathName() +
            ",key=" + getKey() +
            "type=" + getType();
    }

}
