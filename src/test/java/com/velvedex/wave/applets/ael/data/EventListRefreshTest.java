/*
 * Drives the applet's event-list managers against a loopback socket server that answers each HTTP
 * request with a serialized Nova tree or another object chosen by path. start opens the server and
 * builds the managers once through their getInstance methods, pointing the communication manager
 * at the server. Each test sets one of the shared static replies (nextRefresh, filtersReply,
 * bundleReply, toolReply) before calling a manager, and answer records the refresh and journal
 * queries for the test to check. The replies are read on the serving thread, so a test must set
 * them before the call that sends the request.
 */
package com.velvedex.wave.applets.ael.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.wave.applets.TranslatorManager;
import com.velvedex.wave.applets.ael.AELProgressWindow;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.detail.DetailDataManager;
import com.velvedex.wave.applets.ael.detail.JournalDialog;
import com.velvedex.wave.applets.ael.detail.NovaDataSource;
import com.velvedex.wave.applets.ael.filter.FilterManager;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.utility.ResourceBundleSource;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event list's data as the applet joins it: colours, conversions and refreshes fetched from a
 * loopback server that answers as the AEL servlets do (serialized Nova trees). Needs a display,
 * as the managers report to the applet's progress window.
 */
public class EventListRefreshTest
{
    /**
     * Data source name put on every colour, conversion, row and entity the server sends, and
     * passed to the managers as the data source asked about.
     */
    private static final String DS = "NCOMS";
    /**
     * Closing this in stop makes accept throw, which ends the serving loop.
     */
    private static ServerSocket server;
    /**
     * Whole transaction sent for the next Refresh request as is; while it is null a Refresh
     * request gets a 404.
     */
    private static Nova nextRefresh;
    /**
     * Sent for Filters requests; while unset they get a 404.
     */
    private static Nova filtersReply;
    /**
     * Query of the latest Refresh request, everything after its first '?'.
     */
    private static String lastRefreshQuery;
    /**
     * Sent for any path ending in /_tb37b/ResourceBundleLoader, in place of any tree.
     */
    private static Object bundleReply;
    /**
     * Sent for a Tools path that no branch of answer gave a tree of its own.
     */
    private static Object toolReply;
    private static URL codeBase;
    private static String lastJournalQuery;
    /**
     * Managers built once in start and used by every test.
     */
    private static EntityManager entityManager;
    private static ConversionManager conversionManager;
    private static ColorManager colorManager;
    private static FilterManager filterManager;

    @BeforeClass
    public static void start() throws Exception
    {
        // Skips the class when there is no display; server then stays null, which is why stop
        // checks it.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Port 0 takes any free port; the socket accepts only loopback connections, with a backlog
        // of 50.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Serves one connection at a time, in arrival order, until accept throws.
        Thread serving = new Thread() {
            public void run() {
                try {
                    while (true)
                        answer(server.accept());
                } catch (IOException e) {
                    // closed
                }
            }
        };
        // Daemon, so a thread blocked in accept does not keep the JVM running.
        serving.setDaemon(true);
        serving.start();

        // Every path that answer matches starts with /webtop, the context path given to
        // CommunicationManager below.
        codeBase = new URL("http://127.0.0.1:" + server.getLocalPort() + "/webtop/classes/");
        CommunicationManager cm = CommunicationManager.getInstance(codeBase, "/webtop");
        PreferenceManager pm = PreferenceManager.getInstance();
        // The GMT time zone and the time format set here are what the conversion test's expected
        // "01/01/70 01:00" depends on.
        pm.addPreference("timezone", "GMT");
        pm.addPreference("ael_user_properties_timeformat", "dd/MM/yy HH:mm");
        pm.addPreference("ael_user_properties_flash_brightness", new Integer(30000));
        pm.addPreference("ael_user_properties_allow_journal_edit", Boolean.TRUE);
        AELProgressWindow pw = AELProgressWindow.getInstance("Event List", "test");
        colorManager = ColorManager.getInstance(cm, pm, pw);
        conversionManager = ConversionManager.getInstance(cm, pw, Locale.UK);
        entityManager = EntityManager.getInstance(cm, pw);
        DetailDataManager.getInstance(cm);
        filterManager = FilterManager.getInstance(cm, pw);
        // Hides the progress window the managers report to, so it stays off screen during the
        // tests.
        pw.setVisible(false);
    }

