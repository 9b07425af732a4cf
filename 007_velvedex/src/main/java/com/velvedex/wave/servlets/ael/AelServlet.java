package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedOutputStream;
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
 * The AelServlet acts as a base class for Ael related servlets.
 * The AelServlet provides useful utility functions that these servlets
 * all use e.g. for serialising objects into the writeObjectToClient method
 * AelServlets also implement the command constants thru CommandConstants
 */
public abstract class AelServlet extends NCOServlet implements CommandConstants {

    /** Name of the block used to wrap the data stream */
    public static final String TRANSACTION = "transaction";

    public static final String TIME_STAMP = "timeStamp";

	private static final String COMMAND_STRING = "command";

	private static final String COMMAND_ARGUMENTS = "arguments";

	private static final String COMMAND_ID = "commandID";
       

    /**
     *  Access to the Command queue, which is a singleton
     */
    protected static CommandQueue _commandQueue = CommandQueue
            .getInstance();

    /**
     * AelServlets will always make use of session information
     * in order to validate a users request
     */
    public boolean validateSession(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Adds no checks of its own beyond the NCOServlet session check; the override only fixes
        // the return contract for subclasses.
        if (!super.validateSession(req, res))
            return false;

        return true;
    }

    /**
     * Method used to retreive everything after the servlet
     * tag.
     * For example if the request path is
     * /ProcessServlet/FAQ231/whatever.java
     * then this method will return
     * FAQ231/whatever.java
     */
    protected String getParamData(HttpServletRequest req) {
        String uri = req.getRequestURI();
        String servname = req.getServletPath();
        
        
        // Compares against the servlet path alone, so with a non-empty context path a short URI
        // can pass this test and still fail in substring below.
        if(uri.length() < servname.length()+1) return null;
        
        // The extra 1 skips the slash after the servlet path; "/ctx/Serv/231/x" with servlet path
        // "/Serv" gives "231/x".
        String headerRequest = uri.substring((req.getContextPath() + servname).length() + 1);
        return headerRequest;
    }

    /**
     * Method used to retreive everything after the servlet
     * tag.
     * For example if the request path is
     * /ProcessServlet/FAQ231/whatever.java
     * then this method will return
     * FAQ231/whatever.java
     */
    protected String getParamData(HttpServletRequest req, String currentData) {
        String uri = req.getRequestURI();
        String servname = req.getServletPath();
        if(uri.length() < servname.length()+1) return null;
        
        String headerRequest = uri.substring((req.getContextPath() + servname).length() + 1);
        return headerRequest;    
    }

    /**
     * Retrieve all request parameters and return them as a map.
     */
    protected Map getParameters(HttpServletRequest req) {

        // Only the first value of each parameter is kept; repeated parameters lose their other
        // values.
        Map data = new HashMap();

        try {
            Enumeration parameterNames = null;
            String parameterValue = null;
            String parameterName = null;
            parameterNames = req.getParameterNames();
            while (parameterNames.hasMoreElements()) {
                parameterName = (String) parameterNames.nextElement();
                parameterValue = req.getParameter(parameterName);
                data.put(parameterName, parameterValue);
            }
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
        }
        return data;
    }

    /**
     *  A method used to dump all the parameters of a http request
     *  to the debug output at level 0. Used for debugging and for
     *  information on what type of data is being passed in the http
     *  request from a client.
     */
    protected void takeDump(HttpServletRequest req) {
        try {
            Enumeration parameterNames = null;
            String parameterValue = null;
            String parameterName = null;
            parameterNames = req.getParameterNames();
            Utility.debug(0, "############ Handling Dump Request ############");
            while (parameterNames.hasMoreElements()) {
                parameterName = (String) parameterNames.nextElement();
                parameterValue = req.getParameter(parameterName);
                Utility.debug(0, parameterName + "=" + parameterValue + ";");
            }
            Utility.debug(0, "############ Finished Dump ############");
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
        }

    }

    /**
     * Method used to retrieve the first tag after the
     * servlet name in a given http request. Carrying on our
     * example above this method will return only 'FAQ231'
     */
    protected String getBaseParam(HttpServletRequest req) {
        // Throws NullPointerException when getParamData returns null for a URI with nothing after
        // the servlet path.
        int endOfBase = -1;

        String dataString = getParamData(req);

        endOfBase = dataString.indexOf("/");

        if (endOfBase == -1)
            return dataString;

        return dataString.substring(0, endOfBase);
    }

