/*
 * Wraps a servlet HttpSession and tracks its lifecycle as a status number: 0 ok, 1 timed out, 2
 * removed and 3 delete. Request handlers call the update overloads to refresh the last-activity
 * time, the bound container session, the last URL and the first-seen client host and address.
 * updateStatus then compares those times with the configured durations and moves the session
 * forward through the states. A licence for a Feature is checked out from LicenceManager and, when
 * returned, is also pushed as an item onto the shared LicenceReturnQueue.
 */
package com.velvedex.wave.acl;

import com.velvedex.licence.Feature;
import com.velvedex.licence.LicenceManager;
import com.velvedex.wave.command.WaveSessionInterface;
import com.velvedex.wave.utility.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WaveSession
        implements SessionTypes, WaveSessionInterface
{

    public WaveSession(HttpSession session)
    {
        _session = session;
        // A negative interval tells the container never to expire the session itself, so expiry is
        // decided only by updateStatus using TIME_OUT and REMOVE_TIME.
        _session.setMaxInactiveInterval(-1);
        _licenceReturnQueue = LicenceReturnQueue.getInstance();
        _lastUpdated = new Long(System.currentTimeMillis());
    }

    public void update()
    {
        _lastUpdated = new Long(System.currentTimeMillis());
    }

    public HttpSession getHttpSession()
    {
        return _session;
    }

    /**
     * This takes a WaveSessionInterface rather than Object, so it is an overload and is chosen
     * only when the argument's static type is WaveSessionInterface; two wrappers match when their
     * container session ids are equal.
     */
    public boolean equals(WaveSessionInterface comparison)
    {
        if(getSessionId().equals(comparison.getSessionId()))
            return true;
        else
            return false;
    }

    public void update(HttpSession session)
    {
        update(session, true);
    }

    public void update(HttpServletRequest req)
    {
        update(req, true);
    }

    /**
     * The time is stamped once here and both helpers are called with false, so one refresh covers
     * the session swap and the request details.
     */
    public void update(HttpSession session, HttpServletRequest req)
    {
        _lastUpdated = new Long(System.currentTimeMillis());
        update(session, false);
        update(req, false);
    }

    /**
     * Returns the previous flag. Setting true keeps an existing _timedOutAt, so repeated calls do
     * not push back the deletion deadline in updateTimedOut; setting false clears it so the next
     * timeout starts a fresh window.
     */
    public boolean setTimedOut(boolean timedOut)
    {
        boolean oldTimedOut = _timedOut;
        _timedOut = timedOut;
        if(!timedOut)
            _timedOutAt = null;
        else
        if(_timedOutAt == null)
            _timedOutAt = new Long(System.currentTimeMillis());
        return oldTimedOut;
    }

    public boolean setTimedOut(boolean timedout, Long updateTime)
    {
        // A null updateTime means the current time is used as the last-activity stamp.
        _lastUpdated = updateTime != null ? updateTime : new Long(System.currentTimeMillis());
        return setTimedOut(timedout);
    }

    public boolean isTimedOut()
    {
        return _timedOut;
    }

    public long getLastUpdated()
    {
        return _lastUpdated != null ? _lastUpdated.longValue() : -1L;
    }

    public String getLastURL(String defaultValue)
    {
        if(_lastURL == null)
            return defaultValue;
        else
            return _lastURL;
    }

    /**
     * Example with the default TIME_OUT of 600000 ms: last updated at t=0, a call at t=600001
     * gives state 0, updateOK marks it timed out and returns 1; once REMOVE_TIME more has passed
     * after that, updateTimedOut returns 3. State 3 is returned unchanged.
     */
    public int updateStatus(Long currentTime)
    {
        int oldState = getState();
        switch(oldState)
        {
        case 3:
            break;

        case 0:
            return updateOK(currentTime);

        case 1:
            return updateTimedOut(currentTime);

        case 2:
            return updateRemove(currentTime);

        default:
            return oldState;
        }
        return oldState;
    }

    public int updateStatus()
    {
        return updateStatus(new Long(System.currentTimeMillis()));
    }

    public int getStatus()
    {
        return getState();
    }

    /**
     * The removal time is also stored in the container session, and cleanOutValues returns any
     * held licence; updateRemove later measures REMOVE_TIME from _removedAt.
     */
    public void setRemoved()
    {
        _removedAt = new Long(System.currentTimeMillis());
        _removed = true;
        _session.putValue("removed.time", _removedAt);
        cleanOutValues();
    }

    /**
     * A session that the container has already invalidated holds no values, so null is returned.
     */
    public Object getSessionValue(String valueName)
    {
        try
        {
            return _session.getValue(valueName);
        }
        catch(IllegalStateException invalidated)
        {
            return null;
        }
    }

    public void setSessionValue(String valueName, Object value)
    {
        _session.putValue(valueName, value);
    }

    public String getSessionId()
    {
        return _session.getId();
    }

    /**
     * Only the login-related keys are removed; other session values stay. The licence check-in
     * runs even when the container has already invalidated the session.
     */
    public void cleanOutValues()
    {
        try
        {
            _session.removeValue("login.name");
            _session.removeValue("login.count");
            _session.removeValue("login.time");
            _session.removeValue("login.admin");
            _session.removeValue("login.progress");
            _session.removeValue("login.target");
            _session.removeValue("pagelogin.target");
        }
        catch(IllegalStateException invalidated)
        {
            // An invalidated session has no values left; its licence is still checked in.
        }
        checkinLicence(true);
    }

    /**
     * In HTML format the placeholder name is wrapped in escaped angle brackets so a page shows it
     * literally as <default user>; real login names are returned as stored.
     */
    public String getSessionUserName(int FORMAT)
    {
        String sessionUser = null;
        if(FORMAT == FORMAT_HTML)
        {
            if((sessionUser = getUserName()).equals("default user"))
                return (new StringBuffer()).append("&lt;").append(sessionUser).append("&gt;").toString();
            else
                return sessionUser;
        } else
        {
            return getUserName();
        }
    }

    public String getRemoteHost(String noNullString)
    {
        if(_remoteHost == null)
            return noNullString;
        else
            return _remoteHost;
    }

    public String getRemoteAddr(String noNullString)
    {
        if(_remoteAddr == null)
            return noNullString;
        else
            return _remoteAddr;
    }

    public boolean isAwareOfTimeOut()
    {
        return _isAwareOfTimeOut;
    }

    public boolean setAwareOfTimeOut(boolean value)
    {
        boolean oldValue = _isAwareOfTimeOut;
        _isAwareOfTimeOut = value;
        return oldValue;
    }

    public boolean checkoutLicence(Feature feature)
    {
        // One session holds at most one licence, so any feature already held is checked in before
        // a new one is taken.
        if(_userLicence != null)
            checkinLicence(false);
        _userLicence = feature;
        try
        {
            _licence = LicenceManager.checkOut(feature);
            Utility.debug(2, "WaveSession.checkoutLicence(): checkout for session ID: " + _session.getId());
        }
        catch(Exception ex)
        {
            Utility.printStackTrace(ex);
            // On failure _userLicence still names the requested feature while _licence keeps its
            // earlier value.
            return false;
        }
        return _licence != null;
    }

    public void checkinLicence(boolean queued)
    {
        LicenceQueueItem item = null;
        // The type is read before _userLicence is cleared below, because getSessionType depends on
        // it.
        int type = getSessionType();
        item = new LicenceQueueItem(_licence, _userLicence, type);
        if(_licence != null)
            LicenceManager.checkIn(_licence);
        else
            Utility.debug(2, "WaveSession.checkinLicence(): _license is null for session ID: " + _session.getId());
        _userLicence = null;
        // The item is pushed whether or not a licence was actually held, carrying a null licence
        // in that case.
        _licenceReturnQueue.push(item);
        _licence = null;
    }

    public String toString()
    {
        return _session.toString();
    }

    private String getUserName()
    {
        String userName = null;
        if(_session == null)
            return "default user";
        if((userName = (String)_session.getValue("login.name")) == null)
            return "default user";
        else
            return userName;
    }

    private void update(HttpSession session, boolean setTimeStamp)
    {
        if(setTimeStamp)
            _lastUpdated = new Long(System.currentTimeMillis());
        _session = session;
        _session.setMaxInactiveInterval(-1);
    }

    private void update(HttpServletRequest req, boolean setTimeStamp)
    {
        if(setTimeStamp)
            _lastUpdated = new Long(System.currentTimeMillis());
        // The URL changes on every request, while host and address keep the values from the first
        // request that supplied them.
        _lastURL = req.getRequestURI();
        if(_remoteHost == null)
            _remoteHost = req.getRemoteHost();
        if(_remoteAddr == null)
            _remoteAddr = req.getRemoteAddr();
    }

    /**
     * Reads seconds from the timeoutsecs property and converts to milliseconds with a 10 s floor:
     * "5" gives 5000, raised to 10000; the default "600" gives 600000. A non-numeric value falls
     * back to the fixed constant.
     */
    private long getTimeOut()
    {
        long minValue = 10000L;
        long returnValue = 0L;
        try
        {
            returnValue = 1000 * Integer.parseInt(System.getProperty("timeoutsecs", "600"));
            return returnValue >= minValue ? returnValue : minValue;
        }
        catch(NumberFormatException myEx)
        {
            return 0x927c0L;
        }
    }

    /**
     * Same scheme as getTimeOut, using the removesecs property with a default of 1800 s.
     */
    private long getRemoveTime()
    {
        long minValue = 10000L;
        long returnValue = 0L;
        try
        {
            returnValue = 1000 * Integer.parseInt(System.getProperty("removesecs", "1800"));
            return returnValue >= minValue ? returnValue : minValue;
        }
        catch(NumberFormatException myEx)
        {
            return 0x1b7740L;
        }
    }

    private int updateRemove(Long currentTime)
    {
        // _removedAt is set by setRemoved, which is also the only place that sets _removed, so it
        // is present whenever state 2 is reached.
        if(_removedAt.longValue() + REMOVE_TIME.longValue() < currentTime.longValue())
        {
            _delete = true;
            return 3;
        } else
        {
            return 2;
        }
    }

    private int updateTimedOut(Long currentTime)
    {
        boolean delete = false;
        try
        {
            // If _timedOutAt is null, the fallback below returns 0 when not timed out; otherwise
            // it compares now plus REMOVE_TIME with currentTime, which holds only when currentTime
            // lies further ahead than REMOVE_TIME.
            delete = _timedOutAt.longValue() + REMOVE_TIME.longValue() < currentTime.longValue();
        }
        catch(NullPointerException npe)
        {
            Utility.printStackTrace(npe);
            if(!_timedOut)
                return 0;
            delete = (System.currentTimeMillis() + REMOVE_TIME.longValue()) < currentTime.longValue();
        }
        if(delete)
        {
            _delete = true;
            return 3;
        } else
        {
            return 1;
        }
    }

    private int updateOK(Long currentTime)
    {
        if(_lastUpdated.longValue() + TIME_OUT.longValue() < currentTime.longValue())
        {
            _timedOut = true;
            // currentTime becomes the start of the deletion window checked in updateTimedOut.
            _timedOutAt = currentTime;
            return 1;
        } else
        {
            return 0;
        }
    }

    private int getState()
    {
        String cmdMapEditor;
        try
        {
            cmdMapEditor = (String)_session.getValue("cmdmapeditor");
        }
        catch(IllegalStateException invalidated)
        {
            // The container has invalidated the session already, so it is finished (delete).
            return 3;
        }
        // A session without a cmdmapeditor value whose licence LicenceManager rejects is forced
        // into the timed-out state before the state is chosen.
        if(cmdMapEditor == null && !LicenceManager.licenceIsOkay(_licence))
            setTimedOut(true);
        // Priority is delete, then removed, then timed out, so a removed session reports 2 even if
        // it also timed out.
        if(_delete)
            return 3;
        if(_removed)
            return 2;
        return !_timedOut ? 0 : 1;
    }

    public void setUserLicence(String name)
    {
        _userNameLicence = name;
    }

    public String getUserLicence()
    {
        return _userNameLicence;
    }

    public int getSessionType()
    {
        // Feature constants are compared by reference: READ_ONLY gives 2, DESKTOP gives 3, and any
        // other value, including null, gives 0.
        if(_userLicence == SessionTypes.READ_ONLY)
            return 2;
        return _userLicence != SessionTypes.DESKTOP ? 0 : 3;
    }

    public static final int STATUS_OK = 0;
    public static final int STATUS_TIMEDOUT = 1;
    public static final int STATUS_REMOVE = 2;
    public static final int STATUS_DELETE = 3;
    public static final int FORMAT_TEXT = 0;
    public static final int FORMAT_HTML = 1;
    private boolean _timedOut = false;
    private boolean _removed = false;
    private boolean _delete = false;
    private boolean _isAwareOfTimeOut = false;
    private HttpSession _session = null;
    private Long _lastUpdated = null;
    private String _lastURL = null;
    private String _remoteHost = null;
    private String _remoteAddr = null;
    private Feature _userLicence = null;
    private Object _licence = null;
    private String _userNameLicence = "";
    private Long _timedOutAt = null;
    private Long _removedAt = null;
    /**
     * Evaluated once per instance as the object is built, so a changed property affects only
     * sessions created afterwards.
     */
    final Long TIME_OUT = new Long(getTimeOut());
    final Long REMOVE_TIME = new Long(getRemoveTime());
    final int TIME_OUT_HTTPSESSION_IN_SEC = -1;
    /**
     * Set from the singleton in the constructor, so every session pushes its returned licences
     * onto the same queue.
     */
    LicenceReturnQueue _licenceReturnQueue;

}
