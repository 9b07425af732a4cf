// Stand-in for the charting library (ilog.views.chart), which no registry serves: the 3D view
// settings of a chart. The stand-in draws flat charts, so it only holds them.
package ilog.views.chart;

public class IlvChart3DView
{
    double zoom = 1, rotation, elevation, lightLatitude, lightLongitude;
    float ambientLight;
    int depth, depthGap;

    public void setZoom(double zoom)
    {
        this.zoom = zoom;
    }

    public void setViewAngles(double rotation, double elevation)
    {
        this.rotation = rotation;
        this.elevation = elevation;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public void setDepthGap(int depthGap)
    {
        this.depthGap = depthGap;
    }

    public void setLightLatitude(double lightLatitude)
    {
        this.lightLatitude = lightLatitude;
    }

    public void setLightLongitude(double lightLongitude)
    {
        this.lightLongitude = lightLongitude;
    }

    public void setAmbientLight(float ambientLight)
    {
        this.ambientLight = ambientLight;
    }
}
