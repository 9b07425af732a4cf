package com.velvedex.ncw.perfmetrics;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * PerformanceLogManager controls the startup and writing of activity
 * to the perfmetrics file. It also sets the log level and the delimiter
 * used between fields.
 * 
 * Usage:
 * <pre>
 * The single instance is obtained through getInstance().
 * For i.e.
 * PerformanceLogManager plm = PerformanceLogManager.getInstance();
 * 
 * The log level is read from the System property perfmetrics.loglevel and the
 * delimiter from perfmetrics.logdelimiter.
 * </pre>
 */
public class PerformanceLogManager
{
	private static final String LOG_DEFAULT_STRING = "0";
	private static final int LOG_DEFAULT_INT = 0;

	static final int NO_LOGGING = 0;

	/**
	 * Public and static, so the value in effect is whatever the single instance set from the
	 * system property, tab by default.
	 */
	public static char LOG_ENTRY_DELIMITER = '\t';
	private PrintWriter _writer;
    /**
     * Static and shared by every card; initLogger resets it to 0 if the log file cannot be opened,
     * but the loglevel property read afterwards sets it again.
     */
    public static int _logLevel = 0;
	private static PerformanceLogManager INSTANCE = null;
	private Character _delim = new Character(LOG_ENTRY_DELIMITER);

    public static synchronized PerformanceLogManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new PerformanceLogManager();
        }
        return INSTANCE;
    }
    
	/**
	 *	Constructor
	 */
	private PerformanceLogManager()
	{
		// Opened before the level is read, so a failed open does not keep logging off when
		// perfmetrics.loglevel is set; writes then fall back to LogFile.
		initLogger();
		try
		{
			// A non-numeric property value falls back to 0, which turns logging off.
			Integer i = new Integer(System.getProperty("perfmetrics.loglevel", LOG_DEFAULT_STRING));
			_logLevel = i.intValue();
		}
		catch (NumberFormatException e)
		{
			Utility.printStackTrace(e);
			_logLevel = LOG_DEFAULT_INT;
		}
		
	    try
		{
			// Only the first character of the property is used. An empty value throws, and the
			// delimiter falls back to tab.
			LOG_ENTRY_DELIMITER = System.getProperty("perfmetrics.logdelimiter", "\t").charAt(0);
		}
		catch (Exception e)
		{
			Utility.printStackTrace(e);			
			LOG_ENTRY_DELIMITER = '\t';
		}
		_delim = new Character(LOG_ENTRY_DELIMITER);
	}
	
    private void initLogger()
    {
		String logFileName = LogFile.expandPath("perfmetrics.logfile", "%%/log/perfmetrics.log");
        try
        {
	        // Opened in append mode, so the file grows across runs.
	        _writer = new PrintWriter(new FileWriter(logFileName, true));
        }
		catch (NullPointerException npe)
		{
     	    npe.printStackTrace();
 			LogFile.println("Error starting performance logging: " + npe.toString());
            Utility.printStackTrace(npe);
			_logLevel = NO_LOGGING;
	    }
        catch (IOException ioe)
        {
	        ioe.printStackTrace();
 	        LogFile.println("Error starting performance logging: " + ioe.toString());
            Utility.printStackTrace(ioe);
			_logLevel = NO_LOGGING;
        }
    }

	/**
	 *	Accessor for the log level.
	 *	@return an integer representation of the log level.
	 */
    public int getLogLevel()
    {
	    return _logLevel;
    }

	/**
	 *	Writes a String to the file.
	 */
    public synchronized void println(String str)
    {
		if (_writer != null)
		{
			try
			{
		        _writer.println(str);
				_writer.flush();
			}
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			}
		} // if
		else
		{
			LogFile.println(str);
		} // else
    }

	/**
	 *	Accesses the Character instance used as the delimiter between different
	 *	fields.
	 */
	public Character getDelimiterChar()
	{
		return _delim;
	}
}
