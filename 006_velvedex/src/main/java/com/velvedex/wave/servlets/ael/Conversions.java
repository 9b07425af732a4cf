/*
 * Sends the client the value-to-text conversions of every data source as one serialized Nova.
 * doGet builds a transaction nova with an operation of type conversions. For each source,
 * writeDataSourceConversions adds a datasourceconversions child holding one entry per conversion
 * key, each built by getConversionNova. A failure for one source is logged and the others are
 * still processed. The finished tree is then Java-serialized to the response.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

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
 * Servlet to supply the conversion data of every available data source
 * to thin clients as a Nova object.
 */
public class Conversions extends AelServlet {

    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    public void doGet( HttpServletRequest req, HttpServletResponse resp )
	throws IOException {

	setNoCache( resp );

	Nova transaction = new Nova("transaction");
	Nova operation = new Nova("operation");

	operation.setProperty("type", "conversions");

	transaction.addNova(operation);
	Map dataSources = NCWDataSourceFactory.getInstance().getDataSources();
	Collection values = dataSources.values();
	Iterator i = values.iterator();
	// Every source is passed on here; the isInAvailable filter is applied inside
	// writeDataSourceConversions.
	while(i.hasNext()) {
	    try { 
		NCWDataSource dataSource = (NCWDataSource)i.next();
		writeDataSourceConversions(dataSource, operation);
	    }
	    catch (Exception ex) {
		if(Utility.debug()) {
		    ex.printStackTrace();
		}
		LogFile.println("Conversions.processRequest() caught exception "+ex.getMessage());
	    }
	}
				
	try { 
	  OutputStream os = resp.getOutputStream();
	  // A null output stream only produces a debug message, and nothing is sent to the client.
	  if (os != null) {
	    ObjectOutputStream obos = new ObjectOutputStream(os);   
	    obos.writeObject(transaction);
	    obos.flush();
	    obos.close();
	  }
	  else {
	    Utility.debug(1,"Conversions.processRequest() outputstream is null!");              
	  }
	} catch (IllegalStateException e) {
		if(Utility.debug())
		    e.printStackTrace();
	    LogFile.println("Conversions.processRequest() caught IllegalStateException "+e.getMessage());
	}
	catch (Throwable t) {
	  if(Utility.debug())
	      t.printStackTrace();
	  LogFile.println("Conversions.processRequest() caught Throwable "+t.getMessage());
	  }	 
    }


    protected void writeDataSourceConversions(NCWDataSource dataSource, Nova operation) {
	// A source whose isInAvailable is false, or whose conversions map is empty, adds nothing to
	// the operation.
	if (!dataSource.isInAvailable()) {
	    return;
	}
	NCWConversions conversions = ((NCWOSConfig)dataSource.getDataSourceConfig()).getConversions();
	Map conversionsMap = conversions.getConversions();
	if (conversionsMap.size() == 0) {
	    return;
	}
	Nova dataSourceNova = new Nova("datasourceconversions"); 
	dataSourceNova.setProperty("datasource", dataSource.getName());
	Collection keys = conversionsMap.keySet();
	Iterator i = keys.iterator();
	while(i.hasNext()){
	    // Each entry pairs the key's field name and numeric value with the text of the
	    // NCWConversion mapped to that key.
	    NCWConversionKey convertKey = (NCWConversionKey)i.next();
	    NCWConversion conversionValue = (NCWConversion) conversionsMap.get(convertKey);
	    Nova conversionNova = getConversionNova(convertKey, conversionValue);
	    if (conversionNova != null) {
		dataSourceNova.addNova(conversionNova);
	    }
	}
	operation.addNova(dataSourceNova);
    }

    protected Nova getConversionNova(NCWConversionKey conversionKey, NCWConversion conversion) {
	String colname = conversionKey.getField();
	int value = conversionKey.getValue();
	String  conversionValue = conversion.getConversion();
	// Empty conversion text falls back to the number itself: a key with value 5 and conversion ""
	// produces conversion "5".
	if (conversionValue.length() == 0) {
	    conversionValue = ""+value;
	}
	Nova cn = new Nova("entry"); 
	cn.setProperty("colname", colname); 
	cn.setProperty("value", new Integer(value));
	cn.setProperty("conversion", conversionValue);
	return cn;
    }

}
