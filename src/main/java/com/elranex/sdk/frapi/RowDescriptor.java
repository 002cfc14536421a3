/*
 * Describes one result row by job id, key, path descriptor, run type and subflow flag, and carries
 * the grading state (grade, objective, best-run and Pareto flags) that ranking code reads and
 * sets. Every constructor ends in the six-argument one, which stores the fields and then calls
 * fixPathDescriptor to check the path's iteration length against its name length for the row kind
 * and to pick the path's display mode; readExternal repeats that check after decoding. Identity
 * comes from equals and hashCode over job id, key, subflow flag and path arrays, while compareTo
 * orders by job id, path, key, then subflow flag. Grade, objective, temporary-grade and best-run
 * state are transient and are not written by writeExternal.
 */
package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.ExternalizableUtil;
import com.elranex.common.stats.ParetoCandidate;
import com.elranex.common.utils.ShortFactory;
import com.elranex.common.utils.StringMgr;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.GradeableRun;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

/**
 * This class holds the fields of every row.  The row includes information that
 * describes what components (runs and/or subflows) make up the row.
 */
public class RowDescriptor implements GradeableRun, Externalizable, ParetoCandidate {
    /**
     * Owner class passed with numeric message ids to IString and ResMgr to build localized error
     * text.
     */
    private static final transient Class<?> CLASS = RowDescriptor.class;
    /**
     * Starts at positive infinity, so a row that never gets setObjective reports the largest
     * possible objective.
     */
    private transient double objective = Double.POSITIVE_INFINITY;
    /**
     * Narrowed to a byte by setGrade; isFeasible reads it as unset at 0 and feasible from 7
     * upwards.
     */
    private transient byte grade;
    private transient boolean temporaryGrade;
    private transient boolean bestRun = false;
    /**
     * All int setters cast to byte, keeping the low 8 bits, so 300 is stored as 44 and 200 as -56.
     */
    private byte completionCode;
    private byte lookupReasonCode;
    /**
     * fixPathDescriptor and toString treat run types 0, 3 and 5 apart from the others, and
     * isExactRun treats 4 as inexact.
     */
    private byte evalType;
    private boolean isSubflow;
    private String jobId;
    private String wiwfKey;
    private RuntimePathDescriptor pathDescriptor;
    private String rowName;
    private long rowId;
    static final long serialVersionUID = 7L;
    /**
     * Cache for hashCode; 0 means not yet computed.
     */
    private transient int hashCode;
    private boolean isPareto = false;

    /**
     * A null status maps to 0; otherwise the short is narrowed to its low byte, so 200 becomes
     * -56.
     */
    private static byte completionCodeShortToByte(Short completionCode) {
        if (completionCode == null) {
            return 0;
        }

        return (byte) completionCode.shortValue();
    }

    /**
     * Widens the stored byte back to a Short, so a negative byte stays negative: a status set as
     * 200 reads back as -56.
     */
    private static Short completionCodeByteToShort(byte completionCode) {
        return ShortFactory.create(completionCode);
  }

    public RowDescriptor() {
    }

    /**
     * Fills in some of the fields with "defaults" to avoid null pointer exceptions.
     * @param compPath The component path
     */
    public RowDescriptor( RuntimePathDescriptor compPath ) throws ResultException {
        // Uses placeholder job id and key, run type 0, non-subflow and lookup reason 50; with run
        // type 0 and no subflow, fixPathDescriptor makes no length check and only adjusts the
        // display mode.
        this("GenericJobId", "GenericWiWfKey", 0, compPath, false, 50);
    }

    public RowDescriptor(String wiwfKey) throws ResultException {
        this(wiwfKey, false);           // default isSubflow to false
    }

    public RowDescriptor(String wiwfKey, boolean isSubflow) throws ResultException {
        // No job id, no path and run type -1; with a null path fixPathDescriptor skips all its
        // checks.
        this(null, wiwfKey, -1, null, isSubflow, 50);
    }

    public RowDescriptor(String jobId, String wiwfKey, int runType, RuntimePathDescriptor path, boolean isSubflow) throws ResultException {
        this(jobId, wiwfKey, runType, path, isSubflow, 50);
    }

