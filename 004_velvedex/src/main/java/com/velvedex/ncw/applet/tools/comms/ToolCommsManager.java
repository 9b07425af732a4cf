package com.velvedex.ncw.applet.tools.comms;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class responsible for the transmission and receipt of Novas to and from
 * the server. Uses the <code>CommunicationManager</code> class to do this
 * generic tasks and caters for the specialised requirements needed by the
 * toolset.
 */
public class ToolCommsManager {

    //Request-related constants.
    /**
     * String that represents a request Nova.
     */
    private final static String REQ_NOVA = "request";

    /**
     * String that represents the target property.
     */
    private final static String REQ_TARGET_PROP = "target";

    /**
     * Property val for the request Nova.
     */
    private final static String PARAM_REQ_TARGET_VAL = "toolController";
    
    /**
     * Property identifier for the datasource.
     */
    private final static String REQ_DATASOURCE_PROP = "datasource";

    //Tool execution-specific constants.
    private final static String TOOL_EXEC_REQ_NOVA = "toolExecRequest";

    /**
     * End of the request URL.
     */
     private final static String TOOL_EXEC_REQ_HANDLER = "/_tb37b/ael/Tools/Controller/";

    /**
     * Property val for the request Nova.
     */
    private final static String TOOL_EXEC_REQ_TARGET_VAL = "toolController";
    
    //Parameter request-specific constants.
    /**
     * The parameter request Nova.
     */
    private final static String PARAM_REQ_NOVA = "parameterRequest";
    
    /**
     * The parameter response Nova.
     */
    private final static String PARAM_RESP_NOVA = "parameterResponse";
    
    /**
     * End of the request URL.
     */
     private final static String PARAM_REQ_HANDLER = "/_tb37b/ael/Tools/Controller/";
    
    //Generic request constants.
    /**
     * Property val for the request Nova.
     */
    private final static String GENERAL_REQ_TARGET_VAL = "toolManager";
    
    /**
     * End of the request URL.
     */
     private final static String GENERAL_REQ_HANDLER = "/_tb37b/ael/Tools/Manager/";
    
    
    /**
     * A collection of Novas is sent to the server via the WAVE communications
     * layer. The constructed Nova is posted to the server and the response
     * Nova is returned.
     * @param novaColl the Collection of records to send in the transaction.
     * @param dataSource the NCOMS server to perform the transaction on.
     * @return Nova the response Nova from the server.
     */
    public Nova sendToolExecReqToServer(Collection novaColl, String dataSource) {
	
	//Ensure that the arguments are OK.
	assert novaColl != null : "null novaColl!";
	assert dataSource != null : "null dataSource!";
	
	//Firstly add the Nova collection into the container Nova.
	Nova execReqNova = new Nova(TOOL_EXEC_REQ_NOVA);
	Iterator it = novaColl.iterator();
	while (it.hasNext()) {
	    Nova rowNova = (Nova)it.next();
	     execReqNova.addNova(rowNova);
	}
	
	//Create the top-level Nova and add the children to it.
	Nova reqNova = createReqNova(execReqNova, dataSource);
	
	//Convert the Nova to a String so that we can send it.
	String reqNovaStr = convertNovaToStr(reqNova);
	ClientLogger.log(2, "ToolCommsManager", "sendToolExecReqToServer", "reqNova:\n{0}", new Object[] {reqNova});
	Nova respNova = postReqToServer(TOOL_EXEC_REQ_HANDLER,  reqNovaStr);
	ClientLogger.log(2, "ToolCommsManager", "sendToolExecReqToServer", "respNova:\n{0}", new Object[] {respNova});
	return respNova;
    }
    
