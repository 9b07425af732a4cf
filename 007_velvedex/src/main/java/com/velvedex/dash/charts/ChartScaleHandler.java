/*
 * Configures an IlvScale from a Nova scale configuration: axis and scale visibility, foreground,
 * title, label styling, annotations, tick sizes and logarithmic mode, in that order. Label styling
 * is read once and applied first to the scale itself, then to the renderer of every annotation.
 * That includes annotations added from the configuration. generateAdditionalAnnotations merges the
 * configured annotation entries into the scale's existing annotations. An entry either relabels an
 * existing one, matched by label or by value, or adds a new annotation.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartScaleHandler extends BaseChartHandler {

  public ChartScaleHandler() {
    super();
    setPathEngine(new PathEngine());
  }

  public void handleScale(IlvScale scale, Nova scaleConf) {
    String scaleTitle = null;
    double scaleTitleRotation = 0d;
    int titlePlacement = 0;
    // A null scale is ignored and nothing is read from the configuration.
    if(scale == null) {
      return;
    }
    scale.setAxisVisible(getBoolean(scaleConf, "axisVisible"));
    scale.setForeground(getColor(getNovaProperty(scaleConf, "foreground")));
    scale.setVisible(getBoolean(scaleConf, "visible"));
    scaleTitle = getNovaProperty(scaleConf, "title");
    scaleTitleRotation = getDouble(getNovaProperty(scaleConf, "titleRotation"));
    titlePlacement = getInt(getNovaProperty(scaleConf, "titlePlacement"));
    // The title and its placement are applied together, and only when the title is non-empty.
    if(scaleTitle.length() > 0) {
      scale.setTitle(scaleTitle, scaleTitleRotation);
      scale.setTitlePlacement(titlePlacement);
    }
    setAxisStroke(scale, scaleConf);
    // handle annotations
    setAnnotations(scale, scaleConf);
    setTicks(scale, scaleConf);
    // A true "logarithmic" property switches the scale to base 10. False leaves the current mode
    // as it is.
    if(getBoolean(scaleConf, "logarithmic")) {
      scale.setLogarithmic(10);
    }
  }

  protected void setTicks(IlvScale scale, Nova scaleConf) {
    String minorTickSizeString = getNovaProperty(scaleConf, "minorTickSize");
    String majorTickSizeString = getNovaProperty(scaleConf, "majorTickSize");

    // Each tick size is changed only when its property is non-empty.
    if(minorTickSizeString != null && minorTickSizeString.length() > 0) {
      scale.setMinorTickSize(getInt(minorTickSizeString));
    }
    if(majorTickSizeString != null && majorTickSizeString.length() > 0) {
      scale.setMajorTickSize(getInt(majorTickSizeString));
    }
  }

  protected void setAnnotations(IlvScale scale, Nova scaleConf) {
    
    // The existing annotations are captured before any are added from the configuration.
    IlvScaleAnnotation[] annotations = scale.getAnnotations();
    Font font = null;
    Color color = null;
    Color background = null;
    double rotation = 0d;
    rotation = getScaleRotation(scaleConf);
    color = getAnnotationForegroundColor(scaleConf);
    background = getAnnotationBackgroundColor(scaleConf);
    font = getAnnotationFont(scaleConf);
    // Any Throwable from styling or annotation merging is swallowed, so handleScale still goes on
    // to set ticks and logarithmic mode.
    try {
    //Set properties on base scale
    setBaseScaleProperties(font,color,background,scale,rotation);
    if (annotations == null)
    	return;
    // Replaced by the scale's full annotation list after the additions, so newly added annotations
    // get styled too.
    annotations = generateAdditionalAnnotations(scale, annotations, scaleConf);
    for (int i = 0; i < annotations.length; i++) {
      setAnnotationProperties(font, color, background, annotations[i].getLabelRenderer(), rotation);
    }
    }
    catch(Throwable t)
    {
    	//ignore
    }
  }

  protected double getScaleRotation(Nova scaleConf) {
    double rotation = 0d;
    String rotationString =
    getPathEngine().getStringValue("/annotations[1]/labelrenderer[1]/@rotation", scaleConf, true);
    try {
      // Double.parseDouble throws on a missing (null) or non-numeric string. The catch leaves the
      // rotation at 0.
      rotation = Double.parseDouble(rotationString);
    }
    catch (Exception e) {
      //not a valid rotation
    }
    return rotation;
  }

  protected Color getAnnotationForegroundColor(Nova scaleConf) {
    Color foreground = null;
    String colorString =
        getPathEngine().getStringValue("/annotations[1]/labelrenderer[1]/@color", scaleConf, true);
    if(colorString != null && colorString.length() > 0) {
      foreground = getColor(colorString);
    }
    return foreground;
  }

  protected Color getAnnotationBackgroundColor(Nova scaleConf) {
    Color background = null;
    String backgroundString =
        getPathEngine().getStringValue("/annotations[1]/labelrenderer[1]/@background",
            scaleConf, true);
    if(backgroundString != null && backgroundString.length() > 0) {
      background = getColor(backgroundString);
    }
    return background;
  }

  protected Font getAnnotationFont(Nova scaleConf) {
    Font font = null;
    Nova fontNova =
    getPathEngine().getNovaValue("/annotations[1]/labelrenderer[1]/font[1]", scaleConf, true);
    if(fontNova != null) {
      font = getFont(fontNova);
    }
    return font;
  }

  protected double getAnnotationRotation(Nova scaleConf) {
    double rotation = 0d;
    String rotationString =
    getPathEngine().getStringValue("/annotations[1]/labelrenderer[1]/@rotation",
        scaleConf, true);
    if(rotationString != null && rotationString.length() > 0) {
      rotation = getDouble(rotationString);
    }
    return rotation;
  }

  protected Map getAnnotationMap(IlvScaleAnnotation[] annotations) {
    // Keyed by label text. When two annotations share a label, the later one wins.
    Map annotationMap = new HashMap();
    for (int i = 0; i < annotations.length; i++) {
      annotationMap.put(annotations[i].getLabel(), annotations[i]);
    }
    return annotationMap;
  }

  protected Map getAnnotationValuesMap(IlvScaleAnnotation[] annotations) {
    // Keyed by boxed numeric value, so a configured value must equal an existing value exactly to
    // match it.
    Map annotationMap = new HashMap();
    for (int i = 0; i < annotations.length; i++) {
      annotationMap.put(new Double(annotations[i].getValue()), annotations[i]);
    }
    return annotationMap;
  }

  protected IlvScaleAnnotation[] generateAdditionalAnnotations(IlvScale scale,
      IlvScaleAnnotation[] annotations, Nova scaleConf) {
    int annotationsCount = annotations.length;
    Map annotationMap = getAnnotationMap(annotations);
    Map annotationValueMap = getAnnotationValuesMap(annotations);
    List additionalAnnotations = getPathEngine().getNovaListValues("/annotations[1]/annotation",
    scaleConf);
    Iterator iterator = additionalAnnotations.iterator();
    IlvScaleAnnotation annotation = null;
    // count is the value given to the next entry that has no value attribute. It starts at the
    // last existing index. With 3 existing annotations it starts at 2: an entry without a value is
    // added at 2 and count becomes 3. A later explicit value of 5 moves count to 4, because count
    // rises by one per added annotation at or above it. A value of 1 leaves count unchanged.
    int count = annotationsCount - 1;
    while (iterator.hasNext()) {
      annotation = getAnnotation((Nova)iterator.next(), count, annotationMap, annotationValueMap);
      if(annotation != null) {
        scale.addAnnotation(annotation);
        if(annotation.getValue() >= count) {
          count++;
        }
      }
    }
    return scale.getAnnotations();
  }

  /**
   * annotationsCount is used as the value for entries without a value attribute. A null return
   * means nothing should be added.
   */
  protected IlvScaleAnnotation getAnnotation(Nova annotationDef, int annotationsCount,
      Map annotationMap, Map annotationValueMap) {
    IlvScaleAnnotation scaleAnnotation = null;
    String stringText = getNovaProperty(annotationDef, "text");
    double value = 0d;
    String stringValue = getNovaProperty(annotationDef, "value", false);
    String matchString = getNovaProperty(annotationDef, "match", false);
    // A "match" entry only relabels the existing annotation with that label. It returns null
    // whether or not a match was found, so it never adds an annotation.
    if(matchString != null) {
      scaleAnnotation = (IlvScaleAnnotation)annotationMap.get(matchString);
      if(scaleAnnotation != null) {
        scaleAnnotation.setLabel(stringText);
      }
      return null;
    }
    // With no value, the entry takes the running count. With an explicit value that equals an
    // existing annotation's value, that annotation is relabelled instead of a new one being added.
    if(stringValue == null) {
      value = (double)annotationsCount;
    }
    else {
      value = getDouble(stringValue);
      scaleAnnotation = (IlvScaleAnnotation)annotationValueMap.get(new Double(value));
      if(scaleAnnotation != null) {
        scaleAnnotation.setLabel(stringText);
        return null;
      }
    }
    scaleAnnotation = new IlvScaleAnnotation(value, stringText);
    return scaleAnnotation;
  }

  protected void setAnnotationProperties(Font font, Color color, Color background, IlvLabelRenderer renderer, double rotation) {
    // A null font, colour or background leaves the renderer's current setting. The rotation is
    // always set, so an unconfigured rotation resets it to 0.
    if(font != null) {
      renderer.setFont(font);
    }
    if(color != null) {
      renderer.setColor(color);
    }
    if(background != null) {
      renderer.setBackground(background);
    }
    renderer.setRotation(rotation);
  }
  
  protected void setBaseScaleProperties(Font font, Color color, Color background, IlvScale scale, double rotation) {
	    if(font != null){
	      scale.setLabelFont(font);
	    }
	    if(color != null) {
	      scale.setLabelColor(color);
	    }
		// The rotation is applied even when it is 0, unlike the optional font and colour.
		scale.setLabelRotation(rotation);
  }

  protected void setAxisStroke(IlvScale scale, Nova scaleConf) {
    // TODO: not implemented yet
  }

}
