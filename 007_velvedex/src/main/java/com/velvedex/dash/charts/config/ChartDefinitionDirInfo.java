package com.velvedex.dash.charts.config;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to represent a chart definition directory and provide methods to check
 * if files in the given directory have changed.
 *
 */
public class ChartDefinitionDirInfo {
    protected String _directoryLocation = null;
    protected List _definitionFiles = null;
    protected final static String _chartDefsDir =
            WebtopProps.getInstance().getFileProperty("charts.definitions.directory");
    protected Map _badFileList = null;
    public final static String FILE_EXTENSION = ".xml";

    /**
     * Creates the directory info for the given directory location
     *
     */
    public ChartDefinitionDirInfo(String directoryLocation) {
        // init bad file list
        setBadFileList(new HashMap());
        // The directory location is kept for bad-file entries only; the file list always comes
        // from the charts.definitions.directory property, not from this argument.
        setDirectoryLocation(directoryLocation);
        // The snapshot taken here is the baseline that getAddedFilesList and filesHaveChanged
        // compare against until update() is called.
        setDefinitionFiles(generateFileNames());
    }

    public Map getBadFileList() {
        return _badFileList;
    }

    public void setBadFileList(Map badFileList) {
        _badFileList = badFileList;
    }

    /**
     * Keyed by bare file name, so adding the same name again replaces the earlier entry and its
     * recorded state.
     */
    public void addFileToBadFileList(String fileName) {
        ChartFileSystemItem fileSystemItem = new ChartFileSystemItem();
        fileSystemItem.setFileName(fileName);
        fileSystemItem.setDirPath(getDirectoryLocation());
        // init() is called after name and directory are set so the item records the file as it is
        // now, for later fileHasChanged checks.
        fileSystemItem.init();
        getBadFileList().put(fileName, fileSystemItem);
    }

    public void removeFileFromBadFileList(String fileName) {
        try {
            if (getBadFileList().containsKey(fileName)) {
                // Remove the file
                getBadFileList().remove(fileName);
            }
        } catch (Throwable Th) {
            BVErrorLog.printErrorMessage("Error removing file " + fileName +
                    " from bad file list.", Th);
        }
    }

    /**
     * Only additions are reported; a file removed from the directory never appears here. Example:
     * old [a.xml, b.xml], new [b.xml, c.xml] gives [c.xml].
     */
    public List getAddedFilesList() {
        List addedFileList = new ArrayList();
        List newFileList = generateFileNames();
        List oldFileList = getDefinitionFiles();
        String fileName = null;

        // Check each file in the updated list for a file which is not present
        // in the old file list
        for (Iterator iterator = newFileList.iterator();
             iterator.hasNext();) {
            fileName = (String)iterator.next();
            if (!oldFileList.contains(fileName)) {
                addedFileList.add(fileName);
            }
        }
        return addedFileList;
    }

    /**
     * Returns true only when a new file name appears; deletions alone leave this false, so the
     * stored list can keep names of removed files.
     */
    public boolean filesHaveChanged() {
        List newFileList = generateFileNames();
        List oldFiles = getDefinitionFiles();
        String fileName = null;

        // Check each file in the updated list for a file which is not present
        // in the old file list
        for (Iterator iterator = newFileList.iterator();
                iterator.hasNext(); ) {
            fileName = (String)iterator.next();
            if (!oldFiles.contains(fileName)) {
                return true;
            }
        }
        // All files present in both lists
        return false;
    }

    /**
     * A name not in the bad file list counts as changed, so unknown files are always worth a load
     * attempt.
     */
    public boolean badFileChanged(String fileName) {
        boolean hasChanged = true;
        ChartFileSystemItem file =
                (ChartFileSystemItem)getBadFileList().get(fileName);
        if (file != null) {
            hasChanged = file.fileHasChanged();
        }
        return hasChanged;
    }

    /**
     * Update the stored list of chart definition file names from the
     * definition directory.
     */
    public void update() {
        setDefinitionFiles(generateFileNames());
    }

    protected List generateFileNames() {
        List validFileNames = new ArrayList();
        String[] fileNames = null;
        File dir = null;

        try {
            // The directory string comes straight from the property; a null property makes the
            // File constructor throw, which is caught and yields an empty list.
            dir = new File(getChartDefinitionsDir());
            fileNames = dir.list();
        } catch (Throwable Th) {
            BVErrorLog.printErrorMessage(
                "Error generating file names for chart definition files in " +
                "directory " + getChartDefinitionsDir(), Th);
        }
        // The directory may be missing or unreadable
        if (fileNames == null) {
            return validFileNames;
        }
        for (int i = 0; i < fileNames.length; i++) {
            // Matching is case sensitive and on the name only, so a directory named "x.xml" would
            // also be listed.
            if (fileNames[i].endsWith(FILE_EXTENSION)) {
                validFileNames.add(fileNames[i]);
            }
        }
        return validFileNames;
    }

    public String getChartDefinitionsDir() {
        return _chartDefsDir;
    }

    protected void setDefinitionFiles(java.util.List definitionFiles) {
        _definitionFiles = definitionFiles;
    }

    public java.util.List getDefinitionFiles() {
        return _definitionFiles;
    }

    public String getDirectoryLocation() {
        return _directoryLocation;
    }

    protected void setDirectoryLocation(String directoryLocation) {
        _directoryLocation = directoryLocation;
    }
}
