/*
 * Copies 3D display settings from a Nova node onto an IlvChart3DView. handle3D applies them in
 * turn: zoom, view angles, depth, depth gap, then lighting. Each setting reads one attribute as a
 * string through the path engine created in the constructor, then converts it with the inherited
 * getDouble, getFloat or getInt. A null or empty string falls back to a default. Zoom and the
 * light settings use a marker value that means the setter is skipped. Depth, depth gap, rotation
 * and elevation are always applied.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvChart3DView;

public class Chart3DHandler
  extends BaseChartHandler
{
  public Chart3DHandler()
  {
    // make sure the path engine is prepared
    setPathEngine(new PathEngine());
  }

  /**
   * Each step reads its own attribute and sets only its own properties, so the steps share nothing
   * except the path engine.
   */
  public void handle3D(IlvChart3DView target, Nova bvfNova)
  {
    setZoom(target, bvfNova);
    setViewAngles(target, bvfNova);
    setChartDepth(target, bvfNova);
    setChartDepthGap(target, bvfNova);
    setLighting(target, bvfNova);
  }

  protected void setViewAngles(IlvChart3DView target, Nova bvfNova)
  {
    // Rotation and elevation each default to 30 when their attribute is absent, so the view angles
    // are set on every call.
    target.setViewAngles(getRotation(bvfNova), getElevation(bvfNova));
  }

  protected void setLighting(IlvChart3DView target, Nova bvfNova)
  {
    double lightLatitude = getLightLatitude(bvfNova);
    double lightLongitude = getLightLongitude(bvfNova);
    float lightIntensity = getLightIntensity(bvfNova);

    // A latitude or longitude of -1 is treated as absent, so an attribute whose value is -1 is
    // also skipped and the view's own value stays.
    if (lightLatitude != -1)
    {
      target.setLightLatitude(lightLatitude);
    }

    if (lightLongitude != -1)
    {
      target.setLightLongitude(lightLongitude);
    }

    // An intensity of 0 means absent, so an explicit "0" leaves the ambient light unchanged; this
    // path can never set it to zero.
    if (lightIntensity != 0)
    {
      target.setAmbientLight(lightIntensity);
    }
  }

  protected void setZoom(IlvChart3DView target, Nova bvfNova)
  {
    // As with lighting, -1 marks an absent zoom, leaving the view's own value.
    double zoom = getZoomFactor(bvfNova);
    if (zoom != -1)
    {
      target.setZoom(zoom);
    }
  }

  protected double getZoomFactor(Nova bvfNova)
  {
    double zoom = -1;
    String zoomString = null;
    zoomString = getPathEngine().getStringValue("/@zoom", bvfNova, false);

    if ((zoomString != null) && (zoomString.length() > 0))
    {
      zoom = getDouble(zoomString);
    }

    return zoom;
  }

  protected double getLightLatitude(Nova bvfNova)
  {
    double latitude = -1;
    String latitudeString = null;
    latitudeString = getPathEngine().getStringValue("/light/@latitude", bvfNova, false);

    if ((latitudeString != null) && (latitudeString.length() > 0))
    {
      latitude = getDouble(latitudeString);
    }

    return latitude;
  }

  protected double getLightLongitude(Nova bvfNova)
  {
    double longitude = -1;
    String longitudeString = null;
    longitudeString = getPathEngine().getStringValue("/light/@longitude", bvfNova, false);

    if ((longitudeString != null) && (longitudeString.length() > 0))
    {
      longitude = getDouble(longitudeString);
    }

    return longitude;
  }

  protected float getLightIntensity(Nova bvfNova)
  {
    float intensity = 0;
    String intensityString = null;
    intensityString = getPathEngine().getStringValue("/light/@intensity", bvfNova, false);

    if ((intensityString != null) && (intensityString.length() > 0))
    {
      intensity = getFloat(intensityString);
    }

    return intensity;
  }

  protected void setChartDepth(IlvChart3DView target, Nova bvfNova)
  {
    // The depth defaults to 1 and, unlike zoom, is always applied, even when no attribute is
    // given.
    int depth = 1;
    String depthString = null;
    depthString = getPathEngine().getStringValue("@depth", bvfNova, false);

    if ((depthString != null) && (depthString.length() > 0))
    {
      depth = getInt(depthString);
    }

    target.setDepth(depth);
  }

  protected void setChartDepthGap(IlvChart3DView target, Nova bvfNova)
  {
    // The depth gap likewise falls back to 1 and is always set on the view.
    int depthGap = 1;
    String depthGapString = null;
    depthGapString = getPathEngine().getStringValue("@depthGap", bvfNova, false);

    if ((depthGapString != null) && (depthGapString.length() > 0))
    {
      depthGap = getInt(depthGapString);
    }

    target.setDepthGap(depthGap);
  }

  protected double getRotation(Nova bvfNova)
  {
    double rotation = 30;
    String rotationString = null;
    rotationString = getPathEngine().getStringValue("@rotation", bvfNova, false);

    if ((rotationString != null) && (rotationString.length() > 0))
    {
      rotation = getDouble(rotationString);
    }

    return rotation;
  }

  protected double getElevation(Nova bvfNova)
  {
    double elevation = 30;
    String elevationString = null;
    elevationString = getPathEngine().getStringValue("@elevation", bvfNova, false);

    if ((elevationString != null) && (elevationString.length() > 0))
    {
      elevation = getDouble(elevationString);
    }

    return elevation;
  }
}
