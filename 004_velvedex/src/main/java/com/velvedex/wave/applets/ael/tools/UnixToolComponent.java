/*
 * Runs a configured command line on a Unix-like host once for each selected table row. For each
 * row it puts the row's field values into the tool path and writes a small UTF-8 shell script. The
 * script holds a reminder comment, the command sent to the background, and a command that deletes
 * the script. The code marks the script executable, waits for that step, and then starts the
 * script without waiting for it. Input and other failures stop the remaining rows and are reported
 * as error messages E0096 or E0097.
 */
package com.velvedex.wave.applets.ael.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class UnixToolComponent extends CommandLineComponent {
    private static final String _CHMOD = "chmod +x";
    private static final String _TEMP_FILENAME = "webtop_executable";
    private static final String _SH = ".sh";
    private static final String _REMOVE_MSG = "####This is a Netcool/Webtop temporary executable file - please remove.";
    private static final String _RM = "rm";
    private static final String _LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String _AMPHASAND = "&";
    private static final String _UTF_8 = "UTF-8";

    UnixToolComponent(String toolName, Nova nova, String currentPlatform, String dataSourceName)
            throws NoSuchItemException {
        super(toolName, nova, currentPlatform, dataSourceName);
    }

    private void writeStringToFile(File file, String writeable)
            throws IOException {
        // Flushing and closing here makes the full script reach the file before chmod and exec run
        // on it.
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos, _UTF_8);
        final int length = writeable.length();
        osw.write(writeable, 0, length);
        osw.flush();
        osw.close();
        fos.close();
    }

    private void clearBuffer(StringBuffer buffer) {
        final int start = 0;
        final int end = buffer.length();
        buffer.delete(start, end);

    }

    /**
     * For each selected row, writes a temporary script that starts the tool in
     * the background and then deletes itself, makes it executable and runs it.
     */
    protected void run() {
        File tempFile = null;
        Runtime runtime = Runtime.getRuntime();
        String executable;
        String[] allFieldNames;
        StringBuffer writeable = new StringBuffer();

        try {
            allFieldNames = this.getAllFieldNames();
            ArrayList selectedRowData = this.getSelectedRowData();
            Iterator iter = selectedRowData.iterator();

            while (iter.hasNext()) {
                // Each row gets its own uniquely named temp file ending in .sh in the default temp
                // directory.
                tempFile = File.createTempFile(_TEMP_FILENAME, _SH);
                final String filePath = tempFile.getAbsolutePath();
                ValueHolder valueHolder = (ValueHolder) iter.next();
                executable = this.buildExecutableString(valueHolder,
                        allFieldNames);

                writeable.append(_REMOVE_MSG);
                writeable.append(_LINE_SEPARATOR);
                // The trailing & puts the tool in the background, so the script reaches the rm
                // line at once and deletes itself while the tool keeps running; for a substituted
                // path X the script body is the reminder, then X&, then rm with the script's own
                // absolute path.
                writeable.append(executable + _AMPHASAND);
                writeable.append(_LINE_SEPARATOR);
                writeable.append(_RM + " " + filePath);
                
                this.writeStringToFile(tempFile, writeable.toString());

                Process process = runtime.exec(_CHMOD + " " + filePath);
                // Waiting for chmod makes the script executable before it is started on the next
                // line.
                process.waitFor();

                runtime.exec(filePath);

                // Emptying the shared buffer keeps this row's lines out of the next row's script.
                this.clearBuffer(writeable);
            }
        } catch (IOException ioe) {
            final Object[] args = { _toolName, ioe.getMessage() };
            ErrorMessages.println("E0096", ErrorMessages.E0096, args);
        } catch (Exception e) {
            final Object[] args = { _toolName, e.toString() };
            ErrorMessages.println("E0097", ErrorMessages.E0097, args);
        }
    }

    private String buildExecutableString(ValueHolder valueHolder, String[] allFieldNames) throws NoSuchItemException {
        String substitutedPath = this.substituteFieldValues(_path, valueHolder, allFieldNames);
        return substitutedPath;
    }
}
