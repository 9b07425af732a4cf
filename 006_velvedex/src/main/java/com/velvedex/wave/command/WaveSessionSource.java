/*
 * Each new Command copies every registered source's sessions into its pending list.
 */
package com.velvedex.wave.command;

import java.util.Collection;

public interface WaveSessionSource	
{
	public Collection getWaveSessionInterfaces();
	
	public void registerWithWaveSessionDepot();
}
