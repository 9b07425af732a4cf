package com.ibm.tivoli.ncw.utility;

import java.io.File;
import java.util.TimerTask;

/**
 * A timed run of a FileUpdateTask: the task updates when the configuration says to run always,
 * or when a tested property of its file (timestamp, size) changed since the last look.
 */
public class FileUpdateTimerTask extends TimerTask
{
    private FileUpdateTask _task;
    private FileUpdateTaskConfiguration _config;
    private long _lastModified;
    private long _length;

    public FileUpdateTimerTask(FileUpdateTask task, FileUpdateTaskConfiguration config)
    {
        _task = task;
        _config = config;
        File f = new File(task.getFileToUpdate());
        _lastModified = f.lastModified();
        _length = f.length();
    }

    public void run()
    {
        File f = new File(_task.getFileToUpdate());
        long lastModified = f.lastModified();
        long length = f.length();
        boolean changed = (_config.isTestTimestamp() && lastModified != _lastModified)
                || (_config.isTestFileSize() && length != _length);
        _lastModified = lastModified;
        _length = length;
        if (_config.isRunAlways() || changed)
            _task.updateFile();
    }
}
