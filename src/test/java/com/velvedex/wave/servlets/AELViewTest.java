/*
 * Checks the page that AELView builds from its cached ael.html template: the applet parameters for
 * a named entity, for a filter and view pair, and the message for an unknown entity. page() sets
 * the browser and session cookie headers, then parses AELView's static _cachedAELPage with an
 * AELParseDataSource for the request. The class setup signs on a user and adds a Severity 5
 * filter, which the class teardown removes again. The last test checks only the marker parsing of
 * AELViewRule.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * /AELView/&lt;entity&gt; and /AELView/?filtername=&amp;viewname=: the page built from the system
 * page ael.html, with the event list applet's tag for the entity.
 */
public class AELViewTest
{
    private static SignedOnUser user;

    @BeforeClass
    public static void start() throws Exception
    {
        user = new SignedOnUser();
        SignedOnUser.addFilter("aelViewTestCritical", "Severity = 5", "Critical events");
        // The instance is not kept; page() then reads the static _cachedAELPage.
        new AELView();
    }

    @AfterClass
    public static void removeFilter() throws Exception
    {
        SignedOnUser.removeFilter("aelViewTestCritical");
    }

    /** The page AELView writes once the sign-on check has let the request through. */
    private static String page(String entity, FakeHttp.Req req)
    {
        req.headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/102.0");
        // The session cookie here comes back as the applet's Set-Cookie parameter.
        req.headers.put("Cookie", "JSESSIONID=" + req.session.getId());
        return AELView._cachedAELPage.getParsedOutput(new AELParseDataSource(entity, FakeHttp.request(req)), Locale.UK);
    }

    @Test
    public void entityPageHoldsTheAppletForTheEntity() throws Exception
    {
        FakeHttp.Req req = user.request("/AELView");
        // pathInfo carries the entity with its slash, while page() gets the bare name.
        req.pathInfo = "/Routers";
        String page = page("Routers", req);

        assertTrue(page, page.contains("<title>Active Event List: Routers</title>"));
        assertTrue(page, page.contains("params[\"code\"] = \"com.velvedex.wave.applets.ael.AEL.class\";"));
        assertTrue(page, page.contains("params[\"EntityName\"] = \"Routers\";"));
        assertTrue(page, page.contains("params[\"datasource\"] = \"NCOMS\";"));
        assertTrue(page, page.contains("params[\"Set-Cookie\"] = \"JSESSIONID=" + req.session.getId() + "\";"));
    }

    @Test
    public void filterAndViewPageShowsTheirEvents() throws Exception
    {
        // With no entity, EntityName is built as filter-view@data source, as asserted below.
        String page = page(null, user.request("/AELView", "filtername", "aelViewTestCritical", "viewname", "Default"));

        assertTrue(page, page.contains("params[\"EntityName\"] = \"aelViewTestCritical-Default@NCOMS\";"));
        assertTrue(page, page.contains("params[\"viewname\"] = \"Default\";"));
    }

    @Test
    public void unknownEntityIsReportedInThePage() throws Exception
    {
        String page = page("NoSuchEntity", user.request("/AELView"));

        assertTrue(page, page.contains("The entity, <strong> NoSuchEntity </strong> does not exist."));
    }

    @Test
    public void customAelMarkerKeepsTheTextAfterIt() throws Exception
    {
        String template = "<!-- INSERT:AEL[ROUTERS] -->AFTER";
        // The offset points just past "<!-- INSERT:"; the returned index is where the whole marker
        // ends, so the substring from it is "AFTER".
        int length = new AELViewRule().insertToken(template, "<!-- INSERT:".length(), new ArrayList());

        assertEquals("AFTER", template.substring(length));
    }
}
