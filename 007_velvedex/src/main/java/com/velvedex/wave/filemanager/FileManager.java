/*
 * Performs file and directory operations (write, back up, delete, create and remove directories)
 * beneath a single base directory read from the "file.base" property. A single instance is built
 * when the class loads, and its constructor registers it with the XML-RPC server under the handler
 * name "file". Each Vector-taking method walks a batch, records per-item failures in a buffer and
 * returns "" on success or "Error" followed by newline-separated messages, which are also logged.
 * Every path is checked with isWithinRoot, which compares canonical paths against the canonical
 * base, before any file or directory is touched.
 */
package com.velvedex.wave.filemanager;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Singleton: the constructor is private and the only instance is created eagerly in a static
 * field.
 */
public class FileManager {

    // Private constructor
    private FileManager () {
        // Init if needed
        init();
    }

    // UNIQUE instance
    private static FileManager _instance = new FileManager ();

    // Get the unique instance
    public static FileManager getInstance () {
       // The instance is built during class initialisation, so init() has already registered the
       // handler and read rootdir before any caller receives it.
       return _instance;
    }

    // The local rootdir for files
    private String rootdir = null;

    // some variables required for nova
    private static final String FILE_NAME = "fileName";
    /**
     * Property keys read from each record parsed by WAVEDataParser: dirName by the directory
     * methods, fileName and fromDir by the parsed deleteFile.
     */
    private static final String DIR_NAME = "dirName";
    private static final String TO_DIR = "toDir";
    private static final String FROM_DIR = "fromDir";
    private static final String FILE_CONTENT = "fileContent";

     /**
     * Initialisation of the file manager. Registers
     * a file handler with the XMLRPC server and gets a WebtopProps
     * instance to give the rootdir
     *
     * @see AutoAdminXMLRPCServer
     * @see WebtopProps
     */
    private void init () {

        // Get an instance of the xmlrpc server
        AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance ();
        // Add a "file" handler (i.e. tagname=file)
        _xmlrpc.addHandler ("file", this);

        //get the rootdir from WebTopProps
        rootdir = WebtopProps.getInstance().getFileProperty("file.base");

    }

