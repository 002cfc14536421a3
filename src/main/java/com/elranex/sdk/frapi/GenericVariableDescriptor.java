package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;

//Lets client applications create a VariableDescriptor

public class GenericVariableDescriptor extends VariableDescriptor {

    //create a variable descriptor with mode 4 and the Real type
    public GenericVariableDescriptor (String name)
            throws ResultException {
        this(name, 4,
             "com.elranex.datatype.Real", null);
    }

    public GenericVariableDescriptor( String name, int mode, String typeName)
            throws ResultException{
        this( name,  mode, typeName, null);
    }

    /**
     * evalTypes may be null; the shorter constructors pass null, and the one-argument form also
     * fixes mode 4 and the Real type.
     */
    public GenericVariableDescriptor( String name, int mode,
                                      String typeName, int[] evalTypes)
            throws ResultException{
        super( name, mode, typeName, evalTypes);
    }

} //GenericVariableDescriptor
