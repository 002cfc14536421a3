package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A factor of a DOE study. Its attributes come from the DOE technique ("factor attributes" of the
 * technique plugin); "Levels" and "Values" are always present. Levels are expressed relative to
 * the "Baseline" as the "Relation" says: "values" (levels are the values), "diff" (value =
 * baseline + level) or "%" (value = baseline * (1 + level / 100)).
 * <p>
 * The static methods are the level arithmetic the DOE techniques use.
 */
public class FactorImpl extends DesignParameterImpl implements Factor
{
	private static final transient Class CLASS = FactorImpl.class;

	/** the category of this factor: "Factor", or a Taguchi kind such as "Control Factor" */
	private String category = FACTOR;

	private transient DOETechnique technique;

	/** true while the technique recomputes the attributes, so its own edits are not fed back */
	private transient boolean updating = false;

	public FactorImpl(VariableReference ref)
	{
		super(ref);
	}

	public FactorImpl(String name, String type)
	{
		super(name, type);
	}

	/**
	 * Creates a factor of another category, e.g. "Control Factor" of a Taguchi study.
	 */
	public FactorImpl(VariableReference ref, String category)
	{
		super(ref);
		if (category != null) {
			this.category = category;
		}
	}

	public FactorImpl(String name, String type, String category)
	{
		super(name, type);
		if (category != null) {
			this.category = category;
		}
	}

	public String getCategory()
	{
		return category;
	}

	public String getCategoryLabel()
	{
		return FACTOR.equals(category) ? FACTOR_LABEL : category;
	}

	// ------------------------------------------------------------------ technique

	public void setTechnique(DOETechnique techniqueObj) throws DesignParameterException
	{
		this.technique = techniqueObj;
		try {
			techniqueChanged();
		} catch (DesignParameterException e) {
			throw e;
		} catch (DesignDriverException e) {
			throw new DesignParameterException(e);
		}
	}

	public DOETechnique getTechnique()
	{
		return technique;
	}

	/**
	 * Takes the factor attributes of the technique that this factor does not have yet, makes
	 * sure "Levels" and "Values" exist and lets the technique compute levels and values.
	 */
	public void techniqueChanged() throws DesignDriverException
	{
		if (plan != null && plan.getTechnique() instanceof DOETechnique
			&& technique != plan.getTechnique() && isOwnCategoryTechnique()) {
			technique = (DOETechnique) plan.getTechnique();
		}
		if (technique != null) {
			addMissingAttributes(technique.getFactorAttributes());
		}
		if (findAttribute(ATTRIBUTE_LEVELS) == null) {
			Attribute levels = new AttributeImpl(ATTRIBUTE_LEVELS, ATTRIBUTE_LEVELS_LAB, STRING);
			levels.setValue(DEFAULT_LEVELS);
			attributes.add(levels);
		}
		if (findAttribute(ATTRIBUTE_VALUES) == null) {
			Attribute values = new AttributeImpl(ATTRIBUTE_VALUES, ATTRIBUTE_VALUES_LAB, STRING);
			values.setValue(getLevels());
			attributes.add(values);
		}
		refresh(null);
	}

	/** plain factors follow the plan's technique; Taguchi factors get theirs from their plan */
	private boolean isOwnCategoryTechnique()
	{
		return FACTOR.equals(category);
	}

	/**
	 * Lets the technique recompute the factor attributes after the named one changed (null for a
	 * general refresh).
	 */
	public void refresh(String changedAttribute) throws DesignDriverException
	{
		if (technique == null || updating) {
			return;
		}
		updating = true;
		try {
			technique.updateFactorAttributes(changedAttribute, this);
		} finally {
			updating = false;
		}
	}

	protected void attributeChanged(Attribute attr) throws DesignParameterException
	{
		String attrName = attr.getName();
		if (updating || technique == null) {
			return;
		}
		if (attrName.equals(ATTRIBUTE_LEVELS) || attrName.equals(ATTRIBUTE_VALUES)
			|| attrName.equals(ATTRIBUTE_LOWER) || attrName.equals(ATTRIBUTE_UPPER)
			|| attrName.equals(ATTRIBUTE_NUM_LEVELS) || attrName.equals(ATTRIBUTE_BASELINE)
			|| attrName.equals(ATTRIBUTE_RELATION)) {
			try {
				refresh(attrName.equals(ATTRIBUTE_BASELINE) || attrName.equals(ATTRIBUTE_RELATION)
					? null : attrName);
			} catch (DesignParameterException e) {
				throw e;
			} catch (DesignDriverException e) {
				throw new DesignParameterException(e);
			}
		}
	}

