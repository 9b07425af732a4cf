/*
 * Tracks web user sessions for licence control: one UserMonitor maps each HTTP session id to a
 * WaveSession and keeps a per-user count of licences held, and it admits new sessions only while
 * active users are below the read-only plus desktop licence total. Request handlers call
 * addSession, then grabUserLicence once a user name is known, and updateSession on each request.
 * updateSession, removeUser, deleteSession and the cleaner all release licences through dropUser,
 * whose licence.holding check stops a second count-down for the same holding. A low-priority
 * thread from start() calls clean() every few seconds to release timed-out sessions and delete
 * those whose status becomes 3. getInstance builds the single instance lazily, and building it
 * registers it with the XML-RPC server and the WaveSession depot.
 */
package com.velvedex.wave.acl;

import com.velvedex.licence.LicenceManager;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.WaveSessionDepot;
import com.velvedex.wave.command.WaveSessionSource;
import com.velvedex.wave.utility.IntHashtable;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Runnable lets start() run the cleaning loop on its own thread, and WaveSessionSource lets the
 * depot reach the sessions through getWaveSessionInterfaces.
 */
public class UserMonitor implements Runnable, WaveSessionSource {

    protected LicenceReturnQueue _licenceReturnQueue = LicenceReturnQueue.getInstance();

    long licCheckTime;
    long licModTime;

    /**
     * Milliseconds after init; timeoutsecs=600 gives 600000.
     */
    private int TIMEOUT;
    /**
     * Milliseconds after init; removesecs=1800 gives 1800000.
     */
    private int REMOVE;
    /**
     * Sum of the read-only and desktop licence totals read once in init, used as the cap on active
     * sessions in addSession, putSession and sessionFree.
     */
    private int MAX_USERS;
    private int MAX_RO_USERS;
    private int MAX_DT_USERS;
    /**
     * Seconds between cleaning passes, never below 5.
     */
    private long SLEEPTIME;
    /**
     * Created once by start(); while it is non-null, later start() calls do nothing.
     */
    Thread usermon;

    boolean stopped = false;
    private long licCheckPeriod = 3600;
    /**
     * Session id to WaveSession; shared by the cleaner thread and request threads, and walked
     * through keys() enumerations that may see entries vanish mid-walk.
     */
    private Hashtable _sessions = new Hashtable();
    /**
     * User name to number of licences that user holds; "[Default User]" is seeded with 0 in init
     * and stands for sessions that have no user name.
     */
    private IntHashtable _licenceCount = new IntHashtable();
    private UserBox _userBox;
    /**
     * Status codes returned by the session methods; updateSession also returns 3 for an unknown
     * id, the same value clean() treats as "remove the entry".
     */
    public final static int SESSION_OK = 0;
    public final static int SESSION_LOGIN = 1;
    public final static int SESSION_FAIL = -1;
    public final static int LOGOUT_SECS = 10;
    private static final String _AEL_SESSIONS = "ael";
    /**
     * Stored under "licence.holding"; dropUser only decrements a count when it finds this value.
     */
    private static final String _trueString = "true";
    private static final String _falseString = "false";

    /**
     * If the system property impact.webtop.disablecleaner is true, the thread is created but never
     * started, and because usermon is then non-null no later call starts it either.
     */
    public void start() {
        if (this.usermon == null) {
            this.usermon = new Thread(this, "Cleaner Thread");
            this.usermon.setPriority(Thread.MIN_PRIORITY);
            stopped = false;
            if (Boolean.getBoolean("impact.webtop.disablecleaner")) {
                ;
            } else {
                usermon.start();
            }
        }
    }

    /**
     * "New" only means the id has no entry yet; an entry left by a timed-out or removed session
     * still counts as known.
     */
    public boolean isNewSession(String sessionid) {
        return !_sessions.containsKey(sessionid);
    }

