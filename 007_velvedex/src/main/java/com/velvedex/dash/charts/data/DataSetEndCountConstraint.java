/*
 * Keeps only the first N entries of a dataset, with N read from the configuration's operand
 * property. Every later entry goes into the shared exclusion set, which the worker removes
 * afterwards.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.util.List;

public class DataSetEndCountConstraint extends DataSetConstraintBase implements DataSetConstraint{

    protected int _operand = 0;

    public DataSetEndCountConstraint(){
        super();
    }

    public void init(Nova configuration) throws Exception{
        initOperand(configuration);
    }

    protected int getOperand(){
        return _operand;
    }

    protected void setOperand(int operand){
        this._operand = operand;
    }

    /**
     * Converts the count to a last-kept index when positive: 3 becomes 2, while zero or negative
     * stays unchanged.
     */
    protected int getTrueOperand(){

        if(getOperand() > 0){
            return getOperand() - 1;
        }

        return getOperand();
    }

    /**
     * Applies only when 1 <= operand < size. For example, operand 3 on five entries excludes
     * indexes 3 and 4, and operand 0 or 5 changes nothing.
     */
    protected boolean isValidConstraint(DataSetConstraintState state, List dataSet) {
        return (this.getOperand() < dataSet.size()) && (getOperand() >= 1);
    }

    public void applyConstraint(DataSetConstraintState state, List dataSet){

	if(isValidConstraint(state, dataSet)){

            try{
                // exclude every element after the first operand entries
                for(int i = getOperand(); i < dataSet.size(); i++){
                    // Exclusion is by value, not position.
                    state.getExclusionSet().add((String)dataSet.get(i));
                }
            }catch(Throwable Th){
                Utility.printStackTrace(Th);
            }
        }
    }

    protected void initOperand(Nova configuration){
            int 					value 					= getIntNovaProperty(configuration, "operand");
            this.setOperand(value);
    }
}