    /**
     * Method used to retrieve everything after the first tag after 
     * the servlet name. Carrying on our
     * example above this will be whatever.java
     */
    protected String getParamParams(HttpServletRequest req) {
        int endOfParamData = -1;

        String dataString = getParamData(req);

        endOfParamData = dataString.indexOf("/");

        if (endOfParamData == -1)
            return null;

        Utility.debug(5, "dataString: " + dataString + " endOfParamData "
                + endOfParamData);

        // Also rejects a single character after the slash: for "231/x" the index is 3, 3+1 >= 5-1,
        // so the result is null rather than "x".
        if (endOfParamData + 1 >= (dataString.length() - 1)) {
            Utility.debug(1, "Stuff is ttoo short");
            return null;
        }

        return dataString.substring(endOfParamData + 1);
    }

    /** Split a comma separated string into its parts */
    protected String[] breakCommaString(String baseString) {
        // Like the serial splitting, empty tokens between commas are skipped.
        List list = new ArrayList(7);

        StringTokenizer tokeniser = new StringTokenizer(baseString, ",");

        while (tokeniser.hasMoreTokens()) {
            list.add(tokeniser.nextToken());
        }
        return (String[]) (String[]) (list.toArray(new String[list.size()]));
    }

    /**
     * Used to get the session number for AEL clients.
     * This will return 231 if the request path is
     * /ProcessServlet/231/whatever.java
     */
    protected int getAelSessionNumber(HttpServletRequest req)
            throws NumberFormatException {
        String uri = req.getRequestURI();
        Utility.debug(5, "URI is : " + uri);
        String servname = req.getServletPath();

        // The session number must be followed by a slash; "/Serv/231" with nothing after it makes
        // indexOf return -1 and substring throw.
        String headerRequest = uri.substring((req.getContextPath() + servname).length() + 1);
        int secondIndex = headerRequest.indexOf("/");
        Utility.debug(5, "getAelSessionNumber: second index is : "
                + secondIndex);
        headerRequest = headerRequest.substring(0, secondIndex);
        Utility.debug(5, "getAelSessionNumber: check header request: "
                + headerRequest);
        // Non-numeric text throws NumberFormatException, which is declared for the caller to
        // handle.
        return Integer.parseInt(headerRequest);
    }

    /**
     * Method used to format vector lists returned by
     * objectserver into a continous string of Nova
     * formatted data.
     * The objectserver API returns a string vector where
     * each element is a row (a string array). The elements
     * in this array are the columns.
     * <br>
     * This method returns a string of comma separated 
     * quoted elements e.g.
     * <codeBlock>
     * 'elem'
     * </codeBlock>
     * and each row is separated by a newline character.
     */
    protected String formatVectorDataAsNova(Vector data) {
        if (data == null)
            return null;

        StringBuffer dataBuffer = new StringBuffer(1024);

        Enumeration elements = data.elements();
        while (elements.hasMoreElements()) {
            String[] entry = (String[]) (String[]) elements.nextElement();

            for (int i = 0; i < entry.length; i++) {
                dataBuffer.append("'").append(entry[i]).append("',");
            }
            // Removes the trailing comma of the row; an empty row instead removes the previous
            // row's newline, or throws when the buffer is still empty.
            dataBuffer.delete(dataBuffer.length() - 1, dataBuffer.length());
            dataBuffer.append("\n");
        }

        return dataBuffer.toString();
    }

    /** 
     * Adds the transaction header to the data stream, using the
     * current time in seconds as the time stamp.
     * The resulting header is
     * <codeBlock>
     * transaction(timeStamp=121212121212)
     * {
     * getDetails{
     * </codeBlock>
     */
    protected void addTransactionInfo(StringBuffer dataStream,
            String operationName) {
        Date now = new Date();
        // Seconds since the epoch, truncated; 1,500,000,123 ms gives "1500000".
        long nowTime = now.getTime() / 1000;
        addTransactionInfo(dataStream, operationName, Long.toString(nowTime));
    }

    /** Method used to convert a row in a vector into
     * row(field="...",value="...") entries, one per field
     */
    protected void printRowData(String[] dataRow, String[] fieldNames,
            StringBuffer transaction) {
        if (dataRow != null) {
            // Loops over fieldNames, so dataRow must be at least as long or
            // ArrayIndexOutOfBoundsException is thrown.
            for (int i = 0; i < fieldNames.length; i++) {
                transaction.append("row(field=\"").append(fieldNames[i]);
                transaction.append("\",value=\"").append(dataRow[i]).append(
                        "\")\n");
            }
        }
    }

