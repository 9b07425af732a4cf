package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.builder.AccessCriteriaConstants;
import com.velvedex.ncw.utility.NameValueStringPair;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Singleton helpers for reading access criteria from a tool's Nova and building class pick lists.
 */
public class ToolUtilities implements AccessCriteriaConstants {
	
	// For singleton
	private static ToolUtilities _instance;
	
	// === Useful constants
	// Paths for criterion elements
	public static final String SEC_GROUP_CRITERION_EQ_PATH = "/access/security/criterion[@name='Group']/equals";
	/**
	 * Each equals node under the criterion holds one selected value in its "value" property.
	 */
	public static final String OS_CLASS_CRITERION_EQ_PATH = "/access/osfield/criterion[@name='Class']/equals";
	
	
	private ToolUtilities() {
		super();
	}
	
	public static synchronized ToolUtilities getInstance() {
		if (_instance == null) {
			_instance = new ToolUtilities();
		}
		
		return _instance;
	}
	
    /**
     * Get the security groups select for specified tool
     */
    public Collection getGroups(Nova toolNova) {
        return extractCriterionValues(toolNova, SEC_GROUP_CRITERION_EQ_PATH);
    }
	
    /**
     * Get the monitored classes selected for specified tool
     */
    public Collection getClasses(Nova toolNova) {
        return extractCriterionValues(toolNova, OS_CLASS_CRITERION_EQ_PATH);
    }
	
	/**
	 * Get selected AccessCriterion values for the specified path.
	 * 
	 * @param toolNova
	 * @param criterionXPath
	 */
	private Collection extractCriterionValues(Nova toolNova, String criterionXPath) {
		// A HashSet drops duplicate values and does not keep their order.
		Collection criterionVals = new HashSet();
		List equalsNodes = new PathEngine().getNovaListValues(criterionXPath, toolNova);
		Nova equals;
		
		try {
			// A missing "value" property stops the loop. Values collected before it are still
			// returned.
			for (int i=0; i<equalsNodes.size(); i++) {
				equals = (Nova)equalsNodes.get(i);
				criterionVals.add(equals.getProperty("value"));
			}
			
		} catch (NoSuchItemException nsie) {
			Utility.printStackTrace(nsie);
		}
		
		return criterionVals;
	}
	
	
	/**
	 * Create and populate the two lists needed on the Class selection part of the 
	 * Tool Editor. This method does not return anything; it populates the two lists 
	 * that are passed as parameters!
	 * 
	 * @param selClassIds
	 * @param availClasses
	 * @param selClasses
	 * @param locale
	 */
	public void populateClassLists(final Collection selClassIds, 
								   final List availClasses, 
								   final List selClasses, 
								   final Locale locale) {
		final List allClasses = ToolEditorDataManager.getInstance().getAllClasses();
		Iterator allIt = allClasses.iterator();
		
		// Populate the two lists
		while (allIt.hasNext()) {
			final NameValueStringPair clazz = (NameValueStringPair)allIt.next();
			
			// Matches on the class value, the conversion number as a string, not the display name.
			if (selClassIds.contains(clazz.getValue())) {
				selClasses.add(clazz);
				
			} else {
				availClasses.add(clazz);
			}
			
		}
		
		// Sort lists if we have the locale
		if (locale != null) {
			// Lists are sorted by display name using locale-aware collation. With a null locale
			// they stay in data-source order.
			final Comparator classComp = new Comparator() {
			
				private Collator collator = Collator.getInstance(locale);
				
				public int compare(Object srcNameValue, Object targetNameValue) {
					return collator.compare(((NameValueStringPair)srcNameValue).getName(), ((NameValueStringPair)targetNameValue).getName());
				}
				
			};
			
			Collections.sort(availClasses, classComp);		
			Collections.sort(selClasses, classComp);		
		}
		
	}
	

}
