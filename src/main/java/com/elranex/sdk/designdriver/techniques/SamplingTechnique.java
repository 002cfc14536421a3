package com.elranex.sdk.designdriver.techniques;

import com.elranex.sdk.designdriver.exceptions.TechniqueException;

/**
 * Technique that produces sample points. getSamplePoints returns numSamples rows of numDimensions
 * values each; for example, 10 samples of 3 parameters give a 10 by 3 array.
 */
public interface SamplingTechnique extends DesignTechnique
{
    /**
     * Type name for types of design techniques that use Attributes, Options, and Design
     * Parameters.
     */
    public final static String TYPE_NAME                    = "Sampling Technique";

	/**
	 * The default plugin to associate with a design driver.
	 */
	public final static String DEFAULT_TECHNIQUE_NAME       = "com.elranex.plugin.sampling.Random";
    
    /**
     * Use to specify the number of simulations in a plan
     */
	public final static String NUMBER_OF_SIMULATIONS = "Number of Simulations";

	/**
	 * Use to specify if a plan uses a fixed seed.
	 */
	public final static String FIXED_SEED = "Fixed Seed";

	/**
	 * Use to specify the fixed seed (integer value) to use if the fixed seed
	 * option is selected.
	 */
	public final static String RANDOM_SEED = "Random Seed";

    /**
     * Returns a set of numSamples sample points, each with numDimensions
     * coordinates.
	 *
	 * @param numSamples number of samples to generate.
	 * @param numDimensions number of dimensions (i.e. parameters) to sample.
	 *
	 * @return an array of double arrays where the first index is the number of
	 * samples generated (numSamples) and the second index is the number of
	 * dimensions (numDimensions).
     */
    public double[][] getSamplePoints(int numSamples, int numDimensions) throws TechniqueException;
}
