package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.model.ArrayVariableImpl;
import com.elranex.system.sdk.model.DtArrayElementAsScalar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/******************************************************************************
 * Definitions for request variable descriptor
 *****************************************************************************/
public class RequestVariableDescriptor extends ModelVariableDescriptor
    implements Externalizable
{
    private static final transient Class<RequestVariableDescriptor> CLASS =
        RequestVariableDescriptor.class;

    static final long serialVersionUID = 4L;

    // Variable role
    private int        role;
    /**
     * True when the model mode is local (4). It is set either by initRequestVariableDescriptor or
     * by the override constructor, and it is carried through externalization.
     */
    private boolean    isInternalScope;

    /**
     * Default Constructor - Requied for serialization
     */
    public RequestVariableDescriptor()
    {
    }


    /**
     * Variable Constructor.  A variable descriptor is used to map between the
     * Fiper API and the model API.  It defines the characteristics of a
     * variable which are needed to determine mappings between data in the
     * model and data in the Fiper API.
     * @param var
     * @throws ResultException
     */
    public RequestVariableDescriptor(Variable var)
        throws ResultException
    {
        // With no indexes given, the element's own indexes are used when var is an array element.
        this(var, null);
    }

    /**
     * Constructor for partial array element. If var references an Array element then
     * indexes are passed fom var. Otherwise if the indexes arg is not null, 
     * then the variable is referring to an array but only a partial set of array indexes
     * is indicated By passing in an array of -1 for all values of the array indexes which
     * should result in all columns for the array variable. An example is a request for the
     * array variable 'x' such as; x[3][3] with an indexes array of: [2][-1]
     * 
     * @param var the variable ref.
     * @param indexes the array indexes for Array Element as Scalar or indexes
     *                used only in the case where var refers to an array and a 
     *                partial set of columns is desired. null can be passed in otherwise.
     *                The array must be the same size as the number of dimensions in the array
     *                variable. If a complete column if wanted for only de second dimension
     *                then use an index of -1 whereever a complete colum is wanted.
     *                N.B. If var refers to an array then a bounds checks are performed only
     *                on the non -1 values in the passed in indexes array.
     * @throws ResultException
     */
    public RequestVariableDescriptor(Variable var, int[] indexes)
    throws ResultException
{
        // An array element is replaced by its array variable, so the name, ID and type describe
        // the whole array. The element's indexes are used only when none were passed, so explicit
        // indexes take precedence.
        if (var instanceof ArrayVariableImpl.ArrayElementAsScalar)
        {
            if (indexes == null)
            {
                indexes = ((ArrayVariableImpl.ArrayElementAsScalar)var).getIndexes();
            }
            var = ((ArrayVariableImpl.ArrayElementAsScalar)var).getArrayVariable();
        }
        else if (var instanceof DtArrayElementAsScalar)
        {
            if (indexes == null)
            {
                indexes = ((DtArrayElementAsScalar)var).getIndexes();
            }
            var = ((DtArrayElementAsScalar)var).getArrayVariable();
        }


        try {
            // The local mode (4) is rejected on this path. Callers must convert it first, or use a
            // constructor that takes an override mode.
            int mode = var.getMode();
            
            // a local mode must already have been converted
            if (mode == 4)
            {
               
                throw new ResultException(
                    new IString(CLASS, 18673,
                    "Illegal mode mode={0}, MODE_LOCAL must be previously " +
                    "converted to either: MODE_INPUT, MODE_OUTPUT or " +
                    "MODE_INOUT depending on subflow flag.",
                    new Integer(mode)));
            }

            // The model mode is stored unchanged, so isInternalScope stays false on this path.
            initRequestVariableDescriptor(
            		var.getName(), var.getID(), mode, var.getRole(),
                var.getType(), indexes);
            
            // This must run after initialization because it reads the stored indexes back through
            // getIndexes().
            initVariableMetaData(var);
        } catch (VariableException ve)
        {
            String msg = "Attempting to construct RequestVariableDescriptor " +
                "from VariableReference.";

            // The VariableException is kept as the cause.
            throw new ResultException(ve, new IString(CLASS,
                49879, msg));
        }
    }

    /**
     * Constructor to override mode. A variable descriptor can then be used to map between the
     * Fiper API and the model API.  It defines the characteristics of a
     * variable which are needed to determine mappings between data in the
     * model and data in the Fiper API.
     * This constructor has the extra parameter "overrideMode" with intention
     * to indicate that the final Fiper mode of the request may be different 
     * from the mode within the model.
     * This is used in the case where the model mode is Local (MODE_LOCAL) and it 
     * is in the execution scope of a subflow. In this case, it makes sense to 
     * override to MODE_INOUT. 
     * 
     * @param var
     * @param overrideMode Indicates the final Fiper mode of the request. May be 
     *                     different than the mode within the model.
     * @throws ResultException
     */
    public RequestVariableDescriptor(Variable var, int overrideMode)
        throws ResultException 
    {
         this(var,null,overrideMode);
    }

    /**
     * Constructor for partial array element. If var references an Array element then
     * indexes are passed fom var. Otherwise if the indexes arg is not null, 
     * then the variable is referring to an array but only a partial set of array indexes
     * is indicated By passing in an array of -1 for all values of the array indexes which
     * should result in all columns for the array variable. An example is a request for the
     * array variable 'x' such as; x[3][3] with an indexes array of: [2][-1]
     * 
     * This constructor has the extra parameter "overrideMode" with intention to 
     * indicate that the final Fiper mode of the request may be different 
     * from the mode within the model. This is used in the case where the model 
     * mode is local (MODE_LOCAL) and it is in the execution scope of a subflow. 
     * In this case, it makes sense to override to MODE_INOUT.
     * It is illegal to be execution scope of a subflow and have a mode override to 
     * a different mode other than MODE_INPUT, MODE_OUTPUT or MODE_INOUT. 
     * Equally it is illegal to be execution scope of a subflow and not have a 
     * mode override to a different mode.
     * 
     * @param var the variable ref.
     * @param indexes the array indexes for Array Element as Scalar or indexes
     *                used only in the case where var refers to an array and a 
     *                partial set of columns is desired. null can be passed in otherwise.
     *                The array must be the same size as the number of dimensions in the array
     *                variable. If a complete column if wanted for only de second dimension
     *                then use an index of -1 whereever a complete colum is wanted.
     *                N.B. If var refers the an array then a bounds checks are performed only
     *                on the non -1 values in the passed in indexes array.
     * @param overrideMode Indicates the final Fiper mode of the request. May be 
     *                     different than the mode within the model.
     * @throws ResultException
     */

public RequestVariableDescriptor(Variable var, int[] indexes,
                                     int overrideMode)
        throws ResultException
    {
        // The same unwrapping as the two-argument constructor happens before the mode is read, so
        // the mode checked is the array variable's own mode.
        if (var instanceof ArrayVariableImpl.ArrayElementAsScalar)
        {
            if (indexes == null)
            {
                indexes = ((ArrayVariableImpl.ArrayElementAsScalar)var).getIndexes();
            }
            var = ((ArrayVariableImpl.ArrayElementAsScalar)var).getArrayVariable();
        }
        else if (var instanceof DtArrayElementAsScalar)
        {
            if (indexes == null)
            {
                indexes = ((DtArrayElementAsScalar)var).getIndexes();
            }
            var = ((DtArrayElementAsScalar)var).getArrayVariable();
        }

        try {
            String varName = var.getName();

            int mode = var.getMode();
            
            // a local variable may only be overridden to input, output or inout
            if(mode == 4)
            {
                // The flag is set here because init below receives overrideMode, which can never
                // be 4. Without this line, a local variable would not be flagged as internal
                // scope.
                isInternalScope = true;
                // A local variable accepts overrides 1, 2 or 3. An override of 4 also passes this
                // test but is rejected just below: a local variable with override 2 passes, while
                // one with override 4 fails.
                if((overrideMode != 1)
                   && (overrideMode != 2)
                   && (overrideMode != 3)
                   && (overrideMode != mode))
                {
                    throw new ResultException(new IString(
                        CLASS, 16740,
                        "Illegal combination of mode override " +
                        "new mode={0}, should be MODE_INPUT or MODE_OUTPUT.",
                         new Integer(overrideMode)));
                }
            }

            // This check applies to every variable, so no request ends up with the local mode
            // whatever the model mode was. Non-local variables accept any other override
            // unchecked.
            if(overrideMode == 4)
            {
                throw new ResultException(new IString(
                    CLASS, 90948,
                    "Illegal mode var={0} mode={1}, MODE_LOCAL must be " +
                    "previously converted to either: MODE_INPUT, MODE_OUTPUT " +
                    "or MODE_INOUT depending on subflow flag.",
                    varName, new Integer(overrideMode)));
            }

            // The override, not the model mode, is stored as the request's mode.
            initRequestVariableDescriptor(
            		var.getName(), var.getID(), overrideMode, var.getRole(),
                var.getType(), indexes);
            
            initVariableMetaData(var);
        }
        catch (VariableException ve)
        {
            String msg = "Attempting to construct RequestVariableDescriptor " +
                "from VariableReference.";
            throw new ResultException(ve, new IString(CLASS,
                49879,
                msg));
        }
    }

    public RequestVariableDescriptor(VariableReference varRef)
        throws ResultException
    {
        // The reference's own mode goes through the override checks, so a local variable
        // referenced with mode 4 is rejected.
        this(varRef.getVariable(), varRef.getIndexes(), varRef.getMode());
    }


    public RequestVariableDescriptor(VariableReference varRef, int overrideMode)
        throws ResultException 
    {
        this(varRef.getVariable(), varRef.getIndexes(), overrideMode);
    }

    /**
     * <pre>
     *
     * Constructor.  A variable descriptor is used to map between the
     * Fiper API and the model API.  It defines the characteristics of a
     * variable which are needed to determine mappings between data in the
     * model and data in the Fiper API.
     * </pre>
     *
     * @param name the variable name
     * @param id the variable ID
     * @param mode the variable mode
     * @param role the variable role
     * @param type the variable type
     * @param indexes the variable indexes
     * @throws ResultException
     */
    public RequestVariableDescriptor(String name, String id, int mode, int role,
        String type, int[] indexes) throws ResultException
    {
        // There is no local-mode check here: a mode of 4 is stored as given and marks the
        // descriptor as internal scope.
        initRequestVariableDescriptor(name, id, mode, role, type, indexes);
    }

    private void initVariableMetaData(Variable var)
        throws ResultException
    {
        // The root-first name path is stored first, then the display name is set. When indexes are
        // present, the display name is the variable's display name followed by the formatted
        // indexes in brackets.
        String[] varPath = getVariablePath(var);
        initVariableMetaData(varPath);

        //set display name of the "var".
        // string buffer to fill in the display name elements.
        String displayName = var.getDisplayName();
        StringBuffer sb = new StringBuffer(64);
        sb.append(displayName);

        //Add the constant, indexes, if the variable is an array element as scalar.
        if (this.getIndexes() != null)
        {
            sb.append('[');
            sb.append(indexesToString(this.getIndexes()));
            sb.append(']');
        }
        this.getVariableMetaData().setDisplayName(sb.toString());
    }

    private void initVariableMetaData(String[] variablePath)
        throws ResultException
    {
        // The metadata is linked back to this descriptor before the path is stored and the
        // metadata set again.
        VariableMetaData vmd = this.getVariableMetaData();
        vmd.setParentVariableDescriptor(this);
        vmd.setVariablePath(variablePath);
        this.setVariableMetaData(vmd);
    }

    /**
     * This is shared by all constructors. A mode of 4 sets isInternalScope, but a true value set
     * earlier is never cleared here.
     */
    void initRequestVariableDescriptor(String name, String id, int mode, int role,
        String type, int[] indexes) throws ResultException
    {
        super.initModelVariableDescriptor(name, id, mode, type, indexes);

        // a local mode marks an internal scope
        if (mode == 4)
        {
            this.isInternalScope = true;
        }

        this.role = role;
    }

    public int getRole()
    {
        return role;
    }

    public boolean isInternalScope()
    {
        return isInternalScope;
    }

    public String toString()
    {
        StringBuffer tmpBuffer = new StringBuffer(200);
        tmpBuffer.append("ReqVarDesc: [");
        tmpBuffer.append(super.toString());
        tmpBuffer.append("]");
        tmpBuffer.append(" role=").append(role).
            append(" internal=").append(isInternalScope);

        return tmpBuffer.toString();
    }

    private String[] getVariablePath(Variable var)
        throws ResultException
    {

        try {
            String[] returnValue = null;
            ArrayList<String> varPath = new ArrayList<String>();
            // The walk follows parent links upward and inserts each name at the front, so the path
            // runs from the root down to var: c under b under a gives ["a","b","c"].
            varPath.add(0,var.getName());
            var = var.getParentVariable();
            while (var != null)
            {
                varPath.add(0,var.getName());
                var = var.getParentVariable();
            }

            returnValue = varPath.toArray(new String[0]);

            return returnValue;
        }
        catch (VariableException ve)
        {
            String msg = "Attempting to construct variable path from variable " +
                "{0}";
            // By now var may point to a parent, so the name in the message is that of the variable
            // being visited when the lookup failed.
            throw new ResultException(ve, new IString(CLASS,
                7938, msg,
                var.getName()));
        }
    }
    
    /**
     * Implementation of Externalizable readExternal method
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // This mirrors writeExternal: base fields and ID first, then role, then the internal-scope
        // flag.
        super.readExternal(in);
        this.role = in.readInt();
        this.isInternalScope = in.readBoolean();
    }

    /**
     * Implementation of Externalizable writeExternal method
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeInt(role);
        out.writeBoolean(isInternalScope);
    }

}
