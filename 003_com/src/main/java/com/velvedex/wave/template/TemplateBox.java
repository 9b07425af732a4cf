/*
 * Shares one instance that loads templates from the .html files of a configured directory into a
 * single TemplateGroup. Each getTemplates call rescans the directory through TemplateFactory and
 * adds what it loads to that same group before returning it.
 */
package com.velvedex.wave.template;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FilenameFilter;

public class TemplateBox
{
    protected static TemplateBox _instance = new TemplateBox ();
    
    protected TemplateFactory _templateFactory = new TemplateFactory ();
    protected TemplateGroup _templateGroup = new TemplateGroup ();
    
    
    protected TemplateBox ()
    {
    }
    
    
    protected void scanTemplates ()
    {
        // The path comes from the "template.directory" setting, with "%%/config/templates" passed
        // to Utility.expandPath as the fallback.
        File templateDir = new File (Utility.expandPath ("template.directory",
                                                         "%%/config/templates"));
        
        // A missing path or a path naming a plain file leaves the group as it is.
        if (!(templateDir.exists ()) || !templateDir.isDirectory ())
        {
            return;
        }
        
        File[] templateFiles = templateDir.listFiles (new HTMLFileFilter ());
        
        for (int i = 0; i < templateFiles.length; i++)
        {
            try
            {
                Template template =
                    _templateFactory.loadTemplate (templateFiles[i]);
                
                _templateGroup.addTemplate (template);
            }
            catch (Exception e)
            {
                // A file that fails to load is logged and skipped, so the remaining files still
                // load.
                LogFile.println ("Invalid template file :" + templateFiles[i]);
            }
            
        }
        
    }
    
    public TemplateGroup getTemplates ()
    {
        scanTemplates ();
        return (_templateGroup);
    }
    
    
    public static TemplateBox getInstance ()
    {
        return (_instance);
    }
    
    
    private class HTMLFileFilter
    implements FilenameFilter
    {
        HTMLFileFilter ()
        {
        }
        
        public boolean accept (File dir, String name)
        {
            boolean result = false;
            
            // The match is case-sensitive: "a.HTML" and "a.htm" are not picked up.
            if (name.endsWith (".html"))
                result = true;
            
            return (result);
        }
    }
    
}
