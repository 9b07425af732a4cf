package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.DataBox;

import java.util.Locale;

/**
 * Base class for xml data boxes, holding the DAO fields shared by each data box type.
 */
public class XMLDataBox implements DataBox {

  protected String boxname = null;
  protected XMLDAO dao = null;

  /**
   * Defaults to English/UK and governs the locale-sensitive sorting of box contents until
   * setLocale is called.
   */
  protected Locale locale = new Locale(Locale.ENGLISH.toString(), Locale.UK.toString());

  public XMLDataBox() {
  }

  public String getBoxname() {
    return boxname;
  }

  public DAO getXMLDAO() {
    return dao;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
