/*
 * Keeps the locally cached view of one named entity from a data source: an ordered list of row
 * serials, the row objects keyed by serial, and a per-severity count summary. Callers hand in a
 * new serial list (optionally working out deletions), store rows, then call fireUpdate. fireUpdate
 * recomputes the severity summary from RowCacheManager, drops serials that have no known severity,
 * and reorders the row container to match the serial list. It then notifies listeners on the Swing
 * event thread and posts a status message. The status code gates this: most non-OK codes flush
 * everything, and during failback both flushing and serial replacement are suppressed. A second
 * set of "untopped" values holds the counts reported before a top-N limit cut the row set down.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWMSDataSourceStates;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Entity extends DataManager implements NCWMSDataSourceStates {

    final static public int SC_UNKNOWN = -1;
    final static public int SC_OK      = 0;
    final static public int SC_NO_SUCH_VIEW = 1;

    // internal states, below SC_OK
    final static public int SC_SERVER_FAILING_OVER = -8;
    /**
     * While this code is set, flushData returns early, setSerials keeps the old list, and
     * firePrepareToUpdate sends nothing.
     */
    final static public int SC_SERVER_FAILING_BACK = -9;

    protected List _serials;
    protected String _name;
    protected String _displayName;

    /**
     * A value of -1 means no data; flushData puts these back to -1.
     */
    protected int _maxSeverity = -1;
    protected int _minSeverity = -1;
    protected long _metric = -1;

    /**
     * These counts come from the last serial update; validateSummaryData clamps inserted and
     * changed to the pruned serial count.
     */
    protected int _numRowsInserted  = 0;
    protected int _numRowsDeleted   = 0;
    protected int _numRowsChanged   = 0;
    protected boolean _isModified   = false;
    protected long _total           = 0;

    /**
     * Maps an Integer severity to a Long count for each severity from 0 up to the current maximum,
     * as filled by validateSummaryData.
     */
    protected Hashtable _locallyCachedDistributionValues = null;
    protected String _view; // the view this entity is registered for
    /**
     * Wrapped in a synchronized map, so single put, get and remove calls on it are synchronized.
     */
    protected Map _rowMap; // Map<Serial, NovaRow>
    /**
     * After validateRowNovaSequence its children follow the order of _serials; it is null while no
     * row has been placed.
     */
    protected Nova _rowNova;
    protected List _changedSerials;
    protected int _statusCode = SC_OK;
    protected String _dataSourceName = null;
    /**
     * validateSummaryData resets this to 0 whenever it drops any serials.
     */
    protected Long _stateChange = null;

    protected boolean _topNSupported = false;
    protected int _topNLimit = -1;
    /**
     * Per-severity counts as reported before top-N trimming, indexed by severity; _unToppedTotal
     * holds their sum.
     */
    protected Integer [] _unToppedDistributionValues = null;
    protected long _unToppedTotal = 0;
    protected int _unToppedMaxSeverity = -1;
    protected int _unToppedMinSeverity = -1;

    /**
     * The view and serial list start null, so getTotal returns 0 until setSerials is called.
     */
    public Entity(String name, String dataSourceName) {
        this._name = name;
        _rowMap = Collections.synchronizedMap(new HashMap());
        _dataSourceName = dataSourceName;
        _stateChange = new Long(0);
    }

    public void setStateChange(Long val) {
        _stateChange = val;
    }

    public Long getStateChange() {
        return _stateChange;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;

    }

    public String getDisplayName() {
        return _displayName;

    }

    public int getNumRowsChanged() {
        return _numRowsChanged;

    }

    protected void setNumRowsChanged(int value) {
        _numRowsChanged = value;

    }

    public String getDataSourceName() {
        return _dataSourceName;

    }

    public int getNumRowsInserted() {
        return _numRowsInserted;

    }

    protected void setNumRowsInserted(int value) {
        _numRowsInserted = value;

    }

    public int getNumRowsDeleted() {
        return _numRowsDeleted;
    }

    protected void setNumRowsDeleted(int value) {
        _numRowsDeleted = value;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    /**
     * The code is stored before flushData runs, and flushData reads it back, so the failing-back
     * guard there sees the new value. SC_UNKNOWN, SC_NO_SUCH_VIEW and SC_SERVER_FAILING_OVER all
     * flush; the new state is then passed to the DataSourceManager singleton under this entity's
     * data source name.
     */
    public void setStatusCode(int code) {
        _statusCode = code;

        if((code != SC_OK) && (code != SC_SERVER_FAILING_BACK))
            this.flushData();

        DataSourceManager.getInstance().setDataSourceState(this.getDataSourceName(), code);

    }

    public void flushData() {
        if(getStatusCode() == SC_SERVER_FAILING_BACK)
            return;
        _maxSeverity = -1;
        _minSeverity = -1;
        _metric = -1;
        _total = 0;
        setNumRowsDeleted(0);
        setNumRowsInserted(0);
        setNumRowsChanged(0);

        // clear() empties the list object in place; until validateSummaryData swaps in its own
        // Vector, that is the same list the caller passed to setSerials.
        if(_serials != null)
            _serials.clear();

        if(_locallyCachedDistributionValues != null) {
            _locallyCachedDistributionValues.clear();

        }
        if(_rowMap != null)
            _rowMap.clear();
        this._rowNova = null;
        _topNSupported = false;
        _topNLimit = -1;
        _unToppedDistributionValues = null;
        _unToppedTotal = 0;

    }

    public void setView(String view) {
        this._view = view;

    }

    public String getView() {
        return this._view;

    }

    public String getName() {
        return this._name;
    }

    public int getMaxSeverity() {
        return _maxSeverity;
    }

    public int getMinSeverity() {
        return _minSeverity;
    }

    public void setMetric(long metric) {
        this._metric = metric;
    }

    public long getMetric() {
        return _metric;
    }

    /**
     * Worked example: old serials [1,2,3] and new serials [2,3,4] give deleted serials [1]. The
     * new list is installed before the deletions are applied, and setDeletedSerials then removes
     * the rows of serial 1 from the map and the container. newSerials must be non-null whenever an
     * old list exists, because contains is called on it.
     */
    void setSerials(List newSerials, boolean calculateDeletions) {
        if(calculateDeletions) {
            List oldSerials = _serials;
            List deletedSerials = new ArrayList();
            if(oldSerials != null) {
                Iterator i = oldSerials.iterator();
                while(i.hasNext()) {
                    Object next = i.next();
                    if(!newSerials.contains(next))
                        deletedSerials.add(next);
                }
            }

            // now set the serials
            setSerials(newSerials);

            // and now the deleted serials
            setDeletedSerials(deletedSerials);

        } else {

            setSerials(newSerials);

        }

    }

    /**
     * Example: old [1,2,3] and new [2,3,4] give 1 inserted and 1 deleted. With no old list, every
     * new serial counts as inserted. A null new list leaves both counts at 0 and clears the
     * reference. Entries are cast to Integer, so both lists must hold Integers.
     */
    protected void setSerials(List newSerials) {
        setNumRowsInserted(0);
        setNumRowsDeleted(0);

        // first calculate some stats.
        if((this._serials != null) && (newSerials != null)) {

            int numInserted = 0;
            for(int i = 0; i < newSerials.size(); i++) {
                Integer val = (Integer)newSerials.get(i);
                if(!this._serials.contains(val))
                    numInserted++;

            }

            int numDeleted = 0;
            for(int i = 0; i < this._serials.size(); i++) {
                Integer val = (Integer)this._serials.get(i);
                if(!newSerials.contains(val))
                    numDeleted++;

            }

            setNumRowsInserted(numInserted);
            setNumRowsDeleted(numDeleted);

        } else
        if(newSerials != null) {
            setNumRowsInserted(newSerials.size());

        }

        // During failback the insert and delete counts above are still updated, but the old list
        // is kept.
        if(this.getStatusCode() != SC_SERVER_FAILING_BACK)
            _serials = newSerials;

    }

    /**
     * @param serials List of changed serials
     */
    public void setChangedSerials(List serials) {
        // A null list leaves the changed count at 0.
        setNumRowsChanged(0);
        _changedSerials = serials;
        if(_changedSerials != null)
            setNumRowsChanged(_changedSerials.size());

    }

    public void setDeletedSerials(List serials) {
        if(serials == null)
            return;

        for(int i = 0; i < serials.size(); i++) {
            Integer serial = (Integer)serials.get(i);
            // Each serial is removed from the map even when it has no row, and any failure while
            // removing it from the container is silently ignored.
            Nova row = (Nova)_rowMap.get(serial);

            if(row != null) {
                if(this._rowNova != null)
                    try {
                        _rowNova.removeNova(row);
                    } catch(Exception e) {
                    }

            }
            _rowMap.remove(serial);
            // Dropping the container once it is empty lets validateRowNovaSequence start a fresh
            // one.
            if((this._rowNova != null) && (this._rowNova.getNovaCount() == 0))
                this._rowNova = null;

        }

    }

    public void storeRow(Integer serial, Nova rowData) {
        // A row is kept only if its "datasource" property equals this entity's data source name; a
        // row without that property fails the equals check and is rejected. If reading the
        // property throws, the trace is printed and the row is still stored.
        if((serial == null) || (rowData == null)) {
            return;
        }

        if(rowData != null) {
            try {
                String dataSourceName = (String)rowData.getProperty("datasource");

                if(!this._dataSourceName.equals(dataSourceName)) {
                    System.out.println("entity.storeRow() this row not valid in this entity!"
                                       + rowData.toString());
                    return;
                }

            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        _rowMap.put(serial, rowData);

    }

    public Nova getRowNova() {
        return _rowNova;

    }

    /**
     * Rebuilds the row container so its slots follow the order of the serial list. Existing slots
     * are overwritten and new ones appended; a serial with no stored row has its slot removed.
     */
    public void validateRowNovaSequence() {
        // With no serial list, all cached rows are discarded.
        if(_serials == null) {
            _rowMap.clear();
            _rowNova = null;

            return;
        }

        // pos is the next container slot to fill. Example: serials [5,7,9] with no row for 7 and
        // the container holding [a,b,c]. Serial 5 sets slot 0 to r5, giving pos 1. Serial 7
        // removes slot 1 (b), leaving [r5,c] with pos still 1. Serial 9 overwrites slot 1, giving
        // [r5,r9] and pos 2.
        int pos = 0;
        for(int i = 0; i < _serials.size(); i++) {
            Integer serial = (Integer)_serials.get(i);
            Nova row = (Nova)_rowMap.get(serial);

            if(row == null) {
                Object[] args = { serial };

                Utility.appletDebug(2, "D0103", DebugMessages.D0103, args);
                try {
                    // This runs even when the container is still null or shorter than pos; the
                    // resulting exception is only printed and the loop goes on.
                    _rowNova.removeNovaAt(pos);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {

                if(_rowNova == null)
                    _rowNova = new Nova("rows");

                try {

                    if(_rowNova.getNovaCount() > pos)
                        _rowNova.setNovaAt(pos, row);
                    else
                        _rowNova.addNova(row);
                    // pos advances only after a successful write; if the write fails, W0020 is
                    // logged and the slot is reused by the next serial.
                    pos++;

                } catch(Exception e) {
                    Object[] args = { e.getMessage() };

                    WarningMessages.println("W0020", WarningMessages.W0020, args);

                }

            }

        }
        // Slots past the last filled position belong to serials that are no longer listed, so they
        // are trimmed here.
        if(_rowNova != null) {
            try {
                while(_rowNova.getNovaCount() > pos)
                    _rowNova.removeNovaAt(pos);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void clearSeverities() {
        if(_locallyCachedDistributionValues != null) {
            _locallyCachedDistributionValues.clear();

        }
    }

    /**
     * Returns false when no serial list has been set.
     */
    boolean containsSerial(Integer serial) {
        if(_serials != null)
            return _serials.contains(serial);

        return false;
    }

    /**
     * Counts the current serial list rather than reading _total.
     */
    public long getTotal() {
        if(_serials != null)
            return this._serials.size();

        return 0;

    }

    protected void setSeverity(int value, long count) {
        if(_locallyCachedDistributionValues == null) {
            _locallyCachedDistributionValues = new Hashtable();
        }

        _locallyCachedDistributionValues.put(new Integer(value), new Long(count));

    }

    public Hashtable getDistributionValues() {
        return _locallyCachedDistributionValues;

    }

    /**
     * Returns 0 rather than null for a severity with no entry, or when no distribution exists yet.
     */
    public Long getSeverityTally(int value) {
        Long result = null;

        if(_locallyCachedDistributionValues != null) {
            result = (Long)_locallyCachedDistributionValues.get(new Integer(value));

        }

        if(result == null)
            result = new Long(0);

        return result;
    }

    /**
     * _dataListeners is inherited from DataManager; a null vector counts as no listeners.
     */
    public int getNumListeners() {
        if(_dataListeners != null)
            return _dataListeners.size();

        return 0;
    }

    public void setModified(boolean val) {

        this._isModified = val;

    }

    public boolean isModified() {

        return this._isModified;
    }

    /**
     * Revalidates the locally stored serials and rows, then fires the update
     * to the registered DataListeners via fireUpdateEvent.
     */
    public void fireUpdate() {
        // The summary runs first because it prunes serials with no known severity, so the row
        // container is rebuilt from the pruned list. setModified(false) runs at once, even though
        // the listeners are only called later on the event thread.
        validateSummaryData();
        validateRowNovaSequence();

        fireUpdateEvent(new DataEvent(this, DataEvent.DATA_UPDATE));

        setModified(false);
    }

    protected void validateSummaryData() {
        this.clearSeverities();
        int maxSeverity = -1;
        int minSeverity = -1;
        long metricValue = -1;

        if(_serials == null) {
            _maxSeverity = -1;
            _minSeverity = -1;
            // With no serial list the metric becomes 0 here, whereas flushData sets it to -1.
            _metric = 0;
            return;
        }

        Vector validatedSerials = new Vector();
        RowCacheManager rowCacheManager = RowCacheManager.getInstance();

        Hashtable summaryTable = new Hashtable();
        for(int i = 0; i < _serials.size(); i++) {
            int severity = rowCacheManager.getRowSeverity(_dataSourceName, (Integer)_serials.get(i));

            // A severity of -1 means the row cache does not know this serial, so the serial is
            // left out of the validated list and logged.
            if(severity != -1) {
                validatedSerials.add(_serials.get(i));
                // The minimum and maximum only need checking the first time a severity is seen,
                // since repeats cannot change either one. Example: severities [3,1,3,-1] give the
                // table {3:2, 1:1}, a max of 3 and a min of 1; the serial with -1 is dropped.
                if(!summaryTable.containsKey(new Integer(severity))) {
                    summaryTable.put(new Integer(severity), new Long(1));
                    if(severity > maxSeverity)
                        maxSeverity = severity;
                    if((severity < minSeverity)
                        || (minSeverity == -1)) {
                        minSeverity = severity;
                    }
                } else {
                    Long currentTally = (Long)summaryTable.get(new Integer(severity));
                    Long newTally = new Long(currentTally.longValue() + 1);
                    summaryTable.put(new Integer(severity), newTally);

                }

            } else {

                Object[] args = { this._serials.get(i) };
                Utility.appletDebug(2, "D0101", DebugMessages.D0101, args);

            }

        }

        int dereferencedSerials = this._serials.size() - validatedSerials.size();

        // In that example one serial was dereferenced, so D0102 is logged and the state change is
        // reset to 0.
        if(dereferencedSerials != 0) {

            Object[] args = { new Integer(dereferencedSerials) };
            Utility.appletDebug(1, "D0102", DebugMessages.D0102, args);

            setStateChange(new Long(0));
        }

        this._serials = validatedSerials;
        this._maxSeverity = maxSeverity;
        this._minSeverity = minSeverity;

        // Fills every severity from 0 to the maximum, using 0 for gaps. The example gives 0→0,
        // 1→1, 2→0, 3→2. If no serial survived, the distribution stays cleared from
        // clearSeverities above.
        if(this._serials.size() > 0) {
            for(int i = 0; i < (maxSeverity + 1); i++) {
                Long count = (Long)summaryTable.get(new Integer(i));

                if(count == null)
                    count = new Long(0);

                this.setSeverity(i, count);
            }

        }

        // The counts from setSerials and setChangedSerials may include serials pruned above, so
        // they are capped at the surviving count.
        if(getNumRowsChanged() > this._serials.size())
            setNumRowsChanged(this._serials.size());
        if(getNumRowsInserted() > this._serials.size())
            setNumRowsInserted(this._serials.size());

    }

    /**
     * The listener vector reference is captured when this is called, but the loop runs later on
     * the Swing event thread. The status message is posted only after every listener has been
     * called.
     */
    protected void fireUpdateEvent(DataEvent d) {
        // notify all clients that the data has been updated
        final DataEvent de = d;

        final Vector dataListeners = this._dataListeners;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for(int i = 0; i < dataListeners.size(); i++) {
                    DataListener listener = (DataListener)dataListeners.get(i);

                    listener.dataEventPerformed(de);

                }

                fireUpdateMessage();

            }

        });

    }

    /**
     * Only SC_OK, SC_UNKNOWN and SC_NO_SUCH_VIEW produce a message; the failover and failback
     * codes post nothing. For SC_OK, inserted, changed and deleted are passed to I0028 in that
     * order, for example 1, 0, 1.
     */
    public void fireUpdateMessage() {

        String msg = null;

        if(this._statusCode == Entity.SC_OK) {
            Object[] args = { new Integer(this.getNumRowsInserted()),
				  new Integer(this.getNumRowsChanged()),
                                  new Integer(this.getNumRowsDeleted()) };
            msg = MessageFormat.format(InfoMessages.I0028, args);
        } else
        if(this._statusCode == Entity.SC_UNKNOWN) {

            msg = WarningMessages.W0025;

        } else
        if(this._statusCode == Entity.SC_NO_SUCH_VIEW) {
            msg = WarningMessages.W0026;

        }

        if(msg != null) {
            super.fireMessageEvent(msg);
        }

    }

    /**
     * Unlike fireUpdateEvent, this reads the _dataListeners field when the runnable runs and skips
     * null entries. Nothing is sent during failback.
     */
    public void firePrepareToUpdate() {
        if((_dataListeners != null) && (getStatusCode() != SC_SERVER_FAILING_BACK)) {

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    DataEvent de = new DataEvent(Entity.this, DataEvent.PREPARING_FOR_DATA_UPDATE);
                    for(int i = 0; i < _dataListeners.size(); i++) {
                        DataListener listener = (DataListener)_dataListeners.get(i);
                        if(listener != null) {
                            listener.dataEventPerformed(de);
                        }

                    }

                }

            });

        }
    }

    /**
     * Sums the reported counts; for example [2,0,5] gives an untopped total of 7. dists and its
     * entries must be non-null.
     */
    public void setUnToppedDistributionValues(Integer[] dists) {
        _unToppedDistributionValues = dists;
        _unToppedTotal = 0;
        for(int i = 0; i < dists.length; i++)
            _unToppedTotal += dists[i].intValue();
    }

    /**
     * Builds counts for severities 0 to the untopped maximum, so a maximum of -1 yields an empty
     * table. On any exception the trace is printed and the local distribution table is returned
     * instead, which may be null.
     */
    public Hashtable getUnToppedDistributionValues() {
        Hashtable table = new Hashtable();
        try {
            for(int i = 0; i < (getUnToppedMaxSeverity() + 1); i++) {
                Integer severity = new Integer(i);
                table.put(severity, getUnToppedSeverityTally(severity));

            }
        } catch(Exception e) {
            e.printStackTrace();
            table = getDistributionValues();
        }

        return table;
    }

    /**
     * Returns whichever is larger, the local serial count or the reported untopped total, so the
     * result is never below what is held locally.
     */
    public long getUnToppedTotal() {
                long localTotal = getTotal();
                if(localTotal > _unToppedTotal)
                    return localTotal;
                else
                    return _unToppedTotal;
    }

    public void setTopNLimit(int max) {
        _topNLimit = max;

    }

    public int getTopNLimit() {
        return _topNLimit;
    }

    public void setTopNSupported(boolean val) {
        _topNSupported = val;

    }

    public boolean isTopNSupported() {
        return _topNSupported;

    }

    /**
     * Without top-N support this is just the local tally. With it, the reported count for that
     * severity is used but raised to the local tally if that is larger; for example, a reported 5
     * and a local 6 give 6. It falls back to the local tally when the array is missing or too
     * short for the index.
     */
    public Long getUnToppedSeverityTally(int value) {
        Long result = null;

        if(!isTopNSupported())
            result = getSeverityTally(value);
        else
        if((_unToppedDistributionValues != null) && (_unToppedDistributionValues.length > value)) {
            result = new Long(_unToppedDistributionValues[value].toString());
            Long sevTally = getSeverityTally(value);
            if(result.longValue() < sevTally.longValue())
                result = sevTally;

        }

        if(result == null)
            result = getSeverityTally(value);

        return result;

    }

    /**
     * The stored untopped maximum is only used when top-N is supported; otherwise the local
     * maximum is returned.
     */
    public int getUnToppedMaxSeverity() {
        int result = this._unToppedMaxSeverity;

        if(!isTopNSupported())
            result = getMaxSeverity();

        return result;

    }

    public void setUnToppedMaxSeverity(int max) {
        this._unToppedMaxSeverity = max;

    }

    /**
     * Like the maximum, the stored untopped minimum only applies when top-N is supported.
     */
    public int getUnToppedMinSeverity() {
        int result = this._unToppedMinSeverity;

        if(!isTopNSupported())
            result = getMinSeverity();

        return result;

    }

    public void setUnToppedMinSeverity(int min) {
        this._unToppedMinSeverity = min;

    }

    /**
     * Example: limit 100, local total 100, reported 250 gives true. If the local total were 250 or
     * more, the result would be false. A limit of 0 or below always gives false.
     */
    public boolean isTopped() {
        long unToppedTotal = getUnToppedTotal();

        if(isTopNSupported() && (unToppedTotal > getTotal()) && (unToppedTotal > this.getTopNLimit()) &&
                (this.getTopNLimit() > 0))
            return true;
        else
            return false;

    }

}
