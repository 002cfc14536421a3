package com.elranex.frameworks.designdriver.utils;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtSubflowFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The standard arithmetic of an optimization: the objective function, the constraint values and
 * the penalty, computed from the output values of a design in the order of the plan's outputs
 * (its objectives followed by its constraints).
 * <p>
 * Standard objective: the sum over the objectives of weight * f / scale, where f is the output
 * value to minimize, its negative to maximize, and the squared distance (value - target) for a
 * target. Standard constraint value: weight * (value - bound) / scale for an upper bound, weight
 * * (bound - value) / scale for a lower bound and weight * (value - target) / scale for a target;
 * a bound is satisfied when its value is not positive, a target when it is within 1e-6 of zero.
 */
public class OptApi
{
	private static final transient Class CLASS = OptApi.class;

	/** constraint types in the constraint map */
	public static final int TARGET = 0;
	public static final int LOWER_BOUND = 1;
	public static final int UPPER_BOUND = 2;

	/** objective directions in the objective map; 0 marks an output that is no objective */
	public static final int NOT_OBJECTIVE = 0;
	public static final int MINIMIZE = 1;
	public static final int MAXIMIZE = 2;
	public static final int TARGET_OBJECTIVE = 3;

	/** how far a constraint value may be on the wrong side of zero and still count as met */
	public static final double TOLERANCE = 1e-6;

	/** penalty defaults when the technique has no penalty options */
	public static final double DEFAULT_PENALTY_BASE = 0.0;
	public static final double DEFAULT_PENALTY_MULTIPLIER = 1000.0;
	public static final double DEFAULT_PENALTY_EXPONENT = 2.0;

	private OptApi()
	{
	}

	/**
	 * Returns the outputs of the plan: its objectives followed by its constraints.
	 */
	public static DesignParameter[] getAllConstraintAndObjectiveParms(OptimizationPlan plan)
	{
		ArrayList list = new ArrayList();
		list.addAll(plan.getObjectives());
		list.addAll(plan.getConstraints());
		return (DesignParameter[]) list.toArray(new DesignParameter[list.size()]);
	}

	/**
	 * Returns one row {constraint, Integer type} for every target (0), lower bound (1) and upper
	 * bound (2) of the plan's constraints, in that order per constraint.
	 */
	public static Object[][] getStdConstraintsMap(OptimizationPlan plan)
	{
		ArrayList rows = new ArrayList();
		for (Iterator it = plan.getConstraints().iterator(); it.hasNext();) {
			DesignParameter con = (DesignParameter) it.next();
			if (isSet(con, OutputConstraint.ATTRIBUTE_TARGET)) {
				rows.add(new Object[] {con, Integer.valueOf(TARGET)});
			}
			if (isSet(con, OutputConstraint.ATTRIBUTE_LOWER_BOUND)) {
				rows.add(new Object[] {con, Integer.valueOf(LOWER_BOUND)});
			}
			if (isSet(con, OutputConstraint.ATTRIBUTE_UPPER_BOUND)) {
				rows.add(new Object[] {con, Integer.valueOf(UPPER_BOUND)});
			}
		}
		return (Object[][]) rows.toArray(new Object[rows.size()][]);
	}

	/**
	 * Returns, for each output, the direction of the objective at that position (1 minimize, 2
	 * maximize, 3 target) or 0 for an output that is not an objective.
	 */
	public static int[] getStdObjectivesMap(OptimizationPlan plan, DesignParameter[] outputs)
	{
		int[] map = new int[outputs.length];
		Collection objectives = plan.getObjectives();
		for (int i = 0; i < outputs.length; i++) {
			if (!objectives.contains(outputs[i])) {
				map[i] = NOT_OBJECTIVE;
				continue;
			}
			String dir = attributeText(outputs[i], Objective.DIRECTION, Objective.MINIMIZE);
			if (dir.equalsIgnoreCase(Objective.MAXIMIZE)) {
				map[i] = MAXIMIZE;
			} else if (dir.equalsIgnoreCase(Objective.TARGET)) {
				map[i] = TARGET_OBJECTIVE;
			} else {
				map[i] = MINIMIZE;
			}
		}
		return map;
	}

	/**
	 * Returns the named attribute of each parameter as a number; an absent, empty or non-numeric
	 * attribute gives the default.
	 */
	public static double[] getParameterAttributeAsDoubleArray(OptimizationPlan plan,
		DesignParameter[] params, String attrName, double dflt)
	{
		double[] values = new double[params.length];
		for (int i = 0; i < params.length; i++) {
			values[i] = attributeReal(params[i], attrName, dflt);
		}
		return values;
	}

