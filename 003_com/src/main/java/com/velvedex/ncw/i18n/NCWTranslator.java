package com.velvedex.ncw.i18n;

import com.velvedex.wave.utility.LogFile;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 *  Abstract class allowing translations of key strings.
 *  A translation may be performed within the implementation of the translator class.
*/

public abstract class NCWTranslator
    implements Serializable
{
    protected static final Locale DEFAULT_LOCALE =  new Locale("en", "us");

    public abstract String str(String string);

    public abstract String str(String string,
        String description);

    public abstract String format(String string,
        Object[] args);

    public abstract String format(String string,
        String description,
        Object[] args);

    protected Locale _locale;

    public Locale getLocale()
    {
        // Lazily falls back to the English/US default the first time no locale has been set, and
        // keeps it from then on.
        if (_locale == null ) {
            LogFile.println("NCWTranslator.getLocale(): locale not set. Using default default locale: "
                             + DEFAULT_LOCALE);
            _locale = DEFAULT_LOCALE;
        }
        return _locale;

    }


    protected NumberFormat _numFormat;
    /**
     * Returns a string representing the int in the format of this translator's locale,
     * including grouping separators.
     */
    public String formatNum(int intNum)
    {
        // simple local format
        if (_numFormat == null) {
            _numFormat = NumberFormat.getNumberInstance(getLocale());
        }

        return _numFormat.format(new Integer(intNum));
    }

}
