/*
 * Holds the record of one work item: component type, version, model id and path, job and dispatch
 * details, status and condition codes, three timestamps, an execution duration and an evaluation
 * type, all as public fields. The full constructor sets every field, the protected copy
 * constructor duplicates another record, and the empty constructor leaves the fields at their
 * defaults for subclasses. Records are Serializable, sort by workItemId from highest to lowest,
 * and toString prints every field for logging.
 */
package com.elranex.sdk.pse;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds data for immutable work information
 * 
 */
public class WorkInfoValue implements Serializable, Comparable<WorkInfoValue> {
    /**
     * Serialized records carry this value; changing it makes Java reject earlier serialized
     * records with an InvalidClassException when they are read back.
     */
    static final long serialVersionUID = 2;
    public String compType;
    public String compVerStr;
    public String compModelIdStr;
    public String compPath;
    public String jobID;
    public int status;
    public int cc;
    public String dispatchTarget;
    /**
     * The three Date fields hold the caller's objects by reference, here and in the copy
     * constructor, so changing a Date afterwards changes it in every record that shares it.
     */
    public Date createDate;
    public Date dispatchDate;
    public Date endDate;
    public long executeDuration;
    public String workItemId;
    public int evalType;
    public String lsfJobId;

    /**
     * Creates a new instance of WorkInfoValue
     */
    public WorkInfoValue(String compType, String compVerStr, String compModelIdStr,
            String compPath, String jobID, int status,
            int cc, String dispatchTarget, Date createDate, 
			Date dispatchDate, Date endDate, long executeDuration, String workItemId, int evalType, String lsfJobId) {
        this.compType = compType;
        this.compVerStr = compVerStr;
        this.compPath = compPath;
        this.compModelIdStr = compModelIdStr;
        this.jobID = jobID;
        this.status = status;
        this.cc = cc;
        this.dispatchTarget = dispatchTarget;
        this.createDate = createDate;
        this.dispatchDate = dispatchDate;
        this.endDate = endDate;
        this.executeDuration = executeDuration;
        this.workItemId = workItemId;
        this.evalType = evalType;
        this.lsfJobId = lsfJobId;
    }
    
    /**
     * Copy constructor
     */
    protected WorkInfoValue(WorkInfoValue from)     {
		
        // A null source leaves every field at its Java default: null for references and 0 for the
        // int and long fields.
        if (from != null) {
 
        	this.compType = from.compType;
            this.compVerStr = from.compVerStr;
            this.compPath = from.compPath;
            this.compModelIdStr = from.compModelIdStr;
            this.jobID = from.jobID;
            this.status = from.status;
            this.cc = from.cc;
            this.dispatchTarget = from.dispatchTarget;
            this.createDate = from.createDate;
            this.dispatchDate = from.dispatchDate;
            this.endDate = from.endDate;
            this.executeDuration = from.executeDuration;
            this.workItemId = from.workItemId;
            this.evalType = from.evalType;
            this.lsfJobId = from.lsfJobId;
        }
    }
    /**
     * Empty constructor for subclasses.
     */
    protected WorkInfoValue() {}
	
    /**
     * The argument's id is compared against this one, which reverses natural String order: if this
     * id is "a" and the other is "b", "b".compareTo("a") is positive, so sorting puts "b" first. A
     * null workItemId on either side throws NullPointerException.
     */
    @Override
	public int compareTo(WorkInfoValue workInfoValue) {
		return workInfoValue.workItemId.compareTo(workItemId);
	}
	/**
	 * returns string representation of state of this object
	 * @return string
	 */
	public String toString() {
		// Object's toString adds the runtime class name and hash code; the fields follow in
		// alphabetical order, each followed by four spaces.
		StringBuilder sb = new StringBuilder();
		//Append information about Super class.
		sb.append("WorkInfoValue ( ")
			.append(super.toString()).append("    ")
		
			//Append information about this class.
			.append( "cc = ").append( this.cc ).append("    ")  
			.append( "compModelIdStr = ").append( this.compModelIdStr ).append("    ")  
			.append( "compPath = ").append( this.compPath ).append("    ")  
			.append( "compType = ").append( this.compType ).append("    ")  
			.append( "compVerStr = ").append( this.compVerStr ).append("    ")  
			.append( "createDate = ").append( this.createDate ).append("    ")  
			.append( "dispatchDate = ").append( this.dispatchDate ).append("    ")  
			.append( "dispatchTarget = ").append( this.dispatchTarget ).append("    ")  
			.append( "endDate = ").append( this.endDate ).append("    ")  
			.append( "evalType = ").append( this.evalType ).append("    ")  
			.append( "executeDuration = ").append( this.executeDuration ).append("    ")  
			.append( "jobID = ").append( this.jobID ).append("    ")  
			.append( "lsfJobId = ").append( this.lsfJobId ).append("    ")
			.append( "status = ").append( this.status ).append("    ")  
			.append( "workItemId = ").append( this.workItemId ).append("    ")
		.append( " )" );
 
		return( sb.toString() );
	}
}
