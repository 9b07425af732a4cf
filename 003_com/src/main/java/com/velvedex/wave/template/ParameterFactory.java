package com.velvedex.wave.template;

import com.velvedex.ncoweb.nova.Nova;

/**
 * Description:  Factory that returns TemplateParameter implementations for
 *               particular Nova configurations.
 */

class ParameterFactory
{
    /**
     * Created eagerly as a singleton; the private constructor stops other instances.
     */
    protected static ParameterFactory _instance = new ParameterFactory();
    /**
     * Type names are upper-cased and added to this package to form the class name.
     */
    protected final static String IMPLEMENTAION_PACKAGE = "com.velvedex.wave.template.types.";
    protected final static Class SUPER_CLASS = TemplateParameter.class;
    protected final static String TYPE_SEPERATOR = "_";
    
    private ParameterFactory ()
    {
    }
    
    /**
     * Loads a defined TemplateParameter implementation for the type described
     * in the Nova configuration
     *
     * @param      config                configuration that describes this parameter.
     * @return                    TemplateParameter loaded from the factory
     */
    TemplateParameter loadTemplateParameter (Nova config) throws
    IllegalArgumentException
    {
        // Only Nova nodes of type "parameter" are accepted; anything else is an argument error.
        if (!config.getType ().equals ("parameter"))
        {
            throw
                new IllegalArgumentException ("Configuration parameter is of the incorrect " + "format");
        }
        
        String parameterValueType = null;
        
        // parameterValueType is always null here, so this overload always throws before it loads
        // anything.
        if (parameterValueType == null)
            throw new IllegalArgumentException (
            "No parameter type found in configuration");
        
        Class parameterClass;
        
        try
        {
            parameterClass = loadParameterImplementation (parameterValueType);
        }
        catch (ClassNotFoundException cnfe)
        {
            // A missing class and a class of the wrong type end up in the same "Unsupported" error
            // below.
            parameterClass = null;
        }
        
        if (parameterClass == null)
            throw new IllegalArgumentException ("Unsupported parameter type: " +
                                                parameterValueType);
        
        TemplateParameter parameter = null;
        
        try
        {
            parameter = (TemplateParameter)parameterClass.newInstance ();
            // initialise runs after newInstance, so implementations need a public no-argument
            // constructor.
            parameter.initialise (config);
        }
        catch (ExceptionInInitializerError ie)
        {
            throw new IllegalArgumentException (
                "Unable to initialise parameter implementatio: "
                + ie.getException ().toString ());
        }
        catch (IllegalArgumentException iae)
        {
            // Rethrown as is, so errors from initialise keep their own messages and are not
            // wrapped.
            throw iae;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException (
                "Unable to initialise parameter implementation: " + e.toString ());
        }
        
        return (parameter);
    }
    
    /**
     * Builds an uninitialised parameter. Any failure, including a null type, becomes the same
     * generic error.
     */
    public TemplateParameter loadTemplateParameter (String type)
    throws IllegalArgumentException
    {
        try
        {
            Class implClass = loadParameterImplementation (type);
            TemplateParameter templateParam = (TemplateParameter) implClass.newInstance();
            
            return templateParam;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException ("Invalid parameter type ");
        }
    }
    
    
    /**
     * Loads and returns a parameter class for the given type. This will return null
     * if an implementation class is not the correct type.
     * IE - not a TemplateParameter extension.
     *
     * @param      type                type of TemplateParameter implementation
     *                                whose class object is required.
     * @return                    Class object for named class
     */
    Class loadParameterImplementation (String type)
    throws ClassNotFoundException
    {
        Class parameterClass = null;
        // Upper-casing means "list_ext" looks for class LIST_EXT and falls back to LIST.
        String className = type.toUpperCase ();
        
        try
        {
            parameterClass =
                Class.forName (IMPLEMENTAION_PACKAGE + className);
        }
        catch (ClassNotFoundException classNotFound)
        {
            //If extended type is requested, try standard
            //followed by extended.
            int subTypeIndex = className.indexOf (TYPE_SEPERATOR);
            
            // Without "_" there is nothing to fall back to, so the original error is passed on.
            if (subTypeIndex == -1)
                throw classNotFound;
            
            // Only the text before the first "_" is used, so "A_B_C" falls back to A.
            String subClass = className.substring (0, subTypeIndex);
            parameterClass = Class.forName (IMPLEMENTAION_PACKAGE + subClass);
        }
        
        // Classes that do not extend TemplateParameter give null, not an exception.
        if ((parameterClass != null) &&
            !SUPER_CLASS.isAssignableFrom (parameterClass))
        {
            parameterClass = null;
        }
        
        return (parameterClass);
    }
    
    static ParameterFactory getInstance ()
    {
        return (_instance);
    }
    
}
