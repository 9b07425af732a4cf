/*
 * Checks each invalidation or repaint request for a showing component and reports it when made off
 * the event dispatch thread, then passes it unchanged to the default repaint handling.
 */
package com.velvedex.ncw.applet.utility;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class EDTDebugRepaintManager extends RepaintManager {
  public synchronized void addInvalidComponent(
    JComponent invalidComponent) {
    checkEDTRule(invalidComponent);
    super.addInvalidComponent(invalidComponent);
  }

  public synchronized void addDirtyRegion(JComponent c,
                                          int x,
                                          int y,
                                          int w,
                                          int h) {
    checkEDTRule(c);
    super.addDirtyRegion(c, x, y, w, h);
  }

  private void checkEDTRule(Component c) {
    // Only report violations for components that are currently showing.
    if (!SwingUtilities.isEventDispatchThread() && c.isShowing()) {
      // The exception is never thrown; creating it captures the stack of the off-thread caller,
      // which the report then prints.
      final EDTRuleViolationException violation =
        new EDTRuleViolationException("EDT rule violated");
      indicate(violation);
    }
  }

  /**
   * Override point for reporting violations; by default it writes the stack trace to standard
   * error.
   */
  protected void indicate(EDTRuleViolationException violation) {
    violation.printStackTrace();
  }

  private class EDTRuleViolationException extends Exception {
    public EDTRuleViolationException(String message) {
      super(message);
    }
  }
}
