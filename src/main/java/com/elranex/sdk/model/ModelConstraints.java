package com.elranex.sdk.model;

/**
 * Constants for storing modeling constraints (used for checking).
 */
public final class ModelConstraints {
    /**
     * Maximum length for a model element id. It uses the same 130 limit as the names below.
     */
    public static final int MODEL_ELEMENT_ID_MAX_LEN = 130;
	/**
	 * Defines the max length for a model name
	 */
	public static final int MODEL_NAME_MAX_LEN = 130;

	/**
	 * Defines the max length for a component name
	 */
	public static final int COMPONENT_NAME_MAX_LEN = 130;

	/**
	 * Defines the max length for a variable name
	 */
	public static final int VARIABLE_NAME_MAX_LEN = 130;
}
