package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.applet.ael.TableModel;

import java.applet.Applet;
import java.util.List;

/**
 *
 * <p>Title: NCI Data holder wrapper interface </p>
 * <p>Description: Wraps arbitrary data that needs to be accessed in an NCI</p>
 */
public interface NCWToolData {

  public void setPromptData(String nmPrompt, String desc);
  public String getPromptLabel();
  public String getPromptValue();
  public void setTableModel(TableModel tbm);
  public TableModel getTableModel();
  public void setDataSource(String dataSource);
  public String getDataSource();
  public void setAelApplet(Applet applet);
  public Applet getAelApplet();
  public void setActionListeners(List actionListeners);
  public List getActionListeners();
  public void setMessageListeners(List messageListeners);
  public List getMessageListeners();

}
