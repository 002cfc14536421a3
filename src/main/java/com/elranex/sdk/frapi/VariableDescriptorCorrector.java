package com.elranex.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class corrects variable names - most typically upon flow renaming or deletion.
 * Given an old variable and a new name, deletion, or type, it generates a Corrector object
 * suitable for fixing any {@link RequestVariableDescriptor} or {@link GenericVariableDescriptor}.
 * <br><br>
 * Used to correct variables upon renaming, deletion, moving, or changing the
 * variable's "signature" (type, size, valid indices).
 */
public class VariableDescriptorCorrector
{
    private static final transient Class<VariableDescriptorCorrector> CLASS = VariableDescriptorCorrector.class;
	
    /**
     * Types of correctors
     */
    public  final static int VDC_RENAMED	= 0;
    public  final static int VDC_CHANGED	= 1;
    public  final static int VDC_DELETED	= 2;
	public  final static int VDC_MOVED		= 3;

	/** Tracks state -- any changes were made or not. */
	private   boolean anyChanges = false;

	/**
	 * Map of variable IDs to variables, needed in order to re-link variable descriptors
	 * with the variables they refer to.
	 */
	private HashMap<String, Variable> idToVarMap;
		
    // Domain data members

    /** 
     * Whether this corrector corrects Subflows (true) or Flows (false) 
     */
    protected boolean isSubflow;

    /**
     * The "old name" for a variable (can be the full name for a single variable, or the initial
     * section for an aggregate or array - i.e. up to and including the "." or the "[").
     */
    protected String matchString;

    /**
     * Whether the requested variable must match the "old name" exactly (a "singleton" variable)
     * or just the initial portion of the variable - all names beginning with this initial portion 
     * match.  The method testMatch() uses this flag to determine the matching algorithm.
     * <br><br>
     * This value is false when the variable is an aggregate or an array.
     */
    protected boolean matchFull;

    /**
	 * The "new name" or null (for a deletion or a type, array size, or array index change the name
	 * is unchanged and this value is null).
	 */
    protected String replaceString;

    /**
     * Whether the variable no longer exists.
     */
    protected boolean deleted;
    
    /** 
     * A connection to the "new" model manager, or null if this corrector was built
     * from an old variable.
     */
    private DtModelManager newModelMgr;

    /**
     * The constructor sets the change-type, the variable attributes being changed (new name
     * or the new parent aggregate) and the variable.
     * @param changeType type of change - VDC_* constant
     * @param newData name (for a rename), the new parent (for a move), or unused
     * @param oldVar the variable
     * @param isSubflow whether the variable is in a Flow or a Subflow
     * @throws VariableException if variable handling fails for any reason and with any exceptions
     */
    public VariableDescriptorCorrector(int changeType, Object newData, Variable oldVar, boolean isSubflow) 
	    throws VariableException
    {
	    try
	    {
	        this.idToVarMap = new HashMap<>();
		    hashByID(oldVar, idToVarMap);
	        
	        this.isSubflow = isSubflow;
	        
	        // (This value will be true only for the VDC_DELETED correction type)
	        this.deleted = false;

	        // Builds the variable's current path.
	        replaceString = VariableUtil.getVariablePathAsString(oldVar);
	        
	        // Determines match name and deleted handling.
	        if (VDC_RENAMED == changeType)
	        {
	        	// Rewrite the last segment of the variable name with the given segment name.
		        int ndxAfterLastDot = replaceString.lastIndexOf('.') + 1;
		        
		        // With no dot in the path the index is 0 and newData replaces the whole name. For
		        // path "A.B.x" and newData "y", matchString becomes "A.B.y" while replaceString
		        // keeps "A.B.x".
		        int len = replaceString.length();
				matchString = replaceString.substring(0, ndxAfterLastDot) + (String)newData + replaceString.substring(len);
			}
	        else if (VDC_MOVED == changeType)
            {
	        	// newData is the parent aggregate--add .<variablename> to that to get the
	        	// variable path.
	        	// Otherwise, just "<variablename>", with no leading dot.
	            if (newData instanceof AggregateVariable)
	            {
	            	// For parent path "A.B" and variable "x" this gives "A.B.x". Any other
	            	// newData, including null, yields the bare variable name. replaceString keeps
	            	// the old path.
	            	matchString = VariableUtil.getVariablePathAsString((AggregateVariable)newData) + '.' + oldVar.getName();
                }
	            else
	            {
	            	matchString = oldVar.getName();
	            }
            }
	        else
	        {
	        	// Change or deletion case: The old name is the match, but no replacement is made.
	            matchString = replaceString;
	            // With replaceString null, correct(GenericVariableDescriptor) acts only when
	            // deleted is set. A VDC_CHANGED corrector therefore leaves generic descriptors and
	            // documentation text as they are.
	            replaceString = null;
	            deleted = (VDC_DELETED == changeType);
	        }
	        
	        // We get a "full match" IF AND ONLY IF the variable is not an aggregate or an array -- i.e. it's a singleton.
	        matchFull = false;

	        // The appended '.' or '[' turns the name into a prefix that matches only members or
	        // elements: "A.B." matches "A.B.x" but not "A.BC". replaceString gets the same suffix
	        // so that fixMatch keeps the separator.
	        if (oldVar instanceof AggregateVariable)
	        {
	            matchString += '.';
				if (replaceString != null) replaceString += '.';
	        }
	        else if (oldVar instanceof ArrayVariable)
	        {
	            matchString += '[';
	            if (replaceString != null) replaceString +='[';
	        }
	        else
	        {
	            matchFull = true;
	        }
	        
	        // Set object data-member defaults
	        this.newModelMgr = null;
	    }
	    catch (Exception e)
	    {
	        // Any exception, checked or runtime, is rethrown as a VariableException naming the
	        // variable.
	        throw new VariableException(e,
				new IString(CLASS, 69802, "Unable to construct Visual variable-descriptor corrector for changed variable \"{0}\".",
				oldVar.getName()));
	    }
    }