	/**
	 * A new "Baseline" takes the current value of the model parameter.
	 */
	protected void initializeAttribute(Attribute attr) throws DesignParameterException
	{
		if (ATTRIBUTE_BASELINE.equals(attr.getName())) {
			Value val = getValueObj();
			if (val != null) {
				attr.setValue(val);
			}
		}
	}

	// ------------------------------------------------------------------ levels and values

	public String getLevels() throws DesignParameterException
	{
		Attribute attr = findAttribute(ATTRIBUTE_LEVELS);
		if (attr == null) {
			return "";
		}
		try {
			return attr.getAsString();
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		}
	}

	public String[] getLevelsArray() throws DesignParameterException
	{
		return getLevelsArray(getLevels());
	}

	public void setLevels(String[] newLevelsList) throws DesignParameterException
	{
		ValidationFailure.check(setAttributeValue(ATTRIBUTE_LEVELS, getLevelsString(newLevelsList)));
	}

	public String getValues() throws DesignParameterException
	{
		Attribute attr = findAttribute(ATTRIBUTE_VALUES);
		try {
			if (attr != null && attr.getAsString().length() > 0) {
				return attr.getAsString();
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		}
		// no values computed yet: derive them from the levels
		String relation = getStringAttribute(ATTRIBUTE_RELATION, RELATION_VALUES);
		double baseline = getRealAttribute(ATTRIBUTE_BASELINE, 0.0);
		try {
			return getLevelsString(levelsToValues(getLevelsArray(), baseline, relation));
		} catch (DesignDriverException e) {
			return getLevels();
		}
	}

	public String[] getValuesArray() throws DesignParameterException
	{
		return getLevelsArray(getValues());
	}

	public int getNumberOfLevels() throws DesignParameterException
	{
		Attribute attr = findAttribute(ATTRIBUTE_NUM_LEVELS);
		if (attr != null) {
			try {
				int num = attr.getAsInt();
				if (num > 0) {
					return num;
				}
			} catch (VariableException e) {
				// fall back to counting the levels
			}
		}
		return getLevelsArray().length;
	}

	// ------------------------------------------------------------------ level arithmetic

	/**
	 * Splits a levels string at white space and commas, e.g. "-10 0, 10" gives {"-10", "0",
	 * "10"}. A null or blank string gives an empty array.
	 */
	public static String[] getLevelsArray(String levels)
	{
		if (levels == null) {
			return new String[0];
		}
		StringTokenizer tok = new StringTokenizer(levels, " \t\n\r,");
		String[] result = new String[tok.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tok.nextToken();
		}
		return result;
	}

	/**
	 * Joins levels with single spaces.
	 */
	public static String getLevelsString(String[] levels)
	{
		if (levels == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < levels.length; i++) {
			if (i > 0) {
				buf.append(' ');
			}
			buf.append(levels[i]);
		}
		return buf.toString();
	}

	/**
	 * Converts actual values into levels relative to the baseline.
	 *
	 * @param values the values
	 * @param baseline the baseline
	 * @param relation "values", "diff" or "%" (any case)
	 * @return the levels
	 * @throws DesignDriverException if a value is not a number; its NumberFormatException is the
	 * child exception
	 */
	public static String[] valuesToLevels(String[] values, double baseline, String relation)
		throws DesignDriverException
	{
		String[] levels = new String[values.length];
		if (relation == null || relation.equalsIgnoreCase(RELATION_VALUES)) {
			System.arraycopy(values, 0, levels, 0, values.length);
			return levels;
		}
		try {
			for (int i = 0; i < values.length; i++) {
				double value = Double.parseDouble(values[i].trim());
				double level;
				if (relation.equalsIgnoreCase(RELATION_DIFFERENCE)) {
					level = value - baseline;
				} else if (relation.equals(RELATION_PERCENT)) {
					if (baseline == 0.0) {
						throw new DesignDriverException(new IString(CLASS, -1,
							"A percent relation needs a nonzero baseline"));
					}
					level = (value - baseline) / baseline * 100.0;
				} else {
					throw new DesignDriverException(new IString(CLASS, -1,
						"Unknown factor relation \"{0}\"", relation));
				}
				levels[i] = formatNumber(level);
			}
		} catch (NumberFormatException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1,
				"Factor values must be numbers for relation \"{0}\"", relation));
		}
		return levels;
	}

	/**
	 * Converts levels relative to the baseline into actual values.
	 *
	 * @param levels the levels
	 * @param baseline the baseline
	 * @param relation "values", "diff" or "%" (any case)
	 * @return the values
	 * @throws DesignDriverException if a level is not a number; its NumberFormatException is the
	 * child exception
	 */
	public static String[] levelsToValues(String[] levels, double baseline, String relation)
		throws DesignDriverException
	{
		String[] values = new String[levels.length];
		if (relation == null || relation.equalsIgnoreCase(RELATION_VALUES)) {
			System.arraycopy(levels, 0, values, 0, levels.length);
			return values;
		}
		try {
			for (int i = 0; i < levels.length; i++) {
				double level = Double.parseDouble(levels[i].trim());
				double value;
				if (relation.equalsIgnoreCase(RELATION_DIFFERENCE)) {
					value = baseline + level;
				} else if (relation.equals(RELATION_PERCENT)) {
					value = baseline * (1.0 + level / 100.0);
				} else {
					throw new DesignDriverException(new IString(CLASS, -1,
						"Unknown factor relation \"{0}\"", relation));
				}
				values[i] = formatNumber(value);
			}
		} catch (NumberFormatException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1,
				"Factor levels must be numbers for relation \"{0}\"", relation));
		}
		return values;
	}

	/**
	 * Spreads n points evenly from min to max, both included. With exact set (plans written by
	 * the current version) every point is computed from the ends; otherwise the points are
	 * found by adding the step to the previous point, as plans of earlier versions did. Returns
	 * null when min or max is not a number or n is below 1.
	 */
	public static String[] calculateDistribution(String min, String max, int n, boolean exact)
	{
		double lo;
		double hi;
		try {
			lo = Double.parseDouble(min.trim());
			hi = Double.parseDouble(max.trim());
		} catch (Exception e) {
			return null;
		}
		if (n < 1 || Double.isNaN(lo) || Double.isNaN(hi)) {
			return null;
		}
		String[] result = new String[n];
		if (n == 1) {
			result[0] = formatNumber(lo);
			return result;
		}
		double step = (hi - lo) / (n - 1);
		double val = lo;
		for (int i = 0; i < n; i++) {
			if (i == n - 1) {
				val = hi;
			} else if (exact) {
				val = lo + i * step;
			} else if (i > 0) {
				val += step;
			}
			result[i] = formatNumber(round(val));
		}
		return result;
	}

	/**
	 * Picks n of the given levels, spread evenly over the list and keeping the first and last.
	 * When n is at least the number of levels, all levels are returned.
	 */
	public static String[] createDiscreteLevels(String[] levels, int n)
	{
		if (levels == null || levels.length == 0 || n <= 0) {
			return new String[0];
		}
		if (n >= levels.length) {
			return levels.clone();
		}
		String[] result = new String[n];
		if (n == 1) {
			result[0] = levels[0];
			return result;
		}
		for (int i = 0; i < n; i++) {
			int idx = (int) Math.round((double) i * (levels.length - 1) / (n - 1));
			result[i] = levels[idx];
		}
		return result;
	}

	/**
	 * Picks n of the numeric levels that lie between min and max (both included), spread evenly;
	 * levels that are not numbers are left out.
	 */
	public static String[] createDiscreteLevels(String[] levels, int n, double min, double max)
	{
		double lo = Math.min(min, max);
		double hi = Math.max(min, max);
		ArrayList inRange = new ArrayList();
		for (int i = 0; levels != null && i < levels.length; i++) {
			try {
				double val = Double.parseDouble(levels[i].trim());
				if (val >= lo && val <= hi) {
					inRange.add(levels[i]);
				}
			} catch (NumberFormatException e) {
				// not a number: left out
			}
		}
		return createDiscreteLevels((String[]) inRange.toArray(new String[inRange.size()]), n);
	}

	/** removes floating point noise such as 0.30000000000000004 */
	private static double round(double val)
	{
		if (val == 0.0 || Double.isInfinite(val) || Double.isNaN(val)) {
			return val;
		}
		return Double.parseDouble(String.format(java.util.Locale.ROOT, "%.12g", val));
	}

	/**
	 * Returns a number as level text: whole numbers without a decimal point.
	 */
	public static String formatNumber(double value)
	{
		return numberText(round(value));
	}

	/**
	 * Turns a rejecting validation result into an exception.
	 */
	static final class ValidationFailure
	{
		static void check(com.elranex.sdk.validation.ValidationResult result) throws DesignParameterException
		{
			if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
				throw new DesignParameterException(result.getMessage());
			}
		}
	}
}
