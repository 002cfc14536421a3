package com.elranex.sdk.pse;

import com.elranex.sdk.runtime.Context;

import java.io.Serializable;

/**
 * Contains the results of a component invocation.
 * 
 * @see WorkRequest
 * @see PSE#getWorkResults
 */
public class WorkResults implements Serializable {
	static final long serialVersionUID = 1;
	private String	workItemId;
	private String	compPath;
	private int 	cc;
	private Context context;

	/**
	 * The context is stored whatever the cc is, but getContext only returns it when cc is 10. Note
	 * the parameter order: id, path, cc, context.
	 */
	public WorkResults(String wid, String path, int acc, Context ct) {
		workItemId 	= wid;
		cc 			= acc;
		context 	= ct;
		compPath 	= path;
	}	
	
	/**
	 * Get the condition code from WorkRequest.WORK_... commands.
	 * @return int Condition code.
	 */
	public int getCc() {
		return cc;
	}

	/**
	 * Get the Work Request Id.
	 * @return String The work request Id.
	 */
	public String getWorkItemId() {
		return workItemId;
	}

	/**
	 * Get the full path of the component.
	 * @return String The component path.
	 */
	public String getCompPath() {
		return compPath;
	}
	
	/**
	 * Get the Fiper Context.
	 * @return Context The Fiper Context of the component invoked.
	 */
	public Context getContext() throws IllegalStateException {
		// the context is only available for condition code 10
		if (cc != 10)
			throw new IllegalStateException("Context not available for this workitem.");
			
		return context;
	}
}
