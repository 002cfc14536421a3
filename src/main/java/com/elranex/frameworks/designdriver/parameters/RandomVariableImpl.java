/*
 * Holds a random variable's basic statistics (mean, standard deviation, coefficient of variation
 * and which of the last two is held fixed), the parameters of its chosen distribution and optional
 * lower and upper truncations, all as attributes, and samples values from it. attributeChanged
 * passes a change of a basic or distribution attribute to updateFromDistribution. That method lets
 * the distribution, or updateBasicWithoutDistribution when there is none, rewrite the others; the
 * updating flag keeps those rewrites from starting nested updates, and a snapshot from saveValues
 * is put back when the distribution refuses. Only the distribution's name is persisted: the object
 * is transient, and getDistribution looks it up again on first use after a restore. Truncations
 * are checked against the distribution's end points and against each other before they are set,
 * and sample squeezes the uniforms into the probability range between them before mapping and then
 * clamps the results.
 */
package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.distributions.Distribution;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.DistributionException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A random variable of a Monte Carlo, reliability, six sigma or SDI study. It carries the basic
 * distribution parameters (Mean, Standard Deviation, Coefficient of Variation and the Fixed
 * Parameter), the parameters of its distribution and optional truncations. The distribution keeps
 * the basic parameters consistent: whenever one of them or a distribution parameter changes, the
 * distribution recomputes the others.
 */
public class RandomVariableImpl extends DesignParameterImpl implements RandomVariable
{
	/**
	 * Owner class handed to every IString message built in this class.
	 */
	private static final transient Class CLASS = RandomVariableImpl.class;

	/** stored member with the distribution name */
	public static final String DISTRIBUTION = "Distribution";

	/**
	 * Transient, so a restored or deserialized variable starts with null here; getDistribution
	 * rebuilds it from distributionName, which is why methods that read this field call
	 * getDistribution() first.
	 */
	private transient AbstractDistribution distribution;
	/**
	 * Kept beside the object so the choice survives storing: storeExtra writes it, a null name as
	 * an empty string, and restoreExtra puts a non-empty one back.
	 */
	private String distributionName;

	/** true while the distribution rewrites the parameters, so those writes are not fed back */
	private transient boolean updating = false;

	public RandomVariableImpl(VariableReference ref) throws DesignParameterException
	{
		// addBasicAttributes runs after the superclass constructor because it reads the
		// parameter's value through the inherited getValueObj.
		super(ref);
		addBasicAttributes();
	}

	public RandomVariableImpl(String name, String type) throws DesignParameterException
	{
		super(name, type);
		addBasicAttributes();
	}

	/**
	 * Mean from the current value of the parameter; standard deviation 10% of the mean, or 1
	 * for a zero mean.
	 */
	private void addBasicAttributes() throws DesignParameterException
	{
		double mean = 0.0;
		Value val = getValueObj();
		// Any failure to read the current value falls back to a mean of 0 instead of failing
		// construction.
		try {
			if (val != null && val.isNumericallyRepresentable()) {
				mean = val.getAsReal();
			}
		} catch (VariableException e) {
			mean = 0.0;
		}
		// NaN or infinity would carry into the derived standard deviation and coefficient, so such
		// values are treated as a zero mean.
		if (Double.isNaN(mean) || Double.isInfinite(mean)) {
			mean = 0.0;
		}
		// Example: a current value of 20 gives mean 20 and standard deviation 2; a value of -20
		// also gives 2 because of the absolute value; a zero mean gives 1.
		double sd = mean != 0.0 ? Math.abs(mean) * 0.1 : 1.0;
		// The coefficient keeps the sign of the mean: 20 gives 2 / 20 = 0.1, -20 gives -0.1; a
		// zero mean cannot be divided by, so the coefficient is positive infinity.
		double cov = mean != 0.0 ? sd / mean : Double.POSITIVE_INFINITY;
		Attribute attr = new AttributeImpl(MEAN, MEAN_LAB, REAL);
		attr.setValue(mean);
		attributes.add(attr);
		attr = new AttributeImpl(STD_DEV, STD_DEV_LAB, REAL);
		attr.setValue(sd);
		attributes.add(attr);
		attr = new AttributeImpl(COEFF_VAR, COEFF_VAR_LAB, REAL);
		attr.setValue(cov);
		attributes.add(attr);
		AttributeImpl fixed = new AttributeImpl(FIXED_PARAM, FIXED_PARAM_LAB, STRING);
		fixed.setAllowedValues(new String[] {STD_DEV, COEFF_VAR});
		// With a nonzero mean the coefficient is held fixed, so a later mean change rescales the
		// standard deviation; with a zero mean the coefficient is infinite and cannot be kept, so
		// the standard deviation is held instead.
		fixed.setValue(mean != 0.0 ? COEFF_VAR : STD_DEV);
		attributes.add(fixed);
	}

