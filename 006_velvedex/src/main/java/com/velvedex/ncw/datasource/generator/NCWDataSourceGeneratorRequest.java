/*
 * A mutable holder for one datasource definition, which is null until setDataSourceDefinition
 * stores one and getDataSourceDefinition returns it.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinition;

/**
 * Asks the NCWConnectionGenerator for the datasource of a definition.
 */
public class NCWDataSourceGeneratorRequest
{
    protected NCWDataSourceDefinition _dataSourceDefinition = null;

    public NCWDataSourceDefinition getDataSourceDefinition()
    {
        return _dataSourceDefinition;
    }

    public void setDataSourceDefinition(NCWDataSourceDefinition definition)
    {
        // Replaces any earlier definition; passing null clears it again.
        _dataSourceDefinition = definition;
    }
}