    public RowDescriptor(String jobId, String wiwfKey, int runType, RuntimePathDescriptor pathDescriptor, boolean isSubflow, int lookupReasonCode) throws ResultException {
        this.jobId           = StringMgr.getString(jobId);
        this.wiwfKey         = wiwfKey;
        this.evalType        = (byte)runType;
        this.pathDescriptor  = pathDescriptor;
        this.completionCode  = 0;
        this.rowId           = 0;
        this.isSubflow       = isSubflow;
        // Narrowed to a byte like the other codes; the default of 50 fits unchanged.
        this.lookupReasonCode= (byte)lookupReasonCode;
        // Must run last, because the checks read isSubflow and evalType as well as the path.
        fixPathDescriptor();
    }

    /**
     * Checks the iteration information against the name path and adjusts the
     * display mode of the path descriptor.
     */
    private void fixPathDescriptor() throws ResultException {
        // A row without a path is accepted as is.
        if (pathDescriptor != null) {
            int nameLen = pathDescriptor.getNameArray().length;
            int iterationLen = pathDescriptor.getIterationArray().length;
            // A subflow row needs exactly one more iteration than names, for example names [A,B]
            // with iterations [1,4,2]; with run type 0 the path is also switched to display mode
            // 2, the form toString uses for such rows.
            if (isSubflow) {
                if (nameLen+1 != iterationLen){
                    throw new ResultException(new IString(CLASS, 33260, "Attempting to construct a Subflow rowDescriptor with insufficient iteration information, nameLen={0,number} iterationLen={1,number} should be n and n+1.", new Integer(nameLen), new Integer(iterationLen)));
                }
                if (evalType == 0) {
                    pathDescriptor.setDisplayMode((byte) 2);
                }
            } else {
                // For non-subflow rows with run types other than 0, 3 and 5, lengths must match,
                // so 2 names and 3 iterations throw; for 0, 3 and 5 no length is enforced and one
                // extra iteration only sets display mode 1.
                if (evalType != 0 && evalType != 5 && evalType != 3) {
                    if (nameLen != iterationLen){
                        throw new ResultException(new IString(CLASS, 9976, "Attempting to construct a non-subflow rowDescriptor with inconsistent iteration information, lengths are not the same, nameLen={0,number} iterationLen={1,number}.", new Integer(nameLen), new Integer(iterationLen)));
                    }
                } else {
                    if (nameLen+1 == iterationLen) {
                        pathDescriptor.setDisplayMode((byte) 1);
                    }
                }
            }
        }
    }


    /**
     * Surrogate key that identifies a row.
     *
     * @return  long identifying a row
     */
    public long getRowId() {
        return this.rowId;
    }

    /**
     * @param    rowId The new rowId attribute
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Compares this object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @param obj the Object to be compared.
     * @return  a negative integer, zero, or a positive integer as this
     *              object is less than, equal to, or greater than the
     *              specified object.
     *
     */
    public int compareTo(Object obj) {
        int compVal = -1;

        try {
            if (obj instanceof RowDescriptor) {
                RowDescriptor other = (RowDescriptor)obj;
                String otherJobId = other.getJobId();
                // A null jobId on only one side leaves the rows unequal.
                if (jobId != null && otherJobId != null) {
                    compVal = jobId.compareTo(otherJobId);
                }
                else if (jobId == null && otherJobId == null) {
                    compVal = 0;
                }
                else {
                    // A null job id sorts before any non-null one.
                    compVal = (jobId == null) ? -1 : 1;
                }
                if (compVal == 0) {
                    // Reached only when job ids tie; the path descriptor's own ordering decides
                    // next.
                    compVal = pathDescriptor.compareTo(other.getPathDescriptor());
                    if (compVal == 0) {
                        String otherWiwfKey = other.getWiWfKey();
                        // If either key is null this step is skipped and compVal stays 0, so the
                        // subflow flag decides.
                        if (wiwfKey != null && otherWiwfKey != null) {
                            compVal = wiwfKey.compareTo(otherWiwfKey);
                        }
                      if (compVal == 0) {
                        // Non-subflow sorts first: false against true gives 0 - 1 = -1.
                        compVal = (isSubflow ? 1 : 0) - (other.isSubflow ? 1 : 0);
                      }

                    }
                }
            }
            else {
                // Only other RowDescriptors can be compared; anything else raises an unchecked
                // exception.
                throw  new RuntimeException(ResMgr.getMessage(CLASS, 94575,
                  "RowDescriptor.compareTo() can't compare with object {0}.",
                  obj.getClass().getName()));
            }
        }
        catch (ResultException e) {
            // Getter failures are logged and rethrown unchecked, because compareTo declares no
            // checked exceptions.
            SysLog.log(Log.SYS_ERROR, e);
            throw  new RuntimeException(ResMgr.getMessage(CLASS, 34349,
                "RowDescriptor.compareTo() exception see Log for details."));
        }
        return  compVal;
    }

