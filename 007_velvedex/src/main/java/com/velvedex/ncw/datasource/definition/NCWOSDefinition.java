/*
 * Holds the host, port and SSL flag of one server, which default to localhost, 4100 and no SSL,
 * and can describe itself as a report.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;

public class NCWOSDefinition implements NCWObject {
    protected int _port = 4100;
    protected String _host = "localhost";
    protected boolean _ssl = false;

    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
        _host = host;
    }

    /**
     * The SSL flag is not included in this text.
     */
    public String toString() {
        return new StringBuffer().append("NCWOSDefinition(port=").append(getPort()).append(",host=\"").append(getHost()).append("\")").toString();
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int port) {
        _port = port;
    }

    public void setSSL(boolean ssl) {
        _ssl = ssl;
    }

    public boolean isSSL() {
        return _ssl;
    }

    /**
     * The report content is a Nova named after the runtime class, holding the host as a string and
     * the port boxed as an Integer; the SSL flag is not reported.
     */
    public NCWReport getReport(NCWReportRequest reportRequest) {
        NCWSimpleReport report = new NCWSimpleReport();
        Nova content = new Nova(this.getClass().getName());

        content.setProperty("host", getHost());
        content.setProperty("port", Integer.valueOf(getPort()));

        report.setContent(content);

        return report;
    }
}
