/*
 * Answers variable requests whose value depends on a data source configuration. The constructor
 * snapshots the NCWOSConfig of every data source the factory names. getVariable pairs the
 * extractor registered for the requested variable with the config for the requested data source.
 */
package com.velvedex.ncw.tools.variable;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.wave.utility.LogFile;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DSVariableStore
  implements VariableStore
{
  protected Map _dataSourceConfigs;
  protected NCWDataSourceFactory _dsFactory = NCWDataSourceFactory.getInstance();

  protected Map _varExtractors;

  DSVariableStore()
  {
    _dataSourceConfigs = new HashMap(89);

    Collection dsNames = _dsFactory.getDataSourceNames();
    Iterator dsNameIterator = dsNames.iterator();
    while (dsNameIterator.hasNext()) {
      String dsName = (String)dsNameIterator.next();

      try {
        NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dsName);

        NCWOSConfig config = (NCWOSConfig)ds.getDataSourceConfig();

        _dataSourceConfigs.put(dsName, config);
      } catch (NCWDataSourceException ex) {
        LogFile.println(new StringBuffer().append("Failed to find config for datasource ").append(dsName).toString());
      }

    }

    _varExtractors = new HashMap(17);

    // "uid" is the only variable this store serves.
    _varExtractors.put("uid", new DSUIDExtractor());
  }

  /**
   * Returns null unless both an extractor for the variable name and a config for the data source
   * name exist.
   */
  public NCWVariable getVariable(NCWVarRequest request)
  {
    DSVarExtractor varExtractor = (DSVarExtractor)_varExtractors.get(request.getVarName());

    if (varExtractor != null)
    {
      NCWOSConfig config = (NCWOSConfig)_dataSourceConfigs.get(request.getDSName());

      if (config != null) {
        return varExtractor.getValue(config, request);
      }
    }

    return null;
  }

  public NCWOSConfig getConfig(String dsName)
  {
    return (NCWOSConfig)_dataSourceConfigs.get(dsName);
  }

  public List getVariableNames()
  {
    return Arrays.asList(_varExtractors.keySet().toArray());
  }
}
