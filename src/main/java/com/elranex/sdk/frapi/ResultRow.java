package com.elranex.sdk.frapi;

import com.elranex.common.io.ExternalizableUtil;
import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the data stored in a single result row.
 */
public class ResultRow implements Comparable, Externalizable {
    private final static transient Class CLASS = ResultRow.class;
    /**
     * Changing this value makes rows serialized with the old value fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 4L;

    private String modelId;
    private String modelName;
    private RowDescriptor rowDescriptor;
    private ArrayList wireVariables;

    /**
     * Public no-arg constructor used by reflection
     */
    public ResultRow() {}  

    /**
     * Creates a results row for a model.
     * 
     * @param ptrModelId model id.
     * @param ptrModelName model name.
     * @param ptrRowDescriptor unique id for this row.
     * @param ptrWireVariableList list of wire variables, may be empty list.
     */
    public ResultRow( String ptrModelId, String ptrModelName, 
        RowDescriptor ptrRowDescriptor, ArrayList ptrWireVariableList )
    {
        modelId = StringMgr.getString( ptrModelId );
        modelName = StringMgr.getString( ptrModelName );
        rowDescriptor = ptrRowDescriptor;
        // The list is stored by reference, so later changes the caller makes to it show in this
        // row.
        wireVariables = ptrWireVariableList;
    }

    /**
     * @return modelName for this result row.
     */
    public String getModelName() 
        throws ResultException
    {
        return modelName;
    }
    
    /**
     * @return modelId for this result row.
     */
    public String getModelId() 
        throws ResultException
    {
        return modelId;
    }
            
    /**
     * @return the descriptor for this result row.
     */
    public RowDescriptor getRowDescriptor()
        throws ResultException
    {        
        return rowDescriptor;
    }
    
    public ArrayList getWireVariableList() 
        throws ResultException
    {
        // Returns the internal list itself, not a copy.
        return wireVariables;
    }
    
    /**
     * Clears the current wire variable list and replaces it with the given one.
     */
    public void updateWireVariableList(ArrayList newRowwireVariables)
        throws ResultException
    {
        // Unless the same list is passed back, the old list is emptied before being replaced, so
        // any reference obtained earlier from getWireVariableList sees it cleared.
        if ( wireVariables != newRowwireVariables ) {
            wireVariables.clear();
        }
        wireVariables = newRowwireVariables;
    }
    
    public String getJobId()
        throws ResultException
    {
        return rowDescriptor.getJobId();
    }
    
    /**
     * 
     * @param obj is another ResultRow or RowDescriptor
     * @return < 0, 0, > 0 results of the RowDescriptor.compareTo(other obj)
     */
    public int compareTo(Object obj)
    {
        // Comparison with a RowDescriptor or another row goes by row descriptor only; model id,
        // name and variables are ignored.
        if ( obj instanceof RowDescriptor ) {
            return rowDescriptor.compareTo(obj);
        }
        if ( obj instanceof ResultRow ) {
            final ResultRow otherRow = (ResultRow) obj;
            try {
                return rowDescriptor.compareTo(otherRow.getRowDescriptor());
            } catch (ResultException rex) {
                
                final StringWriter strWriter = new StringWriter();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final PrintStream printStream = new PrintStream(byteArrayOutputStream);
                // The full stack trace is put into the message because compareTo cannot throw the
                // checked ResultException.
                rex.printStackTrace(printStream);
                printStream.close();
                
                String errorMsg;
                try {
                    errorMsg = byteArrayOutputStream.toString("utf-8");
                } catch (Throwable t) {
                    // If the bytes cannot be decoded, only the exception message is kept.
                    errorMsg = rex.getMessage();
                }
                throw new RuntimeException(ResMgr.getMessage(CLASS, 60980,
                    "ResultRow.compareTo() internal ResultException msg = {0}.", 
                    errorMsg));
            }
        }
        
        // A null argument fails here with NullPointerException instead of this message.
        throw new RuntimeException(ResMgr.getMessage(CLASS, 40426,
            "ResultRow.compareTo() can''t compare with class {0}.", 
            obj.getClass().getName()));
    }
    
    /**
     * Returns a string representation of this object.
     * 
     * @return a string representation of this object.
     */
    public String toString()
    {
        // Both buffers preallocate 64000 characters on every call, whatever the row size.
        final StringBuffer    msg = new StringBuffer( 64000 );
        final StringBuffer  vars = new StringBuffer( 64000 );

        final Iterator varIter = wireVariables.iterator();
        while ( varIter.hasNext() ) {
            final WireVariable var = (WireVariable) varIter.next();
            vars.append( "\t" ).append( var ).append( "\n" );
        }
        
        msg.append( "ResultRow: " ).append( rowDescriptor.toString() ).
          append( " modelname=").append( modelName ).
          append( " modelid=" ).append( modelId ).
          append( " vars\n" ).append( vars.toString() );

        return msg.toString();
    }    

    /**
     * This method is for internal use only.
     * @param ptrObjectInput
     */
    public void readExternal(ObjectInput ptrObjectInput) 
        throws IOException, ClassNotFoundException
    {
        // The helper may return a different stream; every later read must use it.
        ptrObjectInput = 
            ExternalizableUtil.getObjectInputVariableHelper( ptrObjectInput );
        final boolean intern = true;
        // Strings are interned on read.
        modelId = ExternalizableUtil.readString( ptrObjectInput, false, intern );
        modelName = ExternalizableUtil.readString( ptrObjectInput, false, intern );
        // The read order must mirror writeExternal: modelId, modelName, the row descriptor, a
        // count, then each variable.
        rowDescriptor = new RowDescriptor();
        rowDescriptor.readExternal( ptrObjectInput );
        
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        final int size = ptrObjectInput.readInt();
        wireVariables = new ArrayList( size );
        
        for ( int i = 0; i < size; ++i ) {
            // Every element is read back as a WireVariable, so the list must hold only
            // WireVariables when it is written.
            final WireVariable wireVariable = new WireVariable();
            wireVariable.readExternal( ptrObjectInput );
            wireVariables.add( wireVariable );
        }
    }

    /**
     * This method is for internal use only.
     * @param ptrObjectOutput
     */
    public void writeExternal(ObjectOutput ptrObjectOutput) 
        throws IOException
    {
        // The write order and the false flag of writeString must match readExternal.
        ExternalizableUtil.writeString( ptrObjectOutput, modelId, false );
        ExternalizableUtil.writeString( ptrObjectOutput, modelName, false );
     
        rowDescriptor.writeExternal( ptrObjectOutput );
        
        final int size = wireVariables.size();
        // The count is written before the elements so that the reader can size its list.
        ptrObjectOutput.writeInt( size );
        for ( int i = 0; i < size; ++i ) {
            Externalizable obj = (Externalizable) wireVariables.get( i );
            obj.writeExternal( ptrObjectOutput );
        }
    }

}