    /**
     * Sends a Collection of parameter requests off to the toolController
     * on the server. A collection of uncompiled parameter requests is
     * sent down, and a collection of partially compiled parameter requests
     * is returned. This involves the unpackaging of the children of the 
     * parameterContainer Nova.
     * @param novaColl the Collection of uncompiled 
     * parameter request Novas.
     * @param dataSource the NCOMS server.
     * @return Collection of parameter responses Novas.
     */
    public Collection sendParamReqToServer(Collection novaColl, String dataSource) {
	
	//Ensure that the argument is OK.
	assert novaColl != null : "novaColl must not be null!";
	assert dataSource != null : "dataSource must not be null!";
	
	Collection respColl;
	respColl = sendReqToServer(novaColl, dataSource, 
	    PARAM_REQ_TARGET_VAL, PARAM_REQ_HANDLER);
	assert respColl != null : "null respColl!";
	return respColl;
    }
    
    /**
     * Sends a Collection of general requests off to the toolManager
     * on the server and returns the children of the response Nova.
     * @param novaColl the Collection of request Novas.
     * @param dataSource the NCOMS server.
     * @return Collection of response Novas.
     */
    public Collection sendGeneralReqToServer(Collection novaColl, String dataSource) {
	
	//Call the general method that sends off a message to the server,
	//and returns a response.
	Collection respColl;
	respColl = sendReqToServer(novaColl, dataSource, 
	    GENERAL_REQ_TARGET_VAL, GENERAL_REQ_HANDLER);
	
	//Ensure that all's well.
	assert respColl != null : "null respColl!";
	
	//Returns
	return respColl;
    }

    /**
     * Helper/convenience method that provides generic functionality for
     * all messages sent to the tool part of the server.
     *
     * @param novaColl the request Novas.
     * @param dataSource the NCOMS server.
     * @param reqTarget the target part of the request Nova.
     * @param reqHandler the part of the URL that specifies the request
     *        handler.e.g. the tool controller etc.
     * @return Collection of response Novas from the server.
     */
    private Collection sendReqToServer(
	Collection    novaColl, 
	String   dataSource, 
	String   reqTarget, 
	String   reqHandler
    ) {
	
	//Ensure that all the arguments are legal.
	assert novaColl != null : "null novaColl!";
	assert dataSource != null : "null dataSource!";
	assert reqTarget != null : "null reqTarget!";
	assert reqHandler != null : "null reqHandler!";
	
	//Firstly add the Nova collection into a container Nova.
	Nova reqNova = createReqNovaFromColl(novaColl, dataSource, reqTarget);
	
	//Convert the Nova to a String so that we can send it.
	String reqNovaStr = convertNovaToStr(reqNova);
	
	//Post the Nova to the server.
	Nova respNova = postReqToServer(reqHandler,  reqNovaStr);
	
	//The response Nova is a structure that we can parse into
	//the Collection that was sent in to the server.
	Collection respColl = createParamRespColl(respNova);
	
	//Return the correct response Nova Collection.
	return respColl;
    }
    
    /**
     * Creates the top-level request Nova, with the correct child Nova
     * added to it, and all of the correct properties set.
     * @param novaColl the Nova elements of this request.
     * @param dataSource the NCOMS server, may be null.
     * @param target the target part of the request Nova.
     * @return Nova that represents the top-level request Nova destined 
     * for the server.
     */
    private Nova createReqNovaFromColl(Collection novaColl, String dataSource, String target) {
	
	//Ensure that the arguments are OK.
	assert novaColl != null : "novaColl must not be null!";
	assert target != null : "target must not be null!";
	
	Nova reqNova = new Nova(REQ_NOVA);
	reqNova.setProperty(REQ_TARGET_PROP, target);
	if (dataSource != null) {
	    reqNova.setProperty(REQ_DATASOURCE_PROP, dataSource);
	}
	
	Iterator it = novaColl.iterator();
	while (it.hasNext()) {
	    Nova novaChild = (Nova)it.next();
	    reqNova.addNova(novaChild);
	}
	return reqNova;
    }
    
