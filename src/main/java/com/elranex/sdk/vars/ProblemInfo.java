package com.elranex.sdk.vars;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationResult;

import java.io.Externalizable;
import java.io.Serializable;

/**
 * Contains all of the information relating to a variable's inclusion in 
 * an analysis problem.
 */
public interface ProblemInfo extends Cloneable, Serializable, Externalizable
{
    /**
     * This must stay above ATTRIBUTE_NAMES and OBJECTIVE_TYPE_NAMES, whose initializers pass it to
     * ResMgr.getMessage. Those arrays are indexed by LOWER_BOUND..BOUND_SCALE (0 to 7) and by
     * OBJECTIVE_TYPE_NONE..OBJECTIVE_TYPE_TARGET (0 to 3) respectively.
     */
    public static final Class INTERFACE_CLASS = ProblemInfo.class;
    
    public static final long serialVersionUID = 1L;
    
    /**
     * Sets the variable 
     */
    public void setVariable(VariableReference varRef);
    
    /**
     * Returns the variable association with this object
     */
    public VariableReference getVariable();

    /**
     * Returns a copy of this class
     */
    public Object clone();
    
    // 
    // String Persisence
    //
    
    /**
     * Returns a String representation of this object.
     * @return a String representation of this object.
     * @throws VariableException 
     */
    public String store() throws VariableException;
    
    /**
     * Loads data from a String.
     * @param s The String representation of the object. 
     * @throws VariableException 
     */
    public void restore(String s) throws VariableException;
    
    /** 
     * Default value if usage is not needed.
     */
    public static final int UNKNOWN_ATTR = -1; 
   
    /** 
     * Index for lower attribute.
     */
    public static final int LOWER_BOUND = 0; 

    /** 
     * Index for upper attribute.
     * */
    public static final int UPPER_BOUND = 1;
    
    /** 
     * Index for objective attribute.
     * */
    public static final int OBJECTIVE = 2;
    
    /** 
     * Index for target attribute.
     * */
    public static final int TARGET = 3;
    
    /**
     * Index for weight attribute.
     */
    public static final int WEIGHT = 4;
    
    /** 
     * Index for objective weight attribute; same as WEIGHT.
     * */
    public static final int OBJECTIVE_WEIGHT = WEIGHT;

    /** 
     * Index for scale attribute.
     * */
    public static final int SCALE = 5;
    
    /** 
     * Index for objective scale attribute; same as SCALE.
     * */
    public static final int OBJECTIVE_SCALE = SCALE;

    /** 
     * Index for bound weight attribute.
     * */
    public static final int BOUND_WEIGHT = 6;    
   
    /** 
     * Index for bound scale attribute.
     * */
    public static final int BOUND_SCALE = 7;    
    
    /** 
     * A human-readable tag for each of the attributes.
     * @see #LOWER_BOUND
     * @see #UPPER_BOUND
     * @see #OBJECTIVE
     * @see #TARGET
     * @see #WEIGHT
     * @see #SCALE
     */
    public static final String [] ATTRIBUTE_NAMES = {
    	ResMgr.getMessage(INTERFACE_CLASS,37178,"Lower"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,66769,"Upper"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,98346,"Objective"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,9178,"Target"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,12596,"Obj. Weight"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,48349,"Obj. Scale"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,54899,"Bound Weight"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,59496,"Bound Scale") //$NON-NLS-1$
    };

