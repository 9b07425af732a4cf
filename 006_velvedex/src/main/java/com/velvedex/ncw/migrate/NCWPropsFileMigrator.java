/*
 * Rewrites the server.init file under the webtop.home directory, copying each line to a temporary
 * file and turning lines that start with a deprecated property name into comments. The original is
 * then renamed to a .bak file, and the temporary file takes its name. migrate sets the home
 * directory before migratePropsFile builds the path from it. backupFile offers a separate
 * line-by-line copy to a .bak file.
 */
package com.velvedex.ncw.migrate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;

public class NCWPropsFileMigrator implements NCWMigrator {

    private static final String _WEBTOP_HOME_NOT_SET_STRING = "WEBTOP_HOME environment variable not set";

    private static final String _PROCESSING_OS_DEFINITIONS_STRING = "Migrating Server properties file ...";

    private static final String _FINISHED_STRING = "Server properties file migrated.";

    private static final String _BACKUP_FAILED_STRING = "Aborting! Failed to backup {0}. Check permissions.";

    private static final String _BACKUP_SUCCESS_STRING = "{0} backed up to {1}.";

    private static final String _FILE_MODIFICATION_ERROR_STRING =
        "Failed to modify {0}.";

    private static final String _DESCRIPTION_STRING = "Migrates Webtop1.2 Properties to Webtop1.3";

    // the directory webtop is installed in.
    private String _homedir = null;

    /**
     * Matched as line prefixes by isRedundantProperty, so each entry also matches longer names
     * that begin with it.
     */
    private String[] _deprecatedProps = new String[] {
            "license.host",
            "license.port",
            "nis.server",
            "nis.domain",
            "nis.url",
            "pollintermissionsecs",
            "backoffincrement",
            "backoffmultiplier",
            "maxmimumpolls",
            "dailyresyncfrequency",
            "resultscache.cleaner.sleeptime",
            "resultscache.age",
            "os.server",
            "maxusers.rw",
    };

    public NCWPropsFileMigrator() {
        ;
    }

    /**
     * set the home directory to <code>homedir</code>. Ensure that
     * <code>homedir</code> ends with filesystem seperator.
     */
    public void setHomeDir(String homedir) {
        _homedir = homedir;

        if (_homedir != null) {
            // Example: /opt/wt becomes /opt/wt/, while /opt/wt/ is left as is; null stays null.
            if (!_homedir.endsWith(File.separatorChar + "")) {
                _homedir = _homedir + File.separatorChar;
            }
        }
    }

    public void migrate() throws Exception {
        String homedir = System.getProperty("webtop.home", null);
        setHomeDir(homedir);

        migratePropsFile();
        System.out.println(_FINISHED_STRING);
    }

    protected void migratePropsFile() throws Exception {
        // Needs the trailing separator from setHomeDir, since config is appended to the home path
        // directly.
        String propsfile = getHomeDir() + "config" + File.separatorChar + "server.init";

        try {
            File origFile = new File(propsfile);
            File tempFile = new File(propsfile + ".temp");

            FileReader reader = new FileReader(origFile);
            BufferedReader bufferedReader = new BufferedReader(reader);

            FileWriter writer = new FileWriter(tempFile);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);

            String line = null;
            String output = null;
            // readLine strips line endings and newLine writes the platform separator, so the copy
            // uses the platform's line endings.
            while ((line = bufferedReader.readLine()) != null) {
                if (!isRedundantProperty(line)) {
                    output = line;
                    bufferedWriter.write(output);
                    bufferedWriter.newLine();
                } else {
                    // Example: license.port=8000 becomes #license.port=8000 <deprecated> - Since
                    // Webtop 1.3.
                    output = "#" + line + " <deprecated> - Since Webtop 1.3.";
                    bufferedWriter.write(output);
                    bufferedWriter.newLine();
                }
            }
            // Writing finishes before the renames, so the temporary file is complete when it
            // replaces the original.
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedReader.close();

            // If this rename fails, the original is untouched; if the next one fails, the original
            // sits at the .bak name and the new content stays in the .temp file. renameTo results
            // vary by platform when the target already exists.
            if (!origFile.renameTo(new File(propsfile + ".bak"))) {
                throw new Exception(MessageFormat.format(
                    _FILE_MODIFICATION_ERROR_STRING,
                    new Object[] { propsfile }));
            } else {
                if (!tempFile.renameTo(new File(propsfile))) {
                    throw new Exception(MessageFormat.format(
                        _FILE_MODIFICATION_ERROR_STRING,
                        new Object[] { propsfile }));
                }
            }
        } catch (Exception e) {
            // Every failure, including the two rename errors above, is rethrown as a new Exception
            // carrying only the path, so the original cause and stack trace are dropped.
            throw new Exception(MessageFormat.format(
                _FILE_MODIFICATION_ERROR_STRING,
                new Object[] { propsfile }));
        }
    }

    /*
     * Returns true if the property is redundant.
     */
    protected boolean isRedundantProperty(String prop) {
        boolean isRedundant = false;
        for (int i = 0; i < _deprecatedProps.length; i++) {
            // Only lines starting with the name match; indented or already commented lines are
            // kept unchanged.
            if (prop.startsWith(_deprecatedProps[i])) {
                isRedundant = true;
                break;
            }
        }

        return isRedundant;
    }

    /**
     * @return home dir of a server.
     */
    protected String getHomeDir() {
        return _homedir;
    }

    // copy the contents of <code>path</code> to path.bak
    protected void backupFile(String path) throws Exception {
        File file = new File(path);
        // A missing file is not an error; nothing is copied or printed.
        if (!file.exists())
            return;

        try {
            BufferedReader bufferedReader;
            BufferedWriter bufferedWriter;

            String newPath = path + ".bak";
            bufferedReader = new BufferedReader(new FileReader(file));
            bufferedWriter = new BufferedWriter(new FileWriter(new File(newPath)));

            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedReader.close();

            // Printed only after the copy has been flushed and closed.
            System.out.println(
                MessageFormat.format(
                    _BACKUP_SUCCESS_STRING,
                    new Object[] { path, newPath}));
        } catch (Exception e) {
            // The stack trace is printed here, and the thrown exception carries only the fixed
            // backup-failed message with the path.
            e.printStackTrace();
            throw new Exception(
                MessageFormat.format(
                    _BACKUP_FAILED_STRING,
                    new Object[] { path }));
        }

    }

    public String getDescription() {
        return _DESCRIPTION_STRING;
    }
}
