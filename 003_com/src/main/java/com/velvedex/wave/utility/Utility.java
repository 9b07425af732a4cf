/*
 * Static helpers shared across the system: leveled debug and monitor output, string and array
 * conversion, sorting, name and ACL checks, command-line parsing into Properties, file writing,
 * and loading filter and view data boxes through DAO. Logging settings come from system properties
 * (utility.debug, utility.monitor, their .destination keys and utility.stacktracedepth) and live
 * in static fields that all callers share. debug and monitor each read their own settings on first
 * use, but the _debug flag that debug(int,Object) requires is set only by initLoggingLevels, so
 * that method must run before such messages appear.
 */
package com.velvedex.wave.utility;

import com.velvedex.ncw.parser.sqlfilter.ParseException;
import com.velvedex.ncw.parser.sqlfilter.SQLFilter;
import com.velvedex.ncw.parser.sqlfilter.SQLParser;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.DataBox;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * A collection of small methods that do not fit into a
 * particular place in this system.
 */
public class Utility {
	/** invalid characters for names (anywhere in the name) */
	public static String _INVALID_NAME_CHARS = "/\\*?\"<>|&";
	/** invalid start characters for names */
	public static String _INVALID_NAME_START_CHARS = "/\\*?\"<>|&-. ";

	protected static boolean _debug = false;
	protected static boolean _monitor = false;
	protected static int _stackTraceDepth = 0;
	protected static boolean _stackint = false;
	protected static int _appletDebugLevel = -1;
	protected static DebugChecker _debugChecker = null;
	static String homeval;

	/** replaces all whitespace with single spaces */
	public static String uniformWhitespace(String s) {
		// StringTokenizer splits on space, tab, newline, carriage return and form feed, and each
		// token gets one trailing space, so "a\t b" becomes "a b " and empty or all-whitespace
		// input becomes "".
		StringTokenizer st = new StringTokenizer(s);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			String next = st.nextToken();
			sb.append(next);
			sb.append(" ");
		}

