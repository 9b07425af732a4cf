package com.velvedex.wave.command;

import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionEventDispatcher;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Iterator;

/** 
 * Loops through the list of available "DataSources", and
 * binds itself as a listener.  On certain connection events, it issues
 * a resync all command
 */
public class WebtopCommandDispatcher
  implements NCWConnectionListener
{
  private static WebtopCommandDispatcher _instance = null;

  protected WebtopCommandDispatcher()
  {
    Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourcesList();
    Iterator i = dataSources.iterator();
    while (i.hasNext())
    {
      NCWConnectionEventDispatcher dataSource = (NCWConnectionEventDispatcher)i.next();
      dataSource.addConnectionListener(this);
    }
  }

  public static WebtopCommandDispatcher getInstance()
  {
    if(_instance == null)
      _instance = new WebtopCommandDispatcher();

    return _instance;
  }


  /**
   *
   * @param   connectionEvent                 The event object
   */
  public void connectionEvent(NCWConnectionEvent connectionEvent)
  {
    // connection event types -101, -102 and -104 trigger a resync
    if (connectionEvent.getType() == -101
      || connectionEvent.getType() == -102
      || connectionEvent.getType() == -104)
    {
      // issue a resync all
      Utility.monitor(1, "WebtopCommandDispatcher dispatching RESYNC_ALL command");
      Command resyncCommand = new Command("resync all");
      CommandQueue.getInstance().addCommand(resyncCommand);
    }
  }
}
