package com.ibm.tivoli.ncw.utility;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.WebtopProps;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the server's timed tasks on one background timer. Tasks run only when the
 * timedtasks.enabled property is "true"; otherwise scheduling is logged and skipped.
 */
public class TimerControl
{
    private static TimerControl _instance;

    /** Null while timed tasks are disabled. */
    private Timer _timer;

    private TimerControl()
    {
        if ("true".equals(WebtopProps.getInstance().getProperty(WebtopProps.TIMEDTASKS_ENABLED)))
        {
            _timer = new Timer("Timed Tasks", true);
            LogFile.println("TimerControl: timed tasks enabled");
        }
        else
        {
            LogFile.println("TimerControl: timed tasks disabled (" + WebtopProps.TIMEDTASKS_ENABLED + " is not true)");
        }
    }

    public static synchronized TimerControl getInstance()
    {
        if (_instance == null)
            _instance = new TimerControl();
        return _instance;
    }

    /**
     * Runs the task first after delay seconds, then every period seconds.
     */
    public void scheduleTask(TimerTask task, long delay, long period)
    {
        if (_timer == null)
            return;
        _timer.schedule(task, delay * 1000, period * 1000);
    }
}
