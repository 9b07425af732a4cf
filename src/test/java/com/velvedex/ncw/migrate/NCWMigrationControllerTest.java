/*
 * Runs NCWMigrationController.main against a temporary home whose config/server.init holds
 * per-server settings keyed by a trailing server name, then reads the written definitions file
 * back with NCWDataSourceDefinitionFileReader. The home reaches main only through the webtop.home
 * system property, since main gets no arguments. A numbered key such as os.server.1.host describes
 * the backup of the server with the same name.
 */
package com.velvedex.ncw.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionFileReader;
import com.velvedex.ncw.datasource.definition.NCWSSDataSourceDefinition;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The migration program run on a 1.2 home (config/server.init with the event database servers):
 * it writes config/datasources/ncwDataSourceDefinitions.xml, the file the server's data source
 * factory reads by default, and the server's reader finds each server in it.
 */
public class NCWMigrationControllerTest
{
    @Test
    public void oldServerSettingsBecomeDataSourceDefinitions() throws Exception
    {
        File home = Files.createTempDirectory("webtop12").toFile();
        // The directory is created up front so the migration has somewhere to write
        // ncwDataSourceDefinitions.xml.
        new File(home, "config/datasources").mkdirs();
        // root signs on with no password, so the old file names none
        Files.write(new File(home, "config/server.init").toPath(), ("os.server.host.NCOMS=127.0.0.1\n"
            + "os.server.port.NCOMS=4100\n"
            + "os.server.user.NCOMS=root\n"
            + "os.server.1.host.NCOMS=127.0.0.2\n"
            + "os.server.1.port.NCOMS=4101\n"
            + "os.server.1.user.NCOMS=root\n").getBytes("ISO-8859-1"));
        // Must be set before main runs, because main is given no arguments and finds the home only
        // through this property.
        System.setProperty("webtop.home", home.getPath());

        NCWMigrationController.main(new String[0]);

        NCWDataSourceDefinitionFileReader reader = new NCWDataSourceDefinitionFileReader();
        reader.setFilePath(new File(home, "config/datasources/ncwDataSourceDefinitions.xml").getPath());
        List definitions = reader.getDataSourceDefinitionList();
        // The unnumbered and numbered-1 NCOMS settings merge into one definition, so exactly one
        // is expected.
        assertEquals(1, definitions.size());
        NCWSSDataSourceDefinition ncoms = (NCWSSDataSourceDefinition) definitions.get(0);
        assertEquals("NCOMS", ncoms.getName());
        assertEquals("root", ncoms.getCredentials().getUserName());
        // A user with no password line comes back with an empty password, not null.
        assertEquals("", ncoms.getCredentials().getPassword());
        assertEquals("127.0.0.1", ncoms.getPrimaryOSDefinition().getHost());
        assertEquals(4100, ncoms.getPrimaryOSDefinition().getPort());
        assertEquals("127.0.0.2", ncoms.getBackupOSDefinition().getHost());
        assertEquals(4101, ncoms.getBackupOSDefinition().getPort());
    }

    @Test
    public void aPortWrittenWithALowerCaseServerNameIsKept() throws Exception
    {
        File home = Files.createTempDirectory("webtop12").toFile();
        new File(home, "config/datasources").mkdirs();
        // A lowercase server name, events, with port 4200 so it cannot be confused with the
        // default 4100.
        Files.write(new File(home, "config/server.init").toPath(), ("os.server.host.events=127.0.0.1\n"
            + "os.server.port.events=4200\n"
            + "os.server.user.events=root\n").getBytes("ISO-8859-1"));
        System.setProperty("webtop.home", home.getPath());

        NCWMigrationController.main(new String[0]);

        NCWDataSourceDefinitionFileReader reader = new NCWDataSourceDefinitionFileReader();
        reader.setFilePath(new File(home, "config/datasources/ncwDataSourceDefinitions.xml").getPath());
        List definitions = reader.getDataSourceDefinitionList();
        // Scans every definition instead of taking index 0; the name is expected upper-cased to
        // EVENTS while the port 4200 must survive.
        for (int i = 0; i < definitions.size(); i++)
        {
            NCWSSDataSourceDefinition definition = (NCWSSDataSourceDefinition) definitions.get(i);
            if ("EVENTS".equals(definition.getName()))
            {
                assertEquals(4200, definition.getPrimaryOSDefinition().getPort());
                return;
            }
        }
        fail("no EVENTS in " + definitions);
    }
}
