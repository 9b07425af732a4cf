// Stand-in for the charting library (ilog.views.chart.servlet), which no registry serves: a servlet
// that hands each GET to the support object its subclass creates.
package ilog.views.chart.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvChartServlet extends HttpServlet
{
    protected abstract IlvChartServletSupport createServletSupport();

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        createServletSupport().handleRequest(request, response);
    }
}
