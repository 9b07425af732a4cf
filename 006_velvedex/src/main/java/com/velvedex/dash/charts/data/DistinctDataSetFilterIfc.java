package com.velvedex.dash.charts.data;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Describes an object that can provide data to be used to filter out (not include) elements from a set of data </p>
 */

public interface DistinctDataSetFilterIfc
{
}
