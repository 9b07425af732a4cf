/*
 * Shared integer codes for three settings: which HTTP operation a request performs, how its reply
 * is read, and a content-guess mode. Classes implement this interface so they can use the names
 * without qualification.
 */
package com.velvedex.wave.applets.ael.comms;

public interface CommunicationEvent {

	public final static int DO_HTTP_GET  = 0;
	public final static int DO_HTTP_POST = 1;
	public final static int DO_HTTP_PUT  = 2;
	/**
	 * Action codes reuse the values of the operation codes, so the two sets are told apart only by
	 * the field that holds them.
	 */
	public final static int ACTION_GET_STREAM  = 0;
	public final static int ACTION_GET_BYTES   = 1;
	public final static int ACTION_GET_STRING  = 2;
	public final static int ACTION_GET_NONE    = 3;
	public final static int ACTION_GET_CONTENT = 4;
	public final static int GUESS_NAME         = 0;
	public final static int GUESS_STREAM       = 1;
	public final static int GUESS_NONE         = 0;


}
