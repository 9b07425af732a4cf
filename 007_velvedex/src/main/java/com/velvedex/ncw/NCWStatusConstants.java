/*
 * Declares an interface with no members, so implementing it adds no constants or methods.
 */
package com.velvedex.ncw;

public interface NCWStatusConstants
{
}
