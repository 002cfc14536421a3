package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.Arrays;
import java.util.List;

/**
 * An Attribute backed by one scalar variable. The variable holds the current value; a copy of the
 * value taken when the attribute is created is kept as the default value. Technique options wrap
 * the plugin's own option variables, so setting the value of such an attribute writes straight
 * into the model.
 * <p>
 * Attributes sort by the "rank" view data of their variable (view "Optimization", then
 * "attribute"), then by name, and {@link #toString()} returns the value text.
 */
public class AttributeImpl implements Attribute
{
	private static final transient Class CLASS = AttributeImpl.class;

	/** the variable holding the value */
	protected ScalarVariable variable;

	/** the value the attribute was created with */
	protected Value defaultValue;

	/** display name; null means the variable's display name */
	protected String displayName;

	/** the model parameter this attribute is mapped to, or null */
	protected VariableReference mappedRef;

	/** allowed values kept here when the variable has no limit to hold them */
	protected String[] allowedValues;
	protected String[] allowedDisplayValues;

	/** bounds kept here when the variable has no limit to hold them */
	protected double lowerBound = Double.NaN;
	protected double upperBound = Double.NaN;
	protected boolean truncateLower = false;
	protected boolean truncateUpper = false;

	/**
	 * Creates an attribute over the given variable. The variable is used as is, not copied.
	 *
	 * @param var the variable holding the attribute value
	 */
	public AttributeImpl(ScalarVariable var)
	{
		this.variable = var;
		this.defaultValue = copyValue(var);
	}

	/**
	 * Creates an attribute with its own variable of the given data type, e.g.
	 * "com.elranex.datatype.Real".
	 *
	 * @param name the attribute name
	 * @param type the data type of the attribute
	 */
	public AttributeImpl(String name, String type)
	{
		this(name, null, type);
	}

	/**
	 * Creates an attribute with its own variable of the given data type and a display name.
	 *
	 * @param name the attribute name
	 * @param displayName the name shown to the user, or null for the name
	 * @param type the data type of the attribute
	 */
	public AttributeImpl(String name, String displayName, String type)
	{
		this.variable = createVariable(name, type);
		this.defaultValue = copyValue(variable);
		this.displayName = displayName;
	}

	/**
	 * Creates the property variable that holds an attribute value.
	 */
	static ScalarVariable createVariable(String name, String type)
	{
		try {
			// role 2 = property, mode 4 = local
			return DtModelManager.createScalarVariable(name, type, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
		} catch (VariableException e) {
			throw new IllegalStateException(new IString(CLASS, -1,
				"Could not create attribute {0} of type {1}", name, type).toString(), e);
		}
	}

	private static Value copyValue(ScalarVariable var)
	{
		try {
			Value val = var.getValueObj();
			return val == null ? null : (Value) val.clone();
		} catch (Exception e) {
			return null;
		}
	}

	public Object clone()
	{
		try {
			AttributeImpl copy = (AttributeImpl) super.clone();
			copy.variable = (ScalarVariable) variable.clone();
			if (defaultValue != null) {
				copy.defaultValue = (Value) defaultValue.clone();
			}
			if (allowedValues != null) {
				copy.allowedValues = allowedValues.clone();
			}
			if (allowedDisplayValues != null) {
				copy.allowedDisplayValues = allowedDisplayValues.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName()
	{
		return variable.getName();
	}

	public String getDisplayName()
	{
		if (displayName != null && displayName.length() > 0) {
			return displayName;
		}
		String dn = variable.getDisplayName();
		return (dn == null || dn.length() == 0) ? getName() : dn;
	}

	public void setDisplayName(String text) throws VariableException, DtModelException
	{
		displayName = text;
		if (variable instanceof DtVariable) {
			((DtVariable) variable).setDisplayName(text);
		}
	}

	public String getType()
	{
		try {
			return variable.getType();
		} catch (VariableException e) {
			return null;
		}
	}

	public int getRank() throws DtModelException
	{
		try {
			// scalar 0, array = number of dimensions (only scalars are used as attributes)
			return variable.getStructure() == Variable.STRUCT_SCALAR ? 0 : 1;
		} catch (VariableException e) {
			throw new DtModelException(e);
		}
	}

	public boolean isVisible() throws DtModelException
	{
		if (variable instanceof DtModelElement) {
			String visible = ((DtModelElement) variable).getViewData("attribute", "visible");
			return visible == null || !visible.equalsIgnoreCase("false");
		}
		return true;
	}

	public String getAsString() throws VariableException
	{
		Value val = variable.getValueObj();
		return val == null ? "" : val.getAsString();
	}

	public double getAsReal() throws VariableException
	{
		return variable.getValueObj().getAsReal();
	}

	public int getAsInt() throws VariableException
	{
		return (int) variable.getValueObj().getAsInt();
	}

	public long getAsLong() throws VariableException
	{
		return variable.getValueObj().getAsInt();
	}

	public boolean getAsBoolean() throws VariableException
	{
		return variable.getValueObj().getAsBoolean();
	}

	public void setValue(String value) throws DesignParameterException
	{
		try {
			if (value == null) {
				setToDefaultValue();
				return;
			}
			checkAllowed(value);
			if (isNumericType()) {
				// an empty number means "not set"
				if (value.trim().length() == 0) {
					variable.getValueObj().setValue(Double.NaN);
				} else {
					setValue(Double.parseDouble(value.trim()), value.trim());
				}
				return;
			}
			variable.getValueObj().setValue(value);
		} catch (NumberFormatException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Value \"{0}\" is not a valid value for {1}", value, getName()));
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set {0} to \"{1}\"", getName(), value));
		}
	}

