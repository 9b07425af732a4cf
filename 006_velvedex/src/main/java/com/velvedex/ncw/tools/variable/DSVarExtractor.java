package com.velvedex.ncw.tools.variable;

import com.velvedex.ncw.datasource.config.NCWOSConfig;

/**
 * A strategy for a class that might extract your basic variable string values from somwhere.
 */
interface DSVarExtractor {

    /**
     * Builds a variable from a single data source's config and the request.
     */
    public NCWVariable getValue(NCWOSConfig config, NCWVarRequest req);
}
