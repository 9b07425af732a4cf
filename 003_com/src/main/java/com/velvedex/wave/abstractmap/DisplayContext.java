package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Image;
import java.util.Locale;

/**
 * Given the context of what kind of object we're trying to draw, and how many
 * and which attribute(s) and value(s) we're dealing with, this object computes
 * and keeps track of how things should be drawn.
 *
 */
public interface DisplayContext
{
  

/***************************************************************************
 * Computes the color to be used for a given severity and data source
 * combination.
 *
 * @param severity
 *          The severity to get the color of.
 * @param fpatype
 *          The data source of the given object for which the color is needed.
 * @return An awt.Color object representing the correct color.
 */
public Color getColor(int severity, String fpatype);


     /**
       * This method returns the actual color value to use when flashing occurs.
       *
       */
public Color getFlashOnColor(int severity, String descriptor);
  
  /*
   * Returns a string representation of an integer severity, in the context of
   * the sort of information it describes.
   *
   * @param severity
   *          The severity to get the string representation of.
   * @param ftype
   *          The sort of data that the given object holds information about.
   * @return A String representing the severity.
   */
  public String getSeverityConversion(int severity, String ftype);

  /*
   * Causes the DisplayContext to request an image.
   *
   * @param url
   *          the path to the image requested.
   */
  public void imageRequest(String url);

  /*
   * Retrieves a cached image.
   *
   * @param url
   *          The path of the image in the cache
   * @return The cached image. If no such image is cache, returns <tt>null</tt>.
   */
  public Image getCacheImage(String url);

  /*
   * Returns the label, if any, for the attribute description given.
   *
   * @param description
   *          the description of the attribute to retrieve the text label for.
   * @return the label assigned for the given attribute. A null is returned if
   *         no label has been assigned for the attribute.
   */
  public String getEntityMetricLabel(String description);

  /*
   * Returns the label, if any, for the entity name given.
   *
   * @param name
   *          the name of the entity to retrieve the text label for.
   * @return the label assigned for the given attribute. A null is returned if
   *         no label has been assigned for the entity.
   */
  public String getEntityLabel(String name);

  /*
   * Returns the Locale for this scenegraph. If the locale has not been
   * specified then this method should return <tt>null</tt>.
   *
   * @return The locale to use otherwise this method should return <tt>null</tt>.
   */
  public Locale getLocale();

} // interface DisplayContext
