/*
 * Adapts Nova column and row data to a Swing ListModel, exposing column 0 of each row as a list
 * element. Nova remove, insert and change notifications are turned into ListDataEvents and sent to
 * each registered listener in registration order.
 */
package com.velvedex.wave.applets.ael.detail;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaChangeEvent;
import com.velvedex.ncoweb.nova.NovaJCDataSource;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JournalListModel extends NovaJCDataSource
	implements ListModel
{

	/**
	 * Registering the same listener twice makes it notified twice per event; each removal drops
	 * only one registration.
	 */
	protected Vector _listeners = new Vector();

	public JournalListModel() {
	}

	public JournalListModel(Nova columnData, Nova rowData) {
		super(columnData, rowData);
	}


	public void addListDataListener(ListDataListener l) {
		_listeners.add(l);
	}

	/**
	 * Only the item in column 0 is exposed; other columns of the row are not reachable through
	 * this model.
	 */
	public Object getElementAt(int index) {
		return this.getTableDataItem(index, 0);
	}

	public int getSize() {
		return this.getNumRows();
	}

	public void removeListDataListener(ListDataListener l) {
		_listeners.remove(l);
	}

	public void novaRemoveUpdate(NovaChangeEvent event) {
		// The interval covers just the affected row, e.g. row 3 gives index0 = index1 = 3.
		ListDataEvent lde = new ListDataEvent(
			event, ListDataEvent.INTERVAL_REMOVED, event.getRow(), event.getRow());
		for (int i = 0; i < _listeners.size(); i++) {
			ListDataListener l = (ListDataListener)_listeners.get(i);
			l.intervalRemoved(lde);
		}
	}

	public void novaInsertUpdate(NovaChangeEvent event) {
		ListDataEvent lde = new ListDataEvent(
			event, ListDataEvent.INTERVAL_ADDED, event.getRow(), event.getRow());
		for (int i = 0; i < _listeners.size(); i++) {
			ListDataListener l = (ListDataListener)_listeners.get(i);
			l.intervalAdded(lde);
		}
	}

    public void novaChangeUpdate(NovaChangeEvent event) {
        // Unlike inserts and removals, the interval runs from row 0 to the event's row, so a
        // change at row 4 marks rows 0 to 4.
        ListDataEvent lde = new ListDataEvent(event,
                                              ListDataEvent.CONTENTS_CHANGED,
                                              0, event.getRow());
        for (int i = 0; i < _listeners.size(); i++) {
            ListDataListener l = (ListDataListener)_listeners.get(i);
            l.contentsChanged(lde);
        }
    }
}
