package com.velvedex.wave.servlets;

import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.wave.utility.Utility;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 *
 * Class <code>NCWSessionListener</code> responds to session created/destroyed
 * events; on destruction it updates the NCW Entity Store for application pairs
 * sharing master SSO sessions.
 *
 */
public class NCWSessionListener implements HttpSessionListener, NCOServletConstants
{

	/**
	 *  @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
	 */
	public void sessionCreated(HttpSessionEvent e)
	{
		HttpSession session = e.getSession();

		Utility.monitor(1, "NCW: NCWSessionListener session created " + session.getId());
	}

	/**
	 * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
	 */
	public void sessionDestroyed(HttpSessionEvent e)
	{
		HttpSession session = e.getSession();

		Utility.monitor(1, "NCW: NCWSessionListener session destroyed " + session.getId());

		// Tells the entity store which master SSO session this session belonged to; the attribute
		// may be null if no SSO pairing was ever stored.
		NCWEntityStoreManager.getInstance().sessionPairDestroyed(session.getAttribute(_MASTERJSESSIONIDSSO), session.getId());
	}
}
