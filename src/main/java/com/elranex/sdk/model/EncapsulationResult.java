package com.elranex.sdk.model;

/**
 * Result of an encapsulation, exposing the control flow that received moved elements.
 */
public interface EncapsulationResult {
	
	/**
	 * Gets the control flow containing non-flow elements moved during encapsulation.
	 * @return the control flow.
	 */
	DtControlFlow getControlFlow();

}
