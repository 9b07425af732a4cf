/*
 * Assembles the event-details view for one alert serial. The caller sets the request and session,
 * and optionally the data source name and current serial. Each call to getAlertFields,
 * getAlertDetails or getJournal first runs init. init fetches the alert's Nova through
 * InformationHandler, splits it into field, journal and detail sections with the shared
 * PathEngine, and feeds each section to its child object. A successful fetch sets the inited flag
 * and stops later fetches; any failure is printed and leaves the flag clear, so the next getter
 * tries again.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.servlets.ael.InformationHandler;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LwselEventDetails implements Serializable, NCOServletConstants, LwselEventDetailsPaths
{
  protected String[] _serials = null;
  protected String _currentSerial = null;
  protected HttpSession _session = null;
  protected InformationHandler _informationHandler = null;
  protected HttpServletRequest _request = null;
  protected boolean _isInited = false;
  protected PathEngine _pathEngine = null;
  protected LwselAlertFields _alertFields = null;
  protected LwselAlertDetails _alertDetails = null;
  protected LwselJournal _journal = null;
  protected String _dataSource = null;


  public LwselEventDetails()
  {
    // One PathEngine is created here and handed to all three children, so they parse with the same
    // instance that init uses.
    setPathEngine(new PathEngine());
    LwselAlertFields alertFields = new LwselAlertFields();
    LwselAlertDetails alertDetails = new LwselAlertDetails();
    LwselJournal journal = new LwselJournal();
	alertFields.setPathEngine(getPathEngine());
	alertDetails.setPathEngine(getPathEngine());
	journal.setPathEngine(getPathEngine());    
    setAlertFieldsPro(alertFields);
    setAlertDetailsPro(alertDetails);
    setJournalPro(journal);
  }

  protected void setJournalPro(LwselJournal journal)
  {
    _journal = journal;
  }

  protected LwselJournal getJournalPro()
  {
    return _journal;
  }

  protected void setAlertFieldsPro(LwselAlertFields alertFields)
  {
    _alertFields = alertFields;
  }

  protected LwselAlertFields getAlertFieldsPro()
  {
    return _alertFields;
  }

  protected void setAlertDetailsPro(LwselAlertDetails alertDetails)
  {
    _alertDetails = alertDetails;
  }

  protected LwselAlertDetails getAlertDetailsPro()
  {
    return _alertDetails;
  }


  protected void setPathEngine(PathEngine pathEngine)
  {
    _pathEngine = pathEngine;
  }

  protected PathEngine getPathEngine()
  {
    return _pathEngine;
  }


  public void setDatasource(String dataSource)
  {
    _dataSource = dataSource;
  }

  public String getSerialList()
  {
    return "";

  }

  public String getDatasource()
  {
    // Falls back lazily to the default data source's name; if that lookup fails, the error is
    // printed, null is returned and the next call tries again.
    if(_dataSource == null)
    {
        NCWDataSource ds;
        try
        {
          ds = NCWDataSourceFactory.getInstance().
          getDefaultDataSource();
          _dataSource = ds.getName();
        }
        catch(Exception ose)
        {
          System.err.println("LwselEventDetails getDatasource(): Error getting OS - " + ose.getMessage());
        }
    }
    return _dataSource;
  }

  public void setRequest(HttpServletRequest request)
  {
    _request = request;
    // The InformationHandler is rebuilt from each new request; init needs it, so setRequest must
    // come before the first getter.
    _informationHandler = new InformationHandler(request);
  }

  public void setSession(HttpSession session)
  {
    _session = session;
  }

  public HttpSession getSession()
  {
    return _session;
  }

  public void setSerial(String[] serials)
  {
    _serials = serials;
  }

  public void setCurrentserial(String currentSerial)
  {
    _currentSerial = currentSerial;
  }

  public String getCurrentSerial()
  {
    return _currentSerial;
  }

  protected boolean isInited()
  {
    return _isInited;
  }

  protected void setInited(boolean isInited)
  {
    _isInited = isInited;
  }

  protected InformationHandler getInformationHandler()
  {
    return _informationHandler;
  }

  protected String getSerialsList()
  {
    // The text request in init asks for the current serial only.
    return getCurrentSerial();
  }

  protected void init()
  {
    // Once a fetch has succeeded this flag skips all later work, even if the serial or data source
    // changes afterwards.
    if(!isInited())
    {
      try
      {
        NCWDataSource dataSource = NCWDataSourceFactory.getInstance().
                                   getDataSource(getDatasource());
		NCWConversions conversions = ((NCWOSConfig)dataSource.getDataSourceConfig()).getConversions();
        // Without setRequest the handler is null and this line throws; without setSession the
        // getLocale and getUserName calls below throw; either way the catch reports it and the
        // flag stays false.
        Nova eventDetailsNova = getInformationHandler().handleTextRequest(getSerialsList(), getDatasource());
        Nova fieldData = getPathEngine().getNovaValue(
                           FIELD_DATA,
                           eventDetailsNova, true);
		Nova journal = getPathEngine().getNovaValue(
						   JOURNAL_DATA,
						   eventDetailsNova, true);
        Nova detailData = getPathEngine().getNovaValue(
                            DETAIL_DATA,
                            eventDetailsNova, true);

        // Object server, locale, user name and conversions go to the children before their Nova
        // setters, because setAlertFieldNova reads them while it builds entries.
        getAlertFieldsPro().setObjectServer(dataSource);
        getAlertFieldsPro().setLocale(getLocale());

        getAlertDetailsPro().setObjectServer(dataSource);
        
        getAlertFieldsPro().setUserName(getUserName());
        getAlertFieldsPro().setLocale(getLocale());
        getAlertFieldsPro().setConversions(conversions);
        // An exception from any child here, such as a non-numeric date value, skips setInited, so
        // earlier children may already hold new data while the bean still counts as uninitialised.
        getAlertFieldsPro().setAlertFieldNova(fieldData);
        getAlertDetailsPro().setAlertDetailNova(detailData);
		getJournalPro().setJournalNova(journal);
        setInited(true);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        System.err.println("LwselEventDetails Init(): Error getting OS - " + e.getMessage());
      }
    }
  }

  public LwselAlertFields getAlertFields()
  {
    init();
    return getAlertFieldsPro();
  }

  public LwselAlertDetails getAlertDetails()
  {
    init();
    return getAlertDetailsPro();
  }

  public LwselJournal getJournal()
  {
    init();
    return getJournalPro();
  }
  
  public String getUserName()
  {
	// Reads the login.name session attribute; a null session throws NullPointerException.
	return (String)getSession().getAttribute("login.name");
  }

  public Locale getLocale()
  {
	// Locale comes from the login.locale session attribute and is null if it was never set.
	return (Locale)getSession().getAttribute("login.locale");
  }
  public NCWConnectionSessions getConnectionSessions()
  {
	return (NCWConnectionSessions)getSession().getAttribute("datasource.connectionsessions");
  }
}
