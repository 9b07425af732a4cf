/*
 * Holds the path expressions that the chart handlers pass to PathEngine to read values out of a
 * chart definition. Paths that start with /ncchart[1] address the whole definition. Short ones
 * such as /text[1]/@value or /font[1] are relative and are meant for a sub-node that is already
 * selected, such as the header or footer element. Interface fields are implicitly public, static
 * and final, so these are compile-time constants.
 */
package com.velvedex.dash.charts;

public interface ChartPaths {
    /**
     * The [1] picks the first matching child, so any extra paint or stroke elements are ignored.
     */
    static final String PAINT_P = "/paint[1]";
    static final String STROKE_P = "/stroke[1]";

    /**
     * The predicate picks the first gridline element whose type attribute is 'major'. The minor
     * paths do the same with 'minor', so one grid node can hold both kinds.
     */
    static final String PAINT_MAJOR_P =
            "/gridline[@type='major'][1]/paint[1]";
    static final String STROKE_MAJOR_P =
            "/gridline[@type='major'][1]/stroke[1]";

    static final String PAINT_MINOR_P = "/gridline[@type='minor'][1]/paint[1]";
    static final String STROKE_MINOR_P =
            "/gridline[@type='minor'][1]/stroke[1]";

    /**
     * ChartGridHandler compares this attribute with the exact string "true" to decide visibility.
     */
    static final String GRID_MAJOR_VISIBLE_PATH =
            "/gridline[@type='major'][1]/@visible";
    static final String GRID_MINOR_VISIBLE_PATH =
            "/gridline[@type='minor'][1]/@visible";

    static final String DATACONFIG_QUERY_TYPE_P =
            "/ncchart[1]/chartelement[1]/dataconfig[1]/query[1]/@type ";

    static final String CHART_RENDERER_TYPE_P =
            "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/@type";

    static final String CHART_RENDERER_MODE_P =
            "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/@mode";

    static final String DATACONFIG_QUERY_P =
            "/ncchart[1]/chartelement[1]/dataconfig[1]";

    /**
     * This path is relative to the dataconfig node given by DATACONFIG_QUERY_P. It has no [1] on
     * query_element, so it can match every element of the list.
     */
    static final String DATACONFIG_QUERYLIST_P = "/query[1]/query_element";

    static final String DATACONFIG_QUERY_DATATYPE_P =
            "/query[1]/@datatype";

    static final String DATACONFIG_QUERY_SECONDARY_DATATYPES_P =
            "";
            
    static final String DATACONFIG_DATASET_LEGEND_P=
    			"/ncchart[1]/chartelement[1]/dataconfig[1]/datasetlegend";

    static final String CHART_TEMPLATE_NAME_P = "/ncchart[1]/@name";

    static final String CHART_FONT_P = "/font[1]";

    static final String CHART_BACKGROUND_P = "/ncchart[1]/background[1]/@value";

    static final String CHART_FOREGROUND_P =
            "/ncchart[1]/title[1]/foreground[1]/@value";

    static final String CHART_ANTIALIAS_TEXT_P =
            "/ncchart[1]/antialiastext[1]/@value";
    static final String CHART_ANTIALIAS_P =
            "/ncchart[1]/antialias[1]/@value";

    static final String CHART_TEMPLATE_3DVIEW_P =
            "/ncchart[1]/chart3Dview";

    static final String CHART_TEMPLATE_HEADER_P =
            "/ncchart[1]/header[1]";
    /**
     * The header and footer use identical relative paths, so the same layout of text, foreground,
     * background and font children works under both /ncchart[1]/header[1] and
     * /ncchart[1]/footer[1].
     */
    static final String CHART_TEMPLATE_HEADER_TEXT_P =
            "/text[1]/@value";
    static final String CHART_TEMPLATE_HEADER_FOREGROUND_P =
            "/foreground[1]/@value";
    static final String CHART_TEMPLATE_HEADER_BACKGROUND_P =
            "/background[1]/@value";
    static final String CHART_TEMPLATE_HEADER_FONT_P =
            "/font[1]";

    static final String CHART_TEMPLATE_FOOTER_P =
            "/ncchart[1]/footer[1]";
    static final String CHART_TEMPLATE_FOOTER_TEXT_P =
            "/text[1]/@value";
    static final String CHART_TEMPLATE_FOOTER_FOREGROUND_P =
            "/foreground[1]/@value";
    static final String CHART_TEMPLATE_FOOTER_BACKGROUND_P =
            "/background[1]/@value";
    static final String CHART_TEMPLATE_FOOTER_FONT_P =
            "/font[1]";

