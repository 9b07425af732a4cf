/*
 * Supplies the names of the default data sources read from an XML file set through setFilePath.
 * getDefaultDataSourceList loads the file once with XMLLoader and collects every
 * ncwDataSourceEntry name under the /ncwDefaultDataSourceList node using the PathEngine. It then
 * caches the list, so later calls return the same list without reading the file again.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Simple nova file reader that finds the set of known datasources in some file.
 */
public class NCWDefaultDataSourceListProviderFileReader
   implements NCWDefaultDataSourceListProvider
{
   /**
    * Stays null until a load succeeds; a null value makes getDefaultDataSourceList try the file
    * again.
    */
   protected List _dataSourceNameList = null;
   protected String _filePath = null;
   protected PathEngine _pathEngine = null;
   
   public NCWDefaultDataSourceListProviderFileReader(){
      super();
      setPathEngine(new PathEngine());
   }
   
   public PathEngine getPathEngine(){
      return _pathEngine;
   }
   
   public void setPathEngine(PathEngine pathEngine){
      _pathEngine = pathEngine;
   }
      
   protected Nova getFileAsNova()
      throws Exception
   {
      Nova fileContents = XMLLoader.getNovaFromXMLFile(getFilePath());
      return fileContents;
   }
   
   /**
    * Returns names in document order across all matching list nodes; with no matching node the
    * result is an empty list.
    */
   protected List getNameListFromNova(Nova nova){
      List names = new Vector();   
      List defaultList = getPathEngine().getNovaListValues(getListPath(),nova);
      List defaultDataSources = null;
      Iterator i = defaultList.iterator();
      Iterator it = null;
      while(i.hasNext()){
         // The name path is relative, so it is evaluated against each list node rather than the
         // whole file.
         defaultDataSources = getPathEngine().getNovaListValues(getNameListPath(),(Nova)i.next()); 
         for (it = defaultDataSources.iterator();it.hasNext();) {
            NPathAttribute attrib = (NPathAttribute) it.next();
            names.add(attrib.getValue());
         }            
      }
      return names;
   }
   
   protected String getNameListPath(){
      return "ncwDataSourceEntry/@name";//relative path
   }
   
   protected String getListPath(){
      return "/ncwDefaultDataSourceList";//absolute path
   }
   
   public void setFilePath(String filePath){
      _filePath = filePath;
   }
   
   public String getFilePath(){
      return _filePath;
   }
   
   public List getDefaultDataSourceList(){
      List defaultDataSourceList = null;
      Nova fileContents = null;
      //only load from disk if needed
      if (getDataSourceNameList() == null){
         try {
            fileContents = getFileAsNova();
            defaultDataSourceList = getNameListFromNova(fileContents);
            setDataSourceNameList(defaultDataSourceList);
         } catch (Exception Ex){
            Ex.printStackTrace();
         }
      }
      return getDataSourceNameList();      
   }
   
   public List getDataSourceNameList(){
      return _dataSourceNameList;
   }
   public void setDataSourceNameList(List dataSourceNameList){
      _dataSourceNameList = dataSourceNameList;
   }   
}
