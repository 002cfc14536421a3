package com.elranex.sdk.model;

import com.elranex.sdk.vars.VariableException;

import java.util.List;

/**
 * A named group of parameters belonging to a component.
 */
public interface ParameterGroup
{    
    /**
     * Get the name of this parameter group.
     * 
     * @return name, can be empty, not null.
     */
    public String getName();
    
    /**
     * Set the name of this parameter group.
     * 
     * @param name may not be null.
     * @exception VariableException 
     */
    public void setName(String name) throws VariableException;

    /**
     * Get the description of this parameter group. Can be empty or null.
     * 
     * @return the description
     */
    public String getDescription();

    /**
     * Set the description of this parameter group. Can be empty or null.
     * 
     * @param description
     * @exception VariableException 
     */
    public void setDescription(String description) throws VariableException;  

    /**
     * Get the component associated with this parameter group.
     * This field is required and non-null.
     * 
     * @return the component
     */
    public DtComponent getComponent();
    
    /**
     * Add parameter to the list of parameters for this ParameterGroup.
     * This call is ignored if already in this group. A parameter can
     * be in only one group.
     * The group parameters need not be removed when a component
     * is deleted, however, any ParameterGroup that is or becomes empty
     * must be deleted by the model.
     * This call will throw an exception if it is being called by a scripted
     * component and is trying to add a parameter that was not added to the component 
     * dynamically during this component's current execution. 
     * 
     * @param variable may not be null
     * @throws VariableException - if not allowed to add this variable
     */
    public void addParameter(DtVariable variable) throws VariableException;
    
    /**
     * Remove parameter from this grouping.
     * This method will throw an exception if it is being called by a scripted  
     * component and is trying to remove a parameter that was not added to the component 
     * dynamically during this component's current execution.
     * If the parameter isn't in this group, or if it is null, call will
     * be ignored.
     *
     * @param variable may not be null
     * @throws VariableException - if not allowed to remove this variable
     */
    public void removeParameter(DtVariable variable) throws VariableException;
    
    /**
     * Get the parameters in this group. The returned list is immutable.
     * 
     * @return a list fo DtVariable instances, may be empty if not parameter group, not null.
     */
    public List<? extends DtVariable> getParameterList();
    
    /**
     * Clear the parameter list.
     * This method will throw an exception if it is being called by a scripted  
     * component and is trying to clear parameter groups with static variables or non-static variables
     * that were not added during its current execution
     *
     * @throws VariableException - if not allowed to clear
     */
    public void clear() throws VariableException; 
    
    /**
     * Set the parameter display order associated with this parameter group.
     * This is general.
     * 
     * @param param
     * @param dispIx
     * @exception VariableException   
     */
    public void setParameterIndex(DtVariable param, int dispIx)  throws VariableException;

    /**
     * Get the display index associated with this param for this group.
     * This is general
     * 
     * @param param
     * @return the display index
     */
    public int getParameterIndex(DtVariable param);  

    /**
     * The number of parameters in this group.
     * 
     * @return the number of parameters
     */
    public int size();  
}