	/**
	 * Constructor for Generic Variable Corrections that use MODEL information
	 * @param newModel
	 * @param idToVarMap
	 */
	public VariableDescriptorCorrector(DtModelManager newModel, HashMap<String, Variable> idToVarMap)
	{
	    // This form sets no match or replacement, so generic descriptors and text pass through
	    // unchanged. Only request descriptors are corrected, through idToVarMap. That map is kept
	    // by reference, not copied.
	    this.newModelMgr    = newModel;
	    this.idToVarMap     = idToVarMap;
	    
	    this.isSubflow      = false;
		this.matchString    = null;
		this.matchFull      = false;
		this.replaceString  = null;
	    this.deleted        = false;
	}


	/**
	 * Stores a variable, or all non-aggregate members of an aggregate, by ID.
	 * <br><br>
	 * @see VariableDescriptor, Variable, AggregateVariable
	 * @param oldVar the variable being hashed into the idKey & variable lookup.
	 * @param dstHashMap is the hash map that stores the ID->variable.
	 * @throws VariableException thrown if the variable is not valid & does not exist
	 */
	private static void hashByID(Variable oldVar, HashMap<String, Variable> dstHashMap) 
	    throws VariableException
	{
		// Aggregates themselves are never stored, only their non-aggregate members at any depth.
		// An array is stored as one entry. A later variable with an ID already present replaces
		// the earlier entry.
		if (oldVar instanceof AggregateVariable)
		{
			// Descend into aggregate memberships, looking for
			// specific or aggregate members.
			AggregateVariable av = (AggregateVariable)oldVar;
			
			for (Variable memberVariable : av.getMemberList())
			{
				hashByID(memberVariable, dstHashMap);
			}
		}
		else
		{
			dstHashMap.put(oldVar.getID(), oldVar);
		}
	}


