/*
 * Keeps a fixed ring of DataHolder slots, all created empty at construction, and a current index
 * that increment moves forward, wrapping to 0. getNextDataHolder reads the slot after the current
 * one without moving the index. A caller can therefore fill the next slot and then call increment
 * to make it current. The default ring has 2 slots.
 */
package com.velvedex.wave.utility;

/**
 * Ring of DataHolders with a current and a next position.
 */
public class DataHolderStore {

	protected static final int DEFAULT_STEPS = 2;

	public DataHolderStore(int totalSteps) {
		setTotalSteps(totalSteps);
		initDataHolders();
	}

	protected void initDataHolders() {
			 DataHolder [] dataholders = new DataHolder[getTotalSteps()];
			 for (int i=0;i<getTotalSteps();i++) {
				dataholders[i] = new DataHolder();
			 }
			setDataHolders(dataholders);
	}

	protected int getTotalSteps() {
		return _totalSteps;
	}

	protected void setTotalSteps(int totalSteps) {
		// A count of zero or less is ignored and the old value stays; from the constructor that
		// old value is 0, which gives an empty array.
		if (totalSteps > 0 ) 
			_totalSteps = totalSteps;
	}

	public DataHolderStore() {
		this(DEFAULT_STEPS);
	}


	public int  getCurrentIndex() { return _currentIndex; }

	protected void setCurrentIndex( int currentIndex ) {
		this._currentIndex = currentIndex ;
	}

	protected int getLimitIndex() { return getTotalSteps()-1; }


	public void increment() {
		int incrementIndex = getNextIndex();
		setCurrentIndex( incrementIndex );
	}

	protected int getNextIndex() {
		
		int incrementIndex = getCurrentIndex() + 1;
		int nextIndex = 0;
		
		// With 2 steps the limit is 1, so an incremented index of 2 wraps and the index cycles 0,
		// 1, 0.
		if ( incrementIndex > getLimitIndex() )  
			nextIndex = 0;
		 else 
			nextIndex = incrementIndex;
		return nextIndex;	
	}

	public DataHolder getCurrentDataHolder() {
		return getDataHolders()[ getCurrentIndex() ];
	}

	public DataHolder getNextDataHolder() {
		return getDataHolders()[ getNextIndex() ];
	}


	/**
	 * Neither the index nor the step count changes here, so the current index must still fit the
	 * new array.
	 */
	public void setDataHolders(DataHolder[] dataHolders) {
		_dataHolders = dataHolders;
	}

	public DataHolder[] getDataHolders() { return _dataHolders; }

	protected int _totalSteps = 0;
	protected int  _currentIndex = 0;
	protected DataHolder[] _dataHolders = null;
}
