package com.velvedex.wave.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class encapsulates a command.
 * 
 */

public class Command implements CommandConstants
{
	private static final String EMPTY_STRING       = "";
	private static final String COMMA              = ",";

	/**
	 * Shared by every Command; the sessions pending on a new command come from the sources
	 * registered in this depot when it is built.
	 */
	private static WaveSessionDepot _sessionDepot  = WaveSessionDepot
			                                               .getInstance();

	private long _timeRegistered;
	private String _commandText                      = null;
	private String[] _arguments                      = null;
	private Vector _pendingSessions                  = null;
	private String _commandID                        = null;
	private boolean _hasPendingSessions              = false;

	/**
	 * Command constructor with only command, no arguments.
	 * 
	 * @param command
	 *            The command text.
	 */
	public Command(final String command)
	{
		this(command, null);
	}

	/**
	 * Command constructor with command text and a string of arguments to be
	 * parsed.
	 * 
	 * @param command
	 *            The command text.
	 * @param arguments
	 *            The list of arguments.
	 */
	public Command(final String command, final String arguments)
	{
		// The pending list must exist before addWebtopSessions() fills it.
		_pendingSessions = new Vector();

		// add the webtop sessions
		addWebtopSessions();

		// The time must be set before setID(), which appends it to the text to form the ID.
		_timeRegistered = System.currentTimeMillis();

		// A null command text throws NullPointerException here.
		_commandText = command.trim();
		setID();
		_arguments = parseArguments(arguments);
	}

	private void addWebtopSessions()
	{
		Vector waveSessionSources = _sessionDepot
				.getAllWaveSessionSources();

		Object[] sources =
		waveSessionSources.toArray(new Object[waveSessionSources.size()]);

		for (int i = 0; i < sources.length; i++)
		{
			WaveSessionSource wss = (WaveSessionSource) sources[i];

			Collection collection = wss.getWaveSessionInterfaces();

			_pendingSessions.addAll(collection);
			// The flag is only raised here; later removals never lower it, only cleanUpSessions()
			// does once the list is empty.
			if (_pendingSessions.size() > 0)
			{
				setHasPendingSessions(true);
			}
		}
	}

	/**
	 * Builds the ID that differentiates between commands.
	 */
	private void setID()
	{
		// Two commands with the same text built in the same millisecond get the same ID, for
		// example "resync all" plus 1000 gives "resync all1000".
		_commandID = new StringBuffer().append(_commandText).append(
				_timeRegistered).toString();
	}

	public String getID()
	{
		return _commandID;
	}

	public boolean hasThisSession(final String sessionID)
	{
		Object[] sessions = _pendingSessions.toArray();
		int numberOfSessions = sessions.length;

		for (int i = 0; i < numberOfSessions; i++)
		{
			WaveSessionInterface session =
				(WaveSessionInterface) sessions[i];

			if (session.getSessionId().equals(sessionID))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * hasTheseArguments returns true if the arguments of this object match
	 * those of the passed-in object.
	 * 
	 * @param args The arguments to match with this Command object's arguments.
	 * @return     True if the arguments are the same, false otherwise.
	 */
	public boolean hasTheseArguments(final String[] args)
	{
		// Both argument arrays are sorted by parseArguments when built from a comma list, so "b,a"
		// and "a,b" compare equal.
		if (_arguments != null && args != null)
		{
			return Arrays.equals(_arguments, args);
		}

		if (_arguments == null && args == null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Two commands are considered equal if the ID matches.
	 */
	public boolean equals(final Command otherCommand)
	{
		String thisID = getID();
		String otherCommandID = otherCommand.getID();

		if (thisID.equals(otherCommandID))
		{
			return true;
		}

		return false;
	}

	public String getCommandText()
	{
		return _commandText;
	}

	public long getTimeRegistered()
	{
		return _timeRegistered;
	}

	public String[] getArguments()
	{
		return _arguments;
	}

	// add the session to the pending sessions if not already there
	public synchronized void addSession(final WaveSessionInterface session)
	{
		if (!_pendingSessions.contains(session))
		{
			_pendingSessions.add(session);
		}
	}

	public void removeSession(final WaveSessionInterface session)
	{
		_pendingSessions.remove(session);
	}

	public void removeSession(final String sessionID)
	{
		// Iterating a copy lets the match be removed from the live list; only the first session
		// with that ID is removed.
		WaveSessionInterface[] sessions =
		(WaveSessionInterface[]) _pendingSessions
				.toArray(new WaveSessionInterface[_pendingSessions.size()]);

		int size = sessions.length;

		for (int i = 0; i < size; i++)
		{
			WaveSessionInterface nextSession = sessions[i];

			if (nextSession.getSessionId().equals(sessionID))
			{
				_pendingSessions.remove(nextSession);
				return;
			}
		}
	}

	/**
	 * @param command A command whose list of sessions will be added to this
	 *                command's list of pending sessions.
	 */
	public synchronized void addSessions(final Command command)
	{
		// Sessions already present are skipped, so merging a duplicate command never lists a
		// session twice.
		Vector sessions = command.getPendingSessions();

		if (sessions == null)
		{
			return;
		}

		int size = sessions.size();

		for (int i = 0; i < size; i++)
		{
			// if the session doesn't exist already, add it
			WaveSessionInterface session =
				(WaveSessionInterface) sessions.get(i);

			addSession(session);
		}
	}

	public Vector getPendingSessions()
	{
		return _pendingSessions;
	}

	private void setHasPendingSessions(final boolean hasSessions)
	{
		_hasPendingSessions = hasSessions;
	}

	public boolean hasPendingSessions()
	{
		return _hasPendingSessions;
	}

	/**
	 * Clean up the list of sessions.
	 * 
	 * @return <code>true</code> if there was no problem, <code>false</code>
	 * if there was a ConcurrentModificationException found.
	 */
	protected boolean cleanUpSessions()
	{
		try
		{
			ListIterator iter = _pendingSessions.listIterator();

			while (iter.hasNext())
			{
				WaveSessionInterface session =
					(WaveSessionInterface) iter.next();

				// The returned ID is discarded.
				session.getSessionId();

				if (session.isTimedOut())
				{
					iter.remove();
				}
			}
		}

		catch (ConcurrentModificationException cme)
		{
			return false;
		}

		// Lowering the flag lets CommandQueue drop this command the next time it scans the queue.
		if (_pendingSessions.isEmpty())
		{
			setHasPendingSessions(false);
		}

		return true;
	}

	/**
	 * Takes a list of String arguments and parses them out into an array.
	 * 
	 * @param commands The list of arguments.
	 * @return         The parsed out array of String arguments.
	 */
	private String[] parseArguments(final String commands)
	{
		// Null and "" both give NO_ARGUMENT_ARRAY, never null.
		if (commands == null || commands.equals(EMPTY_STRING))
		{
			return NO_ARGUMENT_ARRAY;
		}

		// A single argument is trimmed but not split; a comma list is split, trimmed and sorted,
		// so " b , a" gives {"a","b"}.
		if (commands.indexOf(COMMA) < 0)
		{
			String[] list = new String[1];
			list[0] = commands.trim();
			return list;
		}

		// StringTokenizer skips empty tokens, so "a,,b" gives two arguments, not three.
		StringTokenizer tok = new StringTokenizer(commands, ",");

		int listLength = tok.countTokens();

		String[] list = new String[listLength];
		int counter = 0;

		while (tok.hasMoreTokens())
		{
			list[counter++] = tok.nextToken().trim();
		}

		Arrays.sort(list);
		return list;
	}
}
