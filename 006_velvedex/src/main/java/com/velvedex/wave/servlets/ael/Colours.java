/*
 * Sends the client the severity colour mappings of every data source as one serialized Nova.
 * processRequest builds a transaction nova holding an operation of type colours. For each source
 * whose isInAvailable returns true, writeColorNovas adds a datasourcecolors child with one entry
 * per configured colour. getColorNova turns each colour into its numeric severity value and the
 * red, green and blue parts of its acknowledged and unacknowledged colours. doGet then writes the
 * finished tree to the response as a Java object.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet to supply colour infomation to the thin client.
 * (uses Nova encoding of NCWColor)
 */
public class Colours extends AelServlet{ 
        
    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    public void doGet( HttpServletRequest req, HttpServletResponse resp )
	throws IOException {
	
        // The whole Nova tree is built before the output stream is opened, so a failing source
        // only leaves out its own part of the reply.
        Nova transaction = processRequest();
			
	try { 
	    OutputStream os = resp.getOutputStream();
	    if (os == null) {
		Utility.debug(0, "Colours.doGet() outputstream is null!");                   return;
	    }
	    // Errors from here on are logged and not reported to the client.
	    ObjectOutputStream obos = new ObjectOutputStream(os);   
	    obos.writeObject(transaction);
	    obos.flush();
	    obos.close();
	} catch (IllegalStateException e) {
	    if(Utility.debug())
		e.printStackTrace();
	    Utility.debug(1,"Colours.doGet() caught IllegalStateException "+e.getMessage());
	}
	catch (Throwable t) {
	  if(Utility.debug())
	      t.printStackTrace();
	  Utility.debug(1,"Colours.doGet() caught Throwable "+t.getMessage());
	  }	}

    private Nova processRequest() throws IOException {
	Nova transaction = new Nova("transaction");
	Nova operation = new Nova("operation");
	operation.setProperty("type", "colours");

	transaction.addNova(operation);
	Map dataSources = NCWDataSourceFactory.getInstance().getDataSources();
	Collection values = dataSources.values();
	Iterator i = values.iterator();
	// An exception from one source, such as a config that is not an NCWOSConfig, is logged and the
	// loop moves on to the next source.
	while(i.hasNext()) {
	    try { 
		NCWDataSource dataSource = (NCWDataSource) i.next();
		if (dataSource.isInAvailable()) {
		    writeColorNovas(dataSource, operation);
		}
	    }
	    catch (Exception ex) {
		if(Utility.debug()) {
		    ex.printStackTrace();
		}
		LogFile.println("Colors.processRequest() caught exception "+ex.getMessage());
	    }
	}
	return transaction;
    }

    private void writeColorNovas(NCWDataSource dataSource, Nova parent) {
	NCWColors colors = ((NCWOSConfig)dataSource.getDataSourceConfig()).getColors();
	Map colorVals = colors.getColors();
	// A source with no colour mappings contributes no datasourcecolors nova at all.
	if (colorVals.size() == 0) {
	    return; //we have no colour mappings for this data source.
	}
	Nova dataSourceNova = new Nova("datasourcecolors"); 
	dataSourceNova.setProperty("datasource", dataSource.getName());
	Collection values = colorVals.values();
	Iterator i = values.iterator();
	while (i.hasNext()) {
	    NCWColor color =  (NCWColor)i.next();

	    // A null colour makes getColorNova throw; that entry is skipped with a debug message and
	    // the remaining colours are still added.
	    try {
		Nova colorNova = getColorNova(color);
		if (colorNova != null) {
		    dataSourceNova.addNova(colorNova);
		}
	    }
	    catch (Exception e) {
		Utility.debug(1, "Colours.writeColorNova() caught exception processing color entry");
	    }
	}
	parent.addNova(dataSourceNova);
    }

    private Nova getColorNova(NCWColor color) throws NullPointerException { 
	
	if (color == null) { throw new NullPointerException(); }

	Nova colorNova = new Nova("entry"); 
	
	colorNova.setProperty("title", "Severity"); 
	
	Color ackedColor = color.getAcknowledgedColor();
	Color unAckedColor = color.getUnacknowledgedColor();
	// Channels are 0–255 integers from java.awt.Color; e.g. pure red as the acknowledged colour
	// gives AckedRed 255, AckedGreen 0, AckedBlue 0.
	colorNova.setProperty("value" , new Integer(color.getNumericValue())); 
	colorNova.setProperty("AckedRed"   , new Integer(ackedColor.getRed())); 
	colorNova.setProperty("AckedGreen" , new Integer(ackedColor.getGreen())); 
	colorNova.setProperty("AckedBlue"  , new Integer(ackedColor.getBlue())); 
	colorNova.setProperty("UnackedRed"   , new Integer(unAckedColor.getRed())); 
	colorNova.setProperty("UnackedGreen" , new Integer(unAckedColor.getGreen())); 
	colorNova.setProperty("UnackedBlue"  , new Integer(unAckedColor.getBlue())); 
	return colorNova;
    }
}
