/*
 * Loads column display settings from the datasource into a list of NCWColumnVisual objects kept in
 * result order. resync empties the list, checks the datasource, runs the SQL from getSQLQuery and
 * turns each row into an entry through createColumnVisual and addColumnVisual. Subclasses can
 * replace the query or the row mapping by overriding those two methods. Any failure while querying
 * or reading rows is logged and rethrown as NCWDataSourceException.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWColumnVisuals
    extends NCWConfigElementContainer {
  //data will be stored in this
  protected List _columnVisuals = new ArrayList();

  //data extracted via this
  protected static String _sqlQuery
      = "select Colname,Title,DefWidth,"
      + "MaxWidth,TitleJustify,DataJustify from alerts.col_visuals;";

  public NCWColumnVisuals() {
    super();
  }

  protected void addColumnVisual(NCWColumnVisual cv) {
    // List.contains uses NCWColumnVisual's equals, so of two rows equal under it only the first is
    // kept.
    if (!_columnVisuals.contains(cv)) {
      _columnVisuals.add(cv);
    }
  }

  protected void removeColumnVisual(NCWColumnVisual cv) {
    _columnVisuals.remove(cv);
  }

  /**
   * Returns the live list, so callers see each later resync's clearing and refilling.
   */
  public List getColumnVisuals() {
    return _columnVisuals;
  }

  public synchronized void resync()
      throws NCWDataSourceException {

    Utility.monitor(1, "NCWColumnVisuals.resync() resynchronizing "
        + "Column Visuals.");

    // Clearing happens before the datasource check, so an aborted resync leaves the list empty
    // rather than keeping the previous entries.
    _columnVisuals.clear();

    NCWDataSource source = getDataSource();
    if (source == null || !source.isInAvailable()) {
      Utility.monitor(1, "NCWColumnVisuals resync aborted! "
          + "No available datasource assigned.");
      throw new NCWDataSourceException("No available datasource.");
    }

    NCWSimpleSQLQueryRequest gcq = new NCWSimpleSQLQueryRequest();

    try {
      gcq.setSQL(getSQLQuery());

      NCWSimpleSQLQueryResult rg = (NCWSimpleSQLQueryResult) getDataSource().doQuery(gcq);

      Utility.monitor(1, "NCWColumnVisuals.resync() processing results...");

      // An error after this point is logged and fails the resync, with the list partly filled.
      List vg = rg.getResultsList();
      Iterator i = vg.iterator();
      while (i.hasNext()) {
        Object row[] = (Object[]) i.next();
        NCWColumnVisual cv = createColumnVisual(row);
        addColumnVisual(cv);
      }

      Utility.monitor(1, "NCWColumnVisuals.resync() results processed!");

    }
    catch (NCWUnknownQueryTypeException uqte) {
      Utility.printStackTrace(uqte);
      throw new NCWDataSourceException("Failed to load column visuals.");
    }
    catch (IllegalArgumentException iae) {
      Utility.printStackTrace(iae);
      throw new NCWDataSourceException("Failed to load column visuals.");
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
      throw new NCWDataSourceException("Failed to load column visuals.");
    }
  }

  protected NCWColumnVisual createColumnVisual(Object row[]) {
    NCWColumnVisual cv = null;

    cv = new NCWColumnVisual();

    // A failed cast on either column is logged and the entry is still returned, carrying whatever
    // fields were set before the failure.
    try {
      cv.setField((String) row[0]);
      cv.setTitle((String) row[1]);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }

    return cv;
  }

  protected String getSQLQuery() {
    return _sqlQuery;
  }

}
