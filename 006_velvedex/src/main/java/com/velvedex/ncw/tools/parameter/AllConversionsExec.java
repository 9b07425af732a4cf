/*
 * Lists every field that has conversions configured on a named datasource, together with each
 * field's conversions, in one combined response. It reads the conversion table from the
 * datasource's OS configuration and collects the distinct field names from the table's keys. For
 * each field it asks a shared ConversionExec for that field's list and nests the result as a
 * child. Global tool parameters are copied once into a single child options object, and only its
 * name is reset for each field.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.tools.NCWToolController;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class AllConversionsExec implements ParameterExec {

    /**
     * One delegate is reused for every field; ConversionExec declares no fields, so reusing it
     * carries no state between calls.
     */
    ConversionExec _convExec = new ConversionExec();
    
    
    public AllConversionsExec () {
        
    }

    
    public Nova getParameterValues (Nova options) {
        Nova response = new Nova("allConversions");
        Nova childOption = new Nova("conversion");
        NCWToolController.propogateGlobaToolParameters(options, childOption);      
        
        String dataSource = (String)options.getAttributeValueByName("datasource");
        if (dataSource != null) {
            try {
                NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
                NCWOSConfig osConfig = (NCWOSConfig)ds.getDataSourceConfig();
                NCWConversions conversions = osConfig.getConversions();
                Set convertOnList = conversions.getConversions().keySet();
                // The TreeSet keeps one entry for a field that appears under several convert-on
                // keys and returns names in sorted order, so keys on Severity, Node and Severity
                // give children for Node, then Severity.
                Set convertedFields = new TreeSet();
                Iterator convertOnItt = convertOnList.iterator();
                while (convertOnItt.hasNext()) {
                    NCWConvertOn co = (NCWConvertOn)convertOnItt.next();
                    convertedFields.add(co.getField());
                }
                Iterator fieldNames = convertedFields.iterator();
                while (fieldNames.hasNext()) {
                    String field = (String)fieldNames.next();
                    childOption.setProperty("name", field);
                    // The delegate catches its own datasource errors, so a failure for one field
                    // shows up as that child's result and does not stop the loop.
                    Nova childResponse = _convExec.getParameterValues(childOption);
                    response.addNova(childResponse);
                }
                response.setProperty("result", "ok");
            }
            catch (NCWDataSourceException ex) {
                // This branch is reached when the datasource lookup or configuration access fails;
                // the requested name is echoed back in resultcomment.
                response.setProperty("result","invalidDatasource");
                response.setProperty("resultcomment", dataSource);
            }
        }
        else {
            // Without a datasource attribute nothing is looked up and the response has no
            // children.
            response.setProperty("result", "badrequest");
        }
        return response;
    }
    
    
}
