/*
 * Holds the namespace, path, key and type that name one stored object. Values are kept exactly as
 * passed, with no checks, and cannot be changed after construction.
 */
package com.velvedex.ncw.configstore;

public class StoreObjectKey {

    private String _nameSpace;

    private String _pathName;

    private String _key;

    private String _type;

    StoreObjectKey(String nameSpace, String pathName, String key, String type)
    {
        _nameSpace = nameSpace;
        _pathName = pathName;
        _key = key;
        _type = type;
    }

    public String getKey()
    {
        return _key;
    }

    public String getType()
    {
        return _type;
    }

    public String getNameSpace()
    {
        return _nameSpace;
    }

    public String getPathName()
    {
        return _pathName;
    }
}
