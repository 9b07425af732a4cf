/*
 * Answers a client's request for the value-to-text conversions configured on one data source. It
 * sends them back as a Java-serialized Nova tree: transaction, then an operation of type
 * "conversions", then one "datasourceconversions" node holding an "entry" per conversion. doGet
 * builds the outer tree, writeDataSourceConversions fills it from the data source's configuration,
 * and getConversionNova turns each key/conversion pair into an entry. If anything fails while the
 * tree is being filled, the client still gets the outer tree, with no conversions in it.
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

import java.io.BufferedOutputStream;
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

public class  Conversions
	extends AelServlet
	{
  public void init(ServletConfig config)  
  		throws ServletException
  	  {
      super.init(config);
  	  }

  /**
   * Builds the reply tree before it looks up the data source, so a reply can still be written when
   * the lookup or the filling fails.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)  
  		throws IOException
  	  {
  	  setNoCache(resp);
  	  Nova transaction = new Nova("transaction");

  	  Nova operation = new Nova("operation");
  	  operation.setProperty("type", "conversions");
  	  transaction.addNova(operation);
  	  // The data source is chosen by name from the "datasource" request parameter and looked up
  	  // through the shared factory instance.
  	  String dataSourceName = req.getParameter("datasource");
  	  try
  	  	{
        NCWDataSourceFactory factory = NCWDataSourceFactory.getInstance();
 			  NCWDataSource dataSource = factory.getDataSource(dataSourceName);
        writeDataSourceConversions(dataSource, operation);
 			  }
  		catch (Exception ex)
 			  {
        // Any exception while fetching or reading the data source is only logged. A null data
        // source also lands here, because writeDataSourceConversions calls a method on it. The
        // serialization step below still runs and sends the empty operation.
        if (Utility.debug())
          Utility.printStackTrace(ex);
 				LogFile.println( "Conversions.processRequest() caught exception "+ex.getMessage());
 			  }

 		try
 			{
 			OutputStream os = resp.getOutputStream();
			if (os != null)
				{
        // The client must read the reply with an ObjectInputStream, because the tree is written as
        // one serialized Java object. Closing the stream also closes the response output.
        ObjectOutputStream obos = new ObjectOutputStream(new BufferedOutputStream(os));
			  obos.writeObject(transaction);
			  obos.flush();
			  obos.close();
 				}
			else
 				Utility.debug(1, "Conversions.processRequest() outputstream is null!");
 			}
 		catch (IllegalStateException e)
 			{
 		  if (Utility.debug())
          Utility.printStackTrace(e);
 			LogFile.println( "Conversions.processRequest() caught IllegalStateException "+e.getMessage());
 			}
 		catch (Throwable t)
 			{
 		  if (Utility.debug())
          Utility.printStackTrace(t);
	  		LogFile.println( "Conversions.processRequest() caught Throwable "+t.getMessage());
			}	
  	  }

  /**
   * Adds nothing to the operation when the data source is unavailable or has no conversions.
   * Otherwise it adds one child named after the data source, with entries in the order the map's
   * key set iterates.
   */
  protected void writeDataSourceConversions(NCWDataSource dataSource, Nova operation)
    {
    if (!dataSource.isInAvailable())
      return;

    // Assumes the data source configuration is an NCWOSConfig; any other type throws a
    // ClassCastException, which doGet catches.
    NCWConversions conversions = ((NCWOSConfig)dataSource.getDataSourceConfig()).getConversions();

    Map conversionsMap = conversions.getConversions();
    if (conversionsMap.size() == 0)
      return;

    Nova dataSourceNova = new Nova("datasourceconversions");
    dataSourceNova.setProperty("datasource", dataSource.getName());
    NCWConversionKey convertKey;
    NCWConversion conversionValue;

    Collection keys = conversionsMap.keySet();
    Iterator i = keys.iterator();
    while (i.hasNext())
      {
      convertKey = (NCWConversionKey)i.next();
      conversionValue = (NCWConversion)conversionsMap.get(convertKey);

      Nova conversionNova = getConversionNova(convertKey, conversionValue);
      if (conversionNova != null)
        dataSourceNova.addNova(conversionNova);
      }

    operation.addNova(dataSourceNova);
    }

  /**
   * Each entry carries three properties: the column name, the integer value, and the display text
   * for that value.
   */
  protected Nova getConversionNova(NCWConversionKey conversionKey, NCWConversion conversion)
    {
    String colname = conversionKey.getField();
    int value = conversionKey.getValue();
    String conversionValue = conversion.getConversion();
    // When no text is configured, the number itself is used as the text. For example, value 5 with
    // an empty conversion gives conversion "5".
    if (conversionValue.length() == 0){
      conversionValue = ""+ value;
    }

    Nova cn = new Nova("entry");
    cn.setProperty("colname", colname);
    cn.setProperty("value", new Integer(value));
    cn.setProperty("conversion", conversionValue);

    return cn;
    }
	}