    /**
     * Unknown ids report false. Hashtable cannot hold null values, so a null here means the entry
     * was removed by another thread between containsKey and get.
     */
    public boolean isTimedOut(String sessionid) {
        if (_sessions.containsKey(sessionid)) {
            WaveSession session = (WaveSession)_sessions.get(sessionid);
            if (null != session) {
                return session.isTimedOut();
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Returns the live table itself, so callers see later changes and any change they make affects
     * this monitor.
     */
    public Hashtable getUsersInfo() {
        return _sessions;
    }
    /**
     * Return a LicenceQueueLicenceCount object giving details of
     * the current licence queue status.
     * @return a LicenceQueueLicenceCount object describing licence queue
     *         contents.
     */
    public LicenceQueueLicenceCount getQueuedLicenceCount() {
        return _licenceReturnQueue.getLicenceCount();
    }

    /**
     *   Return true if session sessionId has a current user name stored
     *   and they are logged in ...
     */
    public boolean isActive(String sessionId) {
        // Active means the stored login.name is set, is not "[Default User]", and the status is
        // SESSION_OK; a session at the login page or timed out is not active.
        String name = null;
        if (!_sessions.containsKey(sessionId)) {
            return false;
        }
        WaveSession session = (WaveSession)_sessions.get(sessionId);
        // If the cleaner removed the entry after containsKey, session is null; the
        // NullPointerException is caught here, name stays null and the method returns false.
        try {
            name = (String)session.getSessionValue("login.name");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            return false;
        }
        else if (name.equals("[Default User]")) {
            return false;
        }
        else {
            if (name != null) {
                if (session.getStatus() == this.SESSION_OK) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    /**
     * True only for a session with status SESSION_OK and session type 2; unknown ids give false.
     */
    public boolean isReadOnly(String sessionId) {
        if (!_sessions.containsKey(sessionId)) {
            return false;
        }
        WaveSession session = (WaveSession)_sessions.get(sessionId);
        if (session != null) {
            if (session.getStatus() == this.SESSION_OK &&
                session.getSessionType() == 2) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Same test as isReadOnly but for session type 3.
     */
    public boolean isDesktop(String sessionId) {
        if (!_sessions.containsKey(sessionId)) {
            return false;
        }
        WaveSession session = (WaveSession)_sessions.get(sessionId);
        if (session != null) {
            if (session.getStatus() == this.SESSION_OK &&
                session.getSessionType() == 3) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public boolean isAwareOfTimeOut(String sessionId) {
        WaveSession session = (WaveSession)_sessions.get(sessionId);
        if (null != session) {
            return session.isAwareOfTimeOut();
        }
        else {
            return false;
        }
    }

    /**
     * Returns the flag's previous value as reported by WaveSession; for an unknown id nothing is
     * changed and false is returned.
     */
    public boolean setAwareOfTimeOut(String sessionId, boolean value) {
        boolean oldValue = false;
        WaveSession session = (WaveSession)_sessions.get(sessionId);
        if (null != session) {
            oldValue = session.setAwareOfTimeOut(value);
        }
        return oldValue;
    }

    /**
     * Runs from the private constructor. A non-numeric timeoutsecs, removesecs or cleantime makes
     * Integer.parseInt throw NumberFormatException, which escapes from getInstance.
     */
    public void init() {
        AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
        _xmlrpc.addHandler("session", this);
        TIMEOUT = Integer.parseInt(System.getProperty("timeoutsecs", "600"));
        TIMEOUT *= 1000;
        REMOVE = Integer.parseInt(System.getProperty("removesecs", "1800")); //1800
        REMOVE *= 1000;
        MAX_RO_USERS = LicenceManager.getTotalLicenses("cro_webtop_ro");
        MAX_DT_USERS = LicenceManager.getTotalLicenses("cro_webtop_dt");
        // With 5 read-only and 3 desktop licences, MAX_USERS is 8 and a ninth active session is
        // refused.
        MAX_USERS = (MAX_RO_USERS + MAX_DT_USERS);
        // Cleaning interval in seconds, never less than 5
        SLEEPTIME = Integer.parseInt(System.getProperty("cleantime", "10"));
        // cleantime=2 becomes 5, so the cleaner sleeps 5000 ms between passes.
        SLEEPTIME = (SLEEPTIME < 5) ? 5 : SLEEPTIME;
        _userBox = UserBox.getInstance();
        // Seeds the default user so dropUserCount(null) and updateLicenceCount can count it down
        // without a missing key.
        _licenceCount.putInt("[Default User]", 0);
        // The check is in milliseconds: timeoutsecs=9 gives 9000, which is below 10000 and logs
        // the warning.
        if (TIMEOUT < 10000) {
            LogFile.println("WARNING - timeoutsecs variable in server.init file currently set to less than the miniumum 10 seconds, falling back to 10 seconds.");
        }
        return;
    }

    /**
     * Counts only active sessions, so sessions still at login or timed out do not use up a place.
     */
    public boolean sessionFree() {
        if (numOfActiveUsers() < MAX_USERS) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns SESSION_FAIL when MAX_USERS sessions are already active or this id is already
     * active; otherwise a fresh WaveSession wrapping the HttpSession goes to addSessionUser, which
     * returns SESSION_OK or SESSION_LOGIN and replaces any inactive entry under the same id.
     */
    public int addSession(String sessionid, HttpSession session) {
        WaveSession waveSession = null;
        int numOfActives = numOfActiveUsers();
        if (numOfActives < MAX_USERS) {
            if (!isActive(sessionid)) {
                Utility.monitor(3,
                                "Adding Session:" + sessionid);
                waveSession = new WaveSession(session);
                Utility.monitor(6,
                                "Number of sessions:" + numOfActives);
                return addSessionUser(session, sessionid, waveSession);
            }
        }
        Utility.monitor(3,
                        "Unable to add Session:" + sessionid);
        return this.SESSION_FAIL;
    }

    /**
     * Asks the WaveSession for its new status. A change into SESSION_LOGIN releases the licence
     * but keeps the entry; an unknown id returns 3.
     */
    public int updateSession(String sessionid) {
        WaveSession session = (WaveSession)_sessions.get(sessionid);
        int oldState;
        int newState;
        if (session != null) {
            if (Utility.monitor()) {
                Utility.monitor(9,
                                "Updating Session:" + sessionid + " User:" + (String)(session.getSessionValue("login.name")));
            }
            oldState = session.getStatus();
            newState = session.updateStatus();
            if (newState == this.SESSION_LOGIN) {
                if (oldState != newState && newState == this.SESSION_LOGIN) {
                    // the time-out has occurred but the WEB page has not
                    // tidied up.  By resetting the awareOfTimeOut flag the
                    // WEB page will see a time-out exception and abandon the
                    // attempt to contact web top
                    setAwareOfTimeOut(sessionid, false);
                    dropUser(session);
                }
            }
            return newState;
        }
        else {
            return 3;
        }
    }

    /**
     * Exceptions from clean() or the sleep are logged and the loop goes on; only the stopped flag
     * ends it. The sleep comes first, so a pass that fails still waits before the next one.
     */
    public void run() {
        while (!stopped) {
            Utility.debug(9,
                          "Updating user sessions: " + new Date());
            try {
                // SLEEPTIME is in seconds; the default 10 gives a 10000 ms sleep.
                Thread.sleep(SLEEPTIME * 1000);
                clean();
            }
            catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    /**
     * dropUser runs before cleanOutValues because it reads "licence.holding" from the session
     * values to decide whether to count the licence down. Any Throwable is logged, and if it comes
     * before remove the entry stays in the table.
     */
    public void deleteSession(String sessionid) {
        try {
            WaveSession session = (WaveSession)_sessions.get(sessionid);

            if (session != null) {
                if (Utility.monitor()) {
                    Utility.monitor(2,
                                    "Deleting Session:" + sessionid + " User:" + (String)(session.getSessionValue("login.name")));
                }
                dropUser(session);
                session.cleanOutValues();
                _sessions.remove(sessionid);
            }
        }
        catch (Throwable  Th) {
            Utility.printStackTrace(Th);
        }
    }

    /**
     * Each element is a string parsed into a Nova whose "user" property names the user. A
     * UserException for one user is recorded and the loop goes on, while a parse or missing-item
     * failure ends the loop. The result is "" when all succeed, else "Error" followed by one line
     * per failure, e.g. "Error\nCannot remove session for named user bob - session for bob does
     * not exist.".
     */
    public String removeNamedUser(Vector userdata) {
        WAVEDataParser _wdp;
        StringBuffer sb = new StringBuffer();
        String data = null;
        String username = "";
        Nova nova = null;
        try {
            _wdp = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)(userdata.get(i));
                try {
                    nova = _wdp.parseString(data);
                    username = (String)(nova.getProperty("user"));
                    removeNamedUser(username);
                }
                catch (UserException ae) {
                    sb.append("\nCannot remove session for named user " + username + " - " + ae.getMessage());
                }
            }
        }
        catch (NoSuchItemException ne) {
            sb.append("\nCannot remove session for named user " + username + " - " + ne.getMessage());
        }
        catch (ParseException pe) {
            sb.append("\nCannot remove session for named user " + username + " - " + pe.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Only the first session found whose user name matches is removed, even when the user has
     * several sessions; Hashtable enumeration order decides which one. No match throws
     * UserException.
     */
    public void removeNamedUser(String user) throws UserException {
        WaveSession waveSession = null;
        String name = "";
        Enumeration sessionIds = null;
        String key = "";

        LogFile.println("remove session for named user " + user);
        sessionIds = _sessions.keys();
        while (sessionIds.hasMoreElements()) {
            key = (String)sessionIds.nextElement();
            waveSession = (WaveSession)_sessions.get(key);
            name = waveSession.getSessionUserName(-1);
            if (user.equals(name)) {
                removeUser(waveSession.getSessionId());
                return;
            }
        }
        throw new UserException("session for " + user + " does not exist.");
    }

    /**
     * Null or unknown ids are ignored. The entry stays in the table: setRemoved only marks the
     * WaveSession, and dropUser releases its licence.
     */
    public void removeUser(String sessionId) {
        WaveSession waveSession;
        if (sessionId == null) {
            return;
        }
        waveSession = (WaveSession)_sessions.get(sessionId);
        if (waveSession == null) {
            return;
        }
        waveSession.setRemoved();
        dropUser(waveSession);
    }

    /**
     * One timestamp is taken for the whole pass, so every session is judged against the same
     * instant.
     */
    public void clean() {
        Long now = new Long(System.currentTimeMillis());
        // getInstance returns this same singleton, so um and this are one object and sessionTable
        // is _sessions.
        UserMonitor um = this.getInstance();
        Hashtable sessionTable = um.getSessions();
        Enumeration sessionIds;
        String key;
        WaveSession session;
        int oldState;
        int newState;

        // Removing entries during this keys() enumeration does not throw
        // ConcurrentModificationException, because Hashtable enumerations are not fail-fast.
        sessionIds = sessionTable.keys();
        while (sessionIds.hasMoreElements()) {
            key = (String)sessionIds.nextElement();
            session = (WaveSession)sessionTable.get(key);
            if (session != null) {
                oldState = session.getStatus();
                newState = session.updateStatus(now);
                switch (newState) {
                case SESSION_LOGIN:
                    // Acts only on the pass where the session first changes into SESSION_LOGIN;
                    // later passes see oldState equal to newState and leave it alone.
                    if (oldState != newState) {
                        um.dropUser(session);
                        if (Utility.monitor()) {
                            Utility.monitor(3,
                                            "Timed Out Session:" +
                                            session.getSessionId() +
                                            " User:" +
                                            session.getSessionValue("login.name"));
                        }
                        // Drop sessions that have timed out but have not
                        // been removed.
                        session.cleanOutValues();
                    }
                    break;
                // Status 3 deletes the entry entirely, after releasing the licence and clearing
                // values; setSessions stores back the same table object. Other statuses are left
                // untouched.
                case 3:
                    um.dropUser(session);
                    session.cleanOutValues();
                    sessionTable.remove(key);
                    um.setSessions(sessionTable);
                    break;
                }
            }
        }
    }

    public int maxReadOnlyUsers() {
        return 0;
    };

    /**
     * Derived from the licence manager, not from the session table: 10 total with 4 left gives 6
     * in use.
     */
    public int currentReadOnlyUsers() {
        return (LicenceManager.getTotalLicenses("cro_webtop_ro") -
                LicenceManager.getLeftLicenses("cro_webtop_ro"));
    };

    public int currentDesktopUsers() {
        return (LicenceManager.getTotalLicenses("cro_webtop_dt") -
                LicenceManager.getLeftLicenses("cro_webtop_dt"));
    };


    /**
     * Each key is looked up again through isActive, so a session removed during the walk counts as
     * inactive.
     */
    public int numOfActiveUsers() {
        int activeUserCount = 0;
        Enumeration sessionIds = _sessions.keys();

        while (sessionIds.hasMoreElements()) {
            if (isActive((String)(sessionIds.nextElement()))) {
                activeUserCount++;
            }
        }
        return activeUserCount;
    }

    public int numOfTimedOutUsers() {
        int numTimedOut = 0;
        Enumeration sessionIds = _sessions.keys();

        while (sessionIds.hasMoreElements()) {
            if (isTimedOut((String)(sessionIds.nextElement()))) {
                numTimedOut++;
            }
        }
        return numTimedOut;
    }

    /**
     * Counts every entry, including sessions at login, timed out or marked removed; _sessions is
     * null only after setSessions(null).
     */
    public int numOfUsers() {
        if (_sessions != null) {
            return _sessions.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Fixed at init; later changes to the licence totals are not picked up.
     */
    public int numOfLicences() {
        return MAX_USERS;
    };


    /**
     * Return the total number of DT licences.
     * @return the total number of DT licences.
     */
    public int numOfDTLicences() {
        return MAX_DT_USERS;
    }

    /**
     * Return the total number of RO licences.
     * @return the total number of RO licences.
     */
    public int numOfROLicences() {
        return MAX_RO_USERS;
    }

    /**
     * A null name is checked as "[Default User]". From UserBox, -1 means unlimited, 0 means none,
     * and any other value is a per-user cap compared with the count held. For anyone but root, an
     * empty pool for the user's band, or a band other than 0 or 1, forces the answer to false.
     * Example: cap 2, pool 3 left, 1 held gives true; 2 held gives false.
     */
    public boolean hasLicencesRemaining(String userName) {
        try {
            if (userName == null) {
                userName = "[Default User]";
            }

            int licences = _userBox.numOfLicences(userName);

            if (!userName.equals("root")) {
                int licUseCount = 0;

                switch (_userBox.getLicenceBand(userName)) {
                case 0:
                    licUseCount = LicenceManager.getLeftLicenses("cro_webtop_ro");
                    break;
                case 1:
                    licUseCount = LicenceManager.getLeftLicenses("cro_webtop_dt");
                    break;
                default:
                    // leave as zero
                    break;
                }
                if (licUseCount == 0) {
                    licences = 0;
                }
            }
            // Make sure the user has an entry in the licence count.
            if (!_licenceCount.containsKey(userName)) {
                _licenceCount.putInt(userName, 0);
            }

            if (licences == -1) {
                return true;
            }
            else if (licences == 0) {
                return false;
            }
            else {
                return _licenceCount.getInt(userName) < licences;
            }
        }
        catch (UserException Uex) {
            Utility.printStackTrace(Uex);
        }

        return false;
    }

    /**
     * Returns false when the user has no licences left or the session cannot be added; throws
     * UserException for a null name or when the checkout fails. Success records the licence
     * against both the session and the user's count.
     */
    public boolean grabUserLicence(String userName, HttpSession session) throws UserException {
        // grabUserLicence assumes that putSession has already been
        // called.
        boolean straightToLogin = false;
        if (userName == null) {
            throw new UserException("Attempt to obtain licence for user with null userName");
        }
        if (!hasLicencesRemaining(userName)) {
            return false;
        }
        WaveSession waveSession = (WaveSession)_sessions.get(session.getId());
        if (waveSession == null) {
            // This shouldn't happen, but if it does ...
            // have to resort to doing everything from scratch
            // again.
            straightToLogin = true;
            // putSession applies the same MAX_USERS and already-active checks as addSession, so a
            // full server still refuses here.
            if (!putSession(session.getId(), session)) {
                // if this happens, then UserMonitor has
                // no record of user having grabbed
                // a licence
                return false;
            }
            waveSession = (WaveSession)_sessions.get(session.getId());
        }
        boolean checkoutOkay = false;
        if (userName.equals("root")) {
            // checkoutLicence currently checks remaining licences.
            // need to find whether one exists of the appropriate
            // type.
            // throw exception if root was expected to have a licence
            // but none was available.
            String rootLicence =
                            System.getProperty("root.license.preferred", "dt");
            // For root, root.license.preferred (default "dt") picks the pool tried first. Example:
            // preferred "dt", 0 desktop and 2 read-only left: the first branch is skipped and the
            // else-if checks out READ_ONLY. With preference "dt", a failed desktop checkout falls
            // back to read-only; with any other value there is no desktop fallback.
            int ro = LicenceManager.getLeftLicenses("cro_webtop_ro");
            int dt = LicenceManager.getLeftLicenses("cro_webtop_dt");
            if (rootLicence.equals("dt") && (dt != 0)) {
                checkoutOkay = waveSession.checkoutLicence(WaveSession.DESKTOP);
            }
            else if (ro != 0) {
                checkoutOkay = waveSession.checkoutLicence(WaveSession.READ_ONLY);
            }
            if (!checkoutOkay) {
                // a licence was not available
                if (rootLicence.equals("dt") && (ro != 0)) {
                    // grab ro licence
                    checkoutOkay = waveSession.checkoutLicence(WaveSession.READ_ONLY);
                }
            }
        }
        else {
            // Band 0 maps to a read-only checkout and band 1 to a desktop one; any other band
            // fails and leads to the exception below.
            switch (_userBox.getLicenceBand(userName)) {
            case 0:
                checkoutOkay = waveSession.checkoutLicence(WaveSession.READ_ONLY);
                break;
            case 1:
                checkoutOkay = waveSession.checkoutLicence(WaveSession.DESKTOP);
                break;
            default:
                checkoutOkay = false;
                break;
            }
        }
        if (!checkoutOkay) {
            throw new UserException("Unable to checkout license for " +
                                    userName);
        }
        if (waveSession == null) {
            // This shouldn't happen
            throw new UserException("Attempt to obtain licence for user with null userName");
        }
        updateLicenceCount(userName, waveSession);
        return true;
    }

    /**
     * The request is passed on to the session only when the status is SESSION_OK; timed-out, login
     * and unknown sessions just return their status.
     */
    public int updateSession(String sessionid, HttpServletRequest req) {
        int status = updateSession(sessionid);

        if (status == SESSION_OK) {
            WaveSession session = (WaveSession)_sessions.get(sessionid);
            if (session != null) {
                session.update(req);
            }
        }
        return status;
    }

    private int addSessionUser(HttpSession session,
                               String sessionId,
                               WaveSession waveSession) {
        String userName = null;
        boolean hasSpareLicence = false;

        // Sessions flagged with "cmdmapeditor" are stored without a licence or a licence.holding
        // mark.
        if (session.getAttribute("cmdmapeditor") != null) {
            // The MAP editor does not require a session or a license
            // for a user
            _sessions.put(sessionId, waveSession);
            return this.SESSION_OK;
        }
        // Called before the put below, so for an id never seen the name stays null and the session
        // is returned as SESSION_LOGIN.
        if (!isNewSession(sessionId)) {
            userName = (String)session.getAttribute("login.name");
        }
        if (userName == null) {
            _sessions.put(sessionId, waveSession);
            Utility.debug(2,
                          "UserMonitor.addSessionUser(): Null username, put session for ID: " +
                          sessionId);
            session.setAttribute("licence.holding", _trueString);
            return this.SESSION_LOGIN;
        }
        // The session is stored and returns SESSION_OK even when no licence is spare; only the
        // count differs.
        hasSpareLicence = hasLicencesRemaining(userName);
        session.setAttribute("licence.holding", _trueString);
        _sessions.put(sessionId, waveSession);
        Utility.debug(2,
                      "UserMonitor.addSessionUser(): Put session for ID: " +
                      sessionId);
        if (hasSpareLicence) {
            // Indicate that at least one licence has been
            // issued to this user.
            _licenceCount.preIncrement(userName);
        }
        waveSession.setUserLicence(userName);
        return this.SESSION_OK;
    }

    /**
     * Clears a timed-out flag so the session becomes usable again. A set "login.target" value
     * moves one count from "[Default User]" to the named user.
     */
    private void updateLicenceCount(String userName, WaveSession waveSession) {
        if (isTimedOut(waveSession.getSessionId())) {
            waveSession.setTimedOut(false, null);
        }
        if (waveSession.getSessionValue("login.target") != null) {
            _licenceCount.preDecrement("[Default User]");
        }
        waveSession.setUserLicence(userName);
        waveSession.setSessionValue("licence.holding", _trueString);
        _licenceCount.preIncrement(userName);
    }

    /**
     * Like addSession but without user or licence handling; true means a new WaveSession was
     * stored and marked as holding a licence.
     */
    private boolean putSession(String sessionId, HttpSession session) {
        WaveSession waveSession = null;
        int numOfActives = numOfActiveUsers();

        if (numOfActives < MAX_USERS) {
            if (!isActive(sessionId)) {
                waveSession = new WaveSession(session);
                _sessions.put(sessionId, waveSession);
                Utility.debug(2,
                              "UserMonitor.putSession(): Put session ID: " +
                              sessionId);
                session.setAttribute("licence.holding", _trueString);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the session's user every time but counts down only when "licence.holding" is "true",
     * then sets it to "false". updateSession, clean, deleteSession and removeUser can all reach
     * the same session, and this flag keeps a second call from counting the user down twice.
     */
    private void dropUser(WaveSession session) {
        String userName = session.getUserLicence();
        String licenceUser = (String)session.getSessionValue("licence.holding");
        session.setUserLicence(null);
        if (_trueString.equals(licenceUser)) {
            dropUserCount(userName);
            session.setSessionValue("licence.holding", _falseString);
        }
    }

    /**
     * A null user counts down "[Default User]"; a user never given an entry is ignored.
     */
    private void dropUserCount(String userName) {
        if (userName == null) {
            _licenceCount.preDecrement("[Default User]");
        }
        else {
            if (!_licenceCount.containsKey(userName)) {
                return;
            }
            _licenceCount.preDecrement(userName);
        }
    }

    /**
     * Get the single instance of the Singleton class
     * @return the single instance of the UserMonitor class
     */
    public static UserMonitor getInstance() {
        if (instance == null) {
            instance = new UserMonitor();
            // The constructor has already run init; registerWithWaveSessionDepot calls getInstance
            // again, which now finds instance set and returns this same object instead of building
            // another.
            instance.registerWithWaveSessionDepot();
        }
        return instance;
    }

    /**
     * Return something that will iterate over WaveSession objects
     * @return something that will iterate over WaveSession objects
     */
    public Collection getWaveSessionInterfaces() {
        // A live view backed by the table, so sessions added or removed later show through it.
        return _sessions.values();
    }

    /**
     * Get all the HttpSession objects associated with a given username -
     * there may be several Webtop sessions belonging to a single user
     * @param userName - the username to search for
     * @return a collection of HttpSession objects for the specified username
     */
    public Collection getActiveHttpSessions(String userName) {
        // Matches on the HttpSession's login.name only; status is not checked, so timed-out
        // sessions are included. A session without that value throws NullPointerException, which
        // is logged and skipped.
        Vector httpSessions = new Vector();
        Collection waveSessions = _sessions.values();
        Iterator i = waveSessions.iterator();
        while (i.hasNext()) {
            WaveSession waveSession = (WaveSession)i.next();
            HttpSession httpSession = waveSession.getHttpSession();
            try {
                if (httpSession.getValue("login.name").equals(userName)) {
                    httpSessions.add(httpSession);
                }
            }
            catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return httpSessions;
    }

    /**
     * Register this object as a source of WaveSession objects
     */
    public void registerWithWaveSessionDepot() {
        WaveSessionDepot sessionDepot = WaveSessionDepot.getInstance();
        sessionDepot.addWaveSessionSource(UserMonitor.getInstance());
    }

    /**
     * Private so instances come only through getInstance; init runs here, before depot
     * registration.
     */
    private UserMonitor() {
        init();
    }

    public Hashtable getSessions() {
        return _sessions;
    }

    /**
     * Replaces the table reference used by every method; clean() passes back the same table it
     * read.
     */
    public void setSessions(Hashtable sessions) {
        _sessions = sessions;
    }

    /**
     * An instance of this class - implements Singleton pattern.
     */
    private static UserMonitor instance = null;
    private static final String NAME = "user";
}
