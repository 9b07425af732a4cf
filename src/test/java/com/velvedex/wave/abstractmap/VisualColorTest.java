/*
 * Checks that VisualColor.parseColorString turns both a translated colour name and the
 * untranslated one into the same Color, with a stub translator placed in the shared static
 * translator field for the test and restored afterwards.
 */
package com.velvedex.wave.abstractmap;

import static org.junit.Assert.assertEquals;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Color;

import org.junit.Test;

/**
 * A map's text stores colour names untranslated; they are read the same under another language.
 */
public class VisualColorTest
{
    @Test
    public void storedColourNameIsReadUnderATranslation() throws Exception
    {
        NCWTranslator before = VisualColor.translator;
        VisualColor.translator = new NCWTranslator() {
            public String str(String string) { return str(string, string); }
            // The stub translates only "red", to "rot"; every other string gets "-de" appended, so
            // no other colour name matches its translation by chance.
            public String str(String string, String description) { return "red".equals(string) ? "rot" : description + "-de"; }
            public String format(String string, Object[] args) { return string; }
            public String format(String string, String description, Object[] args) { return description; }
        };
        try
        {
            assertEquals(Color.red, VisualColor.parseColorString("rot").getColor());
            assertEquals(Color.red, VisualColor.parseColorString("red").getColor());
        }
        finally
        {
            // Restores the translator the test found, so later tests see it unchanged.
            VisualColor.translator = before;
        }
    }
}
