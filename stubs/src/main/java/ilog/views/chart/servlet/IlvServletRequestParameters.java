// Stand-in for the charting library (ilog.views.chart.servlet), which no registry serves: what a
// chart request asks for, read from its parameters width and height (pixels).
package ilog.views.chart.servlet;

import javax.servlet.http.HttpServletRequest;

public class IlvServletRequestParameters
{
    private final HttpServletRequest request;
    private final int width;
    private final int height;

    public IlvServletRequestParameters(HttpServletRequest request)
    {
        this.request = request;
        width = size(request.getParameter("width"), 400);
        height = size(request.getParameter("height"), 300);
    }

    private static int size(String value, int defaultSize)
    {
        try
        {
            int size = Integer.parseInt(value);
            return size > 0 && size <= 4000 ? size : defaultSize;
        }
        catch (NumberFormatException e)
        {
            return defaultSize;
        }
    }

    public HttpServletRequest getServletRequest()
    {
        return request;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
