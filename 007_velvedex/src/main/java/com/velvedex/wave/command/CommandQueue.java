package com.velvedex.wave.command;

import com.velvedex.ncw.utility.LoopCmdListener;
import com.velvedex.ncw.utility.LoopRegister;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * A repository for all commands being registered.
 *
 * Singleton pattern
 *
 */
public class CommandQueue
{
  private static CommandQueue _instance = null;
  private Vector _queue = null;

  // dead-session-removal thread
  private SessionCleaner _listCleaner = null;

  /**
   * Default Constructor - private
   */
  private CommandQueue()
  {
    _queue = new Vector();
  }

  /**
   * Lazy singleton without synchronization; the first caller also starts the cleaner thread.
   */
  public static CommandQueue getInstance()
  {
    if(_instance == null)
    {
      _instance = new CommandQueue();
      _instance.startCleaner();
    }
    return _instance;
  }


  public Vector getQueue()
  {
    return _queue;
  }


  public boolean isEmpty()
  {
    return _queue.isEmpty();
  }


  /**
   *
   * For a given sessionID, return all the relevant commands, and
   * delete the sessionID from the relevant Commands
   *
   * NB - synchronized
   *
   * @param   sessionID                       The ID of the session that is asking for commands
   * @return                                  An array of Command objects relevant to the sessionID
   */
  public synchronized Command[] getCommandsForUser(String sessionID)
  {
    if(_queue.isEmpty())
      return null;

    Command[] commands = (Command[])_queue.toArray(new Command[_queue.size()]);

    ArrayList releventCommands = new ArrayList();

    // iterate over each of the Commands, seeing if the sessionID is associated
    // with each of them.  Also, delete expired commands
    for(int i=0; i<commands.length; i++)
    {
      Command nextCommand = commands[i];

      // zap this command if it's expired
      if(!nextCommand.hasPendingSessions())
      {
        deleteCommand(nextCommand);
      }
      else
      // add it to relevant commands if the sessionID is attached to it
      if(nextCommand.hasThisSession(sessionID))
      {
        releventCommands.add(nextCommand);
        nextCommand.removeSession(sessionID);
      }
    }

    if (releventCommands.isEmpty()) return null; 
    return (Command[])releventCommands.toArray(new Command[releventCommands.size()]);
  }


  private void deleteCommand(Command command)
  {
    _queue.remove(command);
  }


  /**
   *
   * Add a new command to the queue
   *
   * @param   newCommand                      The command to add
   */
  public synchronized void addCommand(Command newCommand)
  {
    // if the queue is empty, then just add it straight away
    if(_queue.isEmpty())
      _queue.add(newCommand);
    else
    {
      // otherwise, see if a "similar" command exists in the queue.
      // A command is deemed to be "similar" if its command text and command arguments
      // are the same.
      Command existingCommand = findMatchingCommand(newCommand);
      // A match merges the new command's sessions into the older one, so one queued command serves
      // every requester and keeps its original ID and time.
      if(existingCommand != null)
      {
        // if so, add the pending sessions from the new command to the already existing one.
        existingCommand.addSessions(newCommand);
      }
      else
        // otherwise, just stick the new command on the end of the queue.
        _queue.add(newCommand);
    }
  }



  /**
   *
   * Interrogates the queue for a command matching the given command,
   * deleting matching commands that have no pending sessions left.
   *
   */
  private Command findMatchingCommand(Command newCommand)
  {
    // retrieve all the queued commands
    Command[] queuedCommands = (Command[])this._queue.toArray(new Command[_queue.size()]);
    String newCommandText = newCommand.getCommandText();

    // iterate through the commands looking for one that has the same command text
    // AND the same arguments
    for(int i=0; i<queuedCommands.length; i++)
    {
      Command currentCommand = queuedCommands[i];

      String currentCommandText = currentCommand.getCommandText();

      // if the command text is the same, and both have the same args
      if (currentCommandText.equals(newCommandText) && currentCommand.hasTheseArguments(newCommand.getArguments()))
      {
        // An identical command with nothing pending is removed and the scan continues, so a fresh
        // copy can be queued.
        if (currentCommand.hasPendingSessions())
          return currentCommand;
        deleteCommand(currentCommand);
      }
    }

    return null;
  }


  /**
   *
   * Start the session cleaner.
   *
   */
  private void startCleaner()
  {
    if(_listCleaner != null)
      return;

    _listCleaner = new SessionCleaner();
    _listCleaner.start();
  }


 /**
  *
  * A thread to go through the entire Vector of Commands and scrub out any stale/obsolete/dead sessions.
  * Implement LoopCmdListener to make sure this thread can be stopped gracefully.
  *
  */
  private class SessionCleaner extends Thread implements LoopCmdListener
  {
    private boolean _run = true;

    SessionCleaner()
    {
      setName("SessionCleaner");

      // register so the thread can be stopped gracefully
      LoopRegister.getInstance().addLoopCmdListener(this);
    }

    public void run()
    {
      while(_run)
      {
        try
        {
          // Sweeps every 30 seconds; an interrupt from stopLoop ends the thread here.
          sleep(30000L);
        }
        catch(InterruptedException ie)
        {
          LogFile.println("WARNING SessionCleaner.run(): Caught InterruptedException. Stopping thread...");
          return;
        }

        Vector v = CommandQueue.this.getQueue();
        if(v != null)
        {
          // Iterating a copy lets other threads add or remove commands during the sweep;
          // cleanUpSessions handles conflicts inside each command.
          Object[] commands = v.toArray();
          for (int i = 0; i < commands.length; i++)
          {
            Command command = (Command)commands[i];
            command.cleanUpSessions();
          }
        }
      }
    }

    /**
     * Only clears the flag, so the thread may sleep up to 30 seconds before it exits; nulling the
     * reference lets startCleaner create a new one.
     */
    public void halt()
    {
      _run = false;
      CommandQueue.this._listCleaner = null;
    }

    public void stopLoop()
    {
      Utility.debug(2, "Stopping SessionCleaner...");
      _run = false;
      this.interrupt();
    }
  }

}