	public void setValue(double value) throws DesignParameterException
	{
		try {
			setValue(value, null);
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set {0} to \"{1}\"", getName(), Double.toString(value)));
		}
	}

	/**
	 * Sets a number, applying the bounds kept by this attribute. The text form, when given, is
	 * what gets stored for non-numeric types.
	 */
	private void setValue(double value, String text) throws VariableException, DesignParameterException
	{
		if (!Double.isNaN(lowerBound) && value < lowerBound) {
			if (!truncateLower) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"{0} must not be less than {1}", getName(), Double.toString(lowerBound)));
			}
			value = lowerBound;
			text = null;
		}
		if (!Double.isNaN(upperBound) && value > upperBound) {
			if (!truncateUpper) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"{0} must not be greater than {1}", getName(), Double.toString(upperBound)));
			}
			value = upperBound;
			text = null;
		}
		Value val = variable.getValueObj();
		if ("com.elranex.datatype.Integer".equals(getType())) {
			val.setValue(Math.round(value));
		} else if ("com.elranex.datatype.Real".equals(getType()) || text == null) {
			val.setValue(value);
		} else {
			val.setValue(text);
		}
	}

	public void setValue(int value) throws DesignParameterException
	{
		if (isNumericType()) {
			setValue((double) value);
			return;
		}
		try {
			variable.getValueObj().setValue((long) value);
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set {0} to \"{1}\"", getName(), Integer.toString(value)));
		}
	}

	public void setValue(boolean value) throws DesignParameterException
	{
		try {
			variable.getValueObj().setValue(value);
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set {0} to \"{1}\"", getName(), String.valueOf(value)));
		}
	}

	public void setValue(Value value) throws DesignParameterException
	{
		try {
			if (value == null) {
				setToDefaultValue();
				return;
			}
			if (isNumericType() && value.isNumericallyRepresentable()) {
				setValue(value.getAsReal());
			} else {
				setValue(value.getAsString());
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not set {0} from a value", getName()));
		}
	}

	private boolean isNumericType()
	{
		String type = getType();
		return "com.elranex.datatype.Real".equals(type) || "com.elranex.datatype.Integer".equals(type);
	}

	/**
	 * Rejects a value that is not in the allowed list kept by this attribute.
	 */
	private void checkAllowed(String value) throws DesignParameterException
	{
		if (allowedValues == null || value.length() == 0) {
			return;
		}
		for (int i = 0; i < allowedValues.length; i++) {
			if (allowedValues[i].equals(value)) {
				return;
			}
			if (isNumericType()) {
				try {
					if (Double.parseDouble(allowedValues[i]) == Double.parseDouble(value.trim())) {
						return;
					}
				} catch (NumberFormatException e) {
					// not comparable as numbers
				}
			}
		}
		throw new DesignParameterException(new IString(CLASS, -1,
			"\"{0}\" is not an allowed value for {1} (allowed: {2})", value, getName(),
			Arrays.asList(allowedValues).toString()));
	}

	public Value getValueObj()
	{
		try {
			return variable.getValueObj();
		} catch (VariableException e) {
			return null;
		}
	}

	public Value getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Makes the current value the default value.
	 */
	public void setCurrentAsDefault()
	{
		defaultValue = copyValue(variable);
	}

	public Variable getVariable()
	{
		return variable;
	}

	public void setAllowedValues(double[] values) throws DesignParameterException
	{
		String[] strs = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strs[i] = Double.toString(values[i]);
		}
		setAllowedValues(strs, null);
	}

	public void setAllowedValues(int[] values) throws DesignParameterException
	{
		String[] strs = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strs[i] = Integer.toString(values[i]);
		}
		setAllowedValues(strs, null);
	}

	public void setAllowedValues(String[] values) throws DesignParameterException
	{
		setAllowedValues(values, null);
	}

	public void setAllowedValues(String[] values, String[] display) throws DesignParameterException
	{
		if (display != null && values != null && display.length != values.length) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"The allowed values and display values of {0} differ in number", getName()));
		}
		allowedValues = values == null ? null : values.clone();
		allowedDisplayValues = display == null ? null : display.clone();
		try {
			Limit limit = variable.getLimit();
			if (limit != null && limit.getCategory() == Limit.DISCRETE && values != null) {
				if (display == null) {
					limit.setAllowedValues(values);
				} else {
					limit.setAllowedValues(values, display);
				}
			}
		} catch (Exception e) {
			// the list kept here still applies
		}
	}

	/**
	 * Returns the allowed values of this attribute: the list kept here, or the discrete limit of
	 * its variable; null when any value is allowed.
	 */
	public String[] getAllowedValues()
	{
		if (allowedValues != null) {
			return allowedValues.clone();
		}
		return limitValues(false);
	}

	/**
	 * Returns the display texts of the allowed values, or null when any value is allowed.
	 */
	public String[] getAllowedDisplayValues()
	{
		if (allowedValues != null) {
			return (allowedDisplayValues != null ? allowedDisplayValues : allowedValues).clone();
		}
		String[] disp = limitValues(true);
		return disp != null ? disp : limitValues(false);
	}

	private String[] limitValues(boolean display)
	{
		try {
			Limit limit = variable.getLimit();
			if (limit == null || limit.getCategory() != Limit.DISCRETE) {
				return null;
			}
			List list = display ? limit.getAllowedValueDisplayList() : limit.getAllowedValueList();
			if (list == null || list.size() == 0) {
				return null;
			}
			String[] strs = new String[list.size()];
			for (int i = 0; i < strs.length; i++) {
				Object o = list.get(i);
				strs[i] = (o instanceof Value) ? ((Value) o).getAsString() : String.valueOf(o);
			}
			return strs;
		} catch (Exception e) {
			return null;
		}
	}

	public void setLowerBound(double value, boolean truncate) throws DesignParameterException
	{
		lowerBound = value;
		truncateLower = truncate;
		clampCurrent();
	}

	public void setUpperBound(double value, boolean truncate) throws DesignParameterException
	{
		upperBound = value;
		truncateUpper = truncate;
		clampCurrent();
	}

	/**
	 * Brings the current value inside new bounds when truncation is requested.
	 */
	private void clampCurrent() throws DesignParameterException
	{
		if (!isNumericType()) {
			return;
		}
		try {
			String text = getAsString();
			if (text.length() == 0) {
				return;
			}
			double val = getAsReal();
			if ((!Double.isNaN(lowerBound) && val < lowerBound && truncateLower)
				|| (!Double.isNaN(upperBound) && val > upperBound && truncateUpper)) {
				setValue(val);
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		}
	}

	public void setToDefaultValue() throws DesignParameterException
	{
		try {
			if (defaultValue != null) {
				variable.getValueObj().assignFrom(defaultValue);
			} else {
				variable.getValueObj().setDefaultValue();
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not reset {0} to its default value", getName()));
		}
	}

	public void setMappedVariableReference(VariableReference ref, boolean ignoreCurrent)
		throws DesignParameterException
	{
		mappedRef = ref;
		if (ref != null && !ignoreCurrent) {
			// the attribute takes the current value of the parameter it is mapped to
			try {
				Value val = ref.getValueObj();
				if (val != null) {
					setValue(val);
				}
			} catch (VariableException e) {
				throw new DesignParameterException(e, new IString(CLASS, -1,
					"Could not map {0} to a parameter", getName()));
			}
		}
	}

	public VariableReference getMappedVariableReference()
	{
		return mappedRef;
	}

	public boolean isMapped()
	{
		return mappedRef != null;
	}

	/**
	 * Returns the rank used for sorting: the "rank" view data of the variable, or
	 * Integer.MAX_VALUE when there is none.
	 */
	protected int getSortRank()
	{
		if (variable instanceof DtModelElement) {
			String[] views = {"Optimization", "attribute"};
			for (int i = 0; i < views.length; i++) {
				try {
					String rank = ((DtModelElement) variable).getViewData(views[i], "rank");
					if (rank != null) {
						return Integer.parseInt(rank.trim());
					}
				} catch (Exception e) {
					// no usable rank under this view
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	public int compareTo(Object obj)
	{
		if (!(obj instanceof Attribute)) {
			return -1;
		}
		if (obj instanceof AttributeImpl) {
			int r1 = getSortRank();
			int r2 = ((AttributeImpl) obj).getSortRank();
			if (r1 != r2) {
				return r1 < r2 ? -1 : 1;
			}
		}
		String n1 = getName();
		String n2 = ((Attribute) obj).getName();
		if (n1 == null || n2 == null) {
			return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
		}
		return n1.compareToIgnoreCase(n2);
	}

	/**
	 * Returns the value text, so an Attribute can be passed where a value is expected.
	 */
	public String toString()
	{
		try {
			return getAsString();
		} catch (Exception e) {
			return "";
		}
	}
}
