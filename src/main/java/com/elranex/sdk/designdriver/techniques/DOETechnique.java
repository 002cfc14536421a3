package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;

import java.util.ArrayList;

/**
 * DOETechnique interface is the interface that must be implemented by plugins
 * developed for use with design drivers that perform design of experiments studies.
 * It defines methods that must be implemented to specify design matrices for DOE
 * analysis. These design matrices can then be used by the design driver to perform
 * analysis.
 * <p>
 * The DOE technique interface extends the DesignTechnique interface, and therefore
 * the Plugin interface.
 * <p>
 * DOETechnique plugins implement the following methods to produce the design matrices:
 * <pre>
 * generateDesignMatrixTemplate       // generate a design matrix level index template
 * generateDesignMatrix               // generate an actual design matrix
 * stopMatrixGeneration               // set the stopping flag to indicate that design matrix generation should halt
 * </pre>
 * <p>
 * The following methods must be implemented in order to define the column attributes
 * for the design matrix model object:
 * <pre>
 * getFactorAttributes                // get the attributes associated with the design matrix factor columns
 * getFactorAttributeNames            // get the names of the attributes associated with the design matrix factor columns
 * updateFactorAttributes             // update the names and compute the factor levels
 * getNumberOfExperiments             // determines the total number of rows in the design matrix
 * getFactorAttributeDefaultValue     // gets the default value for a specified factor column
 * </pre>
 *
 * @see		DesignTechnique
 */
public interface DOETechnique extends DesignTechnique
{
    /**
     * Type name for types of design techniques that use Attributes, Options, and Design
     * Parameters.
     */
    public final static String TYPE_NAME            = "DOE Technique";

	/**
	 * Default plugin for the DOE technique.
	 */
    public final static String DEFAULT_TECHNIQUE_NAME = "com.elranex.plugin.doe.LatinHypercube";

    /**
     * Option key for whether the matrix holds actual values computed by the plugin, the same
     * property generatesValues() reports, rather than representations of values. Like the other
     * option keys, this text must match the option name exactly for lookups to find it.
     */
    public final static String OPTION_GENERATES_VALUES = "Generates Values";

	/**
	 * Specifies whether to generate the design points immediately.
	 */
	public final static String OPTION_AUTO_GENERATE = "Auto-Generate";

	/**
	 * Specifies the number of the begining factor level for the design matrix.
	 */
	public final static String OPTION_LEVELS_START  = "Level Start";

	/**
	 * Specifies the list of level keys.
	 */
	public final static String OPTION_LEVEL_KEYS    = "Level Keys";

	/**
	 * Specifies whether to automatically assign all the factors to experiment columns.
	 */
	public final static String OPTION_AUTO_ASSIGN   = "Auto-Assign Factors";

	/**
	 * Specifies the number of design matrix points.
	 */
	public final static String OPTION_NUM_POINTS = "# Points";

	/**
	 * Specifies whether to read response parameter values instead of running experiments.
	 */
	public final static String OPTION_READ_RESPONSES_FROM_FILE = "read responses from file";
	/**
	 * Specifies the location of file containing response parameter values.
	 */
	public final static String OPTION_RESPONSES_FILE = "responses file";
	/**
	 * Specifies the stored design matrix.
	 */
	public final static String OPTION_STORED_MATRIX   = "Stored Matrix";

	/**
	 * Title for option of DOE technique.
	 */
	public final static String DESIGN_MATRIX_OPTIONS = "Design Matrix Options";

	/**
	 * Title for option of DOE technique.
	 */
	public final static String DESIGN_MATRIX_OPTIONS_TOOLBAR = "Design Matrix Options Toolbar";

	/**
	 * Key for firing off property changed event that will notify the design
	 * matrix editor (if active) to refresh.
	 */
	public final static String PROPERTY_DESIGN_MATRIX_EDITOR_UPDATE_REQUIRED =
		"DesignMatrixEditorUpdateRequired";


	/**
	 * Called when the DOE Technique is loaded.
	 *
	 * @throws TechniqueException
	 */
	@Override
	public void initialize(DtPlugin dt) throws TechniqueException;


	/**
	 * Generate a template (level indices) for the factor combinations in the design matrix.
	 *
	 * @return the integer array representing pointers to the factor levels for each of the
	 * factor columns.
	 * @throws TechniqueException
	 */
	public int[][] generateDesignMatrixTemplate() throws TechniqueException;

	/**
	 * Generate the design matrix. The design matrix is represented as an array of arrays
	 * of strings which correspond to the Factor attribute values combinations for each
	 * experiment in the design matrix.
	 *
	 * @return The values for the current design matrix.
	 */
	public String[][] generateDesignMatrix() throws TechniqueException;

	/**
	 * Set the stop matrix generation flag to stop generating the matrix entries. The DOE
	 * technique object should maintain a flag that can be set to halt the execution of
	 * the DOE generation process.
	 */
	public void stopMatrixGeneration();

