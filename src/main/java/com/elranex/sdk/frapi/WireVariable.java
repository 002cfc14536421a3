package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ExternalizableUtil;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A descriptor for a {@link com.elranex.sdk.vars.Variable} on the wire,
 * extending {@link com.elranex.sdk.frapi.ModelVariableDescriptor} with
 * a mapping key and a value.
 */
@SuppressWarnings("serial")
public final class WireVariable extends ModelVariableDescriptor 
implements Externalizable
{
    private static final transient Class CLASS = WireVariable.class;
    
	/**
	 * Externalizable classes still check this value, so changing it makes previously written
	 * streams unreadable.
	 */
	static final long serialVersionUID = 5;

    // Local data members
    private Value valueObj;
    private Long varKey;

    /**
     * CTOR for the <b>Externalizable</b> case.
     */
    public WireVariable() {}


    /**
     * Variable descriptor for a wire variable, which includes a wire/map key.
     * 
     * @param varKey mapping key for this variable
     * 
     * @param baseName base name of the variable, unadorned,
     * @param id unique variable identity
     * @param mode direction mode for the variable  
     * @param type expected object type for the variable 
     * @param variableIndexes indexes for this variable
     * @param valueObj  value object for the variable
     * 
     * @throws ResultException from any ancestor failure
     */
    public WireVariable(Long varKey, String baseName, String id, int mode, String type, int[] variableIndexes, Value valueObj)
    		throws ResultException
    {
    	super(baseName, id, mode, type, variableIndexes);
        this.valueObj = valueObj;
        this.varKey = varKey;
    }

    /**
     * Key used within another context for this variable
     * @return the mapping key for this variable.
     */
    public Long getVarKey()
    {
        return this.varKey;
    }

    /**
     * Value for the variable
     * @return the Value object held as the variable's value
     */
    public Value getValueObj()
    {
        return this.valueObj;
    }


    /**
     * Sets an object's value (Value).
     * @param valueObj Value object to set.
     */
    public void setValueObj(Value valueObj)
	{
	    this.valueObj = valueObj;
	}

	/**
     * toString conversion utility method.
     */
    @Override
	public String toString()
    {
		try
		{
			StringBuffer s = new StringBuffer(200);
			
			s.append("WireVar: [");
			s.append(super.toString());
			s.append("]");
			s.append(" varKey=").append( this.varKey).append(" ");
			s.append(" value=").append(
					this.valueObj != null ? this.valueObj.getAsString() :
						"null"
					);
	        
			return s.toString();
		}
		catch (VariableException ex)
		{
			// This fallback is used when the value cannot be rendered; it omits varKey.
			return "WireVar: "  
				   + super.toString() 
				   + " value=<<exception occurred in toString() - " 
				   + ex.getMessage() + ">>";
		}
	}

    /**
     * Clone method
     */
    @Override
    public Object clone() {
        WireVariable o = null;
        try {
            // The clone shares the same Value instance. Any failure becomes a RuntimeException
            // that carries only the message.
            o =
            	new WireVariable(
					this.varKey, 
					this.getBaseName(), 
            		this.getId(),
					this.getMode(),
					this.getType(),
					this.getIndexes(),
					this.valueObj);
        } catch (Throwable t) {
            throw new RuntimeException(new IString(CLASS, -1, "Error in clone: "+this.toString()).getMessage());
        }
        return o;
    }
    
 
    /**
     * Reads the descriptor, then the key and the value.
     */
    @Override
	public void readExternal(ObjectInput in) 
    	throws IOException, ClassNotFoundException 
	{
        super.readExternal(in);
    	// The order must mirror writeExternal: descriptor fields, then key, then value. The value
    	// is decoded using the type read by the super call, so that call must come first.
    	this.varKey = new Long(in.readLong());
	    this.valueObj = ExternalizableUtil.readValue(in, super.getType());
	}

    /**
     * Writes the descriptor, then the key and the value.
     */
    @Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
        super.writeExternal(out);
        // writeLong unboxes the key, so a null varKey throws a NullPointerException here. After
        // readExternal the key is never null.
        out.writeLong(this.varKey);
        ExternalizableUtil.writeValue(out, this.valueObj);
	}
    
}