    static final String CHART_TEMPLATE_BACKGROUND_COLOR_P =
            "/ncchart[1]/chartarea[1]/plotareabackground[1]/@value";

    /**
     * This path is relative to the legend node given by CHART_TEMPLATE_LEGEND_P.
     */
    static final String CHART_TEMPLATE_LEGEND_VISIBLE_P = "/@visible";

    static final String CHART_TEMPLATE_LEGEND_P = "/ncchart[1]/legend[1]";

    /**
     * These four paths are relative to the legend node and read the title of its first border
     * element: its text, colour, font node and position name. The position name is a key into the
     * legend layout parameter map.
     */
    static final String CHART_TEMPLATE_LEGEND_TITLE_TEXT_P =
            "/border[1]/title[1]/text[1]/@value";

    static final String CHART_TEMPLATE_LEGEND_BORDER_TITLE_COLOR_P =
            "/border[1]/title[1]/foreground[1]/@value";

    static final String CHART_TEMPLATE_LEGEND_BORDER_TITLE_FONT_P =
            "/border[1]/title[1]/font[1]";

    static final String CHART_TEMPLATE_LEGEND_BORDER_TITLE_POSITION_P =
            "/border[1]/title[1]/@position";

    static final String CHART_TEMPLATE_LEGEND_POSITION_P =
            "/ncchart[1]/legend[1]/@position";

    static final String CHART_TEMPLATE_PRJECTOR_REVERSED_P =
            "/ncchart[1]/projectorreversed[1]/@value";

    /**
     * The x axis path ends in [1] and so yields one element. The y axis path has no index and can
     * match several yaxiselement nodes. The grid and scale paths below follow the same pattern.
     */
    static final String CHART_TEMPLATE_X_AXIS_P =
            "/ncchart[1]/xaxis[1]/xaxiselement[1]";
    static final String CHART_TEMPLATE_Y_AXIS_P =
            "/ncchart[1]/yaxis[1]/yaxiselement";

    static final String CHART_TEMPLATE_X_GRID_P =
            "/ncchart[1]/xgrid[1]/xgridelement[1]";
    static final String CHART_TEMPLATE_Y_GRID_P =
            "/ncchart[1]/ygrid[1]/ygridelement";

    static final String CHART_TEMPLATE_X_SCALE_P =
            "/ncchart[1]/xscale[1]/xscaleelement[1]";
    static final String CHART_TEMPLATE_Y_SCALE_P =
            "/ncchart[1]/yscale[1]/yscaleelement";

    static final String CHART_LABEL_COLOR_P =
            "/annotations[1]/labelrenderer[1]/@color";

    static final String CHART_LABEL_BACKGROUND_P =
            "/annotations[1]/labelrenderer[1]/@background";

    static final String CHART_LABEL_ROTATION_P =
            "/annotations[1]/labelrenderer[1]/@rotation";

    static final String CHART_LABEL_FONT_P =
            "/annotations[1]/labelrenderer[1]/font[1]";

    static final String CHART_LABEL_ANNOTATION_P =
            "/annotations[1]/annotation";

    /**
     * Without [1], this path matches every style element of the renderer.
     */
    static final String CHART_RENDERER_STYLES_P =
            "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/style";

    static final String CHART_RENDERER_P =
            "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]";

    static final String CHART_TYPE_P =
             "/ncchart[1]/chartelement[1]/charttype[1]/@basetype";

    static final String CHART_RENDERER_STYLES_USE_SEVERITY_P =
            "/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]/@useAlertColors";
    /**
     * CHART_TEMPLATE_BACKGROUND_COLOR_P reads one value attribute, but this path matches the value
     * of every color child of the same plotareabackground element. The orientation attribute on
     * that element is read by the path below.
     */
    static final String CHART_TEMPLATE_PLOTAREA_BACKGROUND_COLOR_P =
            "/ncchart[1]/chartarea[1]/plotareabackground[1]/color/@value";
    static final String CHART_TEMPLATE_PLOTAREA_BACKGROUND_COLOR_ORIENT_P =
            "/ncchart[1]/chartarea[1]/plotareabackground[1]/@orientation";

    /**
     * These margin attributes are relative to whichever node the caller passes in.
     */
    static final String CHART_TEMPLATE_PLOTAREA_MARGIN_TOP_P = "/@top";
    static final String CHART_TEMPLATE_PLOTAREA_MARGIN_BOTTOM_P = "/@bottom";
    static final String CHART_TEMPLATE_PLOTAREA_MARGIN_RIGHT_P = "/@right";
    static final String CHART_TEMPLATE_PLOTAREA_MARGIN_LEFT_P = "/@left";

}
