/*
 * Shows a single shared progress window that reports progress messages and keeps itself in front
 * of other windows. getInstance creates the window on the first call and shows and raises it on
 * every call. Bar updates and MessageListener events go through the superclass and then bring the
 * window forward. In a TEP client, making the window visible also starts a background thread that
 * keeps raising it until it is hidden.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.Utility;

import java.awt.Window;

import javax.swing.ImageIcon;

public class AELProgressWindow extends ProgressWindow implements MessageListener
{

    /**
     * The single window that getInstance creates and returns.
     */
    protected static AELProgressWindow _instance = null;
    protected static Window _myWindow = null;

    protected AELProgressWindow(String label,
                                String msg)
    {
        super(label, msg);
        Utility.appletDebug(1, "D0024", DebugMessages.D0024);
        try
        {
            // If the logo cannot be loaded, warning W0034 is logged and the window keeps its
            // default icon.
            ImageIcon icon = (ImageIcon)ResourceManager.loadIcon(this,
                Resources.SMALL_LOGO_ICON_STRING);
            setIconImage(icon.getImage());
        }
        catch (Exception e)
        {
           Object [] args = {e.getMessage()};
           WarningMessages.println("W0034",WarningMessages.W0034,args);

        }
    }

    /**
     * Only the first call's label and message are used; later calls ignore their arguments and
     * just show and raise the existing window. Being synchronized keeps concurrent first calls
     * from creating two windows.
     */
    public static synchronized AELProgressWindow getInstance(String label,
        String msg)
    {
        if (_instance == null)
        {
            _instance = new AELProgressWindow(label, msg);
        }

        if (_instance != null)
        {
            _instance.setVisible(true);
            _instance.toFront();
        }

        return _instance;
    }

    public void updateBar(int val,
                          String message)
    {
        super.updateBar(val, message);
        // Raises the shared instance, which is not necessarily the object this method was called
        // on.
        _instance.toFront();
    }

    public void updateBar( String message)
    {
        super.updateBar(message);
        _instance.toFront();
    }

    // Interface to MessageListener
    public void messageReceived(MessageEvent e)
    {
        // Shows the event's text without changing the bar's value.
        updateBar(e.getMessage());
    }

    public void setVisible(boolean value)
    {
        // Local alias that the background Runnable captures.
        AELProgressWindow me = this;

        super.setVisible(value);

        if (value)
        {
            ClientLogger.log(3,"AELProgressWindow","setVisible",
                "Making AELProgressWindow visible.");
        }
        else
        {
            ClientLogger.log(3,"AELProgressWindow","setVisible",
                "Making AELProgressWindow invisible.");
        }

        // While the window stays visible, the thread raises it every 250 ms, and it ends once the
        // window is hidden. Every call with true starts another such thread, and getInstance makes
        // that call each time.
        if (AEL.isTepClient() && value)
         {
             Runnable frontMe = new Runnable()
             {

                 public void run()
                 {
                     try
                     {
                         while (me.isVisible())
                         {
                             me.toFront();
                             Thread.sleep(250);
                         }
                     }
                     catch (Exception e)
                     {
                          // on failure stop trying to keep the window in front
                     }
                 }
             };

             Thread tt = new Thread(frontMe);
             ClientLogger.log(3,"AELProgressWindow","setVisible",
               "Launching thread to keep us out front.");
             tt.start();
         }
    }

    //END of AELProgressWindow
}