    public Short getStatusCode() throws ResultException {
        return completionCodeByteToShort( completionCode );
    }

    public int getCompletionCode()  throws ResultException {
        return this.completionCode;
    }

    public int getLookupReasonCode() {
        return this.lookupReasonCode;
    }

    public byte getRunType() throws ResultException {
        return evalType;
    }

    public byte getEvalType()  throws ResultException {
        return evalType;
    }

    public void setStatusCode(Short completionCode) throws ResultException {
        this.completionCode = completionCodeShortToByte( completionCode );
    }

    public void setStatusCode(int completionCode) throws ResultException {
        this.completionCode = (byte)completionCode;
    }

    public void setCompletionCode(int completionCode) throws ResultException {
        this.completionCode = (byte)completionCode;
    }

    public void setEvalType(int evalType) throws ResultException {
        this.evalType = (byte)evalType;
    }

    public void setLookupReasonCode(int lookupReasonCode) throws ResultException {
        this.lookupReasonCode = (byte)lookupReasonCode;
    }

    public String getJobId()  throws ResultException {
        return jobId;
    }

    /**
     * Returns the rowName. The rowName is a human readable name to identify a particular row.
     * Without a custom name the last iteration number (or the path) is used.
     */
    public String getRowName()  throws ResultException {
        // Without a custom name the name is derived on every call and not stored, since the local
        // variable shadows the field: iterations [1,4,2] give "2", and a null or empty iteration
        // array falls back to the path's string form.
        if (rowName == null) {
            long [] iteration = pathDescriptor.getIterationArray();
            String rowName = pathDescriptor.toString();
            if (iteration != null && iteration.length != 0) {
                rowName = Long.toString(iteration[iteration.length - 1]);
            }
            return rowName;
        }
        else {
            return rowName;
        }
    }


    /**
     * Sets a custom rowName.
     *
     * @param    rowName The new rowName
     */
    void setRowName(String rowName) throws ResultException {
        // A custom name wins over the derived one in getRowName and is written by writeExternal.
        this.rowName = rowName;
    }


    public RuntimePathDescriptor getPathDescriptor()  throws ResultException {
        return pathDescriptor;
    }


    public String getWiWfKey()  throws ResultException {
        return wiwfKey;
    }


    public boolean isSubflow()  throws ResultException {
        return isSubflow;
    }

    public void setGrade( int grade ) {
        this.grade = (byte)grade;
    }

    /**
     * @see #setGrade( int grade )
     */
    public int getGrade() {
        return grade;
    }

    public void setGradeTemporary( boolean isTemporary ) {
        temporaryGrade = isTemporary;
    }

    public boolean isGradeTemporary() {
        return temporaryGrade;
    }

    public boolean isFeasible() {
        // Grade 0 counts as feasible alongside 7 and above; 1 to 6 and any negative byte do not,
        // so setGrade(200), stored as -56, is infeasible.
        return (grade >= 7 || grade == 0);
    }

    public void setObjective( double objective ) {
        this.objective = objective;
    }

    @Override
    public double getObjective() {
        return objective;
    }

    @Override
    public void setBestRun( boolean isBestRun ) {
        this.bestRun = isBestRun;
    }

    @Override
    public boolean isBestRun() {
        return bestRun;
    }

    /**
     * Marks this run as a pareto point.
     *
     * @param paretoFlag
     */
    public void setParetoPoint(boolean paretoFlag) {
        isPareto = paretoFlag;
    }

    /**
     * Returns true if this is a pareto point.
     */
    public boolean isParetoPoint() {
        return isPareto;
    }

    /**
     * @return false if the eval type is 4, true otherwise
     */
    public boolean isExactRun() {
        // Run type 4 is the only inexact type.
        return evalType != 4;
    }

    /**
     * Return a "pretty" string of the data included in the row descriptor.
     */
    public String debugString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append(" jobid=");      buf.append(jobId != null ? jobId : "");
        buf.append(" wiwf=");       buf.append(wiwfKey != null ? wiwfKey : "");
        buf.append(" completionCode="); buf.append(completionCode);
        buf.append(" evalType=");   buf.append(evalType);
        buf.append(" isSubflow=");  buf.append(isSubflow);
        buf.append(" compPath=");   buf.append(pathDescriptor.getNamePathString());
        buf.append(" iterPath=");   buf.append(pathDescriptor.getIterPathString());

