package com.velvedex.ncw.datasource.config;

/**
 * Identifies a user of the server by id (UID).
 */
public interface NCWUserIdentifier
{
    int getId();
}
