package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;

/**
 * Implementations both collect and hold the result, so getSaveTool is read after the build calls.
 */
public interface SaveFormatBuilder {
    /**
     * Returns the save <tt>Nova</tt> built from the corresponding build methods.
     *
     * @return the save <tt>Nova</tt>
     */
    Nova getSaveTool();

    /**
     * Build <tt>Access</tt> section of <code>Nova</code>.
     */
    void buildAccess();

    /**
     * Build <tt>Command</tt> <code>Nova</code>.
     */
    void buildCommand();

    /**
     * Build <tt>CGI/URL</tt> <code>Nova</code>.
     */
    void buildCGI();

    /**
     * Build <tt>SQL</tt> <code>Nova</code>.
     */
    void buildSQL();

    /**
     * Build <tt>Journal</tt> <code>Nova</code>.
     */
    void buildJournal();
}
