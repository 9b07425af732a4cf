package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads data source definitions from an XML file once, on first request, and keeps the parsed list
 * afterwards.
 */
public class NCWDataSourceDefinitionFileReader
    implements NCWDataSourceDefinitionProvider {

  protected String _filePath = null;
  protected List _dataSourceDefinitionListProt = null;
  protected PathEngine _pathEngine = null;

  protected boolean _initialised = false;

  protected NCWDataSourceDefinitionFactory _ssDataSourceDefinitionFactory  = null;
  protected NCWDataSourceDefinitionFactory _msDataSourceDefinitionFactory = null;

  protected NCWDataSourceDefinitionFactory getMsDataSourceDefinitionFactory() {
    return _msDataSourceDefinitionFactory;
  }

  protected void setMsDataSourceDefinitionFactory(NCWDataSourceDefinitionFactory
      msDataSourceDefinitionFactory) {
    _msDataSourceDefinitionFactory = msDataSourceDefinitionFactory;
  }

  protected NCWDataSourceDefinitionFactory getSsDataSourceDefinitionFactory() {
    return _ssDataSourceDefinitionFactory;
  }

  protected void setSsDataSourceDefinitionFactory(
      NCWDataSourceDefinitionFactory ssDataSourceDefinitionFactory) {
    _ssDataSourceDefinitionFactory = ssDataSourceDefinitionFactory;
  }

  protected boolean isInitialised() {
    return _initialised;
  }

  protected void setInitialised(boolean initialised) {
    _initialised = initialised;
  }

  public NCWDataSourceDefinitionFileReader() {
    setPathEngine(new PathEngine());
    setMsDataSourceDefinitionFactory(new NCWMSDataSourceDefinitionFactory());
    setSsDataSourceDefinitionFactory(new NCWSSDataSourceDefinitionFactory());
    setDataSourceDefinitionList(new ArrayList());
  }

  public PathEngine getPathEngine() {
    return _pathEngine;
  }

  public void setPathEngine(PathEngine pathEngine) {
    this._pathEngine = pathEngine;
  }

  protected Nova getFileAsNova() throws Exception {
    Nova fileContents = null;
    fileContents = (Nova) XMLLoader.getNovaFromXMLFile(getFilePath());
    return fileContents;
  }

  public String getFilePath() {
    return _filePath;
  }

  public void setFilePath(String filePath) {
    this._filePath = filePath;
  }

  protected List getDataSourceDefinitionListProt() {
    return _dataSourceDefinitionListProt;
  }

  protected void setDataSourceDefinitionList(List dataSourceDefinitionList) {
    _dataSourceDefinitionListProt = dataSourceDefinitionList;
  }

  /**
   * Synchronised so concurrent first calls read the file only once; the live list is returned, not
   * a copy.
   */
  synchronized public List getDataSourceDefinitionList() {
    if (!isInitialised()) {
      initialise();
    }
    return getDataSourceDefinitionListProt();
  }

  protected void initialise() {
    Nova fileContents = null;
    List dataSourceList = null;
    try {
      // A load failure leaves the contents null, which should give no list and an error message
      // rather than an exception.
      fileContents = getFileAsNova();

    }
    catch (Exception Ex) {
      Ex.printStackTrace();
    }

    if ( (dataSourceList = getDataSourceListFromNova(fileContents)) != null) {
      addDefinitionsFromList(dataSourceList);
    }
    else {
      System.err.println("Pants no dataSourceList =( ");

    }

    // Set even after a failed or partial load, so the file is never read again and later calls
    // return what was read the first time.
    setInitialised(true);

  }


  /**
   * I have done the dataSource like this as sometimes there will be errors involved
   * such as for example a user could have supplied rubbish as the type.
   *
   * Depending on the implementation of the DefinitionFactories an exception is thrown when a
   * behavioural property is not found.  However the paths may be duff and therefore return
   * nulls.  Errors for a single definition are reported and the remaining definitions are still read.
   *
   * @param dataSourceList List
   */
  protected void addDefinitionsFromList(List dataSourceList){
    Iterator iterator = dataSourceList.iterator();
    Nova definition = null;
    NCWDataSourceDefinition dataSourceDefinition = null;
    int i = 0;
    // Each definition is handled on its own: unknown types and malformed definitions are printed
    // and skipped so the rest still load.
    while (iterator.hasNext()) {
    // Reset each pass so a failed entry never re-adds the previous definition.
    dataSourceDefinition = null;
    definition = (Nova) iterator.next();
    try {
      dataSourceDefinition = generateDefinition(definition);
      if (dataSourceDefinition != null) {
        addDefinition(dataSourceDefinition);
      }else {
        System.err.println("DATASOURCE DEFINITION IS EMPTY!!");
      }
    }catch(NCWUnknownDataSourceTypeDefinition UDSTDef) {
      UDSTDef.printStackTrace();
    }catch(NCWMalformedDataSourceDefinitionException MDSDEx) {
      MDSDEx.printStackTrace();
    }

    }
  }

  protected String getDataSourcePath() {
    return "/ncwDataSourceDefinition";
  }

  protected NCWDataSourceDefinition generateDefinition(Nova definition)
      throws NCWUnknownDataSourceTypeDefinition,
             NCWMalformedDataSourceDefinitionException {
    NCWDataSourceDefinition dataSourceDefinition = null;
    // The type codes are only used internally to pick the single-server or multiple-server
    // factory.
    int type = -1;
    type = getDefinitionType(definition);

    switch (type) {

      // single server
      case -101:
        dataSourceDefinition = getSsDataSourceDefinitionFactory().
            generateDefinition(
            definition);
        break;

      // multiple server
      case -100:
        dataSourceDefinition = getMsDataSourceDefinitionFactory().
            generateDefinition(
            definition);
        break;

        // This is a default case,  however this is a very unlikely case as
        // the string which defines the type  throws an exception
        // if it isn't determinable
      default:
        // Unreachable in practice, since getDefinitionType throws for any other type; the method
        // would then return null.
        System.err.println("If you get here you are in serious trouble!");
    } //end switch

    return dataSourceDefinition;

  }

  /**
   * Gets the type of datasource from the file.  A string
   * @param definition Nova
   * @return int
   */
  protected int getDefinitionType(Nova definition) throws
      NCWUnknownDataSourceTypeDefinition {
    String typeString = null;
    typeString = getDefinitionTypeString(definition);
    int type = 0;

    if ("multipleServerOSDataSource".equals(
        typeString)) {
      type = -100;
    }

    else if ("singleServerOSDataSource".equals(
        typeString)) {
      type = -101;
    }
    else {

      // A null or unrecognised type string ends up here, so the caller skips the definition.
      throw new NCWUnknownDataSourceTypeDefinition(
          "unknown datasource type " + typeString);

    }

    return type;

  }

  /**
   * Reads the type property of the definition.
   *
   * @param definition Nova
   * @return String
   */
  protected String getDefinitionTypeString(Nova definition) throws
      NCWUnknownDataSourceTypeDefinition {
    String typeString = null;
    try {
      typeString = (String) definition.getProperty("type");
    }
    catch (Exception Ex) {
      Ex.printStackTrace();

      throw new NCWUnknownDataSourceTypeDefinition("defintion has no type!");
    }

    return typeString;
  }

  protected List getDataSourceListFromNova(Nova nova) {
    return getPathEngine().getNovaListValues(getDataSourcePath(), nova);
  }

  protected void addDefinition(NCWDataSourceDefinition definition) {
    getDataSourceDefinitionListProt().add(definition);
  }


}
