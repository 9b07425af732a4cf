/*
 * Lets the user pick a server template by name and edit it through that template's own editor
 * panel, which fills the scroll pane below the combo. Picking a template in the combo, or calling
 * setTemplate, swaps the editor and applies the last URL passed to setTemplateURL. getTemplateURL
 * reads the URL back from the current template. A communicator must be registered before
 * construction, since the template group comes from the server.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.editor.glue.TemplateGlue;
import com.velvedex.wave.template.Template;
import com.velvedex.wave.template.TemplateGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for choosing a template and editing its properties to build a URL.
 */
public class URLBuildPanel
    extends JPanel {

  TemplateGroup _templateGroup;
  Template _template;
  TemplateSelector _templateChoice;
  JScrollPane _propertyScrollPane;
  JPanel _propertyPane;
  /**
   * Kept so that a template chosen later can be initialised from the most recently given URL.
   */
  transient String _lastURLString = "";

  public URLBuildPanel() {
    super(new BorderLayout());

    _propertyPane = new JPanel(new BorderLayout(1, 1));
    _propertyScrollPane = new JScrollPane(_propertyPane);

    TemplateGlue templateGlue = StandardCommunication.getServer().getTemplateGlue();
    _templateGroup = templateGlue.getTemplateGroup();

    _templateChoice = new TemplateSelector();
    _templateChoice.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setTemplate(_templateGroup.getTemplate((String) _templateChoice.getSelectedItem()));
      }
    }
    );

    add(_templateChoice, BorderLayout.NORTH);
    add(_propertyScrollPane, BorderLayout.CENTER);

    // With no templates, no template is set, and getTemplateURL returns "" until one is chosen.
    if (_templateGroup != null) {
      if (_templateGroup.getSize() > 0) {
        _templateChoice.setSelectedIndex(0);
        _propertyScrollPane.revalidate();
        revalidate();
        repaint(1);
        setTemplate(_templateGroup.getTemplate((String) _templateChoice.getSelectedItem()));
      }
    }

    java.awt.Dimension d = new java.awt.Dimension(300, 300);
    setSize(d);
  }

  public void setTemplate(Template template) {
    _template = template;
    _templateChoice.setSelectedItem(template.getName());
    _propertyPane.removeAll();
    _propertyPane.add(_template.getCustomEditor(), BorderLayout.CENTER);
    _propertyScrollPane.revalidate();
    revalidate();
    repaint(1);

    // Values the template rejects are only logged; the new editor stays in place.
    try {
      _template.setURL(_lastURLString);
    } catch (IllegalArgumentException iae) {
      Utility.debug(5, "Error setting template values");
    }
  }

  public String getTemplateURL() {
    if (_template == null) {
      return "";
    } else {
      return _template.getURL();
    }
  }

  /**
   * Takes the template name as the text between the last '/' and the last '.' before the first
   * '?', so "/p/news.html?id=3" gives "news"; a URL lacking any of these marks is only stored.
   */
  public void setTemplateURL(String url) {
    _lastURLString = url;
    int templateEnd;
    int templateStart;
    String templateName;

    templateEnd = url.indexOf('?');
    if (templateEnd == -1) {
      return;
    }

    templateEnd = url.lastIndexOf('.', templateEnd);
    if (templateEnd == -1) {
      return;
    }

    templateStart = url.lastIndexOf('/', templateEnd);
    if (templateStart == -1) {
      return;
    }

    templateStart = templateStart + 1;

    templateName = url.substring(templateStart, templateEnd);
    // A name not in the list selects the first template instead.
    _templateChoice.setSelectedItem(templateName);

    if (_template == null) {
      return;
    }

  }

}
