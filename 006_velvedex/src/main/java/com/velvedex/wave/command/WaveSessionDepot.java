package com.velvedex.wave.command;

import java.util.Vector;

/**
 * WaveSessionDepot contains a list of all the WaveSessionSources
 * that must be notified about an incoming command.
 * 
 **/
public class WaveSessionDepot
{
	private static WaveSessionDepot _instance = new WaveSessionDepot();
	private Vector _waveSessionSources = null;

	private WaveSessionDepot()
	{
		_waveSessionSources = new Vector();
	}

	public static WaveSessionDepot getInstance()
	{
		return _instance;
	}

	public void addWaveSessionSource(final WaveSessionSource wss)
	{
		_waveSessionSources.add(wss);
	}

	public Vector getAllWaveSessionSources()
	{
		// Returns the live Vector, not a copy, so callers see later additions and removals.
		return _waveSessionSources;
	}

	public void remove(final WaveSessionSource wss)
	{
		_waveSessionSources.remove(wss);
	}

}
