/*
 * Declares two format-identifier strings for view data, named for Webtop and for Wave format
 * 2.0.0.
 */
package com.velvedex.wave.view;

public interface ViewConstants
{
    public static final String DATA_FORMAT_STRING_WEBTOP = "#697378bf33707cb4782a79b7852a61ad876d82b77f396aad757e82b84d2a59b7857774bc336078ba867382b6333b41781d";
    public static final String DATA_FORMAT_STRING_WAVE_2 = "#View file for Wave:Format Version 2.0.0";
}
