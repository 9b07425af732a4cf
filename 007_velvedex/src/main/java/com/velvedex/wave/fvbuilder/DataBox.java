package com.velvedex.wave.fvbuilder;

import java.util.Locale;

/**
 * java bean interface for the Struts View and Filter Builder Module.
 */

public interface DataBox {
    public DAO getXMLDAO();
	public String getBoxname();
    public void setLocale(Locale locale);

}
