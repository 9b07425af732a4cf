package com.velvedex.wave.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;

import org.junit.Test;

public class WebtopStartServletTest
{
    @Test
    public void startsEveryEngineOnTheShippedHome() throws Exception
    {
        TestServer.start();

        // the ACLs and users of the shipped home tree are loaded
        assertTrue(Arrays.asList(ACLManager.getInstance().getAcls()).contains("Everyone"));
        assertTrue(UserBox.getInstance().userExists("root"));
        // the licence server refuses, so no session can be licensed
        assertEquals(0, UserMonitor.getInstance().numOfLicences());
        // the last engine of the start ran
        assertTrue(Utility.readFile(TestServer.log().getPath()).contains("TimerControl: timed tasks disabled"));
    }
}
