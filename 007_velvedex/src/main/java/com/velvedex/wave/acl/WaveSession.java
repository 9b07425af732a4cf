/*
 * Wraps one HTTP session and tracks its own life cycle (OK, timed out, removed, deleted) instead
 * of letting the container expire it, along with the request details and the licence checked out
 * for the user. Callers refresh it through the update overloads on each request, mark it with
 * setTimedOut or setRemoved, and poll updateStatus to learn when it has passed the remove delay
 * and should be deleted. getState derives the status from three flags, and updateStatus may set
 * the delete flag, which then sticks. Licences go out through checkoutLicence and come back
 * through checkinLicence, which also pushes a record onto the shared return queue.
 */
package com.velvedex.wave.acl;

import com.velvedex.licence.Feature;
import com.velvedex.licence.LicenceManager;
import com.velvedex.wave.command.WaveSessionInterface;
import com.velvedex.wave.utility.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * <p><b>Responsibilities:</b>
 * <ol>
 * <li> Encapsulates a HTTP session with the common session management facilities.
 * </ol>
 *
 * <p><b>Relationships</b>
 * <ol>
 * <li> WaveSession encapsulates HTTPSession
 * </ol>
 *
 */
public class WaveSession implements SessionTypes, WaveSessionInterface {
	public static final int STATUS_OK 			= 0;
	public static final int STATUS_TIMEDOUT 	= 1;
	public static final int STATUS_REMOVE 		= 2;
	public static final int STATUS_DELETE 		= 3;

	public static final int FORMAT_TEXT			= 0;
	public static final int FORMAT_HTML 		= 1;

	private boolean 	_timedOut 		= false; // as yet not timed out!
	private boolean 		_removed 				= false;
	private boolean 		_delete 				= false;
	// maintained here for the time being...
	private boolean 		_isAwareOfTimeOut 		= false;

	private HttpSession 	_session 				= null;
	private Long        	_lastUpdated 			= null;
	private String			_lastURL				= null;
	private String			_remoteHost				= null;
	private String			_remoteAddr				= null;
	private Feature			_userLicence			= null;
	private Object			_licence				= null;
	private String 			_userNameLicence		= "";

	private Long            _timedOutAt             = null;
	private Long            _removedAt              = null;

	/**
	 * Both delays are computed once per instance from system properties in milliseconds; only
	 * REMOVE_TIME is read by the status checks here.
	 */
	final Long				TIME_OUT			    = new Long(getTimeOut());
	final Long				REMOVE_TIME				= new Long(getRemoveTime());

	/**
	 * A negative max inactive interval tells the servlet container never to expire the session, so
	 * expiry is decided only by this class's status logic.
	 */
	final int               TIME_OUT_HTTPSESSION_IN_SEC = -1; // never
    LicenceReturnQueue _licenceReturnQueue;

	public WaveSession(HttpSession session) {
		_session = session;
		_session.setMaxInactiveInterval(TIME_OUT_HTTPSESSION_IN_SEC);
		_licenceReturnQueue = LicenceReturnQueue.getInstance();

		_lastUpdated = new Long(System.currentTimeMillis());
	}

	/**
	 * Refreshes the last-updated timestamp of this session.
	 */
	public void update(){
		_lastUpdated = new Long(System.currentTimeMillis());
	}

	public HttpSession getHttpSession(){
		return _session;
	}

	/**
	*  <code>equals</code> is simply a means of comparing one wave session object
	* to another by comparing their session ids.
	*
	* @param comparison a <code>WaveSessionInterface</code> value
	* @return a <code>boolean</code> value
	*/
	public boolean equals(WaveSessionInterface comparison){
		// Two wrappers are equal when their HTTP sessions report the same id, whatever their other
		// state.
		if( getSessionId().equals(comparison.getSessionId())){
			return true;
		}
		return false;
	}

	public void update(HttpSession session){
            update(session, true);
	}

	public void update(HttpServletRequest req){
            update(req, true);
	}

	public void update(HttpSession session, HttpServletRequest req){
            // The timestamp is set once here, so the private overloads below are called with false
            // to avoid setting it twice.
            _lastUpdated = new Long(System.currentTimeMillis());

            // updating the last updated prior to setting session
            update(session, false);
            update(req, false);
	}

	/**
	 * Returns the previous flag. Repeated calls with true keep the first timeout time, so the
	 * remove delay counts from when the session first timed out; passing false clears that time.
	 */
	public boolean setTimedOut(boolean timedOut) {
		boolean oldTimedOut = _timedOut;

		_timedOut = timedOut;

		if (!timedOut) {
			_timedOutAt = null;
		}else{
			if ( _timedOutAt == null) {
				_timedOutAt = new Long(System.currentTimeMillis());
			}
		}

		return oldTimedOut;
	}

