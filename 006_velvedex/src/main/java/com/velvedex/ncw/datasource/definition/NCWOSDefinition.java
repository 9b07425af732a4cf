/*
 * Describes one server endpoint by host and port, defaulting to localhost and 4100. Its toString
 * is part of the failover pair's toString, and getReport wraps the same two values in a simple
 * report.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;

public class NCWOSDefinition implements NCWObject
{
	protected int _port = 4100;
	protected String _host = "localhost";

	public String getHost()
	{
		return _host;
	}

	public void setHost(
	String host )
	{
		_host = host;
	}

	public String toString()
	{
		return "NCWOSDefinition(port=" +
		getPort(  ) +
		",host=\"" +
		getHost(  ) +
		"\")";

	}


	public int getPort()
	{
		return _port;
	}

	public void setPort(
	int port )
	{
		_port = port;
	}


	public NCWReport getReport(
	NCWReportRequest reportRequest  )
	{
		NCWSimpleReport report = new NCWSimpleReport(  );

		// The report content is a Nova named after the runtime class, so a subclass's report
		// carries the subclass name.
		Nova content = new Nova( this.getClass(  ).getName(  )  );

		content.setProperty(  "host", getHost(  )  );
		// The port is boxed because Nova properties are set as objects here.
		content.setProperty(  "port", new Integer( getPort(  )  )  );

		report.setContent( content );

		return report;
	}
}
