/*
 * Static helpers for a command-line client: they load and merge entries into the JVM system
 * properties, expand paths that start with "%%" against a home property, parse command-line
 * options into a Properties table, read a file as UTF-8 bytes, and replace literal text in a
 * string. The path expanders read system properties at the moment they are called, so entries
 * loaded or merged later do not change paths already expanded. expandPath keeps its home directory
 * in a static field after first use, while expandOtherPath reads its home property on every call.
 */
package com.velvedex.wave.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Utility
{
    /**
     * Loads key=value entries from the file straight into the live system Properties object, so
     * keys in the file overwrite system properties of the same name; a missing or unreadable file
     * prints a message to standard output and rethrows the same exception to the caller.
     */
    public static void loadSystemProperties
            (String filename)
                    throws FileNotFoundException, IOException
    {
        Properties props = System.getProperties();

        try
        {
            props.load(new FileInputStream(filename));
        }
        catch (FileNotFoundException fnfe)
        {
            System.out.println("Unable to load system properties " + filename + " (File not found)");

            throw fnfe;
        }
        catch (IOException ioe)
        {
            System.out.println("Unable to load system properties " + filename);

            throw ioe;
        }

        System.setProperties(props);
    }

    /**
     * Copies every name that propertyNames yields from p, including names p inherits from its
     * defaults table, into the system properties, replacing any value already stored under that
     * name; getProperty resolves each value through those defaults too.
     */
    public static void mergeWithSystemProperties(Properties p)
    {
        Properties props = System.getProperties();

        Enumeration e = p.propertyNames();

        while (e.hasMoreElements())
        {
            String n = (String) e.nextElement();

            props.put(n, p.getProperty(n));
        }

        System.setProperties(props);
    }

    /**
     * Cached waapi.home value, filled by the first expandPath call that meets a "%%" prefix and
     * reused afterwards, so later changes to waapi.home are not seen by expandPath.
     */
    static String homeval = null;

    /**
     * Returns the property value, or defval when it is unset; a value starting with "%%" has that
     * prefix replaced by the home directory. For waapi.home "/opt/w" and value "%%/conf", the
     * result is the canonical form of "/opt/w/conf", with a trailing separator when that path is
     * an existing directory; values without the prefix come back unchanged.
     */
    public static String expandPath(String propname, String defval)
    {
        String pval = System.getProperty(propname, defval);

        if (pval.startsWith("%%"))
        {
            if (homeval == null)
                homeval = System.getProperty("waapi.home", ".");

            pval = homeval + pval.substring(2);

            File f = new File(pval);

            try
            {
                // If canonicalization throws, the exception is swallowed and the joined but
                // uncanonicalized path is returned.
                pval = f.getCanonicalPath();

                if (f.isDirectory())
                    pval += File.separatorChar;
            }
            catch (IOException ioe)
            {
            }
        }

        return pval;
    }

    /**
     * Same "%%" substitution as expandPath, but the home comes from homeprop (default "."), and
     * the path is neither canonicalized nor given a trailing separator.
     */
    public static String expandOtherPath(String homeprop, String propname, String defval)
    {
        String pval = System.getProperty(propname, defval);

        if (pval.startsWith("%%"))
        {
            // The home value is read from homeprop on every call and does not use the expandPath
            // cache.
            String home = System.getProperty(homeprop, ".");

            pval = home + pval.substring(2);
        }

        return pval;
    }

    /*******************************************************************
   **   This method is to process arguments from command line
   *******************************************************************/
    public static String[] processArgs
            ( String[][] parammap, Properties props, String[] args)
            throws Exception
    {
        // Each parammap row is {option name, type, property key}: types "s" and "i" take the next
        // argument as their value, "f" stores "true", and the text after "-" is matched ignoring
        // case. Recognized options are written into props; every other argument, unknown options
        // included, is returned in its original order.
        int n = 0;

        String s = null;

        // Collects the arguments that are not consumed as options, in order.
        Vector v = new Vector();

        // names of all known options, used to detect a missing option value
        Vector parammapV = new Vector();

        for (int t = 0; t < parammap.length; t++)
            parammapV.add(parammap[t][0]);

        while (n < args.length)
        {
            s = args[n];

            if (s.charAt(0) == '-')
            {
                String p = s.substring(1);

                boolean consumed = false;

                for (int t = 0; t < parammap.length; t++)
                {
                    if (p.equalsIgnoreCase(parammap[t][0]))
                    {
                        if (parammap[t][1].equals("s") || parammap[t][1].equals("i"))
                        {
                            // Need an extra parameter

                            if (n + 1 >= args.length)
                            {
                                if (parammap[t][2].indexOf("password") != -1)
                                {
                                    // A trailing password option without a value
                                    // is treated as a blank password

                                    props.put(parammap[t][2], "");

                                    break;
                                }
                                else
                                    throw new Exception
                                            ("Expected argument after -" + p);
                            }

                            // Example with rows {"user","s","k.user"} and {"debug","f","k.debug"}
                            // and args "-user -debug": at n=1 "-debug" is a known option, so
                            // k.user gets "" and n is rewound to 0; the loop's n++ then reaches
                            // "-debug", which sets k.debug to "true". The lookup in parammapV
                            // compares names exactly, and an argument equal to the option itself,
                            // as in "-user -user", is taken as the value.
                            n++;

                            // args[n] - current or the next parameter
                            // args[n-1] -previous parameter
                            if(args[n].startsWith("-") && !args[n-1].equals(args[n]) && parammapV.contains(args[n].substring(1)))
                            {    // Next argument is another option, so this one gets an empty value
                                props.put(parammap[t][2], "");

                                n--; // rewind
                            }
                            else
                            {
                                props.put
                                        (parammap[t][2], args[n]);
                            }
                        }
                        else if (parammap[t][1].equals("f"))
                        {
                            // It's a flag
                            props.put
                                    (parammap[t][2], "true");
                        }

                        consumed = true;

                        // Setting t past the end stops the scan at the first matching row, so a
                        // later row with the same name is never used.
                        t = parammap.length;
                    }
                }

                // Only options that matched no row are kept in the returned array.
                if (!consumed)
                    v.addElement(s);
            }
            else
                v.addElement(s);
            n++;
        }

        String[] returns = new String[v.size()];

        v.copyInto(returns);

        return returns;
    }



  /**
   * Returns a separator line of 68 asterisks, which the client prints between sections of its
   * output.
   */
  public static String appendStars() {
    StringBuffer sb = new StringBuffer();
    for (int j = 0; j< 68; j++)
      sb.append("*");
    return sb.toString();
  }

  /**
   * Reads the file using the JVM's file.encoding as its charset and returns the text as UTF-8
   * bytes.
   */
  public static byte[] getFileContent(String infile) throws IOException {
    return getUTF8EncodedFileContent(infile, System.getProperty("file.encoding"));
  }

  /**
   * Decodes the file with fileEncoding and re-encodes the characters as UTF-8 into memory, copying
   * up to 4096 characters per read. A file in any supported charset therefore comes back as UTF-8
   * bytes.
   */
  public static byte[] getUTF8EncodedFileContent(String infile, String fileEncoding)
          throws IOException
  {
    BufferedReader r = null;
    Writer w = null;
    ByteArrayOutputStream outputStream = null;
    byte[] content;

    try
    {
      r = new BufferedReader(new InputStreamReader(new FileInputStream(infile), fileEncoding));
      outputStream = new ByteArrayOutputStream();
      w = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
      char[] buffer = new char[4096];
      int len;
      while( (len = r.read( buffer)) != -1)
        w.write( buffer, 0, len );
      // Flushing before toByteArray is needed because the BufferedWriter and its encoder may still
      // hold characters that have not reached outputStream.
      w.flush();
      content = outputStream.toByteArray();
    }
    finally
    {
      // The finally block closes the streams whether or not reading failed; close errors are
      // ignored so they cannot replace an exception from the try block.
      if (w != null)
      {
        try {w.close();} catch (IOException e) {}
      }
      if (r != null)
      {
        try {r.close();} catch (IOException e) {}
      }
      if (outputStream != null)
      {
        try {outputStream.close();} catch (IOException e) {}
      }
    }
    return content;
  }

  /*
    This is a method to replace few letters inside a string
    @param  original string
    @param  target current value in the original string
    @param  replacement desired value in the original string

    ex: input: replaceString("This is, a, press", ", ", ";"), returns: This is;a;press
  */
  public static String replaceString(String original, String target,
      String replacement)
  {
    // null check for argument
    if (original == null || target == null || replacement == null)  {
      // Any null argument returns original as it is, so a null original yields null.
      return original;
    }

    // Replaces every occurrence of target as plain text, with no regular-expression meaning; for
    // example, "a.b.c" with "." replaced by "-" gives "a-b-c", and a target that never occurs
    // returns original unchanged.
    int position = original.indexOf(target);
    if (position == -1)
    {
      return original;
    }

    int targetLength = target.length();
    int replacementLength = replacement.length();
    StringBuffer buffer = new StringBuffer(original);

    while (position != -1)
    {
      buffer = buffer.replace(position,
                              position + targetLength,
                              replacement);
      // After a replacement, the search resumes just past the inserted replacement, so no text
      // of the replacement is matched again; for "a" replaced by "aa" at 0, the next search
      // starts at 0 + 2 = 2.
      position = position + replacementLength;
      position = buffer.toString().indexOf(target, position);
    }

    return buffer.toString();
  }



    /**
     * MessageFormat pattern whose {0} is filled with a method name; WAAPIClient prints it for
     * requests it refuses to send.
     */
    public static final String NOTAPPLICABLE = "Method {0} is not applicable in Webtop.";


}