        return buf.toString();
    }

    public String toString() {
        // The display form follows the modes fixPathDescriptor sets: form 2 for subflow rows of
        // run type 0, the default form for other subflows, and form 1 for every non-subflow row.
        if (pathDescriptor == null) {
            return "null-pathDescriptor";
        }
        if (isSubflow) {
            if (evalType == 0) {
                return pathDescriptor.toString((byte) 2);
            } else {
                return pathDescriptor.toString();
            }
        } else {
            return pathDescriptor.toString((byte) 1);
        }
    }

    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof RowDescriptor) {
            RowDescriptor other = (RowDescriptor)obj;
            // Run type, codes, row id, name and grading state are ignored; job ids compare
            // null-safely, paths compare by the contents of their iteration and name arrays, and
            // two null paths are equal while one null path is not.
            if (this.isSubflow == other.isSubflow &&
                (other.jobId == null ? jobId == null : other.jobId.equals(jobId)) &&
                other.wiwfKey.equals(wiwfKey) &&
                (pathDescriptor == null || other.pathDescriptor == null ? pathDescriptor == other.pathDescriptor :
                (Arrays.equals(pathDescriptor.getIterationArray(), other.pathDescriptor.getIterationArray()) &&
                Arrays.equals(pathDescriptor.getNameArray(), other.pathDescriptor.getNameArray())))) {
                equals = true;
            }
        }
        return equals;
    }

    public int hashCode() {
        // Computed on the first call and then reused; a result that happens to be 0 is recomputed
        // on each call.
        if (hashCode == 0) {
            long[] iter = pathDescriptor != null ? pathDescriptor.getIterationArray() : new long[0];
            int iterationHash = 0;
            for (int i = 0; i < iter.length; i++) {
                // Order-sensitive: iterations [1,2] give 31*(0+1)+1 = 32, then 31*(32+1)+2 = 1025;
                // each long is cast to int, dropping high bits.
                iterationHash = 31 *(iterationHash + 1) + (int)iter[i];
            }

            String[] names = pathDescriptor != null ? pathDescriptor.getNameArray() : new String[0];
            int nameHash = 0;
            for (int i = 0; i < names.length; i++) {
                // Name hashes are summed, so their order does not change the result.
                nameHash += names[i].hashCode();
            }
            // The subflow flag adds 5317 or 9753, so rows differing only in that flag hash
            // differently; the fields used are the same ones equals compares.
            hashCode = (jobId != null ? jobId.hashCode() : 0) + wiwfKey.hashCode() + iterationHash + nameHash + (isSubflow ? 5317 : 9753);
        }
        return hashCode;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them; any change on one side
        // must be mirrored on the other.
        jobId = ExternalizableUtil.readString(in, false, true);
        wiwfKey = ExternalizableUtil.readString(in, false, false);
        // True means no path was written, matching the flag writeExternal emits.
        boolean isNull = in.readBoolean();
        if (!isNull) {
            pathDescriptor = new RuntimePathDescriptor();
            pathDescriptor.readExternal(in);
        } else {
            pathDescriptor = null;
        }
        evalType = in.readByte();
        lookupReasonCode = in.readByte();
        completionCode = in.readByte();
        rowId = in.readLong();
        rowName = ExternalizableUtil.readString(in, false, false);
        isSubflow = in.readBoolean();
        isPareto = in.readBoolean();
        try {
            // Decoded data is checked again like a newly built row; a ResultException becomes an
            // IOException since that is what readExternal declares.
            fixPathDescriptor();
        }catch (ResultException re) {
            throw new IOException(re.getMessage());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        ExternalizableUtil.writeString(out, jobId, false);
        ExternalizableUtil.writeString(out, wiwfKey, false);
        // Writes true when the path is absent, so the reader knows whether path data follows.
        out.writeBoolean(pathDescriptor == null);
        if (pathDescriptor != null) {
            pathDescriptor.writeExternal(out);
        }
        // Grade, objective and best-run state are not written, so a decoded row starts with their
        // defaults.
        out.writeByte(evalType);
        out.writeByte(lookupReasonCode);
        out.writeByte(completionCode);
        out.writeLong(rowId);
        ExternalizableUtil.writeString(out, rowName, false);
        out.writeBoolean(isSubflow);
        out.writeBoolean(isPareto);
    }

}
