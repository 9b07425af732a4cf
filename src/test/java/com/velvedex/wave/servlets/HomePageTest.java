/*
 * Serves index.html through Inserter as a signed-on map editor user and checks that each insert
 * command is expanded into links, applet parameters, a table summary and events. The class setup
 * copies the project's index.html into the web application folder and points file.base at that
 * folder. The other tests build an InserterPage by hand and check where table view summaries are
 * written, and that rendering twice gives the same text.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;
import testsupport.TestHome;

/** A user's home page served by the Inserter (the default servlet), its insert commands expanded. */
public class HomePageTest
{
    private static MapEditorSession user;

    @BeforeClass
    public static void signOn() throws Exception
    {
        user = new MapEditorSession();
        MapEditorSession.shippedEntities();
        // the web application's folder, as file.base names it (the start sets it to the same)
        File webapp = TestHome.file("tomcat/webapps/ROOT");
        // REPLACE_EXISTING lets a later run copy over the file an earlier run left.
        Files.copy(Paths.get(System.getProperty("basedir", "."), "src/main/webapp/index.html"),
            new File(webapp, "index.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The canonical folder with a trailing separator.
        System.setProperty("file.base", webapp.getCanonicalPath() + File.separator);
    }

    @Test
    public void insertCommandsAreExpanded() throws Exception
    {
        String page = FakeHttp.call(new Inserter(), user.get("/index.html", null)).text();
        assertTrue(page, page.startsWith("<html>\n<head><title>Home</title></head>\n<body>\n<h1>Welcome\nroot\n</h1>"));
        assertTrue(page, page.contains("<A HREF=\"Map/Network\">Network</A>"));
        assertTrue(page, page.contains("<PARAM NAME=\"MapPage\" VALUE=\"Network\">"));
        assertTrue(page, page.contains("<PARAM NAME=\"refresh\" VALUE=\"5\">"));
        assertTrue(page, page.contains("<P>Routers: rows 1 to "));
        assertTrue(page, page.contains("<BR>Not shown: Other 0, Critical 0,"));
        assertTrue(page, page.contains("Link down on eth0"));
        // No insert marker is left unexpanded.
        assertTrue(page, !page.contains("INSERT:"));
    }

    @Test
    public void aFirstTableSummaryIsKeptInThePage()
    {
        InserterPage page = new InserterPage();
        page.append("<h1>Routers</h1>");
        // The numbers are zero-based: first row 0 and last row 2 of 3 render as "rows 1 to 3 of
        // 3".
        page.append(new TableViewSummary("Routers", 0, 2, 3));
        assertTrue(page.provideTableSummary());
        // The summary follows the heading, where it was appended.
        assertEquals("<h1>Routers</h1>\n<P>Routers: rows 1 to 3 of 3</P>\n", page.toString());
    }

    @Test
    public void aTableSummaryAfterTextGathersTheTableViewsBelowIt()
    {
        InserterPage page = new InserterPage();
        page.append(new TableViewSummary("Routers", 0, 2, 3));
        page.append("<h2>Servers</h2>");
        // After text, the summary element takes the place of the summaries below it, so the
        // Servers summary (0, 0, 1), "rows 1 to 1 of 1", follows its heading.
        page.append(new TableViewSummaryPageElement("startandend"));
        page.append(new TableViewSummary("Servers", 0, 0, 1));
        assertEquals("<P>Routers: rows 1 to 3 of 3</P>\n<h2>Servers</h2>\n<P>Servers: rows 1 to 1 of 1</P>\n",
            page.toString());
    }

    @Test
    public void aPageWithTableSummariesReadsTheSameTwice()
    {
        InserterPage page = new InserterPage();
        page.append("<h1>Routers</h1>");
        page.append(new TableViewSummary("Routers", 0, 2, 3));
        // Rendering does not use up the summaries; the second call gives the same text.
        assertEquals(page.toString(), page.toString());
    }
}
