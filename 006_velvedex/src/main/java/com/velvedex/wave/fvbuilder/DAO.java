package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.fvbuilder.dao.XMLDAO;

import java.io.IOException;

/**
 * Provides an interface describing a Data Access Object for access to the XML manifest
 *
 */

public abstract class DAO {

   /*
    * The DAO types that are supported
    */

    public static final int XML = 1;


   /**
    * Saves the XML property of the given datatype and datalabel combination to the provided XML
    * TODO: Would like to do this a different way so that a datatype may have many datatemplates
    *
    * @param type The DataBox type to save to i.e. a view or a filter.
    * @param label The datalabel (box)
    * @param language the supported language
    * @param XML The XML to save
    */

    public abstract void save(String type, String label, String language, String XML) throws Exception;


   /**
    * Loads the XML property of the given datatype and datalabel combination
    * TODO: Would like to do this a different way so that a datatype may have many datatemplates
    *
    * @param type The type of data that the datalabel is for e.g. 'filter' or 'view'
    * @param label The datalabel
    * @param language the supported language of the XML to retrieve
    */

    public abstract void load(String type, String label, String language) throws IOException;


   /**
    * Returns the user of this DAO
    *
    * @return the user
    */

    public abstract WebtopUser getUser();


   /**
    * Sets the user

    * @param user The user this DAO is for
    */

    public abstract void setUser(WebtopUser user);


   /**
    * Returns the array of View Boxes for the user
    *
    * @return The array of Data Boxes. Empty if there aren't any
    */

    public abstract ViewBox[] getViewBoxes();


   /**
    * Returns the array of filter Boxes for the user
    *
    * @return The array of Data Boxes. Empty if there aren't any
    */

    public abstract FilterBox[] getFilterBoxes();


   /**
    * Removes a View Box from the manifest
    *
    * @param viewbox The viewbox to remove
    */

   public abstract void removeViewBox(ViewBox viewbox);


   /**
    * Removes a Filter Box from the manifest
    *
    * @param filterbox The FilterBox to remove
    */

   public abstract void removeFilterBox(FilterBox filterbox);


   /**
    * Returns the DataBox for the named datalabel
    *
    * @param type The element of the manifest to search
    * @param label The label of the DataBox to retrieve
    * @return The DataBox corresponding to a DataBox with the given datalabel.
    * If none exist then null is returned
    */

    public abstract DataBox getDataBox(String type, String label);


   /**
    * Returns the ViewBox for the given datalabel
    *
    * @param label The name of the ViewBox to retrieve
    * @return The ViewBox corresponding to a ViewBox with the given datalabel.
    * If none exist then the first in the list is returned
    */

    public abstract ViewBox getViewBox(String label);


   /**
    * Returns the FilterBox for the given datalabel
    *
    * @param label The name of the FilterBox to retrieve
    * @return The FilterBox corresponding to a FilterBox with the given datalabel.
    * If none exist then the first in the list is returned
    */

    public abstract FilterBox getFilterBox(String label);


   /**
    * Creates a ViewBox with on the given label.
    * A user may only have one view box with the given name.
    * Updates the manifest with the fact that a new ViewBox has been added
    *
    * @param viewboxlabel The name for the viewbox
    * @return The viewbox
    */

    public abstract ViewBox createViewBox(String viewboxlabel) throws IllegalArgumentException;


   /**
    * Creates a FilterBox on the given label.
    * A user may only have one filter box of the specified type.
    * Updates the manifest with the fact that a new FilterBox has been added
    *
    * @param filterboxlabel The name for the filterbox
    * @return The filterbox
    */

    public abstract FilterBox createFilterBox(String filterboxlabel) throws IllegalArgumentException;


   /**
    * Returns the DAO described by the passed int
    * TODO: How to do DAOFactory/DAO more correctly?
    *
    * @param daotype The int describing the DAO
    * @return the DAO, or null for an unknown type
    */

    public static DAO getDAO(int daotype) {

		 switch (daotype)
		 {
			 case XML: return XMLDAO.getInstance();
			 default: return null;
		 }
    }

}
