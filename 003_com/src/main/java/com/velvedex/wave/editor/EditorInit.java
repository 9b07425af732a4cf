/*
 * Starts the standalone editor from the command line. The constructor turns arguments into
 * properties through parammap and stops early for version or help. It then loads a properties
 * file, merges the command-line properties into the system properties, sets up logging, logs in to
 * the server and finally opens an EditorFrame. The order matters: the props file name, home
 * directory and login values are all read from properties that must already be in place. The frame
 * comes after login and itself asks the server for the saved window size.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;

import java.io.IOException;
import java.util.Properties;

/**
 * EditorInit.java
 *
 * Entry point: reads the command line and properties, logs in and opens the editor.
 */

public class
EditorInit {

  /**
   * Assigned inside the processArgs call expression, before parsing runs; if parsing throws, the
   * process exits anyway.
   */
  Properties commandlineProps;

  public static void
  main(String[] args) {
      new EditorInit(args);
  }



    public
    EditorInit(String[] args) {

	// Any argument error prints the message and the help text, then exits with status 1.
	try {
	    com.velvedex.wave.utility.Utility.processArgs(parammap, commandlineProps = new Properties(), args);
	} catch(Exception ee) {
	    System.err.println(ee.getMessage());
            displayHelp();
	    System.exit(1);
	}

	// Version and help requests both exit with status 1 after printing, before any file is loaded
	// or a login is tried.
	if(commandlineProps.getProperty(Identity.getPackage() + ".editor.version") != null) {
	    displayVersion();
	    System.exit(1);
	}

	if(commandlineProps.getProperty(Identity.getPackage() + ".editor.help") != null) {
	    displayHelp();
	    System.exit(1);
	}

	// The home directory defaults to the working directory, so the default props file is
	// ./editor/editor.init.
	String homedir =
            commandlineProps.getProperty(Identity.getPackage() + ".editor.home", ".");

	// Load the system properties
	try {
	    // The props file named on the command line, else by a system property, wins over
	    // home/editor/editor.init; a missing or unreadable file is skipped.
	    com.velvedex.wave.utility.Utility.loadSystemProperties(commandlineProps.getProperty(Identity.getPackage() + ".editor.props",
								       System.getProperty(Identity.getPackage() + ".editor.props",
								       homedir + "/editor/editor.init")));
	} catch(IOException ioe) {
	}


	// Merge the command line properties in
	com.velvedex.wave.utility.Utility.mergeWithSystemProperties(commandlineProps);



    // Runs only after the property load and merge and before login; initLoggingLevels follows
    // setLogging.
    LogFile.setLogging(Identity.getPackage() + ".editor.home", "logfile", "%%/log/editor.log");

    com.velvedex.wave.utility.Utility.initLoggingLevels();




	// Login to the server
	StandaloneCommunication.login(System.getProperty(Identity.getPackage() + ".editor.host",
							 "omnihost"),
	      System.getProperty(Identity.getPackage() + ".editor.user", ""),
	      System.getProperty(Identity.getPackage() + ".editor.password", ""));

	// Created last; the frame makes itself visible, so nothing more is needed here.
	new EditorFrame();
    }


    /**
     * Each row maps a command-line option name to a value type letter and the property key that
     * receives the value, so -laf motif fills the .editor.laf key.
     */
    static String [][] parammap = {
	{"host",		"s",		Identity.getPackage() + ".editor.host"},
	{"port",		"i",		Identity.getPackage() + ".editor.port"},
	{"secureport",		"i",		Identity.getPackage() + ".editor.secureport"},
	{"secure",		"s",		Identity.getPackage() + ".editor.secure"},
	{"user",		"s",		Identity.getPackage() + ".editor.user"},
	{"password",		"s",		Identity.getPackage() + ".editor.password"},
	{"props",		"s",		Identity.getPackage() + ".editor.props"},
	{"debug",		"i",		"utility.debug"},
	{"debugout",		"s",		"utility.debug.destination"},
	{"version",		"f",       	Identity.getPackage() + ".editor.version"},
	{"help",		"f",       	Identity.getPackage() + ".editor.help"},
	{"laf",			"s",       	Identity.getPackage() + ".editor.laf"},
	{"home",		"s",       	Identity.getPackage() + ".editor.home"},
    };


    public void
    displayVersion() {
	// Release and build number come from Identity; the output goes to standard error, as the help
	// text does.
	System.err.println(Identity.getProduct() + " Editor " + Identity.getRelease() + " (C) Acme Software 2003");
	System.err.println();
	System.err.println("Version Build Number: " + Identity.getVersion());
	System.err.println();
    }


    public void
    displayHelp() {
	// Text only: adding a row to parammap does not change this list.
	System.err.println();
	System.err.println(Identity.getProduct() + " Editor " + Identity.getRelease() + " (C) Acme Software 2003");
	System.err.println();

	System.err.println("Options are :");

	System.err.println("-props      <filename>  Name of properties file");
	System.err.println("-host       <hostname>  Sets the Wave server to connect to");
	System.err.println("-port     \t<port>      Sets the port number used to connect to");
	System.err.println("-user       <user>      Sets the username to connect with");
	System.err.println("-password   <password>  Sets the password to connect with");
	System.err.println("-laf        <type>      Set the look and feel to use, can be one of");
	System.err.println("                              windows/mac/motif/metal (default)");
	System.err.println("-debug      <number>    Sets the debug level 0 - no debug 9 - all debug");
	System.err.println("-debugout   <dest>      Sets the debug output destination (stdout/stderr/log)");
	System.err.println("-help                 Display this help text");
	System.err.println("-version              Display the build number");

	System.err.println();
    }

}// EditorInit