    /**
     * Adds the transaction info to the datastream passed in
     * The time stamp passed in as the parameter 'timeStamp'
     * will be inserted into the begining of the 'transaction'
     * block. 
     * @param dataStream the stream of data to add the header details
     * @param operationName the name of this operation e.g. 'getDetails'
     * @param timeStamp a string representing the time that this operation
     * occured.
     */
    protected void addTransactionInfo(StringBuffer dataStream,
            String operationName, String timeStamp) {
        dataStream.append(TRANSACTION).append("(").append(TIME_STAMP);
        // Opens two blocks, transaction and operation; tailTransaction must be called once to
        // close both.
        dataStream.append("=").append(timeStamp).append(")\n{\n");
        dataStream.append(operationName).append("{\n");
    }

    /**
     * Close off the operation and transaction blocks
     */
    protected void tailTransaction(StringBuffer dataStream) {
        dataStream.append("}\n}\n");
    }

    /**
     * Method used to format vector lists returned by
     * objectserver into a continous string
     * Each row will be formatted as follows
     * <codeBlock>
     * 'elem1','elem2', ...,'elemN' 
     * </codeBlock>
     */
    protected String formatVectorData(Vector data) {
        if (data == null)
            return null;

        StringBuffer dataBuffer = new StringBuffer(1024);

        Enumeration elements = data.elements();
        while (elements.hasMoreElements()) {
            String[] entry = (String[]) (String[]) elements.nextElement();

            for (int i = 0; i < entry.length; i++) {
                dataBuffer.append("'").append(entry[i]).append("',");
            }
            dataBuffer.delete(dataBuffer.length() - 1, dataBuffer.length());
            dataBuffer.append("\n");
        }

        return dataBuffer.toString();
    }
    
    /**
     * Wraps the code needed to write an object to the client.
     * This avoids having to code the same stuff in each servlet.
     * <br>
     * The object is serialised along the output stream
     */
    protected void writeObjectToClient(HttpServletResponse resp, Object objectToSend) {
        try {
            OutputStream os = resp.getOutputStream();

            if(os == null) {
                if(Utility.debug())
                    Utility.debug(0, "AelServlet.writeObjectToClient(): outputstream is null!");
                return;
            }

            Utility.debug(5,"-----Start writing object to response stream");

            // Closing the object stream also closes the response output stream, so nothing more
            // can be written afterwards.
            ObjectOutputStream obos = new ObjectOutputStream(
                new BufferedOutputStream(os));

            obos.writeObject(objectToSend);
            obos.flush();
            obos.close();
            Utility.debug(5,"-----Finished writing object to response stream");
        } 
        catch (IllegalStateException e) {
            Utility.printStackTrace(e);
            if (Utility.debug())
                Utility.debug(1, "AelServlet.writeObjectToClient(): caught IllegalStateException " + e.getMessage());
            
        } 
        catch (Throwable t) {
            Utility.printStackTrace(t);
            if (Utility.debug())
                Utility.debug(1, "AelServlet.writeObjectToClient(): caught Throwable " + t.getMessage());
        }
    }

    /** Checks to see if there are any commands for this user
     */
    protected Command[] getCommandsForUser(HttpServletRequest req) {
        Command[] releventCommands = null;
        try {
            String sessionID = req.getSession().getId();
            releventCommands = _commandQueue.getCommandsForUser(sessionID);
        } catch(Exception e) {
            Utility.printStackTrace(e);
        }
        return releventCommands;
    }

    /** Constructs a Nova object that will represent the command that the client should execute
     */
    protected Nova constructCommandNova(Command[] commands) {
        Nova transaction = new Nova(TRANSACTION);
            Nova commandNova = new Nova("commands");
            // Each command is sent in its own commands block; an empty array yields an empty
            // commands block.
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
        if (Utility.debug())
  	        Utility.debug(10, "Command nova constructed for command");
	    LogFile.println("Command nova constructed for command");
	    return transaction;
    }
    
    protected boolean noDataSourceAvailable() {
		NCWDataSourceFactory dsFactory = NCWDataSourceFactory.getInstance();        
        return dsFactory.noDataSourceAvailable();
    }
}
