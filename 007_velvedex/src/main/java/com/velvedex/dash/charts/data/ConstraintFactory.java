package com.velvedex.dash.charts.data;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.dash.charts.utility.BVObjectMap;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.util.Map;

/**
 * This Factory class will generate DataSetConstraint instances that correspond to the constraint
 * type named inside a query_element instance, within a given xml definition file.
 *
 * The factory instantiates a BVObjectMap instance on startup, so basically, the map contains
 * key-value pairings representing name-class pairings of constraint types, as
 * defined in the charts.constraints file.
 *
 * A key will be the same as the type of a constraint within a query_element xml node.
 *
 * Any and all DataSetConstraint instances that are generated, will have the init() method invoked upon
 * them immediately, in this module.
 *
 */
public class ConstraintFactory {

    protected Map _constraintMap = null;

    //singleton
    protected static ConstraintFactory _constraintFactory = null;

    //singleton
    protected ConstraintFactory() { 
        super();
    }

    /**
     * Synchronized so that concurrent first calls build and init the map only once.
     */
    public static synchronized ConstraintFactory getInstance() {

        if(_constraintFactory == null) {

            _constraintFactory = new ConstraintFactory();
            // init runs before the instance is returned, so callers never see an empty constraint
            // map.
            _constraintFactory.init();
        }

        return _constraintFactory;
    }

    protected void setConstraintMap(Map constraintMap) {
        _constraintMap = constraintMap;
    }

    protected Map getConstraintMap() {
        return _constraintMap;
    }

    protected void init() {

	Map 			constraints 		= null;
	BVObjectMap 		objectMap 		= new BVObjectMap();

        objectMap.setFileName(WebtopProps.getInstance().getFileProperty("charts.constraints"));
        constraints = objectMap.getObjectMap();
        setConstraintMap(constraints);
    }

    /**
     * Returns null, and logs, for an unknown name, a class that cannot be built or cast, or an
     * init failure; callers must allow for a null constraint.
     */
    public DataSetConstraint getConstraint(String constraintName, Nova configuration) {

	DataSetConstraint 	dataSetConstraint 	= null;
	Class 			dataSetClass 		= null;

        // The map holds Class objects, so every lookup builds a fresh constraint instance.
        dataSetClass = (Class)getConstraintMap().get(constraintName);

        if(dataSetClass != null) {

            try {
                dataSetConstraint = (DataSetConstraint)dataSetClass.newInstance();
                dataSetConstraint.init(configuration);
            }
            catch(Throwable Th) {
                Utility.printStackTrace(Th);
                dataSetConstraint = null;
            }
        }

        if(dataSetConstraint == null) {
            BVErrorLog.printErrorMessage(new StringBuffer().append("Error occurred in ConstraintFactory - an attempt was made to generate a " +
                                                                   "class factory object keyed on the name ").append(constraintName).
                                                                   append(", however a null was generated instead").toString());
        }

        return dataSetConstraint;
    }

}
