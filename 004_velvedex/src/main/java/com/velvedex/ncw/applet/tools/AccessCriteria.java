package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.ncw.tooleditor.admin.builder.AccessCriteriaConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class AccessCriteria implements AccessCriteriaConstants {
	private Nova _accessNode;

	/**
	 * Two-level map: type to a map of name to an unmodifiable collection of values.
	 */
	private Map _cache = new HashMap(); // cache for the criterion values

	// (type: name: collection
	// of values)

	AccessCriteria(Nova accessNode) {
		_accessNode = accessNode;
	}

	/**
	 * Returns an unmodifiable collection of the raw criterion values
	 */
	public Collection getAccessCriterion(String type, String name) {
		// Results are cached per type and name, including empty ones, so the access node is read
		// at most once per pair.
		Collection cachedValues = getCachedValues(type, name);

		if (cachedValues != null) {
			return cachedValues;
		}

		// A HashSet drops duplicate values across matching criteria.
		Collection criterionValues = new HashSet();
		List types = _accessNode.getChildrenByName(type);

		// Missing type gives an empty unmodifiable collection, which is cached like any other
		// result.
		if (types.size() < 1) {
			criterionValues = Collections.unmodifiableCollection(criterionValues);
			cacheCriterionValues(type, name, criterionValues);
			return criterionValues;
		}

		// Only the first child with the type name is read; later children with the same name are
		// ignored.
		Nova typeNova = (Nova) types.get(0);

		try {
			for (int i = 0; i < typeNova.getNovaCount(); i++) {
				Nova criterionNova = typeNova.getNovaAt(i);
				extractCriterionValues(name, criterionValues, criterionNova);
			}
		} catch (NoSuchItemException nsie) {
			ClientLogger.logException(nsie);
		}

		criterionValues = Collections.unmodifiableCollection(criterionValues);
		cacheCriterionValues(type, name, criterionValues);

		return criterionValues;
	}

	/**
	 * Finds the criterion values with matching name from the supplied criterion
	 * nova class
	 * 
	 * @throws NoSuchItemException
	 */
	private void extractCriterionValues(String name, Collection criterionValues, Nova criterionNova) throws NoSuchItemException {
		// Throws NullPointerException if a criterion has no name property.
		if (criterionNova.getProperty("name").equals(name)) {
			// Extract the criterion values
			for (int j = 0; j < criterionNova.getNovaCount(); j++) {
				Nova criterionVal = criterionNova.getNovaAt(j);
				criterionValues.add(criterionVal.getProperty("value"));
			}
		}
	}

	/**
	 * Caches the supplied criterion values for the type and name
	 */
	private void cacheCriterionValues(String type, String name, Collection criterionValues) {
		Map cachedValuesMap = (Map) _cache.get(type);

		if (cachedValuesMap == null) {
			cachedValuesMap = new HashMap();
			_cache.put(type, cachedValuesMap);
		}

		cachedValuesMap.put(name, criterionValues);
	}

	/**
	 * Return the cached collection for the type and name
	 * 
	 * @return Collection or null
	 */
	private Collection getCachedValues(String type, String name) {
		Collection cachedValues = null;
		Map cachedValuesMap = (Map) _cache.get(type);

		if (cachedValuesMap != null) {
			cachedValues = (Collection) cachedValuesMap.get(name);
		}

		return cachedValues;
	}

}
