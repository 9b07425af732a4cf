package com.ibm.tivoli.ncw.utility;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class FileUpdateTimerTaskTest
{
    private int updates;

    private FileUpdateTimerTask task(final File file, boolean runAlways, boolean testSize)
    {
        FileUpdateTaskConfiguration config = new FileUpdateTaskConfiguration();
        config.setRunAlways(Boolean.valueOf(runAlways));
        config.setTestTimestamp(Boolean.FALSE);
        config.setTestFileSize(Boolean.valueOf(testSize));
        return new FileUpdateTimerTask(new FileUpdateTask()
        {
            public String getFileToUpdate()
            {
                return file.getPath();
            }

            public void updateFile()
            {
                updates++;
            }
        }, config);
    }

    @Test
    public void updatesOnlyWhenATestedPropertyOfTheFileChanged() throws Exception
    {
        File file = File.createTempFile("filter", ".xml");
        file.deleteOnExit();
        FileUpdateTimerTask task = task(file, false, true);

        task.run();
        assertEquals(0, updates);
        FileWriter w = new FileWriter(file);
        w.write("<filterbox/>");
        w.close();
        task.run();
        assertEquals(1, updates);
        task.run();
        assertEquals(1, updates);

        // a change of size is not looked at when the size is not tested
        FileUpdateTimerTask untested = task(file, false, false);
        w = new FileWriter(file, true);
        w.write(" ");
        w.close();
        untested.run();
        assertEquals(1, updates);

        task(file, true, false).run();
        assertEquals(2, updates);
    }
}
