package com.elranex.sdk.validation;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * <p>
 * Class encapsulating the results of a validation check performed using the
 * <code>Validatable</code> interface.
 * </p>
 * 
 * @see com.elranex.sdk.validation.Validatable
 */
public class ValidationResult implements Comparable
{
	/**
	 * Owner class for the ResMgr message keys and the IString built in getMessage.
	 */
	private static final transient Class CLASS = ValidationResult.class;

	/**
	 * Scale used by getSeverityString: 0 none, 1 info, 2 warning, 3 error, 4 system error. A
	 * result starts at 0.
	 */
	private int           severity      = 0;
	private IString       message       = null;
	/**
	 * Set only through the String overloads. A result can hold this, the IString, both or neither.
	 */
	private String        stringMessage = null;
	private DtModelElement modelElement  = null;
	private Fixable       fixit         = null;
	private Object        markerInfo    = null;	// An opaque object that is meaningful only to the Validatable.
	
	public ValidationResult()
	{
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, IString message)
	{
		initialize(severity, modelElement, message, null, null);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, String message)
	{
		initialize(severity, modelElement, message, null, null);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, IString message, Fixable fixit)
	{
		initialize(severity, modelElement, message, fixit, null);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, String message, Fixable fixit)
	{
		initialize(severity, modelElement, message, fixit, null);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, IString message, Object markerInfo)
	{
		initialize(severity, modelElement, message, null, markerInfo);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, String message, Object markerInfo)
	{
		initialize(severity, modelElement, message, null, markerInfo);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, IString message, Fixable fixit, Object markerInfo)
	{
		initialize(severity, modelElement, message, fixit, markerInfo);
	}
	
	public ValidationResult(int severity, DtModelElement modelElement, String message, Fixable fixit, Object markerInfo)
	{
		initialize(severity, modelElement, message, fixit, markerInfo);
	}
	
	private void initialize(int severity, DtModelElement modelElement, IString message, Fixable fixit, Object markerInfo)
	{
		setSeverity(severity);
		setModelElement(modelElement);
		setMessage(message);
		setFixit(fixit);
		setMarkerInfo(markerInfo);
	}
	
	/**
	 * Same order as the IString overload. Only the message setter differs, so a constructor fills
	 * just one of the two message fields.
	 */
	private void initialize(int severity, DtModelElement modelElement, String message, Fixable fixit, Object markerInfo)
	{
		setSeverity(severity);
		setModelElement(modelElement);
		setMessage(message);
		setFixit(fixit);
		setMarkerInfo(markerInfo);
	}
	
	public int getSeverity()
	{
		return severity;
	}
	
	public String getSeverityString()
	{
		return getSeverityString(severity);
	}
	
	/**
	 * Values outside 0 to 4 give the same empty string as 0.
	 */
	public static String getSeverityString(int severity)
	{
		// 0 = none, 1 = info, 2 = warning, 3 = error, 4 = system error
		switch (severity) {
			case 0:
				return "";
				
			case 1:
				return ResMgr.getMessage(CLASS, 35163, "Info");
				
			case 2:
				return ResMgr.getMessage(CLASS, 6812, "Warning");
				
			case 3:
				return ResMgr.getMessage(CLASS, 34245, "Error");
				
			case 4:
				return ResMgr.getMessage(CLASS, 6810, "System Error");
				
			default:
				return "";
		}
	}
	
	public IString getMessage()
	{
		// A plain-string message is wrapped on demand with the "{0}" pattern, giving a new IString
		// on each call. Returns null when neither message form is set.
		if (message == null && stringMessage != null)
			return new IString(CLASS, 73104, "{0}", stringMessage);
		else
			return message;
	}
	
	/**
	 * Gets the error/warning message as regular string.
	 */
	public String getStringMsg()
	{
		// The plain string wins over the IString when both are set.
		if (stringMessage != null)
			return stringMessage;
		if (message == null)
			return "";
		return message.toString();
	}
	
	/**
	 * Get the <code>Fixable</code> object or null if none.
	 */
	public Fixable getFixit()
	{
		return fixit;
	}
	
	/**
	 * Gets marker information.
	 * 
	 * @return an object that is completd opaque to the UI. This object is used to maintain references (using IDs
	 *         presumably) between the model and validation messages. During the life of a Validatable class, only
	 *         the model and the Validatable itself understand what this object means. It assists in storing and
	 *         recreating validation results since this reference information can be persisted between sessions. The
	 *         SDK is completely silent on what this information means and how to use it. It is expected that the
	 *         model implementing the Validatable knows how to interpret this object.
	 */
	public Object getMarkerInfo()
	{
		return markerInfo;
	}
	
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}
	
	public void setMessage(IString message)
	{
		this.message = message;
	}
	
	public void setMessage(String message)
	{
		this.stringMessage = message;
	}
	
	public void setFixit(Fixable fixit)
	{
		this.fixit = fixit;
	}
	
	public void setMarkerInfo(Object markerInfo)
	{
		this.markerInfo = markerInfo;
	}
	
	/* ******************************************************************************
	 * Implementation of java.lang.Comparable interface
	 * ****************************************************************************** */

	/**
	 * Implementation of Comparable interface to allow sorting of validation
	 * messages by severity with highest severity first.
	 */
	public int compareTo(Object anObj)
	{
		// Null and foreign objects compare as equal instead of throwing.
		if (anObj == null || !(anObj instanceof ValidationResult))
			return 0;
		// The operands are reversed so sorting puts the highest severity first. For example,
		// this=1 and other=3 gives 3-1=2, so this sorts after the error.
		return ((ValidationResult) anObj).getSeverity() - severity;
	}

	public DtModelElement getModelElement()
	{
		return modelElement;
	}

	public void setModelElement(DtModelElement modelElement)
	{
		this.modelElement = modelElement;
	}
	
	public String toString()
	{
		return "Severity: " + severity + "Element: " + modelElement + "    Message: " + getStringMsg();
	}
}
