package com.velvedex.dash.charts.servlets;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.wave.servlets.NCOServletConstants;

import ilog.views.chart.servlet.IlvChartServlet;
import ilog.views.chart.servlet.IlvChartServletSupport;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Example servlet that blindly returns a new Chart when doGet
  * is called.
  */
public class BVSimpleChartServlet
       extends IlvChartServlet
       implements NCOServletConstants
{
  /**
   * Support instance created once in init and reused for every request.
   */
  protected IlvChartServletSupport _chartServletSupport = null;

  /**
   * Constructor of the object.
   */
  public BVSimpleChartServlet()
  {
  } // end constructor

  /**
   * Initialization of the servlet. <br>
   *
   * @throws ServletException if an error occurs
   */
  public void init(ServletConfig config) throws ServletException
  {
    // super.init must run first so that getServletConfig is available when the support is built.
    super.init(config);
    setChartServletSupport(new BVChartServletSupport(getServletConfig()));

  } // end init

  /**
   * The doGet method of the servlet. <br>
   *
   * This method is called when a form has its tag value method equals to get.
   *
   * @param request the request send by the client to the server
   * @param response the response send by the server to the client
   * @throws ServletException if an error occurred
   * @throws IOException if an error occurred
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
  {
     // Cache headers are set before handling so every chart response is fetched fresh.
     try {
        setNoCache(response);
        createServletSupport().handleRequest(request, response); // let the support class do the hard job
     }
     catch (Throwable t)
     {
        BVErrorLog.printErrorMessage("Error in BVSimpleChartServlet - failed to handle the chart request", t);
        if (!response.isCommitted())
           {
             response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
           } // end if
     } // end catch
  } // end doGet

  /**
   * Sets cache control headers on the response object to prevent
   * client caching.
   * @param response The response object to be modified.
   * @return Return the updated response object.
   */
  public HttpServletResponse setNoCache(HttpServletResponse response) {
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Pragma", "no-cache");
    return response; // return modified response
  } // end setNoCache

  protected void setChartServletSupport(IlvChartServletSupport support)
  {
     _chartServletSupport = support;
  } // end set

  protected IlvChartServletSupport getChartServletSupport()
  {
     return _chartServletSupport;
  } // end get

  /**
   * Override this method if you want to create your own
   * IlvChartServletSupport instance.
   *
   * @return an IlvChartServletSupport instance.
   */
  protected IlvChartServletSupport createServletSupport() {
    return getChartServletSupport();  // we won't use the default
  } // end createServletSupport

} // end BVSimpleChartServlet
