package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;

import java.util.Locale;

/**
 * This utility class handles all the questions that the view builder asks
 * on behalf of Wave.
 *
 */
public class ViewBuilderHelper {

  private static final String RESOURCE_FILE = "defaultcolumnheadings";

  private static final NCWTranslatorFactory translatorFactory;

  static{
      translatorFactory = NCWTranslatorFactory.getInstance();
  }
  /**
   * Returns the default column headings which will appears in the Data Window.
   * That is, the heading that the column will have if the user has not specified
   * the column as one they don't wish to have a title for.
   *
   * @param columnName The name of the column to retrieve the title for.
   * @param locale The locale of the user.
   * @return The default title of the column.
   */
  public static String getDefaultTitleForColumn(final String columnName,
      Locale locale) {
      NCWTranslator translator = translatorFactory.getTranslator(locale, RESOURCE_FILE);
      return translator.str(columnName);
  }

  /**
   * Returns the default titles of the column inputs specified and stores them
   * in the corresponding location of the output array.
   *
   * @param columnName The names of the columns to retrieve the titles for.
   * @param locale The locale of the user.
   * @return The default titles of the columns.
   */
  public static String[] getDefaultTitlesForColumns(String[] columnName, final Locale locale) {
      NCWTranslator translator = translatorFactory.getTranslator(locale, RESOURCE_FILE);

      int len = columnName.length;
      String[] titles = new String[len];

      for (int i = 0; i < len; i++) {
          titles[i] = translator.str(columnName[i]);
      }

      return titles;
  }

}
