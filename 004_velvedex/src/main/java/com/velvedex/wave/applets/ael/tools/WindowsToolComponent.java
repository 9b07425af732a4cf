/*
 * Runs a configured command line on Windows once for each selected table row. It puts each row's
 * field values into the tool path and starts the result through cmd /c without waiting for it to
 * finish. Failures stop the remaining rows and are reported as error E0096 for input or output
 * problems or E0097 for anything else.
 */
package com.velvedex.wave.applets.ael.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class WindowsToolComponent extends CommandLineComponent {
    private static final String _WINDOW_COMMAND_ARG = "cmd /c";
    private static final String _SINGLE_QUOTE = "\"";

    WindowsToolComponent(String toolName, Nova nova, String currentPlatform, String dataSourceName)
            throws NoSuchItemException {
        super(toolName, nova, currentPlatform, dataSourceName);
    }

    protected void run() {
        String executable;
        String[] allFieldNames;

        try {
            allFieldNames = this.getAllFieldNames();

            Runtime runtime = Runtime.getRuntime();
            ArrayList selectedRowData = this.getSelectedRowData();
            Iterator iter = selectedRowData.iterator();

            while (iter.hasNext()) {
                ValueHolder valueHolder = (ValueHolder) iter.next();
                executable = this.buildExecutableString(valueHolder,
                        allFieldNames);

                // Each process is started and left running; its exit status and output are not
                // read here.
                runtime.exec(executable);
            }
        } catch (IOException ioe) {
            final Object[] args = { _toolName, ioe.getMessage() };
            ErrorMessages.println("E0096", ErrorMessages.E0096, args);
        } catch (Exception e) {
            final Object[] args = { _toolName, e.getMessage() };
            ErrorMessages.println("E0097", ErrorMessages.E0097, args);
        }
    }

    private String buildExecutableString(ValueHolder valueHolder, String[] allFieldNames)
            throws NoSuchItemException {
        String substitutedPath = this.substituteFieldValues(_path, valueHolder,
                allFieldNames);

        StringBuffer executable = new StringBuffer();

        // For a substituted path X this builds cmd /c "X", so the command sits in double quotes
        // after the cmd /c prefix.
        executable.append(_WINDOW_COMMAND_ARG);
        executable.append(" ");
        executable.append(_SINGLE_QUOTE);
        executable.append(substitutedPath);
        executable.append(_SINGLE_QUOTE);

        return executable.toString();
    }
}
