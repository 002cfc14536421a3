package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.plan.AbstractPlan;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A list type class for containing a list of <code>ValidationResult</code> objects.
 */
public class ValidationResultList extends ArrayList<ValidationResult>
{
    private static final transient Class CLASS = AbstractPlan.class;
    
	/**
	 * Add a new warning message.
	 */
	public void addWarning(String message)
	{
		// 2 is the warning severity. Results added here carry no model element.
		add(new ValidationResult(2,null,message));
	}
	
	/**
	 * Add a new warning message.
	 */
	public void addWarning(IString message)
	{
		add(new ValidationResult(2,null,message));
	}
	
	/**
	 * Add new error message.
	 */
	public void addError(String message)
	{
		// 3 is the error severity.
		add(new ValidationResult(3,null,message));
	}
	
	/**
	 * Add new error message.
	 */
	public void addError(IString message)
	{
		add(new ValidationResult(3,null,message));
	}
	
	/**
	 * Return a <code>List</code> object containing only the WARNING messages.
	 */
	public List<ValidationResult> getWarnings()
	{
		return getValidationResults(2);
	}
	
	/**
	 * Return a <code>List</code> object containing only the ERROR messages.
	 */
	public List<ValidationResult> getErrors()
	{
		return getValidationResults(3);
	}
	
	/**
	 * Return the String list of warning messages.
	 */
	public String[] getWarningMessages()
	{
		return getMessages(2);
	}
	
	/**
	 * Return the String list of error messages.
	 */
	public String[] getErrorMessages()
	{
		return getMessages(3);
	}
	
    /**
     * Only severities 3 and 2 are printed, so info and system-error results are left out. An empty
     * list gives "".
     */
    public String toString()
    {
		StringBuffer str = new StringBuffer();
		
		// Print all the errors followed by all the warnings
		String[] msgs = getMessages(3);
		if (msgs.length > 0) {
			str.append(ResMgr.getMessage(CLASS, 95520, "Errors:"));
			for (int i = 0; i < msgs.length; i++)
				str.append("\n\t" + msgs[i]);
		}
		
		String[] warningMsgs = getMessages(2);
		if (warningMsgs.length > 0) {
			// The separating newline goes in only when an error block came first.
			if (msgs.length > 0)
				str.append("\n");
			str.append(ResMgr.getMessage(CLASS, 67730, "Warnings:"));
			for (int i = 0; i < warningMsgs.length; i++)
				str.append("\n\t" + warningMsgs[i]);
		}
		
		return str.toString();
    }
	
	/**
	 * Gets a list of validation results filtered by severity.
	 * 
	 * @param severity one of the SEVERITY_* values in the Validatable interface such as SEVERITY_INFO.
	 * @return a List of matching validation results.
	 */
	public List<ValidationResult> getValidationResults(int severity)
	{
		List<ValidationResult> results = new ArrayList<ValidationResult>();
		for (ValidationResult result : this) {
			if (result.getSeverity() == severity)
				results.add(result);
		}
		// A new list each call, so changes to it do not touch this list.
		return results;	// This list can be empty.
	}
	
	/**
	 * Gets a list of validation string messages filtered by severity.
	 * 
	 * @param severity one of the SEVERITY_* values in the Validatable interface such as SEVERITY_INFO.
	 *        Specify a value of -1 for all messages disregarding their severity. 
	 * @return a array of Strings of matching validation results.
	 */
	public String[] getMessages(int severity)
	{
		List<String> msgs = new ArrayList<String>();
		for (ValidationResult result : this) {
			// -1 turns the filter off, so every severity passes.
			if (severity != -1 && result.getSeverity() != severity)
				continue;
			// getStringMsg returns the plain string when present, otherwise the IString text.
			msgs.add(result.getStringMsg());
		}
		
    	String[] arr = new String[msgs.size()];
    	msgs.toArray(arr);
    	return arr;
	}	
}
