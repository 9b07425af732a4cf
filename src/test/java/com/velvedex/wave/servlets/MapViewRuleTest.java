/*
 * Tests how the map page template is filled in. Each case parses an HTML page that holds INSERT
 * comment commands through CachedMapPage, renders it against one fixed map definition, and checks
 * the output. The map is named "Core<1>" so that its angle brackets show whether the name is
 * HTML-escaped. Its size is 320 by 200 and it has one icon. parseData takes no page elements as an
 * argument, so parse must store the parsed ones in _pageElements before rendering.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.map.ParsedMapPage;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestHome;

/** The map page (map.html) parser: MapViewRule under CachedMapPage, translated by MapParseDataSource. */
public class MapViewRuleTest
{
    private static ParsedMapPage map;

    @BeforeClass
    public static void home() throws Exception
    {
        TestHome.get();
        map = new ParsedMapPage("Core<1>", "map(name=\"Core<1>\",w=\"320\",h=\"200\",acl=\"*\")\n"
            + "icon(name=\"r1\",x=\"10\",y=\"10\",entity=\"Routers\",datasource=\"NCOMS\")\n");
    }

    private static String parse(String page)
    {
        CachedMapPage cached = new CachedMapPage(new Object());
        cached._pageElements = cached.parseFile(page);
        // The "/webtop" context path is what becomes the applet CODEBASE "/webtop/classes/"
        // checked in the first test.
        return cached.parseData(new MapParseDataSource(map, map.getName(), "/webtop"), Locale.ENGLISH);
    }

    @Test
    public void mapNameAndMapletAreInserted()
    {
        String out = parse("<html><title><!-- INSERT:MAPNAME --></title>\n<body><!-- insert:maplet --></body></html>");
        // The title insert is written in upper case and the maplet insert in lower case, so insert
        // names match whatever their case.
        assertTrue(out, out.startsWith("<html><title>Core&lt;1&gt;</title>\n<body><APPLET "));
        assertTrue(out, out.contains("CODEBASE=\"/webtop/classes/\""));
        // The applet size comes from the map definition's w="320" and h="200".
        assertTrue(out, out.contains("WIDTH=\"320\" HEIGHT=\"200\""));
        assertTrue(out, out.contains("<PARAM NAME=\"MapPage\" VALUE=\"Core&lt;1&gt;\">"));
        assertTrue(out, out.endsWith("</APPLET>\n</body></html>"));
    }

    @Test
    public void removedRegionLeavesNothing()
    {
        // Everything between the START and END markers is dropped, including the MAPNAME insert
        // inside them, so only "a" and "b" remain.
        assertEquals("<p>ab</p>", parse("<p>a<!-- INSERT:REMOVE_COMMENT_START -->hidden <!-- INSERT:MAPNAME -->"
            + "<!-- INSERT:REMOVE_COMMENT_END -->b</p>"));
    }

    @Test
    public void removedRegionWithoutEndRunsToTheEnd()
    {
        // With no END marker, the removed region runs to the end of the page, so the closing tag
        // goes too.
        assertEquals("<p>a", parse("<p>a<!-- INSERT:REMOVE_COMMENT_START -->hidden</p>"));
    }

    @Test
    public void unknownInsertIsShownAndTheRestKept()
    {
        // MAPSIZE is not a known insert. It is reported together with its own text, and parsing
        // goes on, so the MAPNAME that follows is still filled in.
        String out = parse("<p>a<!-- INSERT:MAPSIZE --><!-- INSERT:MAPNAME --></p>");
        assertTrue(out, out.startsWith("<p>a"));
        assertTrue(out, out.contains("Bad insert command found"));
        assertTrue(out, out.contains("INSERT:MAPSIZE -->"));
        assertTrue(out, out.endsWith("Core&lt;1&gt;</p>"));
    }

    @Test
    public void unterminatedInsertRunsToTheEnd()
    {
        // An insert comment that is never closed is reported as bad, and its command is not
        // carried out.
        String out = parse("<p>a</p><!-- INSERT:MAPNAME");
        assertTrue(out, out.startsWith("<p>a</p>"));
        assertTrue(out, out.contains("Bad insert command found"));
        assertFalse(out, out.contains("Core"));
    }
}
