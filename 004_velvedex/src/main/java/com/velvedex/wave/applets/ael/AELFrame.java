/*
 * Frame whose title is a stored base title followed by the text of the latest received message.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.SmartFrame;

public class AELFrame extends SmartFrame implements MessageListener {

  protected String _baseTitle;

  public AELFrame(String title) {
    super(title);
    _baseTitle = title;
  }

  /**
   * Replacing the base title drops any message suffix until the next message arrives.
   */
  public void setTitle(String title) {
    _baseTitle = title;
    super.setTitle(_baseTitle);
  }

  public void messageReceived(MessageEvent me) {
    super.setTitle(_baseTitle + me.getMessage());
  }
}
