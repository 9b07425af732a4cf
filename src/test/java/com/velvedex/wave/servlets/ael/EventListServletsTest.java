package com.velvedex.wave.servlets.ael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The servlets the event list applet reads under /_tb37b/ael/: each answers a Java-serialised
 * Nova.
 */
public class EventListServletsTest
{
    private static SignedOnUser user;

    @BeforeClass
    public static void start() throws Exception
    {
        user = new SignedOnUser();
    }

    private static Nova get(HttpServlet servlet, String path, String... nameValues) throws Exception
    {
        servlet.init(FakeHttp.config(path, new HashMap<String, String>()));
        FakeHttp.Res res = new FakeHttp.Res();
        servlet.service((javax.servlet.ServletRequest) FakeHttp.request(user.request(path, nameValues)),
            (javax.servlet.ServletResponse) FakeHttp.response(res));
        assertEquals(200, res.status);
        return SignedOnUser.nova(res);
    }

    /** The child of the parent whose property has the value, or null. */
    private static Nova find(Nova parent, String property, String value)
    {
        for (int i = 0; i < parent.getNovaCount(); i++)
            if (value.equals(String.valueOf(parent.getNovaAt(i).getProperty(property, null))))
                return parent.getNovaAt(i);
        return null;
    }

    @Test
    public void coloursAndConversionsComeFromTheDataSource() throws Exception
    {
        Nova colours = get(new Colours(), "/_tb37b/ael/Colours").getNovaAt(0);
        assertEquals("colours", colours.getProperty("type"));
        Nova critical = find(find(colours, "datasource", "NCOMS"), "value", "5");
        assertEquals("255", critical.getProperty("UnackedRed").toString());
        assertEquals("0", critical.getProperty("UnackedGreen").toString());

        Nova conversions = get(new Conversions(), "/_tb37b/ael/Conversions", "datasource", "NCOMS").getNovaAt(0);
        Nova ncoms = find(conversions, "datasource", "NCOMS");
        boolean critical5 = false;
        for (int i = 0; i < ncoms.getNovaCount(); i++)
            critical5 |= "Severity".equals(ncoms.getNovaAt(i).getProperty("colname"))
                && "5".equals(ncoms.getNovaAt(i).getProperty("value").toString())
                && "Critical".equals(ncoms.getNovaAt(i).getProperty("conversion"));
        assertTrue(critical5);
    }

    @Test
    public void viewsDescribeTheFieldsOfEachDataSource() throws Exception
    {
        Nova views = get(new Views(), "/_tb37b/ael/Views").getNovaAt(0);
        Nova descriptors = views.getNovaAt(views.getNovaCount() - 1);
        assertEquals("fielddescriptors", descriptors.getType());
        Nova summary = find(find(descriptors, "name", "NCOMS"), "name", "Summary");
        assertEquals("2", summary.getProperty("type").toString());
    }

    @Test
    public void alertSummaryHoldsFieldsDetailsAndJournal() throws Exception
    {
        FakeHttp.Res res = new FakeHttp.Res();
        // what AlertSummary does once the sign-on check has let the request through
        new InformationHandler(FakeHttp.request(user.request("/_tb37b/ael/Tools/AlertSummary",
            "serials", "1,3", "datasource", "NCOMS"))).fetchInformation(FakeHttp.response(res), "1,3");
        Nova info = SignedOnUser.nova(res).getNovaAt(0);

        Nova alert1 = find(info, "Serial", "1");
        Nova fields = alert1.getNovaAt(0).getNovaAt(1);
        assertEquals("router1", find(fields, "field", "Node").getProperty("value"));
        Nova journal = alert1.getNovaAt(2).getNovaAt(1);
        assertTrue(journal.getNovaAt(0).getProperty("journal").toString().endsWith("Engineer called."));

        Nova details3 = find(info, "Serial", "3").getNovaAt(1).getNovaAt(1);
        assertEquals("/var", find(details3, "field", "Filesystem").getProperty("value"));
    }

    @Test
    public void fieldValuesOfTheSelectedEventsLeaveOutUnknownFields() throws Exception
    {
        Nova transaction = get(new FieldRequestHandler(), "/_tb37b/ael/FieldRequestHandler",
            "serials", "1,3", "fields", "Node,NoSuchField,Summary", "datasource", "NCOMS");

        Nova serial3 = find(transaction, "value", "3");
        assertEquals(2, serial3.getNovaCount());
        assertEquals("Node", serial3.getNovaAt(0).getProperty("name"));
        assertEquals("db1", serial3.getNovaAt(0).getProperty("value"));
        assertEquals("Disk /var 85% full", serial3.getNovaAt(1).getProperty("value"));
    }
}
