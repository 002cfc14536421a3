package com.elranex.sdk.vars;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.system.sdk.model.ArrayVariableImpl;

import java.util.Arrays;

/**
 * <B>IMPORTANT:</B> If you extend this class, please be sure to update
 * {@link #compareTo(Object)} appropriately to ensure
 * {@link #compareTo(Object)} and {@link #equals(Object)} are consistent.
 */
@SuppressWarnings("java:S2160")
public class VariableReference extends AbstractVariableReference implements Comparable {
    static final long serialVersionUID = 1L;
    private static final transient Class CLASS = VariableReference.class;

    //
    // Member Variables
    // ----------------
    private Variable var;

    /**
     * Transient caches come back as 0 and null after deserialization, which the methods below
     * treat as not yet computed.
     */
    private transient int hashCode = 0;

    // in order to optimize the equals method, a cached copy of the full path
    // name is saved
    private transient String cachedFullPathName = null;
    private transient String cachedUpperCaseVarName = null;

    /**
     * Static factory to fetch a new instance of VariableReference
     *
     * @param var a Variable instance
     * @return a new instance of VariableReference
     * @see #VariableReference(com.elranex.sdk.vars.Variable)
     */
    public static VariableReference create(Variable var) {
        return create(var, null);
    }

    /**
     * Static factory to fetch a new instance of VariableReference
     *
     * @param var     a Variable instance
     * @param indexes an array of int values that index representing the index (starting with 0) into
     *                the array this is referencing.
     * @return a new instance of VariableReference
     * @see #VariableReference(com.elranex.sdk.vars.Variable,int[])
     */
    public static VariableReference create(Variable var, int[] indexes) {
        return new VariableReference(var, indexes);
    }


    /**
     * Constructor for the VariableReference class.
     * Takes a Variable instance. If the variable is an array element wrapped as a scalar,
     * the reference points to the owning array variable with the element's indexes.
     *
     * @param var a Variable instance
     */
    public VariableReference(Variable var) {
        super(null);
        // An array element presented as a scalar is stored as its owning array plus the element's
        // indexes, so the reference always holds the array variable rather than the wrapper.
        if (var instanceof ArrayVariableImpl.ArrayElementAsScalar) {
            ArrayVariableImpl.ArrayElementAsScalar tmp = (ArrayVariableImpl.ArrayElementAsScalar) var;
            super.init(tmp.getIndexes());
            tmp = (ArrayVariableImpl.ArrayElementAsScalar) var;
            this.var = tmp.getArrayVariable();
        } else
        this.var = var;
    }

