package com.velvedex.common.license;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HeartbeatListener;
import com.macrovision.flexlm.License;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The licence server reached through the licence client, with the vendor's details in
 * netcoolInfo. A refused request is logged and answered with null or 0.
 */
public class FlexLicenseServer implements FlexLicenseServerIfc
{
    private String _licenseFile;
    private PrintWriter _log;
    private netcoolInfo _vendor;

    /** Licences held, as a Vector of License per feature. */
    private Hashtable _held = new Hashtable();

    /**
     * @param licenseFile the licence file or "port@host" of the server
     * @param listener told of heartbeats on held licences
     * @param log where refusals are written; System.err when null
     */
    public FlexLicenseServer(String licenseFile, HeartbeatListener listener, PrintWriter log,
                             int hbInterval, int retryInterval, int maxRetrys)
    {
        _licenseFile = licenseFile;
        _log = (log != null) ? log : new PrintWriter(System.err, true);
        try
        {
            _vendor = new netcoolInfo();
        }
        catch (FlexlmException e)
        {
            log(e.getMessage());
        }
    }

    public License getLicense(String feature, String version)
    {
        return getLicense(feature, version, 1);
    }

    public synchronized License getLicense(String feature, String version, int count)
    {
        try
        {
            License license = new License(_vendor, _licenseFile, feature, version, count);
            held(feature).add(license);
            return license;
        }
        catch (FlexlmException e)
        {
            log(e.getMessage());
            return null;
        }
    }

    public synchronized boolean returnLicense(License license)
    {
        for (Enumeration e = _held.elements(); e.hasMoreElements();)
        {
            if (((Vector) e.nextElement()).remove(license))
                return true;
        }
        return false;
    }

    public synchronized boolean isLicensed(String feature)
    {
        return !held(feature).isEmpty();
    }

    public int getTotalNumLicenses(String feature, String version)
    {
        try
        {
            return License.getCount(_vendor, _licenseFile, feature, version);
        }
        catch (FlexlmException e)
        {
            log(e.getMessage());
            return 0;
        }
    }

    public synchronized int getNumLicensesLeft(String feature, String version)
    {
        int left = getTotalNumLicenses(feature, version) - held(feature).size();
        return (left > 0) ? left : 0;
    }

    private Vector held(String feature)
    {
        Vector v = (Vector) _held.get(feature);
        if (v == null)
        {
            v = new Vector();
            _held.put(feature, v);
        }
        return v;
    }

    private void log(String message)
    {
        _log.println(new java.util.Date() + ": FlexLicenseServer: " + message);
        _log.flush();
    }
}