	/**
	 * Correction method that works with any <b>request</b> variable descriptor.
	 * 
	 * @param oldVd the old variable descriptor needing correction
	 * @return <b>corrected</b> variable descriptor, the unchanged descriptor if its ID is not known,
	 *         or null if the descriptor needs to be "deleted".
	 * @throws DtModelException from get ID / lookup / hash operations
	 * @throws ResultException from variable descriptor handling operations
	 * @throws VariableException from variable handling operations
	 * 
	 * @see VariableDescriptor
	 * @see RequestVariableDescriptor
	 * @see GenericVariableDescriptor
	 */
	protected VariableDescriptor correct(RequestVariableDescriptor oldVd) 
	    throws DtModelException, ResultException, VariableException
	{
		String newVdId = oldVd.getId();
		
		// Returning the same instance makes correct(List) count this descriptor as unchanged. A
		// descriptor whose ID is found is always rebuilt as a new object, so it counts as changed
		// even when nothing differs.
		if (!idToVarMap.containsKey(newVdId))
			return oldVd;
		
		// Map values must be DtVariable instances; any other Variable type fails this cast with a
		// ClassCastException.
		DtVariable newVar = (DtVariable) idToVarMap.get(newVdId);

		// A variable without a parent component is dropped.
		if (newVar.getParentComponent() == null)
		{
			// A null result removes the descriptor from the list built by correct(List).
			return null;
		}
		
		int newVarMode = newVar.getMode();
				
		// Outside a Subflow, variables of mode 4 are dropped.
		if ((!this.isSubflow) && (4 == newVarMode))
			return null;

		// Modes 1 and 2 of the variable override the descriptor's mode.
		int newDescriptorMode = oldVd.getMode();
		
		// Any other variable mode keeps the descriptor's own mode.
		if ((1 == newVarMode)
			|| (2 == newVarMode))
		{
			newDescriptorMode = newVarMode;
		}

		// Return a new var desc, rather than correcting the existing one.
		return new RequestVariableDescriptor(newVar, oldVd.getIndexes(), newDescriptorMode);
	}


	/**
	 * Tests whether a full-name or a "key part" of a variable name matches.
	 * @param variableName from a "generic" variable descriptor
	 * @return whether the name matches
	 * @see #matchFull
	 */
	protected boolean testMatch(String variableName) 
	{
		// A singleton uses exact equality; otherwise this is a prefix test against a name ending
		// in '.' or '['.
		if (this.matchFull)
			return variableName.equals(matchString);
		else
			return variableName.startsWith(matchString);
	}


	/**
	 * Performs the required name fix - either 
	 * 		<li>Using a full replacement for the whole name,
	 * 		<li>Using a replacement of a "membership key section".
	 * @return the corrected variable name
	 * @param oldVariableName the matched variable name
	 * @see #matchFull
	 */
	protected String fixMatch(String oldVariableName) 
	{
		// Only the matched prefix is swapped and the rest is kept. With matchString "A.B." and
		// replaceString "A.C.", "A.B.x[2]" becomes "A.C.x[2]". This assumes testMatch returned
		// true and replaceString is non-null.
		if (this.matchFull)
			return this.replaceString;
		else
			return replaceString + oldVariableName.substring(this.matchString.length());
	}

    
	/**
	 * Correction method that works on a generic variable descriptor, mapping the name via the 
	 * state set by the constructor (which either flags a delete, or maps part of or a full
	 * variable name).
	 * @return a new, <b>corrected</b> descriptor, the unchanged descriptor, or null if the
	 * descriptor needs to be "deleted".
	 * @param oldVd the old variable descriptor to be corrected.
	 * @throws ResultException thrown if anything is wrong with the variable descriptor
	 * @see VariableDescriptor,GenericVariableDescriptor.
	 */
	protected VariableDescriptor correct(GenericVariableDescriptor oldVd) 
	    throws ResultException
	{
		// Without a deletion or a replacement name there is nothing to apply.
		if (! (this.deleted || this.replaceString != null))
			return oldVd;
		
		String oldVariableName = oldVd.getName();

		if (this.testMatch(oldVariableName))
		{
			return this.deleted ? 
		           null :
		           new GenericVariableDescriptor(
	    				this.fixMatch(oldVariableName), 
	    				oldVd.getMode(), 
	    				oldVd.getType(), 
	    				oldVd.getIndexes());
		}
		else
		{
		    // No match, no change
			return oldVd;
		}
	}
	

