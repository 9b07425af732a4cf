/*
 * Returns the request's datasource name as the "datasource" variable.
 */
package com.velvedex.ncw.tools.variable;

class DatasourceExtractor implements VarExtractor {
    public NCWVariable getValue(NCWVarRequest req) {
        return new NCWVariable(NCWVariableNames.DATASOURCE, req.getDSName());
    }
}
