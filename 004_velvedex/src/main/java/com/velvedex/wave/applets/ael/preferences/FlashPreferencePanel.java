/*
 * Builds a preferences panel that lets the user turn display flashing on or off and tune its speed
 * and brightness with two sliders. The constructor reads stored values through the inherited
 * preference manager, pulls each into its slider's range and wires listeners. Later user changes
 * are not saved directly but queued through the inherited addPreferenceToUpdateList under fixed
 * preference keys. The enable checkbox sets both sliders' enabled state, at startup and on every
 * toggle.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.resources.ResourceManager;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlashPreferencePanel
  extends PreferencePanel
  implements ActionListener
{
  /**
   * Labels are resolved once, when the class loads, from the inherited _resourceBundle, with the
   * English literal passed to ResourceManager as the fallback text.
   */
  static String ENABLE_FLASHING_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.enable.label", 
                                    "Enable Flashing");
  static char ENABLE_FLASHING_MNEMONIC = 
  ResourceManager.getCharResource(_resourceBundle, 
                                  "preferences.flashing.enable.mnemonic", 
                                  'f');
  static String SPEED_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.speed.label", 
                                    "Speed");
  static String FAST_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.fast.label", 
                                    "Fast");
  static String SLOW_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.slow.label", 
                                    "Slow");
  static String BRIGHTNESS_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.brightness.label", 
                                    "Brightness");
  static String BRIGHT_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.bright.label", 
                                    "Bright");
  static String DARK_STRING = 
  ResourceManager.getStringResource(_resourceBundle, 
                                    "preferences.flashing.dark.label", 
                                    "Dark");
  /**
   * Kept as fields because actionPerformed, which runs long after init, must enable or disable
   * both sliders.
   */
  protected JSlider _timeSlider;
  protected JSlider _brightnessSlider;
  
  public FlashPreferencePanel(PreferenceManager preferenceManager)
  {
    super(preferenceManager);
    // init runs after the superclass constructor has been given the preference manager, so stored
    // values can be read while building.
    init();
  }
  
  protected void init()
  {
    // Goes through super because this class overrides setLayout as a no-op. Y_AXIS stacks the
    // three sections vertically.
    super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    // One padding value shared by the outer border and each section's inner empty border.
    int pad = 7;
    
    setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
    
    JPanel enablePane = new JPanel();
    enablePane.setLayout(new BoxLayout(enablePane, BoxLayout.X_AXIS));
    JCheckBox cb = new JCheckBox(ENABLE_FLASHING_STRING);
    cb.setMnemonic(ENABLE_FLASHING_MNEMONIC);
    // The action command is the label text itself, which actionPerformed compares against to
    // recognise this checkbox.
    cb.setActionCommand(ENABLE_FLASHING_STRING);
    cb.addActionListener(this);
    // Must come before the sliders are built, because their initial enabled state copies
    // cb.isSelected().
    initialiseCheckBoxPreference(cb, "ael_user_properties_flash_enabled");
    cb.setAlignmentX(2.0F);
    enablePane.add(cb);
    enablePane.add(Box.createHorizontalGlue());
    add(enablePane);
    
    JPanel speedPane = new JPanel();
    speedPane.setLayout(new BoxLayout(speedPane, BoxLayout.X_AXIS));
    speedPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(SPEED_STRING), BorderFactory.createEmptyBorder(pad, pad, pad, pad)));
    
    int value = _preferenceManager.getIntegerValue("ael_user_properties_flash_time");
    
    int minFlashTime = 400;int maxFlashTime = 1000;
    // A stored time outside 400..1000 falls back to 400, the end beside the Fast label; for
    // example, 1200 or 0 both open the slider at 400.
    if ((value < 400) || (value > 1000)) {
      value = 400;
    }
    // The slider covers 400..1000 with majors every 100 and minors every 20.
    _timeSlider = new JSlider(JSlider.HORIZONTAL, 400, 1000, value);
    _timeSlider.setMajorTickSpacing(100);
    _timeSlider.setMinorTickSpacing(20);
    _timeSlider.setPaintTicks(true);
    _timeSlider.addChangeListener(new TimeSliderListener());
    // Sliders start disabled when flashing is off, the same state actionPerformed sets on later
    // toggles.
    _timeSlider.setEnabled(cb.isSelected());
    speedPane.add(new JLabel(FAST_STRING));
    speedPane.add(_timeSlider);
    speedPane.add(new JLabel(SLOW_STRING));
    add(speedPane);
    
    add(Box.createVerticalStrut(10));
    
    JPanel brightnessPane = new JPanel();
    brightnessPane.setLayout(new BoxLayout(brightnessPane, BoxLayout.X_AXIS));
    brightnessPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BRIGHTNESS_STRING), BorderFactory.createEmptyBorder(pad, pad, pad, pad)));
    int brightness = _preferenceManager.getIntegerValue("ael_user_properties_flash_brightness");
    // Out-of-range brightness falls back to 65535, the end beside the Dark label, since the Bright
    // label sits at the 0 end; for example, -1 opens at 65535.
    if ((brightness < 0) || (brightness > 65535)) {
      brightness = 65535;
    }
    _brightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 65535, brightness);
    // Majors land at 0, 10000 … 60000 and minors every 2000; 65535 is not a multiple, so no major
    // tick marks the right end.
    _brightnessSlider.setMajorTickSpacing(10000);
    _brightnessSlider.setMinorTickSpacing(2000);
    _brightnessSlider.setPaintTicks(true);
    _brightnessSlider.addChangeListener(new BrightnessSliderListener());
    _brightnessSlider.setEnabled(cb.isSelected());
    brightnessPane.add(new JLabel(BRIGHT_STRING));
    brightnessPane.add(_brightnessSlider);
    brightnessPane.add(new JLabel(DARK_STRING));
    add(brightnessPane);
  }
  
  /**
   * Empty override: any later setLayout call on this panel leaves the vertical BoxLayout from init
   * in place.
   */
  public void setLayout(LayoutManager layout) {}
  
  public void actionPerformed(ActionEvent ae)
  {
    String ac = ae.getActionCommand();
    Object source = ae.getSource();
    // Only the enable checkbox carries this command, and the cast relies on its source being a
    // button.
    if (ac.equals(ENABLE_FLASHING_STRING))
    {
      AbstractButton btn = (AbstractButton)source;
      // Queues the new flag rather than saving it, then mirrors it onto both sliders.
      addPreferenceToUpdateList("ael_user_properties_flash_enabled", new Boolean(btn.isSelected()));
      _timeSlider.setEnabled(btn.isSelected());
      _brightnessSlider.setEnabled(btn.isSelected());
    }
  }
  
  /**
   * Queues the time only once the user lets go of the slider, so a drag yields one update with the
   * final value rather than one per intermediate position.
   */
  class TimeSliderListener implements ChangeListener
  {
    TimeSliderListener() {}
    
    public void stateChanged(ChangeEvent e)
    {
      JSlider source = (JSlider)e.getSource();
      if (!source.getValueIsAdjusting())
      {
        int value = source.getValue();
        FlashPreferencePanel.this.addPreferenceToUpdateList("ael_user_properties_flash_time", new Integer(value));
      }
    }
  }
  
  /**
   * Same release-only rule as TimeSliderListener, but writes under the brightness key.
   */
  class BrightnessSliderListener implements ChangeListener
  {
    BrightnessSliderListener() {}
    
    public void stateChanged(ChangeEvent e)
    {
      JSlider source = (JSlider)e.getSource();
      if (!source.getValueIsAdjusting())
      {
        int value = source.getValue();
        FlashPreferencePanel.this.addPreferenceToUpdateList("ael_user_properties_flash_brightness", new Integer(value));
      }
    }
  }
}