	public boolean setTimedOut(boolean timedout, Long updateTime) {

		// A null updateTime means "now".
		_lastUpdated = (updateTime == null) ? new Long(System.currentTimeMillis()) : updateTime;

		return setTimedOut( timedout) ;
	}

	public boolean isTimedOut() {
		return _timedOut;
	}

	public long getLastUpdated() {
		if (_lastUpdated == null) {
			return -1;
		}else{
			return _lastUpdated.longValue();
		}
	}

	public String getLastURL(String defaultValue){
		if (_lastURL == null) {
			return defaultValue;
		}else{
			return _lastURL;
		}
	}

	/**
	 * conducts a test, and setting, upon which the returned status will be
	 * saved in this session, ie this shall become the state and will then
	 * be some number f(0, 1, 2 , 3).
	 *
	 * if the state of this session is correctly set to delete, ie
	 * state == WaveSession.STATUS_DELETE, and updateStatus() is called, this
	 * will return WaveSession.STATUS_DELETE.
	 */
	public int updateStatus(Long currentTime) {

		int oldState = getState();

		// Only the timed out and removed states can move on, to delete, once REMOVE_TIME has
		// passed since the matching timestamp; OK never changes here. Delete is final because the
		// flag set in the private helpers is never cleared.
		switch ( oldState ){
			case STATUS_OK       	: return updateOK(currentTime) ;
			case STATUS_TIMEDOUT 	: return updateTimedOut(currentTime);
			case STATUS_REMOVE   	: return updateRemove(currentTime);
			case STATUS_DELETE   	: return oldState;// consistent informative and concrete; we shall stick with delete!
			default 				: return oldState;
		}
	}

	public int updateStatus(){
		return updateStatus(new Long(System.currentTimeMillis()));
	}

	public int getStatus(){
		return getState();
	}

	public void setRemoved(){
		// The removal time is also stored in the HTTP session, and cleanOutValues then drops the
		// login attributes and returns any licence.
		_removedAt = new Long(System.currentTimeMillis());
		_removed = true ;
		_session.putValue("removed.time", _removedAt);
		cleanOutValues();
	}

	public Object getSessionValue(String valueName){
		return _session.getValue(valueName);
	}

	public void setSessionValue(String valueName, Object value){
		_session.putValue(valueName, value);
	}

	public String getSessionId(){
		return _session.getId();
	}

	public void cleanOutValues() {
		// removeValue throws IllegalStateException on an invalidated session; ignoring it lets the
		// licence check-in below still run.
		try {
			_session.removeValue( "login.name" );
			_session.removeValue( "login.count" );
			_session.removeValue( "login.time" );
			_session.removeValue( "login.admin" );
			_session.removeValue( "login.progress" );
			_session.removeValue( "login.target" );
			_session.removeValue( "pagelogin.target" );
		}catch (IllegalStateException e){
			// supposed to ignore
		}

		// checkin licence if one was checked out...
		checkinLicence(true);
	}

	public String getSessionUserName(int type){
		String sessionUser = null;

		if (type == FORMAT_HTML) {
			// Only the placeholder user is wrapped as "&lt;default user&gt;" for HTML. Real user
			// names are returned HTML-escaped.
			if (( sessionUser = getUserName() ).equals("default user")){
				return  "&lt;" + sessionUser + "&gt;";
			}else {
				return Utility.convertToEntities(sessionUser);
			}
		}else{
			return getUserName();
		}
	}

	public String	getRemoteHost(String noNullString){
		if (_remoteHost == null) {
			return noNullString;
		}else{
			return _remoteHost;
		}
	}

	public String 	getRemoteAddr(String noNullString){
		if (_remoteAddr == null) {
			return noNullString;
		}else{
			return _remoteAddr;
		}
	}

	public boolean isAwareOfTimeOut(){
		return _isAwareOfTimeOut;
	}

	public boolean setAwareOfTimeOut(boolean value){
		boolean oldValue = _isAwareOfTimeOut;

		_isAwareOfTimeOut = value;

		return oldValue;
	}

	public boolean checkoutLicence(Feature feature){
		// check in any existing licence...
		if (_userLicence != null)
			checkinLicence(false);

		// desktop and read-only features are not checked out
		if (feature.getFeatureCode().equals ("cro_webtop_dt") ||
            feature.getFeatureCode().equals ("cro_webtop_ro"))
			return true;

		_userLicence = feature;
		_licence = LicenceManager.checkOut(feature);

		// True only when LicenceManager handed back a licence handle.
		return(_licence != null);
	}

