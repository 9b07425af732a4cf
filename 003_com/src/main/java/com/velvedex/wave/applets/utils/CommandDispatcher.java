/*
 * A single shared dispatcher sends command items to handlers, keyed by their command text.
 * Handlers registered under "resync all" go into a list and all run on a new thread when that
 * command arrives. Every other command text maps to one handler, which runs on the caller's
 * thread. Items of another type, items missing properties, and commands with no handler are
 * ignored without error.
 */
package com.velvedex.wave.applets.utils;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.command.CommandConstants;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CommandDispatcher implements CommandConstants {

	private Hashtable _commandHandlers;

	private Vector _resyncAllList;

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static CommandDispatcher _instance = new CommandDispatcher();

	private CommandDispatcher() {
		_commandHandlers = new Hashtable();
		_resyncAllList = new Vector();
	}

	public static CommandDispatcher getInstance() {
		return _instance;
	}

	/**
	 * For a normal command, a later registration replaces the earlier one. For "resync all",
	 * handlers are appended, and the same handler can be added more than once.
	 */
	public void registerHandler(String commandConstant, CommandHandler handler) {
		if (commandConstant.equals("resync all")) {
			_resyncAllList.add(handler);
		} else {
			_commandHandlers.put(commandConstant, handler);
		}
	}

	/**
	 * Removes only keyed handlers; handlers in the "resync all" list stay.
	 */
	public void removeHandler(String commandConstant) {
		_commandHandlers.remove(commandConstant);
	}

	public void removeHandler(String commandConstant, CommandHandler handler) {
		if (commandConstant.equals("resync all")) {
			if (_resyncAllList != null) {
				// Vector.remove drops only the first match, so the loop repeats until every copy
				// of the handler is gone.
				while (_resyncAllList.contains(handler)) {
					_resyncAllList.remove(handler);
				}
			}
		}
	}

	private void resyncAll() {
		// A new thread per call, so the caller returns before the handlers have run.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Iterator iter = _resyncAllList.iterator();
				CommandHandler handler = null;
				while (iter.hasNext()) {
					handler = (CommandHandler) iter.next();
					handler.doCommand();
				}
			}
		});
		worker.start();
	}

	public void processCommand(Nova commandNova) {
		if (!commandNova.getType().equals("commands")) {
			return;
		}

		String commandText = null;
		String[] arguments = null;
		String commandID = null;
		CommandHandler handler = null;
		try {
			commandText = (String) commandNova.getProperty("command");
			arguments = (String[]) commandNova.getProperty("arguments");
			commandID = (String) commandNova.getProperty("commandID");

			// If a required property is missing, NoSuchItemException ends the call before any
			// handler runs.
			if (commandText.equals("resync all")) {
				resyncAll();
			} else {
				handler = pickHandler(commandText);
				handler.doCommand();
			}
		} catch (HandlerNotFoundException hnfe) {
			return;
		} catch (NoSuchItemException nsie) {
			return;
		}
	}

	private CommandHandler pickHandler(String commandText) throws HandlerNotFoundException {
		CommandHandler handler = (CommandHandler) _commandHandlers.get(commandText);
		if (handler == null) {
			throw new HandlerNotFoundException();
		}
		return handler;
	}
}
