package com.velvedex.ncw.entity.engine;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWStatusConstants;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.utility.NCWTimeProvider;

/**
 *
 * NCWEntityStatusResponse represents the response returned by the status engines.
 * An NCWEntityStatusResponse can contain one or more NCWEntityStatus
 * objects, enclosed within a <group></group> element if the request was
 * for a group.
 *
 */
public class NCWEntityStatusResponse extends Nova implements NCWEntityConstants, NCWStatusConstants
{

	public NCWEntityStatusResponse()
	{
		super(NCW_ENTITY_STATUS_RESPONSE);
		// Stamped once at creation, as a string of the current time.
		setProperty("timestamp", NCWTimeProvider.getInstance().getCurrentTime() + "");
	}

}