	/**
	 * Corrects a list of variable descriptors, given the state of this Corrector.
	 * 
	 * <li>Corrected descriptors replace the old ones.
	 * <li>Deleted descriptors are left out.
	 * <li>If nothing changed, the given list itself is returned.
	 * 
	 * @param descriptors list of old descriptors to be corrected
	 * @return the corrected descriptor list.
	 * @throws DtModelException from get ID /lookup/hash operations
	 * @throws ResultException thrown if anything is wrong with the variable descriptor
	 * @throws VariableException	thrown if anything is wrong with the variable
	 */
	public List<? extends VariableDescriptor> correct (List<? extends VariableDescriptor> descriptors) 
	    throws DtModelException, ResultException, VariableException
	{
		ArrayList<VariableDescriptor> ret = new ArrayList<>(descriptors.size());

		// The flag is reset per call, so anyCorrectionsMade() reports only the most recent list
		// correction.
		this.anyChanges = false;
	
		for (VariableDescriptor oldVd : descriptors)
		{
			// Descriptors of any other type are kept as they are.
			VariableDescriptor newVd = oldVd;

			if (oldVd instanceof RequestVariableDescriptor)
			{
				newVd = this.correct((RequestVariableDescriptor)oldVd);
			}
			else if (oldVd instanceof GenericVariableDescriptor)
			{
				newVd = this.correct((GenericVariableDescriptor)oldVd);
			}

			if (newVd != null)
			{
				ret.add(newVd);
			}

			// This is an identity comparison. A new object counts as a change even if it is equal,
			// and a dropped descriptor (null) counts as a change too.
			this.anyChanges = this.anyChanges || (oldVd != newVd);
		}
		
		if (this.anyChanges)
		{
			return ret;
		}
		else
		{
			// Just return the original list, which is unmodified.
			ret.clear();
			// The caller gets back its own list instance, so "no change" can be detected by
			// reference equality.
			return descriptors;
		}
	}


	/**
	 * Tests change state / status
	 * @return whether any changes were made
	 */
	public boolean anyCorrectionsMade()
	{
	    return this.anyChanges;
	}
    
    
    /**
     * Correction for a chunk of text (perhaps from a report or a flow version comment)
     * @param oldDocumentation 
     * @return the corrected documentation
     * @throws DtModelException from get ID /lookup/hash operations
     */
    public String correct (String oldDocumentation) 
        throws DtModelException 
    {
        String oldName = null, newName = null;
	    String ret = oldDocumentation;

		// Deleted variables' names are replaced with a "deleted" marker,
		// renamed ones with the new name.
		
		if (this.deleted) 
		{
			// Matching needs a space before the name, so a name at the very start of the text is
			// not replaced.
			String deletedPrefix = ResMgr.getMessage(CLASS, 28279, " [deleted]");
			oldName = " "+this.matchString;
	        newName = deletedPrefix;
		}
		else if (this.replaceString != null) 
	    {
	        // For an aggregate, " A.B." with replacement " A.C." rewrites " A.B.x" to " A.C.x" in
	        // the text.
	        oldName = " "+this.matchString;
	        newName = " "+this.replaceString;
	    }

		// Now process the documentation.
		if ((oldName != null) && (newName != null)) 
		{
		    // Change variable names in the string
		    int ndx;

			// The "full name" case (bare variable) needs a padding as well.
			if (this.matchFull)
            {
			    // The trailing space makes a bare name match only as a whole word, so "x" does not
			    // hit "xy". The space appended to ret lets a name at the very end of the text
			    // still match.
			    oldName += " ";
			    newName += " ";
				ret += " ";
            }

		    int oldLen = oldName.length();
			int newLen = newName.length();
		    
			// Searching resumes after the inserted text, so a new name that contains the old one
			// is not replaced again and the loop ends.
			for (int searchStart = 0; 
					     ((ndx = ret.indexOf(oldName, searchStart)) >= 0);
					     searchStart = ndx + newLen)
		    {
		        ret = ret.substring(0, ndx)+newName+ret.substring(ndx+oldLen);
            }

			// This removes the padding space added to ret above. The text always ends with a space
			// here, either from that padding or from a replacement.
			if (this.matchFull) ret = ret.substring(0, ret.lastIndexOf(' '));
		}
		
		// Return results
		return ret;
	}
    
    
    /**
     * Obtains a handle to the "new (most recent) model manager"
     * @return Model manager for the new model, if defined. Or null.
     */
	public DtModelManager getNewModelManager()
	{
	    return this.newModelMgr;
	}
	
}
