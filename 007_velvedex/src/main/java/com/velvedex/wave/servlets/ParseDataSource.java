package com.velvedex.wave.servlets;

import java.util.Locale;

/**
 * Supplies the text for each element of a parsed system page (see CachedSystemFile): plain
 * elements give their own text, token elements the value the source holds for them.
 */
public interface ParseDataSource
{
    String translateDataElement(InserterParseElement element, Locale locale);
}
