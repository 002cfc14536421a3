package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A Factor is a type of DesignParameter that contains the set of attributes that apply to a factor. These attributes
 * include such things as Levels, Values, Relation and Active.
 *
 *
 *
 * @see DesignParameter
 */
public interface Factor
	extends DesignParameter
{

	/**
	 * Sets the technique This is only an interface to initialize this factor. When later on the
	 * user selects another technique the factor will update the changed information or erase it.
	 *
	 * @param techniqueObj techniqueObj
	 * @throws DesignParameterException Exception
	 */
	public void setTechnique( DOETechnique techniqueObj ) throws DesignParameterException;


	/**
	 * Returns the technique of this Factor.
	 *
	 * @return DOETechnique DOETechnique
	 */
	public DOETechnique getTechnique();


	/**
	 * Gets the new values of the default string from algorithm info and returns them.
	 *
	 * @return Returns the levels.
	 */
	public String getLevels() throws DesignParameterException;


	/**
	 * Gets the values of the default String from algorithm info store as a String Array.
	 *
	 * @return Levels
	 * @throws DesignParameterException Exception
	 */
	public String[] getLevelsArray() throws DesignParameterException;


	/**
	 * input List should contain numerical values sorted for it to be parsed correctly
	 * @param newLevelsList The levels to set.
	 */
	public void setLevels( String[] newLevelsList ) throws DesignParameterException;


	/**
	 * Gets the new values of the default string from algorithm info and returns them.
	 *
	 * @return String string representing the values of factor
	 * @throws DesignParameterException Exception
	 */
	public String getValues() throws DesignParameterException;


	/**
	 * Gets the values of the default String from algorithm info store as a String Array.
	 *
	 * @return Levels
	 * @throws DesignParameterException Exception
	 */
	public String[] getValuesArray() throws DesignParameterException;


	/**
	 * the number of levels string for the algorithmInfo.
	 * @return int the number of levels specified in the technique.
	 */
	public int getNumberOfLevels() throws DesignParameterException;


	/**
	 * Class used to look up localized messages
	 */
	public final static Class INTERFACECLASS = Factor.class;

	/** Category string */
	public static final String FACTOR = "Factor";
	/**
	 * These lookups run once, at interface initialization. INTERFACECLASS must stay declared above
	 * them.
	 */
	public static final String FACTOR_LABEL = ResMgr.getMessage( INTERFACECLASS, 14180, "Factor" );
	public static final String FACTORS_LABEL = ResMgr.getMessage( INTERFACECLASS, 42042, "Factors" );

	/** Baseline attribute name */
	public static final String ATTRIBUTE_BASELINE = "Baseline";

	/** the Levels string to be put into the table. */
	public static final String ATTRIBUTE_LEVELS = "Levels";
	/**
	 * ATTRIBUTE_LEVELS is the attribute name. This label is display text and cannot be used in its
	 * place.
	 */
	public static final String ATTRIBUTE_LEVELS_LAB = ResMgr.getMessage( INTERFACECLASS, 94432, "Levels" );

	/** the Values string to be put into the table. */
	public static final String ATTRIBUTE_VALUES = "Values";
	public static final String ATTRIBUTE_VALUES_LAB = ResMgr.getMessage( INTERFACECLASS, 91622, "Values" );

	/** the Number of Levels string to be put into the table. */
	public static final String ATTRIBUTE_NUM_LEVELS = "# Levels";

	/** the number of points attribute string */
	public static final String ATTRIBUTE_NUM_POINTS = "# Points";

	/**
	 * These attribute names have no label counterpart and are shown as given.
	 */
	public static final String ATTRIBUTE_LOWER = "Lower";
	public static final String ATTRIBUTE_UPPER = "Upper";
	public static final String ATTRIBUTE_RELATION = "Relation";
	/**
	 * Exact text, case included. Note that RELATION_VALUES, "values", differs from
	 * ATTRIBUTE_VALUES, "Values".
	 */
	public static final String RELATION_PERCENT = "%";
	public static final String RELATION_DIFFERENCE = "diff";
	public static final String RELATION_VALUES = "values";

	/**
	 * A space-separated list of two levels, -10 and 10. They are already in ascending order, as
	 * setLevels expects for numeric input.
	 */
	public static final String DEFAULT_LEVELS = "-10 10";
}
