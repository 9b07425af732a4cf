/*
 * Checks the chart servlet's PNG output against counts queried from the event database. The class
 * setup starts the shared test server, waits for events, opens a connection and inserts four
 * events with serials 9001 to 9004. The teardown deletes every row with a serial above 9000 and
 * closes the connection. The pie test counts the pixels painted in each severity's fill colour and
 * compares their fractions with each severity's share of the rows. The other tests expect a 404
 * for an unknown template and a 500 for a definition that cannot be drawn.
 */
package com.velvedex.dash.charts.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velvedex.dash.charts.data.GroupedDataProviderTest;
import com.velvedex.wave.server.TestServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * The chart servlet draws the shipped PIE_Severity definition from the events in the event
 * database: one slice per severity, in the colour its style gives, as large as its share of the
 * events.
 */
public class BVSimpleChartServletTest
{
    /** Fill colours of the definition's styles, by severity. */
    private static final int[] FILL = {0x33CC33, 0x9933CC, 0x3399FF, 0xFFFF00, 0xFF9900, 0xFF0000};

    /**
     * Opened once in start, shared by every test and closed in removeEvents.
     */
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception
    {
        TestServer.start();
        // Waits for events first, so the counts are not taken from an empty table.
        GroupedDataProviderTest.waitForEvents();
        db = TestServer.eventDatabase();
        // more critical and major events than the others, so the slices differ
        PreparedStatement insert = db.prepareStatement("insert into alerts.status (Identifier, Serial, Severity) values (?, ?, ?)");
        // Three events at severity 5 and one at severity 4 are added to whatever rows are already
        // present, widening those two slices.
        int[] severities = {5, 5, 5, 4};
        for (int i = 0; i < severities.length; i++)
        {
            insert.setString(1, "chartTest" + i);
            // Serials from 9001 up keep these rows apart from the others, so removeEvents can
            // delete by Serial > 9000.
            insert.setInt(2, 9001 + i);
            insert.setInt(3, severities[i]);
            insert.executeUpdate();
        }
        insert.close();
    }

    @AfterClass
    public static void removeEvents() throws Exception
    {
        // Deletes every row whose serial exceeds 9000, which covers the four inserted in start.
        PreparedStatement delete = db.prepareStatement("delete from alerts.status where Serial > ?");
        delete.setInt(1, 9000);
        delete.executeUpdate();
        db.close();
    }

    /**
     * Runs the servlet in this process through FakeHttp, with only the template parameter set.
     */
    private static FakeHttp.Res get(String template) throws Exception
    {
        return FakeHttp.call(new BVSimpleChartServlet(), new FakeHttp.Req().param("template", template));
    }

    @Test
    public void drawsEventCountsBySeverityAsSlices() throws Exception
    {
        Map counts = new HashMap();
        int total = 0;
        Statement count = db.createStatement();
        // The counts are read here rather than fixed, so the expected shares follow whatever the
        // database holds.
        ResultSet rs = count.executeQuery("select Severity, count(Serial) from alerts.status group by Severity");
        while (rs.next())
        {
            counts.put(new Integer(rs.getInt(1)), new Integer(rs.getInt(2)));
            total += rs.getInt(2);
        }
        count.close();

        FakeHttp.Res res = get("PIE_Severity");

        assertEquals(HttpServletResponse.SC_OK, res.status);
        assertEquals("image/png", res.contentType);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(res.bytes()));
        assertNotNull(image);
        // pixels[s] counts pixels in severity s's fill, and painted counts pixels matching any
        // fill, so background, borders and text stay out of the fractions.
        int[] pixels = new int[FILL.length];
        int painted = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                for (int s = 0; s < FILL.length; s++)
                    if ((image.getRGB(x, y) & 0xFFFFFF) == FILL[s])
                    {
                        pixels[s]++;
                        painted++;
                    }
        for (int s = 0; s < FILL.length; s++)
        {
            // The index into FILL is the severity; a severity with no rows expects a share of 0.
            Integer events = (Integer)counts.get(new Integer(s));
            double share = events == null ? 0 : events.intValue() / (double)total;
            // With a tolerance of 0.03, 3 of 12 events at one severity (share 0.25) passes for any
            // pixel fraction from 0.22 to 0.28.
            assertEquals("share of severity " + s, share, pixels[s] / (double)painted, 0.03);
        }
    }

    @Test
    public void unknownChartNameGetsNotFound() throws Exception
    {
        FakeHttp.Res res = get("NoSuchChart");

        assertEquals(HttpServletResponse.SC_NOT_FOUND, res.status);
        // The not-found reply carries an empty body.
        assertEquals(0, res.bytes().length);
    }

    /** A definition whose renderer the console lacks cannot be drawn: the request fails as such. */
    @Test
    public void aChartThatCannotBeDrawnGetsAServerError() throws Exception
    {
        // LINE_Severity.xml is written next to PIE_Severity.xml so the servlet finds it by name
        // the same way.
        File definitions = TestHome.file("etc/webtop/charts/definitions");
        String pie = new String(Files.readAllBytes(new File(definitions, "PIE_Severity.xml").toPath()), "UTF-8");
        File line = new File(definitions, "LINE_Severity.xml");
        // The copy keeps the whole pie definition except its name, a cartesian base type and a
        // line renderer.
        Files.write(line.toPath(), pie.replace("PIE_Severity", "LINE_Severity").replace("basetype=\"pie\"", "basetype=\"cartesian\"")
            .replace("chartrenderer type=\"pie\"", "chartrenderer type=\"line\"").getBytes("UTF-8"));
        try
        {
            assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, get("LINE_Severity").status);
        }
        finally
        {
            // Deleted even when the assertion fails, so later runs see no extra definition.
            line.delete();
        }
    }
}
