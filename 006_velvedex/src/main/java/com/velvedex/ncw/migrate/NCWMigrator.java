/*
 * Contract for one migration step, run through migrate and described by getDescription.
 */
package com.velvedex.ncw.migrate;

public interface NCWMigrator {
    public void migrate() throws Exception;

    public String getDescription();
}
