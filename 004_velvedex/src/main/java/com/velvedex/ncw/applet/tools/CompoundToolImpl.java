package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.applet.tools.parameter.Parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of CompoundTool.
 */
public class CompoundToolImpl implements CompoundTool
{
    private String              _name;
    private Collection          _tools;
    private String              _acl;

    /**
     * Constructor.
     */
    public CompoundToolImpl(String name, String acl)
    {
        _name = name;
        _acl  = acl;
        _tools = new ArrayList();
    }

    /**
     * Gets the name of the compound tool.
     *
     * @return The name of the tool.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets the ACL of the tool.
     *
     * @return The ACL of the tool.
     */
    public String getAcl()
    {
        return _acl;
    }

    /**
     * Adds a Tool to the toolset underlying the Compound Tool.
     *
     * @param tool The Tool to add.
     * @return Whether the Tool was added successfully.
     */
    public boolean putTool(Tool tool)
    {
        return _tools.add(tool);
    }

    /**
     * Gets the Tools used by this tool.
     *
     * @return The Collection of Tools.
     */
    public Collection getTools()
    {
        return _tools;
    }

    /**
     * Gets the variable params used in the Tool.
     *
     * @return The variables.
     */
    public Collection getVars()
    {
        return getParams("variable");  // "params" here refers to variables
    }

    /**
     * Gets the field params used in the Tool.
     *
     * @return The field.
     */
    public Collection getFields()
    {
        return getParams("field");  // field - used singularly!
    }

    /**
     * Gets the prompt params used in the Tool.
     *
     * @return The prompts.
     */
    public Collection getPrompts()
    {
        return getParams("prompt"); // prompts
    }

    /**
     * Replaces the val fields of all Parameter objects contained in the
     * underlying Tool set.
     */
    public void replaceParams(Map params)
    {
       Iterator it = _tools.iterator();
       while (it.hasNext())
       {
           Tool tool = (Tool)(it.next());
           tool.replaceParams(params);
       }
    }

    /**
     * Gets all the <params> of a particular type from the underlying Tools.
     *
     * @param paramType Type of <param> Nova - can be variable, field, prompt.
     * @return Collection of params specified by paramType.
     */
    private Collection getParams(String paramType)
    {
        Map paramsMap = new HashMap();

        Iterator it = _tools.iterator();
        while(it.hasNext())
        {
            Tool tool = (Tool)(it.next());

            // Get the Tool's params of the type specified by paramType.
            Collection toolParams = getParamObjs(tool, paramType);

            // Merge additions to map.
            Iterator paramIt = toolParams.iterator();
            while(paramIt.hasNext())
            {
                Parameter param = (Parameter)(paramIt.next());
                String nameNConv = param.getParamName() + param.getConvert();
                paramsMap.put(nameNConv, param);
            }
        }

        return paramsMap.values();
    }

    /**
     * Get a Collection of Parameter objects of the given type
     * used in a Tool.
     *
     * @param tool The Tool to examine.
     * @param paramType The type of <param> Nova to get.
     * @return Collection The params used in the Tool.
     */
    private Collection getParamObjs(Tool tool, String paramType)
    {
        assert tool != null : "tool must not be null!";
        assert("variable".equals(paramType)  ||
               "field".equals(paramType)     ||
               "prompt".equals(paramType))   : "Invalid paramType!";

        Collection toolParams = new ArrayList();

        if("variable".equals(paramType))
        {
            toolParams = tool.getVars();
        }
        else if("field".equals(paramType))
        {
            toolParams = tool.getFields();
        }
        else if("prompt".equals(paramType))
        {
            toolParams = tool.getPrompts();
        }

        return toolParams;
    }
}