	public void checkinLicence(boolean queued){
		LicenceQueueItem item = null;
		int type =  getSessionType();

		if (type != 3 || type != 2){
			// The queue item captures the handle, feature and session type before the fields are
			// cleared below; the handle goes back to LicenceManager only when one is held.
			item = new LicenceQueueItem(_licence, _userLicence, type);
			if (_licence != null){
				LicenceManager.checkIn(_licence);
			}
		}

		_userLicence = null;
		_licenceReturnQueue.push(item);
		_licence = null;
	}

	public String toString(){
		return _session.toString();
	}


	private String	getUserName() {
		String userName = null;

		if (_session == null)
			return "default user";

		if ((userName = (String)_session.getValue("login.name")) != null)
			return userName;
		else
			return "default user";
	}

	private void update(HttpSession session, boolean setTimeStamp) {

		if (setTimeStamp)
			_lastUpdated = new Long(System.currentTimeMillis());

		_session = session;
		_session.setMaxInactiveInterval(TIME_OUT_HTTPSESSION_IN_SEC );
	}

	private void update(HttpServletRequest req, boolean setTimeStamp) {

		if (setTimeStamp)
			_lastUpdated = new Long(System.currentTimeMillis());

		// The last URL is refreshed on every request, while the remote host and address are
		// captured only from the first request that supplies them.
		_lastURL = req.getRequestURI() ;

		if (_remoteHost == null){
			_remoteHost = req.getRemoteHost();
		}

		if (_remoteAddr == null){
			_remoteAddr = req.getRemoteAddr();
		}
	}

	private long getTimeOut(){
		long returnValue = 0, minValue = 1000 * 10;

		try{
			// The property is in seconds, so "600" gives 600000 ms; values under 10 seconds, e.g.
			// "5" giving 5000, are raised to 10000, and a non-numeric value falls back to ten
			// minutes.
			returnValue = 1000 * (Integer.parseInt(System.getProperty("timeoutsecs","600")));
			return ( ( returnValue < minValue ) ? minValue : returnValue );
		}catch (NumberFormatException myEx){
			return 1000 * 60 * 10;
		}
	}

	private long getRemoveTime(){
		long returnValue = 0, minValue = 1000 * 10;

		try{
			// Same scheme as getTimeOut: default "1800" gives 1800000 ms, at least 10000 ms,
			// thirty minutes when unparseable.
			returnValue = 1000 * (Integer.parseInt(System.getProperty("removesecs","1800") ));
			return (( returnValue < minValue ) ? minValue : returnValue);
		}catch (NumberFormatException myEx){
			return 1000 * 60 * 30;
		}
	}

	private int updateRemove(Long currentTime){
		// Relies on setRemoved having set _removedAt. Example: removed at t and REMOVE_TIME
		// 1800000, the session turns to delete on the first check after t + 1800000.
		if ((REMOVE_TIME + _removedAt.longValue()) < currentTime.longValue()){
			_delete = true;
			return STATUS_DELETE;
		}else{
			return STATUS_REMOVE;
		}
	}

	private int updateTimedOut(Long currentTime){
		// Relies on setTimedOut(true) having set _timedOutAt; the delay is REMOVE_TIME, not
		// TIME_OUT.
		if ((REMOVE_TIME + _timedOutAt.longValue()) < currentTime.longValue()){
			_delete = true;
			return STATUS_DELETE;
		}else{
			return STATUS_TIMEDOUT;
		}
	}

	private int updateOK(Long currentTime){
		return STATUS_OK;
	}

	private int getState(){
		try{
			// The read makes an invalidated HTTP session throw IllegalStateException, which is
			// reported as delete. Otherwise delete outranks removed, which outranks timed out.
			String cmdMapEditor = (String)_session.getValue("cmdmapeditor");
			if(_delete==true){
				return STATUS_DELETE;
			}
			if(_removed==true){
				return STATUS_REMOVE;
			}
			if(_timedOut==false){
				return STATUS_OK;
			}else{
				return STATUS_TIMEDOUT;
			}
		}catch(java.lang.IllegalStateException e){
			return STATUS_DELETE;
		}
	}

	public void setUserLicence(String name) {
		_userNameLicence = name;
	}

	public String getUserLicence() {
		return _userNameLicence;
	}

	public int getSessionType(){
		// Identity comparison of the held feature with the READ_ONLY and DESKTOP constants: 2 for
		// read-only, 3 for desktop, 0 otherwise, including when no licence is held.
		if (_userLicence == READ_ONLY)
			return 2;
		else if (_userLicence == DESKTOP)
			return 3;
		else
			return 0;
	}

}
