/*
 * Style-sheet element whose getAcked always returns 1; its three colour getters return the base,
 * light and dark hex strings held in fields of the parent class.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselAckedStyleSheetElement
    extends LwselStyleSheetElement
{

    public LwselAckedStyleSheetElement()
    {
    }

    public String getBaseColorHex()
    {
        return _baseColorHex;
    }

    public String getLightColorHex()
    {
        return _lightColorHex;
    }

    public String getDarkColorHex()
    {
        return _darkColorHex;
    }

    public int getAcked()
    {
        return 1;
    }
}
