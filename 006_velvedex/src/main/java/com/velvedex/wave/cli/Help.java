package com.velvedex.wave.cli;

import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.Utility;

import java.util.Properties;

/**
 * 
 * Help is a simple command-line help document.
 * 
 */
public class Help
{
	/*
	 * Help is called as an executable class. The only options are for the help
	 * and version of the application.
	 * 
	 * Note that all command-line options are processed by
	 * Utility.processArgs(...) to negate unnecessary duplication.
	 * 
	 */
	public static void main(String[] args)
	{
		Properties commandlineProps = new Properties();

		try
		{
			// Fills commandlineProps from args using parammap; an unrecognised option throws,
			// which prints the message and usage, then exits.
			Utility.processArgs(parammap, commandlineProps, args);
		}
		catch (Exception ee)
		{
			System.err.println(ee.getMessage());
			System.err.println();
			Help.displayHelp();
			Utility.exit();
		}

		// Version is checked before help, so with both options given only the version is printed.
		if (commandlineProps.getProperty("wave.version") != null)
		{
			Help.displayVersion();
			Utility.exit();
		}

		if (commandlineProps.getProperty("wave.help") != null)
		{
			Help.displayHelp();
			Utility.exit();
		}
	}

	/*
	 * displayVersion() will output the version number of the build to the
	 * console.
	 */
	private static void displayVersion()
	{
		// All output goes to standard error, not standard output.
		System.err.println();
		System.err.println(Identity.getProduct() + " " + Identity.getRelease()
				+ " (C) Sample Software Ltd. 2003");
		System.err.println();
		System.err.println("Version Number: " + Identity.getVersion());
		System.err.println();
	}

	/*
	 * displayHelp() will display command usage help.
	 */
	private static void displayHelp()
	{
		System.err.println();
		System.err.println(Identity.getProduct() + " Server "
				+ Identity.getRelease() + " (C) Sample Software Ltd. 2003");
		System.err.println();
		System.err.println("Usage: server <options>");
		System.err.println("Where options can be: ");
		System.err.println();
		System.err.println("-help                 Displays this help text.");
		System.err.println("-version              Displays the build number.");
		System.err.println("");
		System.err.println("No additional options can be specified at the command line,");
		System.err.println("please check $WEBTOP_HOME/config/server.init for");
		System.err.println("configuration options.");
		System.err.println();
	}

	// This is the parameter container used by Utility.processArgs(...)
	static String[][] parammap =
	{
	{ "version", "f", "wave.version" },
	{ "help", "f", "wave.help" },
	};

}
