/*
 * Abstract base that describes a variable by base name, mode, metadata type string and optional
 * index array, with value semantics for hashing, equality and sorting. init stores the fields,
 * precomputes an uppercase name and a hash, and creates a VariableMetaData linked back to this
 * descriptor when none exists. equals compares the uppercase names, so base names that differ only
 * in case match, and compareTo orders by mode weight, then name, then indexes. The hash is
 * computed once in init and carried through writeExternal and readExternal instead of being
 * recomputed, and the display name with indexes is built lazily and cached.
 */
package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ExternalizableUtil;
import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.frapi.exception.ResultException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.Arrays;

/**
 * VariableDescriptor contains the Mode (eg. optimize, uncertainty, ...)
 * and the index information (dim, etc ..)
 */
public abstract class VariableDescriptor implements Comparable, Externalizable{

    private static final transient Class CLASS = VariableDescriptor.class;
    static final long serialVersionUID = 6L;

    /**
     * Not serialized; init creates one when missing, but readExternal does not, so a decoded
     * descriptor has none until setVariableMetaData is called.
     */
    private transient VariableMetaData variableMetaData;

    //Sort weight for each mode
    private static final transient int[] modeSortWeights = {0, 1, 3, 2, 4};

    private String  basename;
    private String  type;
    private byte    mode;
    private int []  indexes;
    /**
     * Uppercase base name used by equals and compareTo; rebuilt by both read paths since it is
     * transient.
     */
    private transient String upperName;
    /**
     * Set by init and written to the stream, so readExternal restores it rather than deriving it.
     */
    protected int   hashCode;
    // Cached fully qualified named of this variable.
    private transient String cachedName;

    public VariableDescriptor() {
    }

    /**
     * Package-private: subclasses in this package build through here, and any argument error comes
     * from init.
     */
    VariableDescriptor(String baseName, int mode, String type, int [] idx)
            throws ResultException {
        init(baseName, mode, type, idx);
    }

    void init(String baseName, int mode, String type, int [] idx)
            throws ResultException {

        // A null base name is rejected before any field changes, since the uppercase name and the
        // hash both need it.
        if (baseName == null) {
            throw new ResultException(new IString(CLASS, 81030,
                "basename cannot be null"));
        }

        this.basename   = baseName ;
        this.mode       = (byte)mode;
        this.type       = StringMgr.getString(type);
        this.indexes    = idx;
        // Kept so equals and compareTo need not uppercase on every call.
        this.upperName  = StringMgr.getString(baseName.toUpperCase());

        //Mix the index values into the hash.
        int multipler1 = 1;
        int adder1     = 0;
        if (idx != null) {
            // Mixes index values into the hash: for [1,2] the product goes 4 then 20, and the
            // adder goes 1 then (1<<24)|(0+2) = 16777218, giving 16777238; a scalar leaves the
            // multiplier at 1.
            for (int ii=0; ii < idx.length; ii++) {
                multipler1 *= (idx[ii] + 3);
                adder1      = ((adder1 & 0xFF) << 24) |
                               ((adder1 >>> 8) + idx[ii]);

            }
            multipler1 = multipler1+adder1;
        }

        // Mode is weighted by 9876, so descriptors that differ only in mode hash apart.
        this.hashCode   = baseName.hashCode() + 9876*mode + this.type.hashCode() + multipler1;

        // An existing metadata object is kept, so calling init again does not replace it.
        if ( variableMetaData == null ) {
            variableMetaData = new VariableMetaData();
            variableMetaData.setParentVariableDescriptor(this);
        }
    }

    /**
     *
     * @return  The full name (incl indicies) of the variable.
     * For the humans/GUI.
     */
    public String getName() {
        // Built once: base name X with indexes [2,-1] becomes "X[2,*]", and scalars get no
        // brackets.
        if (cachedName == null) {
            StringBuffer name = new StringBuffer(64);
            name.append(basename);
            if (indexes != null) {
                name.append('[');
                name.append(indexesToString(indexes));
                name.append(']');
            }
            cachedName = StringMgr.getString(StringMgr.extractMinimalString(name.toString()));
        }
        return cachedName;
    }

