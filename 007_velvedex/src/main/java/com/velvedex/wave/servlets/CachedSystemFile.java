package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This abstract class is used by system files servers and templates used by the
 * gui which are parsed by the inserters. It uses a cache mechanism to check to
 * see if the timestamp of the file it is parsing has been modified and will
 * reuse the original contents of the file if it has not been modified since
 * the last read. This reduces the file I/O overhead and the parse
 * process for the inserters. When UseMutex returns true this class is
 * synchronized using the value returned from getMutexObject. It is up to the
 * developer to ensure that the return value of getMutexObject will prevent two
 * instances of the same implementation running in different threads.
 * <p>
 * 
 * The begintoken is defined by _INSERT_START_PART which declares that tokens
 * are wrapped with comment marks. This is done for two reasons: to provide a
 * backward compatible normal file in a browser, and to maintain backward
 * compatibilty for nova bundles that define _INSERT_START_PART as inserts that
 * looks like <!--INSERT: .. -->
 * <P>
 * 
 *<tt>
 * <PRE>
 *  &lt;MYFAKEPAGE &gt;
 *  &lt;BODY &gt;
 *    &lt;P &gt;&lt;!-- INSERT:RTINSERTER TOKEN=\"{LINE}\" --&gt;&lt;/P&gt;
 *    &lt;P &gt;&lt;!-- INSERT:RTINSERTER TOKEN=\"{LINE}\" --&gt;&lt;/P&gt;
 *    &lt;P &gt;&lt;!-- INSERT:LOCALFORM --&gt;&lt;/P&gt;
 *    &lt;P &gt;&lt;!-- INSERT:UA TOKEN=\"iewin\" --&gt;this is just IE @ ONLY &lt;/P&gt;
 *    &lt;P &gt;&lt;NOT-UA TOKEN=\"iewin\" --&gt;this is just not IE .. &lt;/P&gt;
 *  &lt;/BODY &gt;
 *&lt;/MYFAKEPAGE &gt;Dis is not transformed 
 * </PRE>
 *</tt>
 */
public abstract class CachedSystemFile implements InserterConstants
{

	/* Reference to the translator for getting localized file */
	protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

	/* storage for tree manager's path to files */
	protected String _fileBase = WebtopProps.getInstance().getFileProperty("system.directory");

	/* storage for pre-parsed data */
	protected java.util.Map _pageElements = new HashMap();

	/* marker that starts an insert token */
	protected String _INSERT_START_PART = "<!-- INSERT:";

	/* length of parse marker tags */
	protected int _INSERT_START_LEN = _INSERT_START_PART.length();

	/* holder of a timestamp for a pre-parsed page */
	private class FileLastTimeStamp
	{
		/**
		 * Pairs a timestamp with the absolute path it was taken from, so a change of resolved file
		 * for the same locale can be detected.
		 */
		public FileLastTimeStamp(String fileName, long lastTimeStamp)
		{
			this.fileName = fileName;
			this.lastTimeStamp = lastTimeStamp;
		}

		private String fileName;

		/**
		 * -1 marks "never read" or "last read failed"; fileHasChanged reports such an entry as
		 * _FILE_ADDED so the file is read again.
		 */
		private long lastTimeStamp;

		public String getFileName()
		{
			return fileName;
		}

		public long getLastTimeStamp()
		{
			return lastTimeStamp;
		}
	}

	/* storage for the timestamps of the pre-parsed data */
	protected java.util.Map _lastTimeStamps = new HashMap();

	/* file changed */
	protected final int _FILE_CHANGED = 0;

	/* file deleted */
	protected final int _FILE_DELETED = 1;

	/* file added */
	protected final int _FILE_ADDED = 2;

	/* no changes */
	protected final int _FILE_NO_CHANGE = 3;

	/* define how transforms are to be done */
	InserterParseRule _ruler;

	/**
	 * CachedSystemFile constructor passes the mutex object to setUseMutex and
	 * stores the rule used to transform inserts.
	 * 
	 * @param mutexObj
	 *            object handed to setUseMutex
	 * @param ruler
	 *            rule used to parse inserts
	 */
	public CachedSystemFile(Object mutexObj, InserterParseRule ruler)
	{
		// Called from the constructor, so a subclass's setUseMutex runs before its own field
		// initializers; any field it assigns there can be reset by those initializers afterwards.
		setUseMutex(mutexObj);
		_ruler = ruler;
	}

	protected abstract void setUseMutex(Object mutexObj);

	protected abstract boolean UseMutex();

	/**
	 * Return the object which multithreaded operations on.
	 */
	protected abstract Object getMutexObject();

