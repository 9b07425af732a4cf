/*
 * Keeps returned licences counted for a fixed time before they become free again, with running
 * totals per session type. push adds items to a waiting list under _waitingLock. The singleton's
 * constructor starts a worker thread that loops through four steps: sleep, expire items older than
 * the return time, detach the waiting list, then append it to the process queue. Counts move from
 * waiting to processing at the detach and drop when an item expires. The count getters take both
 * locks and report the waiting and processing totals added together.
 */
package com.velvedex.wave.acl;

import com.velvedex.wave.utility.Utility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LicenceReturnQueue
  implements Runnable, SessionTypes
{
  /**
   * Walked, pruned and extended only by the steps that run calls, so it is used without a lock.
   */
  List _processQueue         = new LinkedList();
  List _waitingQueue         = new LinkedList();
  /**
   * Holds the list detached by switchListContents until addNewItemsToProcessQueue appends it to
   * the process queue.
   */
  List _waitingToProcessQueue = null;

  /**
   * Guards the waiting list and the waiting counts; getters take it before _processCountLock, so
   * both locks are always taken in that order.
   */
  Object _waitingLock = new Object();
  Object _processCountLock = new Object();

  protected Thread _processThread = null;
  protected boolean _running      = false;

  protected long _sleepTime;

  protected int _waitingReads = 0;
  protected int _waitingDesktops = 0;

  protected int _processingReads = 0;
  protected int _processingDesktops = 0;

  protected long _returnTime;

  protected DateFormat _dateFormat = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.FULL );

  protected int _MIN_SLEEP_TIME = 10; // seconds

  private LicenceReturnQueue()
  {
    init();
  }

  protected void init()
  {
    // Field initialisers such as _MIN_SLEEP_TIME have already run when the constructor calls init,
    // so the minimum holds here.
    _sleepTime = getSleepTime();
    _returnTime = getReturnTime();

    start();
  }

  private final long getSleepTime()
  {
    long newTimeSecs = _MIN_SLEEP_TIME;
    try
    {
      // The property is read in seconds, with a minimum of 10. For example, "5" becomes 10000 ms,
      // "30" becomes 30000 ms, and a non-numeric value falls back to 10000 ms.
      newTimeSecs = Long.parseLong( System.getProperty( "returnqueue.sleeptime", "10" ) );

      if ( newTimeSecs < _MIN_SLEEP_TIME )
      {
	newTimeSecs = _MIN_SLEEP_TIME;
      }
    }
    catch ( Exception Ex )
    {
      Utility.printStackTrace( Ex );
      newTimeSecs = _MIN_SLEEP_TIME;
    }

    return newTimeSecs * 1000;
  }

  private final long getReturnTime()
  {
    // Items are held for 30 seconds after creation.
    return 30000;
  }

  public void start()
  {
    // Later calls do nothing while a thread object exists, and that includes after shutDown, so
    // the loop cannot be restarted.
    if ( _processThread == null )
    {
       _processThread = new Thread( this, "License Return-Queue Thread" );

       _running       = true;

       _processThread.start();
    }
  }

  public void run()
  {
    // A pushed item joins the process queue only at the end of the next cycle and is tested on
    // later passes. With a 10 s sleep and a 30 s return time, it is dropped on the first pass
    // after it is more than 30 s old.
    while ( _running )
    {
      doSleep();
      processCurrentItems();
      switchListContents();
      addNewItemsToProcessQueue();
    }
  }


  private final void switchListContents()
  {
    synchronized ( _waitingLock )
    {
      // Do NOT clear the process queue - simply switch list
      // references, keeping hold of the waiting items so they
      // can be added to the process queue
      _waitingToProcessQueue = _waitingQueue;

      _waitingQueue = new LinkedList();

      // Processing counts rise in the same locked block that clears the waiting counts, so a
      // getter never sees an item in both totals or in neither.
      _processingReads += _waitingReads;
      _processingDesktops += _waitingDesktops;

      _waitingReads = 0;
      _waitingDesktops = 0;
    }
  }

  protected void processCurrentItems()
  {
    LicenceQueueItem item = null;

    Date currDate = new Date();
    long currentTime = currDate.getTime();

    // NOTE - This could be done in a more efficient manner by
    // re-ordering the queue when it is populated
    // - e.g (descending) timestamp order => the items that is "expired"
    // will be closer to the top of the list
    if ( Utility.debug() )
    {
      Utility.debug( 9,
		     "Processing currently queued licenses @ " +
		     currentTime +
		     " number of items in process queue is " +
		     _processQueue.size() );
    }

    // Scans the whole queue on each pass; expired items are removed through this iterator so the
    // scan can go on.
    Iterator iterator = _processQueue.iterator();

    while ( iterator.hasNext() )
    {
      item = (LicenceQueueItem) iterator.next();

      if ( hasExpired( item,
		       currentTime ) )
      {
	expireItem( iterator,
		    item );
      }
    }
  }

  /**
   * Expires an item: logs the fact, decrements the processing count
   * for its type and removes the item from the process queue.
   */
  private final void expireItem( Iterator iterator,
				 LicenceQueueItem item )
  {

    if ( Utility.debug() )
    {
      Utility.debug( 9, "Expiring: " + item );
    }
    int type = item.getType();

    if ( type == SessionTypes.READ_ONLY_SESSION)
    {
      synchronized ( _processCountLock )
      {
	_processingReads--;
      }
    }
    else if ( type == SessionTypes.DESKTOP_SESSION)
    {
      synchronized ( _processCountLock )
      {
	_processingDesktops--;
      }
    }

    // Removing through the caller's iterator, not the list, keeps the loop in processCurrentItems
    // valid.
    iterator.remove();
  }

  protected void addNewItemsToProcessQueue()
  {
    // add to the back of the process queue
    _processQueue.addAll( _waitingToProcessQueue );
  }

  private final boolean hasExpired( LicenceQueueItem item,
				    long currentTime )
  {
    // The test is strictly greater, so an item exactly 30000 ms old is kept for one more pass.
    if ( currentTime > ( item.getTimeStamp() + _returnTime ) )
    {
      return true;
    }

    return false;
  }

  protected void doSleep()
  {
    // sleep for a bit
    try
    {
      // An interrupt ends the sleep early and is ignored, so the cycle simply runs its remaining
      // steps sooner.
      Thread.sleep( _sleepTime );
    }
    catch ( InterruptedException IE )
    {}
  }

  public void shutDown()
  {
    // run checks this flag only at the top of the loop, so the thread finishes its current sleep
    // and steps before it stops.
    _running = false;
  }

  /**
   * Creating the instance when the class loads also starts the worker thread at that moment.
   */
  private static LicenceReturnQueue _instance = new LicenceReturnQueue();

  public static synchronized LicenceReturnQueue getInstance()
  {
    return _instance;
  }

  /**
   * Add an item to the waiting queue and increment the waiting count
   * for its type.
   *
   * @param item
   */
  public void push( LicenceQueueItem item )
  {
    synchronized ( _waitingLock )
    {
      int type = item.getType();
      // Only the two session types are counted; an item of any other type is still queued and
      // expired.
      if( type == DESKTOP_SESSION)
      {
	_waitingDesktops++;
      }
      else if ( type == READ_ONLY_SESSION)
      {
	_waitingReads++;
      }

      _waitingQueue.add( item );
    }
  }

  public int getQueuedReadLicenceCount()
  {
    int readCount = 0;

    // A single snapshot taken under both locks, so the waiting and processing totals belong to the
    // same moment.
    synchronized ( _waitingLock )
    {
      synchronized ( _processCountLock )
      {
	readCount += _processingReads;
      }

      readCount += _waitingReads;
    }

    return readCount;
  }

  public int getQueuedDesktopLicenceCount()
  {
    int desktopCount = 0;

    synchronized ( _waitingLock )
    {
      synchronized ( _processCountLock )
      {
	desktopCount += _processingDesktops;
      }

      desktopCount += _waitingDesktops;
    }

    return desktopCount;
  }

  public LicenceQueueLicenceCount getLicenceCount()
  {
    LicenceQueueLicenceCount licenceCount = null;
    int readCount = 0;
    int desktopCount = 0;

    synchronized ( _waitingLock )
    {
      synchronized ( _processCountLock )
      {
	readCount += _processingReads;
	desktopCount += _processingDesktops;
      }

      readCount += _waitingReads;
      desktopCount += _waitingDesktops;
    }

    licenceCount = new LicenceQueueLicenceCount( readCount, desktopCount );

    return licenceCount;
  }
}