    /**
     * Create or replace a file in a directory
     * @param filedata a vector of the file data to add
     * @return returnStatus
     */
    public String createOrReplaceFile (Vector filedata) {
        // Each element of filedata is itself a Vector holding the directory name, the file name
        // and the content as a byte array, in that order.
        String dirName = null;
        String fileName = null;
        byte content[] = null;
        Vector data = null;
        int idx = 0;
        StringBuffer sb = new StringBuffer();

            // An IOException on one entry is recorded and the loop moves on, so later entries are
            // still written.
            for (int i = 0; i < filedata.size(); i++) {
                data = (Vector)filedata.get(i);

                try {

                    dirName = (String)data.get(0);
                    fileName = (String)data.get(1);

                    //
                    //check for two ways to remove the path
                    //

                    idx = fileName.lastIndexOf("\\");
                    // Any leading path is stripped from the file name, backslashes first, then
                    // forward slashes if there were none; for example "C:\\tmp\\a.txt" and
                    // "tmp/a.txt" both become "a.txt".
                    if (idx != -1) {
                        fileName = fileName.substring(idx + 1);
                    } else {

                        idx = fileName.lastIndexOf("/");

                        if (idx != -1) {

                            fileName = fileName.substring(idx + 1);

                        }
                    }

                    // check for exisitence of file and backup if neccesary
                    content = (byte[])data.get(2);

                    // Parts are joined by plain concatenation with no separator between root and
                    // directory; for example root "/base/" and directory "docs" give
                    // "/base/docs/a.txt".
                    String oldFileName =
                        rootdir + dirName + File.separator +
                        fileName;

                    // The root check runs before any backup or write; a path outside the base
                    // raises IOException, and the restoreFile call in the catch does nothing for
                    // it because restoreFile repeats the same check.
                    checkWithinRoot(rootdir, oldFileName, fileName);

                   //Backup or restore?
                    boolean fileExists = new File(oldFileName).exists();

                    // An existing file is renamed to the same name plus ".bak" before the new
                    // content is written, for example a.txt to a.txt.bak.
                    if(fileExists)  {

                        backupFile(fileName,dirName);

                    }

                    Utility.addFile(fileName, rootdir, dirName,content);

                }
                catch (IOException ae) {
                        sb.append("\nCannot add file " + fileName + " - " + ae.getMessage());

                        //If backup exits restore it
                        restoreFile(fileName,dirName);
                }
            }

        // Result convention: an empty string means every entry succeeded; otherwise the messages
        // are logged and prefixed with "Error", for example "Error\nCannot add file a.txt - ...".
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }
        return sb.toString();
    }

    /**
     * Backup a file that's being over-written
     * @param fileName the name of the file
     * @param dirName the name of the directory to back it up to
     */
    public void backupFile(String fileName, String dirName) {

        String filePath = rootdir+dirName+File.separator+fileName;
        File f1 = new File(filePath);
        File f2 = new File(filePath+".bak");

        // The rename only happens when the target path resolves inside the base directory;
        // otherwise the method returns without touching anything.
        if (!isWithinRoot(rootdir, filePath)) {
            return;
        }

        f1.renameTo(f2);

    }

    /**
     * Restore a file that's backed-up
     */
    public void restoreFile(String fileName, String dirName){

        String filePath = rootdir+dirName+File.separator+fileName;
        File f1 = new File(filePath);
        File f2 = new File(filePath+".bak");

        // Same containment check as backupFile, applied before moving the ".bak" file back.
        if (!isWithinRoot(rootdir, filePath)) {
            return;
        }

        f2.renameTo(f1);

    }

    /**
     * Add a file to a directory
     * @param filedata a vector of the file data to add
     * @return returnStatus
     */
    public String addFile (Vector filedata) {
        Nova nova = null;
        WAVEDataParser _wdp = null;
        Vector data = new Vector();
        String dirName = null;
        String fileName = null;
        byte content[] = null;
        int idx = 0;

        StringBuffer sb = new StringBuffer();

        // Same entry format and name stripping as createOrReplaceFile, but nothing is backed up
        // first and nothing is restored after a failure.
        for (int i = 0; i < filedata.size(); i++) {

            data = (Vector)filedata.get(i);

            try {

                dirName = (String)data.get(0);
                fileName = (String)data.get(1);

                //
                //check for two ways to remove the path
                //

                idx = fileName.lastIndexOf("\\");
                if (idx != -1) {
                    fileName = fileName.substring(idx + 1);

                } else {

                    idx = fileName.lastIndexOf("/");

                    if (idx != -1) {

                        fileName = fileName.substring(idx + 1);
                    }
                }

                content = (byte[])data.get(2);

                // The full target path is checked, not just the directory, so a directory name
                // containing ".." that climbs out of the base is rejected.
                checkWithinRoot(rootdir, rootdir + dirName + File.separator + fileName, fileName);

                Utility.addFile (fileName, rootdir, dirName, content);

            }
            catch (IOException ae) {
                    sb.append("\nCannot add file " + fileName + " - " + ae.getMessage());
            }
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }

        return sb.toString();
    }

    /**
     * Add a directory
     * @param dirdata the name of the directory
     * @return returnStatus
     */
    public String addDir(Vector dirdata) {

        Nova nova = null;
        WAVEDataParser _wdp = null;
        String data = null;
        String dirName = null;

        StringBuffer sb = new StringBuffer();

        try {

            _wdp = new WAVEDataParser();

            // IOExceptions are caught per entry, but parse and missing-property errors are caught
            // outside the loop, so one malformed record stops the batch while directories created
            // before it remain.
            for (int i = 0; i < dirdata.size(); i++) {

                data = (String)dirdata.get(i);

                try {

                    nova = _wdp.parseString(data);
                    dirName = (String)nova.getProperty(DIR_NAME);

                    // Only rootdir and dirName are joined here, with no trailing separator.
                    checkWithinRoot(rootdir, rootdir + dirName, dirName);

                    Utility.addDir (rootdir,dirName);

                }
                catch (IOException ae) {
                        sb.append("\nCannot add dir " + dirName + " " + ae.getMessage());

                }
            }

        }
        catch (NoSuchItemException ne) {
                sb.append("\nCannot add dir " + dirName + " " + ne.getMessage());

        }
        catch (ParseException pe) {
                sb.append("\nCannot add dir " + dirName + " " + pe.getMessage());

        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }

        return sb.toString();
    }

    /**
     * Remove a directory, i.e.
     * If the directory is empty just remove that.
     * If the directory is not empty report an error.
     * @param dirdata the directory names
     * @return returnStatus
     */
    public String removeDir(Vector dirdata) {

        Nova nova = null;
        WAVEDataParser _wdp = null;
        String data = null;
        String dirName = null;

        StringBuffer sb = new StringBuffer();
        try {

            _wdp = new WAVEDataParser();

            // Same batch rule as addDir: a parse error ends the loop, an IOException from one
            // directory does not.
            for (int i = 0; i < dirdata.size(); i++) {

                data = (String)dirdata.get(i);

                try {
                    nova = _wdp.parseString(data);
                    dirName = (String)nova.getProperty(DIR_NAME);

                    removeDir (rootdir, dirName);
                }
                catch (IOException ae) {
                        sb.append("\nCannot remove dir " + dirName + " - " + ae.getMessage());
                }

            }
        }
        catch (NoSuchItemException ne) {
                sb.append("\nCannot remove dir " + dirName + " - " + ne.getMessage());
        }
        catch (ParseException pe) {
                sb.append("\nCannot remove dir " + dirName + " - " + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }

        return sb.toString();
    }

    /**
     * Recursively remove a directory
     * @param dirdata the name of the directory
     */
    public String recurseRemove(Vector dirdata) {

        Nova nova = null;
        WAVEDataParser _wdp = null;
        String data = null;
        String dirName = null;

        StringBuffer sb = new StringBuffer();
        try {

            _wdp = new WAVEDataParser();

            // Same batch rule as addDir; each directory is removed with all of its contents.
            for (int i = 0; i < dirdata.size(); i++) {

                data = (String)dirdata.get(i);

                try {

                    nova = _wdp.parseString(data);
                    dirName = (String)nova.getProperty(DIR_NAME);

                    recurseRemove (rootdir, dirName);

                }
                catch (IOException ae) {
                        sb.append("\nCannot recursively remove dir " + dirName + " - " + ae.getMessage());

                }
            }
        }
        catch (NoSuchItemException ne) {
                sb.append("\nCannot recursively remove dir " + dirName + " - " + ne.getMessage());

        }
        catch (ParseException pe) {
                sb.append("\nCannot recursively remove dir " + dirName + " - " + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }
        return sb.toString();
    }

    /**
     * Remove a directory
     * @throws IOException
     * @param olddir the name of the old directory
     */
    public void removeDir (String root, String olddir) throws IOException {

        LogFile.println("Removing dir " + olddir);
        // The path is checked with a trailing separator, matching the form used for the File
        // below.
        checkWithinRoot(root, root+olddir+File.separator, olddir);
        File dir = new File(root+olddir+File.separator);
        // A missing path or a plain file is reported as not existing.
        if ( ! dir.isDirectory() ) {
            LogFile.println(olddir + " does not exist.");

            throw new IOException(olddir + " does not exist.");
        }

        String[] filelist = Utility.sortStringArray(dir.list());
        // Only an empty directory is deleted; any entry at all makes the method throw with a
        // message pointing at recurseRemove.
        if (filelist.length ==0 ) {
            if(!dir.delete()) {
            throw new IOException(olddir + " is not removable");
            }
            return;
        }
        String err = "Directory is not empty.";
        err += "\nPlease delete before removing the directory, or using file.recurseRemove(Dangerous).";

        LogFile.println(olddir + " not empty.");
        throw new IOException(err);

    }

    /**
     * Recursively remove a directory
     * @throws IOException
     * @param dir the name of the directory
     */
    public void recurseRemove (String root, String dir) throws IOException {

        LogFile.println("Recursive remove directory " + dir);
        // The name ends with a separator so child paths can be built by appending entry names
        // directly.
        String dirname = root + dir + File.separator;
        // Every level, including each recursive call, repeats the root check on its own path.
        checkWithinRoot(root, dirname, dir);
        File directory = new File (dirname);

        if (!directory.isDirectory()) {
            LogFile.println(dir + " does not exist");
            throw new IOException (dir+ " does not exist");
        }

        String filelist [] = Utility.sortStringArray(directory.list());

        // Removal is depth-first: files are deleted, subdirectories are emptied and removed by the
        // recursive call, and the directory itself is deleted last.
        if (filelist != null) {
            File delfile = null;
            for (int n = 0; n < filelist.length; n++) {

                delfile = new File(dirname+filelist[n]);

                // A file that cannot be deleted ends the whole removal with an IOException,
                // leaving the entries already deleted gone and the rest in place.
                if (delfile.isFile()) {
                    if (delfile.delete()) {
                        LogFile.println(filelist[n] + " in " + dir + "deleted.");

                    } else {
                        LogFile.println("Cannot delete file" + filelist[n] + " in "+dir+".");

                        throw new IOException("Cannot delete file" + filelist[n] + " in " + dir + ".");
                    }
                } else {
                    if (delfile.isDirectory()) {
                        // The child is passed as a path relative to root, so the recursive call
                        // rebuilds root + dir + separator + name + separator.
                        recurseRemove(root,dir+File.separator+filelist[n]);
                    }
                    else {
                        LogFile.println("Cannot recursive remove directory " + dir + ".");
                        throw new IOException(dir + "is not recursively removable.");
                    }
                }
            }

            // The directory is deleted only after all of its entries are gone; a failure here is
            // thrown as well.
            if ( !directory.delete() ) {
                LogFile.println("Cannot remove directory " + dir + ".");
                throw new IOException(dir + "is not recursively removable.");
            }
        }
        else {
            LogFile.println("Cannot remove directory " + dir + " - I/O error occurs.");
        }
    }

    /**
     * Delete a file in a directory
     * @param filedata the file and directory names of the files to be deleted
     * @return returnStatus
     */
    public String deleteFile (Vector filedata) {
        Nova nova = null;
        WAVEDataParser _wdp = null;
        String data = null;
        String dirName = null;
        String fileName = null;

        StringBuffer sb = new StringBuffer();
        try {

            _wdp = new WAVEDataParser();

            // Each record needs fileName and fromDir; a record without them ends the batch through
            // the outer catch.
            for (int i = 0; i < filedata.size(); i++) {
                data = (String)filedata.get(i);

                try {
                    nova = _wdp.parseString(data);
                    fileName = (String)nova.getProperty(FILE_NAME);
                    dirName = (String)nova.getProperty(FROM_DIR);

                    deleteFile(fileName, rootdir, dirName);
                }
                catch (IOException ae) {
                        sb.append("\nCannot delete file " + fileName + " from " + dirName + " " + ae.getMessage());

                }
            }
        }
        catch (NoSuchItemException ne) {
                sb.append("\nCannot delete file " + fileName + " from " + dirName + " " + ne.getMessage());

        }
        catch (ParseException pe) {
                sb.append("\nCannot delete file " + fileName + " from " + dirName + " " + pe.getMessage());

        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0,"Error");
        }

        return sb.toString();
    }

    /**
     * Delete a file
     * @param oldfile the name of the old file
     * @throws IOException
     */
    public void deleteFile (String oldfile, String root, String fromDir) throws IOException {

        LogFile.println("Deleting file " + oldfile + " from " + fromDir);

        // The full file path is checked against the base before anything is deleted.
        checkWithinRoot(root, root + fromDir + File.separator + oldfile, oldfile);

        File f = new File(root + fromDir + File.separator + oldfile);

        // File.delete returns false both when the file is missing and when deletion fails; either
        // way an IOException with an empty message is thrown, so the caller's line ends with the
        // directory name.
        if ( !f.delete() ) {
            LogFile.println(oldfile + " in " + fromDir + " cannot be deleted");
            throw new IOException("");
        }
    }

    /**
     * Tells whether a path lies inside the given root directory
     */
    private static boolean isWithinRoot(String root, String path) {
        try {
            // A null or empty root falls back to the current directory "."; both sides are
            // canonicalised so ".." segments and symbolic links are resolved before they are
            // compared.
            File base = new File(root == null || root.length() == 0 ? "." : root).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            String basePath = base.getPath();
            // Appending the separator stops sibling names from matching: with base "/srv/files",
            // "/srv/filesX/a" does not start with "/srv/files/", while "/srv/files/../etc/x"
            // canonicalises to "/etc/x" and is also rejected.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.equals(base) || target.getPath().startsWith(basePath);
        }
        catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside the base.
            return false;
        }
    }

    private static void checkWithinRoot(String root, String path, String name) throws IOException {
        // The IOException message uses the name the caller supplied, not the resolved path.
        if (!isWithinRoot(root, path)) {
            throw new IOException(name + " is outside the file base directory");
        }
    }
}
