package com.velvedex.dash.charts.utility;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads a name-to-object map from an XML file, one entry per BVNameObjectMapping element.
 */
public class BVObjectMap
{
   protected static final String _chartDefsDir = Utility.expandPath("charts.directory", "%%/config/charts");
   protected PathEngine _chartPathEngine = null;
   protected String _fileName = null;
   protected Nova _objectMapConfig = null;

   protected static final String _BASE_PATH = "/BVNameObjectMapping";


  public BVObjectMap()
  {
    setPathEngine(new PathEngine());
  } // end constructor


  /**
   * Any load or parse failure yields null rather than an empty map.
   */
  public Map getObjectMap()
  {
      Map nameObjectMap = null;
      try {

            setObjectMapConfig(XMLLoader.getNovaFromXMLFile(getFileName()));

          nameObjectMap = generateObjectMap();
      } catch (Throwable t)
      {

      } // end catch

      return nameObjectMap;
  } // end getObjectMap

  protected String getBasePath()
  {
     return _BASE_PATH;
  } // end get

  protected Map generateObjectMap()
  {
     Map nameObjectMap = new HashMap();
     List map  = getPathEngine().getNovaListValues(getBasePath(),
      getObjectMapConfig());

     Iterator itr = map.iterator();
     Nova entity = null;
     BVNameObjectMapping pair = null;

     // Each entry is built on its own, so one bad element is skipped without losing the rest; a
     // duplicate name keeps the last value.
     while (itr.hasNext()) 
     {
       try {
         entity = (Nova)itr.next();
         pair = new BVNameObjectMapping(entity);
         nameObjectMap.put(pair.getName(), pair.getValue());
       } catch (Throwable t) 
       {
       } // end catch

     } // end item loop

     return nameObjectMap;
  } // end generateObjectMap

  protected Nova getObjectMapConfig()
  {
    return _objectMapConfig;
  } // end get

  protected void setObjectMapConfig(Nova config)
  {
     _objectMapConfig = config;
  } // end set

  /** get
   *  Gets the file name of the XML object/name map.
   * @return String
   */
  public String getFileName()
  {
      return _fileName;
  } // end get

  /** set
  *  Sets the file name of the XML object/name map.
  * @param path String
  */
 public void setFileName(String path)
 {
   _fileName = path;
 } // end set

  protected PathEngine getPathEngine()
  {
    return _chartPathEngine;
  } // end get

  protected void setPathEngine(PathEngine engine)
  {
    _chartPathEngine = engine;
  } // end set

} // end class
