/*
 * A lazily created singleton that returns a new DisplayDefinitionBuilder for each of six
 * BuilderType tokens; these include the command builder and a separate Piranha access builder.
 * Tokens are compared by reference, so any other value, including null, gets an
 * IllegalArgumentException. Each call creates a fresh builder.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

class DisplayDefinitionBuilderFactory
{
    public static final BuilderType ACCESS_DEF_BUILDER = new BuilderType();
    public static final BuilderType SQL_DEF_BUILDER = new BuilderType();
    public static final BuilderType JOURNAL_DEF_BUILDER = new BuilderType();
    public static final BuilderType CGI_DEF_BUILDER = new BuilderType();
    public static final BuilderType COMMAND_DEF_BUILDER = new BuilderType();
    public static final BuilderType PIRANHA_ACCESS_DEF_BUILDER = new BuilderType();
    private static DisplayDefinitionBuilderFactory _instance;

    private DisplayDefinitionBuilderFactory()
    {
    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    static synchronized DisplayDefinitionBuilderFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new DisplayDefinitionBuilderFactory();
        }
        return _instance;
    }

    DisplayDefinitionBuilder createBuilder(BuilderType type)
    {
        if (ACCESS_DEF_BUILDER == type)
        {
            return new AccessDefinitionBuilder();
        }
        if (SQL_DEF_BUILDER == type)
        {
            return new SQLDefinitionBuilder();
        }
        if (JOURNAL_DEF_BUILDER == type)
        {
            return new JournalDefinitionBuilder();
        }
        if (CGI_DEF_BUILDER == type)
        {
            return new CGIDefinitionBuilder();
        }
        if (COMMAND_DEF_BUILDER == type)
        {
            // Works because CommandDefinitionBuilder's package-private constructor is visible from
            // within this package.
            return new CommandDefinitionBuilder();
        }
        if (PIRANHA_ACCESS_DEF_BUILDER == type)
        {
            return new PiranhaAccessDefinitionBuilder();
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid type: ").append(type).toString());
    }
}
