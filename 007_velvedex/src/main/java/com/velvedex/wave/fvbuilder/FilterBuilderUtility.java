/*
 * Builds translated text for the filter builder from one shared instance. getMetricValues
 * translates Constants.METRICSHOWS with the "filterviewbuilder" translator, turns the result into
 * a list of LabelValueBean in the sorted map's order, and keeps that list per Locale. Later calls
 * for the same locale return the same list object. getDefaultMetricLabel translates the metric
 * label on every call and keeps nothing. FilterForm.reset calls both when it restores its
 * defaults.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.LabelValueBean;

/**
 *
 * Utility class providing functions used by the filter builder.
 *
 *
 */

public class FilterBuilderUtility {

    private static FilterBuilderUtility INSTANCE =
        new FilterBuilderUtility();

    /**
     * Keyed by Locale, each value a list of LabelValueBean; entries are added once per locale and
     * never removed.
     */
    private Map localizedMetricValues = new HashMap();

    private FilterBuilderUtility()
    {

    }

    public static FilterBuilderUtility getInstance()
    {
        return (INSTANCE);
    }

    public List getMetricValues(HttpServletRequest request)
    {
        Locale locale = I18NLocale.getLocale(request);

        // The request's locale picks the cache entry, so each distinct locale is translated only
        // on its first request.
        List metricValueList = (List) this.localizedMetricValues.get(locale);

        if (metricValueList == null) {
            //metricvalues are not yet cached for this locale, 
            //initialize it
            NCWTranslator translator = NCWTranslatorFactory.getInstance()
                .getTranslator(locale, "filterviewbuilder");

            // Each key of the returned map is a translated label and its value is the option
            // value, matching the LabelValueBean(label, value) built below.
            Map options = Utility.getSortedMap(Constants.METRICSHOWS, translator,
                    "filter_tab_2.filter.metric.value.");

            // Sized to the option count, since the list gets one bean per map entry.
            metricValueList = new ArrayList(options.size());

            //order values according to the map
            for (Iterator it = options.keySet().iterator(); it.hasNext(); ) {
                String label = (String) it.next();

                LabelValueBean valueBean = new LabelValueBean(label,
                        (String) options.get(label));

                metricValueList.add(valueBean);
            }

            this.localizedMetricValues.put(locale, metricValueList);
        }

        return (metricValueList);
    }

    public String getDefaultMetricLabel(HttpServletRequest request)
    {
        Locale locale = I18NLocale.getLocale(request);

        NCWTranslator translator = NCWTranslatorFactory.getInstance()
            .getTranslator(locale, "filterviewbuilder");

        // Passes "Metric:" along with the key, the same text FilterForm uses as its starting
        // label.
        return (translator.str("filter_tab_2.filter.metric", "Metric:"));
    }
}
