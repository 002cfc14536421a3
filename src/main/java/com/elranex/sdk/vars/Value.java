package com.elranex.sdk.vars;

import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.version.Version;

import java.io.Serializable;

/**
 * Value represents the value of a variable.
 */
public interface Value extends Serializable, Cloneable, Comparable, SystemExtension 
{
   /**
     * Persists the value data to a String
     * @return String representing the stored data.
     * @exception VariableException
     */
    public abstract String store() throws VariableException;
    
    /**
     * Restores the data from a String
     * @param version version of variable being restored
     * @param nodeStr XML to be restored
     * @exception VariableException
     */
    public abstract void restore(Version version, String nodeStr) throws VariableException;
    
    /**
     * Persists the value data to a binary format. Note that these
     * binary values are likely not as efficient as typedStores could
     * be (that leverage type information from the data). However,
     * this fits better with support for multi-valued and expression
     * variables.
     * 
     * @return A vector of objects containing the same information that
     * would be in string, but potentially in a more efficient format. 
     * You should restore the corresponding binary values.
     * @exception VariableException
     */
    public abstract Object[] storeBin() throws VariableException;

    /**
     * Returns each object's type name - does not have to be called first.
     * 
     * @return Types of each object
     * @exception VariableException
     */
    public abstract Object[] storeBinTypes() throws VariableException;

    /**
     * Restores values from multi-value format.
     * @param version version of Value to restore object(s) from
     * @param objArr Object[] of object to restore Value from
     */
    public abstract void restoreBin(Version version, Object[] objArr) throws VariableException;
    
    /**
     * Take the contents of another value and make 'this' equal
     * to it. Make sure we are the same type as whatever we are assigning from.
     * @param item Value to assign from
     */
    public void assignFrom(Value item) throws VariableException;
    
    /**
     * Like assignFrom, but only assigns over values that will fit
     * if the values are arrays.
     * @param item Value to map from
     */
    public void mapFrom(Value item) throws VariableException;
    
    /**
     * Adds a value change listener.
     * @param listener
     */
    public void addValueChangeListener(ValueChangeListener listener);
    
    /**
     * removes a value change listener.
     * @param listener
     */
    public void removeValueChangeListener(ValueChangeListener listener);
    
    /* Methods to get type-specific values */
    public abstract long getAsInt() throws VariableException;
    /**
     * getAsInt above returns a long, so integral values keep the full 64-bit range; setValue(long)
     * is its counterpart.
     */
    public abstract double getAsReal() throws VariableException;
    public abstract String getAsString() throws VariableException;
    public abstract boolean getAsBoolean() throws VariableException;
    public abstract Object getAsObject() throws VariableException;
    
    /* Methods to modify type value */
    public abstract void setValue(long intVal) throws VariableException;
    /**
     * setValue is overloaded by type. An int or char argument widens to setValue(long), and a
     * float widens to setValue(double).
     */
    public abstract void setValue(double realVal) throws VariableException;
    public abstract void setValue(String stringVal) throws VariableException;
    public abstract void setValue(boolean boolVal) throws VariableException;
    /**
     * A boxed Integer or Double goes to setValue(Object), not to a primitive overload. A literal
     * null resolves to setValue(String).
     */
    public abstract void setValue(Object objVal) throws VariableException;
    
    /**
     * Sets value data to its default value.
     */
    public void setDefaultValue() throws VariableException;
    
    /** 
     * Returns a copy of this object 
     */
    public Object clone() throws CloneNotSupportedException;
    
    /**
     * Indicates if the value of this value can be represented well as a real number.
     * For example, most primitives can be numeric, but a file or object cannot.
     * NOTE: Multi-valued Values return true if EVERY object can be numerically
     * represented, and false otherwise.
     *  
     * @return true if the value is numeric, false otherwise.
     */
    public abstract boolean isNumericallyRepresentable() throws VariableException;
    
    /**
     * Determines whether this value should be persisted into a database.
     * This is typically used for sweep points so we don't persist large amounts
     * of information that are likely to be overwritten in any event.
	 *
	 * @param save
	 */
	public void setSaveToDB(boolean save) throws VariableException;

}
