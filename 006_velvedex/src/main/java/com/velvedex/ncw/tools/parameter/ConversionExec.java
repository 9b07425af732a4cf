package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;

import java.util.Iterator;
import java.util.List;

public class ConversionExec implements ParameterExec {

    
    public ConversionExec() {
        
    }

    
    
    public Nova getParameterValues (Nova options) {
        Nova response = new Nova("conversion");
        String dataSource = (String)options.getAttributeValueByName("datasource");
        String fieldName = (String)options.getAttributeValueByName("name");
        
        if (dataSource != null && fieldName != null) {
            // The name is echoed before the lookup, so an invalidDatasource response still
            // identifies the field it was for.
            response.setProperty("name", fieldName);
            try {
                NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
                NCWOSConfig osConfig = (NCWOSConfig)ds.getDataSourceConfig();
                NCWConversions conversions = osConfig.getConversions();
                // The lookup key is built from the field name alone; no other key property is set
                // here.
                NCWConvertOn convertOn = new NCWConvertOn();
                convertOn.setField(fieldName);
                List conversionList = conversions.getConversions(convertOn);
                Iterator convIterator = conversionList.iterator();
                while (convIterator.hasNext()) {
                    NCWConversion conversion = (NCWConversion)convIterator.next();
                    Nova convItem = new Nova("item");
                    convItem.setProperty("label",conversion.getConversion());
                    // The integer value is stored as text, so a value of 5 becomes "5", because
                    // properties here are set as strings.
                    convItem.setProperty("value", Integer.toString(conversion.getValue()));
                    response.addNova(convItem);
                }
                response.setProperty("result","ok");
            }
            catch (NCWDataSourceException ex) {
                response.setProperty("result","invalidDatasource");
                response.setProperty("resultcomment", dataSource);
            }
            
        }
        else {
            // Both attributes are required; if either is missing no lookup runs and no name is
            // echoed.
            response.setProperty("result", "badrequest");
        }
        
        return response;
    }
    
}
