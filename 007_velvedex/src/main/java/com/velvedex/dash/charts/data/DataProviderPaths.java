package com.velvedex.dash.charts.data;

/**
 * Marks the classes that read the data part of a chart definition by path expressions
 * (DataProviderWorker, SQLWorker); they name their paths themselves.
 */
public interface DataProviderPaths {
}
