package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.glue.HttpGlue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;

/**
 * Notification helper that caches the sound clip named by the notify sound preference and
 * refreshes the cache whenever that preference changes.
 */
public class NotifyManager implements PreferenceChangeListener {
    protected static NotifyManager _instance = null;
    protected static AppletContext _appletContext = null;
    protected static AudioClip _audioClip = null;

    /**
     * The listener is only attached if the sound URL preference already exists when the first
     * instance is built; otherwise the manager logs a warning and never hears of later changes.
     */
    protected NotifyManager() {
        PreferenceManager pm = PreferenceManager.getInstance();
        pm.addPreferenceChangeListener("ael_user_properties_notify_sound_url", this);
    }

    /**
     * Lazy singleton without synchronization, so concurrent first calls could each build an
     * instance and register a listener.
     */
    public static NotifyManager getInstance() {
        if (_instance == null) {
            _instance = new NotifyManager();
        }
        return _instance;
    }

    /**
     * The context may arrive after the instance exists, so the clip is re-cached at once to pick
     * up the new context.
     */
    public static void setAppletContext(AppletContext ac) {
        _appletContext = ac;
        if (_instance != null) {
            _instance.cacheAudioClip();
        }
    }

    /**
     * Clears the cached clip first, so any early return leaves no clip and playSound falls back to
     * a beep.
     */
    protected void cacheAudioClip() {
        _audioClip = null;
        PreferenceManager pm = PreferenceManager.getInstance();
        String urlText = pm.getStringValue("ael_user_properties_notify_sound_url");
        if (urlText == null || urlText.equals("")) {
            return;
        }
        if (_appletContext == null) {
            return;
        }
        // Only the first applet in the context is used to resolve the URL text; with no applets
        // the clip stays null.
        Enumeration en = _appletContext.getApplets();
        if (en != null && en.hasMoreElements()) {
            Applet applet = (Applet) en.nextElement();
            if (applet != null) {
                urlText = AppletUtils.parseURLString(urlText, applet);
            }
            try {
                URL url = new URL(urlText);
                _audioClip = Applet.newAudioClip(url);
            } catch (Exception e) {
                System.err.println("NotifyManager.cacheAudioClip() caught Exception, " + e.getMessage());
                _audioClip = null;
            }
        }
    }

    public void preferenceChangePerformed(PreferenceChangeEvent event) {
        if (event.getName().equals("ael_user_properties_notify_sound_url")) {
            cacheAudioClip();
        }
    }

    /**
     * Does nothing unless the play sound preference is true; a missing preference reads as false.
     */
    public void playSound() {
        PreferenceManager pm = PreferenceManager.getInstance();
        boolean playSound = pm.getBooleanValue("ael_user_properties_notify_play_sound");

        if (!playSound) {
            return;
        }
        // Retries the cache on each call while no clip is held, so a context or URL supplied later
        // still takes effect.
        if (_audioClip == null) {
            cacheAudioClip();
            if (_audioClip == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }
        try {
            // Copies the static field so the worker plays this clip even if a preference change
            // swaps the cache meanwhile.
            final AudioClip clip = _audioClip;
            // Playback runs on its own thread so the caller is not held up by clip.play().
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    clip.play();
                }
            });
            worker.start();
        } catch (Exception e) {
            System.err.println("NotifyManager.caught Exception, " + e.getMessage());
            Toolkit.getDefaultToolkit().beep();
        }
    }


    /**
     * This method interogates the preference manager to determine
     * if notification is required when either all of rows have been
     * inserted, changed or deleted.
     * 
     * It's assumed that some row changes have already occured before
     * this routine is called.
     * 
     * @param rowsInserted      |<code>true</code> indicated rows have been inserted.
     * @param rowsChanged       |<code>true</code> indicated rows have been changed.
     * @param rowsDeleted       |<code>true</code> indicated rows have been deleted.
     * @return                  |<code>true</code> if notification is required. 
     */
    public boolean notificationRequired(boolean rowsInserted,
                                        boolean rowsChanged,
                                        boolean rowsDeleted) {
        boolean notify = false;
        PreferenceManager pm = PreferenceManager.getInstance();

        // Check first to see if the notification is enabled or not, if
        // not then just get out now.
        boolean notifsEnabled = pm.getBooleanValue("ael_user_properties_notify_enabled");
        if (!notifsEnabled) {
            return false;
        }
        // There may be notifaction enabled but what type, things that change, things that 
        // get deleted or things that get inserted. Check each one here.
        if (rowsInserted && pm.getBooleanValue("ael_user_properties_notify_insert")) {
            notify = true;
        } else if (rowsChanged && pm.getBooleanValue("ael_user_properties_notify_update")) {
            notify = true;
        } else if (rowsDeleted && pm.getBooleanValue("ael_user_properties_notify_delete")) {
            notify = true;
        }
        return notify;
    } 

    /**
     * Shows the notify URL in the target frame, defaulting to a new window when no target is set.
     */
    public static void openURL() {
        // Always get the latest values for the notify url from the preference manager.
        PreferenceManager pm = PreferenceManager.getInstance();
        String urlText = pm.getStringValue("ael_user_properties_notify_url");
        System.out.println(urlText);
        // An empty string still passes this check, because the getter returns "" rather than null
        // on failure.
        if (urlText != null && _appletContext != null) {
            Enumeration en = _appletContext.getApplets();
            // Assumes the context holds at least one applet; nextElement throws on an empty
            // enumeration.
            Applet applet = (Applet) en.nextElement();
            if (applet != null) {
                urlText = AppletUtils.parseURLString(urlText, applet);
            }
            try {
                urlText = HttpGlue.validateURL(urlText);
                URL url = new URL(urlText);
                String target = pm.getStringValue("ael_user_properties_notify_url_target");
                System.out.println(target);
                if (target == null) {
                    target = "_blank";
                }
                _appletContext.showDocument(url, target);
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("EntityManager.maybeNotifyUser() caught Exception  " + e.getMessage());
            }
        }
    }
}
