/*
 * Shows a URL in a text field with a build button beside it, and passes each edit on to this
 * panel's own action listeners. Each document change, each Enter in the field and each accepted
 * build dialog ends in fireActionEvent, which calls every registered listener with this panel as
 * the source. The build button opens an OK/Cancel dialog around a URLBuildPanel that is seeded
 * with the current text; on OK the built URL replaces the text. After construction, setEnabled
 * turns the build button on only when the template group has entries, and setTemplateMode turns it
 * on only when a template is passed.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.editor.glue.TemplateGlue;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.template.Template;
import com.velvedex.wave.template.TemplateGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A component for editing URLs.  A textbox with action listener
 * support and a button that opens the template builder dialog.
 */

public class URLSelector extends JPanel implements ActionListener, DocumentListener
{
    /**
     * Shared by all instances: the first constructor call fetches it from TranslatorManager and
     * later instances reuse it.
     */
    protected static NCWTranslator translator = null;

    private static final Dimension BUTTON_DIMENSIONS = new Dimension(26, 26);

    protected static final Object TEXT_LAYOUT = new Object();
    protected static final Object TEMPLATE_LAYOUT = new Object();

    //List of registered action listeners.
    transient List _listeners;

    /**
     * The URL text entry component
     */
    protected JTextField _textBox;

    /**
     * The URL/Template Editor launch button.
     */
    protected JButton _buildButton;
    protected URLBuildPanel _templatePanel;

    protected JTextField _urlPanel;
    protected JComponent _buildPanel;

    protected TemplateGroup _templateGroup;

    /**
     * Despite its name, this only toggles whether the text field is editable; the build button is
     * left as it is.
     */
    public void setURLEnabled(boolean flag)
    {
        setEditable(flag);
    }

    public URLSelector(String label)
    {
        super(new BorderLayout(5, 0));

        if (translator == null)
            translator = TranslatorManager.getInstance().getTranslator();

        _listeners = new ArrayList();

        TemplateGlue tg = StandardCommunication.getServer().getTemplateGlue();
        _templateGroup = tg.getTemplateGroup();
        _templatePanel = new URLBuildPanel();
        _urlPanel = new JTextField();
        UserGlue ug = StandardCommunication.getServer().getUserGlue();
        // The field width comes from a user property and falls back to 250 pixels; both text
        // fields share the resulting width x 25 size.
        int width = ug.getIntegerProperty("map_editor_user_properties_inputfield_width", 250);
        Dimension d = new Dimension(width, 25);
        _urlPanel.setPreferredSize(d);
        _urlPanel.setMinimumSize(d);
        _buildPanel = _urlPanel;

        // The label argument becomes the initial text of the field, not a caption.
        _textBox = new JTextField(label);
        _textBox.setPreferredSize(d);
        _textBox.setMinimumSize(d);
        // Listening to both the field and its document means that Enter and every keystroke each
        // produce an event.
        _textBox.addActionListener(this);
        _textBox.getDocument().addDocumentListener(this);

        _buildButton = createToolButton("build.gif", translator.str("urlselector.opentemplatebuilderdialog", "Open the Template builder dialog"));
        _buildButton.addActionListener(this);

        add(_textBox, BorderLayout.CENTER);
        add(_buildButton, BorderLayout.EAST);
    }

    /** Create a toolbar button with the specified icon and
     * tooltip.
     * @param fileName the name of the GIF to form the icon from
     */
    public JButton createToolButton(String fileName, String toolTip)
    {
        JButton b = new JButton();
        ImageIcon icon;

        try
        {
            // Icons are looked up under icons/ relative to this class's package. Any exception
            // while loading is caught and logged, which leaves the button usable but without an
            // icon.
            icon = new ImageIcon(getClass().getResource("icons/" + fileName));
            b.setIcon(icon);
        }

        catch (Exception e)
        {
            System.err.println("URLSelector.createToolButton() failed to load " + fileName);
        }

        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setToolTipText(toolTip);

        // The fixed 26 x 26 size keeps the button square next to the 25-pixel-high field.
        b.setMaximumSize(BUTTON_DIMENSIONS);
        b.setPreferredSize(BUTTON_DIMENSIONS);

        return b;
    }

    public void setText(String text)
    {
        _textBox.setText(text);
    }

    public String getText()
    {
        return _textBox.getText();
    }

    public void setEditable(boolean editable)
    {
        _textBox.setEditable(editable);
    }

    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        _textBox.setEnabled(flag);

        // The build button follows the flag only when a template group exists and holds at least
        // one template; otherwise it is forced off, even when enabling.
        if (_templateGroup != null && _templateGroup.getSize() > 0)
            _buildButton.setEnabled(flag);
        else
            _buildButton.setEnabled(false);
    }

    public void setTemplateMode(Template template)
    {
        // A null template switches back to plain URL mode and disables building. Otherwise the
        // template panel is primed with the template and the current text, so the dialog starts
        // from them.
        if (template == null)
        {
            _buildPanel = _urlPanel;
            _buildButton.setEnabled(false);
        }

        else
        {
            _buildPanel = _templatePanel;
            _templatePanel.setTemplate(template);
            _templatePanel.setTemplateURL(_textBox.getText());
            _buildButton.setEnabled(true);
        }
    }

    /** Launches the URL build dialog.  If the dialog is
     * answered positively, the built URL is placed into the
     * text box and an action event is fired.
     */
    protected void launchBuildDialog()
    {
        // Reseeding with the current text makes the dialog reflect any edits made since
        // setTemplateMode.
        _templatePanel.setTemplateURL(_textBox.getText());
        int result = JOptionPane.showConfirmDialog(this, _templatePanel, translator.str("launchbuilddialog.urlbuildtool", "URL Build Tool"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (result == JOptionPane.OK_OPTION)
        {
            // setText changes the document, so listeners also receive events through removeUpdate
            // and insertUpdate before the explicit fire below.
            _textBox.setText(_templatePanel.getTemplateURL());
            fireActionEvent();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == _textBox)
        {
            fireActionEvent();
        }

        if (e.getSource() == _buildButton)
        {
            launchBuildDialog();
        }
    }

    public void addActionListener(ActionListener l)
    {
        _listeners.add(l);
    }

    public void removeActionListener(ActionListener l)
    {
        _listeners.remove(l);
    }

    protected void fireActionEvent()
    {
        // The event carries this panel as the source and a null command string, so listeners
        // cannot tell which trigger fired it.
        fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * Listeners are called synchronously, in registration order, on the caller's thread. The
     * ArrayList iterator is fail-fast, so a listener must not add or remove listeners during
     * dispatch.
     */
    protected final void fireActionEvent(ActionEvent ae)
    {
        ActionListener l;
        Iterator e = _listeners.iterator();

        while (e.hasNext())
        {
            l = (ActionListener) e.next();
            l.actionPerformed(ae);
        }
    }

    /**
     * Document events map straight to action events. A setText that replaces non-empty text
     * performs a removal and then an insertion, so it produces two events.
     */
    public void removeUpdate(DocumentEvent de)
    {
        fireActionEvent();
    }

    public void changedUpdate(DocumentEvent de)
    {
        fireActionEvent();
    }

    public void insertUpdate(DocumentEvent de)
    {
        fireActionEvent();
    }
}