	/**
	 * Used by the specific file service to parse data from a filename.
	 * Synchronize using the same value returned by getMutexObject to prevent
	 * resource contention errors.
	 */
    @SuppressWarnings( { "unchecked" } )
	public String getParsedOutput(ParseDataSource dataSource, Locale locale)
	{
        String parsedData = null;

        // A null locale falls back to en_US so the cache maps always have a non-null key.
        if (locale==null)
            locale = new Locale("en","US");
        
        if (UseMutex())
        {
            // Refreshing the cache and reading it happen under one lock, so another thread cannot
            // swap _pageElements for this locale between the two steps.
            synchronized (getMutexObject())
            {
                getFileContents(locale);
                parsedData = parseData(dataSource, locale);
            }
        }
        else
        {
            // Without the mutex, concurrent calls may refresh and read the shared HashMaps at the
            // same time.
            getFileContents(locale);
            parsedData = parseData(dataSource, locale);
        }
        
        return parsedData;
	}

	/**
	 * Called by getParsedOutput to translate inserters using an object which
	 * implements ParseDataSource once the pre-parsed data has been processed
	 * and validated.
	 */
	protected String parseData(ParseDataSource dataSource, Locale locale)
	{
		/* sizing the buffer based on just complete guess work .. */
		java.util.List vec = (java.util.List) _pageElements.get(locale);
		// vec is null if no contents were ever cached for this locale; iterator() then throws
		// NullPointerException.
		Iterator iter = vec.iterator();
		StringBuffer sb = new StringBuffer(1024);
		InserterParseElement element = null;

		while (iter.hasNext())
		{
			element = (InserterParseElement) iter.next();
			// Each element is turned into output by the data source; plain data and inserts are
			// handled alike here.
			sb.append(dataSource.translateDataElement(element, locale));
		}
        
        //Compile the JavaScript functions required by the Map Viewer
        sb.append(MapViewHandler.getMapletJavaScript());
        
		// The map viewer JavaScript is appended after every page, whatever the file contents.
		return sb.toString();
	}

	/**
	 * This method must return the name of the file which must be parsed by the
	 * service.
	 **/
	@SuppressWarnings("unused")
	protected abstract String getFileName();

	/**
	 * This method is called in the event of a failure getting the file with
	 * the contents.
	 */
	@SuppressWarnings("unused")
	protected abstract String getFallBackPageContent(Locale loc);

	/**
	 * Called by getParsedOutput to get the fileName and decide if it needs to be
	 * reparsed or not. This method uses getFallBackPageContent to return
	 * contents of page if the file does not exist.
	 */
	protected void getFileContents(Locale locale)
	{
		File thisFile = null;
		// The file is resolved per locale, so each locale can map to a different localized file
		// and keeps its own cache entry.
		NCWFileTranslator fileTran = _tranFactory.getFileTranslator(locale, _fileBase);

		thisFile = fileTran.getFile(getFileName());

		// fileHasChanged also records a -1 timestamp when the resolved path differs from the
		// cached one, forcing a reread.
		int fileStatus = fileHasChanged(thisFile, locale);

		// _FILE_NO_CHANGE has no case, so the cached elements for the locale are reused as they
		// are.
		switch (fileStatus)
		{
		case _FILE_CHANGED:
			getNewFileContents(thisFile, locale);
			break;
		case _FILE_DELETED:
			useFallBack(locale);
			break;
		case _FILE_ADDED:
			getNewFileContents(thisFile, locale);
			break;
		}
	}

	/**
	 * Used by getFileContents when there is a failure getting the file
	 * contents.
	 */
    @SuppressWarnings( { "unchecked" } )
	protected void useFallBack(Locale locale)
	{
		// The fallback page becomes a single plain-data element, the same shape parseFile produces
		// for a file without inserts.
		InserterParseElement element = new InserterParseElement(getFallBackPageContent(locale), 0);
		List vec = new ArrayList(1);
		vec.add(element);
		// No timestamp is stored, so once the file reappears it is still seen as added and read.
		_pageElements.put(locale, vec);
	}

	/**
	 * This gets new file contents called by the getFileContents when a
	 * filechanges status is reported or if the file is being read for the
	 * first time.
     * @param thisFile
     * @param locale
	 */
	protected void getNewFileContents(File thisFile, Locale locale)
	{
		String fileContents = null;

		try
		{
			fileContents = Utility.readFile(thisFile.getAbsolutePath());
			// The timestamp is stored only after a successful read, so a failed read never masks a
			// later change.
			_lastTimeStamps.put(locale, new FileLastTimeStamp(thisFile.getAbsolutePath(), thisFile.lastModified()));
		}
		catch (IOException IOEx)
		{
			if (Utility.debug())
				Utility.printStackTrace(IOEx);
			/* reset the timestamp so the file is read again next time */
			_lastTimeStamps.put(locale, new
                    FileLastTimeStamp(thisFile.getAbsolutePath(), -1));
			// On failure the old parsed elements stay in place; if there were none, the fallback
			// page is used until a later read succeeds.
			if (_pageElements.get(locale) == null)
				useFallBack(locale);
			return;
		}
		// The new list replaces the old one wholesale, so readers never see a half-built list.
		_pageElements.put(locale, parseFile(fileContents, locale));
		/* This will remove the repeat parsing all the time */

		dumpPreParsedData();
	}