	public String getCategory()
	{
		return RANDOM_VARIABLE;
	}

	public String getCategoryLabel()
	{
		return RANDOM_VARIABLE_LABEL;
	}

	/**
	 * Truncations may be set without being added first.
	 */
	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		// Both truncations are created as real-valued attributes on demand; any other name is left
		// to the superclass.
		if (attrName.equals(LOWER_TRUNCATION)) {
			return new AttributeImpl(LOWER_TRUNCATION, LOWER_TRUNC_LAB, REAL);
		} else if (attrName.equals(UPPER_TRUNCATION)) {
			return new AttributeImpl(UPPER_TRUNCATION, UPPER_TRUNC_LAB, REAL);
		}
		return super.createOptionalAttribute(attrName);
	}

	// ------------------------------------------------------------------ distribution

	public void setDistribution(AbstractDistribution aDistribution) throws DesignParameterException
	{
		// parameters of the previous distribution are dropped, those of the new one added
		ArrayList basic = AbstractDistribution.getBasicDistParamNames();
		// Iterates over a copy because attributes are removed inside the loop; everything that is
		// neither a basic distribution parameter nor a truncation is dropped as belonging to the
		// earlier distribution, so truncations survive a change of distribution.
		for (Iterator it = new ArrayList(attributes).iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			String attrName = attr.getName();
			if (!basic.contains(attrName) && !attrName.equals(LOWER_TRUNCATION)
				&& !attrName.equals(UPPER_TRUNCATION)) {
				attributes.remove(attr);
			}
		}
		// A null distribution clears both the object and its stored name and returns without
		// recomputing anything, so the basic parameters keep their values.
		distribution = aDistribution;
		distributionName = aDistribution == null ? null : aDistribution.getName();
		if (aDistribution == null) {
			return;
		}
		for (Iterator it = aDistribution.getDistributionParameters().iterator(); it.hasNext();) {
			Variable param = (Variable) it.next();
			// Basic parameters already exist as attributes and an attribute of the same name is
			// kept as it is; non-scalar parameters are skipped because the attribute wraps a
			// scalar variable.
			if (basic.contains(param.getName()) || findAttribute(param.getName()) != null
				|| !(param instanceof ScalarVariable)) {
				continue;
			}
			try {
				// Each new attribute wraps a clone of the distribution's parameter variable rather
				// than the variable the distribution returned.
				attributes.add(new AttributeImpl((ScalarVariable) param.clone()));
			} catch (CloneNotSupportedException e) {
				throw new DesignParameterException(e);
			}
		}
		// the new distribution derives its own parameters from the basic ones
		updateFromDistribution(MEAN);
	}

	public void setDistribution(String distType) throws DesignParameterException
	{
		try {
			// Looks the distribution up by type name; a failed lookup throws before
			// setDistribution runs, so the current distribution and its parameters stay untouched,
			// and the error names the type and this variable.
			setDistribution(AbstractDistribution.getDistribution(distType));
		} catch (DistributionException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set distribution {0} for \"{1}\"", distType, getName()));
		}
	}

	public Distribution getDistribution()
	{
		// Rebuilds the transient object from the stored name on first use; a failed lookup returns
		// null but keeps the name, so the next call tries again.
		if (distribution == null && distributionName != null) {
			try {
				distribution = AbstractDistribution.getDistribution(distributionName);
			} catch (DistributionException e) {
				return null;
			}
		}
		return distribution;
	}

	public String getDistributionName()
	{
		return distributionName;
	}

	/**
	 * Lets the distribution recompute the parameters after the named one changed. When it
	 * refuses, the parameters get their earlier values back.
	 */
	private void updateFromDistribution(String paramName) throws DesignParameterException
	{
		// Nested calls made while an update is in progress, such as through attributeChanged,
		// return at once so the distribution's own writes do not start further updates.
		if (updating) {
			return;
		}
		AbstractDistribution dist = (AbstractDistribution) getDistribution();
		// The snapshot is taken before any write so a refused update can be undone.
		ArrayList saved = saveValues();
		// Set before the distribution or the fallback runs and cleared in finally, so the flag
		// never stays set after an exception.
		updating = true;
		try {
			if (dist != null) {
				dist.updateDistributionParameters(paramName, this);
			} else {
				// Without a distribution the basic parameters are kept consistent by the local
				// rules of updateBasicWithoutDistribution.
				updateBasicWithoutDistribution(paramName);
			}
		} catch (DistributionException e) {
			// Puts the snapshot back while updating is still true, then reports the failure with
			// this variable's name.
			restoreValues(saved);
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not update the distribution parameters of \"{0}\"", getName()));
		} finally {
			updating = false;
		}
	}

	/**
	 * The same bookkeeping the distributions do, for a variable that has none yet: a fixed
	 * standard deviation makes a new mean change the coefficient of variation, a fixed
	 * coefficient makes it change the standard deviation; a zero mean fixes the standard
	 * deviation and gives an infinite coefficient.
	 */
	private void updateBasicWithoutDistribution(String paramName) throws DesignParameterException
	{
		// Fallbacks match the starting values of addBasicAttributes: mean 0, standard deviation 1,
		// infinite coefficient.
		double mean = getRealAttribute(MEAN, 0.0);
		double sd = getRealAttribute(STD_DEV, 1.0);
		double cov = getRealAttribute(COEFF_VAR, Double.POSITIVE_INFINITY);
		String fixed = getFixedParameter();
		// A zero mean leaves the standard deviation as it is and forces the fixed parameter to the
		// standard deviation, since no finite coefficient exists.
		if (mean == 0.0) {
			getAttribute(FIXED_PARAM).setValue(STD_DEV);
			getAttribute(COEFF_VAR).setValue(Double.POSITIVE_INFINITY);
			return;
		}
		// Example with mean 20, standard deviation 2, coefficient 0.1: setting the mean to 50 with
		// the coefficient fixed gives a standard deviation of 50 * 0.1 = 5; with the standard
		// deviation fixed it gives a coefficient of 2 / 50 = 0.04; setting the standard deviation
		// to 3 at mean 20 gives 0.15. An infinite coefficient left over from a zero mean is not
		// used, so the standard deviation is kept.
		if (paramName.equals(COEFF_VAR) || (paramName.equals(MEAN) && fixed.equals(COEFF_VAR)
			&& !Double.isInfinite(cov))) {
			// The absolute value keeps the standard deviation non-negative when mean and
			// coefficient have different signs.
			sd = Math.abs(mean * cov);
		} else {
			cov = sd / mean;
		}
		// The coefficient takes the sign of the mean: setting it to 0.2 at mean -20 gives standard
		// deviation 4 and coefficient -0.2.
		if (mean * cov < 0.0) {
			cov = -cov;
		}
		getAttribute(STD_DEV).setValue(sd);
		getAttribute(COEFF_VAR).setValue(cov);
	}

	private ArrayList saveValues()
	{
		// Pairs of attribute and cloned value; a null value is kept as null and skipped on
		// restore, and an attribute whose value cannot be cloned is left out, so it keeps whatever
		// the failed update wrote.
		ArrayList saved = new ArrayList();
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			try {
				Value val = attr.getValueObj();
				saved.add(new Object[] {attr, val == null ? null : val.clone()});
			} catch (CloneNotSupportedException e) {
				// not restorable
			}
		}
		return saved;
	}

	private void restoreValues(ArrayList saved)
	{
		for (Iterator it = saved.iterator(); it.hasNext();) {
			Object[] pair = (Object[]) it.next();
			try {
				// The attribute's current value object is overwritten in place from the snapshot
				// rather than replaced.
				if (pair[1] != null) {
					((Attribute) pair[0]).getValueObj().assignFrom((Value) pair[1]);
				}
			} catch (VariableException e) {
				// keep what is there
			}
		}
	}

	/**
	 * A change to a basic or distribution parameter is passed to the distribution.
	 */
	protected void attributeChanged(Attribute attr) throws DesignParameterException
	{
		String attrName = attr.getName();
		// The fixed parameter only steers the next recomputation and truncations do not change the
		// distribution, so neither starts an update.
		if (attrName.equals(FIXED_PARAM) || attrName.equals(LOWER_TRUNCATION)
			|| attrName.equals(UPPER_TRUNCATION)) {
			return;
		}
		updateFromDistribution(attrName);
	}

	/**
	 * Values are checked by the distribution before they are set.
	 */
	public ValidationResult validateAttribute(String attributeName, String attributeValue)
		throws DesignParameterException
	{
		// Superclass checks come first; a result worse than a warning is returned without asking
		// the distribution.
		ValidationResult result = super.validateAttribute(attributeName, attributeValue);
		if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
			return result;
		}
		try {
			if (attributeName.equals(LOWER_TRUNCATION) || attributeName.equals(UPPER_TRUNCATION)) {
				// A blank truncation passes; a non-number is caught below as a
				// NumberFormatException and reported.
				if (attributeValue != null && attributeValue.trim().length() > 0) {
					validateTruncation(attributeName, Double.parseDouble(attributeValue.trim()));
				}
			} else if (getDistribution() != null) {
				// With a distribution, it alone judges every other attribute; a null value is
				// passed as an empty string.
				getDistribution().validateParameterValue(attributeName,
					attributeValue == null ? "" : attributeValue, this);
			} else if (attributeName.equals(STD_DEV) && attributeValue != null
				&& attributeValue.trim().length() > 0 && Double.parseDouble(attributeValue.trim()) <= 0.0) {
				return new ValidationResult(3, null, new IString(CLASS, -1,
					"{0} cannot be negative or zero;  enter non-zero positive number", attributeName));
			}
		} catch (DistributionException e) {
			// Each failure is returned as a validation result of severity 3 instead of being
			// thrown.
			return new ValidationResult(3, null, e.getMessage());
		} catch (DesignParameterException e) {
			return new ValidationResult(3, null, e.getMessage());
		} catch (NumberFormatException e) {
			return new ValidationResult(3, null, new IString(CLASS, -1,
				"Value \"{0}\" is not a valid {1} value", attributeValue, attributeName));
		}
		// All checks passed: the superclass result, possibly null or a warning, is returned.
		return result;
	}

	// ------------------------------------------------------------------ basic parameters

	public void setMean(double value) throws DesignParameterException
	{
		setBasic(MEAN, value);
	}

	public void setMean(double value, boolean truncate) throws DesignParameterException
	{
		setMean(value);
	}

	public double getMean() throws DesignParameterException
	{
		return getReal(MEAN);
	}

	public void setStdDeviation(double value) throws DesignParameterException
	{
		setBasic(STD_DEV, value);
	}

	public void setStdDeviation(double value, boolean truncate) throws DesignParameterException
	{
		setStdDeviation(value);
	}

	public double getStdDeviation() throws DesignParameterException
	{
		return getReal(STD_DEV);
	}

	public void setCoeffVariation(double coeffVariation) throws DesignParameterException
	{
		setBasic(COEFF_VAR, coeffVariation);
	}

	public void setCoeffVariation(double value, boolean truncate) throws DesignParameterException
	{
		setCoeffVariation(value);
	}

	/**
	 * Returns the coefficient of variation; it is infinite when the mean is zero.
	 */
	public double getCoeffVariation() throws DesignParameterException
	{
		return getReal(COEFF_VAR);
	}

	private void setBasic(String paramName, double value) throws DesignParameterException
	{
		// Every basic setter funnels through here: the value is set by name with setAttributeValue
		// and the returned validation result is handed to FactorImpl.ValidationFailure.check.
		FactorImpl.ValidationFailure.check(setAttributeValue(paramName, value));
	}

	private double getReal(String attrName) throws DesignParameterException
	{
		try {
			// A read failure is rethrown with the attribute and variable names.
			return getAttribute(attrName).getAsReal();
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not read {0} of \"{1}\"", attrName, getName()));
		}
	}

	public void setFixedParameter(String fixedParm) throws DesignParameterException
	{
		FactorImpl.ValidationFailure.check(setAttributeValue(FIXED_PARAM, fixedParm));
	}

	public String getFixedParameter() throws DesignParameterException
	{
		return getStringAttribute(FIXED_PARAM, MEAN);
	}

	// ------------------------------------------------------------------ truncation

	public double getTruncation(String aTruncation) throws DesignParameterException
	{
		Attribute attr = findAttribute(aTruncation);
		double[] ends = getDistributionEndPoints();
		if (attr != null) {
			// A set truncation wins; an absent or NaN one falls back to the end point of the
			// distribution, e.g. lower end 2 for discrete values {2, 5, 3}, minus infinity for a
			// continuous one.
			double val = getRealAttribute(aTruncation, Double.NaN);
			if (!Double.isNaN(val)) {
				return val;
			}
		}
		if (LOWER_TRUNCATION.equals(aTruncation)) {
			return ends[0];
		} else if (UPPER_TRUNCATION.equals(aTruncation)) {
			return ends[1];
		}
		// Any name other than the two truncations is rejected.
		throw new DesignParameterException(new IString(CLASS, -1, "Unknown truncation \"{0}\"", aTruncation));
	}

	public void setTruncation(String aTruncation, double aSetValue) throws DesignParameterException
	{
		// Checked before storing, so an invalid value never reaches the attribute.
		validateTruncation(aTruncation, aSetValue);
		FactorImpl.ValidationFailure.check(setAttributeValue(aTruncation, aSetValue));
	}

	public void validateTruncation(String aTruncation, double aValue) throws DesignParameterException
	{
		if (!LOWER_TRUNCATION.equals(aTruncation) && !UPPER_TRUNCATION.equals(aTruncation)) {
			throw new DesignParameterException(new IString(CLASS, -1, "Unknown truncation \"{0}\"", aTruncation));
		}
		// Called for its side effect: it reloads the transient distribution field read on the next
		// line.
		getDistribution();
		if (distribution != null && !distribution.allowTruncation()) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"Distribution {0} of \"{1}\" cannot be truncated", getDistributionName(), getName()));
		}
		double[] ends = getDistributionEndPoints();
		// The range is inclusive: with discrete values 1 to 6, 6 is accepted and 0 rejected;
		// continuous distributions have infinite ends, so every finite value passes.
		if (aValue < ends[0] || aValue > ends[1]) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"{0} {1} of \"{2}\" lies outside the distribution ({3}, {4})", aTruncation,
				Double.toString(aValue), getName(), Double.toString(ends[0]), Double.toString(ends[1])));
		}
		// The order check is strict and only applies when the other truncation is set: with upper
		// 5, a lower of 5 is rejected and 4.9 accepted.
		if (LOWER_TRUNCATION.equals(aTruncation)) {
			double upper = getRealAttribute(UPPER_TRUNCATION, Double.NaN);
			if (!Double.isNaN(upper) && aValue >= upper) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"Lower Truncation of \"{0}\" must be less than its Upper Truncation", getName()));
			}
		} else {
			double lower = getRealAttribute(LOWER_TRUNCATION, Double.NaN);
			if (!Double.isNaN(lower) && aValue <= lower) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"Upper Truncation of \"{0}\" must be greater than its Lower Truncation", getName()));
			}
		}
	}

	public void removeTruncation(String aTruncation) throws DesignParameterException
	{
		// Removing an absent truncation does nothing.
		if (hasAttribute(aTruncation)) {
			removeAttribute(aTruncation);
		}
	}

	public boolean isTruncated()
	{
		// NaN marks an unset truncation, so one set bound is enough.
		return !Double.isNaN(getRealAttribute(LOWER_TRUNCATION, Double.NaN))
			|| !Double.isNaN(getRealAttribute(UPPER_TRUNCATION, Double.NaN));
	}

	public boolean isTruncated(String aDistributionType)
	{
		// True only when the given type equals the current distribution name and a bound is set.
		return aDistributionType != null && aDistributionType.equals(distributionName) && isTruncated();
	}

	/**
	 * Returns the smallest and largest value of the distribution: those of the discrete values
	 * of a discrete distribution, else minus and plus infinity.
	 */
	public double[] getDistributionEndPoints() throws DesignParameterException
	{
		// Continuous distributions, and a discrete one with no values, keep the infinite ends.
		double[] ends = {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		// Reloads the transient field before it is read.
		getDistribution();
		if (distribution != null && distribution.isDiscreteDistribution()) {
			try {
				double[] values = distribution.getDiscreteValues(this);
				if (values != null && values.length > 0) {
					// Min and max scan: values {3, 1, 4} give {1, 4}.
					ends[0] = ends[1] = values[0];
					for (int i = 1; i < values.length; i++) {
						ends[0] = Math.min(ends[0], values[i]);
						ends[1] = Math.max(ends[1], values[i]);
					}
				}
			} catch (DistributionException e) {
				throw new DesignParameterException(e);
			}
		}
		return ends;
	}

	// ------------------------------------------------------------------ sampling

	/**
	 * Maps uniform numbers in [0, 1) to samples of this variable through its distribution. With a
	 * truncation and a distribution that knows its CDF, the numbers are first squeezed into the
	 * probability range between the truncations.
	 */
	public double[] sample(double[] uniforms) throws DesignParameterException
	{
		AbstractDistribution dist = (AbstractDistribution) getDistribution();
		// Sampling needs a distribution; a variable without one throws.
		if (dist == null) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"Random variable \"{0}\" has no distribution", getName()));
		}
		try {
			// Works on a copy so the caller's uniforms are left unchanged.
			double[] u = uniforms.clone();
			if (isTruncated()) {
				// getTruncation fills an unset side with the distribution end point, so a
				// one-sided truncation has an infinite other end here.
				double lo = getTruncation(LOWER_TRUNCATION);
				double hi = getTruncation(UPPER_TRUNCATION);
				double[] cdf = dist.getCDFValues(this, new double[] {lo, hi});
				// A distribution without CDF values leaves the uniforms as they are; the clamp
				// below then keeps samples inside the bounds.
				if (cdf != null) {
					// Infinite ends use probabilities 0 and 1 instead of CDF values. Example:
					// lower 0, no upper, CDF at 0 of 0.2: uniform 0.5 becomes 0.2 + 0.5 * 0.8 =
					// 0.6.
					double plo = Double.isInfinite(lo) ? 0.0 : cdf[0];
					double phi = Double.isInfinite(hi) ? 1.0 : cdf[1];
					for (int i = 0; i < u.length; i++) {
						u[i] = plo + u[i] * (phi - plo);
					}
				}
			}
			double[] samples = dist.sampleFromDistribution(this, u);
			// Clamps every sample into the truncation range, e.g. 7 with upper 5 becomes 5.
			if (isTruncated()) {
				double lo = getTruncation(LOWER_TRUNCATION);
				double hi = getTruncation(UPPER_TRUNCATION);
				for (int i = 0; i < samples.length; i++) {
					samples[i] = Math.max(lo, Math.min(hi, samples[i]));
				}
			}
			return samples;
		} catch (DistributionException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not sample random variable \"{0}\"", getName()));
		}
	}

	// ------------------------------------------------------------------ store and restore

	protected void storeExtra(DtAggregateVariable record) throws Exception
	{
		record.addMember(stringVar(DISTRIBUTION, distributionName == null ? "" : distributionName));
	}

	protected void restoreExtra(AggregateVariable record) throws Exception
	{
		String dist = readString(record, DISTRIBUTION, "");
		// An empty stored name keeps the current choice; a non-empty one replaces the name and
		// clears the object so getDistribution looks it up again.
		if (dist.length() > 0) {
			distributionName = dist;
			distribution = null;
		}
	}

	public Object clone()
	{
		RandomVariableImpl copy = (RandomVariableImpl) super.clone();
		// A copy made during an update would otherwise inherit the set flag and ignore every later
		// change.
		copy.updating = false;
		return copy;
	}
}