    /**
     * Don't include index information.
     * @return  Physical, Design, ... base name of
     * the variable (not fully qualified)
     */
    public String getBaseName() {
        return basename;
    }

    /**
     * @return  The mode of the variable (eg. input, design, ...)
     */
    public int  getMode() {
        return mode;
    }

    /**
     * @return  The index array.  Returns null if this is a scalar variable.
     */
    public int  [] getIndexes() {
        return indexes;
    }

    /**
     * @return  The dim information.  Returns 0 if this is a scalar variable.
     */
    public int  getDim() {
        // The number of indexes, so [4,5] gives 2.
        return (indexes != null) ? indexes.length : 0;
    }

    public int hashCode() {
        return hashCode;
    }


    public boolean equals(Object o) {
        if (this == o) return(true);
        boolean areEquals = false;
        if (o instanceof VariableDescriptor) {
            VariableDescriptor vd = (VariableDescriptor) o;

         // Now compare.
            int tempMode = vd.mode;
            // Checks run in order mode, index contents, uppercase name, type, and each later check
            // runs only while the previous ones matched.
            areEquals = (mode == tempMode);
            if ( areEquals ) {
                int [] tempIndexes = vd.getIndexes();

                areEquals = Arrays.equals(indexes, tempIndexes);

                if (areEquals) {
                    String tempBaseName = upperName;
                    String myBaseName = vd.upperName;
                    // Identical references skip the string comparison.
                    if (tempBaseName != myBaseName) {
                        areEquals = tempBaseName.equals(myBaseName);
                    }
                }
                if (areEquals) {
                    if (type != vd.type) {
                        areEquals = type.equals(vd.type);
                    }
                }

            }
        } else {
            // Any argument that is not a VariableDescriptor, including null, is not equal.
            areEquals = false;
        }
        return(areEquals);
    }

