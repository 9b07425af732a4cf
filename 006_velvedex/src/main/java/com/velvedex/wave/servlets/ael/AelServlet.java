/*
 * Base class for the AEL servlets, providing shared helpers that subclasses combine when answering
 * a request. validateSession gates access before any work is done. The getParamData family splits
 * the request path below the servlet into a leading segment and a remainder. Other helpers either
 * build text replies or send serialized objects. Text replies use either quoted comma rows or a
 * transaction block, which is opened by addTransactionInfo, filled by printRowData and closed by
 * tailTransaction, in that order. Pending client commands are fetched from one shared CommandQueue
 * by session ID and wrapped in a Nova by constructCommandNova.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet supporting the AEL Translator
 */
public abstract class AelServlet extends NCOServlet implements CommandConstants {
    /**
     * Name of the outer block written by addTransactionInfo and of the root Nova built by
     * constructCommandNova.
     */
    public static final String TRANSACTION = "transaction";
    public static final String TIME_STAMP = "timeStamp";
    /**
     * Property keys set on each "commands" child Nova in constructCommandNova, one per Command
     * accessor.
     */
    private static final String COMMAND_STRING = "command";
    private static final String COMMAND_ARGUMENTS = "arguments";
    private static final String COMMAND_ID = "commandID";

    /**
     * Static, so every subclass and request reads from the same queue instance; getCommandsForUser
     * looks up entries by HTTP session ID.
     */
    protected static CommandQueue _commandQueue = CommandQueue.getInstance();


    /**
     * Checks that the session is valid and that the user is permitted to
     * access this servlet. Access is allowed only if the user's licence band
     * is 1.
     */
    public boolean validateSession ( HttpServletRequest req,
            HttpServletResponse res )
            throws ServletException, IOException {
        // The base check runs first, so a failed base check returns false before any licence
        // lookup.
        if (!super.validateSession(req, res)) {
            return false;
        }

        // A null user name skips the lookup and falls through to the false return.
        String user = getUserName(req, res);

        // only allow users with licence band 1 to get information.
        if (user != null) {
            UserBox ub = UserBox.getInstance();
            int licenceBand = ub.getLicenceBand(user);

            if (licenceBand == 1) {
                return true;
            }

        }

        return false;
    } // end of validateSession

    protected String getParamData ( HttpServletRequest req ) {
        // The tail is taken by skipping as many characters as the servlet path holds plus one for
        // the slash. For servlet path "/ael" (4 chars) and URI "/ael/12/x" it starts at index 5,
        // giving "12/x".
        String uri = req.getRequestURI();

        String servname = req.getServletPath();

        // A URI no longer than the servlet path plus one character gives null instead of a
        // substring error.
        if (uri.length() < servname.length() + 1) {
            return null;

        }

        String headerRequest = uri.substring(servname.length() + 1);

        return headerRequest;
    } // getParamData

    protected String getParamData ( HttpServletRequest req, String currentData ) {
        // Derives the same tail as the one-argument form, from the request URI alone.
        String uri = req.getRequestURI();

        String servname = req.getServletPath();

        if (uri.length() < servname.length() + 1) {
            return null;

        }

        String headerRequest = uri.substring(servname.length() + 1);

        return headerRequest;
    } // getParamData

