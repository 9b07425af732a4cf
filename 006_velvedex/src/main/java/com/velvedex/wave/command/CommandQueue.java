package com.velvedex.wave.command;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Process-wide queue of commands awaiting delivery to sessions, with a background thread that
 * drops timed-out sessions.
 */
public class CommandQueue
{
	private static CommandQueue _instance = null;

	private Vector _queue = null;

	private SessionCleaner _listCleaner = null;

	private CommandQueue()
	{
		_queue = new Vector();
	}

	public static CommandQueue getInstance()
	{
		// Not synchronized; a race could create two queues, each starting its own cleaner thread.
		if (_instance == null)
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
	 * Return any pending commands that need to be dispatched to the session
	 * identified by sessionID.
	 */
	public synchronized Command[] getCommandsForUser(final String sessionID)
	{
		// Returns null, not an empty array, when nothing is due.
		if (_queue.isEmpty())
		{
			return null;
		}

		// Iterating a copy lets commands be deleted from the live queue during the loop.
		Command[] commands =
		(Command[]) _queue.toArray(new Command[_queue.size()]);

		ArrayList releventCommands = new ArrayList();

		for (int i = 0; i < commands.length; i++)
		{
			Command nextCommand = commands[i];

			// if this command has no pending session then method will
			// automatically delete it
			if (!nextCommand.hasPendingSessions())
			{
				deleteCommand(nextCommand);
			}
			else if (nextCommand.hasThisSession(sessionID))
			{
				releventCommands.add(nextCommand);
				// Each session is handed a command once; the session is removed so later calls do
				// not return it again.
				nextCommand.removeSession(sessionID);
			}
		}

		if (releventCommands.isEmpty())
		{
			return null;
		}
		else
		{
			return (Command[]) releventCommands
					.toArray(new Command[releventCommands.size()]);
		}
	}

	/**
	 * Delete a command from the queue. Commands are deleted from the queue once
	 * they have been dispatched to all servers that need to be notified about
	 * the command.
	 * 
	 * @param command
	 *            The command to be deleted.
	 */
	private void deleteCommand(final Command command)
	{
		_queue.remove(command);
	}

	/**
	 * Add a command to the queue. If the command has already been added the
	 * Command object is discarded and the list of servers to be notified about
	 * the command is updated.
	 * 
	 * @param newCommand
	 *            The command to be added.
	 */
	public synchronized void addCommand(final Command newCommand)
	{
		// A matching command with pending sessions absorbs the new command's sessions, and the new
		// object is discarded.
		if (_queue.isEmpty())
		{
			_queue.add(newCommand);
		}
		else
		{
			Command existingCommand = findMatchingCommand(newCommand);

			if (existingCommand != null)
			{
				existingCommand.addSessions(newCommand);
			}
			else
			{
				_queue.add(newCommand);
			}
		}
	}

	/**
	 * Find a match for the newCommand object. This method checks first for the
	 * command text and then for arguments matching.
	 * 
	 * @param newCommand
	 *            The command to match.
	 * 
	 * @return The existing command corresponding to newCommand.
	 */
	private Command findMatchingCommand(final Command newCommand)
	{
		Command[] queuedCommands =
		(Command[]) _queue.toArray(new Command[_queue.size()]);

		String newCommandText = newCommand.getCommandText();

		for (int i = 0; i < queuedCommands.length; i++)
		{
			Command currentCommand = queuedCommands[i];
			String currentCommandText = currentCommand.getCommandText();

			if (currentCommandText.equals(newCommandText))
			{
				if (currentCommand.hasTheseArguments(newCommand.getArguments()))
				{
					// A match with no pending sessions is stale; it is deleted and the search
					// continues.
					if (currentCommand.hasPendingSessions())
					{
						return currentCommand;
					}
					else
					{
						deleteCommand(currentCommand);
					}
				}
			}
		}

		return null;
	}

	/**
	 * This method removes sessions from the queue that have timed out or no
	 * longer exist. This method runs every 30 seconds. Start the cleanup
	 * thread.
	 */
	private void startCleaner()
	{
		if (_listCleaner != null)
		{
			return;
		}

		_listCleaner = new SessionCleaner();
		_listCleaner.start();
	}

	private class SessionCleaner extends Thread
	{
		private boolean _run = true;

		public void run()
		{
			while (_run)
			{
				try
				{
					// Cleanup runs about every 30 seconds; an interrupt only shortens one wait.
					sleep(30000L);
				}
				catch (InterruptedException ie)
				{
					// ignore
				}

				Vector v = getQueue();

				if (v != null)
				{
					// Iterating a copy lets other threads add or remove commands during the loop.
					Object[] commands = v.toArray();

					for (int i = 0; i < commands.length; i++)
					{
						Command command = (Command) commands[i];

						// if there is a CME,
						// it will return false;
						// ignore the return
						command.cleanUpSessions();
					}
				}
			}
		}

		public void halt()
		{
			// _run is not volatile, so the thread may not see this change; it also waits out the
			// current sleep before stopping.
			_run = false;
			_listCleaner = null;
		}
	}

}
