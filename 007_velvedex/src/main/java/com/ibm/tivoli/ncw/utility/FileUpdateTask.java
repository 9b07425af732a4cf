package com.ibm.tivoli.ncw.utility;

/**
 * Reloads what the server holds from a file when the file changes.
 */
public interface FileUpdateTask
{
    String getFileToUpdate();

    void updateFile();
}
