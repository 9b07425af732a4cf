/*
 * Read-only view of a feature code, minimum version and licence count.
 */
package com.velvedex.licence;

public interface Feature {
	String getFeatureCode();
	String getMinVersion();
	int getLicenceCount();
}
