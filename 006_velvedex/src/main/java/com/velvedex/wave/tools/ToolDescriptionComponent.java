/*
 * Holds the settings of one tool component (text, url, target, path, platform, three flags and
 * type), read from a Nova's properties, and can write them back out with toNova. The Nova
 * constructor runs init, which first takes the component type from the nova's type and then
 * applies each known property through its setter. The text field also lists entries that
 * getFieldsString filters down to "$selected_rows." field names.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class ToolDescriptionComponent {
    protected String        _text = null;
    protected String        _url = null;
    protected String        _target = null;
    protected String        _path = null;
    protected String        _platform = null;
    
    protected boolean       _forEach = false;
    /**
     * The defaults differ: windowforeach starts true, while foreach and enabled start false, so a
     * missing property keeps these values.
     */
    protected boolean       _windowForEach = true;
    protected boolean       _enabled = false;
    
    protected String        _componentType = null;
    
    private static final String  _SELCTED_ROWS_STRING  = "$selected_rows.";
    private static final int  _SELCTED_ROWS_LEN = _SELCTED_ROWS_STRING.length();
    
    protected final static String         _TEXT = "text";
    protected final static String         _FOR_EACH = "foreach";
    protected final static String         _WINDOW_FOR_EACH = "windowforeach";
    protected final static String         _TARGET = "target";
    protected final static String         _URL = "url";
    protected final static String         _TYPE = "type";
    protected final static String         _PATH = "path";
    protected final static String         _PLATFORM = "platform";
    protected final static String         _ENABLED = "enabled";
    
    
    public ToolDescriptionComponent() {
        
    }
    
    public ToolDescriptionComponent(Nova component) {      
        init(component);
    }
    
    /**
     * Unknown property names are ignored, and a property that cannot be read is skipped without
     * stopping the others.
     */
    protected void init(Nova component) {
        Enumeration propertyNames = null;
        String                  property;
        String                  value = null;

        propertyNames = component.getPropertyNames();
        property = null;
        
        // This must run before the loop, so that a type property met later can replace the nova's
        // type.
        setComponentType(component);
        
        while (propertyNames.hasMoreElements()) {
            property = (String) propertyNames.nextElement();

            try {
                value = (String) component.getProperty(property);
                if (_TEXT.equals(property)) {
                    setText(value);
                } else if (_FOR_EACH.equals(property)) {
                    setForEach(value);
                } else if (_WINDOW_FOR_EACH.equals(property)) {
                    setWindowForEach(value);
                } else if (_TARGET.equals(property)) {
                    setTarget(value);
                } else if (_URL.equals(property)) {
                    setUrl(value);
                } else if (_TYPE.equals(property)) {
                    // journal components keep the type set from the nova
                    if(("journal".equals(component.getType())))
                        continue;
                        
                    setType(value);
                } else if(_PATH.equals(property)) {
                    setPath(value);
                } else if(_ENABLED.equals(property)) {
                    setEnabled(value);
                } else if(_PLATFORM.equals(property)) {
                    setPlatform(value);
                }
            } catch(NoSuchItemException NSPE) {
                if(Utility.debug())
                    NSPE.printStackTrace();
            }
        }

    }

    /**
     * Returns the component type, which is null for an instance built with the no-argument
     * constructor until a type is set.
     */
    public String toString() {
        return _componentType;
    }
    
    /**
     * Writes text and the three flags on every call; target, url, type, path and platform are
     * written only when they are set. The component type names the nova and is also stored as its
     * type property.
     */
    public Nova toNova() {
        Nova nova = new Nova(_componentType);
        
        nova.setProperty(_TEXT, _text);
        nova.setProperty(_FOR_EACH, _forEach ? "true" : "false");
        nova.setProperty(_ENABLED, _enabled ? "true" : "false");
        nova.setProperty(_WINDOW_FOR_EACH, _windowForEach ? "true" : "false");
        
        if( _target != null) {
            nova.setProperty(_TARGET, _target);
        }
        
        if(_url != null) {
            nova.setProperty(_URL, _url);
        }
        
        if(_componentType != null) {
            nova.setProperty(_TYPE, _componentType);
        }
        
        if(_path != null)
            nova.setProperty(_PATH, _path);
            
        if(_platform != null)
            nova.setProperty(_PLATFORM, _platform);
                        
        return nova;
    }
    
    public void setText(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }
    
    /**
     * Keeps only the comma-separated entries that start with "$selected_rows.", strips that prefix
     * and URL-encodes the rest; for example, "$selected_rows.id,name,$selected_rows.host name"
     * gives "id,host+name". Each matching entry before the last gets a comma after it, so
     * "$selected_rows.id,name" gives "id,".
     */
    public String getFieldsString() {
        if(_text == null || _text.length() == 0) return "";
        
        StringTokenizer tokens = new StringTokenizer(_text, ",");
        StringBuffer    buffer = new StringBuffer();
        int             tokenCount = tokens.countTokens();
        String          fieldName = null;
        String          token = null;
        
        // All tokens but the last are handled in the loop, so that the last one can be appended
        // without a comma.
        if(tokenCount > 1) {  
            for(int i = 0; i < tokenCount - 1; i++) {
                token = tokens.nextToken();
                if(token.startsWith(_SELCTED_ROWS_STRING)) {
                    fieldName = getFieldName(token);
                    buffer.append(fieldName).append(",");
                }
            }
        }
        
        token = tokens.nextToken();
        if(token.startsWith(_SELCTED_ROWS_STRING)) {
            fieldName = getFieldName(token);
            buffer.append(fieldName);
        }

        return buffer.toString();
    }
    
    /**
     * If UTF-8 encoding is unavailable, the suffix after the prefix is returned unencoded.
     */
    private final String getFieldName(String selectedRowToken) {
        String fieldName = "";
        
        try {
            fieldName = URLEncoder.encode(selectedRowToken.substring(_SELCTED_ROWS_LEN), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            fieldName = selectedRowToken.substring(_SELCTED_ROWS_LEN);
        }
        
        return fieldName;
    }
    
    public void setUrl(String url) {
        _url = url;
    }

    public String  getUrl() {
        return _url;
    }
    
    public void setTarget(String target) {
        _target = target;
    }

    public String getTarget() {
        return _target;
    }

    public void setType(String type) {
        _componentType = type;
    }
    
    public String getType() {
        return _componentType;
    }

    public void setPath(String path) {
        _path = path;
    }
    
    public String getPath() {
        return _path;
    }
    
    public boolean getEnabled() {
        return _enabled;
    }
    
    /**
     * Only "true" or "on", in any case, enables the component; null, empty or any other value
     * disables it.
     */
    public void setEnabled(String value) {
        if(value == null || value.length() == 0) {
            _enabled = false;
        }
        
        _enabled = "TRUE".equalsIgnoreCase(value) ||
                   "on".equalsIgnoreCase(value) ;
    }
    
    public void setEnabled(boolean value) {
        _enabled = value;
    }
    
    public void setPlatform(String platform) {
        _platform = platform;
    }
    
    public String getPlatform() {
        return _platform;
    }
    
    /**
     * Sets the same field as setType.
     */
    public void setComponentType(String componentType) {
        _componentType = componentType;
    }
 
    /**
     * init uses this so that the type starts as the nova's type before any properties are read.
     */
    protected void setComponentType(Nova component) {
        _componentType = component.getType();
    }

    public boolean getForEach() {
        return _forEach;
    }

    public void setForEach(String value) {
        if(value == null || value.length() == 0) {
            _forEach = false;
        }
        
        // Uses the same rule as setEnabled: only "true" or "on", ignoring case, turns foreach on.
        _forEach = "TRUE".equalsIgnoreCase(value) ||
                   "on".equalsIgnoreCase(value) ;
    }

    public void setWindowForEach(String value) {
        if(value == null || value.length() == 0) {
            _windowForEach = false;
        }
        
        // Any value other than "true" or "on" turns this off, which overrides the default of true.
        _windowForEach = "TRUE".equalsIgnoreCase(value) ||
                         "on".equalsIgnoreCase(value) ;
    }

    public boolean getWindowForEach() {
        return _windowForEach;
    }
    
    
}