	/**
	 * Called by getNewFileContents to load the file into the cache.
     * @param fileContents
     * @param locale 
     * @return list of InserterParseElements
	 */
    @SuppressWarnings( { "unchecked" } )
    protected List parseFile(String fileContents, Locale locale)
	{
		List newContents = new ArrayList();

		int startIndex = -1;

		/* no comment marker: the whole file is plain data */
		if ((startIndex = fileContents.indexOf("<!--")) == -1)
		{
			newContents.add(new InserterParseElement(fileContents, 0));
		}
		else
		{
			parseFileData(fileContents, newContents, locale);
		}
		return newContents;
	}

	/**
	 * Used by parseFile. This breaks the contents into ParseElements
	 * containing plain data and inserts.
     * @param fileContents
     * @param newContents
     * @param locale
	 */
    @SuppressWarnings( { "unchecked" } )
    protected void parseFileData(String fileContents, List newContents,
            Locale locale)
	{
		StringBuffer dataBuffer = new StringBuffer(1024);
		String currentBuffer = null;
		int location = 0;
		int lastLocation = 0;
		int insertLength = 0;

		// Matching ignores case, so "<!-- insert:" is also found. The literal here must match
		// _INSERT_START_PART, since _INSERT_START_LEN is taken from that field.
		while ((location = InserterParseRule.indexOfIgnoringCase(fileContents, "<!-- INSERT:",
            lastLocation)) >= 0)
		{
			// Skips only an empty leading chunk at offset 0; later zero-length gaps between
			// adjacent inserts are still added as empty elements.
			if (location > 0)
			{
				currentBuffer = fileContents.substring(lastLocation, location);
				newContents.add(new InserterParseElement(currentBuffer, 0));
			}
			// The ruler adds the insert elements and returns how far they extend from location,
			// including the marker; a return of 0 would loop forever on the same match.
			insertLength = parseInsertData(fileContents, location + _INSERT_START_LEN, newContents, locale);
			lastLocation = location + insertLength;
		}
		// everything after the last insert is plain data
		currentBuffer = fileContents.substring(lastLocation);
		// A trailing element is always added, even if empty, so the list is never empty.
		newContents.add(new InserterParseElement(currentBuffer, 0));

		return;
	}

	/**
	 * Used by parseFileData to to translate Inserts of any type.
     * @param uline
     * @param startPoint 
     * @param newContents 
     * @param locale 
	 */
    @SuppressWarnings( { "unchecked" } )
    protected int parseInsertData(String uline, int startPoint, List newContents,
            Locale locale)
	{
		// The returned length is measured from the start of the "<!-- INSERT:" marker, not from
		// startPoint.
		return _ruler.insertToken(uline, startPoint, newContents, locale);
	}

	/**
	 * Called by getNewFileContents after the file has been parsed; does
	 * nothing.
	 */
	protected final void dumpPreParsedData()
	{
	}

	/**
	 * Used to compare a cached file and return a status (Changed, Deleted, No
	 * Change etc..).
     * @param thisFile
     * @param locale
	 */
	protected int fileHasChanged(File thisFile,Locale locale)
	{
        // Timestamps are keyed by locale, not by file name, so each locale caches exactly one
        // file.
        FileLastTimeStamp fileLastTimeStamp = (FileLastTimeStamp) _lastTimeStamps.get(locale);
        
        if (fileLastTimeStamp == null
                || !thisFile.getAbsolutePath()
                        .equals(fileLastTimeStamp.getFileName()))
        {
            fileLastTimeStamp = new FileLastTimeStamp(thisFile.getAbsolutePath(),-1);            
            _lastTimeStamps.put(locale,fileLastTimeStamp);            
        }
        
		// A missing file is reported as deleted even when it was never cached, which makes
		// getFileContents use the fallback page.
		if (!thisFile.exists())
			return _FILE_DELETED;
		else
		{
			try
			{
				// -1 means never read or last read failed, so the file is treated as new.
				if (fileLastTimeStamp.getLastTimeStamp() == -1)
					return _FILE_ADDED;
				else if (thisFile.lastModified() > fileLastTimeStamp.getLastTimeStamp())
					return _FILE_CHANGED;

			}
			catch (Exception Ex)
			{
				Utility.printStackTrace(Ex);
				return _FILE_DELETED;
			}
		}
		return _FILE_NO_CHANGE;
	}
}
