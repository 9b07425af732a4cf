/*
 * Header names, session attribute keys and property names shared by NCOServlet and the session
 * listener; as interface fields they are implicitly public, static and final.
 */
package com.velvedex.wave.servlets;

public interface NCOServletConstants
{
	static String _CACHE_CONTROL_HEADER = "Cache-Control";

	static String _CACHE_CONTROL_SETTING = "no-cache";
	static String _PRAGMA_CONTROL_HEADER = "Pragma";
	static String _LOGIN_NAME = "login.name";
	static String _LOGIN_ADMIN = "login.admin";
	static String _USER_AGENT = "User-Agent";
	static String _LOGIN_PROGRESS = "login.progress";
	static String _COOKIE_TARGET = "checkcookie.target";

	static String _FORM_SELECT_SIZE = "html.form.select.size";
	static String _FORM_SELECT_WIDTH = "html.form.select.width";

	/**
	 * Read once when the interface is initialised; the system property stylesheet.default
	 * overrides the built-in path.
	 */
	static String NCW_STYLESHEET = System.getProperty("stylesheet.default", "/desktop/css/ngf/ngf.css");

	static String _MASTERJSESSIONIDSSO = "MASTERJSESSIONIDSSO";

}
