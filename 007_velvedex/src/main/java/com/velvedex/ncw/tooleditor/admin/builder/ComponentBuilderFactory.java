/*
 * A lazily created singleton that hands out a fresh ComponentBuilder for each of five BuilderType
 * tokens. Tokens are compared by reference, so only these exact constants are accepted. Any other
 * BuilderType, including null, gets an IllegalArgumentException. Builders are not cached; each
 * call returns a new instance.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

class ComponentBuilderFactory
{
    /**
     * Each constant is a distinct object used only as an identity key; its contents play no part
     * in selection.
     */
    public static final BuilderType ACCESS_COMP_BUILDER = new BuilderType();
    public static final BuilderType SQL_COMP_BUILDER = new BuilderType();
    public static final BuilderType JOURNAL_COMP_BUILDER = new BuilderType();
    public static final BuilderType CGI_COMP_BUILDER = new BuilderType();
    public static final BuilderType COMMAND_COMP_BUILDER = new BuilderType();
    private static ComponentBuilderFactory _instance;

    private ComponentBuilderFactory()
    {
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each create an instance.
     */
    static synchronized ComponentBuilderFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new ComponentBuilderFactory();
        }
        return _instance;
    }

    ComponentBuilder createBuilder(BuilderType type)
    {
        if (ACCESS_COMP_BUILDER == type)
        {
            return new AccessCompBuilder();
        }
        if (SQL_COMP_BUILDER == type)
        {
            return new SQLCompBuilder();
        }
        if (JOURNAL_COMP_BUILDER == type)
        {
            return new JournalCompBuilder();
        }
        if (CGI_COMP_BUILDER == type)
        {
            return new CGICompBuilder();
        }
        if (COMMAND_COMP_BUILDER == type)
        {
            return new CommandCompBuilder();
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid type: ").append(type).toString());
    }
}
