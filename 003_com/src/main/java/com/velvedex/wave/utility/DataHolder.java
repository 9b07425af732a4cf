/*
 * Holds one display state: a distribution array, a maximum and minimum severity, a metric and a
 * flash value. copy takes the scalar fields and a fresh copy of the source's array, so later
 * changes to the source's array do not reach this holder. It needs the source's distribution to be
 * non-null, and copying a holder onto itself does nothing.
 */
package com.velvedex.wave.utility;

/**
 * Data for a probe or meta-alarm that needs to be displayed.
 */
public class DataHolder {

	/**
	 * Stores the reference itself, so later edits to the caller's array show through here.
	 */
	public void setDistribution(int[] _dist) { _distribution = _dist; }
	public int[] getDistribution() { return _distribution; }
	
	public int getMaxSeverity() {return _maxSeverity; }
	public void setMaxSeverity(int maxSeverity) {_maxSeverity = maxSeverity;}
	
	
	public int getMinSeverity() {return _minSeverity; }
	public void setMinSeverity(int minSeverity) {_minSeverity = minSeverity;}
	
	
	public int getMetric() {return _metric; }
	public void setMetric(int metric) {_metric = metric;}
	
	public void setFlash(int flash) {_flash = flash;}
	public int getFlash() {return _flash;}
	
	public void copy(DataHolder dataHolder) {
		
		if ( dataHolder == this )
			return;
			
		this._maxSeverity = dataHolder._maxSeverity; 
		this._minSeverity = dataHolder._minSeverity; 
		this._metric =  dataHolder._metric; 
		this._flash = dataHolder._flash;
		this._distribution = new int [ dataHolder._distribution.length ];
		for (int i=0;i < dataHolder._distribution.length;i++) 
			this._distribution[i] = dataHolder._distribution[i];
	}	
		
	protected int[] _distribution = null;
	protected int _maxSeverity,_minSeverity,_metric;
	protected int _flash = 0;
}
