/*
 * Holds the header lines that mark a version-2 user data file; UserFormat2.checkFormat accepts
 * either of them.
 */
package com.velvedex.wave.acl;

public interface UserConstants
{
    final   String _USERS_WAVE_VERSION_2 = "#Password Properties for Wave:Format Version 2.0.0";
    
    final   String _USERS_WEBTOP_VERSION_2 = "#687d78ba862a79b17f6f33ae827c3396787e76b78276429f786c87b78344338e827c80a9872a69ad857d7cb7812a44764314";
}
