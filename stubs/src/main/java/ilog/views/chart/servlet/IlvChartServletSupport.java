// Stand-in for the charting library (ilog.views.chart.servlet), which no registry serves: answers a
// chart request with the chart that getChart returns, drawn as a PNG image.
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvChartServletSupport
{
    protected abstract IlvChart getChart(IlvServletRequestParameters parameters);

    /** Returns whether an image was written; without a chart the request gets 404. */
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        IlvServletRequestParameters parameters = new IlvServletRequestParameters(request);
        IlvChart chart = getChart(parameters);
        if (chart == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart for this request");
            return false;
        }
        BufferedImage image = new BufferedImage(parameters.getWidth(), parameters.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.draw(g, image.getWidth(), image.getHeight());
        g.dispose();
        response.setContentType("image/png");
        ImageIO.write(image, "png", response.getOutputStream());
        return true;
    }
}