		return sb.toString();
	}

	/**
	 * Once called, debug(int,Object) sends its messages to appletDebug instead of its usual
	 * destinations; nothing resets this. With the initial level of -1, appletDebug prints nothing.
	 */
	public static void setAppletDebug(int level) {
		_runningAsApplet = true;
		_appletDebugLevel = level;
	}

	public static int getAppletDebug() {
		return _appletDebugLevel;
	}

	/** 
	 * converts a String[] to an int[] where
	 * int[i] = Integer.parseInt(stringArray[i])
	 * 
	 * @param stringArray the String[] to convert to int[]
	 * @return an int[] value
	 * @exception NumberFormatException if an error occurs while parsing
	 */
	public static int[] getIntArray(String[] stringArray) {
		// A non-numeric element makes parseInt throw NumberFormatException, and no partial array
		// is returned.
		int count = stringArray.length;
		int[] intArray = new int[count];
		for (int i = 0; i < stringArray.length; i++) {
			intArray[i] = Integer.parseInt(stringArray[i]);
		}
		return intArray;
	}

	/**
	 * new Integer(String) parses like Integer.parseInt and throws NumberFormatException on bad
	 * input.
	 */
	public static Integer[] getIntegerArray(String[] stringArray) {
		int count = stringArray.length;
		Integer[] intArray = new Integer[count];
		for (int i = 0; i < stringArray.length; i++) {
			intArray[i] = new Integer(stringArray[i]);
		}
		return intArray;
	}

	/* Print a stack trace trimmed to the configured stack depth to
	   the monitor destination (stderr, stdout or the log file). */
	public static void printStackTrace(Throwable Th) {
		// With the default depth of 0, only the throwable's message is passed to monitor at level
		// 1, so it prints only when utility.monitor is at least 1.
		if (_stackTraceDepth < 1) {
			monitor(1, Th.getMessage());
			return;
		}
		// setMiniTrace replaces the throwable's own stack trace, so the shortened trace is also
		// what any later printer of the same object sees.
		setMiniTrace(Th, _stackTraceDepth);

		// monitor_output is 0 for stderr, 1 for stdout and 2 for the log file; the log file
		// variant omits the timestamp.
		switch (monitor_output) {
			case 0 :
				System.err.println("**********"
					+ (new java.util.Date()).toString()
					+ ": begin stack trace....****");
				Th.printStackTrace(System.err);
				System.err
					.println(
					"**********"
						+ "......................................end stack trace....****");
				break;
			case 1 :
				System.out.println("**********"
					+ (new java.util.Date()).toString()
					+ ": begin stack trace....****");
				Th.printStackTrace(System.out);
				System.out
					.println(
					"**********"
						+ "......................................end stack trace....****");
				break;
			case 2 :
				LogFile.println("********** begin stack trace....****");
				Th.printStackTrace(LogFile.getWriter());
				LogFile.println("********** ....end stack trace..****");
				break;
			default :
				System.err.println("**********"
					+ (new java.util.Date()).toString()
					+ ": begin stack trace....****");
				Th.printStackTrace(System.err);
				System.err
					.println(
					"**********"
						+ "......................................end stack trace....****");
				break;
		}
	}

	/** The level set by utility.debug: debug messages up to this level are written. */
	public static int getDebugLevel() {
		return debug_level;
	}

	public static boolean debug() {
		return _debug;
	}

	public static boolean monitor() {
		return _monitor;
	}

	/**
	 * Keeps only the first depth frames, which are the innermost calls; for example, depth 3 on a
	 * 10-frame trace leaves frames 0 to 2. A null throwable or a depth below 1 leaves the trace
	 * unchanged.
	 */
	public static void setMiniTrace(Throwable th, int depth) {
		StackTraceElement ste = null;
		if (th != null) {
			if (depth < 1) {
				return;
			}
		} else {
			return;
		}

		StackTraceElement[] oldElements = th.getStackTrace();
		// The array length is the smaller of depth and the trace length, which matches the copy
		// loop's bounds.
		StackTraceElement[] newElements =
			new StackTraceElement[(
				depth > oldElements.length ? oldElements.length : depth)];

		if (oldElements != null) {
			for (int i = 0; (i < depth) && (i < oldElements.length); i++) {
				newElements[i] = oldElements[i];
			}
		}
		th.setStackTrace(newElements);
	}

	/**
	 * debugint and monitorint record that the properties were read; once they are true, later
	 * property changes are ignored.
	 */
	private static boolean debugint = false;
	private static int debug_level = 0;
	/* stderr, stdout, LogFile */
	private static int debug_output = 2;
	private static boolean monitorint = false;
	private static int monitor_level = 0;
	private static int monitor_output = 2;
	/**
	 * Reads the stack depth, debug and monitor settings once each, then recomputes _debug and
	 * _monitor from the stored levels on every call. Both the debug settings and the DebugChecker
	 * that debug(int,Object) consults are set up here, or on the first debug call, whichever
	 * happens first.
	 */
	public static void initLoggingLevels() {
		if (!_stackint) {
			try {
				// Throwable is caught here, so any failure while parsing the depth falls back to 0
				// instead of stopping initialization.
				_stackTraceDepth =
					Integer
						.parseInt(
						System.getProperty("utility.stacktracedepth", "0"));
			} catch (Throwable Th) {
				_stackTraceDepth = 0;
			}
			_stackint = true;
		}
		if (!debugint) {
                        _debugChecker = new DebugChecker();
			try {
				debug_level =
					Integer
						.parseInt(System.getProperty("utility.debug", "0"));
			} catch (NumberFormatException nfe) {
				debug_level = 0;
			}
			String debug_out =
				System.getProperty("utility.debug.destination", "log");
			// Any value other than stdout or stderr keeps the current destination, which starts as
			// 2, the log file.
			if (debug_out.equals("stdout")) {
				debug_output = 1;
			} else if (debug_out.equals("stderr")) {
				debug_output = 0;
			}
			debugint = true;
		}
		_debug = (debug_level > 0);
		if (!monitorint) {
			try {
				monitor_level =
					Integer
						.parseInt(
						System.getProperty("utility.monitor", "0"));
			} catch (NumberFormatException nfe) {
				monitor_level = 0;
			}
			String monitor_out =
				System.getProperty("utility.monitor.destination", "log");
			if (monitor_out.equals("stdout")) {
				monitor_output = 1;
			} else if (monitor_out.equals("stderr")) {
				monitor_output = 0;
			}
			monitorint = true;
		}
		_monitor = (monitor_level > 0);
	}

	/*
	    Read file and return its contents as a string.
	    */
	public static String readFile(String f)
		throws FileNotFoundException, IOException {
		// readLine strips line terminators and one "\n" is appended per line, so "\r\n" endings
		// become "\n" and non-empty content always ends with "\n". FileReader uses the platform
		// default charset.
		BufferedReader br = new BufferedReader(new FileReader(f));
		StringBuffer bf = new StringBuffer();
		String text;
		for (text = br.readLine(); text != null; text = br.readLine()) {
			bf.append(text);
			bf.append("\n");
		}
		br.close();
		return bf.toString();
	}

	/*
	    Read file in the given encoding and return its contents as a string.
	    */
	public static String readFile(String f, String encoding)
		throws FileNotFoundException, IOException {
		// An unknown encoding name makes InputStreamReader throw UnsupportedEncodingException,
		// which is an IOException.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
		StringBuffer bf = new StringBuffer();
		String text;
		for (text = br.readLine(); text != null; text = br.readLine()) {
			bf.append(text);
			bf.append("\n");
		}
		br.close();
		return bf.toString();
	}

	/*
	   Try to load properties from the given file. Exceptions are
	   rethrown and have to be handled by the caller.
	*/

	public static void loadSystemProperties(String filename)
		throws FileNotFoundException, IOException {

		// The file is loaded into the live system Properties object, so its keys overwrite
		// existing values. Failures are printed to stdout and then rethrown.
		Properties props = System.getProperties();

		try {
			props.load(new FileInputStream(filename));

		} catch (FileNotFoundException fnfe) {
			System.out.println(
				"Unable to load system properties "
					+ filename
					+ " (File not found)");
			throw fnfe;

		} catch (IOException ioe) {
			System.out.println(
				"Unable to load system properties " + filename);
			throw ioe;
		}
		System.setProperties(props);
	}

	public static void mergeWithSystemProperties(Properties p) {
		Properties props = System.getProperties();
		// propertyNames also lists keys from p's defaults, and every listed key overrides the
		// matching system property.
		Enumeration e = p.propertyNames();
		while (e.hasMoreElements()) {
			String n = (String) e.nextElement();
			props.put(n, p.getProperty(n));
		}
		System.setProperties(props);
	}

	/*
	# Read list as a string and return a string[] of trimmed tokens.
	# delim is the string delimiter.
	*/

	public static String[] listToStrings(String s, String delim) {
		int i;
		// StringTokenizer skips empty tokens between adjacent delimiters, but whitespace-only
		// tokens survive as empty strings after trimming: with "," as the delimiter, "a,,b" gives
		// ["a","b"] and "a, ,b" gives ["a","","b"].
		StringTokenizer st = new StringTokenizer(s, delim);
		int n = st.countTokens();
		String[] res = new String[n];
		for (i = 0; i < n; i++) {
			res[i] = st.nextToken().trim();
		}
		return res;
	}

	/*
	   Sort a string array
	   */

	public static String[] sortStringArray(String[] in) {
		// The input array is copied into a Vector, which stringQuickSort reorders, and is left
		// unchanged. For an empty array the bound size-1 is -1, so nothing is sorted.
		int size = in.length;
		int n;
		Vector data = new Vector();
		String[] out = new String[size];
		for (n = 0; n < size; n++) {
			data.addElement(in[n]);
		}
		Vector sorted = stringQuickSort(data, 0, size - 1);
		for (n = 0; n < size; n++) {
			out[n] = (String) sorted.elementAt(n);
		}
		return out;
	}

	/* 
		A case insensitive quicksort algorithm for string vectors.
	*/
	public static Vector stringQuickSort(Vector in, int l, int u) {
		// checks if the first index, l is less then the second index, u
		if (l < u) {
			// this is the element that we are going to use as the pivot point.
			// in this case it is the first element in the list
			String pivotElement = (String) in.elementAt(l);
			// Partitioning moves every later element that sorts before the pivot, ignoring case,
			// to just in front of it. Each one is inserted at pivotPoint, its old copy is removed
			// at n+1 (shifted by the insert), and pivotPoint is advanced. For [c,a,b]: 'a' gives
			// [a,c,b] with the pivot at 1, then 'b' gives [a,b,c] with the pivot at 2. Elements
			// equal to the pivot stay after it.
			int pivotPoint = l;

			String teststring;
			for (int n = l + 1; n <= u; n++) {
				teststring = (String) in.elementAt(n);

				if (pivotElement.compareToIgnoreCase(teststring) > 0) {

					in.insertElementAt(teststring, pivotPoint);
					in.removeElementAt(n + 1);
					pivotPoint++;
				}

			} // end for

			// The pivot is now in its final place, so only the ranges on either side are sorted.
			// The same Vector is reordered in place and returned.
			stringQuickSort(in, l, pivotPoint - 1);
			stringQuickSort(in, pivotPoint + 1, u);

		} // end if
		return in;
	}

	/* debug debug message 
	   00           Fatal
	   05           Critical
	   10           Normal(default)
	   50           Verbose
	   */
	public static void debug(int level, Object message) {
		if (message == null)
			return;

		// In applet mode the message goes to appletDebug as text.
		if (_runningAsApplet) {
			appletDebug(level, "", String.valueOf(message));
			return;
		}

		// The first call reads the debug properties and creates the DebugChecker, but it does not
		// set _debug. Unless initLoggingLevels has run, the check that follows returns without
		// printing.
		if (!debugint) {
                        _debugChecker = new DebugChecker();
			try {
				debug_level =
					Integer
						.parseInt(System.getProperty("utility.debug", "0"));
			} catch (NumberFormatException nfe) {
				debug_level = 0;
			}
			String debug_out =
				System.getProperty("utility.debug.destination", "log");
			if (debug_out.equals("stdout")) {
				debug_output = 1;
			} else if (debug_out.equals("stderr")) {
				debug_output = 0;
			}
			debugint = true;
		}

		if (!_debug)
			return;

		// Lower numbers are more important. A message prints when its level is at or below the
		// configured level, so utility.debug=10 prints levels 0 to 10 but not 50, and
		// DebugChecker.check can still suppress it.
		if (level <= debug_level) {
                        if (!_debugChecker.check()) {
                            return;
                        }
			// The console destinations prefix a timestamp; log file lines omit it.
			switch (debug_output) {
				case 0 :
					/* STDERR */
					System.err.println(
						(new java.util.Date()).toString()
							+ ":debug<"
							+ level
							+ ">"
							+ message.toString());
					break;
				case 1 :
					/* STDOUT */
					System.out.println(
						(new java.util.Date()).toString()
							+ ":debug<"
							+ level
							+ ">"
							+ message.toString());
					break;
				case 2 :
					/* LOG FILE */
					LogFile.println(
						"debug<"
							+ level
							+ ">"
							+ message.toString());
					break;
				default :
					/* STDERR */
					System.err.println(
						(new java.util.Date()).toString()
							+ ":debug<"
							+ level
							+ ">"
							+ message.toString());
					break;
			}
		}
		return;
	}

	/*
	   Debug routine that substitutes {$n} placeholders in format
	   with items[n].
	*/

	public static void debug(int level, String format, String[] items) {
		// This overload is gated only by level. It neither consults _debug nor creates or consults
		// the DebugChecker. Its own trace messages go through debug(int,Object) at level 10.
		debug(10, "entered new debug routine");
		if (format == null)
			return;

		if (!debugint) {
			try {
				debug_level =
					Integer
						.parseInt(System.getProperty("utility.debug", "0"));
			} catch (NumberFormatException nfe) {
				debug_level = 0;
			}
			String debug_out =
				System.getProperty("utility.debug.destination", "log");
			if (debug_out.equals("stdout")) {
				debug_output = 1;
			} else if (debug_out.equals("stderr")) {
				debug_output = 0;
			}
			debugint = true;
		}

		if (level <= debug_level) {
			StringBuffer message = new StringBuffer(new Date().toString());
			message.append(":Debug<");
			message.append(level);
			message.append(">");
			// A placeholder is "{$n}" with n parsed as an int and replaced by items[n]. For
			// "a{$1}b" with items {"x","y"}: at index 1 the closing brace is at 4, "a" and "y" are
			// appended, and lastcount becomes 5; the tail "b" then gives "ayb". A "{" not followed
			// by "$", or a non-numeric index, is kept as literal text.
			int lastcount = 0;
			for (int count = 0; count < format.length(); count++) {
				if (format.charAt(count) == '{') {
					debug(10, "found { at:" + count);
					int varend = format.indexOf("}", count);
					debug(10, "found } at:" + varend);
					if (varend > 0) {
						if (format.charAt(count + 1) == '$') {
							debug(10, "found $ at:" + count + "+1");
							try {
								debug(
									10,
									"substring is:"
										+ format.substring(count + 2, varend));
								int itemno =
									Integer.parseInt(
										format.substring(count + 2, varend));
								debug(10, "found itemno:" + itemno);
								// lastcount points just past the closing brace, so the next copied
								// span starts after it; the text after the last placeholder is
								// appended once the loop ends.
								message.append(
									format.substring(lastcount, count));
								message.append(items[itemno]);
								count = varend;
								lastcount = varend + 1;
							} catch (Exception e) {
							}
						}
					}
				}
			}

			message.append(format.substring(lastcount));

			switch (debug_output) {
				case 0 :
					/* STDERR */
					System.err.println(message.toString());
					break;
				case 1 :
					/* STDOUT */
					System.out.println(message.toString());
					break;
				case 2 :
					/* LOG FILE */
					LogFile.println(message.toString());
					break;
				default :
					/* STDERR */
					System.err.println(message.toString());
					break;
			}
		}
		return;
	}

	/* Monitor monitor message 
	   00           Fatal
	   05           Critical
	   10           Normal(default)
	   50           Verbose
	   */
	public static void monitor(int level, Object message) {
		// Unlike debug, monitor output is gated only by level against utility.monitor; there is no
		// flag or checker, so no prior initialization is needed.
		if (message == null)
			return;

		if (!monitorint) {
			try {
				monitor_level =
					Integer
						.parseInt(System.getProperty("utility.monitor", "0"));
			} catch (NumberFormatException nfe) {
				monitor_level = 0;
			}
			String monitor_out =
				System.getProperty("utility.monitor.destination", "log");
			if (monitor_out.equals("stdout")) {
				monitor_output = 1;
			} else if (monitor_out.equals("stderr")) {
				monitor_output = 0;
			}
			monitorint = true;
		}

		// For example, utility.monitor=5 prints levels 0 to 5; the default of 0 prints only level
		// 0 and below.
		if (level <= monitor_level) {
			switch (monitor_output) {
				case 0 :
					/* STDERR */
					System.err.println(
						(new java.util.Date()).toString()
							+ ":monitor<"
							+ level
							+ ">"
							+ message.toString());
					break;
				case 1 :
					/* STDOUT */
					System.out.println(
						(new java.util.Date()).toString()
							+ ":monitor<"
							+ level
							+ ">"
							+ message.toString());
					break;
				case 2 :
					/* LOG FILE */
					LogFile.println(
						"monitor<" + level + ">" + message.toString());
					break;
				default :
					/* STDERR */
					System.err.println(
						(new java.util.Date()).toString()
							+ ":monitor<"
							+ level
							+ ">"
							+ message.toString());
					break;
			}
		}
		return;
	}

	/**
	 * Only values starting with "%%" are changed: the prefix is replaced by wave.home (default
	 * "."), the path is made canonical, and a separator is appended for directories. With
	 * wave.home=/opt/w and "%%/conf" naming a directory, the result is "/opt/w/conf/". If
	 * canonicalization fails, the joined path is kept. defval must be non-null when the property
	 * may be unset.
	 */
	public static String expandPath(String propname, String defval) {
		String pval = System.getProperty(propname, defval);
		if (pval.startsWith("%%")) {
			// homeval is read from wave.home once and kept for later calls.
			if (homeval == null) {
				homeval = System.getProperty("wave.home", ".");
			}
			pval = homeval + pval.substring(2);
			File f = new File(pval);
			try {
				pval = f.getCanonicalPath();
				if (f.isDirectory()) {
					pval = pval + File.separatorChar;
				}
			} catch (IOException ioe) {
			}
		}
		return pval;
	}

	public static String expandOtherPath(
		String homeprop,
		String propname,
		String defval) {
		// The same "%%" substitution, but the home is read from homeprop on every call, and there
		// is no canonicalization or trailing separator.
		String pval = System.getProperty(propname, defval);
		if (pval.startsWith("%%")) {
			pval = System.getProperty(homeprop, ".") + pval.substring(2);
		}
		return pval;
	}

	public static String[] processArgs(
		String[][] parammap,
		Properties props,
		String[] args)
		throws Exception {

		// Each parammap row holds the option name without "-", its kind ("s" or "i" take a value,
		// "f" is a flag) and the property key. Names match ignoring case. Unmatched and non-dash
		// arguments are returned in their original order.
		int n = 0;
		Vector v = new Vector();
		Vector parammapV = new Vector();
		int t;
		// parammapV lets a value slot that is really the next known option be recognized; this
		// lookup is case-sensitive.
		for (t = 0; t < parammap.length; t++) {
			parammapV.add(parammap[t][0]);
		}
	pargs : while (n < args.length) {

			String s = args[n];

			// if the argument begins with a -
			if (s.charAt(0) == '-') {
				String p = s.substring(1);
				boolean consumed = false;

				for (t = 0; t < parammap.length; t++) {
					if (p.equalsIgnoreCase(parammap[t][0])) {
						if (parammap[t][1].equals("s")
							|| parammap[t][1].equals("i")) {
							if (n + 1 < args.length) {
								n++;
								// When the next argument is another known option, the current one
								// gets "" and n is stepped back so that option is read next. With
								// rows {"user","s","db.user"} and {"v","f","verbose"}, "-user -v
								// x" sets db.user="" and verbose="true" and returns ["x"].
								if (args[n].startsWith("-")
									&& !args[n - 1].equals(args[n])
									&& parammapV.contains(args[n].substring(1))) {
									props.put(parammap[t][2], "");
									n--;
								} else {
									props.put(parammap[t][2], args[n]);
								}
							} else {
								// At the end of args, a value option whose key contains "password"
								// gets "". The break leaves the loop before consumed is set, so
								// the option also appears in the returned array. Any other value
								// option at the end throws.
								if (parammap[t][2].indexOf("password")
									!= -1) {
									props.put(parammap[t][2], "");
									break;
								} else {
									throw new Exception(
										"Expected argument after -" + p);
								}
							}
						} else if (parammap[t][1].equals("f")) {
							props.put(parammap[t][2], "true");
						}
						consumed = true;
						// Setting t past the end stops the scan at the first matching row.
						t = parammap.length;
					}
				}

				if (!consumed) {
					v.addElement(s);
				}
			} else {
				v.addElement(s);
			}
			if (!(n < args.length)) {
				break;
			}
			n++;
		}

		String[] returns = new String[v.size()];
		v.copyInto(returns);
		return returns;
	}

	public static boolean validateNameString(String text) {
		// The check applies the name-character sets to the text.
		return validateString(text, _INVALID_NAME_CHARS);
	}

	/**
	 * True when each name of the comma-separated ACL list is "*" or an ACL the ACLManager holds.
	 */
	public static boolean validateACL(String acl) {
		// Null, empty or blank input is rejected. Each comma-separated name is trimmed and must be
		// "*" or one of the ACL names returned by ACLManager.
		if (acl == null || acl.trim().length() == 0)
			return false;
		List known = java.util.Arrays.asList(com.velvedex.wave.acl.ACLManager.getInstance().getAcls());
		StringTokenizer st = new StringTokenizer(acl, ",");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			if (!"*".equals(name) && !known.contains(name))
				return false;
		}
		return true;
	}

	public static boolean validateString(String text, String legalCharacters) {
		boolean result = true;

		// Characters found in legalCharacters make the text fail, despite the parameter name. The
		// first character is checked only against _INVALID_NAME_START_CHARS, and the rest only
		// against legalCharacters. With the name sets, "-abc" and ".x" fail while "a-b" passes.
		// Null or empty text, or a null set, returns false.
		if (!(text == null || text.length() == 0 || legalCharacters == null)) {
			for (int i = 0; i < text.length(); i++) {
				/** check if it is at the beginning */
				if (i == 0) {
					/* check if first char is illegal */
					if (_INVALID_NAME_START_CHARS.indexOf(text.charAt(0)) != -1) {
						result = false;
						debug(
							7,
							"Illegal first character '"
								+ text.charAt(0)
								+ "' in string '"
								+ text
								+ "'");
						break;
					}
				} else {
					/* remaining string can be checked */
					if (legalCharacters.indexOf(text.charAt(i))
						!= -1) { /* char is illegal */
						result = false;
						debug(
							7,
							"Illegal character '"
								+ text.charAt(i)
								+ "' in string '"
								+ text
								+ "'");
						break;
					}

				}
			}
		} else {
			result = false;
		}

		return result;
	}

	public static void appletDebug(
		int level,
		String id,
		String message,
		Object[] args) {
		// Messages go to stdout prefixed with id and ": ". When args are given, message is a
		// MessageFormat pattern, so "{0}" placeholders and single-quote rules apply.
		if (level <= _appletDebugLevel) {
			String tag = id + ": ";
			if (args != null) {
				String out = MessageFormat.format(message, args);
				System.out.println(tag + out);
			} else {
				System.out.println(tag + message);
			}
		}
	}

	public static void appletDebug(int level, String id, String message) {
		// When called from debug, id is "", so lines start with ": ".
		if (level <= _appletDebugLevel) {
			String tag = id + ": ";
			System.out.println(tag + message);
		}
	}

	/**
	 * This flag is set only by setAppletDebug and makes debug(int,Object) route to appletDebug.
	 */
	private static boolean _runningAsApplet = false;

	/**
	 * The table is filled by escape on each call.
	 */
	public static final Map ESCAPE_TABLE =
		Collections.synchronizedMap(new HashMap());

	public static void bail(int value, String message) {
		// Prints the current call stack to stderr under the message and returns; it neither exits
		// nor throws.
		Throwable test = new Throwable(message);
		test.printStackTrace();
	}

	public static void nCWAssert(Object value) {
		try {
			// The assertion is evaluated only when assertions are enabled (-ea). Then a null value
			// raises AssertionError, which is printed before the JVM exits with status 1. Without
			// -ea, nothing happens.
			assert value != null;
		} catch (Throwable Th) {
			Th.printStackTrace();
			System.exit(1);
		}

	}

	public static List getPaddedList(int size) {
		// The list is filled with distinct placeholder Objects, so set(i, ...) works for every
		// index below size.
		List paddedList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			paddedList.add(new Object());
		}
		return paddedList;
	}

	public static void dumpMap(Map data) {
		System.err.println("Utility:dumpMap() starting ... ");
		// Keys must be Strings because of the cast, and values must be non-null for getClass.
		// String[] and List values are also printed element by element.
		Iterator iterator = data.keySet().iterator();
		String key = null;
		Object element = null;
		while (iterator.hasNext()) {
			System.err.println(" ***************** ");
			key = (String) iterator.next();

			System.err.print("Name = " + key);
			element = data.get(key);
			System.err.println(
				" value (type="
					+ element.getClass().getName()
					+ " ) = "
					+ element);
			if (element instanceof String[]) {
				String[] values = (String[]) element;
				for (int i = 0; i < values.length; i++) {
					System.err.println("-------- " + values[i]);
				}
			} else if (element instanceof List) {
				List values = (List) element;
				for (int i = 0; i < values.size(); i++) {
					System.err.println("-------- " + values.get(i));
				}
			}
		}
		System.err.println("Utility:dumpMap() done ... ");
	}

	public static void reorderMap(
		String[] mapKeys,
		Map map,
		List orderList) {
		// Each listed key's value must be a List or a String[]. It is replaced in the same map by
		// a reordered copy built from orderList.
		int keySize = mapKeys.length;
		Object mapElement = null;

		for (int i = 0; i < keySize; i++) {
			mapElement = map.get(mapKeys[i]);
			if (mapElement instanceof List) {
				map.put(
					mapKeys[i],
					reorderElements((List) mapElement, orderList));
			} else {
				map.put(
					mapKeys[i],
					reorderElements((String[]) mapElement, orderList));
			}
		}
	}

	public static void reorderMap(Set mapKeys, Map map, List orderList) {
		Object mapElement = null;

		// The key set is turned into a String[], so every key must be a String.
		reorderMap(
			(String[]) mapKeys.toArray(new String[mapKeys.size()]),
			map,
			orderList);
	}

	public static String[] reorderElements(String[] elements, List orderList) {
		// orderList holds OrderedElement entries that give source indexes, followed by one final
		// Integer that gives the result length. For {"a","b","c"} with [OE(2), OE(0), Integer 2],
		// the result is {"c","a"}. Slots beyond the OrderedElement count stay null.
		int orderSize = orderList.size();
		String[] newOrder =
			new String
				[((Integer) orderList.get(orderSize - 1)).intValue()];

		for (int i = 0; i < orderSize - 1; i++) {

			newOrder[i] =
				elements[((OrderedElement) orderList.get(i)).getOrder()];
		}
		return newOrder;
	}

	public static List reorderElements(List elements, List orderList) {
		int orderSize = orderList.size();
		List newOrder = new ArrayList();

		// The List variant skips the trailing Integer and returns exactly one element per
		// OrderedElement.
		for (int i = 0; i < orderSize - 1; i++) {
			newOrder.add(
				i,
				elements.get(((OrderedElement) orderList.get(i)).getOrder()));
		}
		return newOrder;
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Orders strings alphabetically, ignoring case. */
	public static final java.util.Comparator STR_IGNORE_CASE_COMP = String.CASE_INSENSITIVE_ORDER;

	/** Sorts strings in the alphabetical order of the locale's language. */
	public static void sortI18NStringArray(String[] strings, java.util.Locale locale) {
		// The locale's Collator orders accented and mixed-case letters by that language's rules
		// rather than by char codes. The array is sorted in place.
		java.util.Arrays.sort(strings, java.text.Collator.getInstance(locale));
	}

	/** Sorts the list of strings in place, in the alphabetical order of the locale's language. */
	public static void sortI18NStringList(List strings, java.util.Locale locale) {
		Collections.sort(strings, java.text.Collator.getInstance(locale));
	}

	public static void renameFile(File from, File to) throws IOException {
		// File.renameTo reports failure by returning false, which is turned into an IOException
		// here.
		if (!from.renameTo(to))
			throw new IOException("Unable to rename " + from + " to " + to);
	}

	public static String appendStars() {
		StringBuffer sb = new StringBuffer();
		// The result is 68 asterisks.
		for (int j = 0; j < 68; j++) {
			sb.append("*");
		}
		return sb.toString();
	}

	// end appendStars

	public static void serverExit(String message) {
		// The reason is printed to stdout, then exit ends the JVM with status 1, so this never
		// returns.
		System.out.println(
			"Webtop server terminated for the following reason:");
		System.out.println(message);
		exit();
	}

	public static void exit() {
		System.exit(1);
	}

	public static void addFile(
		String infile,
		String root,
		String dirname,
		byte[] content)
		throws IOException {
		int c;

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(content);
			// root and dirname are joined directly, so root must already end with a separator
			// where one is needed.
			String outdir = root + dirname;
			File dir = new File(outdir);
			// A missing directory is created with addDir, which throws if mkdirs fails.
			if (!dir.isDirectory()) {
				System.err.println("\naddFile outdir is not dir creating one");
				LogFile.println(
					outdir + " is not a directory, creating one.");
				addDir(root, dirname);
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			BufferedOutputStream out =
				new BufferedOutputStream(
					new FileOutputStream(
						outdir + File.separator + infile));
			// The bytes are copied into an in-memory buffer and then written to the file in one
			// step.
			while ((c = in.read()) != -1) {
				bout.write(c);
			}
			bout.writeTo(out);
			out.flush();
			in.close();
			bout.close();
			out.close();
		} catch (java.io.IOException ie) {
			// Any IOException is rethrown as a FileNotFoundException with the same message, which
			// callers still see as an IOException.
			throw new FileNotFoundException(ie.getMessage());
		}
	}

	public static void addDir(String root, String newdir) throws IOException {
		LogFile.println("Adding directory " + newdir);
		File dir = new File(root + newdir);
		// mkdirs returns false when creation fails and also when the directory already exists;
		// both cases throw an IOException with an empty message.
		if (!dir.mkdirs()) {
			LogFile.println(newdir + " is not added");
			throw new IOException("");
		}
	}

	public static String replaceString(
		String original,
		String target,
		String replacement) {
		// Each occurrence is replaced left to right without overlaps: replacing "aa" with "b" in
		// "aaa" gives "ba". Null arguments, or no match at all, return original unchanged.
		if ((original == null) || (target == null) || (replacement == null))
			return original;

		int position = original.indexOf(target);
		if (position == -1)
			return original;

		int targetLength = target.length();
		int replacementLength = replacement.length();
		StringBuffer buffer = new StringBuffer(original);

		while (position != -1) {
			buffer =
				buffer.replace(
					position,
					position + targetLength,
					replacement);
			// The search restarts just past the end of the inserted replacement, so the match
			// cannot be the same one again; with "a" to "aa" in "a" the next search starts
			// at 2 and the loop ends with "aa".
			position
				= position + replacementLength;

			// Because the search starts after the replacement, text of the replacement is never
			// searched or replaced again.
			position
				= buffer.toString().indexOf(target, position);
		}
		return buffer.toString();
	}

	public static String generateKey(String name, String suffix) {
		String key = name;
		// A non-empty suffix is appended after "@", so ("v","u") gives "v@u"; a null or empty
		// suffix returns name unchanged.
		if (suffix != null && !"".equals(suffix)) {
			name = name + "@" + suffix;
		}
		return name;
	}

	public static String caculateSql(
		String match,
		String field[],
		String comparator[],
		String value[]) {
		StringBuffer tmp = new StringBuffer();
		// The terms are joined with " or " when match is "any" and with " and " otherwise. fields
		// {a,b}, comparators {=,>} and values {1,2} with "all" give "a = 1 and b > 2". Values are
		// inserted as given. A null array gives "", and comparator and value must be at least as
		// long as field.
		if ((field != null) && (comparator != null) && (value != null)) {
			for (int i = 0; i < field.length; i++) {
				tmp.append(field[i]);
				tmp.append(" ");
				tmp.append(comparator[i]);
				tmp.append(" ");
				tmp.append(value[i]);

				if (field.length > 1) {
					if (i < field.length - 1) {
						if (match.equals("any"))
							tmp.append(" or ");
						else
							tmp.append(" and ");
					}
				}
			}
		}
		return tmp.toString();
	}

	public static DataBox loadDatabox(
		String type,
		String username,
		String datatype)
		throws IOException {

		String access = "";
		String boxName = "";

		// "Global" is tested first, then "My"; any other type names the owner before "'s", so
		// "owner's Filters" loads the box of "owner". A type matching none of these and lacking
		// "'s" makes substring throw.
		if (type.indexOf("Global") != -1) {
			access = "global";
			boxName = "global";
		} else if (type.indexOf("My") != -1) {
			access = "users";
			boxName = username;
		} else { // This meant Others.
			access = "users";
			boxName = type.substring(0, type.indexOf("'s"));
		}
		DAO fm = DAO.getDAO(1);

		DataBox databox = null;
		// The box cached in the DAO is used if present; otherwise it is loaded and looked up
		// again, and may still be null. A datatype other than filter or view returns null.
		if ("filter".equals(datatype)) {
			databox = fm.getDataBox(boxName, "filter");
			if (databox == null) {
				fm.load("filter", access, boxName);
				databox = fm.getDataBox(boxName, "filter");
			}
		} else if ("view".equals(datatype)) {
			databox = fm.getDataBox(boxName, "view");
			if (databox == null) {
				fm.load("view", access, boxName);
				databox = fm.getDataBox(boxName, "view");
			}
		}
		return databox;
	}

	public static DataBox getUserDataBox(
		DAO fm,
		String username,
		String datatype)
		throws IOException {

		DataBox db;

		// This is the same cache-then-load step, always in the users area.
		db = fm.getDataBox(username, datatype);
		if (db == null) {
			fm.load(datatype, "users", username);
			db = fm.getDataBox(username, datatype);
		}
		return db;
	}

	/** The names of the user's own filters and of the global filters. */
	public static String[] getAllFilterNames(String username) throws IOException {
		Vector names = new Vector();
		String[] boxes = {"My", "Global"};
		// The user's own names come first, then the global ones; duplicates are kept.
		for (int b = 0; b < boxes.length; b++) {
			com.velvedex.wave.fvbuilder.Filter[] filters =
				((com.velvedex.wave.fvbuilder.FilterBox) loadDatabox(boxes[b], username, "filter")).getFilters();
			for (int i = 0; i < filters.length; i++)
				names.add(filters[i].getFiltername());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The names of the user's own views and of the global views. */
	public static String[] getAllViewNames(String username) throws IOException {
		Vector names = new Vector();
		String[] boxes = {"My", "Global"};
		// The user's own view names come first, then the global ones; duplicates are kept.
		for (int b = 0; b < boxes.length; b++) {
			com.velvedex.wave.fvbuilder.View[] views =
				((com.velvedex.wave.fvbuilder.ViewBox) loadDatabox(boxes[b], username, "view")).getViews();
			for (int i = 0; i < views.length; i++)
				names.add(views[i].getViewName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Maps the translation of each value (key prefix + value, the value itself when there is none)
	 * to the value, ordered by the translations in the translator's language.
	 */
	public static Map getSortedMap(String[] values, com.velvedex.ncw.i18n.NCWTranslator translator, String keyPrefix) {
		// The TreeMap orders keys with the locale's Collator. When two values translate to keys
		// the collator treats as equal, the later value replaces the earlier one.
		Map map = new java.util.TreeMap(java.text.Collator.getInstance(translator.getLocale()));
		for (int i = 0; i < values.length; i++)
			map.put(translator.str(keyPrefix + values[i], values[i]), values[i]);
		return map;
	}

	public static Vector parseString(String s, String delim) {
		Vector v = new Vector();
		StringBuffer sb = new StringBuffer();
		// Tokens are split on whitespace, and any token whose upper-case form equals delim ends a
		// group, so delim should be upper case. ("a = 1 and b > 2", "AND") gives ["a = 1","b >
		// 2"]. The result always has at least one element; empty input gives [""].
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.toUpperCase().equals(delim)) {
				v.add(sb.toString().trim());
				sb.delete(0, sb.length());
			} else {
				sb.append(token + " ");
			}
		}
		v.add(sb.toString().trim());
		return v;
	}

	public static Vector parseSql(String sql) throws ParseException {
		// Upper-case " AND " is lowered when present; otherwise upper-case " OR " is. Both are
		// never changed in the same call.
		if (sql.indexOf(" AND ") != -1) {
			sql = replaceString(sql, " AND ", " and ");
		} else if (sql.indexOf(" OR ") != -1) {
			sql = replaceString(sql, " OR ", " or ");
		}
		SQLParser parser = new SQLParser();
		SQLFilter filter = parser.parseString(sql);
		List statements = filter.statementList();

		Vector result = new Vector();
		String match = "any";
		String field[] = null;
		String comparator[] = null;
		String value[] = null;
		// The result is [match, fields, comparators, values], the same parts caculateSql takes.
		// Filter type 1 maps to "all" and anything else to "any". Each statement must be a
		// String[] of at least three entries.
		if (filter.getType() == 1) {
			match = "all";
		}
		result.add(match);

		Vector v1 = new Vector();
		Vector v2 = new Vector();
		Vector v3 = new Vector();

		for (int s = 0; s < statements.size(); s++) {
			String strings[] = (String[]) statements.get(s);

			v1.add(strings[0]);
			v2.add(strings[1]);
			v3.add(strings[2]);
		}

		field = new String[v1.size()];
		comparator = new String[v1.size()];
		value = new String[v1.size()];
		for (int f = 0; f < v1.size(); f++) {
			field[f] = (String) v1.get(f);
			comparator[f] = (String) v2.get(f);
			value[f] = (String) v3.get(f);
		}
		result.add(field);
		result.add(comparator);
		result.add(value);
		return result;
	}

	public static String escape(String input) {

		// Only the exact strings "<", ">" and "&" map to entities; any other input, including
		// longer text, returns null.
		ESCAPE_TABLE.put("<", "&lt;");
		ESCAPE_TABLE.put(">", "&gt;");
		ESCAPE_TABLE.put("&", "&amp;");

		return (String) ESCAPE_TABLE.get(input);
	}

	/**
	     * Converts entities like &, ", <, and > into
	     * their escaped versions variants: "&amp;", "&quot;", "&lt;" and "&gt;"
	     *
	     * @param 	str is the string to be converted
	     * @return	str containing escaped entities
	     */
	public static String convertToEntities(String str) {
		String convertedStr = "";
		if (str != null) {
			// "&" is replaced first so the "&" inside entities produced later is not escaped
			// again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. These characters
			// have no special meaning in a regular expression, so replaceAll matches them
			// literally.
			convertedStr =
				str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll(
					"<",
					"&lt;").replaceAll(
					">",
					"&gt;");
		}
		return convertedStr;
	}
}
