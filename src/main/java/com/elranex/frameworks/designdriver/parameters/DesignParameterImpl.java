package com.elranex.frameworks.designdriver.parameters;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.plan.AbstractPlan;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeListener;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base of all design parameters. A design parameter names one model parameter (its variable
 * reference; the name is the full path name of the reference) and holds the attributes a plan and
 * its technique attach to it.
 * <p>
 * A design parameter is stored as one aggregate (see {@link #store(DtComponent)}): a String
 * "Parameter" with the full path name, a String "Type" with the data type, an aggregate
 * "Attributes" holding a copy of every attribute variable, and an aggregate "Mapped Attributes"
 * holding, for each mapped attribute, the full path name of the parameter it is mapped to.
 */
public abstract class DesignParameterImpl implements DesignParameter
{
	private static final transient Class CLASS = DesignParameterImpl.class;

	/** member names of a stored design parameter */
	public static final String RECORD_PARAMETER = "Parameter";
	public static final String RECORD_TYPE = "Type";

	/** data types */
	public static final String REAL = "com.elranex.datatype.Real";
	public static final String INTEGER = "com.elranex.datatype.Integer";
	public static final String STRING = "com.elranex.datatype.String";
	public static final String BOOL = "com.elranex.datatype.Bool";

	protected String name;
	protected VariableReference varRef;
	/** data type used while there is no variable reference */
	protected String type = REAL;
	protected ArrayList attributes = new ArrayList();
	protected transient Vector listeners = new Vector();
	protected boolean validationEnabled = true;
	/** the plan holding this parameter, or null */
	protected transient AbstractPlan plan;

	/**
	 * Creates a design parameter for a model parameter.
	 *
	 * @param ref the model parameter
	 */
	protected DesignParameterImpl(VariableReference ref)
	{
		setVariableReference(ref);
	}

	/**
	 * Creates a design parameter known only by name, e.g. for a plan that is not attached to a
	 * component yet.
	 *
	 * @param name the parameter name
	 * @param type the data type, or null for Real
	 */
	protected DesignParameterImpl(String name, String type)
	{
		this.name = name;
		if (type != null) {
			this.type = type;
		}
	}

	// ------------------------------------------------------------------ identity

	public Object clone()
	{
		try {
			DesignParameterImpl copy = (DesignParameterImpl) super.clone();
			copy.attributes = new ArrayList();
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				copy.attributes.add(((Attribute) it.next()).clone());
			}
			copy.listeners = new Vector();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setVariableReference(VariableReference ref)
	{
		varRef = ref;
		if (ref != null) {
			try {
				name = ref.getFullPathName();
			} catch (Exception e) {
				try {
					name = ref.getName();
				} catch (VariableException e2) {
					// keep the old name
				}
			}
		}
	}

	public VariableReference getVariableReference()
	{
		return varRef;
	}

	public void setPlan(AbstractPlan plan)
	{
		this.plan = plan;
	}

	public AbstractPlan getPlan()
	{
		return plan;
	}

	public String getName()
	{
		return name;
	}

	public String getType() throws DesignParameterException
	{
		if (varRef == null) {
			return type;
		}
		try {
			return varRef.getElementVariable().getType();
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not get the type of {0}", name));
		}
	}

	public int getMode() throws DesignParameterException
	{
		if (varRef == null) {
			return getDefaultMode();
		}
		return varRef.getMode();
	}

	/** mode of a parameter without a variable reference */
	protected int getDefaultMode()
	{
		return 1;
	}

	public String getCategoryLabel()
	{
		return getCategory();
	}

	/**
	 * Returns the current value of the model parameter, or null without a reference.
	 */
	public Value getValueObj()
	{
		try {
			return varRef == null ? null : varRef.getValueObj();
		} catch (VariableException e) {
			return null;
		}
	}

	public void updateParameterValue() throws DesignParameterException
	{
		// Attributes that follow the parameter value are refreshed; the mapped ones come from the
		// parameters they are mapped to.
		updateAttributeValues();
	}

	public int compareTo(Object obj)
	{
		if (!(obj instanceof DesignParameter)) {
			return -1;
		}
		String other = ((DesignParameter) obj).getName();
		if (name == null || other == null) {
			return name == other ? 0 : (name == null ? -1 : 1);
		}
		int cmp = name.compareToIgnoreCase(other);
		if (cmp == 0) {
			cmp = name.compareTo(other);
		}
		return cmp;
	}

	public String toString()
	{
		return getCategory() + ": " + name;
	}

	// ------------------------------------------------------------------ attributes

	public ArrayList getAttributes()
	{
		return attributes;
	}

	/**
	 * Returns the attribute with the given name, or null.
	 */
	public Attribute findAttribute(String attrName)
	{
		if (attrName == null) {
			return null;
		}
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			if (attrName.equals(attr.getName())) {
				return attr;
			}
		}
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			if (attrName.equalsIgnoreCase(attr.getName())) {
				return attr;
			}
		}
		return null;
	}

	public Attribute getAttribute(String attrName) throws DesignParameterException
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"{0} \"{1}\" has no attribute \"{2}\"", getCategoryLabel(), name, attrName));
		}
		return attr;
	}

	public String getAttributeDisplayName(Attribute attr)
	{
		return attr.getDisplayName();
	}

	public String[] getAttributeDisplayValues(Attribute attr)
	{
		if (attr instanceof AttributeImpl) {
			return ((AttributeImpl) attr).getAllowedDisplayValues();
		}
		return null;
	}

	public String getAttributeType(Attribute attr)
	{
		return attr.getType();
	}

	public void setAttributes(ArrayList newAttributes) throws DesignParameterException
	{
		setAttributes(newAttributes, true);
	}

	public void setAttributes(ArrayList newAttributes, boolean removeMappedAttributes)
		throws DesignParameterException
	{
		ArrayList old = attributes;
		attributes = new ArrayList(newAttributes);
		if (!removeMappedAttributes) {
			// keep the mappings of attributes that are replaced by ones with the same name
			for (Iterator it = old.iterator(); it.hasNext();) {
				Attribute oldAttr = (Attribute) it.next();
				Attribute newAttr = findAttribute(oldAttr.getName());
				if (oldAttr.isMapped() && newAttr != null && !newAttr.isMapped()) {
					newAttr.setMappedVariableReference(oldAttr.getMappedVariableReference(), true);
				}
			}
		}
		fireChange(DesignParameterChangeEvent.CHANGED_ATTRIBUTES, null);
	}

	public void addAttribute(String attributeName, String attributeType) throws DesignParameterException
	{
		addAttribute(attributeName, attributeType, true);
	}

	public void addAttribute(String attributeName, String attributeType, boolean updateIfVisible)
		throws DesignParameterException
	{
		try {
			addAttribute(new AttributeImpl(attributeName, attributeType), updateIfVisible);
		} catch (IllegalStateException e) {
			throw new DesignParameterException(e.getCause() != null ? e.getCause() : e,
				new IString(CLASS, -1, "Could not add attribute \"{0}\" to \"{1}\"", attributeName, name));
		}
	}

	public void addAttribute(Attribute attr) throws DesignParameterException
	{
		addAttribute(attr, true);
	}

	public void addAttribute(Attribute attr, boolean updateIfVisible) throws DesignParameterException
	{
		if (findAttribute(attr.getName()) != null) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"Attribute \"{0}\" already exists for \"{1}\"", attr.getName(), name));
		}
		attributes.add(attr);
		if (updateIfVisible) {
			try {
				if (attr.isVisible()) {
					initializeAttribute(attr);
				}
			} catch (IException e) {
				throw new DesignParameterException(e);
			}
		}
		fireChange(DesignParameterChangeEvent.ADDED_ATTRIBUTE, attr);
	}

	/**
	 * Gives a newly added attribute its initial value from the parameter, if the kind of
	 * parameter knows one. Does nothing by default.
	 */
	protected void initializeAttribute(Attribute attr) throws DesignParameterException
	{
	}

	public ValidationResult removeAttribute(String attrName) throws DesignParameterException
	{
		return removeAttribute(attrName, true);
	}

	public ValidationResult removeAttribute(String attrName, boolean removeMapping)
		throws DesignParameterException
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			return new ValidationResult(2, null, new IString(CLASS, -1,
				"Attribute \"{0}\" does not exist for \"{1}\"", attrName, name));
		}
		if (removeMapping && attr.isMapped()) {
			attr.setMappedVariableReference(null, true);
		}
		attributes.remove(attr);
		fireChange(DesignParameterChangeEvent.REMOVED_ATTRIBUTE, attr);
		return null;
	}

	public boolean hasAttribute(String attrName)
	{
		return findAttribute(attrName) != null;
	}

	/**
	 * Returns an attribute of the given name that this kind of parameter may carry although it
	 * does not have it yet, e.g. the bounds of a design variable, which are only present once they
	 * are set. Returns null by default.
	 */
	protected Attribute createOptionalAttribute(String attrName) throws DesignParameterException
	{
		if (plan != null) {
			Attribute proto = plan.getAttributePrototype(this, attrName);
			if (proto != null) {
				return (Attribute) proto.clone();
			}
		}
		return null;
	}

	/**
	 * Finds the named attribute, adding an optional one when this parameter may carry it.
	 */
	protected Attribute getOrCreateAttribute(String attrName) throws DesignParameterException
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			attr = createOptionalAttribute(attrName);
			if (attr == null) {
				throw new DesignParameterException(new IString(CLASS, -1,
					"{0} \"{1}\" has no attribute \"{2}\"", getCategoryLabel(), name, attrName));
			}
			attributes.add(attr);
			fireChange(DesignParameterChangeEvent.ADDED_ATTRIBUTE, attr);
		}
		return attr;
	}

	public ValidationResult setAttributeValue(String attrName, String value) throws DesignParameterException
	{
		return setAttributeValue(attrName, value, true);
	}

	public ValidationResult setAttributeValue(String attrName, String value, boolean notify)
		throws DesignParameterException
	{
		boolean had = hasAttribute(attrName);
		Attribute attr = getOrCreateAttribute(attrName);
		ValidationResult result = validateNewValue(attr, value == null ? "" : value);
		if (refuses(result, attr, had)) {
			return result;
		}
		attr.setValue(value);
		return valueSet(attr, notify, result);
	}

	public ValidationResult setAttributeValue(String attrName, double value) throws DesignParameterException
	{
		return setAttributeValue(attrName, value, true);
	}

	public ValidationResult setAttributeValue(String attrName, double value, boolean notify)
		throws DesignParameterException
	{
		boolean had = hasAttribute(attrName);
		Attribute attr = getOrCreateAttribute(attrName);
		ValidationResult result = validateNewValue(attr, numberText(value));
		if (refuses(result, attr, had)) {
			return result;
		}
		String attrType = attr.getType();
		if (REAL.equals(attrType) || INTEGER.equals(attrType)) {
			attr.setValue(value);
		} else {
			attr.setValue(numberText(value));
		}
		return valueSet(attr, notify, result);
	}

	public ValidationResult setAttributeValue(String attrName, int value) throws DesignParameterException
	{
		return setAttributeValue(attrName, value, true);
	}

	public ValidationResult setAttributeValue(String attrName, int value, boolean notify)
		throws DesignParameterException
	{
		boolean had = hasAttribute(attrName);
		Attribute attr = getOrCreateAttribute(attrName);
		ValidationResult result = validateNewValue(attr, Integer.toString(value));
		if (refuses(result, attr, had)) {
			return result;
		}
		String attrType = attr.getType();
		if (REAL.equals(attrType) || INTEGER.equals(attrType)) {
			attr.setValue(value);
		} else {
			attr.setValue(Integer.toString(value));
		}
		return valueSet(attr, notify, result);
	}

	public ValidationResult setAttributeValue(String attrName, boolean value) throws DesignParameterException
	{
		return setAttributeValue(attrName, value, true);
	}

	public ValidationResult setAttributeValue(String attrName, boolean value, boolean notify)
		throws DesignParameterException
	{
		boolean had = hasAttribute(attrName);
		Attribute attr = getOrCreateAttribute(attrName);
		ValidationResult result = validateNewValue(attr, String.valueOf(value));
		if (refuses(result, attr, had)) {
			return result;
		}
		if (BOOL.equals(attr.getType())) {
			attr.setValue(value);
		} else {
			attr.setValue(String.valueOf(value));
		}
		return valueSet(attr, notify, result);
	}

	public ValidationResult setAttributeValue(String attrName, Value value) throws DesignParameterException
	{
		return setAttributeValue(attrName, value, true);
	}

	public ValidationResult setAttributeValue(String attrName, Value value, boolean notify)
		throws DesignParameterException
	{
		boolean had = hasAttribute(attrName);
		Attribute attr = getOrCreateAttribute(attrName);
		ValidationResult result = null;
		if (validationEnabled && value != null) {
			try {
				result = validateAttribute(attr.getName(), value.getAsString());
			} catch (VariableException e) {
				throw new DesignParameterException(e);
			}
			if (refuses(result, attr, had)) {
				return result;
			}
		}
		attr.setValue(value);
		return valueSet(attr, notify, result);
	}

	/**
	 * Validates the new value (as text) of an attribute when validation is on; null when it is off.
	 */
	private ValidationResult validateNewValue(Attribute attr, String text) throws DesignParameterException
	{
		return validationEnabled ? validateAttribute(attr.getName(), text) : null;
	}

	/**
	 * Tells whether a validation result stops a new attribute value (severity above 2); an optional
	 * attribute that was added only to take the refused value is removed again.
	 */
	private boolean refuses(ValidationResult result, Attribute attr, boolean had) throws DesignParameterException
	{
		if (result == null || result.getSeverity() <= ValidationEvent.SEVERITY_WARNING) {
			return false;
		}
		if (!had) {
			removeAttribute(attr.getName(), false);
		}
		return true;
	}

	/**
	 * Ends the setting of an attribute value: {@link #attributeChanged(Attribute)}, then the
	 * listeners when asked to notify; gives back the validation result.
	 */
	private ValidationResult valueSet(Attribute attr, boolean notify, ValidationResult result)
		throws DesignParameterException
	{
		attributeChanged(attr);
		if (notify) {
			fireChange(DesignParameterChangeEvent.CHANGED_ATTRIBUTE_VALUE, attr);
		}
		return result;
	}

	/**
	 * Called after the value of an attribute was set, before listeners are told. Does nothing by
	 * default.
	 */
	protected void attributeChanged(Attribute attr) throws DesignParameterException
	{
	}

	public ValidationResult importAttribute(String attrName, String value) throws DesignParameterException
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			attr = createOptionalAttribute(attrName);
			if (attr == null) {
				attr = new AttributeImpl(attrName, STRING);
			}
			attributes.add(attr);
		}
		// a display text is turned back into the value it stands for
		if (attr instanceof AttributeImpl && value != null) {
			String[] keys = ((AttributeImpl) attr).getAllowedValues();
			String[] shown = ((AttributeImpl) attr).getAllowedDisplayValues();
			if (keys != null && shown != null && keys.length == shown.length) {
				for (int i = 0; i < shown.length; i++) {
					if (shown[i].equals(value)) {
						value = keys[i];
						break;
					}
				}
			}
		}
		return setAttributeValue(attr.getName(), value, true);
	}

	public void updateAttributeValues() throws DesignParameterException
	{
		for (Iterator it = new ArrayList(attributes).iterator(); it.hasNext();) {
			updateAttributeValues(((Attribute) it.next()).getName());
		}
	}

	public void updateAttributeValues(String attributeName) throws DesignParameterException
	{
		Attribute attr = findAttribute(attributeName);
		if (attr == null || !attr.isMapped()) {
			return;
		}
		try {
			Value val = attr.getMappedVariableReference().getValueObj();
			if (val != null) {
				attr.setValue(val);
				fireChange(DesignParameterChangeEvent.CHANGED_ATTRIBUTE_VALUE, attr);
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not update attribute \"{0}\" of \"{1}\" from its mapped parameter", attributeName, name));
		}
	}

	// ------------------------------------------------------------------ problem info

	public void initializeFromProblemInfo() throws DesignParameterException
	{
		ProblemInfo info = getProblemInfo();
		if (info != null && !info.isEmpty()) {
			readProblemInfo(info);
		}
	}

	public void updateProblemInfo() throws DesignParameterException
	{
		ProblemInfo info = getProblemInfo();
		if (info == null) {
			return;
		}
		try {
			if (writeProblemInfo(info)) {
				varRef.setProblemInfo(info);
			}
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not update the problem information of \"{0}\"", name));
		}
	}

	private ProblemInfo getProblemInfo() throws DesignParameterException
	{
		if (varRef == null) {
			return null;
		}
		try {
			return varRef.getProblemInfo();
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		}
	}

	/**
	 * Takes attribute values from the problem information of the parameter. Does nothing by
	 * default.
	 */
	protected void readProblemInfo(ProblemInfo info) throws DesignParameterException
	{
	}

	/**
	 * Writes attribute values into the problem information of the parameter; returns true when
	 * something was written. Writes nothing by default.
	 */
	protected boolean writeProblemInfo(ProblemInfo info) throws IException
	{
		return false;
	}

	/**
	 * Returns the named real attribute, or the given default when the attribute is absent,
	 * empty or not a number.
	 */
	public double getRealAttribute(String attrName, double dflt)
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			return dflt;
		}
		try {
			String text = attr.getAsString();
			if (text == null || text.trim().length() == 0) {
				return dflt;
			}
			double val = attr.getAsReal();
			return Double.isNaN(val) ? dflt : val;
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * Returns the named attribute as text, or the given default when it is absent.
	 */
	public String getStringAttribute(String attrName, String dflt)
	{
		Attribute attr = findAttribute(attrName);
		if (attr == null) {
			return dflt;
		}
		try {
			return attr.getAsString();
		} catch (VariableException e) {
			return dflt;
		}
	}

	/**
	 * Returns a number as text without a trailing ".0" for whole numbers.
	 */
	public static String numberText(double value)
	{
		if (!Double.isNaN(value) && !Double.isInfinite(value) && value == Math.rint(value)
			&& Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}

	// ------------------------------------------------------------------ store and restore

	public Variable store(DtComponent component) throws DesignParameterException
	{
		return store(component, true);
	}

	/**
	 * Builds the stored form of this design parameter and puts it under the component's "Design
	 * Parameters" property, in the aggregate of its category, replacing an earlier copy of the
	 * same parameter. The stored aggregate is returned; without a component it is only built.
	 */
	public Variable store(DtComponent component, boolean force) throws DesignParameterException
	{
		try {
			if (component == null) {
				return createRecord("DP");
			}
			DtAggregateVariable dps;
			if (component.hasProperty("Design Parameters")) {
				dps = (DtAggregateVariable) component.getProperty("Design Parameters");
			} else {
				dps = DtModelManager.createAggregateVariable("Design Parameters", Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
				component.addProperty(dps);
			}
			DtAggregateVariable cat;
			if (dps.hasMember(getCategory())) {
				cat = (DtAggregateVariable) dps.getMember(getCategory());
			} else {
				cat = DtModelManager.createAggregateVariable(getCategory(), Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
				dps.addMember(cat);
			}
			// replace the earlier copy of this parameter, if any
			String memberName = null;
			for (Iterator it = new ArrayList(cat.getMemberList()).iterator(); it.hasNext();) {
				Variable member = (Variable) it.next();
				if (member instanceof AggregateVariable
					&& name.equals(readString((AggregateVariable) member, RECORD_PARAMETER, null))) {
					memberName = member.getName();
					cat.removeMember(memberName);
				}
			}
			if (memberName == null) {
				memberName = "DP" + cat.getMemberList().size();
				while (cat.hasMember(memberName)) {
					memberName = memberName + "_";
				}
			}
			DtAggregateVariable record = createRecord(memberName);
			cat.addMember(record);
			return record;
		} catch (DesignParameterException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not store {0} \"{1}\"", getCategoryLabel(), name));
		}
	}

	/**
	 * Builds the stored form of this design parameter as an aggregate of the given name.
	 */
	public DtAggregateVariable createRecord(String memberName) throws DesignParameterException
	{
		try {
			DtAggregateVariable record = DtModelManager.createAggregateVariable(memberName, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
			record.addMember(stringVar(RECORD_PARAMETER, name));
			record.addMember(stringVar(RECORD_TYPE, getType()));
			DtAggregateVariable attrs = DtModelManager.createAggregateVariable(ATTRIBUTES, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
			DtAggregateVariable mapped = DtModelManager.createAggregateVariable(MAPPED_ATTRIBUTES, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				attrs.addMember(copyForStore(attr));
				if (attr.isMapped()) {
					mapped.addMember(stringVar(attr.getName(), attr.getMappedVariableReference().getFullPathName()));
				}
			}
			record.addMember(attrs);
			record.addMember(mapped);
			storeExtra(record);
			return record;
		} catch (DesignParameterException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not store {0} \"{1}\"", getCategoryLabel(), name));
		}
	}

	/**
	 * Adds members of a kind of parameter to its stored form. Adds nothing by default.
	 */
	protected void storeExtra(DtAggregateVariable record) throws Exception
	{
	}

	/**
	 * Reads members of a kind of parameter from its stored form. Reads nothing by default.
	 */
	protected void restoreExtra(AggregateVariable record) throws Exception
	{
	}

	/**
	 * Returns a model variable holding the name, type and value of an attribute.
	 */
	protected static DtVariable copyForStore(Attribute attr) throws VariableException
	{
		String attrType = attr.getType() == null ? STRING : attr.getType();
		DtScalarVariable copy = DtModelManager.createScalarVariable(attr.getName(), attrType, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
		Value val = attr.getValueObj();
		if (val != null) {
			copy.getValueObj().assignFrom(val);
		}
		return copy;
	}

	/**
	 * Returns a String property variable with the given value.
	 */
	public static DtScalarVariable stringVar(String varName, String value) throws VariableException
	{
		DtScalarVariable var = DtModelManager.createScalarVariable(varName, STRING, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
		var.getValueObj().setValue(value == null ? "" : value);
		return var;
	}

	/**
	 * Returns the text of a scalar member of an aggregate, or the default when it is missing.
	 */
	public static String readString(AggregateVariable agg, String memberName, String dflt)
	{
		try {
			if (!agg.hasMember(memberName)) {
				return dflt;
			}
			return agg.getScalarMember(memberName).getValueObj().getAsString();
		} catch (Exception e) {
			return dflt;
		}
	}

	public void store(AssocParm parm) throws DesignParameterException
	{
		try {
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				Attr existing = parm.getAttr(attr.getName());
				if (existing != null) {
					existing.setValue(attr.getValueObj());
				} else {
					parm.addAttr(DtModelManager.createAttr(attr.getName(), attr.getName(),
						(Value) attr.getValueObj().clone(), 2));
				}
			}
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not store {0} \"{1}\" into an associated parameter", getCategoryLabel(), name));
		}
	}

	public boolean restore(Variable var) throws DesignParameterException
	{
		return restore(var, null);
	}

	/**
	 * Restores this parameter from its stored form. The model parameter is looked up by its full
	 * path name in the given context, otherwise in the plan's component; the parameter keeps only
	 * its name when neither has it. Returns false when the variable is not a stored design
	 * parameter.
	 */
	public boolean restore(Variable var, Context context) throws DesignParameterException
	{
		if (!(var instanceof AggregateVariable)) {
			return false;
		}
		AggregateVariable record = (AggregateVariable) var;
		String path = readString(record, RECORD_PARAMETER, null);
		if (path == null) {
			return false;
		}
		try {
			name = path;
			type = readString(record, RECORD_TYPE, type);
			varRef = resolve(path, context);
			if (record.hasMember(ATTRIBUTES)) {
				AggregateVariable attrs = record.getAggregateMember(ATTRIBUTES);
				for (Iterator it = attrs.getMemberList().iterator(); it.hasNext();) {
					Variable member = (Variable) it.next();
					if (!(member instanceof ScalarVariable)) {
						continue;
					}
					Attribute attr = findAttribute(member.getName());
					if (attr == null) {
						attr = new AttributeImpl((ScalarVariable) member.clone());
						attributes.add(attr);
					} else {
						attr.setValue(((ScalarVariable) member).getValueObj());
					}
				}
			}
			if (record.hasMember(MAPPED_ATTRIBUTES)) {
				AggregateVariable mapped = record.getAggregateMember(MAPPED_ATTRIBUTES);
				for (Iterator it = mapped.getMemberList().iterator(); it.hasNext();) {
					Variable member = (Variable) it.next();
					Attribute attr = findAttribute(member.getName());
					if (attr != null && member instanceof ScalarVariable) {
						VariableReference ref = resolve(((ScalarVariable) member).getValueObj().getAsString(), context);
						if (ref != null) {
							attr.setMappedVariableReference(ref, true);
						}
					}
				}
			}
			restoreExtra(record);
			return true;
		} catch (DesignParameterException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not restore {0} \"{1}\"", getCategoryLabel(), path));
		}
	}

	/**
	 * Looks a model parameter up by full path name, in the context when one is given, else in
	 * the component of the plan. Returns null when it is not found.
	 */
	protected VariableReference resolve(String path, Context context)
	{
		try {
			if (context != null) {
				return new VariableReference(context, path);
			}
			DtComponent comp = plan == null ? null : plan.getComponentOrNull();
			if (comp != null) {
				return new VariableReference(comp, path);
			}
		} catch (Exception e) {
			// not found
		}
		return null;
	}

	public boolean restore(AssocParm parm, Context context) throws DesignParameterException
	{
		try {
			VariableReference ref = parm.getParameterRef();
			if (ref == null) {
				return false;
			}
			if (context != null) {
				VariableReference inContext = context.getVariableByRef(ref);
				setVariableReference(inContext != null ? inContext : ref);
			} else {
				setVariableReference(ref);
			}
			Collection attrs = parm.getAttrList();
			if (attrs != null) {
				for (Iterator it = attrs.iterator(); it.hasNext();) {
					Attr attr = (Attr) it.next();
					Attribute mine = findAttribute(attr.getName());
					if (mine == null) {
						mine = createOptionalAttribute(attr.getName());
						if (mine == null) {
							String attrType = attr.getType();
							mine = new AttributeImpl(attr.getName(), attrType == null ? STRING : attrType);
						}
						attributes.add(mine);
					}
					mine.setValue(attr.getValue());
				}
			}
			return true;
		} catch (DesignParameterException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignParameterException(e, new IString(CLASS, -1,
				"Could not restore {0} from an associated parameter", getCategoryLabel()));
		}
	}

	// ------------------------------------------------------------------ listeners

	public void addDesignParameterChangeListener(DesignParameterChangeListener listener)
	{
		if (listener == null) {
			throw new NullPointerException();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDesignParameterChangeListener(DesignParameterChangeListener listener)
	{
		if (listener == null) {
			throw new NullPointerException();
		}
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners, in the order they were added, that this parameter changed.
	 */
	protected void fireChange(int changeType, Attribute attr) throws DesignParameterException
	{
		if (listeners.isEmpty()) {
			return;
		}
		Vector copy;
		synchronized (this) {
			copy = (Vector) listeners.clone();
		}
		DesignParameterChangeEvent event = new DesignParameterChangeEvent(this, changeType, attr);
		for (int i = 0; i < copy.size(); i++) {
			try {
				((DesignParameterChangeListener) copy.get(i)).designParameterChanged(event);
			} catch (DesignParameterException e) {
				throw e;
			} catch (DesignDriverException e) {
				throw new DesignParameterException(e);
			}
		}
	}

	public void planChanged(PlanChangeEvent event) throws DesignDriverException
	{
		// a new technique brings its own attributes
		if (event.getChangeType() == PlanChangeEvent.TECHNIQUE_CHANGED) {
			techniqueChanged();
		}
	}

	/**
	 * Brings the attributes in line with the plan's current technique: the attributes the plan
	 * gives every parameter of this kind are added when missing.
	 */
	public void techniqueChanged() throws DesignDriverException
	{
		if (plan != null) {
			addMissingAttributes(plan.getDefaultAttributes(this));
		}
	}

	/**
	 * Adds copies of the given attributes that this parameter does not have yet.
	 */
	protected void addMissingAttributes(List templates) throws DesignParameterException
	{
		if (templates == null) {
			return;
		}
		for (Iterator it = templates.iterator(); it.hasNext();) {
			Attribute template = (Attribute) it.next();
			if (findAttribute(template.getName()) == null) {
				Attribute attr = (Attribute) template.clone();
				attributes.add(attr);
				initializeAttribute(attr);
			}
		}
	}

	// ------------------------------------------------------------------ validation

	public ValidationResult validateAttributes() throws DesignParameterException
	{
		ValidationResult last = null;
		for (Iterator it = new ArrayList(attributes).iterator(); it.hasNext();) {
			ValidationResult result = validateAttribute(((Attribute) it.next()).getName());
			if (result != null) {
				if (result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
					return result;
				}
				last = result;
			}
		}
		return last;
	}

	public ValidationResult validateAttribute(String attributeName) throws DesignParameterException
	{
		Attribute attr = getAttribute(attributeName);
		try {
			return validateAttribute(attributeName, attr.getAsString());
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		}
	}

	public ValidationResult validateAttribute(String attributeName, String attributeValue)
		throws DesignParameterException
	{
		Attribute attr = findAttribute(attributeName);
		String attrType = attr != null ? attr.getType() : null;
		String value = attributeValue == null ? "" : attributeValue.trim();
		if (value.length() > 0 && (REAL.equals(attrType) || INTEGER.equals(attrType))) {
			try {
				double d = Double.parseDouble(value);
				if (INTEGER.equals(attrType) && d != Math.rint(d)) {
					return new ValidationResult(3, null, new IString(CLASS, -1,
						"{0} of \"{1}\" must be an integer, not \"{2}\"", attr.getDisplayName(), name, value));
				}
			} catch (NumberFormatException e) {
				if (!value.equalsIgnoreCase("NaN") && !value.toLowerCase().contains("infinity")) {
					return new ValidationResult(3, null, new IString(CLASS, -1,
						"{0} of \"{1}\" must be a number, not \"{2}\"", attr.getDisplayName(), name, value));
				}
			}
		}
		if (attr instanceof AttributeImpl && value.length() > 0) {
			String[] allowed = ((AttributeImpl) attr).getAllowedValues();
			if (allowed != null) {
				boolean found = false;
				for (int i = 0; i < allowed.length && !found; i++) {
					found = allowed[i].equals(value);
				}
				if (!found) {
					return new ValidationResult(3, null, new IString(CLASS, -1,
						"\"{0}\" is not an allowed value for {1} of \"{2}\"", value, attr.getDisplayName(), name));
				}
			}
		}
		if (plan != null) {
			return plan.validateAttribute(this, attributeName, attributeValue);
		}
		return null;
	}

	public void setValidationEnabled(boolean value)
	{
		validationEnabled = value;
	}

	public boolean getValidationEnabled()
	{
		return validationEnabled;
	}
}
