package com.velvedex.ncw.beans.lwsel;

/**
 * Used to define the appearance of unacknowledged rows in the LWSEL table
 */
public class LwselUnackedStyleSheetElement extends LwselStyleSheetElement {

    /**
     * Returns an int indicating whether elements are acked, unacked
     * @return int
     */
    public int getAcked() {
        // A fixed 0 marks this element as the unacknowledged style.
        return 0;
    }

    /**
     * Gets the basecolorhex attribute of the LwselUnackedStyleSheetElement object
     * @return The basecolorhex value
     */
    public String getBaseColorHex(){
        // The colour fields are inherited and returned as set in the parent element.
        return this._baseColorHex;
    }

    /**
     * Gets the lightcolorhex attribute of the LwselUnackedStyleSheetElement object
     * @return The lightcolorhex value
     */
    public String getLightColorHex(){
        return this._lightColorHex;
    }

    /**
     * Gets the darkcolorhex attribute of the LwselUnackedStyleSheetElement object
     * @return The darkcolorhex value
     */
    public String getDarkColorHex(){
        return this._darkColorHex;
    }
}
