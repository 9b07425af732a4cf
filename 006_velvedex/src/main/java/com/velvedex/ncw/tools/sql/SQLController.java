/*
 * Declares an empty class with no fields or methods.
 */
package com.velvedex.ncw.tools.sql;

public class SQLController {


}
