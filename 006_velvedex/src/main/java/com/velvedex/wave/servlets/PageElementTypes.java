package com.velvedex.wave.servlets;

/** The kinds of element an InserterPage holds besides its text. */
public interface PageElementTypes {
  int TABLE_SUMMARY = 1;
}
