/*
 * Stores an entity as a text file whose content, base name and extension come from subclasses
 * through getWritable, getFileName and getFileExtension. save builds the path once from the
 * config's base path, the group path segments and the file name, and caches it in _fileName. It
 * then moves any existing file to a ".bak" copy, writes the new content to a temporary file and
 * renames that file into place. Entities flagged transient skip all of this.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class EntityObject implements EntityConstants {


    /**
     * Gives the base path used both for the entity's own path and for the temporary file in save;
     * it must be set before save is called, which the no-argument constructor does not do.
     */
    protected EntityConfig _configResource = null;
    /**
     * Directory segments placed between the base path and the file name; null or empty puts the
     * file directly under the base path.
     */
    protected String[] _groupPath = null;

    /**
     * Resolved on the first save or backupFile call and reused after that, so later changes to
     * getFileName or the group path do not move an entity that has already been saved.
     */
    protected String _fileName;

    /**
     * When true, save returns at once and nothing is written to disk.
     */
    protected boolean _isTransient;


    public EntityObject(EntityConfig cr, String[] groupPath) {
        this._configResource = cr;
        this._groupPath = groupPath;
    }


    public void setIsTransient(boolean isTransient) {
        this._isTransient = isTransient;
    }

    public boolean getIsTransient() {
        return this._isTransient;
    }

    protected void dumpPath() {
        if (this._groupPath != null && this._groupPath.length > 0) {
            for (int i = 0; i < this._groupPath.length; i++) {

            }
        }
    }

    public EntityObject() {
    }

    public abstract String getWritable();

    protected abstract String getFileExtension();

    public abstract String getName();

    protected abstract String getFileName();

    /**
     * Writes the entity's current content; the order is to resolve the path, back up the existing
     * file, write a temporary file, then rename it over the target.
     */
    public void save() throws IOException {
        if (_isTransient) {
            return;
        }

        if (_fileName == null) {
            String newFileName = this.getFileName();
            _fileName = getFullFileName(newFileName);
        }

        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:save(): saving file: " + _fileName);
        }

        // The temporary file is created in the base directory, not in the group subdirectory;
        // deleteOnExit removes it at JVM exit if the rename below never happens.
        File tempFile = File.createTempFile("entity", ".tmp", new File(_configResource.getBasePath()));
        tempFile.deleteOnExit();

        // The existing file is renamed to ".bak" before the new data is written, so if the write
        // or the rename fails, the previous content survives only under the ".bak" name.
        if (this.fileExists() == true) {
            this.backupFile();
        }

        FileWriter writer = new FileWriter(tempFile);
        String dataOut = this.getWritable();
        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:save(): data out : " + dataOut);
            Utility.debug(20, "EntityObject:save(): to tempory file: " + tempFile.getAbsolutePath());
        }

        writer.write(dataOut + "\n");
        writer.flush();
        writer.close();

        File newFile = new File(_fileName);

        // A failed rename is reported as an IOException; the temp file is still removed at exit.
        if (!tempFile.renameTo(newFile)) {
            throw new IOException("EntityObject:save(): could not rename " + tempFile.getAbsolutePath() + " to " + _fileName);
        }
    }

    /**
     * Returns base path, then the segments joined by File.separator, then a separator, fileName
     * and extension. For example, base "/data/", segments {"a","b"}, name "x" and extension ".ent"
     * give "/data/a/b/x.ent". No separator is added after the base path itself.
     */
    public String getFullFileName(String fileName) {
        StringBuffer fullPath = new StringBuffer();

        try {
            fullPath.append(_configResource.getBasePath());

            if (this._groupPath != null && this._groupPath.length != 0) {
                int numIterations = this._groupPath.length;

                fullPath.append(this._groupPath[0]);

                for (int i = 1; i < numIterations; i++) {
                    fullPath.append(File.separator).append(this._groupPath[i]);
                }
            } else if (Utility.debug() == true) {
                Utility.debug(20, "EntityObject: no path specified!");
            }

            if (Utility.debug()) {
                Utility.debug(20, "EntityObject:getFullPath base: " + fullPath.toString());
            }

            fullPath.append(File.separator).append(fileName).append(this.getFileExtension());
        } catch (Exception Ex) {
            if (Utility.debug() == true) {
                Ex.printStackTrace();
            }
        }
        return fullPath.toString();
    }

    private boolean fileExists(String fileName) {
        File file = null;
        file = new File(fileName);
        return file.exists();
    }


    /**
     * Backups are always named _fileName plus ".bak"; this checks that name, using whatever
     * _fileName holds at the time.
     */
    public boolean backUpFileExists() {
        return fileExists(_fileName + ".bak");
    }

    public boolean fileExists() {
        return fileExists(_fileName);
    }

    protected void deleteBackup() {
        File backupFile = null;
        if (backUpFileExists()) {
            backupFile = new File(_fileName + ".bak");
            backupFile.delete();
        }
    }

    protected void backupFile(String fileName) throws IOException {
        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:backupFile() backing up: " + fileName);
        }

        if (fileName == null) {
            if ((fileName = this.getFullFileName(this.getFileName())) == null) {
                return;
            }
        }
        String backupName = fileName + ".bak";

        // The old backup is deleted first because File.renameTo may fail when the target already
        // exists.
        deleteBackup();

        File backupFile = new File(backupName);
        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:backupFile() backing up: " + fileName + " to " + backupName);
        }
        File oldFile = new File(fileName);
        oldFile.renameTo(backupFile);
    }

    /**
     * Resolves and caches _fileName if needed, then replaces the entity's ".bak" copy with the
     * current file.
     */
    protected void backupFile() throws IOException {
        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:backupFile() backing up: " + _fileName);
        }

        if (_fileName == null) {
            if ((_fileName = this.getFullFileName(this.getFileName())) == null) {
                return;
            }
        }
        String backupName = _fileName + ".bak";

        deleteBackup();

        File backupFile = new File(backupName);
        if (Utility.debug()) {
            Utility.debug(20, "EntityObject:backupFile() backing up: " + _fileName + " to " + backupName);
        }
        File oldFile = new File(_fileName);
        oldFile.renameTo(backupFile);
    }

}
