/*
 * Shows the server's template names in a read-only combo box, filled when constructed from the
 * TemplateGlue of the registered communicator, which must therefore exist first.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.editor.glue.TemplateGlue;
import com.velvedex.wave.template.TemplateGroup;

import javax.swing.JComboBox;

public class TemplateSelector extends JComboBox {
  TemplateGlue _templateGlue;
  TemplateGroup _templateGroup;

  public TemplateSelector() {
    setEditable(false);
    _templateGlue = StandardCommunication.getServer().getTemplateGlue();
    _templateGroup = _templateGlue.getTemplateGroup();
    refreshActions();
  }

  protected void refreshActions() {
    // Clears and refills from the glue each time, then selects the first name if there is one.
    String templateNames[] = _templateGlue.getTemplateNames();

    if (getItemCount() > 0) {
      removeAllItems();
    }

    for (int i = 0; i < templateNames.length; i++) {
      addItem(templateNames[i]);
    }

    if (getItemCount() > 0) {
      setSelectedIndex(0);
    }
  }

  /**
   * Overloads rather than overrides the Object version, so it runs only for String-typed
   * arguments; a name not in the list, or null, selects the first entry.
   */
  public void setSelectedItem(String item) {
    for (int i = 0; i < dataModel.getSize(); i++) {
      String element = (String) dataModel.getElementAt(i);
      if (element.equals(item)) {
        super.setSelectedItem(item);
        return;
      }
    }
    setSelectedIndex(0);
  }

  protected void fireActionEvent() {
    super.fireActionEvent();
  }
}