    @AfterClass
    public static void stop() throws IOException
    {
        if (server != null)
            server.close();
    }

    /**
     * Answers one request as the AEL servlets do, with a serialized Nova (404 for other paths and
     * for the filter list while filtersReply is unset),
     * and the resource bundle loader and the tool servlets with the object set for them.
     * A plain socket, as the applet sends "|" unencoded in its refresh query.
     */
    private static void answer(Socket socket) throws IOException
    {
        // ISO-8859-1 maps each byte to one char, so skipping Content-Length chars skips that many
        // bytes of body.
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        // The second word of the request line is the target, e.g. "GET
        // /webtop/_tb37b/ael/Refresh?x=1 HTTP/1.1" gives "/webtop/_tb37b/ael/Refresh?x=1".
        String target = in.readLine().split(" ")[1];
        String header;
        int length = 0;
        while ((header = in.readLine()).length() > 0) {
            // substring(15) drops the 15 characters of "content-length:", leaving the number.
            if (header.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(header.substring(15).trim());
        }
        // The body is read past but never used.
        in.skip(length);
        // Branches match on the path without its query; the Refresh and AddJournal branches take
        // the query from the full target.
        String path = target.split("\\?")[0];
        // Default reply, which the Colours, Conversions and AddJournal branches fill with one
        // child Nova.
        Nova reply = new Nova("transaction");
        if (path.startsWith("/webtop/_tb37b/ael/Colours"))
            reply.addNova(colours());
        else if (path.startsWith("/webtop/_tb37b/ael/Conversions"))
            reply.addNova(conversions());
        else if (path.startsWith("/webtop/_tb37b/ael/Refresh")) {
            // With no '?' indexOf gives -1, so substring(0) records the whole target.
            lastRefreshQuery = target.substring(target.indexOf('?') + 1);
            reply = nextRefresh;
        }
        else if (path.startsWith("/webtop/_tb37b/ael/Tools/AddJournal")) {
            lastJournalQuery = target.substring(target.indexOf('?') + 1);
            reply.addNova(new Nova("alertData"));
        }
        else if (path.startsWith("/webtop/_tb37b/ael/Filters"))
            reply = filtersReply;
        else
            reply = null;
        // The bundle reply wins for its suffix whatever the tree; the tool reply applies only
        // where no tree was set, so AddJournal keeps its alertData.
        Object sent = reply;
        if (path.endsWith("/_tb37b/ResourceBundleLoader"))
            sent = bundleReply;
        else if (reply == null && path.startsWith("/webtop/_tb37b/ael/Tools/"))
            sent = toolReply;
        OutputStream out = socket.getOutputStream();
        // A null object gives a 404 with no body; anything else gives 200 and the Java-serialized
        // object.
        out.write(((sent == null) ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n").getBytes("ISO-8859-1"));
        // No Content-Length is sent, so the client reads the body until this socket closes.
        out.write("Connection: close\r\n\r\n".getBytes("ISO-8859-1"));
        if (sent != null) {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(sent);
            oos.flush();
        }
        socket.close();
    }

    /**
     * One colour per severity 0 to 5 for DS: unacknowledged is (40 × severity, 10, 20) and
     * acknowledged is (200, 200, 200), so severity 5 unacknowledged is (200, 10, 20).
     */
    private static Nova colours()
    {
        Nova operation = new Nova("operation");
        operation.setProperty("type", "colours");
        Nova dsColours = new Nova("datasourcecolours");
        dsColours.setProperty("datasource", DS);
        for (int severity = 0; severity <= 5; severity++) {
            Nova entry = new Nova("colour");
            entry.setProperty("value", new Integer(severity));
            entry.setProperty("UnackedRed", new Integer(40 * severity));
            entry.setProperty("UnackedGreen", new Integer(10));
            entry.setProperty("UnackedBlue", new Integer(20));
            entry.setProperty("AckedRed", new Integer(200));
            entry.setProperty("AckedGreen", new Integer(200));
            entry.setProperty("AckedBlue", new Integer(200));
            dsColours.addNova(entry);
        }
        operation.addNova(dsColours);
        return operation;
    }

    /**
     * One conversion for DS: Severity 5 shows as "Critical"; no other value has one.
     */
    private static Nova conversions()
    {
        Nova operation = new Nova("operation");
        operation.setProperty("type", "conversions");
        Nova dsConversions = new Nova("datasourceconversions");
        dsConversions.setProperty("datasource", DS);
        Nova critical = new Nova("conversion");
        critical.setProperty("colname", "Severity");
        critical.setProperty("value", new Integer(5));
        critical.setProperty("conversion", "Critical");
        dsConversions.addNova(critical);
        operation.addNova(dsConversions);
        return operation;
    }

    /**
     * A row for DS with Flash 0 and Summary "event <serial>"; its Serial is an Integer, which
     * refresh turns into a string for updatedrows.
     */
    private static Nova row(int serial, int severity, int acknowledged)
    {
        Nova row = new Nova("row");
        row.setProperty("Serial", new Integer(serial));
        row.setProperty("Severity", new Integer(severity));
        row.setProperty("Acknowledged", new Integer(acknowledged));
        row.setProperty("Flash", new Integer(0));
        row.setProperty("Summary", "event " + serial);
        row.setProperty("datasource", DS);
        return row;
    }

    /**
     * A refresh reply: the entity's state change, its serials, the serials it dropped since the
     * last reply, and the rows sent with it.
     */
    private static Nova refresh(long stateChange, int[] serials, int[] deleted, Nova[] rows)
    {
        Nova entity = new Nova("entity");
        entity.setProperty("name", "All Events");
        entity.setProperty("datasource", DS);
        entity.setProperty("statuscode", new Integer(0));
        entity.setProperty("statechange", new Long(stateChange));
        entity.setProperty("view", "Default");
        entity.setProperty("displayname", "All Events");
        // serials is the entity's full list after this reply, while deletedrows lists only those
        // dropped since the last one.
        Vector serialList = new Vector();
        for (int i = 0; i < serials.length; i++)
            serialList.add(new Integer(serials[i]));
        entity.setProperty("serials", serialList);
        Vector deletedList = new Vector();
        for (int i = 0; i < deleted.length; i++)
            deletedList.add(new Integer(deleted[i]));
        entity.setProperty("deletedrows", deletedList);
        // updatedrows names each row sent below by its Serial as a string, so it lists exactly the
        // rows added to the operation.
        Vector updated = new Vector();
        for (int i = 0; i < rows.length; i++)
            updated.add(rows[i].getProperty("Serial", null).toString());
        entity.setProperty("updatedrows", updated);

        Nova operation = new Nova("operation");
        operation.setProperty("type", "refresh");
        operation.addNova(entity);
        for (int i = 0; i < rows.length; i++)
            operation.addNova(rows[i]);
        Nova transaction = new Nova("transaction");
        transaction.addNova(operation);
        return transaction;
    }

    /**
     * Serials of the rows the entity holds, in order and separated by spaces; "" when it holds no
     * row Nova or that Nova has no children.
     */
    private static String serials(Entity entity)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; entity.getRowNova() != null && i < entity.getRowNova().getNovaCount(); i++)
            sb.append(entity.getRowNova().getNovaAt(i).getProperty("Serial", null)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void refreshAsksForChangesSinceTheLastStateChangeAndMergesThem() throws Exception
    {
        // Registers a listener that ignores events; the returned entity is the one whose rows are
        // checked.
        Entity entity = entityManager.addEntityListener("All Events", DS, new DataListener() {
            public void dataEventPerformed(DataEvent e) {
            }
        });

        // State change 100 with serials 1 and 2, both sent: row 1 severity 5 unacknowledged, row 2
        // severity 3 acknowledged.
        nextRefresh = refresh(100, new int[] {1, 2}, new int[0], new Nova[] {row(1, 5, 0), row(2, 3, 1)});
        entityManager.resync();
        // The first refresh asks for changes since state change 0.
        assertTrue(lastRefreshQuery, lastRefreshQuery.indexOf("statechanges=0|") >= 0);
        assertEquals("1 2", serials(entity));
        // rows are coloured by severity: unacknowledged and acknowledged colours
        assertEquals(new Color(200, 10, 20), entity.getRowNova().getNovaAt(0).getProperty("_backgroundColor"));
        // Row 2 is acknowledged, so it takes the grey shared by all severities.
        assertEquals(new Color(200, 200, 200), entity.getRowNova().getNovaAt(1).getProperty("_backgroundColor"));

        // only the new row is sent; the others come from the rows the applet holds
        nextRefresh = refresh(200, new int[] {1, 2, 3}, new int[0], new Nova[] {row(3, 4, 0)});
        entityManager.resync();
        // The query carries 100, the state change of the previous reply.
        assertTrue(lastRefreshQuery, lastRefreshQuery.indexOf("statechanges=100|") >= 0);
        assertEquals("1 2 3", serials(entity));
        assertEquals(1, entity.getNumRowsInserted());

        // a serial the server reports deleted is dropped
        nextRefresh = refresh(200, new int[] {2, 3}, new int[] {1}, new Nova[0]);
        entityManager.resync();
        // The previous reply also said 200, so the query asks from 200 again.
        assertTrue(lastRefreshQuery, lastRefreshQuery.indexOf("statechanges=200|") >= 0);
        assertEquals("2 3", serials(entity));
        assertEquals(1, entity.getNumRowsDeleted());

        // a serial that leaves the list without being reported deleted takes its row with it
        nextRefresh = refresh(300, new int[] {3}, new int[0], new Nova[0]);
        entityManager.resync();
        assertEquals("3", serials(entity));
    }

    /** The monitor box's meter takes one colour per severity, 0 to 5 here. */
    @Test
    public void theColourVectorHasOneColourPerSeverity() throws Exception
    {
        // Index 5 holds severity 5's unacknowledged colour, so the vector is ordered by severity.
        Vector colours = colorManager.getColorVector(0, DS);
        assertEquals(6, colours.size());
        assertEquals(new Color(200, 10, 20), colours.get(5));
    }

    @Test
    public void listenersHearFromTheEntityBeforeEachRefresh() throws Exception
    {
        final List events = new Vector();
        DataListener listener = new DataListener() {
            public void dataEventPerformed(DataEvent e) {
                events.add(e);
            }
        };
        // A separate entity name, so only this test's listener hears from it.
        Entity entity = entityManager.addEntityListener("Critical", DS, listener);
        nextRefresh = refresh(10, new int[0], new int[0], new Nova[0]);
        entityManager.resync();
        // Waits until the event queue has run everything posted before this, so events delivered
        // on the Swing thread are already in the list.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // Unregistered before the checks, so the list holds only the events of this refresh.
        entityManager.removeEntityListener("Critical", DS, listener);

        // the event list keeps its selection through a refresh by the entity's type 2 event
        DataEvent first = (DataEvent) events.get(0);
        assertEquals(2, first.getType());
        assertSame(entity, first.getSource());
    }

    @Test
    public void conversionsReplaceConvertedValuesAndFormatTimes() throws Exception
    {
        // Two columns: Severity with fieldType 0 and LastOccurrence with fieldType 1; the data
        // source holds no rows.
        Nova columns = new Nova("columns");
        Nova severity = new Nova("visualEntry");
        severity.setProperty("fieldName", "Severity");
        severity.setProperty("fieldType", new Integer(0));
        columns.addNova(severity);
        Nova lastOccurrence = new Nova("visualEntry");
        lastOccurrence.setProperty("fieldName", "LastOccurrence");
        lastOccurrence.setProperty("fieldType", new Integer(1));
        columns.addNova(lastOccurrence);
        NovaJCDataSource ds = new NovaJCDataSource(columns, new Nova("rows"));

        // Severity 5 has a conversion; 4 has none and comes back unchanged.
        assertEquals("Critical", conversionManager.maybeGetConversion(ds, 0, 0, "Severity", "5", true, DS));
        assertEquals("4", conversionManager.maybeGetConversion(ds, 0, 0, "Severity", "4", true, DS));
        // 3600 seconds after the epoch in GMT, in the dd/MM/yy HH:mm format set in start, is
        // 01/01/70 01:00.
        assertEquals("01/01/70 01:00", conversionManager.maybeGetConversion(ds, 0, 1, "LastOccurrence", "3600", true, DS));
        // A column name without conversions keeps its value, even at the Severity column's index.
        assertEquals("3600", conversionManager.maybeGetConversion(ds, 0, 0, "Tally", "3600", true, DS));
    }

    /** A time format the user mistypes falls back to the locale's short date and time. */
    @Test
    public void anInvalidTimeFormatFallsBackToTheShortOne() throws Exception
    {
        // The expected fallback: short date and medium time for the UK locale, in GMT like the
        // timezone preference.
        DateFormat shortFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.UK);
        shortFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // One hour after the epoch, 3600000 milliseconds.
        Date time = new Date(3600000L);

        // q is not a SimpleDateFormat pattern letter, so this format cannot be used.
        PreferenceManager.getInstance().setPreference("ael_user_properties_timeformat", "dd/MM/yy qq");
        try {
            assertEquals(shortFormat.format(time), conversionManager._dateFormat.format(time));
        } finally {
            // Puts back the format start set, which the conversion test's expected string depends
            // on.
            PreferenceManager.getInstance().setPreference("ael_user_properties_timeformat", "dd/MM/yy HH:mm");
        }
    }

    /**
     * A resource bundle is read as the classes the loader writes, its strings and locale (the
     * event list's and the map's); a bundle that holds any other class is refused.
     */
    @Test
    public void bundlesHoldingOtherClassesAreRefused() throws Exception
    {
        // A one-entry bundle wrapped in ResourceBundleSource with the UK locale: only strings and
        // a locale.
        ResourceBundleSource bundle = new ResourceBundleSource(new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"greeting", "hello"}};
            }
        });
        bundle.setLocale(Locale.UK);
        // Every ResourceBundleLoader request now gets this object.
        bundleReply = bundle;
        assertEquals("hello", ResourceManager.getStringResource("test.strings", "greeting", "none"));

        // A Date in the same map means the next serialized reply holds a class beside strings and
        // a locale.
        bundle.getResourceMap().put("since", new Date());
        assertEquals("none", ResourceManager.getStringResource("test.other", "greeting", "none"));
        // The translator also falls back to its given default when the bundle is refused.
        assertEquals("none", TranslatorManager.getInstance(codeBase).getTranslator().str("greeting", "none"));
    }

    /** A tool reply is read as the classes the tool servlets write, Novas; one that holds any other class is refused. */
    @Test
    public void toolRepliesHoldingOtherClassesAreRefused() throws Exception
    {
        Nova reply = new Nova("toolExecResponse");
        reply.setProperty("result", "ok");
        // answer sends this for any Tools request that gets no tree of its own.
        toolReply = reply;
        assertEquals("ok", new ToolCommsManager().sendToolExecReqToServer(new Vector(), DS).getProperty("result", null));

        // Changing the same Nova changes what the next request serializes.
        reply.setProperty("since", new Date());
        assertNull(new ToolCommsManager().sendToolExecReqToServer(new Vector(), DS).getProperty("result", null));
    }

    /** The journal's alerts: the event of that serial, with an empty journal. */
    private static NovaDataSource alert(int serial)
    {
        Nova journal = new Nova("journalData");
        journal.addNova(new Nova("titles"));
        journal.addNova(new Nova("data"));
        Nova alert = new Nova("alert");
        alert.setProperty("Serial", new Integer(serial));
        alert.addNova(journal);
        // Data source name DS, which the expected journal query names.
        Nova alerts = new Nova("alertInfo");
        alerts.setProperty("datasourcename", DS);
        alerts.setProperty("iswriteable", Boolean.TRUE);
        alerts.addNova(alert);
        return new NovaDataSource(alerts);
    }

    /** An entry typed but not applied, kept when the journal turns to another data source, goes to its own event's. */
    @Test(timeout = 60000)
    public void aPendingJournalEntryIsFiledWithItsOwnDataSource() throws Exception
    {
        JournalDialog journal = JournalDialog.getInstance();
        journal.setDataSource(alert(7), DS);
        // The pending entry is typed through reflection into the private _newEntryArea, as a user
        // would before turning to another event.
        Field entry = JournalDialog.class.getDeclaredField("_newEntryArea");
        entry.setAccessible(true);
        ((JTextArea) entry.get(journal)).setText("checked");
        // Polls every 100 ms, up to 100 times (about 10 seconds), for a showing JDialog whose
        // content pane's first component is a JOptionPane.
        new Thread() { // answers Yes to the dialog's question whether to save the entry
            public void run() {
                try {
                    for (int i = 0; i < 100; i++) {
                        Thread.sleep(100);
                        for (Window w : Window.getWindows()) {
                            Container pane = (w instanceof JDialog && w.isShowing()) ? ((JDialog) w).getContentPane() : null;
                            if (pane != null && pane.getComponentCount() > 0 && pane.getComponent(0) instanceof JOptionPane) {
                                final JOptionPane question = (JOptionPane) pane.getComponent(0);
                                // The value is set on the event thread, giving the question
                                // YES_OPTION.
                                SwingUtilities.invokeLater(() -> question.setValue(new Integer(JOptionPane.YES_OPTION)));
                                return;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }.start();
        // Turning to a new event on a different data source raises the question answered by the
        // thread above.
        journal.setDataSource(alert(8), "OTHER");
        // The entry is filed for serial 7 under DS, not for serial 8 on OTHER.
        assertEquals("serials=7&datasource=" + DS + "&journal=checked", lastJournalQuery);
        journal.dispose();
    }

    /** The journal of an event that the server no longer holds opens empty. */
    @Test
    public void theJournalOfAVanishedEventOpensEmpty() throws Exception
    {
        // An alertInfo with no alert child, as for an event the server no longer holds.
        Nova none = new Nova("alertInfo");
        none.setProperty("datasourcename", DS);
        none.setProperty("iswriteable", Boolean.TRUE);
        JournalDialog journal = JournalDialog.getInstance();
        journal.setDataSource(new NovaDataSource(none), DS);
        assertEquals(JournalDialog.JOURNAL_INFORMATION_STRING, journal.getTitle());
        journal.dispose();
    }

    /**
     * The event list reads each reply as the classes its servlet writes (a refresh's rows, the
     * filter list); a reply that holds any other class is refused, as an unreadable one is.
     */
    @Test
    public void repliesHoldingOtherClassesAreRefused() throws Exception
    {
        Entity entity = entityManager.addEntityListener("All Events", DS, new DataListener() {
            public void dataEventPerformed(DataEvent e) {
            }
        });
        // One row carrying a Date makes the whole refresh reply refused.
        Nova row = row(1, 5, 0);
        row.setProperty("since", new Date());
        nextRefresh = refresh(400, new int[] {1}, new int[0], new Nova[] {row});
        entityManager.resync();
        // The entity keeps no rows from the refused reply.
        assertEquals("", serials(entity));

        Nova filters = new Nova("operation");
        filters.setProperty("type", "filters");
        Nova filter = new Nova("filter");
        filter.setProperty("name", "Critical");
        filters.addNova(filter);
        filtersReply = new Nova("transaction");
        filtersReply.addNova(filters);
        filterManager.resync();
        assertEquals("Critical", filterManager.getFilters()[0]);

        // The same filter Nova now holds a Date, so the next filter list served carries it.
        filter.setProperty("since", new Date());
        filterManager.resync();
        // After a refused reply getFilters is null rather than the earlier list.
        assertNull(filterManager.getFilters());
    }
}
