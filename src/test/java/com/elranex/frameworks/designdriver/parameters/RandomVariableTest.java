package com.elranex.frameworks.designdriver.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.DistributionException;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.validation.ValidationResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The distribution keeps mean, standard deviation and coefficient of variation of a random
 * variable consistent and validates them.
 */
public class RandomVariableTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	@Test
	void basicParametersStayConsistent() throws Exception
	{
		AbstractDistribution dist = AbstractDistribution.getDistribution(TestPlugins.DISTRIBUTION);
		RandomVariableImpl rv = new RandomVariableImpl("r", null);
		rv.setDistribution(dist);
		rv.setMean(10.0);
		rv.setFixedParameter(RandomVariable.COEFF_VAR);
		rv.setCoeffVariation(0.1);
		assertEquals(1.0, rv.getStdDeviation(), 1e-12);
		// the coefficient is fixed: a new mean scales the standard deviation
		rv.setMean(-20.0);
		assertEquals(2.0, rv.getStdDeviation(), 1e-12);
		assertEquals(-0.1, rv.getCoeffVariation(), 1e-12);
		// the standard deviation is fixed: a new mean changes the coefficient
		rv.setFixedParameter(RandomVariable.STD_DEV);
		rv.setMean(4.0);
		assertEquals(0.5, rv.getCoeffVariation(), 1e-12);
		assertTrue(dist.validateDistributionParameters(rv));

		// a zero mean fixes the standard deviation and makes the coefficient infinite, which
		// validates
		rv.setMean(0.0);
		assertEquals(Double.POSITIVE_INFINITY, rv.getCoeffVariation(), 0.0);
		assertEquals(RandomVariable.STD_DEV, rv.getFixedParameter());
		assertTrue(dist.validateDistributionParameters(rv));
		ValidationResult r = rv.setAttributeValue(RandomVariable.FIXED_PARAM, RandomVariable.COEFF_VAR);
		assertEquals(3, r.getSeverity());
	}

	@Test
	void largeConsistentParametersValidate() throws Exception
	{
		AbstractDistribution dist = AbstractDistribution.getDistribution(TestPlugins.DISTRIBUTION);
		RandomVariableImpl rv = new RandomVariableImpl("r", null);
		rv.setDistribution(dist);
		rv.setFixedParameter(RandomVariable.STD_DEV);
		rv.setMean(3e7);
		rv.setStdDeviation(2.5e6);
		assertTrue(dist.validateDistributionParameters(rv));
	}

	@Test
	void invalidValuesAreRefused() throws Exception
	{
		AbstractDistribution dist = AbstractDistribution.getDistribution(TestPlugins.DISTRIBUTION);
		RandomVariableImpl rv = new RandomVariableImpl("r", null);
		rv.setDistribution(dist);
		rv.setMean(5.0);
		assertThrows(DesignParameterException.class, () -> rv.setStdDeviation(-1.0));
		assertEquals(1.0, rv.getStdDeviation(), 1e-12);
		// inconsistent values written behind the plan's back are found
		rv.getAttribute(RandomVariable.STD_DEV).setValue(3.0);
		assertThrows(DistributionException.class, () -> dist.validateDistributionParameters(rv));
		// samples follow the distribution, truncated where asked
		rv.setStdDeviation(1.0);
		rv.setTruncation(RandomVariable.UPPER_TRUNCATION, 5.0);
		double[] x = rv.sample(new double[] {0.0, 0.5, 0.999});
		assertEquals(5.0 - Math.sqrt(3.0), x[0], 1e-12);
		assertTrue(x[2] <= 5.0 && x[2] > 4.99, "truncated sample " + x[2]);
		assertThrows(DesignParameterException.class, () -> rv.setTruncation(RandomVariable.LOWER_TRUNCATION, 6.0));
	}
}
