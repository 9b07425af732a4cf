package com.velvedex.wave.applets.ael.common;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date parser/formatter that also accepts "short" and "long" as patterns.
 */
public class CustomDateFormat
        extends SimpleDateFormat {
    /**
     * Set only by the Locale constructor; applyPattern falls back to the default locale when it is
     * unset.
     */
    Locale _locale;

    public static final String SHORT_DATETIME_PATTERN = "short";
    public static final String LONG_DATETIME_PATTERN = "long";

    public CustomDateFormat() {
        super();
    }

    public CustomDateFormat(String pattern) {
        super(pattern);
    }

    public CustomDateFormat(String pattern, DateFormatSymbols formatData) {
        super(pattern, formatData);
    }

    public CustomDateFormat(String pattern, Locale loc) {
        super(pattern, loc);

        _locale = loc;
    }

    /**
     * "short" and "long" (and null) map to the locale's date-time style with medium time. Any
     * other pattern is applied and test-formatted once, and if either fails, "short" is used
     * instead.
     */
    public void applyPattern(String pattern) {
        if (_locale == null) {
            _locale = Locale.getDefault();
        }

        if (pattern == null || pattern.equals("short")) {
            SimpleDateFormat df = (SimpleDateFormat)
                                  DateFormat.getDateTimeInstance(DateFormat.
                    SHORT,
                    DateFormat.MEDIUM,
                    _locale);
            applyLocalizedPattern(df.toLocalizedPattern());
        } else if (pattern.equals("long")) {
            SimpleDateFormat df = (SimpleDateFormat)
                                  DateFormat.getDateTimeInstance(DateFormat.
                    LONG,
                    DateFormat.MEDIUM,
                    _locale);
            applyLocalizedPattern(df.toLocalizedPattern());
        } else {
            try {
                super.applyPattern(pattern);
                Date date = new Date();
                format(date);
            } catch (IllegalArgumentException e) {
                // The recursion ends after one step, because "short" takes the first branch.
                applyPattern("short");
            }
        }
    }


}