	/**
	 * Returns the named attribute of each parameter as text; an absent attribute gives the
	 * default.
	 */
	public static String[] getParameterAttributeAsStringArray(OptimizationPlan plan,
		DesignParameter[] params, String attrName, String dflt)
	{
		String[] values = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			values[i] = attributeText(params[i], attrName, dflt);
		}
		return values;
	}

	/**
	 * Evaluates consecutive design points held in one array, each with one value per design
	 * variable. The result holds, for each point, the output values followed by the failure flag
	 * (0 for a successful evaluation).
	 *
	 * @throws RtSubflowFailedException when more points fail than maxFailures allows
	 */
	public static double[] evaluateDesignPointSet(OptimizationPlan plan, DesignParameter[] variables,
		double[] points, DesignParameter[] outputs, int maxFailures) throws RtException
	{
		int nVars = Math.max(1, variables.length);
		int numPoints = points.length / nVars;
		double[][] xx = new double[numPoints][variables.length];
		for (int p = 0; p < numPoints; p++) {
			System.arraycopy(points, p * variables.length, xx[p], 0, variables.length);
		}
		return flatten(plan.evaluateDesignPointSet(variables, xx, outputs, numPoints), outputs, maxFailures);
	}

	/**
	 * Same as the double form, for design points given as objects (allowed values).
	 */
	public static double[] evaluateDesignPointSet(OptimizationPlan plan, DesignParameter[] variables,
		Object[] points, DesignParameter[] outputs, int maxFailures) throws RtException
	{
		int nVars = Math.max(1, variables.length);
		int numPoints = points.length / nVars;
		Object[][] xx = new Object[numPoints][variables.length];
		for (int p = 0; p < numPoints; p++) {
			System.arraycopy(points, p * variables.length, xx[p], 0, variables.length);
		}
		return flatten(plan.evaluateDesignPointSet(variables, xx, outputs, numPoints), outputs, maxFailures);
	}

	private static double[] flatten(double[][] results, DesignParameter[] outputs, int maxFailures)
		throws RtException
	{
		int width = outputs.length + 1;
		double[] flat = new double[results.length * width];
		int failures = 0;
		for (int p = 0; p < results.length; p++) {
			System.arraycopy(results[p], 0, flat, p * width, width);
			if (results[p][width - 1] != 0.0) {
				failures++;
			}
		}
		if (failures > maxFailures) {
			throw new RtSubflowFailedException(new IString(CLASS, -1,
				"Number of failed design evaluations exceeded specified maximum"));
		}
		return flat;
	}

	/**
	 * Computes the standard constraint values for the rows of the constraint map.
	 *
	 * @param plan the plan
	 * @param outputs the outputs in the order of the values
	 * @param values the output values (a trailing failure flag is ignored)
	 * @param constrMap the constraint map of {@link #getStdConstraintsMap(OptimizationPlan)}
	 */
	public static double[] calculateStdConstraintValues(OptimizationPlan plan, DesignParameter[] outputs,
		double[] values, Object[][] constrMap) throws DesignDriverException
	{
		double[] result = new double[constrMap.length];
		for (int i = 0; i < constrMap.length; i++) {
			DesignParameter con = (DesignParameter) constrMap[i][0];
			int type = ((Integer) constrMap[i][1]).intValue();
			int pos = indexOf(outputs, con);
			if (pos < 0) {
				throw new DesignDriverException(new IString(CLASS, -1,
					"Constraint \"{0}\" is not among the outputs", con.getName()));
			}
			double value = values[pos];
			double scale = attributeReal(con, OutputConstraint.SCALE_FACTOR, 1.0);
			double weight = attributeReal(con, OutputConstraint.WEIGHT, 1.0);
			if (scale == 0.0) {
				scale = 1.0;
			}
			double diff;
			if (type == TARGET) {
				diff = value - attributeReal(con, OutputConstraint.ATTRIBUTE_TARGET, 0.0);
			} else if (type == LOWER_BOUND) {
				diff = attributeReal(con, OutputConstraint.ATTRIBUTE_LOWER_BOUND, 0.0) - value;
			} else {
				diff = value - attributeReal(con, OutputConstraint.ATTRIBUTE_UPPER_BOUND, 0.0);
			}
			result[i] = weight * diff / scale;
		}
		return result;
	}

	/**
	 * Computes the standard objective function (to be minimized) from the output values.
	 */
	public static double calculateStdObjectiveFunction(OptimizationPlan plan, DesignParameter[] outputs,
		double[] values, int[] objMap) throws DesignDriverException
	{
		double[] objs = calculateStdObjectives(plan, outputs, values, objMap);
		double sum = 0.0;
		for (int i = 0; i < objs.length; i++) {
			sum += objs[i];
		}
		return sum;
	}

	/**
	 * Computes the weighted, scaled contribution of every objective, in the order of the
	 * outputs that are objectives.
	 */
	public static double[] calculateStdObjectives(OptimizationPlan plan, DesignParameter[] outputs,
		double[] values, int[] objMap) throws DesignDriverException
	{
		int count = 0;
		for (int i = 0; i < objMap.length; i++) {
			if (objMap[i] != NOT_OBJECTIVE) {
				count++;
			}
		}
		double[] result = new double[count];
		int k = 0;
		for (int i = 0; i < objMap.length; i++) {
			if (objMap[i] == NOT_OBJECTIVE) {
				continue;
			}
			double scale = attributeReal(outputs[i], Objective.SCALE_FACTOR, 1.0);
			double weight = attributeReal(outputs[i], Objective.WEIGHT_FACTOR, 1.0);
			if (scale == 0.0) {
				scale = 1.0;
			}
			double value = values[i];
			double f;
			if (objMap[i] == MAXIMIZE) {
				f = -value / scale;
			} else if (objMap[i] == TARGET_OBJECTIVE) {
				double d = (value - attributeReal(outputs[i], Objective.ATTR_TARGET, 0.0)) / scale;
				f = d * d;
			} else {
				f = value / scale;
			}
			result[k++] = weight * f;
		}
		return result;
	}

	/**
	 * Returns the "Scale Factor" of each parameter, 1 when it has none.
	 */
	public static double[] getScaleFactor(DesignParameter[] params)
	{
		double[] result = new double[params.length];
		for (int i = 0; i < params.length; i++) {
			result[i] = attributeReal(params[i], "Scale Factor", 1.0);
		}
		return result;
	}

	/**
	 * Returns the "Weight Factor" of each parameter, 1 when it has none.
	 */
	public static double[] getWeightFactor(DesignParameter[] params)
	{
		double[] result = new double[params.length];
		for (int i = 0; i < params.length; i++) {
			result[i] = attributeReal(params[i], "Weight Factor", 1.0);
		}
		return result;
	}

	/**
	 * Computes the penalty of a design from its standard constraint values: 0 when every
	 * constraint is met, otherwise base + multiplier * the sum of |violation|^exponent.
	 */
	public static double calculatePenaltyFunction(OptimizationPlan plan, Object[][] constrMap,
		double[] constrValues, double base, double multiplier, double exponent)
	{
		double violation = 0.0;
		boolean violated = false;
		for (int i = 0; i < constrMap.length && i < constrValues.length; i++) {
			int type = ((Integer) constrMap[i][1]).intValue();
			double g = constrValues[i];
			double v;
			if (type == TARGET) {
				v = Math.abs(g) > TOLERANCE ? Math.abs(g) : 0.0;
			} else {
				v = g > TOLERANCE ? g : 0.0;
			}
			if (v > 0.0 || Double.isNaN(g)) {
				violated = true;
				violation += Double.isNaN(g) ? 0.0 : Math.pow(v, exponent);
			}
		}
		if (!violated) {
			return 0.0;
		}
		return base + multiplier * violation;
	}

	/**
	 * Computes the penalty with the penalty options of the plan's technique ("Penalty Base",
	 * "Penalty Multiplier", "Penalty Exponent"), or the defaults 0, 1000 and 2.
	 */
	public static double calculatePenaltyFunction(OptimizationPlan plan, Object[][] constrMap,
		double[] constrValues)
	{
		double base = DEFAULT_PENALTY_BASE;
		double mult = DEFAULT_PENALTY_MULTIPLIER;
		double exp = DEFAULT_PENALTY_EXPONENT;
		DesignTechnique tech = plan == null ? null : plan.getTechnique();
		if (tech != null) {
			base = optionReal(tech, "Penalty Base", base);
			mult = optionReal(tech, "Penalty Multiplier", mult);
			exp = optionReal(tech, "Penalty Exponent", exp);
		}
		return calculatePenaltyFunction(plan, constrMap, constrValues, base, mult, exp);
	}

	// ------------------------------------------------------------------ helpers

	private static int indexOf(DesignParameter[] params, DesignParameter p)
	{
		for (int i = 0; i < params.length; i++) {
			if (params[i] == p) {
				return i;
			}
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i].equals(p)) {
				return i;
			}
		}
		return -1;
	}

	private static double optionReal(DesignTechnique tech, String name, double dflt)
	{
		try {
			Option opt = tech.getOption(name);
			return opt == null ? dflt : opt.getAsReal();
		} catch (Exception e) {
			return dflt;
		}
	}

	private static boolean isSet(DesignParameter param, String attrName)
	{
		return !Double.isNaN(attributeReal(param, attrName, Double.NaN));
	}

	/**
	 * Returns an attribute as a number, or the default when it is absent, empty or not a number.
	 */
	static double attributeReal(DesignParameter param, String attrName, double dflt)
	{
		if (!param.hasAttribute(attrName)) {
			return dflt;
		}
		try {
			Attribute attr = param.getAttribute(attrName);
			String text = attr.getAsString();
			if (text == null || text.trim().length() == 0) {
				return dflt;
			}
			double value = attr.getAsReal();
			return Double.isNaN(value) ? dflt : value;
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * Returns an attribute as text, or the default when it is absent.
	 */
	static String attributeText(DesignParameter param, String attrName, String dflt)
	{
		if (!param.hasAttribute(attrName)) {
			return dflt;
		}
		try {
			String text = param.getAttribute(attrName).getAsString();
			return text == null ? dflt : text;
		} catch (Exception e) {
			return dflt;
		}
	}
}
