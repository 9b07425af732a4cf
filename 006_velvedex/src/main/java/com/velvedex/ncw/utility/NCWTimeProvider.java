/*
 * Supplies a coarse current time to readers without each one calling the system clock: the first
 * getInstance call starts one background thread that rewrites a three-slot ring of millisecond
 * timestamps about once a second, and getCurrentTime returns the slot published last. The string
 * methods format that cached value, so results can lag the real clock by up to the sleep interval.
 */
package com.velvedex.ncw.utility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class NCWTimeProvider
    implements Runnable
{

    /**
     * Created lazily under the class lock in getInstance, and creating it starts the updater
     * thread.
     */
    protected static NCWTimeProvider _instance = null;
    protected int MAX_SIZE = 3;
    protected long _timeStamps[];
    protected int _currentIndex;
    protected int _sleepTime;


    private NCWTimeProvider()
    {
        _timeStamps = new long[MAX_SIZE];
        _currentIndex = 0;
        _sleepTime = 1000;
        // All three slots start equal, so any index read before the first tick already holds a
        // valid time.
        _timeStamps[0] = System.currentTimeMillis();
        _timeStamps[1] = _timeStamps[0];
        _timeStamps[2] = _timeStamps[0];
        Thread runner = new Thread(this);
        runner.start();
    }

    public static synchronized NCWTimeProvider getInstance(){
        if(_instance == null)
            _instance = new NCWTimeProvider();
        return _instance;
    }

    public long getCurrentTime(){
        // Unsynchronized read of the slot written last.
        return _timeStamps[_currentIndex];
    }

    public String getCurrentTimeAsString()
    {
        long time = getCurrentTime();
        Date date = new Date(time);
        // Style 3 is DateFormat.SHORT for both the date and the time, in the default locale.
        return DateFormat.getDateTimeInstance(3, 3).format(date);
    }

    public String getCurrentTimeAsString(Locale locale)
    {
        long time = getCurrentTime();
        Date date = new Date(time);
        String str = DateFormat.getDateTimeInstance(3, 3, locale).format(date);
        return str;
    }

    public void run(){
        // Refresh the next slot of the timestamp ring per tick, then advance the index to it
        do
        {
            // Wraps back to 0 after the last slot, for example index 2 becomes 0.
            int next = (_currentIndex >= MAX_SIZE - 1) ? 0 : _currentIndex + 1;
            _timeStamps[next] = System.currentTimeMillis();
            _currentIndex = next;
            try
            {
                Thread.sleep(_sleepTime);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } while(true);
    }
}
