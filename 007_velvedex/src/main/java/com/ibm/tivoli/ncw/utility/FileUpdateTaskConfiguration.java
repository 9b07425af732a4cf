package com.ibm.tivoli.ncw.utility;

/**
 * When a FileUpdateTimerTask runs its task: always, or when the file's timestamp or size
 * changed.
 */
public class FileUpdateTaskConfiguration
{
    private boolean _runAlways;
    private boolean _testTimestamp;
    private boolean _testFileSize;

    public void setRunAlways(Boolean runAlways)
    {
        _runAlways = runAlways.booleanValue();
    }

    public void setTestTimestamp(Boolean testTimestamp)
    {
        _testTimestamp = testTimestamp.booleanValue();
    }

    public void setTestFileSize(Boolean testFileSize)
    {
        _testFileSize = testFileSize.booleanValue();
    }

    boolean isRunAlways()
    {
        return _runAlways;
    }

    boolean isTestTimestamp()
    {
        return _testTimestamp;
    }

    boolean isTestFileSize()
    {
        return _testFileSize;
    }
}
