package com.velvedex.wave.tools;

/**
 * A Sql tool is special because it doesnt contain all the
 * attributes of a tool, just a query that we will pass into the OS
 * and digest the results from.
 */
class SqlTool extends ToolBase {
    /**
     * Passes the query string directly through to the base tool.
     */
    SqlTool(String theContent) throws ToolCorruptException {
        super(theContent);
        // Zero marks this base tool as a plain query tool; the content is kept whole rather than
        // split into tool attributes.
        _toolType = 0;
    }
}
