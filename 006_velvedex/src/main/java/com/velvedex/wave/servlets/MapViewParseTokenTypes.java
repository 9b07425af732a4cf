package com.velvedex.wave.servlets;

/** Token types of the map page (map.html) that MapViewRule produces. */
public interface MapViewParseTokenTypes
{
  int MAP_NAME = 20;
  int MAPLET = 21;
}