    /**
     * A human-readable tag for each of the objective types
     */
    public static final String [] OBJECTIVE_TYPE_NAMES = {
        ResMgr.getMessage(INTERFACE_CLASS,54217,""), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,52690,"minimize"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,35859,"maximize"), //$NON-NLS-1$
        ResMgr.getMessage(INTERFACE_CLASS,35722,"target")	 //$NON-NLS-1$
    };

    /**
     * Objective type none is an enum - a unique identifier for an objective
     * function that can be tacked to a problem variable. It indicates that
     * there is no objective/constraint associated with this variable. NOTE
     * that a limited range on the problem variable (if it exists) STILL
     * imposes bounds on the optimization problem. This variable type is used when
     * one wants to optimize a single variable and everything else is fixed.
     * 
     */
    public static final int OBJECTIVE_TYPE_NONE     = 0;

    /**
     * Objective type minimize is an enum - a unique identifier for an objective
     * function that can be tacked to a problem variable. It indicates that
     * the variable is meant to be minimized. Minimized objectives have a positive
     * weighting term, and Maximized and targeted  objectives are transformed into a
     * minimized objective with a negative weighting term. 
     * 
     */
    public static final int OBJECTIVE_TYPE_MINIMIZE = 1;

    /**
     * Objective type maximize is an enum - a unique identifier for an objective
     * function that can be tacked to a problem variable. It indicates that
     * the variable is meant to be maximized. Minimized objectives have a positive
     * weighting term, and Maximized and targeted  objectives are transformed into a
     * minimized objective with a negative weighting term. 
     * 
     */
    public static final int OBJECTIVE_TYPE_MAXIMIZE = 2;
    
    /**
     * Objective type target is an enum - a unique identifier for an objective
     * function that can be tacked to a problem variable. It indicates that
     * the variable is meant to hit a particular target. Targeted
     * variables have a specific "target" value set in addition to specifying
     * a particular weight on the objective term (like minimize and maximize).
     * Minimized objectives have a positive
     * weighting term, and Maximized and targeted  objectives are transformed into a
     * minimized objective with a negative weighting term. 
     * 
     */
    public static final int OBJECTIVE_TYPE_TARGET   = 3;
   
    /**
     *  Gets the lower bound associated with this problem 
     */
    public double getLowerBound();

    /** 
     * Gets the upper bound associated with this problem
     */
    public double getUpperBound();

    /**
     * Sets the lower bound associated with this problem
     *  
     * @exception SDKException
     */
    public void setLowerBound(double value) throws SDKException;

    /**
     * Sets the upper bound associated with this problem
     * @throws SDKException 
     */
    public void setUpperBound(double value) throws SDKException;

    /**
     *  Gets the objective type (min, max or target).
     */
    public int getObjectiveType();

    /**
     * Sets the objective type to be min, max or target.
     * @see #OBJECTIVE_TYPE_MAXIMIZE
     * @see #OBJECTIVE_TYPE_MINIMIZE
     * @see #OBJECTIVE_TYPE_NONE
     * @see #OBJECTIVE_TYPE_TARGET
     * @exception SDKException
     */
    public void setObjectiveType(int type) throws SDKException;

    /**
     * Gets the target value for minimizing problems
     */
    public double getTarget();

    /**
     * Sets the target value for this problem (only used is type is equal to OBJ_TYPE_TARGET).
     * @see #OBJECTIVE_TYPE_MAXIMIZE
     * @see #OBJECTIVE_TYPE_MINIMIZE
     * @see #OBJECTIVE_TYPE_NONE
     * @see #OBJECTIVE_TYPE_TARGET
     * @exception SDKException
     */
    public void setTarget(double target) throws SDKException;

    /**
     * Gets the scaling factor for this problem
     */
    public double getScaleFactor();

    /**
     * Sets a scaling number fot this problem. Scale factors are used with bounds
     * and constraints to scale numbers before passing them to the solver. By
     * default, the scale will be 1. This is equivalent to calling setBoundScaleFactor
     * with a given value. It also implicitly sets the objective scale factor 
     * to match. The value of this scale factor is assumed to be
     * positive, non-zero.
     *  
     * @see #getObjectiveScaleFactor()
     * @see #getBoundScaleFactor()
     * @exception SDKException
     */
    public void setScaleFactor(double value) throws SDKException;

    /**
     * Gets the objective scaling factor for this problem. By default, the scaling
     * factor is 1. The value of this scale factor is assumed to be positive, non-zero.
     */
    public double getObjectiveScaleFactor();

    /**
     * Sets a scaling number fot this problem's objective. Scale factors are used with bounds
     * and constraints to scale numbers before passing them to the solver. By
     * default, the scale will be 1. This is equivalent to calling setBoundScaleFactor
     * with a given value. It also implicitly sets the scale scale factor 
     * to match. The value of this scale factor is assumed to be
     * positive, non-zero.
     *  
     * @see #getBoundScaleFactor()
     * @exception SDKException
     */
    public void setObjectiveScaleFactor(double value) throws SDKException;

    /** 
     * Gets the bound scaling factor for this problem
     * @see #setScaleFactor(double)
     */
    public double getBoundScaleFactor();

    /**
     * Sets a scaling number for bounds for this problem. Scale factors are used with bounds
     * and constraints to scale numbers before passing them to the solver. By
     * default, the scale will be 1. This scale factor applies to range limits and
     * constraints, but not the objective. The value of this scale factor is assumed to be
     * positive, non-zero.
     *  
     * @see #getObjectiveScaleFactor()
     * @see #getBoundScaleFactor()
     * @exception SDKException
     */
    public void setBoundScaleFactor(double value) throws SDKException;

    /**
     * Gets the weighting factor for this problem
     */
    public double getWeight();

    /**
     * Sets a weighting number fot this problem. Weights are used with bounds
     * and constraints to weigh numbers before passing them to the solver. By
     * default, the weight will be 1. This is equivalent to calling setBoundWeight
     * with a given value. It also implicitly sets the objective weight
     * to match. The value of this weight is assumed to be
     * positive, non-zero.
     *  
     * @see #getObjectiveWeight()
     * @see #getBoundWeight()
     * @exception SDKException
     */
    public void setWeight(double value) throws SDKException;

    
    /**
     * Gets the weighting factor for this problem. By default, the
     * weight is 1. The value of this weight is assumed to be positive
     * non-zero.
     */
    public double getObjectiveWeight();

    /**
     * Sets a weighting number fot this problem's objective. Weights are used with bounds
     * and constraints to weigh numbers before passing them to the solver. By
     * default, the weight will be 1. This is equivalent to calling setBoundScaleFactor
     * with a given value. It also implicitly sets the weight 
     * to match. The value of this weight is assumed to be
     * positive non-zero.
     *  
     * @see #getBoundWeight()
     * @exception SDKException
     */
    public void setObjectiveWeight(double value) throws SDKException;

    /** 
     * Gets the bound weight for this problem. By default, the
     * weight is 1. The value of this weight is assumed to be positive
     * non-zero.
     * 
     * @see #setWeight(double)
     */
    public double getBoundWeight();

    /**
     * Sets a weighting number for bounds for this problem. Weights are used with bounds
     * and constraints to weigh numbers before passing them to the solver. By
     * default, the weight will be 1. This weight factor applies to range limits and
     * constraints, but not the objective. The value of this weight is assumed to be
     * positive non-zero.
     *  
     * @see #getObjectiveWeight()
     * @see #getBoundWeight()
     * @exception SDKException
     */
    public void setBoundWeight(double value) throws SDKException;
    
    /**
     * This method finds out what attributes of this problem exist -
     * the ones that do will return true, the ones that don't will return
     * false. 
     */
    public boolean hasAttribute(int attribute);

    /** 
     * Gets the value of an attribute for this variable (treat all values as numeric).
     * Use the canonical ids defined in this class to represent the attribute.
     * @param attribute attribute id of the attribute to get
     * @return the value of the attribute
     */
    public double getAttributeValue(int attribute) throws SDKException;    

    /**
     * Returns a String representation of the value for the attribute. This
     * should be used to get attributes that report on the objective (type, weights,
     * etc.).
     * 
     * @param attribute attribute id of the attribute to get
     * @throws SDKException 
     */
    public String getAttributeValueAsString(int attribute) throws SDKException;
    
    /**
     * Gets the value of an attribute for this variable (treat all values as numeric)
     * EVEN THOUGH THIS RETURNS A STRING, THIS METHOD SHOULD ONLY BE USED TO LOAD VALUES FROM XML.
     * The XML codes the string with Ids that correspond to each possible display string
     * for the problem object. YOU SHOULD NEVER PROVIDE DISPLAY STRINGS AS INPUT TO THIS METHOD.
     * @param attribute attribute name.
     * @return the value of the attribute
     * @throws SDKException 
     */
    public String getAttributeValueAsString(String attribute) throws SDKException;
   
    /**
     * Sets the value of an attribute for this variable (treat all values as numerioc)
     * @param attribute attribute id of the atribute to set
     * @param value value to set the attribute to
     * @throws SDKException 
     */
    public void setAttributeValue(int attribute, double value) throws SDKException;
    
    /**
     * Indicates whether or not this problem object is empty - that is undefined. A problem
     * is undefined if no work has been done to the empty constructed object. This 
     * roughly corresponds to the attribute set being empty. 
     */
    public boolean isEmpty();
    
    /**
     * Compares the parameter of this ProblemInfo object to the current one.
     * 
     * Returns true if they are the same
     * Returns false if they are different.
     */
    public boolean isSame(ProblemInfo oProblemInfo);
    
    /**
     * Validate the problem against the variable limit and units (if applicable).
     * @return validation info associated with this post-validate as well as legal (normalized) bounds.
     */
    public ValidationResult validate();

    /**
     * Validate the problem against the variable limit and units (if applicable).
     * @param flags specify what type of checks should be performed.
     * @return validation info associated with this post-validate as well as legal (normalized) bounds.
     */
    public ValidationResult validate(int flags);
    
    /**
     * Assignment operator.
     * @param item item to assign contents from.
     * @exception SDKException 
     */
    public void assignFrom(ProblemInfo item) throws SDKException;
    
    /**
     * Used by a VarMgr to turn on or off event firing for a Problem variable.
     * The event happens only when the corresponding VarMgr is set to sequential mode.
     * 
     * @param value
     */
    public void setFireEvents(boolean value);
}
