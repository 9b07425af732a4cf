package com.velvedex.ncw.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers for choosing a locale; every getter falls back to English/US when nothing is known, so
 * callers never receive null.
 */
public class I18NLocale {

	private static final Locale DEFAULT_LOCALE = new Locale("en", "us");
	
	private static final String LOCALE_SESSION_TAG = "login.locale";

	/**
	 * Get the locale for this request, as best as you can tell...
	 * Favor the locale in the request, but default to something
	 * sensible if necessary.
	 */
	public static Locale  getLocale( HttpServletRequest req ) {
		Locale l = req.getLocale();
		if ( l == null )
			l = DEFAULT_LOCALE;
		return l;
	}
	
	/**
	 * Get the locale for this session, as best as you can tell...
	 * Favor the locale in the session, but default to something
	 * sensible if necessary.
	 */
	public static Locale getLocale( HttpSession sess ) {
		// Throws ClassCastException if something other than a Locale was stored under this key.
		Locale l = (Locale)sess.getAttribute( LOCALE_SESSION_TAG );
		if ( l == null )
			l = DEFAULT_LOCALE;
		return l;
	}
	
	/**
	 * Set the locale in the session.
	 */
	public static void setLocale( HttpSession sess, Locale locale ) {
		// A null locale leaves the session key pointing at nothing, so later reads fall back to
		// the default.
		sess.setAttribute( LOCALE_SESSION_TAG, locale );
	}
	
	
}
