package com.velvedex.wave.entity;

import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Base for entities persisted as one text file under the configured base path and group path.
 */
abstract public class EntityObject
    implements EntityConstants
{
    protected EntityConfig _configResource = null;
    protected String _fileName;
    protected boolean _isTransient;
    protected String[] _groupPath = null;

    public EntityObject (EntityConfig configResource, String[] groupPath)
    {
	_configResource = configResource;
	_groupPath = groupPath;
    }

    public void setIsTransient (boolean isTransient)
        {
	    _isTransient = isTransient;
	}

	public boolean getIsTransient()
	{
	    return _isTransient;
	}
	
	
    protected void dumpPath ()
    {
	if (_groupPath != null && _groupPath.length > 0)
	{
	    for (int i = 0; i < _groupPath.length; i++)
	    {
	    }
	}
    }

    public EntityObject ()
    {}

    /**
     * Returns the entire representation of the object as a simple string.
     */
    abstract public String getWritable ();

    abstract protected String getFileExtension ();

    /**
     * Returns the name of the entity object for display purposes.
     */
    abstract public String getName ();

    abstract protected String getFileName ();

    /**
     * Saves the state of the entity on to disk. It will backup and old version.
     */
    public void save ()
	throws IOException
    {
	// Transient entities live only in memory and are never written to disk.
	if (_isTransient)
	{
	    return;
	}

	// The file name is resolved once and cached, so later changes to the group path do not move an
	// entity that has already been saved.
	if (_fileName == null)
	{
	    String newFileName = getFileName ();
	    _fileName = getFullFileName (newFileName);
	}

	if (Utility.debug ())
	{
	    Utility.debug (
		20,
		"EntityObject:save(): saving file: " + _fileName
		);
	}

	// The temp file is created in the base path so the later rename stays on one file system; the
	// data is written there first and only moved over the entity file once complete.
	File tempFile = File.createTempFile ("entity", ".tmp", new File (_configResource.getBasePath ()));
	/**
	 * if the file exists we should back it up.
	 */
	if (fileExists ())
	{
	    backupFile ();
	}

	FileWriter writer = new FileWriter (tempFile);

	String dataOut = getWritable ();

	if (Utility.debug ())
	{
	    Utility.debug (
		20,
		"EntityObject:save(): data out : " + dataOut
		);
	    Utility.debug (
		20,
		"EntityObject:save(): to tempory file: " + tempFile.getAbsolutePath ()
		);
	}
	writer.write (dataOut + "\n");
	writer.flush ();
	writer.close ();

	File newFile = new File (_fileName);

	// Finally rename the temp file to the permenant; a failed rename is reported.
	if (!tempFile.renameTo (newFile))
	    throw new IOException ("EntityObject:save(): could not rename " + tempFile.getAbsolutePath () + " to " + _fileName);

	/**
	 * temp file should now be dead. No longer required h'm okay.
	 */
	Utility.debug (9, "the tempfile is no longer required so delete it");
	tempFile.delete ();
	Utility.debug (9, "Deleted temp file " + tempFile);
    }

    /**
     * get the full path a file is sitting in.
     */
    public String getFullFileName (String fileName)
    {
	StringBuffer fullPath = new StringBuffer ();
	try
	{
	    fullPath.append (_configResource.getBasePath ());

	    if (_groupPath != null &&
		_groupPath.length != 0)
	    {
		int numIterations = _groupPath.length;

		fullPath.append (_groupPath[0]);

		for (int i = 1; i < numIterations; i++)
		{
		    fullPath.append (File.separator).append (_groupPath[i]);
		}
	    } else
	    {
		if (Utility.debug ())
		{
		    Utility.debug (20, "EntityObject: no path specified!");
		}
	    }

	    if (Utility.debug ())
	    {
		Utility.debug (20, "EntityObject:getFullPath base: " + fullPath.toString ());
	    }

	    fullPath.append (File.separator).append (fileName).
		append (this.getFileExtension ());
	} catch (Exception Ex)
	{
	    if (Utility.debug ())
	    {
		Utility.printStackTrace (Ex);
	    }
	}

	return fullPath.toString ();
    }

    /**
     * Check the existance of a file given its name.
     */
    private boolean fileExists (String fileName)
    {
	File file = null;
	    file = new File (fileName);

	return file.exists ();
    }

    /**
     * Check the existance of a backup file.
     */
    public boolean backUpFileExists ()
    {
	return fileExists (_fileName + ".bak");
    }

    /**
     * Check the existance of the entity file.
     */
    public boolean fileExists ()
    {
	return fileExists (_fileName);
    }

    /**
     * Delete the previous config backup file.
     */
    protected void deleteBackup ()
    {
	File backupFile = null;

	if (backUpFileExists ())
	{
	    backupFile = new File (_fileName + ".bak");
	    backupFile.delete ();
	}
    }

    /**
     * Backup a named file, previous backups for this file will be deleted.
     */
    protected void backupFile (String fileName)
	throws IOException
    {
	if (Utility.debug ())
	{
	    Utility.debug (20, "EntityObject:backupFile() backing up: " + fileName);
	}

	if (fileName == null)
	{
	    // try with the entity's own file name, otherwise get out.
	    fileName = getFullFileName (getFileName ());
	    // getFullFileName never returns null, so this early return does not fire from that call.
	    if (fileName == null)
	    {
		return;
	    }
	}

	String backupName = fileName + ".bak";

	// deleteBackup works on the entity's own _fileName, not on the fileName argument.
	deleteBackup ();

	File backupFile = new File (backupName);

	if (Utility.debug ())
	{
	    Utility.debug (
		20,
		"EntityObject:backupFile() backing up: " +
		fileName + " to " + backupName
		);
	}

	File oldFile = new File (fileName);

	// rename old file to backup name.
	oldFile.renameTo (backupFile);
    }

    /**
     * Backup the config file, previous backups will be deleted.
     */
    protected void backupFile ()
	throws IOException
    {
	if (Utility.debug ())
	{
	    Utility.debug (20, "EntityObject:backupFile() backing up: " + _fileName);
	}

	if (_fileName == null)
	{
	    // try with the entity's own file name, otherwise get out.
	    _fileName = getFullFileName (getFileName ());
	    if (_fileName == null)
		return;
	}

	String backupName = _fileName + ".bak";

	deleteBackup ();

	File backupFile = new File (backupName);

	if (Utility.debug ())
	{
	    Utility.debug (
		20,
		"EntityObject:backupFile() backing up: " +
		_fileName + " to " + backupName
		);
	}

	File oldFile = new File (_fileName);

	// rename old file to backup name.
	oldFile.renameTo (backupFile);
    }
}
