package com.elranex.sdk.model;

/**
 * ModelSearchCriteria provides the search logic necessary to initiate and complete
 * a search for specific elements.
 */
public interface ModelSearchCriteria
{
	/**
	 * Type named used to specify the Approximation element(s).
	 */
	public static final int ELEMENT_TYPE_APPROXIMATION = 0;
	
	/**
	 * Type named used to specify the ControlFlow element(s).
	 */
	public static final int ELEMENT_TYPE_CONTROLFLOW = 1;
	
	/**
	 * Type named used to specify the DataFlow element(s).
	 */
	public static final int ELEMENT_TYPE_DATAFLOW = 2;
	
	/**
	 * Type named used to specify the Executable element(s).
	 */
	public static final int ELEMENT_TYPE_EXECUTABLE = 3;
	
	/**
	 * Type named used to specify the Variable element(s).
	 */
	public static final int ELEMENT_TYPE_VARIABLE = 4;
	
	/**
	 * Method used to determine if the Approximation searched element is a match.
	 * 
	 * @param approximation the found Approximation element.
	 * @param xPath the location of the Approximation element (within the model).
	 * 
	 * @return <code>true</code> represents that the found element is a match
	 * 		(match is determined by the type of elements being searched for),
	 * 		 otherwise <code>false</code>.
	 */
    public boolean isMatch(DtApproximation approximation, String xPath);

	/**
	 * Method used to determine if the Control Flow searched element is a match.
	 * 
	 * @param element the found Control Flow element.
	 * @param xPath the location of the Control Flow element (within the model).
	 * 
	 * @return <code>true</code> represents that the found element is a match
	 * 		(match is determined by the type of elements being searched for),
	 * 		 otherwise <code>false</code>.
	 */
    public boolean isMatch(DtControlFlow element, String xPath);
    
	/**
	 * Method used to determine if the Data Flow searched element is a match.
	 * 
	 * @param element the found Data Flow element.
	 * @param xPath the location of the Data Flow element (within the model).
	 * 
	 * @return <code>true</code> represents that the found element is a match
	 * 		(match is determined by the type of elements being searched for),
	 * 		 otherwise <code>false</code>.
	 */
    public boolean isMatch(DtDataFlow element, String xPath);

	/**
	 * Method used to determine if the Executable searched element is a match.
	 * 
	 * @param element the found Executable element.
	 * @param xPath the location of the Executable element (within the model).
	 * 
	 * @return <code>true</code> represents that the found element is a match
	 * 		(match is determined by the type of elements being searched for),
	 * 		 otherwise <code>false</code>.
	 */
    public boolean isMatch(DtExecutable element, String xPath);
    
	/**
	 * Method used to determine if the Variable searched element is a match.
	 * 
	 * @param element the found Variable element.
	 * @param subType the location of the subtype of the Variable element.
	 * @param xPath the location of the Variable element (within the model).
	 * 
	 * @return <code>true</code> represents that the found element is a match
	 * 		(match is determined by the type of elements being searched for),
	 * 		 otherwise <code>false</code>.
	 */
    public boolean isMatch(DtVariable element, int[] subType, String xPath);
}
