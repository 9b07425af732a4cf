/*
 * Holds one tool's definition: its name, HTTP method, target, ACLs, prompts, and the SQL, CGI,
 * journal and per-platform command components that describe how it runs. setContent(Nova) is the
 * main way in: it walks the tool's child novas, builds components and prompts from them by type,
 * sets the tool type, and keeps the serialized children as the content string. Prompts travel as a
 * comma-separated list of URL-encoded serialized novas, which getEncodedPrompts produces and
 * setEncodedPrompts reads back. ToolDescriptionComponent turns each child nova into the settings
 * that one component holds.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ToolDescription {

    protected String _name = null;
    /**
     * The method codes double as indexes into _methodStrings, so GET maps to "GET" and POST maps
     * to "POST".
     */
    public final static int GET = 0;
    public final static int POST = 1;
    protected static String[] _methodStrings = {
                                               "GET", "POST"};
    protected int _method = GET;
    /**
     * setContent(Nova) sets this to 2 for an execute child, 0 for an sql child and 4 for a command
     * child; the last such child wins, and journal or prompt children leave it as it is.
     */
    protected int _toolType = 0;
    protected String[] _acls = null;
    protected boolean _showDocument = true;
    protected String _content = null;

    private final static String _CGI_TOOL_STRING = "execute";
    private final static String _SQL_TOOL_STRING = "sql";
    protected final static String _JOURNAL_TOOL_STRING = "journal";
    private final static String _PROMPT_TOOL_STRING = "prompt";
    private final static String _PROMPT_PREFIX = "$prompt.";
    private final static String _COMMAND_TOOL_STRING = "command";

    protected String _target = "_blank";

    private static final int _CGI_COMPONENT = 0;
    private static final int _SQL_COMPONENT = 1;
    private static final int _JOURNAL_COMPONENT = 2;
    private static final int _COMMAND_COMPONENT = 3;
    /**
     * Holds one slot for each single-instance component, indexed by the _CGI, _SQL, _JOURNAL and
     * _COMMAND constants; this class never fills the _COMMAND_COMPONENT slot, because command
     * components go to _commandComponents.
     */
    protected ToolDescriptionComponent _components[] = new ToolDescriptionComponent[4];
    /**
     * Holds command components in insertion order; if two share a platform,
     * getCommandComponentByPlatform returns the earlier one.
     */
    protected ArrayList _commandComponents = new ArrayList();
    /**
     * Holds prompt novas in order; addPromptAt and getPromptAt use List positions, so an index out
     * of range throws from the list.
     */
    protected List _prompts = new ArrayList();

    public int getToolType() {
        return _toolType;
    }
    
    public Nova getPromptAt(int at) {
        return (Nova) _prompts.get(at);
    }
    
    public String getPromptStringAt(int at) {
        // Serializes the prompt with a fresh storer; unlike getEncodedPrompts, this does not
        // URL-encode the result.
        WAVEDataStorer storer = new WAVEDataStorer();
        return storer.storeString(getPromptAt(at));
    }
    
    public void addPrompt(Nova prompt) {
        _prompts.add(prompt);
    }
    
    public int getPromptCount() {
        return _prompts.size();
    }
    
    public void addPromptAt(Nova prompt, int at) {
        _prompts.add(at, prompt);
    }
    
    public void setEncodedPrompts(String encodedPrompts) {
        // Null or empty input adds nothing; otherwise the decoded prompts are appended after the
        // existing ones and do not replace them.
        if(encodedPrompts == null || encodedPrompts.length() == 0)
            return;
            
        WAVEDataParser parser = new WAVEDataParser();
        // Splitting on commas works because getEncodedPrompts URL-encodes each prompt, which turns
        // any comma inside a serialized prompt into %2C.
        StringTokenizer tokens = new StringTokenizer(encodedPrompts, ",");
        
        while(tokens.hasMoreTokens()) {
            try {
                addEncodedPrompt(tokens.nextToken(), parser);
            } catch(Exception Ex) {
                if(Utility.debug()) {
                    Ex.printStackTrace();
                }
            }
        }
    }
    
    public void addEncodedPrompt(String encodedPrompt, WAVEDataParser parser) throws Exception {
        Nova nova = null;
        // Undoes the UTF-8 URL encoding that getEncodedPrompts applied, before the nova text is
        // parsed.
        String decoded = URLDecoder.decode(encodedPrompt, "UTF-8");
        
        nova = parser.parseString(decoded);
        addPrompt(nova);
    }
    
    /**
     * Builds "$prompt.<name>" for each prompt and joins them with commas in list order; for
     * example, prompts named host and port give "$prompt.host,$prompt.port". If any prompt has no
     * name property, the whole result is an empty string.
     */
    public String getPromptNames() {
        StringBuffer buffer = new StringBuffer();
        int size = _prompts.size();

        Nova prompt = null;
        if(size == 0) {
            return "";
        } else if(size > 1) {
            try {
                for(int i = 0; i < size - 1; i++) {
                    buffer
                        .append(_PROMPT_PREFIX)
                        .append((String) getPromptAt(i).getProperty("name"))
                        .append(",");
                }
            } catch(NoSuchItemException NSIE) {
                return "";
            }
        }
        try {
            buffer
                .append(_PROMPT_PREFIX)
                .append((String) getPromptAt(size - 1).getProperty("name"));
        } catch(NoSuchItemException NSIE) {
            return "";
        }
        
        return buffer.toString();
    }
    
    /**
     * Does the reverse of setEncodedPrompts: each prompt is serialized, URL-encoded as UTF-8 and
     * joined with commas; no prompts gives an empty string.
     */
    public String getEncodedPrompts() {
        StringBuffer buffer = new StringBuffer();
        WAVEDataStorer storer = new WAVEDataStorer();
        int size = _prompts.size();
        
        try {
            if(size == 0)
                return "";
            else if(size > 1) {
                for(int i = 0; i < size - 1; i++) {
                    buffer
                        .append(URLEncoder.encode(storer.storeString(getPromptAt(i)),
                                                  "UTF-8"))
                        .append(",");
                }
            }
            buffer.append(URLEncoder.encode(storer.storeString(getPromptAt(size -1)),
                                            "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        
        return buffer.toString();
    }
    
    public void setToolType(int toolType) {
        _toolType = toolType;
    }
    
    /**
     * Unlike setContent(String), this also builds components and prompts from the children, so
     * calling it twice appends the prompts and command components again.
     */
    public void setContent(Nova toolNova) {
        StringBuffer buffer = new StringBuffer();
        WAVEDataStorer storer = new WAVEDataStorer();
        Enumeration nova = toolNova.getNova();
        String element = null;
        Nova    child = null;
        
        while(nova.hasMoreElements()) {
            child = (Nova) nova.nextElement();

            /* Only one CGI, SQL and journal component is kept; a later
             * one replaces an earlier one. Command components may be
             * many, one per platform.
             */              
            if(_CGI_TOOL_STRING.equals(child.getType())) {
                _toolType = 2;
                _components[_CGI_COMPONENT] = new ToolDescriptionComponent(child);
            } else if(_SQL_TOOL_STRING.equals(child.getType())) {
                _toolType = 0;
                _components[_SQL_COMPONENT] = new ToolDescriptionComponent(child);
            } else if(_JOURNAL_TOOL_STRING.equals(child.getType())) {
                _components[_JOURNAL_COMPONENT] = new ToolDescriptionComponent(child);
            } else if(_COMMAND_TOOL_STRING.equals(child.getType())) {
                _toolType = 4;
                addCommandComponent(new ToolDescriptionComponent(child));
            } else if(_PROMPT_TOOL_STRING.equals(child.getType())) {
                addPrompt(child);
            }
            // Every child, whatever its type, is serialized and appended with no separator, so
            // _content holds the whole child list and not only the recognized children.
            element = storer.storeString(child); 
            buffer.append(element);
        }
       
        _content = buffer.toString();
    }

    public ToolDescriptionComponent getSqlComponent() {
        return _components[_SQL_COMPONENT];
    }

    public ToolDescriptionComponent getCGIComponent() {
        return _components[_CGI_COMPONENT];
    }
    
    public ToolDescriptionComponent getJournalComponent() {
        return _components[_JOURNAL_COMPONENT];
    }
    
    /**
     * Copies the list into a new array in insertion order, so changing the array does not change
     * the list; the array is empty when no command component was added.
     */
    public ToolDescriptionComponent[] getCommandComponents() {
        ToolDescriptionComponent _commandComponentsArray[] =
            new ToolDescriptionComponent[_commandComponents.size()];
        int i = 0;
        
        for(Iterator iterator = _commandComponents.iterator(); iterator.hasNext();) {
            _commandComponentsArray[i] = (ToolDescriptionComponent) iterator.next();
            i++;
        }
        
        return _commandComponentsArray;
    }

    /**
     * Matches the platform ignoring case; components whose platform is null never match, and a
     * null argument returns null at once.
     */
    public ToolDescriptionComponent getCommandComponentByPlatform(String platform) {
        if(platform == null)
            return null;

        Iterator            iterator = _commandComponents.iterator();
        ToolDescriptionComponent    tdc = null;
        
        for(; iterator.hasNext();) {
            tdc = (ToolDescriptionComponent) iterator.next();
            if(platform.equalsIgnoreCase(tdc.getPlatform())) {
                return tdc;
            }
        }
            
        return null;
    }
    
    public void setSqlComponent(ToolDescriptionComponent component) {
        _components[_SQL_COMPONENT] = component; 
    }

    public void setCGIComponent(ToolDescriptionComponent component) {
        _components[_CGI_COMPONENT] = component; 
    }
    
    public void setJournalComponent(ToolDescriptionComponent component) {
        _components[_JOURNAL_COMPONENT] = component; 
    }
    
    public void addCommandComponent(ToolDescriptionComponent component) {
        _commandComponents.add(component);
    }
    
    /**
     * Sets only the raw content string; the components, prompts and tool type are left unchanged.
     */
    public void setContent(String content) {
        _content = content;
    }

    public String  getContent() {
        return _content;
    }
    
    public String getName() {
        return _name;
    }
    
    /**
     * A null collection leaves the current ACLs unchanged; otherwise they are replaced by a String
     * array copied from the collection.
     */
    public void setAcls(Collection acls) {
        if(acls == null)
            return;
        else
            _acls = (String[]) acls.toArray(new String[acls.size()]);
    }
    
    public void setAcls(String[] acls) {
        _acls = acls;
    }
    
    public void setShowDocument(boolean showDocument) {
        _showDocument = showDocument;
    }
    
    public boolean getShowDocument() {
        return _showDocument;  
    }
    
    public void setTarget(String target) {
        _target = target;
    }
    
    public String getTarget() {
       // An empty target is reported as "_tooldescriptionnotarget", a null target is returned as
       // null, and a target that was never set stays "_blank".
       return "".equals(_target)? "_tooldescriptionnotarget" : _target;
    }

    public void setMethod(String method) {
        if(method == null)
            return;

        // Only "GET", in any case, selects GET; every other non-null string, including unknown
        // ones, selects POST.
        if(method.equalsIgnoreCase(_methodStrings[GET]))
            _method = GET;
        else
            _method = POST;
    }
    
    public void setMethod(int method) {
        _method = method;
    }

    public int getMethod() {
        return _method;
    }
    
    /**
     * Looks up _methodStrings by the stored code, so it depends on _method being GET or POST.
     */
    public String getMethodString() {
        return _methodStrings[_method];
    }
    
    public String[] getAcls() {
        return _acls;
    }
    
    public String getAclsString() {
        int length = 0;
        int i = 0;
        
        // Null or empty ACLs give an empty string; otherwise the entries are joined with commas,
        // so {"admin","ops"} gives "admin,ops".
        if(_acls == null || (length = _acls.length) == 0) return "";
       
        StringBuffer  buffer = new StringBuffer();
       
        for(; i < (length - 1); i++) {
            buffer.append(_acls[i]).append(",");
        }
        buffer.append(_acls[length-1]);
        
        return buffer.toString();
    }

    public void setName(String name) {
        _name = name;
    }
    
    
}