    /**
     * Creates a Collection of response Novas from the children of the
     * response container Nova.
     * @param respNovaContainer the top-level Nova in the response.
     * @return Collection of response Novas.
     */
    private Collection createParamRespColl(Nova respNovaContainer) {
	
	//Ensure that the argument is OK.
	assert respNovaContainer != null : "null respNovaContainer!";
	
	Nova respNova;
	Collection respNovaColl = new ArrayList();
	for (int i = 0; i < respNovaContainer.getNovaCount(); i++) {
	    respNova = respNovaContainer.getNovaAt(i);
	    respNovaColl.add(respNova);
	}
	
	return respNovaColl;
    }

    /**
     * Creates the top-level request Nova, with the correct child Nova
     * added to it, and all of the correct properties set.
     * @param nova the Nova which needs to go to the server.
     * @param dataSource the NCOMS server.
     */
    private Nova createReqNova(Nova nova, String dataSource) {
	
	//Ensure that the arguments are OK.
	assert nova != null : "nova must not be null!";
	assert dataSource != null : "dataSource must not be null!";
	
	//Create the top-level Nova and add the children to it.
	Nova reqNova = new Nova(REQ_NOVA);
	
	//Add the datasource property.
	reqNova.setProperty(REQ_DATASOURCE_PROP, dataSource);
	
	reqNova.setProperty(REQ_TARGET_PROP, TOOL_EXEC_REQ_TARGET_VAL);
	reqNova.addNova(nova);
	return reqNova;
    }

    /**
     * Converts the Nova to a String.
     * @param nova the Nova that we wish to convert to a String.
     * @return String representation of the Nova.
     */
    private String convertNovaToStr(Nova nova) {
	//Encode the String for sending up to the server.
	return new WAVEDataStorer().storeString(nova);
    }

    /**
     * Sends the request String to the server, using the 
     * <code>CommunicationManager</code>, which is responsible for the 
     * generic sending of messages around the NCW.
     * @param urlString the complete URL String minus the server port number
     * of the servlet.
     * @param postData the String containing the data to go to the server.
     * @return Nova response to the post.
     */
    protected Nova postReqToServer(String urlString, String postData) {

	//Ensure that we have the arguments we need.
	assert urlString != null : "null urlString!";
	assert postData  != null : "null postData!";

	int respCode;
	HttpCommunicationResponse response = null;
	
	try {
	    CommunicationRequest request = 
		new CommunicationRequest(postData, urlString);
	    response = 
		CommunicationManager.getInstance().commsEventPerformed(request);
	    assert response != null : "response must not be null!";
	    respCode = response.getResponseCode();
	    if (respCode != 200) {
		//Handle the error with code.
		ClientLogger.log(0,
		    "ToolCommsManager","postReqToServer", 
		    "respCode = {0}", new Object[]{new Integer(respCode)});
	    }
	}
	catch(Exception e) {
	    ClientLogger.logException(e);
	    return new Nova();
	}
	
	//Return the response Nova.
	return getNovaFromResp(response);
    }

    /**
     * Helper method that decodes the HTTP response and returns the response
     * Nova.
     * @param response HTTP response from the server.
     * @return Nova that represents the response.
     */
    private Nova getNovaFromResp(HttpCommunicationResponse response) {
	
	//Ensure that we have the arguments we need.
	assert response != null : "response must not be null!";
	
	InputStream inStream = null;
	Object data = null;
	try {
	    inStream = response.getInputStream();
	    //Cater for a missing response body.
	    if (inStream == null){
		ClientLogger.log(0, "ToolCommsManager",
		    "getNovaFromResp", "Received null response from server.");
		return new Nova();
	    }
	    data = ((new FilteredObjectInputStream(inStream, Nova.STREAM_CLASSES)).readObject());
	} catch(ClassNotFoundException cnfe) {
	    ClientLogger.logException(cnfe);
	} catch(IOException ioe) {
	    ClientLogger.logException(ioe);
	} catch(Exception e){
	    ClientLogger.logException(e);
	} finally {
	    try {
		if (inStream != null) {
		    inStream.close();
		}
	    }
	    catch(IOException ioe) {
		ClientLogger.logException(ioe);
	    }
	}
	
	//Ensure that the object is not null.
	if (data == null) {
	    return new Nova();
	}
	return (Nova)data;
    }
}