    /**
     * Constructor for the VariableReference class.
     * Takes a Variable instance and optionally an array of integers that represent the
     * index into the array this variable is associated with.
     *
     * @param var     a Variable instance
     * @param indexes an array of int values that index representing the index into
     *                the array this is referencing.
     */
    public VariableReference(Variable var, int[] indexes) {
        super(indexes);
        this.var = var;
        if (indexes != null) {
            try {
                // Non-null indexes require var to be an ArrayVariable, or the cast throws
                // ClassCastException. There may be no more indexes than dimensions, and each must
                // lie in -1 to dimension-1, where -1 covers a whole dimension. With dimensions
                // {3,4}, {2,-1} and {1} are accepted, but {3,0} and {0,0,0} are rejected.
                int[] dimList = ((ArrayVariable) var).getDimList();

                if (indexes.length > dimList.length) {
                    throw new IllegalArgumentException(
                            "Wrong length index for VariableReference constructor.");
                }
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] < -1 || indexes[i] >= dimList[i])
                        throw new IllegalArgumentException(
                                "Invalid index for VariableReference constructor.");
                }

            } catch (VariableException ve) {
                // A failure to read the dimensions surfaces as IllegalArgumentException, so
                // callers see one exception type for every bad index set.
                throw new IllegalArgumentException(
                        "Invalid array indexes in VariableReference constructor"
                                + " - cannot get ArrayElement");
            }

        }
    }

    /**
     * Constructor.
     *
     * @param comp         The component that the parameter is searched from.
     * @param fullPathName The path name of the parameter.
     * @throws VariableException Thrown if the variable could not be found.
     */
    public VariableReference(DtComponent comp, String fullPathName)
            throws VariableException {
        // Role 1 looks the first path segment up among the component's parameters.
        this(comp, fullPathName, 1);
    }

    /**
     * Constructor. This allows producing variable references on the whole arrays.
     *
     * @param comp         The component that the parameter is searched from.
     * @param fullPathName The path name of the parameter.
     * @param allowWholeArrays Allow the whole-array references.
     * @throws VariableException Thrown if the variable could not be found.
     */
    public VariableReference(DtComponent comp, String fullPathName, boolean allowWholeArrays)
            throws VariableException {
        this(comp, fullPathName, 1,allowWholeArrays);
    }

    /**
     * Constructor.
     *
     * @param comp         The component from which the variable's full path will be searched.
     * @param fullPathName The path name of the variable.
     * @param role         The variable role.
     * @throws VariableException Thrown if the variable could not be found.
     */
    public VariableReference(DtComponent comp, String fullPathName, int role)
            throws VariableException {
        this(comp, fullPathName, role, false);
    }


    /**
     * Constructor.
     *
     * @param comp         The component from which the variable's full path will be searched.
     * @param fullPathName The path name of the variable.
     * @param role         The variable role (2 for property, 1 for parameter).
     * @param allowWholeArrays Allow the whole-array references.
     * @throws VariableException Thrown if the variable could not be found.
     */
    public VariableReference(DtComponent comp, String fullPathName, int role, boolean allowWholeArrays)
            throws VariableException {
        super(null);

        // A null result means the path could not be split into names.
        final String[] names = VariableUtil.splitVariablePath(fullPathName);
        if (names == null) {
            throw new VariableException(new IString(CLASS, 79547, "Invalid variable full path name \"{0}\".", fullPathName));
        }

        try {
            this.indexes = VariableUtil.extractArrayIndexes(names);
        } catch (NumberFormatException e) {
            throw new VariableException(e,
                    new IString(CLASS, 74773, "Invalid array subscript in variable path {0}.", fullPathName));
        }

        try {
            Variable parent = null;
            if (role == 2) {
                parent = comp.getProperty(names[0]);
                var = VariableUtil.resolveMemberPath(parent, names);
            } else if (role == 1) {
                parent = comp.getParameter(names[0]);
                var = VariableUtil.resolveMemberPath(parent, names);
            } else {
                // This VariableException is not caught by the DtModelException handler, so an
                // invalid role always reaches the caller.
                throw new VariableException(new IString(CLASS, 53205, "VariableReference constructor invalid value for ''role'' {0}", role));
            }
        } catch (DtModelException ex) {
            // A model lookup failure is not rethrown here. It is reported below as
            // VarElementNotFoundException, like any other unresolved path.
            var = null;
        }

        // a whole array without indexes gets -1 in every dimension.
        if (allowWholeArrays && var != null && var.getStructure() == Variable.STRUCT_ARRAY && indexes == null) {
            indexes = ((ArrayVariable) var).getDimSize().clone();
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = -1;
            }
        }

        if (var != null && indexes != null) {
            // a reference to a scalar. Cannot have indexes longer than total dims.
            if (var.getStructure() != Variable.STRUCT_ARRAY) {
                var = null;
            } else {
                try {
                    // Only the last index is tested for -1, which marks the whole last dimension,
                    // so no single element is looked up. Otherwise getElement is called only to
                    // confirm that the element exists.
                    if (indexes[indexes.length-1] == -1 ) {
                        // cover no element variable case.
                    } else {
                        ((ArrayVariable) var).getElement(indexes);
                    }
                } catch (VariableException ve) {
                    var = null;
                }
            }
        }

        if (var == null) {
            throw new VarElementNotFoundException(new IString(CLASS, 42949, 
                    "Variable full path name \"{0}\" does not refer to any variable.", fullPathName));
        }
    }

    /**
     * Constructor. Uses collection of parameters, not component.
     *
     * @param collection   Collection of model variables.
     * @param fullPathName The path name of the variable.
     * @throws VariableException Thrown if the variable could not be found.
     */
    public VariableReference(VariableCollection collection, String fullPathName)
            throws VariableException {
        super(null);

        final String[] names = VariableUtil.splitVariablePath(fullPathName);
        if (names == null) {
            throw new VariableException(
                    new IString(CLASS, 79547, "Invalid variable full path name \"{0}\".", fullPathName));
        }
        try {
            this.indexes = VariableUtil.extractArrayIndexes(names);
        } catch (NumberFormatException e) {
            throw new VariableException(e,
                    new IString(CLASS, 74773, "Invalid array subscript in variable path {0}.", fullPathName));
        }

        Variable varTop = collection.get(names[0]);
        var = VariableUtil.resolveMemberPath(varTop, names);

        if (var != null && indexes != null) {
            // a reference to a scalar. Cannot have indexes longer than total dims.
            if (var.getStructure() != Variable.STRUCT_ARRAY) {
                var = null;
            } else {
                try {
                    if (indexes[indexes.length-1] == -1) {
                        // Just checking no element variable case, no op.
                    } else {
                        ((ArrayVariable) var).getElement(indexes);
                    }
                } catch (VariableException ve) {
                    var = null;
                }
            }
        }
        if (var == null) {
            throw new VarElementNotFoundException(new IString(CLASS, 42949, 
                    "Variable full path name \"{0}\" does not refer to any variable.", fullPathName));
        }
    }

    /**
     * Returns the Variable associated with this reference instance.
     *
     * @return Variable associated with this reference
     */
    public Variable getVariable() {
        return var;
    }

    /**
     * Method for getting the mode of this variable. Valid values are found
     * in Variable Modes.
     *
     * @return An interger value describing the mode of result.
     */
    public int getMode() {
        // A null variable, as after dispose, and a failed lookup both yield mode 0.
        if (var != null) {
            try {
                return var.getMode();
            } catch (VariableException ve) {
                SysLog.logError(new IString(CLASS, 48710, "Variable.getMode() failed on variable {0}.", var.getName()));
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Method for getting the structure of the variable. Values found in
     * Variable Structures.
     *
     * @return An interger value describing the structure of result.
     */
    public int getStructure() {
        if (var != null) {
            try {
                // whole arrays and slices are different.
                if (var.getStructure() == Variable.STRUCT_ARRAY) {
                    // An array reference with a full set of indexes and no -1 names one element
                    // and reports structure 1. Whole arrays and slices keep 2.
                    if (getIndexes() == null || isSlice()) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                return var.getStructure();
            } catch (VariableException ve) {
                SysLog.logError(new IString(CLASS, 36480, "Variable.getStructure() failed on variable {0}.", var.getName()));
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Method for getting the root parent variable.
     *
     * @return The highest level parent variable (which is the component itself).
     * @throws DtModelException Thrown by Metamodel code.
     */
    public Variable getRootVariable() throws DtModelException {
        return VariableUtil.getRootVariable(var);
    }

    /**
     * Method for getting single element for array under consideration.
     * For slices and whole arrays it returns the array variable itself; for elements
     * it returns the element variable, or the array variable if no element is found.
     *
     * @return Array variable or element variable.
     * @throws VariableException
     */
    public Variable getElementVariable() throws VariableException {
        if (indexes != null) {
            if (isSlice()) {
                return var;
            }
            try {
                // Only VarElementNotFoundException falls back to the array variable. Other
                // VariableExceptions reach the caller.
                return ((ArrayVariable) var).getElement(indexes);
            } catch (VarElementNotFoundException e) {
                // will use array variable instead.
            }
        }
        return var;
    }

    /**
     * Returns the problem information container associated with the variable.
     *
     * @return null if a problem information container does not exist.
     * @throws VariableException
     */
    public ProblemInfo getProblemInfo() throws VariableException {
        final ProblemInfo pi;
        if (indexes != null) {
            pi = ((ArrayVariable) var).getProblemInfo(indexes);
        } else {
            pi = var.getProblemInfo();
        }

        // an empty problem info is treated as none.
        if (pi != null && pi.isEmpty()) {
            return null;
        }

        return pi;
    }

    /**
     * Sets the problem information container for the variable.
     *
     * @param pi
     * @throws VariableException
     */
    public void setProblemInfo(ProblemInfo pi) throws VariableException, DtModelException {
        // an empty problem info is stored as none.
        if (pi != null && pi.isEmpty()) {
            pi = null;
        }
        if (indexes != null) {
            ((DtArrayVariable) var).setProblemInfo(indexes, pi);
        } else {
            var.setProblemInfo(pi);
        }
    }

    /**
     * Tells whether this reference covers more than a single array element.
     *
     * @return true if any index is -1 or fewer indexes than dimensions are given.
     */
    public boolean isSlice() {
        if (indexes == null)
            return false;

        // a -1 index covers a whole dimension.
        for (int index : indexes) {
            if (index == -1)
                return true;
        }

        // fewer indexes than dimensions also make a slice.
        int[] dimList;
        try {
            dimList = ((ArrayVariable) var).getDimList();
        } catch (VariableException e) {
            // If the dimensions cannot be read, the reference is treated as a slice.
            return true;
        }
        // With dimensions {3,4}, indexes {1} are a slice while {1,2} are not.
        if (indexes.length < dimList.length)
            return true;

        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // After this, getMode and getStructure return 0, but methods that dereference var directly
        // fail.
        var = null;
    }

    /**
     * Returns the whole path of the referenced Variable (including all
     * components in the model) as a String, followed by the indexes if any.
     *
     * @return The variable displayed as a string
     * @throws VariableException Thrown if there was an error within the variable.
     * @throws DtModelException  Thrown if there was an error within the model.
     */
    public String getFullPathName() throws VariableException, DtModelException {

        // Min object creations is desired. Optimize for the normal case.
        final String pathName = VariableUtil.getVariablePathAsString(var);
        // The cache is compared against the bare path without indexes, so it only hits for
        // references without indexes. Indexed references rebuild the string on each call. A hit
        // returns the cached string, keeping the letter case it had when first built.
        if (cachedFullPathName != null
                && pathName.compareToIgnoreCase(cachedFullPathName) == 0) {
            return cachedFullPathName;
        } else if (indexes != null) {
            final StringBuffer name = new StringBuffer();
            name.append(pathName);
            if (indexes != null) {
                name.append("[").append(VariableUtil.indexesToString(indexes)).append("]");
            }

            cachedFullPathName = StringMgr.getString(name.toString());
            return cachedFullPathName;
        }

        cachedFullPathName = StringMgr.getString(pathName);
        return cachedFullPathName;
    }


    /**
     * Allows retrieving the full path with display names (sub elements).
     *
     * @return The full path depending on it is scalar element or whole array.
     * @throws VariableException
     * @throws DtModelException
     */
    public String getFullPathDisplayName() throws VariableException, DtModelException {
        String pathNameKey;
        String pathName;
        if (var.getParentVariable() == null) {
            // 1. Top variable.
            pathNameKey = var.getName();
            pathName = var.getDisplayName();
            // This is called before the cache test because it clears cachedFullPathName when the
            // variable's name key has changed, so a stale path is not used.
            String upperCaseThisVariable = getCachedUpperCaseVarName();
            // Check cache first, maybe same object.
            if (cachedFullPathName != null && indexes == null
                    && pathNameKey.compareToIgnoreCase(upperCaseThisVariable) == 0) {
                return pathName;
            }
        } else {
            // 2. Sub variable.
            pathNameKey = VariableUtil.getVariablePathAsString(var);
            pathName = VariableUtil.getVariablePathAsDisplayString(var);
            // Min object creations is desired. Optimize for the normal case.
            if (cachedFullPathName != null
                    && pathNameKey.compareToIgnoreCase(cachedFullPathName) == 0) {
                return pathName;
            }
        }

        if (indexes != null) {
            final StringBuffer fullPathNameKey = new StringBuffer();
            final StringBuffer fullPathName = new StringBuffer();
            fullPathNameKey.append(pathNameKey);
            fullPathName.append(pathName);
            if (indexes != null) {
                fullPathNameKey.append("[").append(VariableUtil.indexesToString(indexes)).append("]");
                fullPathName.append("[").append(VariableUtil.indexesToString(indexes)).append("]");
            }

            // The path-name key, not the display string, goes into cachedFullPathName, so
            // getFullPathName and this method share one cache.
            cachedFullPathName = StringMgr.getString(fullPathNameKey.toString());
            return StringMgr.getString(fullPathName.toString());
        }

        cachedFullPathName = StringMgr.getString(pathNameKey);
        return pathName;
    }

    /**
     * Produces a display name. For top level variable returns the variable display name,
     * for all others the display path. Indexes are appended for array references.
     *
     * @return variable display name according to all above rules.
     * @throws VariableException
     */
    public String getDisplayName() throws VariableException {
        String pathName;
        if (var.getParentVariable() == null) {
            // 1. Top variable.
            pathName = var.getDisplayName();
        } else {
            // 2. Sub variable.
            pathName = VariableUtil.getVariablePathAsDisplayString(var);
        }

        if (indexes != null) {
            final StringBuffer name = new StringBuffer();
            name.append(pathName);
            // When the last index is -1, the dimension sizes are shown instead of the -1 markers.
            // With dimensions {3,4}, the brackets show 3 and 4.
            if (indexes[indexes.length - 1] == -1) {
                int[] dimList = ((ArrayVariable) var).getDimSize();
                name.append("[").append(VariableUtil.indexesToString(dimList)).append("]");
            } else {
                name.append("[").append(VariableUtil.indexesToString(indexes)).append("]");
            }
            return name.toString();
        }

        return pathName;
    }

    /**
     * Returns the name of the Variable, rather than the path name to
     * the Variable.
     *
     * @return The name of the Variable
     * @throws VariableException Thrown if there is a variable exception
     */
    public String getName() throws VariableException {
        return var.getName();
    }

    /**
     * Returns a ValueObj object for the Variable associated with this
     * VariableReference instance
     *
     * @return ValueObject for the Variable associated with this object instance
     * @throws VariableException Thrown by Variable.getValueObj()
     */
    public Value getValueObj() throws VariableException {
        switch (var.getStructure()) {
            case Variable.STRUCT_SCALAR:
                return ((ScalarVariable) var).getValueObj();

            case Variable.STRUCT_ARRAY:
                final ArrayVariable arrayVar = (ArrayVariable) var;
                // A value exists only for a single element: every dimension indexed and no index
                // negative. Whole arrays, slices and structure 3 return null.
                if (indexes == null || indexes.length < arrayVar.getNumDims())
                    return null;

                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] < 0)
                        return null;
                }
                return ((ArrayVariable) var).getValueObj(indexes);

            case Variable.STRUCT_AGGREGATE:
            default:
                return null;
        }
    }

    private String getCachedUpperCaseVarName() {
        String thisVariable = var.getNameKey();
        if (cachedUpperCaseVarName == null
                || (cachedUpperCaseVarName != null
                && cachedUpperCaseVarName.compareToIgnoreCase(thisVariable) != 0)) {
            // A changed name key also clears cachedFullPathName, since that path was built from
            // the old name.
            cachedUpperCaseVarName = StringMgr.getString(thisVariable);
            cachedFullPathName = null;
        }
        return cachedUpperCaseVarName;
    }

    /**
     * Generates an integer based on the variable ID, or the full path name when there is
     * no ID. That hashcode is then modified if this reference is an array. The hashcode
     * value is then cached for future use.
     *
     * @return The hashcode value for this object.
     */
    @Override
    public int hashCode() {
        try {
            String id = var.getID();

            // A stored value of 0 means not yet computed. It is reused without recomputation only
            // when the variable has an ID, so a hash that happens to be 0 is recomputed on every
            // call.
            if (hashCode != 0 && id != null) {
                return hashCode;
            }

            // It is expected that getFullPathName() will not produce a NULL.
            String str = getFullPathName();

            // check against the string version of this variable.
            if (id == null && hashCode != 0 && str.compareToIgnoreCase(var.getName()) == 0) {
                return hashCode;
            }

            int hash = 0;
            if (id == null) {
                hash += str.hashCode();
            } else {
                hash += id.hashCode();
            }

            if (indexes != null) {
                // combine a product and a rotating sum of the dimension indexes.
                int dimProduct = 1;
                int dimXOR = 0;
                for (int i = 0; i < indexes.length; i++) {
                    // Offsetting by 3 means a -1 slice index still contributes a factor of 2 and a
                    // 0 index a factor of 3, instead of zeroing the product.
                    dimProduct *= (3 + indexes[i]);
                    // Addition binds tighter than the bitwise or, so each step rotates dimXOR
                    // right by 8 bits and adds the index to the shifted-down part. For indexes
                    // {2,3}: after 2 it is 2, after 3 it is (2 << 24) | 3 = 33554435, and
                    // dimProduct is 5 * 6 = 30.
                    dimXOR = (((dimXOR) & 0xFF) << 24) | ((dimXOR) >>> 8) + indexes[i];
                }
                hash += (dimProduct + dimXOR);
            }

            hashCode = hash;
        } catch (VariableException ex) {
            // ignore.
        } catch (DtModelException dme) {
            // ignore.
        }
        // If the ID or path cannot be read, the last stored hash is returned, which is 0 if none
        // was ever computed.
        return hashCode;
    }

    /**
     * Returns true is this VariableReference is the same as the one provided.
     *
     * @param ref The VariableReference to compare to this.
     * @return true if both VariableReferences have the same path name and same indexes.
     * @throws VariableException Thrown if there is a variable exception
     */
    public boolean isSame(VariableReference ref) throws VariableException {
        // first check to see if the first Variables are the same
        String id = var.getID();
        // IDs are compared case-sensitively, and when this variable has one, the other reference
        // must carry the same ID. Path names are compared only when this variable has no ID.
        // Arrays.equals treats two null index arrays as equal.
        if (id != null) {
            if (id.equals(ref.getVariable().getID())) {
                // yep, the variables are the same, but does the indexes match?
                return Arrays.equals(indexes, ref.getIndexes());
            }
            return false;
        }

        // compare the full path names of both references.
        try {
            if (!getFullPathName().toUpperCase()
                    .equalsIgnoreCase(ref.getFullPathName().toUpperCase())) {
                return false;
            }
        } catch (DtModelException ex) {
            return false;
        }

        // check to see that the indexes match
        return (Arrays.equals(indexes, ref.getIndexes()));
    }

    public boolean same(VariableReference ref) {
        try {
            return isSame(ref);
        } catch (VariableException e) {
            // A failed comparison counts as not the same.
            return false;
        }
    }

    /**
     * Overrides default equals method by first checking the mode values, and then
     * checking to see that the full pathnames and indexes are the same.
     *
     * @param o An Object to compare to
     * @return true if this object is equal to the object passed in as a parameter, this includes
     * indexes.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VariableReference)) {
            return false;
        }
        VariableReference refToMe = (VariableReference) o;

        // Mode is checked first, so references to the same variable and indexes but with different
        // modes are unequal. hashCode ignores mode, which only lets such references share a hash.
        if (getMode() != refToMe.getMode()) {
            return false;
        }
        try {
            return isSame(refToMe);
        } catch (VariableException e) {
        }
        return false;
    }

    /**
     * Compares variable IDs or full path names, then indexes, then modes.
     *
     * @param object The object to compare
     * @return Comparitive value
     */
    @Override
    public int compareTo(Object object) {
        VariableReference obj = (VariableReference) object;

        // first check the full path names
        int rc = 0;
        try {
            String id1 = var.getID();
            String id2 = obj.getVariable().getID();
            // IDs are compared only when both sides have one, case-sensitively. Otherwise full
            // paths are compared ignoring case.
            if (id1 != null && id2 != null) {
                rc = id1.compareTo(id2);
            } else {
                rc = getFullPathName().toUpperCase().compareToIgnoreCase(obj.getFullPathName().toUpperCase());
            }
        } catch (DtModelException ex) {
            // If an ID or path cannot be read, the result so far is returned, which is 0.
            return rc;
        } catch (VariableException ex) {
            return rc;
        }

        if (rc != 0) {
            return rc;
        }

        // Check the arrays, arrays are greater than non-arrays
        if (indexes == null && obj.indexes == null) {
            // The resulting order puts unindexed before indexed, fewer indexes before more, then
            // compares index by index, then by mode.
            return getMode() - obj.getMode();
        } else if (indexes == null && obj.indexes != null) {
            return -1;
        } else if (indexes != null && obj.indexes == null) {
            return 1;
        } else {
            // both are arrays, are they the same length?
            rc = indexes.length - obj.indexes.length;
            if (rc != 0) {
                return rc;
            }

            // are the same elements of the array referenced.
            final int len = indexes.length;
            for (int i = 0; i < len; i++) {
                rc = indexes[i] - obj.indexes[i];
                if (rc != 0) {
                    break;
                }
            }
            if (rc != 0) {
                return rc;
            }

            // now use mode if we can
            return getMode() - obj.getMode();
        }
    }

    /**
     * Returns a string which describes this VariableReference instance.
     *
     * @return a String which describes this VariableReference instance
     */
    @Override
    public String toString() {
        final StringBuffer s = new StringBuffer(64);
        try {
            s.append("VariableReference: ");
            s.append("name=" + var.getName());
            s.append(", mode=" + var.getMode());
            s.append(", structure=" + var.getStructure());
            s.append(", metamodel=" + var.getType());
            s.append(", indexes=");

            StringBuffer b = new StringBuffer(12);
            if (indexes != null) {
                for (int i = 0; i < indexes.length; i++) {
                    b.append('[');
                    b.append(indexes[i]);
                    b.append(']');
                }
            } else {
                b.append("null");
            }
            s.append(b.toString() + ".");
        } catch (Throwable e) {
            // Any failure while describing the variable, including a null var after dispose, ends
            // the text with the exception's message.
            s.append(e.getMessage());
        }
        return s.toString();
    }
}
