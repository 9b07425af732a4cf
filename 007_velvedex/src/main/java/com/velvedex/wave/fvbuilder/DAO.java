/*
 * Abstract storage interface for loading, saving and looking up view and filter boxes per user,
 * with a static factory that picks the concrete backend from an integer code.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.fvbuilder.dao.XMLDAO;

import java.io.IOException;

public abstract class DAO {
	public abstract void save(String user, String type, String name, String operation) throws Exception;
	public abstract void load(String user, String type, String name) throws IOException;
	public abstract WebtopUser getUser();
	public abstract void setUser(WebtopUser user);
	public abstract ViewBox[] getViewBoxes();
	public abstract FilterBox[] getFilterBoxes();
	public abstract void removeViewBox(ViewBox viewbox);
	public abstract void removeFilterBox(FilterBox filterbox);
	public abstract DataBox getDataBox(String type, String name);
	public abstract ViewBox getViewBox(String name);
	public abstract FilterBox getFilterBox(String name);
	public abstract ViewBox createViewBox(String name, boolean test) throws IllegalArgumentException;
	public abstract FilterBox createFilterBox(String name, boolean test) throws IllegalArgumentException;
	public final static int XML = 1;
	public static DAO getDAO(int whichDAO) {
		switch (whichDAO) {
			// Only the XML code (1) maps to a backend; any other value falls through to null, so
			// callers must check the result before use.
			case (DAO.XML):
				// In this case get a xml-specific DAO
				return XMLDAO.getInstance();
			default:
				// unknown DAO type
				return null;
		}
	}
}
