/*
 * Keeps objects in a Vector-backed order that callers can shift one step, move to either end, or
 * change by insertion and removal, notifying registered listeners after each change. Every data
 * method is synchronized. Events carry the affected object plus ADD, REMOVE or REORDER, and no
 * event object is built while no listener is registered.
 */
package com.velvedex.wave.abstractmap;

import java.util.Vector;

public class OrderedList {

	public static final int ADD = 100;
	public static final int REMOVE = 101;
	public static final int REORDER = 102;

	private static final int DEFAULT_GROWRATE = 20;
	private int _growrate;
	Vector _changeListeners = new Vector();
	Vector _data = new Vector();
	/**
	 * Set by addChangeListener and cleared once removeChangeListener empties the listener list;
	 * mutators check it before firing.
	 */
	boolean _listenersExist;

	public OrderedList() {}

	public OrderedList(int growrate) {}

	public synchronized int size() {
		return _data.size();
	}

	public synchronized void increment(Object o) {
		int n = _data.indexOf(o);
		Object tmp;

		// Swaps o with its successor, moving it one place toward the back: increment(a) on [a,b,c]
		// gives [b,a,c]; a last or absent element stays put, yet REORDER is still fired.
		if (n != -1) {
			if (n < _data.size() - 1) {
				tmp = _data.elementAt(n);
				_data.setElementAt(_data.elementAt(n + 1), n);
				_data.setElementAt(tmp, n + 1);
			}
		}
		if (_listenersExist) {
			fireChangeEvent(o, OrderedList.REORDER);
		}
	}

	public synchronized void decrement(Object o) {
		int n = getIndexOf(o);
		Object tmp;

		if (n != -1) {
			// Mirror of increment: swaps with the predecessor, so index 0 or an absent element
			// leaves the order unchanged.
			if (n >= 1) {
				tmp = _data.elementAt(n);
				_data.setElementAt(_data.elementAt(n - 1), n);
				_data.setElementAt(tmp, n - 1);
			}
		}
		if (_listenersExist) {
			fireChangeEvent(o, OrderedList.REORDER);
		}
	}

	public synchronized void moveToFront(Object o) {
		if (_data.removeElement(o)) {
			_data.insertElementAt(o, 0);
			if (_listenersExist) {
				fireChangeEvent(o, OrderedList.REORDER);
			}
		}
	}

	public synchronized void moveToBack(Object o) {
		if (_data.removeElement(o)) {
			_data.addElement(o);
			if (_listenersExist) {
				fireChangeEvent(o, OrderedList.REORDER);
			}
		}
	}

	public synchronized Object elementAt(int i) {
		return (_data.elementAt(i));
	}

	public synchronized void addElement(Object o) {
		_data.addElement(o);
		if (_listenersExist) {
			fireChangeEvent(o, OrderedList.ADD);
		}
	}

	public synchronized void addToFront(Object o) {
		_data.insertElementAt(o, 0);
		if (_listenersExist) {
			fireChangeEvent(o, OrderedList.ADD);
		}
	}

	public synchronized boolean removeElement(Object o) {
		boolean result = _data.removeElement(o);

		if (result) {
			if (_listenersExist) {
				fireChangeEvent(o, OrderedList.REMOVE);
			}
		}
		return result;
	}

	public synchronized void removeElementAt(int i) {
		// Fetching first means an out-of-range index throws before anything is removed or fired.
		Object o = elementAt(i);

		_data.removeElementAt(i);
		if (_listenersExist) {
			fireChangeEvent(o, OrderedList.REMOVE);
		}
	}

	public synchronized int getIndexOf(Object o) {
		return _data.indexOf(o);
	}

	public void addChangeListener(MVisualChangeListener listener) {
		_listenersExist = true;
		_changeListeners.addElement(listener);
	}

	public void removeChangeListener(MVisualChangeListener listener) {
		_changeListeners.removeElement(listener);
		if (_changeListeners.size() == 0) {
			_listenersExist = false;
		}
	}

	public void fireChangeEvent(Object source, int value) {
		MVisualChangeEvent e = new MVisualChangeEvent(source, value);
		MVisualChangeListener l;

		// Listeners are called newest first, on the caller's thread, while a synchronized mutator
		// still holds this list's lock.
		for (int i = _changeListeners.size() - 1; i >= 0; --i) {
			l = (MVisualChangeListener) _changeListeners.elementAt(i);
			l.MVStateChanged(e);
		}
	}
}
