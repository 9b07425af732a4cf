package com.velvedex.ncw.perfmetrics;

import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ClockCard has a collection of time stamps that correspond to activity
 * that is recorded for each event and the time that it takes to perform that
 * activity, and writes them to the performance log.
 * 
 * Usage:
 * <pre>
 * To use ClockCard create a ClockCard object near the beginning of where you
 * would like to begin the timing. For i.e. before an object is updated,
 * deleted, serialized or deserialized, created, etc...
 * For i.e. ClockCard tc = new ClockCard("OnEntityChanged");
 * To add a time stamp for activity that you would like to time, start and
 * end a job with the same name.
 * For i.e.
 * tc.startJob("Update EventTable");
 * tc.endJob("Update EventTable");
 * 
 * To close and report the times on the card, invoke the closeCard() method.
 * For i.e. tc.closeCard();
 * </pre>
 */
public class ClockCard
{
    private String _cardName;
    /**
     * Keyed by activity description, so a second job with the same name replaces the first.
     */
    private HashMap _timeStamps;
	public static final String CARDCLOSED = "Card Closed";
    PerformanceLogManager _performanceLogManager = PerformanceLogManager.getInstance();
    
	/**
	 *	@param id The name to give this card.
	 */
	public ClockCard(String id)
	{
        _cardName = id;
        _timeStamps = new HashMap();
	}

    /**
     *	Starts recording activity.
     *	@param id the activity name
     */
    public void startJob(String id)
    {
		// At log level 0 nothing is recorded, so endJob and report also do nothing.
		if (_performanceLogManager.getLogLevel() != PerformanceLogManager.NO_LOGGING)
		{
			addTimeStamp(new Activity(id));
		}
    }

    /**
     *	Ends accounting for time taken to perform an activity.
     *	@param id the activity name
     */
    public void endJob(String id)
    {
		if (_performanceLogManager.getLogLevel() != PerformanceLogManager.NO_LOGGING)
		{
			Activity activity;
			try
			{
				activity = (Activity)_timeStamps.get(id);
            } // try
	        catch(NullPointerException npe)
			{
				//Perf metrics should never break the app
				npe.printStackTrace();
				System.out.println("ERROR ClockCard npe");
				return;
			}
	        // An endJob without a matching startJob is reported and ignored, so timing never
	        // throws into the caller.
	        if (activity == null)
			{
	            //Perf metrics should never break the app
	            System.out.println("ERROR activity is null");
		        return;
			}
	        activity.end();
		    // Re-puts the same object under the same key; the map entry is unchanged and now
		    // carries the end time.
		    addTimeStamp(activity);
		} // if
    }

	/**
	 *	Ends accounting for the card.
	 */
	public void closeCard()
	{
		report();
	}

	/**
	 *	Writes the card to the performance log.
	 */
	public void report()
	{
		if (_performanceLogManager.getLogLevel() != PerformanceLogManager.NO_LOGGING)
		{
			try
			{
				StringBuffer buffer = new StringBuffer().append(_cardName);
				// The card line is its name followed by the delimiter, then each activity's report
				// on its own line.
				StringBuffer sb = new StringBuffer(buffer.append(_performanceLogManager.LOG_ENTRY_DELIMITER).toString());
				Iterator i = _timeStamps.values().iterator();
				while (i.hasNext())
				{
					sb.append(((Activity)i.next()).report());
                    sb.append(System.getProperty("line.separator"));
				} // while
				_performanceLogManager.println(sb.toString());
			} // try
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			} // catch
		} // if
	}
	/**
	 *	Adds a time stamp for an activity, keyed by its description.
	 */
	private void addTimeStamp(Activity a)
	{
        try
	    {
	        // A null description is a valid HashMap key, so activities without a name share one
	        // entry.
	        _timeStamps.put(a.getDescription(), a);
    	}
	    catch(NullPointerException npe)
	    {

		    //Perf metrics should never break the app
	        npe.printStackTrace();
	        System.out.println("ERROR addtimestamp npe");
    	}
	}
}
