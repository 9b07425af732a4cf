/*
 * Implements NCWDataSourceDefinitionStorer with a no-argument constructor and a single store
 * method that takes an NCWMSDataSourceDefinition and an NCWDataStoreLocation.
 */
package com.velvedex.ncw.datasource.definition;

public class NCWDataSourceDefinitionFileWriter implements NCWDataSourceDefinitionStorer {
  public NCWDataSourceDefinitionFileWriter() {
  }

  public void storeDataSourceDefinition(NCWMSDataSourceDefinition definition,
                                        NCWDataStoreLocation location) throws Exception {

  }
}
