package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.applet.ael.NCWMenuItemData;
import com.velvedex.ncw.applet.ael.TableModel;

import java.applet.Applet;
import java.util.List;

/**
 * Contains data required during the execution of a tool.
 *
 *
 */
public class ToolData implements NCWToolData, NCWMenuItemData {

//  Member data:

  /** <code>String</code> object representing the prompt label. */
  private String _promptLabel;

  /** <code>String</code> object representing the prompt value. */
  private String _promptValue;

  /** <code>TableModel</code> instance */
  private TableModel _tableModel;

  /** <code>String</code> object representing the data source (ie. model). */
  private String _dataSource;

  /** The applet for which this tool is being executed. */
  private Applet _applet;

  /** List of current action listeners. */
  private List _actionListeners;

  /** List of current message listeners. */
  private List _messageListeners;


//  Methods:

  /**
   * Sets the necessary prompt data.
   *
   * @param label <code>String</code> label of the prompt being selected.
   * @param value <code>String</code> value of the selected prompt label.
   *
   */
  public void setPromptData(String label, String value) {
    _promptLabel = label;
    _promptValue = value;
  }

  /**
   * Returns the label of the prompt selected to be executed.
   *
   * @return label of selected prompt.
   *
   */
  public String getPromptLabel() {
    return _promptLabel;
  }

  /**
   * Returns the prompt value of the prompt being executed.
   *
   * @return prompt value.
   *
   */
  public String getPromptValue() {
    return _promptValue;
  }


  /**
   * Sets the <code>TableModel</code> instance.
   *
   * @param tableModel <code>TableModel</code> instance.
   *
   */
  public void setTableModel(TableModel tableModel) {
    _tableModel = tableModel;
  }

  /**
   * Returns the <code>TableModel</code> instance.
   *
   * @return <code>TableModel</code> instance.
   *
   */
  public TableModel getTableModel() {
    // Getters assert that their value was set, but with assertions disabled they return null,
    // except getDataSource.
    assert (_tableModel != null): "TableModel has not been set!";
    return _tableModel;
  }


  /**
   * Sets the data source name.
   *
   * @param dataSource <code>String</code> object representing the data source.
   *
   */
  public void setDataSource(String dataSource) {
    _dataSource = dataSource;
  }

  /**
   * Returns the data source name.
   *
   * @return <code>String</code> object representing the data source name.
   *
   */
  public String getDataSource() {
    assert (_dataSource != null): "dataSource has not been set!";
    // With assertions disabled, an unset data source is returned as an empty string instead of
    // null.
    return (_dataSource == null ? "" : _dataSource);
  }


  /**
   * Sets the AEL applet for which the tool is being executed.
   *
   * @param applet AEL applet for which the tool is being executed.
   *
   */
  public void setAelApplet(final Applet applet) {
    _applet = applet;
  }

  /**
   * Returns the current AEL applet.
   *
   * @return AEL applet.
   *
   */
  public Applet getAelApplet() {
    assert (_applet != null): "applet has not been set!";
    return _applet;
  }

  /**
   * Sets the action listeners.
   *
   * @param actionListeners list of current action listeners.
   *
   */
  public void setActionListeners(List actionListeners) {
    // The list is stored by reference, so the caller's later changes to it are visible through
    // this object.
    _actionListeners = actionListeners;
  }

  /**
   * Returns the current action listeners.
   *
   * @return list of current action listeners.
   *
   */
  public List getActionListeners(){
    assert (_actionListeners != null): "action listeners list has not been " +
           "set!";
    return _actionListeners;
  }

  /**
   * Sets the message listeners.
   *
   * @param messageListeners list of current message listeners.
   *
   */
  public void setMessageListeners(List messageListeners) {
    _messageListeners = messageListeners;
  }

  /**
   * Returns the current message listeners.
   *
   * @return list of current message listeners.
   *
   */
  public List getMessageListeners(){
    assert (_messageListeners != null): "message listeners list has not been " +
           "set!";
    return _messageListeners;
  }

}