	/**
	 * Gets the Factor Attributes associated with the DOE Technique. The Attributes
	 * represent the list of factor types for the selected DOE technique.
	 *
	 * @return The attributes representing the design factors.
	 * @throws TechniqueException
	 */
	public ArrayList getFactorAttributes() throws TechniqueException;

	/**
	 * Gets the Factor Attributes associated with the DOE Technique. The Attributes
	 * represent the list of factor types for the selected DOE technique.
	 *
	 * @return The attributes representing the design factors.
	 * @throws TechniqueException
	 */
	public ArrayList getFactorAttributes(boolean builtin) throws TechniqueException;

	/**
	 * Gets the list of names of Factor Attributes associated with the DOE Technique.
	 *
	 * @return The attributes representing the design factor names.
	 */
	public ArrayList getFactorAttributeNames();

	/**
	 * Returns the technique's factors as an untyped list. Unlike getFactorAttributes, it declares
	 * no checked exception, so implementations must report failures some other way.
	 */
	public ArrayList getFactors();

	/**
	 * Updates the Factor Attributes for the given attribute name and factor.
	 *
	 * @param name the Factor attribute's name value which is modified.
	 * @param d the model's factor attribute object value.
	 * @throws DesignDriverException
	 */
	public void updateFactorAttributes(String name, Factor d) throws DesignDriverException;

	/**
	 * Determines the total number of rows in the design matrix.
	 * @throws TechniqueException
	 */
	public int getNumberOfExperiments() throws TechniqueException;

	/**
	 * Gets the default value for a specific attribute.
	 */
	public Value getFactorAttributeDefaultValue(String name) throws TechniqueException;

	/**
	 * Validates a factor attribute value.
	 */
	public ValidationResult validateFactorAttributeValue(String name,
		String value, Factor factor);

	/**
	 * Gets the factor level start. This determines which numbers are used
	 * for the factor levels.
	 */
	public int getFactorLevelStart();

	/**
	 * Returns the keys for the factor levels. This array determines what keys
	 * are used in the factor levels.
	 */
	public int[] getFactorLevelKeys();

	/**
	 * Tells whether this DOE Technique Plugin generates an actual value - a value
	 * computed in the Technique Plugin rather than a representation of the value.
	 */
	public boolean generatesValues();

	/**
	 * Tells whether to assign the factors to columns automatically.
	 */
	public boolean autoAssignFactors();

	/**
	 * Tells whether to generate the design matrix immediately after the
	 * factors have been assigned to columns.
	 */
	public boolean autoGenerate();

	/**
	 * Returns an array that tells which experiment column contains each factor. The
	 * index of the array is the factor number.
	 *
	 * @throws DesignDriverException
	 */
	public int[] getFactorAssignments() throws DesignDriverException;

	/**
	 * Gets the stored design matrix. The first index is the run number.
	 * The second index is the column number. If the column is blank, the
	 * value is NA. If the matrix is not stored, this method returns null.
	 */
	public String[][] getStoredMatrix();

	/**
	 * Gets the stored design matrix template. The first index is the run number.
	 * The second index is the column number. If the column is blank or contains
	 * a response, the value is -1. If the matrix is not stored, this method returns
	 * null.
	 */
	public int[][] getStoredMatrixTemplate();

	/**
	 * Stores a design matrix. The matrix is stored so that it cannot be modified,
	 * but can be viewed and saved.
	 * @param matrix The matrix to be stored. The first index is the run number. The
	 * second index is the column number. If the column is blank, the value should be
	 * NA.
	 */
	public void storeMatrix(String[][] matrix) throws TechniqueException;

	/**
	 * Stores a design matrix template. The matrix is stored so that it cannot be modified,
	 * but can be viewed and saved.
	 * @param matrixTemplate The matrix template to be stored. The first index is the run
	 * number. The second index is the column number. If the column is blank or contains a
	 * response, the value should be -1.
	 */
	public void storeMatrixTemplate(int[][] matrixTemplate) throws TechniqueException;

	/**
	 * Removes any stored design matrix and related data. Causes getStoredMatrix() and
	 * getStoredMatrixTemplate() to return null.
	 */
	public void clearStoredMatrix();

	/**
	 * Tells whether the DOE technique has a stored matrix. A matrix can be stored even
	 * when no parameters are assigned.
	 */
	public boolean hasStoredMatrix();

	/**
	 * This method updates the DOE problem info object from the technique. It should
	 * update things that change the inputs or outputs, such as the number of
	 * experiments or the list of output parameters. It should not update parameter
	 * modes or attributes, such as the mode of the factor parameters being DOE Factors.
	 * This is updated when the factor list is updated.
	 */
	public void updateProblemInfo(ProblemInfo pi, Factor factor);
}
