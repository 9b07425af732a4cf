/*
 * Decodes second-format views, chosen when the first line exactly equals one of two fixed header
 * strings. A stream is parsed by one shared WAVEDataParser into a Nova and wrapped in a View,
 * while a file name goes straight to the View constructor. Each failure is logged and rethrown as
 * a ViewCorruptException with a fixed message, dropping the cause.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.InputStream;

class ViewFormat2 implements ViewDataFormat, ViewConstants {

	static WAVEDataParser _wdp = new WAVEDataParser();
	
	/**
	 * This is an exact, case-sensitive comparison, so a header with trailing spaces or extra text
	 * fails.
	 */
	public boolean checkFormat(String headerFormat) {
		return ("#View file for Wave:Format Version 2.0.0".equals(headerFormat)
				|| "#697378bf33707cb4782a79b7852a61ad876d82b77f396aad757e82b84d2a59b7857774bc336078ba867382b6333b41781d".equals(headerFormat));		
	}
	
	public View getView(InputStream formatInputStream) throws ViewCorruptException {

		
		try{					
			
			Nova view = null;				
			view = _wdp.parseInputStream(formatInputStream);
			
			// The stream is closed only after a successful parse; when parsing fails it stays open
			// for the caller.
			try{ 
				formatInputStream.close();
			}
			catch(Exception Ex) {}
			
			return new View(view);
			
		}
		catch (ParseException Pe){
			LogFile.println("Error parsing view file: " + Pe.getMessage());			
		}
		catch (Exception Ex) {
			LogFile.println("Error parsing view file");
		}		
		throw new ViewCorruptException("View file is corrupt");
	}
	
	public View getView(String fileName) throws ViewCorruptException {

			
		Utility.debug(11,"ViewFormat2: processing " + fileName + " .........starting.");
		View newView = null;

		try {
			newView = new View(fileName);
		}
		catch (Exception Ex) {
			LogFile.println("Error processing view file:" + fileName);
			throw new ViewCorruptException("View file is corrupt");
		}
		Utility.debug(11,"ViewFormat2: processing " + fileName + " .........done.");
		return newView;
	}

    public boolean isCurrentVersion() {
        return true;
    }

}
