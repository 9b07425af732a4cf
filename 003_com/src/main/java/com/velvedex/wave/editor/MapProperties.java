/*
 * A Swing panel that shows and edits one MapData's WaveMap: its size, background colour and image,
 * name and access control entry, with a VisualList of items below. setMapData binds the panel to a
 * map, or clears and disables it for null, and refills the combo boxes and spinner ranges from the
 * map. Listener callbacks then write user edits back into the WaveMap through the doAction methods
 * and updateAcl. One static translator, fetched on first construction, supplies the label text.
 * Refills done in code are kept from being written back as user choices, either by detaching the
 * ACL listener or by the _refreshingImages flag.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.uicomponents.DefaultSpinModel;
import com.velvedex.wave.uicomponents.JSpinnerX;
import com.velvedex.wave.utility.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MapProperties
    extends JPanel
    implements ActionListener, DocumentListener {

  /**
   * The map being edited; null while nothing is bound, in which case updateAcl and every doAction
   * method return without touching anything.
   */
  MapData _map;
  VisualList _visualList;

  JPanel _p_size;
  JPanel _p_background;
  JPanel _top;

  DefaultSpinModel _m_width;
  DefaultSpinModel _m_height;
  JSpinnerX _js_width;
  JSpinnerX _js_height;
  VisualColorField _vcf_bgColor;
  JComboBox _cb_imagelist;
  JLabel _l_mapName;
  JComboBox _cb_acl;
  /**
   * True only while refreshImages rebuilds the image combo, so the action events fired by
   * removeAllItems, addItem and setSelectedItem are ignored by doActionPickBgImage instead of
   * being written to the map.
   */
  private boolean _refreshingImages = false;
  /**
   * Upper bound of both size spinners while a map is bound; with no map, setMapData narrows the
   * range to 0..0.
   */
  protected static int _MAX_SIZE = 9999;


  /**
   * Shared by all instances and by the inner ColoredSquare; fetched only when still null, then
   * reused.
   */
  protected static NCWTranslator translator = null;

  // labels, replaced by translated text in the constructor
  protected static String _WIDTH = "Width";
  protected static String _HEIGHT = "Height";
  protected static String _MAP_SIZE = "Map Size";



  public MapProperties() {
    this(null);
  }

  /**
   * The map may be null; the closing setMapData call leaves the panel either bound or disabled.
   */
  public MapProperties(MapData map) {
    super(new BorderLayout());

    if (translator == null)
      translator = TranslatorManager.getInstance().getTranslator();

    // The static labels are reassigned on every construction, so they follow the current
    // translator.
    _WIDTH = translator.str("mapproperties.width", "Width");
    _HEIGHT = translator.str("mapproperties.height", "Height");
    _MAP_SIZE = translator.str("mapproperties.mapsize", "Map Size");

    JPanel top = new JPanel(new BorderLayout());
    _top = top;
    JPanel p = new JPanel(new GridLayout(1, 1));
    _p_size = new JPanel();
    _p_size.setLayout(new BoxLayout(_p_size, BoxLayout.X_AXIS));

    _m_width = new DefaultSpinModel(0, _MAX_SIZE, 0, 1, 10, false);
    _p_size.add(new JLabel(_WIDTH));
    _js_width = new JSpinnerX(_m_width, 4);
    _js_width.setToolTipText(_WIDTH);
    _p_size.add(Box.createHorizontalStrut(2));
    _p_size.add(_js_width);
    _js_width.setJumpThreshold(29);
    _p_size.setBorder(new TitledBorder(_MAP_SIZE));
    // Either spinner's action sends both current values through doActionSetSize, so editing one
    // dimension also resends the other.
    _js_width.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        doActionSetSize();
      }
    });

    _m_height = new DefaultSpinModel(0, _MAX_SIZE, 0, 1, 10, false);
    _js_height = new JSpinnerX(_m_height, 4);
    _js_height.setJumpThreshold(29);
    _js_height.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        doActionSetSize();
      }
    });

    _p_size.add(Box.createHorizontalStrut(5));
    _p_size.add(Box.createHorizontalGlue());
    _p_size.add(new JLabel(_HEIGHT));
    _js_height.setToolTipText(_HEIGHT);
    _p_size.add(Box.createHorizontalStrut(2));
    _p_size.add(_js_height);

    p.add(_p_size, 0);

    _p_background = new JPanel(new BorderLayout());

    _p_background.setBorder(new TitledBorder(translator.str("mapproperties.background", "Background")));
    // Assigned before the colour field is constructed, so the shared static is already set when
    // the field is built.
    VisualColorField.translator = translator;
    _p_background.add(_vcf_bgColor = new VisualColorField(""), BorderLayout.NORTH);
    _vcf_bgColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The field's getColor() returns a wrapper; its own getColor() yields the AWT Color stored
        // on the map.
        doActionPickBgColor(_vcf_bgColor.getColor().getColor());
      }
    });
    _cb_imagelist = new JComboBox();
    _p_background.add(_cb_imagelist, BorderLayout.SOUTH);
    _cb_imagelist.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        doActionPickBgImage();
      }
    });

    _l_mapName = new JLabel(" ");
    _l_mapName.setBorder(new TitledBorder(translator.str("mapproperties.mapname", "Map Name")));
    _cb_acl = new JComboBox();
    _cb_acl.setBorder(new TitledBorder(translator.str("mapproperties.accesscontrol", "Access Control")));
    // The panel itself handles selection changes here, through actionPerformed and updateAcl.
    _cb_acl.addActionListener(this);

    // Name label above the ACL combo; together they sit above the size row, with the background
    // panel in the centre of _top.
    JPanel nouth = new JPanel(new GridLayout(2, 1));
    nouth.add(_l_mapName, 0);
    nouth.add(_cb_acl, 1);

    JPanel ocenter = new JPanel(new BorderLayout());
    ocenter.add(p, BorderLayout.SOUTH);
    ocenter.add(nouth, BorderLayout.NORTH);

    _top.add(_p_background, BorderLayout.CENTER);
    _top.add(ocenter, BorderLayout.NORTH);
    add(_top, BorderLayout.NORTH);

    VisualList.translator = translator;
    _visualList = new VisualList();
    _visualList.setBorder(new TitledBorder(translator.str("mapproperties.items", "Items")));

    add(_visualList, BorderLayout.CENTER);

    setMapData(map);
  }

  /**
   * In this class only the ACL combo registers the panel as a listener, so each event here is an
   * ACL change.
   */
  public void actionPerformed(ActionEvent ae) {
    updateAcl();
  }

  /**
   * Copies the selected entry's string form into the WaveMap's ACL; returns silently if no map is
   * bound, nothing is selected or the MapData holds no WaveMap.
   */
  public void updateAcl() {
    if (_map == null)
      return;

    Object selected = _cb_acl.getSelectedItem();

    if (selected == null)
      return;

    String newAcl = selected.toString();

    WaveMap map = _map.getMap();

    if (map == null)
      return;

    Utility.debug(7, newAcl);
    map.setAcl(newAcl);
  }

  public void setMapData(MapData map) {
    _visualList.setMapData(map);

    // Unbinding resets the size range to 0..0 and leaves only "<None>" in the image list.
    if (map == null) {
      _cb_acl.removeActionListener(this);
      _map = null;
      this.setEnabled(false);
      _m_width.setRange(0, 0);
      _m_height.setRange(0, 0);
      _l_mapName.setText(" ");

      if (_cb_imagelist.getItemCount() > 0) {
        _cb_imagelist.removeAllItems();
      }

      _cb_imagelist.addItem("<None>");
    }
    else {
      // stop listening while the list is refilled, so the map's acl is not overwritten
      _cb_acl.removeActionListener(this);
      _map = map;
      // The ACL choices are rebuilt from the new map while the listener is detached, so the
      // removals and additions do not reach updateAcl.
      if (_cb_acl.getItemCount() > 0) {
        _cb_acl.removeAllItems();
      }

      String[] acl_list = _map.getAclList();
      for (int i = 0; i < acl_list.length; i++) {
        _cb_acl.addItem(acl_list[i]);
        Utility.debug(7, acl_list[i]);
      }
      Utility.debug(7, "Setting acl to "+_map.getMap().getAcl());
      _cb_acl.setSelectedItem(_map.getMap().getAcl());
      // Reattached only after the stored ACL is selected, so later user picks reach updateAcl but
      // the initial selection does not.
      _cb_acl.addActionListener(this);

      map.getMap().getBgImageName();

      // refreshImages takes the image list from _map, so _map must be assigned above before this
      // call.
      refreshImages(map);

      Color bc = map.getMap().getBgColor();
      _vcf_bgColor.setColor(bc);
      // The range is widened back to 0.._MAX_SIZE before the values are set, because an earlier
      // null binding may have left it at 0..0.
      _m_width.setRange(0, _MAX_SIZE);
      _m_height.setRange(0, _MAX_SIZE);
      _m_height.setValue(map.getMap().getHeight());
      _m_width.setValue(map.getMap().getWidth());
      _l_mapName.setText(map.getMap().getName());
      this.setEnabled(true);
    }
  }

  /**
   * Toggles each editing control rather than the panel itself; the name label and titled borders
   * are left unchanged.
   */
  public void setEnabled(boolean state) {
    _js_width.setEnabled(state);
    _js_height.setEnabled(state);

    _visualList.setEnabled(state);
    _vcf_bgColor.setEnabled(state);
    _cb_acl.setEnabled(state);
    _cb_imagelist.setEnabled(state);
  }

  public void doActionPickBgColor(Color color) {
    if (_map == null) {
      return;
    }

    Utility.debug(6, "Changing background colour to :" + color.toString());
    _map.getMap().setBgColor(color);
  }

  /**
   * Example: background "sky.png" with images {"sky.png","sea.png"} gives the items "<None>",
   * "sky.png" and "sea.png", with "sky.png" selected.
   */
  public void refreshImages(MapData map) {
    String bgi = map.getMap().getBgImageName();

    _refreshingImages = true;
    if (_cb_imagelist.getItemCount() > 0) {
      _cb_imagelist.removeAllItems();
    }

    String[] imagenames = _map.getImageList();

    _cb_imagelist.addItem("<None>");

    // A null or empty image list leaves "<None>" as the only entry.
    if (imagenames != null && imagenames.length != 0) {
      for (int i = 0; i < imagenames.length; i++) {
        _cb_imagelist.addItem(imagenames[i]);
      }
    }
    // A map with no background image shows "<None>".
    if (bgi == null)
      _cb_imagelist.setSelectedItem("<None>");
    else
      _cb_imagelist.setSelectedItem(bgi);
    _refreshingImages = false;
  }

  public void doActionPickBgImage() {
    // Skips the events fired by refreshImages, so rebuilding the list never changes the map.
    if (_refreshingImages)
      return;
    Utility.debug(7, "Changing backdrop");
    if (_map == null) {
      Utility.debug(6, "MapProperties->doActionPickBgImage(): _map = null");
      return;
    }

    String picked = (String) _cb_imagelist.getSelectedItem();

    Utility.debug(7, "Background image changing to "+picked);

    // No selection, a single space or "<None>" clears the background image; any other entry is
    // passed on as the image name.
    if (picked == null || picked.equals(" ") || picked.equals("<None>"))
      _map.getMap().setBgImage(null);
    else
      _map.getMap().setBgImage(picked);
  }

  /**
   * A 12x12 raised square icon whose colour comes from matching a name against the translated
   * colour names.
   */
  class ColoredSquare
      implements Icon {
    Color color;
    String colorName;

    public ColoredSquare(String name) {
      color = getColor(name);
      // This is a reference comparison, and getColor returns the Color.lightGray constant for
      // null, unknown and light grey names, so all of them get the translated "lightGray"
      // description; for example "purple" becomes light grey, described as "lightGray".
      if (color == Color.lightGray) {
        colorName = translator.str("lightGray", "lightGray");
      }
      else
        colorName = name;
    }

    /**
     * Two squares are equal when their descriptions match, whatever their colours.
     */
    public boolean equals(Object o) {
      if (o instanceof ColoredSquare) {
        if (colorName.equals( ( (ColoredSquare) o).colorName))
          return true;
        else
          return false;
      }
      return false;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      // The previous graphics colour is restored so later painting with the same Graphics is
      // unaffected.
      Color oldColor = g.getColor();
      g.setColor(color);
      g.fill3DRect(x, y, getIconWidth(), getIconHeight(), (true));
      g.setColor(oldColor);
    }

    /**
     * Names are compared with the translated words, so callers must pass colour names in the
     * current language.
     */
    private Color getColor(String s) {
      if (s == null) {
        return Color.lightGray;
      }
      if (s.equals(translator.str("blue", "blue"))) {
        return Color.blue;
      }
      else if (s.equals(translator.str("red", "red"))) {
        return Color.red;
      }
      else if (s.equals(translator.str("lightGray", "lightGray"))) {
        return Color.lightGray;
      }
      else if (s.equals(translator.str("darkGray", "darkGray"))) {
        return Color.darkGray;
      }
      else if (s.equals(translator.str("white", "white"))) {
        return Color.white;
      }
      else if (s.equals(translator.str("black", "black"))) {
        return Color.black;
      }
      else if (s.equals(translator.str("pink", "pink"))) {
        return Color.pink;
      }
      else if (s.equals(translator.str("orange", "orange"))) {
        return Color.orange;
      }
      else if (s.equals(translator.str("yellow", "yellow"))) {
        return Color.yellow;
      }
      else if (s.equals(translator.str("green", "green"))) {
        return Color.green;
      }
      else if (s.equals(translator.str("magenta", "magenta"))) {
        return Color.magenta;
      }
      else if (s.equals(translator.str("cyan", "cyan"))) {
        return Color.cyan;
      }
      return Color.lightGray;
    }

    public String getDescription() {
      return colorName;
    }

    public int getIconWidth() {
      return 12;
    }

    public int getIconHeight() {
      return 12;
    }
  }

  class ComboBoxIconRenderer
      extends JLabel
      implements ListCellRenderer {

    public ComboBoxIconRenderer() {
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }

    /**
     * Uses the list's selection or normal colours and shows each square's description beside it as
     * its icon.
     */
    public Component getListCellRendererComponent(

        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      // Every value is cast to ColoredSquare, so a combo using this renderer must hold only
      // ColoredSquare items.
      ColoredSquare icon =
          (ColoredSquare) value;

      setText(icon.getDescription());
      setIcon(icon);
      return this;
    }
  }

  /**
   * All three document callbacks resend the full size, whatever kind of edit occurred.
   */
  public void removeUpdate(DocumentEvent de) {
    doActionSetSize();
  }

  public void changedUpdate(DocumentEvent de) {
    doActionSetSize();
  }

  public void insertUpdate(DocumentEvent de) {
    doActionSetSize();
  }

  /**
   * Reads both models and sets width and height in one call, so the map never gets a half-updated
   * size from this method.
   */
  public void doActionSetSize() {
    if (_map == null) {
      return;
    }

    int newW = _m_width.getValue();
    int newH = _m_height.getValue();

    _map.getMap().setSize(newW, newH);
  }
}
