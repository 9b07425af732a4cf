package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncw.datasource.NCWMSDataSourceStates;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DataSourceManager implements NCWMSDataSourceStates {

	/** Sets a datasource's state back to normal. */
	class ResetTask extends TimerTask {
		String _dataSourceName;

		ResetTask(String dataSourceName) {
			this._dataSourceName = dataSourceName;}

		public void run() {
			setDataSourceState(_dataSourceName, 0);
			cancel();
		}
	}

	/** The time (in seconds) to wait before setting an error state back to normal. */
	int RESET_TIME = 120;

	protected static DataSourceManager _INSTANCE = null;

	protected Map _dataSources = null;

	/** NOT MEANT TO BE INSTANTIATED DIRECTLY */
	protected DataSourceManager() {
		_dataSources = Collections.synchronizedMap(new HashMap());
	}

	/** Get the singleton instance of this DataSourceManager. */
	public static DataSourceManager getInstance() {
		if (_INSTANCE == null)
			_INSTANCE = new DataSourceManager();
		return _INSTANCE;
	}

	/** Sets the time (in seconds) to wait before setting an error back to normal. */
	public void setResetTime(int time) {
		RESET_TIME = time;
	}

	/** Returns the reachable state of a named DataSource. */
	public int getDataSourceState(String dataSourceName) {
		int state = 0;
		Integer val = (Integer) _dataSources.get(dataSourceName);
		if (val != null)
			state = val.intValue();

		return state;
	}

	/** Sets the reachable state of a named DataSource and returns its previous state. */
	public int setDataSourceState(String dataSourceName, int state) {
		Integer oldState = (Integer) _dataSources.put(dataSourceName, new Integer(state));
		int previousState = 0;
		if (oldState != null) {
			previousState = oldState.intValue();
		}

		// Entering the error state schedules a reset to normal.
		if (state == -9) {
			if (previousState != -9) {
				Timer timer = new Timer();
				ResetTask task = new ResetTask(dataSourceName);
				timer.schedule(task, RESET_TIME * 1000);
			}
		}

		return previousState;
	}
}
