/*
 * Contract for view decoders: checkFormat tests a view file's first line, then the matching
 * decoder builds the View from a stream or file name.
 */
package com.velvedex.wave.view;

import java.io.InputStream;

/**
 * Interface for view data format classes.
 */
interface ViewDataFormat {
	
	public boolean		checkFormat(String headerFormat);	
	public View			getView(InputStream formatInputStream) throws ViewCorruptException;
	public View			getView(String fileName) throws ViewCorruptException;
	public boolean		isCurrentVersion();
	
}
