package com.velvedex.wave.entity;

/**
 * Entity constants.
 */
public interface EntityConstants
{
    /**
     * Default entity space constants - allows global default.
     */
    public final static int ENTITY_STORE_DEFAULT = -1;

    /**
     * Entity space represented as an entry in a group file.
     */
    public final static int ENTITY_STORE_IN_GROUP = 0;

    /**
     * Entity space represented as a file.
     */
    public final static int ENTITY_STORE_IN_FILE = 1;

    /**
     * Default group name.
     */
    public final static String DEFAULT_GROUP = "<default>";

    /**
     * Entity store options.
     */
    public final static String[] ENTITY_STORE_OPTIONS =
    {
        "storeingroup",
        "storeinfile"
    };
}
