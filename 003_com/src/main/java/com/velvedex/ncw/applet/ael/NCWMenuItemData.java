package com.velvedex.ncw.applet.ael;

// Marker for extra data attached to an NCWMenuItem
public interface NCWMenuItemData
{
}
