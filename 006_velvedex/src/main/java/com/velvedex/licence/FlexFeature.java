/*
 * Immutable Feature whose three values are fixed at construction. The two-argument constructor
 * delegates with a licence count of 1, so new FlexFeature(code, version) reports getLicenceCount()
 * == 1.
 */
package com.velvedex.licence;

public class FlexFeature implements Feature {
	private String _code;
	private String _minVersion;
	private int _count;

	public FlexFeature(String code, String minVersion) {
		this(code, minVersion, 1);
	}

	public FlexFeature(String code, String minVersion, int licenceCount) {
		_code = code;
		_minVersion = minVersion;
		_count = licenceCount;
	}

	/**
	 * @see com.velvedex.licence.Feature#getFeatureCode()
	 */
	public String getFeatureCode() {
		return _code;
	}

	/**
	 * @see com.velvedex.licence.Feature#getMinVersion()
	 */
	public String getMinVersion() {
		return _minVersion;
	}

	/**
	 * @see com.velvedex.licence.Feature#getLicenceCount()
	 */
	public int getLicenceCount() {
		return _count;
	}

}
