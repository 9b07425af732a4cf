package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

/**
 * An object representing a single user preference.
 *
 */
public class Preference
{

	/** 
	 * The name of the preference. This is not the name of the property itself, I 
	 * just name the associated Preference object after the property name for convenience. 
	 */
	protected String _name;

	/**
	 * The (current) value of the preference. I'm treating all values as Objects. This can
	 * sort of be a weakness because for certain preferences I have to cast them to right 
	 * type each time then use. However I can't think of a neat way to enforce that only
	 * objects of the same type are assigned to the same preference and I certainly don't
	 * want to wrap basic types.
	 */	
	protected Object _value;

	/**
	 * The old (previous) value, passed to listeners with the change event.
	 */
	protected Object _oldValue;

	/**
	 * PreferenceChangeListeners registered to this preference.
	 */
	protected Vector _listeners;


	
	/**
	 * Constructor.
	 */
	public Preference( String name, Object value )
	{
		_name = name;

		_value = value;

	}


	//
	// Access methods
	//

	
  	/**
  	 * Set the preference value and notify listeners.
	 * @param value The preference value.
  	 */
  	public void setValue( Object value )
  	{
  
		// The previous value is kept so listeners receive both old and new values in the event.
		_oldValue = _value;
  		_value = value;
  
  		firePreferenceChangeEvent();
	  		
  	}


	/**
	 * Get the name of this preference object.
	 */
	public String getName()
	{
		return _name;
	}


  	/**
  	 * Get the preference value.
	 * @return The preference value.
  	 */
  	public Object getValue()
  	{
  		return _value;  
  	}

  	/**
  	 * Get the previous preference value.
	 * @return The previous preference value.
  	 */
  	public Object getOldValue()
  	{
  		return _oldValue;  
  	}


	/**
	 * Add a preference change listener.
	 */
	public void addPreferenceChangeListener( PreferenceChangeListener listener )
	{

		if ( listener == null )
		{
			ClientLogger.log( 0, "Preference.addPreferenceChangeListener() listener is null" );
			return;
		}

		if ( _listeners == null )
		{
			_listeners = new Vector();
		}

		Utility.appletDebug( 0, "", getClass().getName() + ".addPreferenceChangeListener() " + _name + " " + listener.getClass().getName() );			
		// Duplicates are allowed; the same listener added twice is notified twice per change.
		_listeners.add(listener);			
		Utility.appletDebug( 0, "", getClass().getName() + "._listeners.size() = " + _listeners.size() );			

	}

	/**
	 * Remove a preference change listener. Does not throw an
	 * exception if the listener does not exist.
	 */
	public void removePreferenceChangeListener( PreferenceChangeListener listener )
	{

		if ( _listeners != null )
		{
			Object[] args = { _name, listener.toString() };

			// Loops because Vector.remove drops only the first match, and duplicates may have been
			// added.
			while ( _listeners.contains(listener) )
			{
				Utility.appletDebug( 0, "", getClass().getName() + ".removePreferenceChangeListener() " + _name + " " + listener.getClass().getName() );			

				_listeners.remove( listener );
			}				

			Utility.appletDebug( 0, "", getClass().getName() + "._listeners.size() = " + _listeners.size() );			

		}

	}


	/**
	 *	Fire a PreferenceChangeEvent, indicating that
	 *  the preference has changed. We keep track of the old
	 *	value for convenience.
 	 */
  	void firePreferenceChangeEvent()
  	{
  	
		// No listener has ever been added, so there is nobody to notify.
		if ( _listeners == null )
			return;

  		// One event object is shared by every listener for this change.
  		PreferenceChangeEvent event = new PreferenceChangeEvent( this, _name, _oldValue, _value );
  	
  		for ( int i = 0; i < _listeners.size(); i++ )
  		{
  			PreferenceChangeListener listener = (PreferenceChangeListener)_listeners.get(i);
  
			// Null listeners are skipped; addPreferenceChangeListener already refuses null.
			if (listener != null)
  			{
  				listener.preferenceChangePerformed( event );
  				if ( i < _listeners.size() && _listeners.get(i) != listener )
  					i--;
  			}
  		}
  	
  	}


}
