package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.ConcurrentHashMap;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NCWColors
    extends NCWConfigElementContainer
    implements NCWResyncable {

  //local storage of resulting colors

  /**
   * Will be a map of colours.
   * Keys are instances of Integer (the severity numic).
   * Values are instances of type NCWColor.
   */
  protected Map _colors = new ConcurrentHashMap();

  //how the data is obtained.

  /**
   * The query against the datasource from which we should get our
   * list of colors.
   */
  protected static String _sqlQuery
      = "select Severity,UnackedRed,UnackedGreen,"
      + "UnackedBlue,AckedRed,AckedGreen,AckedBlue from alerts.colors;";

  public NCWColors() {
  }

  protected void addColor(NCWColor aColor) {
    // Keyed by severity, so a second color for the same severity replaces the first.
    _colors.put(new Integer(aColor.getNumericValue()), aColor);
  }

  protected void removeColor(NCWColor aColor) {
    _colors.remove(new Integer(aColor.getNumericValue()));
  }

  public Map getColors() {
    return _colors;
  }

  public NCWColor getMaxSeverityColor()
      throws NCWDataSourceConfigException {
    // Starting at Integer.MIN_VALUE lets any severity, even a negative one, win the first
    // comparison; an empty map returns null rather than throwing.
    int maxSev = Integer.MIN_VALUE;
    NCWColor maxSC = null;

    Set ks = _colors.keySet();
    Iterator i = ks.iterator();
    while (i.hasNext()) {
      Integer k = (Integer) i.next();

      if (k.intValue() > maxSev) {
        maxSev = k.intValue();
        maxSC = (NCWColor) _colors.get(k);
      }
    }

    return maxSC;
  }

  /**
   * Throws rather than returning null, so callers always get a color or an exception for an
   * unknown severity.
   */
  public NCWColor getColor(int severity)
      throws NCWDataSourceConfigException {

    NCWColor color = (NCWColor) _colors.get(new Integer(severity));

    if (color == null) {
      throw new NCWDataSourceConfigException("NCWColor.getColor() no color "
          + "for severity "
          + severity);
    }
    return color;
  }

  /**
   * The availability check comes before the clear, so a missing datasource leaves the previous
   * colors in place.
   */
  public synchronized void resync()
      throws NCWDataSourceException {

    Utility.monitor(1, "NCWColors.resync() resynchronizing colors.");

    NCWDataSource source = getDataSource();
    if (source == null || !source.isInAvailable()) {
      Utility.monitor(1, "NCWColors resync aborted! "
          + "No available datasource assigned.");
      throw new NCWDataSourceException("No available datasource.");
    }

    //get the list of colors from the datasource.
    NCWSimpleSQLQueryRequest gcq = new NCWSimpleSQLQueryRequest();

    try {
      gcq.setSQL(getSQLQuery());

      NCWSimpleSQLQueryResult rg = (NCWSimpleSQLQueryResult) getDataSource().doQuery(gcq);

      Utility.monitor(1, "NCWColors.resync() processing results...");

      List vg = rg.getResultsList();
      // The map is cleared only once the query has answered, so a failed query keeps the
      // colours already loaded.
      _colors.clear();
      Iterator i = vg.iterator();
      while (i.hasNext()) {
        // Each row is expected as an Object array in the column order of the query above.
        Object row[] = (Object[]) i.next();
        NCWColor color = createColor(row);
        addColor(color);
      }

      Utility.monitor(1, "NCWColors.resync() results processed!");

    }
    catch (IllegalArgumentException iae) {
      Utility.printStackTrace(iae);
    }
    catch (NCWUnknownQueryTypeException uqte) {
      Utility.printStackTrace(uqte);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
  }

  /**
   * Returns the NCWColor representation of the passed in data row. Assumes
   * data row has been justified by the calling routine to fit the following
   * pattern:
   * <p/>
   * <br> row[0]  = severity
   * <br> row[1]  = unacknowledged RED color
   * <br> row[2]  = unacknowledged GREEN color
   * <br> row[3]  = unacknowledged BLUE color
   * <br> row[4]  = acknowledged RED color
   * <br> row[5]  = acknowledged GREEN color
   * <br> row[6]  = acknowledged BLUE color
   * </p>
   * <br> Must be overridden if subclass intends to get data from datasource
   * using different datasource support objects and therefor has to justify
   * data itself.
   */
  protected NCWColor createColor(Object row[]) {
    // java.awt.Color rejects channel values outside 0 to 255 with IllegalArgumentException, which
    // the catch below swallows.
    Integer SEVERITY, UNACKED_RED, UNACKED_GREEN, UNACKED_BLUE, ACKED_RED,
        ACKED_GREEN,
        ACKED_BLUE;

    NCWColor aColor = new NCWColor();

    try {
      SEVERITY = (Integer) row[0];
      UNACKED_RED = (Integer) row[1];
      UNACKED_GREEN = (Integer) row[2];
      UNACKED_BLUE = (Integer) row[3];
      ACKED_RED = (Integer) row[4];
      ACKED_GREEN = (Integer) row[5];
      ACKED_BLUE = (Integer) row[6];

      Color unackedC = new Color(UNACKED_RED.intValue(),
          UNACKED_GREEN.intValue(),
          UNACKED_BLUE.intValue());

      Color ackedC = new Color(ACKED_RED.intValue(),
          ACKED_GREEN.intValue(),
          ACKED_BLUE.intValue());

      // If any cast or Color construction fails, the NCWColor is still returned with whatever was
      // set before the failure, and gets added under that numeric value.
      aColor.setAcknowledgedColor(ackedC);
      aColor.setUnacknowledgedColor(unackedC);
      aColor.setNumericValue(SEVERITY.intValue());
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }

    return aColor;
  }

  /**
   * Subclasses may override this to query another table, but the rows must still match the layout
   * createColor expects.
   */
  protected String getSQLQuery() {
    return _sqlQuery;
  }

}
