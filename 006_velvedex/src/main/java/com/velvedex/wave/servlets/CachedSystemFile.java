package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * abstract class for loading a system file, and then parsing a HTML string to
 * replace the special locators for data that is going to be accessible during
 * the runtime of the servlet. Subclasses are responsible for implementing the
 * getFileName() and getFallBackPageContent(Locale) method so that the system
 * can determine what files to read and what string is to be returned if the
 * file cannot be found.
 *
 **/
public abstract class CachedSystemFile implements InserterConstants {
    protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    protected String _fileBase = Utility.expandPath("system.directory", "%%/config/system");
    protected List _pageElements = new ArrayList();
    protected String _INSERT_START_PART = "<!-- INSERT:";
    protected int _INSERT_START_LEN = _INSERT_START_PART.length();
    protected long _lastTimeStamp = -1;
    private String _lastFilePath = null;
    protected final int _FILE_CHANGED = 0;
    protected final int _FILE_DELETED = 1;
    protected final int _FILE_ADDED = 2;
    protected final int _FILE_NO_CHANGE = 3;
    /**
     * The rule turns each INSERT marker into elements and reports how far it reached.
     */
    InserterParseRule _ruler;

    public CachedSystemFile(Object mutexObject, InserterParseRule rule) {
        // The mutex must be set before useFallBack runs. Field initialisers have already run, so
        // _pageElements exists here.
        setUseMutex(mutexObject);
        useFallBack(new Locale("en", "US"));
        _ruler = rule;
    }

    protected abstract void setUseMutex(Object mutexObject);

    protected abstract boolean UseMutex();

    protected abstract Object getMutexObject();

    /**
     * get the parsed output.... 1. get the page contents from the file (a copy
     * of the latest). 2. parse the file
     **/
    public String getParsedOutput(ParseDataSource source, Locale locale) {
        String parsedToDataSource = null;

        // Without a mutex, getFileContents and parseData can run together and may reach
        // _pageElements while it is being replaced or cleared.
        if (UseMutex()) {
            // synchronising on the mutex object stops parallel
            // caching of the file. Now a thread only needs to
            // wait for the cached pages to be updated.
            synchronized (getMutexObject()) {
                getFileContents(locale);
                parsedToDataSource = parseData(source, locale);
            }
        } else {
            getFileContents(locale);
            parsedToDataSource = parseData(source, locale);
        }

        return parsedToDataSource;
    }

    /**
     * parse the data in the file using the parameter passed in.
     **/
    protected String parseData(ParseDataSource source, Locale locale) {
        Iterator iterator = _pageElements.iterator();
        StringBuffer buffer = new StringBuffer(1024);
        InserterParseElement element = null;

        while (iterator.hasNext()) {
            element = (InserterParseElement) iterator.next();
            buffer.append(source.translateDataElement(element, locale));
        }

        return buffer.toString();
    }

    /**
     * return the name of the file to use... all sub-directories are determined
     * by the language........
     **/
    protected abstract String getFileName();

    /**
     * get the default page to use...
     **/
    protected abstract String getFallBackPageContent(Locale locale);

    /**
     * use this to time stamp the file and see if it has been changed. If it has
     * i just read it in again.
     **/
    protected void getFileContents(Locale locale) {
        // The file is looked up per locale, but the timestamp and elements are shared. A file
        // other than the one last loaded is therefore read again.
        NCWFileTranslator fileTran = _tranFactory.getFileTranslator(locale, _fileBase);
        File file = fileTran.getFile(getFileName());
        int change = fileHasChanged(file);

        switch (change) {
        case _FILE_CHANGED:
            getNewFileContents(file);

            break;

        case _FILE_DELETED:
            // The fallback is always built in en_US, whatever locale the request asked for.
            useFallBack(new Locale("en", "US")); // should directories also be deleted?
            break;

        // the files was added so go and get it
        case _FILE_ADDED:
            getNewFileContents(file);

            break;

        // else do nothing we already have the file
        case _FILE_NO_CHANGE:
            break;
        }
    }

