/*
 * Holds filters by name, creating, looking up, listing and removing them.
 */
package com.velvedex.wave.fvbuilder;

public interface FilterBox extends DataBox
{
    public Filter[] getFilters();

    public Filter getFilter( String name );

    public Filter createFilter( String name );

    public void removeFilter( Filter filter );
}
