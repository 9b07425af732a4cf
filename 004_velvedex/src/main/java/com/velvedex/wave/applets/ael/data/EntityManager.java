package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.common.ProgressMessageDespatcher;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the entities in use and refreshes their data from the server.
 */
public class EntityManager extends DataManager
   implements   ActionListener, PreferenceChangeListener
{

   protected static EntityManager  _instance = null;
   protected CommunicationManager  _commsManager = null;
   protected RefreshThread         _RefreshThread = null;
   protected Map                   _entityMap = null;

   // row cache manager
   protected RowCacheManager       _rowCacheManager;

   /**
    * Flag indicating if a transaction has been processed yet
    */
   protected boolean               _transactionProcessed = false;

   /**
    * Flag indicating if a processing of the last refresh has completed or not.
    */
   protected boolean               _lastResyncCompleted = true;

   /**
    * Specifies the current refresh time.
    */
   protected int                   _refreshTime = 60000;
   protected boolean               _isFrozen = false;

   /**
    * Defines minimum amount of time between refreshes.
    */
   static final int                MIN_REFRESH_TIME = 10000;
   /**
    * Stores the time the last refresh was carried out.
    */
   protected long                  _lastResyncTime = 0;

   /**
    * Used to determine if old state change data should be passed to the server.
    * If this flag is set then the last state change is ignored and zero'ed.
    */
   protected boolean               _resetStateChange = true;

   /**
    * The address of the servlet from which the refresh
    * data will be gained.
    */
   protected final String          _refreshServletAddress = "/_tb37b/ael/Refresh/";
   protected final String          _rawRefreshServletAddress = "/_tb37b/ael/RawRefresh/";

   // The different refresh modes

   /**
    * Indicates that a processed refresh should be done.
    */
   public static final int         STANDARD_REFRESH = 0;

   /**
    * Indicates that a raw data refresh should be done.
    */
   public static final int         RAW_REFRESH = 1;

   /**
    * Indicates the current refresh mode.
    */
   protected int                 _refreshMode = STANDARD_REFRESH;


   protected EntityUpdaterWorker _entityUpdaterWorker = new ProcessedEntityUpdaterWorker();

   /**
    * Constructor for the EntityManager object
    *
    */
   protected EntityManager( CommunicationManager cm, ProgressWindow progressWindow )
   {
      Utility.appletDebug( 0, "D0041", DebugMessages.D0041 );
      progressWindow.updateBar( InfoMessages.I0026 );
      _commsManager = cm;

      // get an instance of the row cache manager
      _rowCacheManager = RowCacheManager.getInstance();

      _entityMap = Collections.synchronizedMap( new HashMap() );

      PreferenceManager pm = PreferenceManager.getInstance();
      if( pm.getBooleanValue( "ael_user_properties_allow_custom_refresh" ))
      {
         int time = pm.addIntegerPreferenceListener( "ael_user_properties_refresh_time", this );
         time *= 1000;
         _refreshTime = (time < MIN_REFRESH_TIME) ? MIN_REFRESH_TIME : time;
      }

      progressWindow.updateBar( InfoMessages.I0027 );
   }

   public synchronized void setRefreshMode( int mode )
   {
      if( mode == _refreshMode )
         return;

      _refreshMode = mode;
      if( _refreshMode == EntityManager.RAW_REFRESH )
      {
         _entityUpdaterWorker = new UnProcessedEntityUpdaterWorker();
         System.out.println( InfoMessages.getString( "ael.messages.infomessages", "I055", "Refresh mode set to 1" ));
      }
      else
      {
         _entityUpdaterWorker = new ProcessedEntityUpdaterWorker();
         System.out.println( InfoMessages.getString( "ael.messages.infomessages", "I056", "Refresh mode set to 0" ));
      }
   }

   protected EntityUpdaterWorker getEntityUpdaterWorker()
   {
      return _entityUpdaterWorker;
   }


   /**
    * Gets the instance attribute of the EntityManager class
    *
    */
   public synchronized static EntityManager getInstance( CommunicationManager cm,
      ProgressWindow progressWindow )
   {
      if( _instance == null )
         _instance = new EntityManager( cm, progressWindow );
      return _instance;
   }

   protected String getRefreshAddress()
   {
      String address = _refreshServletAddress;
      if( _refreshMode == RAW_REFRESH )
         address = _rawRefreshServletAddress;
      return address;
   }

   public static EntityManager getInstance()
   {
      return _instance;
   }

   public synchronized void maybeStartRefreshThread()
   {
      if( _RefreshThread != null && _RefreshThread.isAlive() )
      {
         resync();
      } else
      {
         Utility.appletDebug( 0, "D0042", DebugMessages.D0042 );
         _RefreshThread = new RefreshThread();
         _RefreshThread.start();
      }
   }

   public void preferenceChangePerformed( PreferenceChangeEvent event )
   {
      String name = event.getName();
      Object newValue = event.getNewValue();
      Object[] args = { name, newValue };
      Utility.appletDebug( 1, "D0044", DebugMessages.D0044, args );

      if( event.getName().equals( "ael_user_properties_refresh_time" ) )
      {
         try
         {
            Integer val = (Integer) newValue;
            int time = val.intValue();
            time *= 1000;
            _refreshTime = (time < MIN_REFRESH_TIME) ? MIN_REFRESH_TIME : time;

            // stop and restart the thread so the new refresh time takes effect
            if( _RefreshThread != null )
            {
               _RefreshThread.die();
            }
            maybeStartRefreshThread();
         }
         catch( Exception e )
         {
            Object[] obs = { e.getMessage(), name, newValue };
            ErrorMessages.println( "E0043", ErrorMessages.E0043 );
         }
      }
   }


   /**
    * This method is used to freeze ALL updates from the server.
    * The frozen state is passed to the server with each refresh request.
    * Unfreezing triggers a full resync.
    *
    */
   public void setFrozen( boolean frozen )
   {
      _isFrozen = frozen;
      if( !_isFrozen )
         resyncAll();
      Object[] args = { new Boolean( frozen ) };
      Utility.appletDebug( 0, "D0062", DebugMessages.D0062, args );

   }

   /**
    * Marks all entities as not having had their state information sent recently.
    *
    */
   public void resyncAll()
   {
      resyncAll( false );
   }

   public void resyncAll( boolean forceResync )
   {
      _resetStateChange = true;
      resync( forceResync );
   }

   /**
    * Carries out a resync with latest server data.
    *
    */
   public void resync()
   {
      resync( false );
   }

   public void resync( boolean forceResync )
   {
      if( _entityMap == null || _entityMap.size() == 0 )
      {
         InfoMessages.println( "I0024", InfoMessages.I0024 );
         if( _RefreshThread != null )
            _RefreshThread.die();
         return;
      }

      // if the refresh hasn't managed to complete yet don't run another
      if( !_lastResyncCompleted && !forceResync )
      {
         return;
      }

      if( forceResync )
         flushData();

      _lastResyncCompleted = false;

      if( !_isFrozen )
         ProgressMessageDespatcher.getInstance().despatchProgessMessage( InfoMessages.I0023 );

      boolean       connectionSuccess = false;
      _transactionProcessed = false;
      Nova          transaction = null;

      StringBuffer          sb = new StringBuffer( "?entities=" );
      StringBuffer          dataSourceBuf = new StringBuffer( "&datasources=" );
      StringBuffer          stateChangeBuf = new StringBuffer( "&statechanges=" );

      Iterator  i;
      Entity    entity;

      synchronized( _entityMap )
      {
      Set keys = _entityMap.keySet();
      i = keys.iterator();
      while( i.hasNext() )
      {
         String key = (String) i.next();
         entity = (Entity) _entityMap.get( key );

         if( DataSourceManager.getInstance().getDataSourceState( entity.getDataSourceName() ) != -9 )
         {
            try
            {
               sb.append( URLEncoder.encode( entity.getName(), "UTF-8" ) );
            }
            catch( UnsupportedEncodingException uee )
            {
               uee.printStackTrace();
               sb.append( entity.getName() );
            }
            sb.append( "|" );
            dataSourceBuf.append( entity.getDataSourceName() );
            dataSourceBuf.append( "|" );

            if( _resetStateChange )
               entity.setStateChange( new Long( 0 ) );

            stateChangeBuf.append( entity.getStateChange() );
            stateChangeBuf.append( "|" );
         }
      }
      }
      sb.append( dataSourceBuf.toString() );
      sb.append( stateChangeBuf.toString() );

      sb.append( "&frozen=" );
      sb.append( _isFrozen );

      // record the time that the resync occured
      _lastResyncTime = (new java.util.Date()).getTime();

      try
      {
         CommunicationRequest request = new CommunicationRequest( getRefreshAddress() + sb.toString() );

         HttpCommunicationResponse response = _commsManager.commsEventPerformed( request );

         int respCode = response.getResponseCode();

         Object[] args = { new Integer( respCode ) };
         Utility.appletDebug( 1, "D0045", DebugMessages.D0045, args );

         if( respCode == HttpURLConnection.HTTP_OK )
         {
            connectionSuccess = true;
            InputStream is = response.getInputStream();

            if( is != null )
            {
               ObjectInputStream ois = new FilteredObjectInputStream( is, Nova.STREAM_CLASSES );
               transaction = (Nova) ois.readObject();
               ois.close();
               processTransaction( transaction );
            }
            else
            {
               ErrorMessages.println( "E0044", ErrorMessages.E0044 );
            }
         }
         else
         {
            FatalMessages.println( "F0010", FatalMessages.F0010 );
         }
      }
      catch( ConnectException e )
      {
         Object[] obs = { e.getMessage() };
         FatalMessages.println( "F0011", FatalMessages.F0011, obs );
      }
      catch( IOException e )
      {
         Object[] obs = { e.getMessage() };
         FatalMessages.println( "F0012", FatalMessages.F0012, obs );
      }
      catch( ParseException e )
      {
         Object[] obs = { e.getMessage() };
         FatalMessages.println( "F0013", FatalMessages.F0013, obs );
      }
      catch( Throwable t )
      {
         Object[] obs = { t.getMessage() };
         FatalMessages.println( "F0014", FatalMessages.F0014, obs );
         t.printStackTrace();
      }

      if( !connectionSuccess || !_transactionProcessed )
      {
         // failed to connect to the server or to process its response
         new Exception("MBDEBUG").printStackTrace();

         FatalMessages.println( "F0010", FatalMessages.F0010 );
         // inform all entities of the failure
         fireFailureMessage();
         ProgressMessageDespatcher.getInstance().stopMessageThread();
      }

      ProgressMessageDespatcher.getInstance().stopMessageThread();
      _lastResyncCompleted = true;
   }


   protected void fireFailureMessage()
   {
      flushData();
      Collection    entities = _entityMap.values();
      Entity        entity;
      Iterator      i = entities.iterator();

      while( i.hasNext() )
      {
         entity = (Entity) i.next();
         entity.setStatusCode( -1 );

         entity.fireUpdateEvent( new DataEvent( entity, 1 ) );
      }
   }

   /**
    * Determines if the DataManager has been initialised by processing a
    * refresh data set from the server.
    *
    */
   public boolean isInitialised()
   {
      return _transactionProcessed;
   }

   /**
    * Processes the transaction.
    *
    */
   protected synchronized void processTransaction( Nova transaction )
   {
      ProgressMessageDespatcher.getInstance().stopMessageThread();

      if( transaction == null )
      {
         _transactionProcessed = true;
         return;
      }
      Nova transactionItem;
      String type;
      for( int i = 0; i < transaction.getNovaCount(); i++ )
      {
         transactionItem = transaction.getNovaAt( i );
         type = transactionItem.getType();

         try
         {
            if( type.equals( "commands" ) )
            {
               _dispatcher.processCommand( transactionItem );
               // if anything other than resync refresh all is needed will need to exit from this process here
               if( !((String) transactionItem.getProperty( "command" )).equals( "resync all" ) )
               {
                  _transactionProcessed = true;
                  resync( true );
                  return;
               }
            }
            if( transactionItem.getType().equals( "operation" ) )
            {
               if( transactionItem.getProperty( "type" ).equals( "refresh" ) ||
                  transactionItem.getProperty( "type" ).equals( "rawrefresh" ))
               {
                  processRefresh( transactionItem );
               }
            }
         }
         catch( NoSuchItemException e )
         {
            Object[] args = { e.getMessage() };
            ErrorMessages.println( "E0068", ErrorMessages.E0068, args );
         }
         catch( Exception e )
         {
            e.printStackTrace();
            // disregard command
         }
      }
      _transactionProcessed = true;
   }

   /**
    * Processes the rows of data being sent.
    * The rows are contained within this one.
    *
    */
   protected void processRefresh( Nova refresh )
   {
      prepareForUpdate();

      try
      {
         if( refresh == null )
            return;
         Nova element;
         String type;
         for( int i = 0; i < refresh.getNovaCount(); i++ )
         {
            element = refresh.getNovaAt( i );
            type = element.getType();

            if( type.equals( "entity" ) )
            {
               try
               {
                  storeEntityData( element );
               }
               catch( Exception e )
               {
                  Object[] args = { e.getMessage() };
                  ErrorMessages.println( "E0069", ErrorMessages.E0069, args );
               }
            }
            else if( element.getType().equals( "row" ) )
            {
               try
               {
                  String dataSourceName = (String) element.getProperty( "datasource" );
                  _rowCacheManager.storeRow( dataSourceName, element );
               }
               catch( NoSuchItemException e )
               {
                  Object[] args = { e.getMessage() };
                  ErrorMessages.println( "E0045", ErrorMessages.E0045, args );
               }
            }
            else
            {
               Object[] args = { type };
               WarningMessages.println( "W0012", WarningMessages.W0012, args );
            }
         }
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }

      Utility.appletDebug( 0, "D0046", DebugMessages.D0046);

      _transactionProcessed = true;
      _resetStateChange = false;

      updateCaches();

      // cycle through updated components and update them
      Entity      entity;
      Collection  entities = _entityMap.values();
      Iterator    i = entities.iterator();

      Object[]    args;
      while( i.hasNext() )
      {
         entity = (Entity) i.next();
         if( entity.isModified() )
         {
            entity.fireUpdate();

            args = new Object[]{ entity.getName() };
            Utility.appletDebug( 0, "D0047", DebugMessages.D0047, args );
         }
      }

      // enable the row cache manager to ask for permission to reduce memory
      _rowCacheManager.maybeNotifyUser();
   }

   /**
    * Gets the number of rows which have been updated since the entity's last
    * iteration.
    *
    */
   public int getNumEntityUpdates( String entityName, String dataSource )
   {
      Entity entity = (Entity) _entityMap.get( Utility.generateKey( entityName, dataSource ) );
      if( entity == null )
         return 0;

      return entity.getNumRowsChanged();
   }

   /**
    * Gets the number of rows which have been deleted since the entity's last
    * iteration.
    *
    */
   public int getNumEntityDeletes( String entityName, String dataSource )
   {
      Entity entity = (Entity) _entityMap.get( Utility.generateKey( entityName, dataSource ) );
      if( entity == null )
         return 0;

      return entity.getNumRowsDeleted();
   }

   /**
    * Gets the number of rows which have been added since the entity's last
    * iteration.
    *
    */
   public int getNumEntityInserts( String entityName, String dataSource )
   {
      Entity entity = (Entity) _entityMap.get( Utility.generateKey( entityName, dataSource ) );
      if( entity == null )
         return 0;

      return entity.getNumRowsInserted();
   }

   /**
    * Updates all caches, pushing the rows out to those entities which they may
    * have changed for.
    *
    */
   protected void updateCaches()
   {
      RowCache         nextRowCache;
      Map              rowCacheMap = _rowCacheManager.getRowCacheMap();
      Collection       rowCaches = rowCacheMap.values();
      Iterator         i = rowCaches.iterator();

      while( i.hasNext() )
      {
         nextRowCache = (RowCache) i.next();
         updateRowCache( nextRowCache );
      }
   }

   /**
    * Updates the data passed to each entity using this row cache.
    *
    */
   protected void updateRowCache( RowCache rowCache )
   {
      Entity            entity;
      Collection        entities = _entityMap.values();
      Iterator          i;
      Integer[]         serialList = rowCache.getRowIDs();
      Integer           serial;
      String            dataSourceName = rowCache.getDataSourceName();
      boolean           serialInUse;

      for( int j = 0; j < serialList.length; j ++ )
      {
         serial = serialList[j];
         i = entities.iterator();
         serialInUse = false;

         while( i.hasNext() )
         {
            entity = (Entity) i.next();
            if( dataSourceName.equals( entity.getDataSourceName() ) )
            {
               if( entity.containsSerial( serial ) )
               {
                  serialInUse = true;
                  entity.storeRow( serial, rowCache.getRow( serial ) );
               }
            }
         }

         if( !serialInUse )
         {
            rowCache.removeRow( serial );
         }
      }

      Utility.appletDebug( 0, "", rowCache.getDataSourceName() + ": TOTAL ROW CACHE SIZE: " + rowCache.size() );
   }

   /**
    * Flushes row data on ALL entities.
    */
   protected synchronized void flushData()
   {
      System.out.println( "Flushing data ... " );
      _rowCacheManager.flushData();

      Entity entity;
      Collection        entities = _entityMap.values();
      Iterator i = entities.iterator();
      while( i.hasNext() )
      {
         entity = (Entity) i.next();
         entity.flushData();
      }
      _resetStateChange = true;
      System.out.println( "Data flushed." );
   }

   /**
    * Gets the entity Nova and passes it to the appropriate entity.
    *
    */
   protected synchronized void storeEntityData( Nova entityNova )
   {
      if( entityNova == null )
         return;

      Object[] args = { entityNova };
      Utility.appletDebug( 4, "D0048", DebugMessages.D0048, args );

      try
      {
         String name = (String) entityNova.getProperty( "name" );
         String dataSource = (String) entityNova.getProperty( "datasource" );
         Entity entity = (Entity) _entityMap.get( Utility.generateKey( name, dataSource ) );
         if( entity == null )
            return;

         getEntityUpdaterWorker().updateEntity( entityNova, entity );
      }
      catch( NoSuchItemException e )
      {
         Object[] obs = { e.getMessage() };
         ErrorMessages.println( "E0047", ErrorMessages.E0047, obs );
         return;
      }
      catch( ClassCastException e )
      {
         Object[] obs = { e.getMessage() };
         ErrorMessages.println( "E0070", ErrorMessages.E0070, obs );
         e.printStackTrace();
      }
      catch( Exception e )
      {
         Object[] obs = { e.getMessage() };
         ErrorMessages.println( "E0094", ErrorMessages.E0094, obs );
         e.printStackTrace();
      }
      Utility.appletDebug( 1, "D0049", DebugMessages.D0049 );
   }

   /**
    * Adds a DataListener to the entity map. If the entity does not exist then
    * an new entity will be created.
    * Returns the entity the listener was added to.
    *
    */
   public synchronized Entity addEntityListener( String entityName, String dataSource, DataListener listener )
   {
      Object[] args = { entityName, listener };
      Utility.appletDebug( 8, "D0050", DebugMessages.D0050, args );

      String entityKeyName = Utility.generateKey( entityName, dataSource );

      Entity entity = (Entity) _entityMap.get( entityKeyName );
      if( entity == null )
         entity = new Entity( entityName, dataSource );
      _entityMap.put( entityKeyName, entity );

      entity.addDataListener( listener );

      _resetStateChange = true;

      return entity;
   }

   /**
    * Removes a DataListener from the entity map.
    *
    */
   public synchronized void removeEntityListener( String entityName,
      String dataSource, DataListener listener )
   {
      if( entityName == null || listener == null )
         return;

      String entityKeyName = Utility.generateKey( entityName, dataSource );
      Entity entity = (Entity) _entityMap.get( entityKeyName );
      if( entity != null )
      {
         Object[] args = { entityName, listener };
         Utility.appletDebug( 1, "D0051", DebugMessages.D0051, args );

         entity.removeDataListener( listener );

         if( entity.getNumListeners() == 0 )
         {
            _entityMap.remove( entityKeyName );
         }
      }

      if( _entityMap.size() == 0 && _RefreshThread != null )
         _RefreshThread.die();
   }

   /**
    * Adds a MessageListener to the entity map. If the entity does not exist then
    * the request to add is ignored.
    *
    */
   public synchronized void addEntityMessageListener( String entityName, String dataSource, MessageListener listener )
   {
      if( entityName == null || dataSource == null || listener == null )
         return;

      String entityKeyName = Utility.generateKey( entityName, dataSource );
      Entity entity = (Entity) _entityMap.get( entityKeyName );
      if( entity == null )
      {
         Object[] args = { entityKeyName };
         WarningMessages.println( "W0019", WarningMessages.W0019, args );
         return;
      }

      entity.addMessageListener( listener );
      return;
   }

   /**
    * Removes a MessageListener from the entity map.
    *
    */
   public synchronized void removeEntityMessageListener( String entityName,
      String dataSource, MessageListener listener )
   {
      if( entityName == null || listener == null )
         return;

      String entityKeyName = Utility.generateKey( entityName, dataSource );
      Entity entity = (Entity) _entityMap.get( Utility.generateKey( entityName, dataSource ) );
      if( entity != null )
      {
         Object[] args = { entityKeyName, listener };

         entity.removeMessageListener( listener );
      }
   }

   /**
    * Returns the nova of row data associated with the entity.
    *
    */
   public Nova getEntityRowData( String entityName, String dataSource )
   {
      String entityKeyName = Utility.generateKey( entityName, dataSource );
      Entity entity = (Entity) _entityMap.get( entityKeyName );
      if( entity == null )
      {
         Object[] args = { entityKeyName };
         ErrorMessages.println( "E0048", ErrorMessages.E0048, args );
         return null;
      }

      return entity.getRowNova();
   }

   /**
    * Returns the name of the view associated with the given entity name.
    *
    */
   public String getEntityView( String entityName, String dataSource )
   {
      Entity entity = (Entity)_entityMap.get( Utility.generateKey( entityName, dataSource ) );
      if( entity != null )
      {
         return entity.getView();
      }
      return null;
   }


   /**
    * Forces a full resync, flushing all current data.
    *
    */
   public void actionPerformed( ActionEvent ae )
   {
      _lastResyncCompleted = true;
      resync( true );
   }

   public class RefreshThread extends Thread
   {
      protected boolean _stop = false;


      public RefreshThread()
      {
         super();
      }

      /**
       * This method instructs this thread to stop.
       *
       */
      public void die()
      {
         _RefreshThread = null;
         _lastResyncTime = 0;
         _stop = true;
         Utility.appletDebug( 0, "D0064", DebugMessages.D0064 );
      }

      /**
       * Carries out a resync on a regular intervals
       * defined by the _refreshTime attribute.
       *
       */
      public void run()
      {

         while( !_stop )
         {
            /* Update rows... */
            try
            {
               // check how much time has passed since the last resync
               long    extraSleepTime = 0;
               long    currentTime = (new java.util.Date()).getTime();
               long    timeDifference = currentTime - _lastResyncTime;

               if( timeDifference < _refreshTime )
                  extraSleepTime = _refreshTime - timeDifference;
               // if the last resync was too recent, wait out the rest of _refreshTime
               if( extraSleepTime > 0 )
               {
                  Object[] args = new Object[] { new Long( timeDifference / 1000 ), new Long( extraSleepTime / 1000 ) };
                  Utility.appletDebug( 0, "D0063", DebugMessages.D0063, args );
                  try
                  {
                     Thread.sleep( extraSleepTime );
                  }
                  catch( Exception tie )
                  {
                  }
               }
               resync();
               sleep( _refreshTime );
            }
            catch( Exception e )
            {
               e.printStackTrace();
               flushData();
            }
         }
         Utility.appletDebug( 0, "D0043", DebugMessages.D0043 );
      }
   }

   protected void prepareForUpdate()
   {
      // prepare cache for update
      _rowCacheManager.prepareForUpdate();

      // cycle through entities and cache components to be updated
      Entity      entity;
      Collection  entities = _entityMap.values();
      Iterator    j = entities.iterator();

      while( j.hasNext() )
      {
         entity = (Entity) j.next();
         entity.firePrepareToUpdate();
      }
   }

   public String getEntityDisplayName( String entityName, String dataSource )
   {
      String entityKeyName = Utility.generateKey( entityName, dataSource );

      Entity entity = (Entity) _entityMap.get( entityKeyName );
      if( entity == null )
         return "";

      return entity.getDisplayName();
   }
}