    protected Map getParameters ( HttpServletRequest req ) {
        // Keeps only the first value of each parameter, since getParameter returns one value per
        // name. An exception part-way returns the entries collected so far.
        Map data = new java.util.HashMap();

        try {
            java.util.Enumeration parameterNames = null;
            String parameterValue = null;
            String parameterName = null;
            parameterNames = req.getParameterNames();
            while (parameterNames.hasMoreElements()) {
                parameterName = (String) parameterNames.nextElement();
                parameterValue = req.getParameter(parameterName);
                data.put(parameterName, parameterValue);
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        return data;
    }

    protected void takeDump ( HttpServletRequest req ) {
        try {
            java.util.Enumeration parameterNames = null;
            String parameterValue = null;
            String parameterName = null;
            parameterNames = req.getParameterNames();
            // Writes every request parameter as name=value; lines to standard output, between two
            // marker lines.
            System.out.println("############Handling Dump Request!!");
            while (parameterNames.hasMoreElements()) {
                parameterName = (String) parameterNames.nextElement();
                parameterValue = req.getParameter(parameterName);
                System.out.println(parameterName + "=" + parameterValue + ";");
            }
            System.out.println("############Finished Dump#########!");

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    protected String getBaseParam ( HttpServletRequest req ) {
        int endOfBase = -1;
        String dataString = getParamData(req);

        // Returns the first path segment, or the whole tail when there is no slash; for "12/x" the
        // result is "12".
        endOfBase = dataString.indexOf("/");

        if (endOfBase == -1) {
            return dataString;

        }
        return dataString.substring(0, endOfBase);
    } // getBaseParam

    /**
     * Obtains the paramdata for the URL...
     */
    protected String getParamParams ( HttpServletRequest req ) {

        int endOfParamData = -1;
        String dataString = getParamData(req);

        endOfParamData = dataString.indexOf("/");
        if (endOfParamData == -1) {
            return null;

        }
        System.err.println("dataString: " + dataString + " endOfParamData " + endOfParamData);
        // At least two characters must follow the slash. For "abc/x" (length 5, slash at 3) the
        // test is 4 >= 4, so null is returned; "abc/xy" yields "xy".
        if (endOfParamData + 1 >= dataString.length() - 1) {
            System.err.println("Stuff is ttoo short");
            return null;

        }
        return dataString.substring(endOfParamData + 1);
    } // getParamParams

    protected String[] breakCommaString ( String baseString ) {
        java.util.List list = new java.util.ArrayList(7);
        // StringTokenizer drops empty fields, so "a,,b" gives ["a","b"] and an empty string gives
        // an empty array.
        StringTokenizer tokeniser = new StringTokenizer(baseString, ",");

        while (tokeniser.hasMoreTokens()) {
            list.add(tokeniser.nextToken());

        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    protected int getAelSessionNumber ( HttpServletRequest req )
            throws NumberFormatException {
        String uri = req.getRequestURI();
        System.err.println("URI is : " + uri);

        String servname = req.getServletPath();

        // Reads the first path segment below the servlet as a number: for tail "12/x" the segment
        // "12" parses to 12. A non-numeric segment raises NumberFormatException to the caller.
        String headerRequest = uri.substring(servname.length() + 1);

        int secondIndex = headerRequest.indexOf("/");
        System.err.println("getAelSessionNumber: second index is : " + secondIndex);
        headerRequest = headerRequest.substring(0, secondIndex);
        System.err.println("getAelSessionNumber: check header request: " + headerRequest);

        return Integer.parseInt(headerRequest);
    }

    /**
     * Formats the contents of a Vector as a Nova data stream.
     * Assumes that each element of the vector is a String array.
     */
    protected String formatVectorDataAsNova ( Vector data ) {
        // Each String[] becomes one line of single-quoted values joined by commas; {"a","b"}
        // yields 'a','b' followed by a newline.
        if (data == null) {
            return null;
        }

        StringBuffer dataBuffer = new StringBuffer(1024);
        Enumeration enumeration = data.elements();

        while (enumeration.hasMoreElements()) {
            String[] entry = (String[]) enumeration.nextElement();

            for (int i = 0; i < entry.length; i++) {
                dataBuffer.append("'").append(entry[i]).append("',");
            }
            // Removes the comma left after the last value of the row.
            dataBuffer.delete(dataBuffer.length() - 1, dataBuffer.length());
            dataBuffer.append("\n");
        }

        return dataBuffer.toString();
    }

    protected void addTransactionInfo(
            StringBuffer dataStream, String operationName ) {

        java.util.Date now = new java.util.Date();
        // Timestamp is whole seconds since the epoch, dropping the milliseconds from
        // Date.getTime().
        long nowTime = now.getTime() / 1000;
        addTransactionInfo(dataStream, operationName, Long.toString(nowTime));
    }

    protected void printRowData ( String[] dataRow, String[] fieldNames, StringBuffer transaction ) {
        if (dataRow != null) {
            // The loop length comes from fieldNames, so dataRow must hold at least as many
            // entries; a null row writes nothing. Each pair becomes row(field="name",value="v") on
            // its own line.
            for (int i = 0; i < fieldNames.length; i++) {
                transaction.append("row(field=\"").append(fieldNames[i]);
                transaction.append("\",value=\"").append(dataRow[i]).append("\")\n");
            }
        }
    }

    protected void addTransactionInfo(
            StringBuffer dataStream,
            String operationName,
            String timeStamp ) {
        // Opens two blocks: transaction(timeStamp=T) then the operation name, each followed by an
        // open brace. tailTransaction must be called afterwards to append the two matching closing
        // braces.
        dataStream.append(TRANSACTION).append("(").append(TIME_STAMP);
        dataStream.append("=").append(timeStamp).append(")\n{\n");
        dataStream.append(operationName).append("{\n");
    }

    protected void tailTransaction ( StringBuffer dataStream ) {
        dataStream.append("}\n}\n");
    }

    /**
     * Formats the contents of a Vector as a Nova data stream.
     * Assumes that each element of the vector is a String array.
     */
    protected String formatVectorData ( Vector data ) {
        // Produces the same quoted comma rows as formatVectorDataAsNova.
        if (data == null) {
            return null;
        }

        StringBuffer dataBuffer = new StringBuffer(1024);
        Enumeration enumeration = data.elements();

        while (enumeration.hasMoreElements()) {
            String[] entry = (String[]) enumeration.nextElement();

            for (int i = 0; i < entry.length; i++) {
                dataBuffer.append("'").append(entry[i]).append("',");
            }
            dataBuffer.delete(dataBuffer.length() - 1, dataBuffer.length());
            dataBuffer.append("\n");
        }

        return dataBuffer.toString();
    }

    /**
     * Writes out the nova data as an object to the client
     * represented by the passed in HttpServletResponse.
     */
    protected void writeObjectToClient ( HttpServletResponse resp, Object objectToSend ) {

        try {
            OutputStream os = resp.getOutputStream();

            if (os == null) {
                if (Utility.debug()) {
                    Utility.debug(0, "AelServlet.writeObjectToClient(): outputstream is null!");

                }
                return;
            }

            OutputStream bos = os;
            // Uses Java serialization, so the client must read the stream with an
            // ObjectInputStream. Closing the wrapper also closes the response stream, so nothing
            // more can be written after this call.
            ObjectOutputStream obos = new ObjectOutputStream(bos);

            obos.writeObject(objectToSend);
            obos.flush();
            obos.close();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            if (Utility.debug()) {
                Utility.debug(1,
                        "AelServlet.writeObjectToClient(): caught IllegalStateException " + e.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (Utility.debug()) {
                Utility.debug(1, "AelServlet.writeObjectToClient(): caught Throwable " + t.getMessage());
            }
        }

    } // end writeObjectToClient

    /**
     * Retrieves any command objects for the current session.
     * These commands contain instructions for the client to follow when performing
     * an operation.
     * @param req the request from the client.
     * @return an array of commands for the current client, or <code>null</code> if
     * no commands exist for the current client.
     */
    protected Command[] getCommandsForUser ( HttpServletRequest req ) {
        Command[] releventCommands = null;

        try {
            // getSession() creates a session when none exists, so the lookup then runs against a
            // fresh ID. Any exception leaves the result null.
            String sessionID = req.getSession().getId();
            releventCommands = _commandQueue.getCommandsForUser(sessionID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return releventCommands;
    }

    /**
     * Constructs a nova containing a series of command objects to be
     * returned to a client.
     */
    protected Nova constructCommandNova ( Command[] commands ) {
        Nova transaction = new Nova(TRANSACTION);
        Nova commandNova = new Nova("commands");

        // Each command gets its own "commands" child. The previous child is attached at the start
        // of the next pass, and the last one after the loop. An empty array still yields a single
        // empty child.
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) {
                transaction.addNova(commandNova);
                commandNova = new Nova("commands");
            }
            commandNova.setProperty(COMMAND_STRING, commands[i].getCommandText());
            commandNova.setProperty(COMMAND_ARGUMENTS, commands[i].getArguments());
            commandNova.setProperty(COMMAND_ID, commands[i].getID());

        }

        transaction.addNova(commandNova);

        if (Utility.debug()) {
            Utility.debug(10, "Command nova constructed for command");
        }
        LogFile.println("Command nova constructed for command");
        return transaction;
    } // constructCommandNova

} // end of class
