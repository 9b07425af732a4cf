/*
 * Collects Feature objects in a synchronized list. getFeatures copies them into an array; an empty
 * list yields a one-element array holding null.
 */
package com.velvedex.licence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatureList {
	private List  _featureList;
	
	public FeatureList() {
		_featureList = Collections.synchronizedList(new ArrayList(13));
	}
	public void addFeature(Feature f) { _featureList.add(f); }
    
	Feature[] getFeatures() {
		Feature[] features = new Feature[1];
		features = (Feature[]) _featureList.toArray(features);
		
		return features;
	}
}