    public int compareWithoutIndexes(Object o) {
        try {
            // Ignores indexes, so X[1] and X[2] of the same mode compare as 0.
            return compareTo(o, false, false);
        } catch (ResultException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public int compareTo(Object o) {
        if (this == o) return 0;

        try {
            // The natural ordering uses uppercase names, never metadata names, and does compare
            // indexes.
            return compareTo(o, false, true);
        }
        catch (ResultException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    int compareTo(Object o, boolean useMetaData, boolean compareIndexes) throws ResultException {
        if (this == o) return 0;
        int compVal = 0;

        if (o instanceof VariableDescriptor) {
            VariableDescriptor vd  = (VariableDescriptor) o;
            // Mode indexes the weight table {0,1,3,2,4}, so mode 3 (weight 2) sorts before mode 2
            // (weight 3); a mode outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            int tempMode   = vd.getMode();
            //Order by mode sort weight first.
            compVal = modeSortWeights[mode] - modeSortWeights[tempMode];

            if (compVal == 0) {
                String str1 = null;
                String str2 = null;
                // Metadata path names are used only when both sides have metadata; otherwise
                // uppercase base names are compared.
                if (useMetaData) {
                    if (variableMetaData != null && vd.variableMetaData != null) {
                        str1 = variableMetaData.getFullPathNameWithoutIndexes();
                        str2 = vd.variableMetaData.getFullPathNameWithoutIndexes();
                    }
                    else {
                        str1 = upperName;
                        str2 = vd.upperName;
                    }
                }
                else {
                    str1 = upperName;
                    str2 = vd.upperName;
                }
                compVal = StringMgr.compare(str1, str2, true);
                // A scalar sorts before an indexed variable, a shorter index array before a longer
                // one, and equal lengths compare element by element by subtraction, so [1,5]
                // against [1,3] gives 2.
                if (compVal == 0 && compareIndexes) {
                    // Just compare the index arrays.
                    int [] tempIndexes = vd.getIndexes();

                    // Check for scalar variables first.
                    if (tempIndexes != null && indexes == null) {
                        compVal = -1;
                    } else if (tempIndexes == null && indexes != null) {
                        compVal = 1;
                    }
                    else if (tempIndexes != null && indexes != null){

                        // Do element by element comparison.
                        if (indexes.length < tempIndexes.length) {
                            compVal = -1;
                        } else if (indexes.length > tempIndexes.length) {
                            compVal = 1;
                        } else {
                            for (int i = 0; i < indexes.length; i++) {
                                compVal = indexes[i] - tempIndexes[i];

                                // Stop when they are not equal.
                                if (compVal != 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Anything that is not a VariableDescriptor raises an unchecked exception.
            throw new RuntimeException("Cannot compare VariableDescriptor with " +
                    "class " + o.getClass().getName());
        }

        return(compVal);
    }

    /**
     * @return  The meta-data type string of the variable.
     */
    public String getType() {
        return type;
    }

    /**
     * For debugging
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append("VarDesc: name=").append(getName())
           .append(" mode=").append(mode).append(" mm=").append(type);

        if (indexes != null) {
            buf.append(" idx[");

            for (int ii=0; ii < indexes.length; ii++) {
                if (ii != 0) {
                    buf.append(",");
                }
                buf.append(indexes[ii]);
            }

            buf.append("]");
        }
        else {
            buf.append("[scalar]");
        }

        return( buf.toString() );
    }

    /**
     * Returns variable metadata.
     */

    public VariableMetaData getVariableMetaData () throws ResultException {
        return variableMetaData;
    }

    /**
     * Sets variable metadata.
     */
    public void setVariableMetaData (VariableMetaData vmd)
        throws ResultException {

        variableMetaData = vmd;
        // The argument must be non-null, because it is immediately pointed back at this
        // descriptor.
        variableMetaData.setParentVariableDescriptor(this);
    }

    /**
     * Returns true when the VariableDescriptor represents a slice of a vector or
     * matrix, i.e. if any of the indices is -1.
     */

    public boolean isSlice () throws ResultException {
        // A scalar is never a slice; -1 anywhere in the indexes marks one.
        if (indexes == null) return(false);
        for (int ii = 0; ii < indexes.length; ++ii) {
            if (indexes[ii] == -1) return(true);
        }
        return(false);
    }

    /**
     * Converts an array of indices to its String form.
     */

    static String indexesToString (int [] indexes) {
        StringBuffer buf = new StringBuffer();
        for (int ii=0; ii < indexes.length; ii++) {
            if (ii != 0) buf.append(',');
            // -1 is shown as "*", so [3,-1] becomes "3,*".
            if (indexes[ii] == -1) buf.append("*");
            else buf.append(indexes[ii]);
        }
        return(buf.toString());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        basename = ExternalizableUtil.readString(in, false, true);
        type = ExternalizableUtil.readString(in, false, true);
        mode = in.readByte();
        // Reads the fields in the order writeExternal writes them.
        indexes = ExternalizableUtil.readIntArray(in);
        // The hash is taken from the stream instead of calling init, so it keeps the value
        // computed when the descriptor was built.
        hashCode = in.readInt();
        upperName = StringMgr.getString(basename.toUpperCase());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rebuilds the transient uppercase name after the default fields are read, as readExternal
        // does.
        upperName = StringMgr.getString(basename.toUpperCase());
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        ExternalizableUtil.writeString(out, basename, false);
        ExternalizableUtil.writeString(out, type, false);
        out.writeByte(mode);
        ExternalizableUtil.writeIntArray(out, indexes);
        // Written last so the reader can restore the hash without recomputing it.
        out.writeInt(hashCode);
    }
}
