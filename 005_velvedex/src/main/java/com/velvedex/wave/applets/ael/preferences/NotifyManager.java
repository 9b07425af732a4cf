package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.glue.HttpGlue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;

/**
 * Singleton that plays the notification sound and opens the notification URL.
 *
 */
public class NotifyManager implements PreferenceChangeListener
{

	protected static NotifyManager 	_instance = null;
	
	// cached reference to applet context
	protected static AppletContext	_appletContext = null;
	
	// cached audio clip
	protected static AudioClip 		_audioClip = null;

	/** Constructor */
	protected NotifyManager()
	{

		PreferenceManager pm;

		pm = PreferenceManager.getInstance();

		// Registering here means the cached clip is rebuilt whenever the sound URL preference
		// changes.
		pm.addPreferenceChangeListener( "ael_user_properties_notify_sound_url", this );
		
	}


	public static NotifyManager getInstance()
	{

		if ( _instance == null )
			_instance = new NotifyManager();

		return _instance;
	}


	/**
	 * Set the applet context and re-cache the audio clip.
	 */
	public static void setAppletContext( AppletContext ac )
	{

		_appletContext = ac;
		
		if (_instance != null)
		{
			_instance.cacheAudioClip();
		}
	}


 	/** 
 	 * Cache an audio clip.
 	 */
 	protected void cacheAudioClip()
 	{
 		
 		// Cleared first so that any early return below leaves no stale clip from a previous URL.
 		_audioClip = null;

		PreferenceManager pm;
		pm = PreferenceManager.getInstance();
		

		String urlText; 
		urlText = pm.getStringValue( "ael_user_properties_notify_sound_url" );

		
		
		// An unset or empty sound URL means no clip; playSound then falls back to a beep.
		if ( urlText == null || urlText.equals("") )
		{
			return;
		}
		
		if ( _appletContext == null )
		{
			return;
		}
		
		Enumeration en; 
		
		// Only the first applet in the context is used to resolve the URL text.
		en = _appletContext.getApplets();
		
		if ( en == null)
			return;

			
		if ( !en.hasMoreElements() )
			return;
			
		
		Object o = en.nextElement(); // Applet
		
		Applet applet = (Applet)o;

			
		if ( applet != null )
		{
			// parseURLString is given the applet so relative or templated URL text can be resolved
			// against it before the URL is built.
			urlText = AppletUtils.parseURLString( urlText, applet );
		}


		try
		{
			URL url = new URL( urlText );
			// The clip is cached statically, so a preference change or a new applet context
			// replaces it for every caller.
			_audioClip = Applet.newAudioClip( url );			
		}
		catch (Exception e)
		{
			ClientLogger.log( 0, "NotifyManager.cacheAudioClip() caught Exception, " + e.getMessage() );
			_audioClip = null;
		}

	}

	//
	// Interface PreferenceChangeListener
	//

 	/**
 	 * Invoked when a user preference has changed.
 	 * @param event The PreferenceChangeEvent detailing what has changed.
 	 */
 	public void preferenceChangePerformed( PreferenceChangeEvent event )
 	{

		if ( event.getName().equals( "ael_user_properties_notify_sound_url" ) )
		{
			cacheAudioClip();
		}

 	}





	/**
	 * Play the appropriate notify sound, if it has been defined.
	 */
	public void playSound()
	{

		PreferenceManager pm;
		pm = PreferenceManager.getInstance();

		boolean playSound;
		playSound = pm.getBooleanValue( "ael_user_properties_notify_play_sound" );

		if ( playSound == false )
			return;


		// A missing clip gets one retry of the cache before falling back, so a sound URL set
		// before the applet context arrived is still picked up.
		if ( _audioClip == null )
		{
			cacheAudioClip();
			
			if ( _audioClip == null )
			{
				// no clip available, fall back to a beep
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		
		try
		{
			// Copied to a final local so the worker thread plays the clip that was cached now,
			// even if the static field is replaced before it runs.
			final AudioClip clip =  _audioClip;

			// Played on its own thread so the caller is not held up by the clip.
			Thread worker = new Thread
			( 
				new Runnable()
				{
					
					public void run()
					{
						clip.play();
					}
				}

			);

			worker.start();
		}	
		catch (Exception e)
		{
			ClientLogger.log( 0,"NotifyManager.caught Exception, " + e.getMessage() );
			Toolkit.getDefaultToolkit().beep();
		}
		
	}
	
	

	/**
	 * Return true if the required notification should take place for the set
	 * of operations that have ocurred to an entity.
	 * @param rowsInserted
	 * @param rowsChanged
	 * @param rowsDeleted
	 * @return boolean
	 */
	public boolean notificationRequired( boolean rowsInserted, boolean rowsChanged, boolean rowsDeleted )
	{

		boolean notify = false;

		PreferenceManager pm;

		pm = PreferenceManager.getInstance();
		
		boolean notifsEnabled = pm.getBooleanValue( "ael_user_properties_notify_enabled" );

		if (! notifsEnabled )
			return false;

		// At most one check is taken: insert is tested first, then update, then delete, so the
		// result is true if any enabled kind of change occurred.
		if ( rowsInserted && pm.getBooleanValue( "ael_user_properties_notify_insert" ) )
		{
			notify = true;
		}
		else if ( rowsChanged && pm.getBooleanValue( "ael_user_properties_notify_update" ) )
		{
			notify = true;
		}
		else if ( rowsDeleted && pm.getBooleanValue( "ael_user_properties_notify_delete" ) )
		{
			notify = true;
		}


		return notify;

	}


	//
	// Static methods
	//

	/**
	 * Show the notification URL in the configured target frame.
	 */
	public static void openURL()
	{

		PreferenceManager pm;

		pm = PreferenceManager.getInstance();
	

		String urlText;
		urlText = pm.getStringValue( "ael_user_properties_notify_url" );
				
		ClientLogger.log( 2, urlText );
		
		if ( urlText == null )
			return;

			
		if ( _appletContext == null )
			return;

			
		Enumeration en = _appletContext.getApplets();
		
		// Unlike cacheAudioClip, there is no guard for an empty enumeration here.
		Applet applet = (Applet)en.nextElement();
		
		
		
		if (applet != null)
		{
			urlText = AppletUtils.parseURLString( urlText, applet );		
		}
			
			
		try
		{

			urlText = HttpGlue.validateURL( urlText );

			URL url = new URL( urlText );

			String target;
			
			target = pm.getStringValue( "ael_user_properties_notify_url_target" );

			ClientLogger.log( 2, target );

			// With no configured target frame the document opens in a new window.
			if (target == null)
				target = "_blank";			
			
			_appletContext.showDocument( url, target );
						
		}
		catch (Exception e)
		{
				
			
			ClientLogger.logException( e );
			
			ClientLogger.log( 0, "EntityManager.maybeNotifyUser() caught Exception  " + e.getMessage() );
		}

		
	}


}
