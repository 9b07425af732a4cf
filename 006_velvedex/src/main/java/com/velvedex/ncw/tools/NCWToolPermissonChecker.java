/*
 * An empty class with no members, holding no behaviour or state.
 */
package com.velvedex.ncw.tools;

public class NCWToolPermissonChecker {
}
