package com.velvedex.wave.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * Encapsulates all the information held within a given command
 *
 */
public class Command
  implements CommandConstants
{
  private final static String EMPTY_STRING = "";
  private final static String COMMA = ",";

  private static WaveSessionDepot _sessionDepot = WaveSessionDepot.getInstance();


  private long _timeRegistered;
  private String _commandText = null;
  private String[] _arguments = null;
  private Vector _pendingSessions = null;
  private String _commandID = null;
  private boolean _hasPendingSessions = false;

  /**
   *
   * Constructor.  Only takes a String representing the command
   *
   */
  public Command(String command)
  {
    this(command, null);
  }


  public Command(String command, String arguments)
  {
    _pendingSessions = new Vector();

    // Every command starts out pending for all sessions currently known to the depot, so each of
    // them can collect it once.
    addWebtopSessions();

    _timeRegistered = System.currentTimeMillis();
    _commandText = command.trim();
    setID();
    _arguments = parseArguments(arguments);
  }


  private void addWebtopSessions()
  {
    // get all the WaveSessionSources from the depot, and add their sessions
    Vector waveSessionSources = _sessionDepot.getAllWaveSessionSources();
    Object[] sources = waveSessionSources.toArray(new Object[waveSessionSources.size()]);
    for(int i=0; i<sources.length; i++)
    {
      WaveSessionSource wss = (WaveSessionSource)sources[i];
      // get the waveSessionInterfaces set, and add them all to the
      // list of pending sessions.
      Collection collection = wss.getWaveSessionInterfaces();
      _pendingSessions.addAll(collection);

      // and let the world know our pending sessions status
      if (_pendingSessions.size() > 0)
      {
        setHasPendingSessions(true);
      }
    }
  }


  /**
   *
   * Generate a unique ID for this command
   *
   */
  private void setID()
  {
    // Command text plus registration millis, e.g. "resync all" at 1000 gives "resync all1000"; two
    // identical commands built in the same millisecond get the same ID.
    _commandID = _commandText + _timeRegistered;
  }


  /**
   *
   * Return the ID
   *
   */
  public String getID()
  {
    return _commandID;
  }


  /**
   *
   * For a given sessionID, check to see if the specified session is
   * associated with this Command
   *
   * @param   sessionID                       The ID to check for
   */
  public boolean hasThisSession(String sessionID)
  {
    Object[] sessions = _pendingSessions.toArray();
    int numberOfSessions = sessions.length;

    for(int i=0; i<numberOfSessions; i++)
    {
      WaveSessionInterface session = (WaveSessionInterface)sessions[i];
      if(session.getSessionId().equals(sessionID))
        return true;
    }
    return false;
  }


  public boolean hasTheseArguments(String[] args)
  {
    // Arguments are sorted at parse time, so "b,a" and "a,b" compare equal; null matches only
    // null.
    if (_arguments != null && args != null)
      return Arrays.equals(_arguments, args);
    else
    {
      if (_arguments == null && args == null)
      return true;
      
      return false;
    }
  }


  /**
   *
   * Equality check
   *
   */
  public boolean equals(Command otherCommand)
  {
    String thisID = getID();
    String otherCommandID = otherCommand.getID();

    if(thisID.equals(otherCommandID))
      return true;
    else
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


  /**
   *
   * Add a pending session
   *
   */
  public synchronized void addSession(WaveSessionInterface session)
  {
    if(!_pendingSessions.contains(session))
      _pendingSessions.add(session);
  }


  public void removeSession(WaveSessionInterface session)
  {
    _pendingSessions.remove(session);
  }

  /**
   * Removes only the first session with a matching ID; the array copy keeps the scan independent
   * of the removal.
   */
  public void removeSession(String sessionID)
  {
    WaveSessionInterface[] sessions =
      (WaveSessionInterface[])_pendingSessions.toArray((new WaveSessionInterface[_pendingSessions.size()]));

    int size = sessions.length;
    for(int i=0; i<size; i++)
    {
      WaveSessionInterface nextSession = sessions[i];
      if(nextSession.getSessionId().equals(sessionID))
      {
        _pendingSessions.remove(nextSession);
        return;
      }
    }
  }

  /**
   *
   * Add the pending sessions of one command to another
   *
   */
  public synchronized void addSessions(Command command)
  {
    Vector sessions = command.getPendingSessions();

    if(sessions == null)
      return;

    int size = sessions.size();
    for(int i=0; i<size; i++)
    {
      WaveSessionInterface session = (WaveSessionInterface)sessions.get(i);
      addSession(session);
    }
  }


  /**
   *
   * Return the pending sessions
   *
   */
  public Vector getPendingSessions()
  {
    return _pendingSessions;
  }


  private void setHasPendingSessions(boolean hasSessions)
  {
    _hasPendingSessions = hasSessions;
  }


  /**
   *
   * @return  True if there are pending sessions, else false.
   */
  public boolean hasPendingSessions()
  {
    return _hasPendingSessions;
  }


  /**
   *
   * Remove any timed out WaveSessionInterfaces from the Vector
   *
   */
  protected boolean cleanUpSessions()
  {
    try
    {
      // NB, a ConcurrentModificationException may occur while iterating,
      // so we trap it and try again on the next pass.
      ListIterator iter = _pendingSessions.listIterator();

      while(iter.hasNext())
      {
        WaveSessionInterface session = (WaveSessionInterface)iter.next();
        session.getSessionId();
        if(session.isTimedOut())
          iter.remove();
      }
    }
    catch (ConcurrentModificationException cme)
    {
      // this is ok, since we will clean up the next time through.
      // however, we don't want to clean out the _pendingSessions
      return false;
    }

    // if this command has no more pending sessions, set the flag
    if(_pendingSessions.isEmpty())
      setHasPendingSessions(false);

    return true;
  }


  /**
   *
   * Split a comma-separated list of arguments into an array.
   *
   * Strips leading and trailing whitespace from each argument. Also sorts resulting array
   *
   */
  private String[] parseArguments(String commands)
  {
    if(commands == null || commands.equals(EMPTY_STRING))
      return NO_ARGUMENT_ARRAY;

    // assume that if we have a non-null string but no comma, we have a single commandline arg
    if(commands.indexOf(COMMA) < 0)
    {
      String[] list = new String[1];
      list[0] = commands.trim();
      return list;
    }

    StringTokenizer tok = new StringTokenizer(commands, COMMA);
    int listLength = tok.countTokens();
    String[] list = new String[listLength];

    int counter = 0;
    while(tok.hasMoreTokens())
    {
      list[counter++] = tok.nextToken().trim();
    }

    Arrays.sort(list);

    return list;
  }

}
