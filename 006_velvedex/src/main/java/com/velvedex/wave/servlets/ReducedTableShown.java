package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.util.List;
import java.util.Locale;

/**
 * The note written under a table view that shows fewer rows than the entity has: the system file
 * reducedtable.html, cached and parsed with the table view request as its data source (MAPNAME,
 * ENTITYNAME, ROWSSHOWN and TOTALROWS inserts), or a fixed note when the file is missing.
 */
public class ReducedTableShown extends CachedSystemFile {
    protected static Object _mutex = null;

    public ReducedTableShown(Object mutex) {
        super(mutex, new ReducedTableRule());
    }

    public String getReducedTableShownString(TableViewHandlerRequest request, Locale locale) {
        return getParsedOutput(request, locale);
    }

    protected String getFileName() {
        return "reducedtable.html";
    }

    protected String getFallBackPageContent(Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "tableviewrenderer");
        return translator.str("reducedtableshown", REDUCED_TABLE_SHOWN);
    }

    protected void setUseMutex(Object mutexObject) {
        _mutex = mutexObject;
    }

    protected boolean UseMutex() {
        return _mutex != null;
    }

    protected Object getMutexObject() {
        return _mutex;
    }

    /** The inserts of reducedtable.html, as the token types TableViewHandlerRequest translates. */
    static class ReducedTableRule extends InserterParseRule {
        static final String[] PARTS = { "MAPNAME -->", "ENTITYNAME -->", "ROWSSHOWN -->", "TOTALROWS -->" };

        public int insertToken(String upperCaseData, int startPoint, List tokens) {
            int len = parseStandardElements(upperCaseData, startPoint, tokens);
            if (len >= 0)
                return len;
            for (int i = 0; i < PARTS.length; i++) {
                if (upperCaseData.startsWith(PARTS[i], startPoint)) {
                    tokens.add(new InserterParseElement(PARTS[i], 10 + i));
                    return ("<!-- INSERT:" + PARTS[i]).length();
                }
            }
            return processBadElement(upperCaseData, startPoint, tokens);
        }
    }
}
