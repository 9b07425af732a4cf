/*
 * Maps a severity number from 0 to 5 to a display colour and a name, with a separate darker
 * palette for acknowledged entries. String overloads parse decimal text and delegate to the int
 * versions.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;

public class Severity {

    static boolean init = false;

    static Color[] cack, cunack;


    public static Color toColor(int n, boolean ack) {

        // Both palettes are built on the first toColor call; index n is the severity, so n=5 gives
        // 255,0,0 unacknowledged or 205,0,0 acknowledged.
        if (!init) {
            cack = new Color[6];
            cack[0] = new Color(0, 139, 0);
            cack[1] = new Color(104, 34, 139);
            cack[2] = new Color(79, 148, 205);
            cack[3] = new Color(205, 205, 0);
            cack[4] = new Color(181, 99, 0);
            cack[5] = new Color(205, 0, 0);

            cunack = new Color[6];
            cunack[0] = new Color(0, 205, 0);
            cunack[1] = new Color(178, 58, 238);
            cunack[2] = new Color(99, 184, 255);
            cunack[3] = new Color(255, 255, 0);
            cunack[4] = new Color(255, 180, 41);
            cunack[5] = new Color(255, 0, 0);

            init = true;
        }

        // Any n outside 0..5 hits the array bounds and yields white instead of throwing.
        try {
            if (ack) {
                return (cack[n]);
            } else {
                return (cunack[n]);
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {

            return (Color.white);
        }
    }


    public static Color toColor(int n) {
        return (toColor(n, false));
    }


    public static String toString(int n) {

        switch (n) {
            case 0:
                return ("Clear");

            case 1:
                return ("Indeterminate");

            case 2:
                return ("Warning");

            case 3:
                return ("Minor");

            case 4:
                return ("Major");

            case 5:
                return ("Critical");

            default:
                return ("*XFILE*");
        }
    }


    public static String toString(String s) {

        // Non-numeric text makes parseInt throw NumberFormatException to the caller; the same
        // holds for both string toColor overloads.
        int n = Integer.parseInt(s);

        return toString(n);
    }


    public static Color toColor(String s) {

        int n = Integer.parseInt(s);

        return toColor(n);
    }


    public static Color toColor(String s, String i) {

        int n = Integer.parseInt(s);

        boolean ack = false;

        // Only the exact text "1" marks the entry acknowledged; anything else, including "true",
        // picks the brighter palette.
        if (i.equals("1"))
            ack = true;

        return toColor(n, ack);
    }
}
