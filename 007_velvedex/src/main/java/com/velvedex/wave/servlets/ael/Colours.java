/*
 * Sends a client the severity colour table of one data source as a serialized Nova tree.
 * processRequest builds a transaction node holding an operation of type "colours". For an
 * available data source, writeColorNovas adds a "colors" node naming that source, with one "entry"
 * child per configured colour. doGet writes the finished tree with Java object serialization, so
 * the client must read it with an ObjectInputStream.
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

public class Colours extends AelServlet {

    /** Initialize this servlet */
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
      * Handle a GET request.
      */

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException {
        // processRequest always returns a transaction. After any failure it holds only the empty
        // "colours" operation, so the client still receives a well-formed tree.
        Nova transaction = processRequest(req);

        try {
            OutputStream os = resp.getOutputStream();

            if(os == null) {
              Utility.debug(0, "Colours.doGet() outputstream is null!");
              return;
            }
            ObjectOutputStream obos = new ObjectOutputStream(new BufferedOutputStream(os));
            obos.writeObject(transaction);
            obos.flush();
            // Closing the object stream also closes the response output stream, which ends the
            // response.
            obos.close();
        } catch (IllegalStateException e) {
            if(Utility.debug())
                Utility.printStackTrace(e);
            Utility.debug(1, "Colours.doGet() caught IllegalStateException " + e.getMessage());
        } catch(java.lang.Throwable t) {
            if(Utility.debug())
                Utility.printStackTrace(t);
            Utility.debug(1, "Colours.doGet() caught Throwable " + t.getMessage());
        }
    }
    
    private Nova processRequest(HttpServletRequest req) throws IOException {
        Nova transaction = new Nova("transaction");
            Nova operation = new Nova("operation");
            operation.setProperty("type", "colours");
            transaction.addNova(operation);

        String dataSourceName = req.getParameter("datasource");
        
        
        // Any failure from the lookup, the availability check or building the colours is caught
        // here. It is logged and the partial tree is still returned.
        try {
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
            
            // When the data source is not available, no "colors" node is added.
            if(dataSource.isInAvailable()) {
                writeColorNovas(dataSource, operation);
            }
        } catch(Exception ex) {
            if(Utility.debug())
                Utility.printStackTrace(ex);
            LogFile.println("Colors.processRequest() caught exception " + ex.getMessage());
        }
        
        return transaction;
    }
    
    private void writeColorNovas(NCWDataSource dataSource, Nova parent) {
        NCWColors   colors = ((NCWOSConfig)  dataSource.getDataSourceConfig()).getColors();
        Map         colorVals = colors.getColors();

        // When no colours are configured, the "colors" node is omitted entirely rather than sent
        // empty.
        if (colorVals.size() == 0)
          return;
    
        Nova dataSourceNova = new Nova("colors");

        dataSourceNova.setProperty("datasource", dataSource.getName());
    
        // Entries appear in whatever order the map's values iterate.
        Collection  values = colorVals.values();
        Iterator    i = values.iterator();
    
        NCWColor color;

        while(i.hasNext()) {
            color = (NCWColor)i.next();
            // Each entry is built in its own try, so a null colour or a missing acknowledged or
            // unacknowledged Color skips only that entry.
            try {
                Nova colorNova = getColorNova(color);
                if (colorNova != null) {
                    dataSourceNova.addNova(colorNova);
                }
            } catch(Exception e) {
                Utility.debug(1, "Colours.writeColorNova() caught exception processing color entry");
            }
        }
        parent.addNova(dataSourceNova);
    }
    
    private Nova getColorNova(NCWColor color) throws NullPointerException {
        if(color == null) throw new NullPointerException();
        Nova colorNova = new Nova("entry");

        // Every entry carries the same title, "Severity"; the entries differ only in value and RGB
        // properties.
        colorNova.setProperty("title", "Severity");

        Color ackedColor = color.getAcknowledgedColor();
        Color unAckedColor = color.getUnacknowledgedColor();

        // Color components range from 0 to 255. For example, an acknowledged colour of pure red
        // gives AckedRed=255, AckedGreen=0 and AckedBlue=0.
        colorNova.setProperty("value", new Integer(color.getNumericValue()));
    
        colorNova.setProperty("AckedRed", new Integer(ackedColor.getRed()));
        colorNova.setProperty("AckedGreen", new Integer(ackedColor.getGreen()));
        colorNova.setProperty("AckedBlue", new Integer(ackedColor.getBlue()));

        colorNova.setProperty("UnackedRed", new Integer(unAckedColor.getRed()));
        colorNova.setProperty("UnackedGreen", new Integer(unAckedColor.getGreen()));
        colorNova.setProperty("UnackedBlue", new Integer(unAckedColor.getBlue()));
        return colorNova;
    }
}
