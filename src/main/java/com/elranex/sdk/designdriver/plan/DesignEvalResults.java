package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.MissingContextException;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowResults;

/**
 * An implementation of the SubflowResults interface used to store information
 * about the results of a subflow ran by an implementation of
 * com.elranex.sdk.runtime.Executor
 */
public class DesignEvalResults implements SubflowResults
{
	/** class associated with this file */
    private static final Class CLASS = DesignEvalResults.class;

    /** command code indicating return code when subflows runs to completion */
	public static final int WORK_CC_OK = 10;
	
	/** command code indicating return code when subflows is canceled */
	public static final int WORK_CC_CANCELLED = 20;
	
	/**
	 * Additional user-specified information relating to this subfow. This
	 * String is meaningful to the Executor, not to the fw.
	 */
	private String id;
	
	/**
	 * The command code indicating the return status of the subfllow.
	 */
	private int cc;
	
	/**
	 * The input Context holding all variables that were passed into the model
	 * for execution (must be the same as the input Context that was passed in
	 * to the runSubflow methods).
	 */
	private Context input;
	
	/**
	 * The output Context holding all variables produced from the model
	 * execution.
	 */
	private Context output;
		
	/**
	 * The Run number associated with this subflow.
	 */
	private long runNumber;
	
	/**
	 * Constructs a new DesignEvalResults with the given run number, subflow id,
	 * return code, and input/output contexts.
	 * @param runNumber the run number.
	 * @param id      the subflow id.
	 * @param cc      the return code from the subflow.
	 * @param input   the input context.
	 * @param output  the output context.
	 */
	public DesignEvalResults(long runNumber, String id, int cc,
		Context input, Context output) {
		
		// Every value is stored as given, with no checks. A null context here makes the matching
		// getter throw MissingContextException from the start, just as if discardResultContexts
		// had been called.
		this.id = id;
		this.cc = cc;
		this.input = input;
		this.output = output;
		this.runNumber = runNumber;
	}
	
	/**
	 * Whether the subflow run was successful.
	 * @return true if the subflow run was successful.
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public boolean wasSucessful() throws RtException {
		
		// Only WORK_CC_OK (10) counts as success. WORK_CC_CANCELLED (20), and any other code an
		// evaluation returns, reports false.
		if (cc == WORK_CC_OK) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the subflow return command code.
	 * @return the subflow return command code.
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public int getCc() throws RtException {
		// Returns the raw code, so callers can tell a cancel (20) apart from other failures, which
		// wasSucessful cannot do.
		return cc;
	}
	
	/**
	 * Gets the input <code>Context</code> for the subflow.
	 * @return the input <code>Context</code> for the subflow.
	 * @throws MissingContextException if the context was discarded or not requested
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public Context getInputContext() throws RtException {
		// Null means the context was either never supplied or was dropped by
		// discardResultContexts. Callers cannot tell which of the two happened.
		if (input == null) {
			throw new MissingContextException("Context has already been discarded or was not requested.");
		} else {
			return input;	
		}
	}
	
	/**
	 * Gets the output <code>Context</code> for the subflow.
	 * @return the output <code>Context</code> for the subflow.
	 * @throws MissingContextException if the context was discarded or not requested
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public Context getOutputContext() throws RtException {
		// The output context follows the same rule as the input context. It is null only if it was
		// passed in as null or has been discarded.
		if (output == null) {
			throw new MissingContextException("Context has already been discarded or was not requested.");
		} else {
			return output;	
		}
	}
	
	/**
	 * This method is an optimization facility to give Executors a way to tell
	 * the subflowResults to throw away any contexts it may have allocated.  A
	 * subsequent call to get<Input|Output>Context() will result in a
	 * MissingContextException.
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public void discardResultContexts() throws RtException {
		// Discarding cannot be undone. Both contexts are dropped together, and nothing in this
		// class can set them again. The code, id and run number stay readable afterwards.
		input = null;
		output = null;
	}
	
	/**
	 * Gets the subflow id.
	 * @return the subflow id.
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public String getSubflowId() throws RtException {
		// Returns the id exactly as it was passed to the constructor, which may be null.
		return id;
	}
	
	/**
	 * Gets the subflow Run number.
	 * @return the subflow run number.
	 * @throws RtException for error on retrieval.
	 */
	@Override
	public long getRunNumber() throws RtException {
		// Returns the run number passed to the constructor. In DesignEvaluation this differs from
		// the subflow id: run number 1 goes with id "0".
		return runNumber;
	}
	
}
