/*
 * Keeps a single progress window for the AEL applet, created on the first getInstance call and
 * shown with the small logo as its frame icon. updateBar only passes progress values and text on
 * to ProgressWindow.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.Utility;

import javax.swing.ImageIcon;

class AELProgressWindow extends ProgressWindow {

  protected static AELProgressWindow _instance = null;

  protected AELProgressWindow(String label, String msg) {
    super(label, msg);
    Utility.appletDebug(1, "D0024", DebugMessages.D0024);
    // Any exception while loading the icon or reading its image is caught and logged as warning
    // W0034 with the exception message. The window is still built, just without the logo.
    try {
      ImageIcon icon =
        (ImageIcon) ResourceManager.loadIcon(this,
                                             Resources.
                                             SMALL_LOGO_ICON_STRING);
      this.setIconImage(icon.
                        getImage());
    }
    catch (Exception e) {
      Object[] args = {e.getMessage()};
      WarningMessages.println("W0034",
        WarningMessages.W0034,
        args);

    }
  }

  /**
   * Synchronized so that concurrent first calls build only one window. The label and msg are used
   * only on the first call, and later calls return the existing window unchanged.
   */
  public synchronized static AELProgressWindow getInstance(String label,
      String
      msg) {
    if (_instance == null) {
      _instance = new AELProgressWindow(label, msg);
    }
    return _instance;
  }

  public void updateBar(int val, String message) {
    super.updateBar(val, message);
  }
}
