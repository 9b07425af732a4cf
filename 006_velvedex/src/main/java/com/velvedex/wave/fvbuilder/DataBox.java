package com.velvedex.wave.fvbuilder;

/**
 * Declares a data box structure for use in the FV Builder.
 * This is so Views and Filters can be similarly grouped
 *
 */

public interface DataBox {


   /**
    * Returns the DAO attached to this DataBox
    *
    * @return The DAO for this DataBox
    */

    public abstract DAO getXMLDAO();


   /**
    * Returns the databox name
    *
    * @return The name of the box
    */

    public abstract String getBoxname();


}
