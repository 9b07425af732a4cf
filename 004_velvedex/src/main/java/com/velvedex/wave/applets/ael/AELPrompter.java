/*
 * Applet whose public methods receive notices that filters or views changed. Each one sets
 * _isExecuting, passes the change to the matching singleton manager if an instance exists, then
 * calls resync so the EntityManager resyncs all entities, and clears the flag. The visible applet
 * shows only a label, and init, start and stop just print a line.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.filter.FilterManager;
import com.velvedex.wave.applets.ael.view.ViewManager;

import java.awt.Container;

import javax.swing.JApplet;
import javax.swing.JLabel;

public class AELPrompter extends JApplet {

  /**
   * Read through isExecuting so that callers can tell whether a notice is still being handled.
   */
  protected boolean _isExecuting = false;

  public AELPrompter() {
  }

  public void init() {
    System.out.println("AELPrompter init()");
    Container c = this.getContentPane();
    c.add(new JLabel("AELPrompter"));
  }

  public void start() {
    System.out.println("AELPrompter Started..");
  }

  public void stop() {
    System.out.println("AELPrompter Stopped..");
  }

  public void filterDeleted(String filter) {
    System.out.println(new StringBuffer().append("AELPrompter.filterDeleted(").
                       append(filter).append(")").toString());

    _isExecuting = true;
    FilterManager filterManager = FilterManager.getInstance();
    if (filterManager != null)
      filterManager.filterDeleted(filter);

    resync();

    _isExecuting = false;
  }

  public void filterUpdated(String filter) {
    _isExecuting = true;
    System.out.println(new StringBuffer().append("AELPrompter.filterUpdated(").
                       append(filter).append(")").toString());

    FilterManager filterManager = FilterManager.getInstance();
    if (filterManager != null)
      filterManager.filterUpdated(filter);

    resync();

    _isExecuting = false;
  }

  public void resyncFilters() {
    _isExecuting = true;
    System.out.println("AELPrompter.filtersUpdated()");
    FilterManager filterManager = FilterManager.getInstance();
    if (filterManager != null)
      filterManager.resync();

    resync();
     _isExecuting = false;
  }

  public void viewsUpdated() {
    _isExecuting = true;
    System.out.println("AELPrompter.viewsUpdated()");
    ViewManager viewManager = ViewManager.getInstance();
    if (viewManager != null)
      viewManager.resync();

    resync();
     _isExecuting = false;
  }

  public boolean isExecuting() {
    return _isExecuting;
  }

  /**
   * Called at the end of each notice. It sets and clears _isExecuting itself, so the flag is
   * already false when the caller clears it. When no EntityManager instance exists, it returns
   * without resyncing.
   */
  public void resync() {

    _isExecuting = true;
    EntityManager em = EntityManager.getInstance();

    if (em == null)
      return;
    em.resyncAll();
     _isExecuting = false;
    }
  }
