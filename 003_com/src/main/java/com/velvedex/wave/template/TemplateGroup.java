/*
 * Holds Templates keyed by their names, either empty or built from the child entries of a Nova
 * configuration. Each child becomes a Template through the Template(Nova) constructor, and a child
 * that throws IllegalArgumentException is skipped while the rest are still loaded.
 */
package com.velvedex.wave.template;

import com.velvedex.ncoweb.nova.Nova;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class TemplateGroup implements Serializable
{
    public TemplateGroup()
    {
        _templates = new HashMap();
    }

    public TemplateGroup(Nova templateGroup)
    {
        Enumeration          templateConfigs;
        Nova                 templateConfig;

        _templates = new HashMap();

        templateConfigs = templateGroup.getNova();

        while (templateConfigs.hasMoreElements())
        {
            try
            {
                templateConfig = (Nova)templateConfigs.nextElement();

            addTemplate(templateConfig);
            }
            catch(IllegalArgumentException iae)
            {
            }
        }
    }

    public int getSize()
    {
        return(_templates.size());
    }

    /**
     * The names are read from the templates themselves and sorted, so the result is alphabetical
     * rather than in map order.
     */
    public String[] getTemplateNames()
    {
        String[]             results      = new String[_templates.size()];
        int                  i          = 0;

        Iterator             iterator   = _templates.values().iterator();

        while (iterator.hasNext())
            results[i++] = ((Template)iterator.next()).getName();

        Arrays.sort(results);
        return (results);
    }

    /**
     * Returns null for an unknown name, as HashMap.get does.
     */
    public Template getTemplate(String templateName)
    {
        return((Template)_templates.get(templateName));
    }

    public String toString()
    {
        StringBuffer  result = new StringBuffer();

        result.append("TemplateGroup\n{");

        Iterator tmplIterator = _templates.values().iterator();

        while (tmplIterator.hasNext())
        {
            result.append("  ").append(tmplIterator.next().toString()).append("\n");
        }

        result.append("}\n");

        return result.toString();
    }
    protected void addTemplate(Nova config) throws IllegalArgumentException
    {
        Template t = new Template(config);
        addTemplate(t);
    }

    protected void addTemplate(Template template)
    {
        // Keyed by getName(), so adding a template whose name is already present replaces the
        // earlier one.
        _templates.put(template.getName(), template);
    }

    protected HashMap     _templates;
}
