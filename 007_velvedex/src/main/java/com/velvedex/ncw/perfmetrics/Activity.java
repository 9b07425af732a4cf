package com.velvedex.ncw.perfmetrics;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Class that is used in determining the time that it takes to
 * open/create/update/delete events and the like.
 * 
 * Usage:
 * <pre>
 * To begin the timer for an activity, create an Activity object.
 * For i.e. Activity a = new Activity("EventTable Update");
 * To end the timer for an activity, simply invoke the end() method.
 * For i.e. a.end();
 * To get the report of the time taken, invoke the report() method.
 * For i.e. a.report();
 * </pre>
 */
public class Activity
{
	private Date _startDate;
	private Date _endDate;
    private String _description;
    /**
     * Arguments 0, 2, 3, 5 and 6 are the delimiter, so each label and value is separated by the
     * configured delimiter character.
     */
    private String _reportMsg = "Activity{0}{1}{2}Timestamp{3}{4}{5}Time Taken (milliseconds){6}{7}";
	/**
	 * Read once per instance from the shared manager, so a change to the delimiter only affects
	 * activities created afterwards.
	 */
	private Character _delim = PerformanceLogManager.getInstance().getDelimiterChar();

	/**
	 *	Constructor that begins the event timer.
	 * 	@param id the description used for this timer.
	 */
	public Activity(String id)
	{
        _startDate = new Date();
        _description = id;
	}
	/**
	 *	Stops the event timer.
	 */
	public void end()
	{
		_endDate = new Date();
	}

    public String getDescription()
    {
        return _description;
    }
	/**
	 *	Returns the id, the start time & the time taken to perform the event.
	 */
	public String report()
	{
        // "?" marks an activity that was never ended. Otherwise it is the elapsed time, e.g. start
        // 1000 ms and end 1250 ms gives "250".
        String completionTime = "?";
        if (_endDate != null)
            completionTime = "" + (_endDate.getTime() - _startDate.getTime());
        Object[] args   =
                        {
                        _delim,
                        this.getDescription(),
                        _delim,
						_delim,
                        _startDate,
                        _delim,
						_delim,
                        completionTime
                        };
        return MessageFormat.format(this._reportMsg,args);
	}

    public String toString()
    {
        return report();
    }
}