    protected void useFallBack(Locale locale) {
        InserterParseElement element = new InserterParseElement(getFallBackPageContent(locale), 0);

        _pageElements.clear();
        _pageElements.add(element);
    }

    /**
     * get the files contents. If we actually get it then we replace the
     * pageElements list with the parsed contents of the file.
     **/
    protected void getNewFileContents(File file) {
        String fileContents = null;

        try {
            fileContents = Utility.readFile(file.getAbsolutePath());
            _lastTimeStamp = file.lastModified();
            _lastFilePath = file.getAbsolutePath();
        } catch (IOException IOEx) {
            if (Utility.debug())
                IOEx.printStackTrace();

            // A read failure resets the timestamp, so the next call sees an existing file as added
            // and tries again. Meanwhile the old elements are kept.
            _lastTimeStamp = -1;

            return;
        }

        _pageElements = parseFile(fileContents);
        dumpPreParsedData();
    }

    protected List parseFile(String fileContents) {
        List newContents = new ArrayList();
        int startIndex = -1;

        // if we don't find the start assume we're a html page
        if ((startIndex = fileContents.indexOf("<!--")) == -1) {
            newContents.add(new InserterParseElement(fileContents, 0));
        } else {
            parseFileData(fileContents, newContents);
        }

        return newContents;
    }

    protected void parseFileData(String fileContents, List newContents) {
        StringBuffer fileBuffer = new StringBuffer(1024);
        String uline = fileContents.toUpperCase();
        String currentBuffer = null;
        int location = 0;
        int lastLocation = 0;
        int insertLength = 0;

        // Markers are searched in the upper-cased copy, so they match in any case. Offsets are
        // shared with the original because toUpperCase is assumed to keep the length.
        while ((location = uline.indexOf(_INSERT_START_PART, lastLocation)) >= 0) {
            if (location > 0) {
                currentBuffer = fileContents.substring(lastLocation, location);
                newContents.add(new InserterParseElement(currentBuffer, 0));
            }

            insertLength = parseInsertData(uline, location + _INSERT_START_LEN, newContents);
            // insertLength is counted from location, the start of the marker. The rule has to
            // report a position past the marker or this loop never ends.
            lastLocation = location + insertLength;
        }

        currentBuffer = fileContents.substring(lastLocation);
        newContents.add(new InserterParseElement(currentBuffer, 0));
    }

    /**
     * hand the insert token to the parse rule and return the position it
     * reports.
     **/
    protected int parseInsertData(String uline, int startPoint, List newContents) {

        // uline is the upper-cased text, so tokens the rule takes from it are upper case.
        return _ruler.insertToken(uline, startPoint, newContents);
    }

    /**
     * does nothing.
     **/
    protected final void dumpPreParsedData() {
    }

    /**
     * return a flag to indicate if the file has been changed. we check a few
     * cases. 1. found and still found 2. not found but file still not found 3.
     * not found but file was found 4. found but file deleted
     **/
    protected int fileHasChanged(File file) {
        long timeStamp = -1;

        if (!file.exists()) {
            if (_lastTimeStamp == -1) {
                return _FILE_NO_CHANGE;
            }

            return _FILE_DELETED;
        }

        try {
            timeStamp = file.lastModified();

            // if we reach here the file exists but we didn't have it before and now we do.........
            if (_lastTimeStamp == -1 || !file.getAbsolutePath().equals(_lastFilePath)) {
                return _FILE_ADDED;
            }

            // An older timestamp counts as no change, so a file swapped for one with an earlier
            // modified time is not reloaded.
            if (timeStamp <= _lastTimeStamp) {
                return _FILE_NO_CHANGE;
            }

            return _FILE_CHANGED;
        } catch (Exception Ex) {
            Ex.printStackTrace();

            // If reading the timestamp fails, the file is treated as deleted and the fallback page
            // is shown.
            return _FILE_DELETED;
        }
    }
}
