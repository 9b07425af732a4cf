package com.velvedex.wave.applets.ael;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The constructor takes host, port and username but has no body, so it does nothing with them.
 */
public class RADServicesHandler {
	/**
	 * Prints to the normal stream and copies every line containing the
	 * pattern to a second stream.
	 */
	static class GreppingPrintStream extends PrintStream {
		String patternToGrepFor;

		PrintStream greppedOutputPrintStream;

		GreppingPrintStream(OutputStream normalOutputStream, OutputStream greppedOutputStream, String patternToGrepFor) {
			super(normalOutputStream);

			this.patternToGrepFor = patternToGrepFor;

			this.greppedOutputPrintStream = new PrintStream(greppedOutputStream);
		}

        public void println(String x) {
        	super.println(x);

        	// Every line goes to the normal stream. Only lines containing the pattern are also
        	// copied to the second stream. A null string is matched as "null".
        	if (("" + x).indexOf(patternToGrepFor) != -1)
        		greppedOutputPrintStream.println(x);
        }

        public void println(Object o) {
        	super.println(o);

        	// Concatenating with "" turns a null object into "null" before matching, so null does
        	// not throw here.
        	if (("" + o).indexOf(patternToGrepFor) != -1)
        		greppedOutputPrintStream.println(o);
        }

	}

	public RADServicesHandler(String host, int port, String username) throws Exception {
	}
}
