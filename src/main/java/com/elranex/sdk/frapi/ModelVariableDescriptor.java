package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ExternalizableUtil;
import com.elranex.sdk.frapi.exception.ResultException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/******************************************************************************
 * Definitions for model variable descriptor
 *****************************************************************************/
/**
 * Internal variable descriptor that additionally carries the ID of the
 * variable within the model. It uses the externalizable interface.
  */
public abstract class ModelVariableDescriptor extends VariableDescriptor 
    implements Externalizable
{
    private static final transient Class CLASS =
        ModelVariableDescriptor.class;
        
    private String id;    // variable ID

    static final long serialVersionUID = 3L;
   
    /**
     * Default constructor required for externalizable implementation
     */
    protected ModelVariableDescriptor()
    {
    }
    
    /**
     * Constructor.  A variable descriptor is used to map between the
     * Fiper API and the model API.  It defines the characteristics of a
     * variable which are needed to determine mappings between data in the
     * model and data in the Fiper API.
     * @param name  The name of the variable as perceived within the model.
     * @param id    The id of the variable as perceived within the model.
     * @param mode  The mode of the variable, it may be one of the following
     *              MODE_INPUT ---- initial value is set before model starts
     *              MODE_OUTPUT --- value determined by model execution
     *              MODE_LOCAL ---- value is local to the model - transient
     *                              value used only during model execution
     * @param type  The type of the variable.
     * @param indexes an array of integers which is meaningful if this is a Variable
     *              which has a parent structure or array variable in its qualified
     *              parent hierarchy or if a numeric indexes is needed to distinguish
     *              between variables with the same name.
     * @exception ResultException
     */
    ModelVariableDescriptor(String name, String id, int mode, String type,
        int[] indexes) throws ResultException
    {
        // Initialization is delegated so that subclasses can run the same steps from their own
        // init methods, as RequestVariableDescriptor does.
        initModelVariableDescriptor(name, id, mode, type, indexes);
    }
    
    /**
     * Initializes the base descriptor and the variable ID, which must not be null.
     * @throws ResultException
     */
    void initModelVariableDescriptor(String name, String id, int mode, String type,
        int[] indexes) throws ResultException
    {
        super.init(name, mode, type, indexes);

        // validate that id is not null
        if (id == null)
        {
            // A null ID is rejected before it is hashed below, and the message carries the
            // variable name. This check runs after the base fields have been initialized.
            throw new ResultException(new IString(
                CLASS, 95062,
                "id parameter cannot be null: ", name));
        }

        // The ID's hash is added onto the inherited hashCode, so two descriptors that differ only
        // by ID normally hash differently.
        this.id = id;

        // Compute base hashcode for this class
        hashCode = hashCode + id.hashCode();
    }

    public String getId()
    {
        return id;
    }
    
    /**
     * Test equality of this variable to another.
     * @param otherObject           currently only equality to a variable of the same type is supported.
     * @return                      an indication of equality to the passed variable.
     */
    public boolean equals(Object otherObject)
    {
        // now compare objects
        if (this == otherObject)
        {
            return true;
        }

        // compare data
        boolean returnValue = false;
        // This starts true, so a descriptor that is not a ModelVariableDescriptor skips the ID
        // test and equality rests on super.equals alone.
        boolean isId = true;
           
        if (otherObject instanceof ModelVariableDescriptor)
        {
            ModelVariableDescriptor otherModelVariableDescriptor =
                (ModelVariableDescriptor)otherObject;
            // compare id      
            String otherId = otherModelVariableDescriptor.getId();
            
            // The reference test comes first, so identical references, including two nulls, count
            // as equal IDs without calling equals.
            if (this.id != otherId)
            {
                isId = this.id.equals(otherId);
            }
        }
            
        // compare super class, then
        // compare complete object
        if (isId && super.equals(otherObject))
        {       
            returnValue = true;
        }
        
        return returnValue;
    }


    /**
     * method to compare two objects - this is used by comparator - note
     * that this method may throw Exceptions if the two objects are not
     * comparable (i.e - not of the same type)
     * @throws RuntimeException - if the passed object is not comparable with
     *                            this object
     */
    public int compareTo(Object otherObject)
    {
        if (this == otherObject)
        {
            return 0;
        }

        int returnValue = 0;
        // Any VariableDescriptor is comparable. The base comparison always runs first, and the ID
        // only breaks ties when the other side is also a ModelVariableDescriptor.
        if (otherObject instanceof VariableDescriptor)
        {
            // compare first part
            returnValue = super.compareTo(otherObject);
            if (otherObject instanceof ModelVariableDescriptor)
            {
                ModelVariableDescriptor t_mvd =
                    (ModelVariableDescriptor)otherObject;
                
                // compare id   
                if (returnValue == 0)
                {
                    returnValue = id.compareTo(t_mvd.getId());
                }
            }
        }
        else
        {
            // Types other than VariableDescriptor are rejected. A null argument fails with
            // NullPointerException while this message is being built.
            throw new RuntimeException("Cannot compare " +
                "ModelVariableDescriptor with class " +
                otherObject.getClass().getName());
        }
        return returnValue;
    }

    public String toString()
    {
        StringBuffer tmpBuffer = new StringBuffer(200);
        tmpBuffer.append("ModelVar: [");
        tmpBuffer.append(super.toString());
        tmpBuffer.append("]");
        tmpBuffer.append(" id=").append(id);
        
        return tmpBuffer.toString();
    }
    
    /**
     * Field order must mirror writeExternal: base fields first, then the ID. Subclasses append
     * their own fields after these.
     */
    public void readExternal(ObjectInput in) 
        throws IOException, ClassNotFoundException 
    {
        super.readExternal(in);
        id = ExternalizableUtil.readString(in, false, true);
    }

    /**
     * The write order here must match readExternal exactly.
     */
    public void writeExternal(ObjectOutput out) throws IOException 
    {
        super.writeExternal(out);
        ExternalizableUtil.writeString(out, id, false);
    }    
}
