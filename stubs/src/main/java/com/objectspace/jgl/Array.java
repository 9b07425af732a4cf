/*
 * Stand-in for the ObjectSpace JGL collections (not served by any registry): a growable array of
 * objects, walked with elements().
 */
package com.objectspace.jgl;

import java.util.Vector;

public class Array extends Vector
{
}
