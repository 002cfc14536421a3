/*
 * Provides the shared behaviour of design-of-experiments techniques on top of
 * AbstractDesignTechnique: it creates six standard option properties on the plugin, reads factor
 * attribute definitions from a "factor attributes" property, and keeps each factor's Lower, Upper,
 * Levels, Values, # Levels, Relation and Baseline attributes consistent with one another.
 * initialize at design time and preExecute at run time both register the options, load the factor
 * attributes and reload any matrix saved in the "Stored Matrix" file property.
 * updateFactorAttributes is the core routine, and updateOptionValues and designParameterSetChanged
 * re-run it for every factor. Generated matrices and templates are kept in fields and serialized
 * into the file property so they persist. They are discarded when the factor set changes outside
 * plan loading.
 */
package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.frameworks.designdriver.parameters.AttributeImpl;
import com.elranex.frameworks.designdriver.parameters.FactorImpl;
import com.elranex.frameworks.designdriver.plan.AbstractPlan;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeEvent;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

public abstract class AbstractDOETechnique extends AbstractDesignTechnique
	implements DOETechnique {

	/**
	 * Class passed as the first argument of every IString message built in this class.
	 */
	private static final transient Class CLASS = AbstractDOETechnique.class;
	
	/** Definitions of standard options **/
	private static final transient String AUTO_MATRIX_OPT = "Auto-Generate";
    /**
     * These option names also serve as plugin property names: createInternalOptions creates a
     * property under each name when it is missing, and initialize and preExecute register all six
     * through addInternalOptions.
     */
    private static final transient String AUTO_ASSIGN_FACTORS_OPT =
		"Auto-Assign Factors";
	private static final transient String STORED_MATRIX_OPT = "Stored Matrix";
	private static final transient String GENERATES_VALUES_OPT = 
		"Generates Values";
	private static final transient String LEVEL_START_OPT = "Level Start";
	private static final transient String LEVEL_KEYS_OPT = "Level Keys";

	/**
	 * Attribute definitions keyed by member name, filled by initializeFactorAttributes. A later
	 * entry with the same name replaces the earlier one, and no code here removes entries.
	 */
	private HashMap factorAttributes = new HashMap();

	/** Default levels if no other information is available **/
	private static String DEFAULT_LEVELS = "-10 10";
	
	/**
	 * Last design matrix stored or loaded, or null when none is held. Set by storeMatrix and
	 * loadMatrixFromFile and cleared by clearStoredMatrix.
	 */
	protected String[][] storedMatrix = null;
	/**
	 * Integer template counterpart of storedMatrix. hasStoredMatrix is true when either field is
	 * non-null.
	 */
	protected int[][] storedTemplate = null;
	/**
	 * Cache for the parsed Level Keys option. Once it is set, getFactorLevelKeys returns it
	 * without reading the option again.
	 */
	private int[] levelKeys = null;

	/* (non-Javadoc)
	 * @see com.elranex.sdk.designdriver.techniques.AbstractDesignTechnique#getPluginTypeName()
	 */
	public String getPluginTypeName() {
		return "DOE Technique";
	}

	/**
	 * 
	 * @see com.elranex.sdk.designdriver.techniques.AbstractDesignTechnique#initialize(com.elranex.sdk.model.DtPlugin)
	 */
	public void initialize(DtPlugin plugin) throws TechniqueException {
		// createInternalOptions and getMatrixFile both reach the plugin through getPlugin(), and
		// the line below reads this.plugin, so the base initialization runs first.
		super.initialize(plugin);
		try {
			// Missing properties are created before anything else, so loadMatrixFromFile below can
			// find the Stored Matrix property on the plugin.
			createInternalOptions();
			addInternalOptions(new String[] {AUTO_MATRIX_OPT,
				AUTO_ASSIGN_FACTORS_OPT, STORED_MATRIX_OPT,
				GENERATES_VALUES_OPT, LEVEL_START_OPT, LEVEL_KEYS_OPT});
			if (plugin.hasProperty("factor attributes")) {
				AggregateVariable props =
					(AggregateVariable)this.plugin.getProperty(
						"factor attributes");
				initializeFactorAttributes(props);
			}
			loadMatrixFromFile();
		} catch (Exception e) {
			// Any failure, whether from option creation, attribute parsing or matrix loading, is
			// wrapped in a single TechniqueException that names the technique.
			throw new TechniqueException(e, new IString(CLASS,
				49608,
				"Error initializing DOE technique {0}", getName()));
		}
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.AbstractDesignTechnique#preExecute(com.elranex.sdk.runtime.RuntimeEnv)
	 */
	public void preExecute(RuntimeEnv runtimeEnv) throws RtException {
		super.preExecute(runtimeEnv);
		try {
			// Runtime counterpart of initialize: it creates no properties, but it registers the
			// same options, reads factor attributes from the runtime environment and reloads the
			// stored matrix. getMatrixFile falls back to runtimeEnv when the plugin lacks the
			// property.
			addInternalOptions(new String[] {AUTO_MATRIX_OPT,
				AUTO_ASSIGN_FACTORS_OPT, STORED_MATRIX_OPT,
				GENERATES_VALUES_OPT, LEVEL_START_OPT, LEVEL_KEYS_OPT});
			if (runtimeEnv.hasProperty("factor attributes")) {
				AggregateVariable props = (AggregateVariable)
					runtimeEnv.getProperty("factor attributes");
				initializeFactorAttributes(props);
			}
			loadMatrixFromFile();
		} catch (Exception e) {
			// Every failure surfaces as an RtException that keeps the original cause.
			throw new RtException(e);
		}
	}

	/**
	 * Read factor attributes from properties object
	 * @param props AggregateVariable containing the factor attributes
	 * @throws TechniqueException
	 */
	private void initializeFactorAttributes(AggregateVariable props)
		throws TechniqueException {
		try {
			// Each member must be a ScalarVariable. A member of any other type fails the cast with
			// a ClassCastException, which is not caught here but is wrapped by both callers,
			// because they catch Exception.
			List memberList = props.getMemberList();
			for (Iterator iter = memberList.iterator(); iter.hasNext();) {
				ScalarVariable member = (ScalarVariable)iter.next();
				AttributeImpl attribute = new AttributeImpl(member);
				// Keyed by member name, so loading again replaces definitions that have the same
				// name.
				factorAttributes.put(member.getName(), attribute);
			}
		} catch (VariableException e) {
			throw new TechniqueException(e, new IString(CLASS,
				41292,
				"Error initializing factor attributes"));
		}
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#getFactorAttributes()
	 */
	public ArrayList getFactorAttributes() throws TechniqueException {
		// A new list on every call, so callers can change it without touching the map. The order
		// is whatever the HashMap yields.
		return new ArrayList(factorAttributes.values());
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#getFactorAttributes(boolean)
	*/
	public ArrayList getFactorAttributes(boolean fromEnabled)
		throws TechniqueException {
	
		ArrayList attrList = null;
	
		if (fromEnabled == true) {
			attrList = new ArrayList(factorAttributes.values());
		} else {
			attrList = getFactorAttributes();
		}
	
		return attrList;
	
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#
	 *			getFactorAttributeNames()
	 */
	public ArrayList getFactorAttributeNames() {
		// A copy of the attribute names, so changing it does not affect the registered attributes.
		return new ArrayList(factorAttributes.keySet());
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#
	 *	getFactorAttributeDefaultValue(String)
	 */
	public Value getFactorAttributeDefaultValue(String attributeName)
		throws TechniqueException {
		// An unknown attribute name yields null rather than an exception.
		if (factorAttributes.containsKey(attributeName)) {
			Attribute attribute = (Attribute)
				factorAttributes.get(attributeName);
			return attribute.getDefaultValue();
		}
		return null;
	}

    /**
     * @see com.elranex.sdk.designdriver.techniques.DOETechnique#
	 *	validateFactorAttributeValue(String, String, Factor)
     */
	public ValidationResult validateFactorAttributeValue(String attrName,
		String value, Factor factor) {
		return null;
	}

    /**
     * @see com.elranex.sdk.designdriver.techniques.DOETechnique#getFactors().
     */
	public ArrayList getFactors() {
		// designParameters comes from the base class. Until it is set, an empty list is reported.
		if (designParameters == null) {
			return new ArrayList();
		}
		// Only parameters in the Factor category are returned, copied into a new list.
		return new ArrayList(designParameters.getDesignParameters(
			"Factor"));
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#
	 *			updateFactorAttributes(String, Factor).
	 */
	public void updateFactorAttributes(String inAttribute, Factor factor)
			throws DesignDriverException {

		// Recomputes a factor's Levels and Values after the attribute named inAttribute changed,
		// and rewrites Lower, Upper, Baseline, # Levels and Relation where the factor has them. A
		// null or empty name means a general refresh. Null becomes "" so that none of the
		// equalsIgnoreCase checks below is handed null.
		String attribute = inAttribute;
		if (inAttribute == null) {
			attribute = "";
		}
		String updateAttr = attribute;

		// Read only in the Values branch, where it becomes true once the baseline parses as a
		// number.
		boolean validAttrs = true;
		// Presence flags are read once, up front. Levels and Values are added below when missing,
		// but the flags for the other attributes keep the values read here.
		boolean hasLower = factor.hasAttribute("Lower");
		boolean hasUpper = factor.hasAttribute("Upper");
		boolean hasBaseline = factor.hasAttribute("Baseline");
		boolean hasNumLevels = factor.hasAttribute("# Levels");
		boolean hasRelation = factor.hasAttribute("Relation");
		// Refers to a technique option, not a factor attribute. When the option is present, its
		// value can override the number of points to distribute.
		boolean hasOption = hasOption("# Points");
		VariableReference vref = null;

		try {
			String limType = null;
			vref = factor.getVariableReference();
			if (vref != null) {
				// limType stays null when the factor has no linked variable. The Discrete limit
				// type selects several branches further down.
				limType = vref.getElementVariable().getLimitType();
			}
			// Levels and Values are created as String attributes when missing, so the
			// unconditional getAttribute("Levels") and the final setAttributeValue calls can find
			// them.
			if (!factor.hasAttribute("Levels")) {
				AttributeImpl levelsAttr =
					new AttributeImpl("Levels",
						"com.elranex.datatype.String");
				factor.addAttribute(levelsAttr, false);
			}	
			if (!factor.hasAttribute("Values")) {
				AttributeImpl valuesAttr =
					new AttributeImpl("Values",
						"com.elranex.datatype.String");
				factor.addAttribute(valuesAttr, false);
			}

		String baseline = null;
		// An empty Baseline is filled from the linked variable's current value. Real factors are
		// formatted with NumberUtils.doubleToString and other types use the plain text. The result
		// is written back at the end.
		if (hasBaseline) {
			baseline = factor.getAttribute("Baseline").
				getAsString();
			if (baseline.equals("") && factor.getVariableReference() != null) {
				Value value = factor.getVariableReference().getValueObj();
				if (value != null) {
					value.getAsString();
				if (factor.getType().equals(
						"com.elranex.datatype.Real")) {
						baseline =	NumberUtils.doubleToString(
                                        factor.getVariableReference().
										getValueObj().getAsReal(), false);
					} else
						baseline =
							factor.getVariableReference().getValueObj().
							getAsString();
				}
				}
			}
                        
		String relation = null;
		// Any Relation other than values, diff or % (case ignored) is reset to values, and that
		// value is saved back at the end.
		if (hasRelation) {
			relation = factor.getAttribute("Relation").
				getAsString();
				if (!relation.equalsIgnoreCase("values") &&
    				!relation.equalsIgnoreCase("diff") &&
    				!relation.equalsIgnoreCase("%")) {
					relation = "values";
				}
			}//if relation

		String valuesStr = "";
		// Values was edited directly, so it is converted to Levels and the method returns without
		// rewriting any other attribute. When a Baseline parses as a number and a Relation is
		// present, valuesToLevels maps each value through the relation. Otherwise the Values text
		// is copied into Levels unchanged.
		if (attribute.equalsIgnoreCase("Values")) {
			validAttrs = false;
			String valuesVals =
				factor.getAttribute("Values").getAsString();
			String discrStr = valuesVals;
			double baselineD = 0.0;
			if (hasBaseline && hasRelation) {
				try {
					baselineD =
						NumberUtils.getDoubleFromString(baseline);
					validAttrs = true;
				} catch (ParseException pe) {
				}
			}
			if (validAttrs) {
				String[] valuesArr = FactorImpl.getLevelsArray(valuesVals);
				String[] levelsArr =
					FactorImpl.valuesToLevels(valuesArr, baselineD,
						relation);
				discrStr = FactorImpl.getLevelsString(levelsArr);
			}
			factor.setAttributeValue("Levels", discrStr, true);
			return;
		}

		String levelsRaw =
			factor.getAttribute("Levels").getAsString();

		// With no Levels text, a range is seeded from Lower and Upper, failing that from the first
		// and last allowed values of a Discrete limit, and failing that from DEFAULT_LEVELS. For
		// example, Lower 2 and Upper 8 give "2 8". If both are empty, the joined text is a single
		// space, which trims to empty and falls back to the default.
		if (levelsRaw == null || levelsRaw.length() == 0) {
			if (hasLower && hasUpper) {
				String min = factor.getAttribute("Lower").
					getAsString(); 
				String max = factor.getAttribute("Upper").
					getAsString();
				levelsRaw = min + " " + max;
				if (levelsRaw.trim().equals("")) {
					levelsRaw = DEFAULT_LEVELS;
				}
			} else if (limType != null && limType.equals("com.elranex.limit.Discrete")) {
				Value minVal = null;
				Value maxVal = null;
				List values = new ArrayList((
					(ScalarVariable)vref.getElementVariable()).
					getLimit().getAllowedValueList());
				// The first and last entries of the allowed value list become the range ends; an
				// empty list uses the default levels.
				if (values.size() > 0) {
					minVal = (Value)values.get(0);
					maxVal = (Value)values.get(values.size()-1);
					levelsRaw =	minVal.getAsString() + " " + maxVal.getAsString();
				} else {
					levelsRaw = DEFAULT_LEVELS;
				}
			} else {
				levelsRaw = DEFAULT_LEVELS;
			}
		}
		String[] levels = FactorImpl.getLevelsArray(levelsRaw);
		int numLevels = levels.length;
		// # Levels, when present, overrides the count of parsed levels. For example, Levels "-10
		// 10" with # Levels 5 gives numLevels 5 while levels.length stays 2.
		if (hasNumLevels) {
        	numLevels =
				factor.getAttribute("# Levels").getAsInt();
		}//if (hasNumLevels)
		int numExtraPoints = 0;
		// The # Points option value, used later as the distribution size when it differs from the
		// level count.
		if (hasOption) {
			numExtraPoints =
				getOption("# Points").getAsInt();
		}
		// An edited Lower or Upper replaces the first or last parsed level so that the range ends
		// follow the edit. Any other named attribute leaves the levels untouched.
		if (updateAttr.length() > 0) {
			String attrUpdValRaw = factor.getAttribute(updateAttr).getAsString();
			if (updateAttr.equalsIgnoreCase("Lower")) {
				levels[0] = attrUpdValRaw;
			}//if min
			if (updateAttr.equalsIgnoreCase("Upper")) {
				levels[levels.length-1] = attrUpdValRaw;
			}//if max
		}//if (updateAttr
        // minStr takes the first level, except that a Discrete factor with a Lower attribute keeps
        // its Lower text.
        String minStr = levels[0];
		if (hasLower && (limType != null) &&
			limType.equals("com.elranex.limit.Discrete")) {
			minStr = factor.getAttribute("Lower").
				getAsString(); 
		}
		String maxStr = null; //Defaulted  to levels[levels.length-1]
				              // below.
		if (!hasUpper) {
			maxStr = levels[levels.length-1];
		} else {
			maxStr = factor.getAttribute("Upper").getAsString();
			if ((limType == null || !limType.equals("com.elranex.limit.Discrete")) &&
				levels.length > 1 && (Util.isNumber(maxStr) ||
				maxStr.length() == 0)) {
				maxStr = levels[levels.length-1];
			}
		}//if (!hasUpper)
		int newNumLevels = numLevels;
		// After a change to any named attribute other than # Levels, the level count follows the
		// parsed levels. Only an edit of # Levels or a general refresh keeps numLevels.
		if (!attribute.equalsIgnoreCase("# Levels") &&
        	!attribute.equals(""))
		{
			newNumLevels = levels.length;
		}
		int numDistributionPts = -1;//This flag indicates that no
                                     //new distribution should be
                                     //calculated.
			if (newNumLevels != levels.length &&
				(attribute.equalsIgnoreCase("Levels") ||
				attribute.equalsIgnoreCase("Values")))
			{
				numDistributionPts = levels.length;
			} else if (attribute.equalsIgnoreCase("# Levels") ||
				attribute.equalsIgnoreCase("Lower") ||
				attribute.equalsIgnoreCase("Upper"))
			{
				// Editing # Levels, Lower or Upper redistributes over newNumLevels points. For
				// example, changing # Levels to 5 with Levels "-10 10" asks for 5 points between
				// -10 and 10, while a Lower edit keeps the current count with the new lower end.
				numDistributionPts = newNumLevels;
			} else if (newNumLevels != levels.length &&
				attribute.equals(""))
			{
				// A general refresh redistributes only when # Levels disagrees with the number of
				// parsed levels.
				numDistributionPts = newNumLevels;
			}//if

			// # Points overrides every case above when it is the edited attribute, or when the
			// option is present with a count other than the level count and Levels was not the
			// edited attribute. A value of 0 or less then skips redistribution.
			if (attribute.equalsIgnoreCase("# Points") ||
                (hasOption && numExtraPoints != levels.length &&
                 !attribute.equalsIgnoreCase("Levels")))
			{
				numDistributionPts = numExtraPoints;
			}
			// Only a positive count triggers a new distribution. The -1 flag and 0 both leave the
			// levels as they are.
			if (numDistributionPts > 0) {
				String[] distribution = null;
                boolean geomCalc = false;
				try {
					// geomCalc becomes true only for an AbstractPlan whose written version
					// compares greater than the fixed version in the check. Any failure while
					// reading the version is ignored, and the flag stays false.
					DesignPlan dp = getDesignPlan();
					if (dp != null) {
						if (dp instanceof AbstractPlan) {
							Version saveVer =
								((AbstractPlan)dp).getWrittenVersion();
							if (saveVer != null &&
								saveVer.compareTo(new Version(2, 0, 63090000))
								> 0)
							{
								geomCalc = true;
							}
						}
					}
				} catch (Exception ex) {
				}
                // A Discrete limit with allowed values takes those values directly as the levels
                // and leaves distribution null, which sends them through createDiscreteLevels
                // below. Without allowed values, the min/max distribution is tried.
                if (limType != null && limType.equals("com.elranex.limit.Discrete")) {
					List values = new ArrayList((
						(ScalarVariable)vref.getElementVariable()).
						getLimit().getAllowedValueList());
					if (values.size() > 0) {
						levels = new String[values.size()];
						for (int i = 0; i < values.size(); i++) {
							levels[i] = ((Value)values.get(i)).
								getAsString();
						}
					} else {
						distribution = FactorImpl.calculateDistribution(
							minStr, maxStr, numDistributionPts, geomCalc);
					}
				} else {
					distribution = FactorImpl.calculateDistribution(
						minStr, maxStr, numDistributionPts, geomCalc);
				}
				if (distribution == null) {//then the algorithm could not
										 //be used, so use
				                         //a discrete algorithm. 
					if (hasRelation && relation.equalsIgnoreCase(
						"values"))
					{
						// With Relation values and both bounds present, createDiscreteLevels also
						// receives minStr and maxStr as numbers. If either one does not parse, the
						// two-argument form is used instead.
						try {
							if (hasLower && hasUpper) {
								distribution = FactorImpl.createDiscreteLevels(
									levels, numDistributionPts, 
									NumberUtils.getDoubleFromString(minStr),
									NumberUtils.getDoubleFromString(maxStr));
							} else {
								distribution = FactorImpl.createDiscreteLevels(
									levels, numDistributionPts);
							}
						} catch (ParseException pe) {
							distribution = FactorImpl.createDiscreteLevels(
								levels, numDistributionPts);
						}//try
					} else {  
						distribution = FactorImpl.createDiscreteLevels(
							levels, numDistributionPts);
					}
				}//if (distribution == null)
				// From here on, levels holds the redistributed points.
				levels = distribution;
			}//if (numDistributionPts > 0) {

			String levelsStr = FactorImpl.getLevelsString(levels);
			// Values mirrors Levels unless a Relation of diff or % is set together with a
			// Baseline. In that case, levelsToValues converts each level relative to the numeric
			// Baseline.
			if (!attribute.equalsIgnoreCase("Values")) {
				if (hasRelation && hasBaseline) {
					if (relation.equalsIgnoreCase("values")) {
						valuesStr = levelsStr;
					} else {
						try {
            	        	double baselineD =
								NumberUtils.getDoubleFromString(baseline);
							String[] valuesArr;
							try {
								valuesArr = FactorImpl.levelsToValues(
									levels, baselineD, relation);
								valuesStr = FactorImpl.getLevelsString(valuesArr);
							} catch (DesignDriverException dde) {
								// A NumberFormatException wrapped by levelsToValues is unwrapped
								// so that it reaches the fallback below. Any other
								// DesignDriverException propagates to the caller.
								Throwable tmp = dde.getChildException(); 
								if (tmp instanceof NumberFormatException) {
									throw (NumberFormatException)tmp;
								}//if correct exception type
								throw dde;
							}//try levelsToValues()
						} catch (NumberFormatException ex) {
							//baseline does not parse to a number, so can't use
							//it so just use the levels string.
							valuesStr = levelsStr;
							// The switched relation is written back below, so later refreshes
							// treat the factor as plain values.
							relation = "values";
						} catch (ParseException pe) {
							//baseline does not parse to a number, so can't use
							//it so just use the levels string.
							valuesStr = levelsStr;
							relation = "values";
						}//try
					}//if relation is values
				} else {
					valuesStr = levelsStr;
				}//if relation and baseline defined
			}//if not values
				

			// For a Discrete factor with Relation values, the levels are passed through
			// createDiscreteLevels again and Values copies the result. Any failure here keeps the
			// levels computed above.
			if (limType != null && limType.equals("com.elranex.limit.Discrete") &&
				hasRelation && relation.equalsIgnoreCase("values"))
			{
				try {
					String[] newLevels = FactorImpl.getLevelsArray(levelsStr);
					if (hasLower && hasUpper) {
						levels = FactorImpl.createDiscreteLevels(
							newLevels, newLevels.length, 
							NumberUtils.getDoubleFromString(minStr),
							NumberUtils.getDoubleFromString(maxStr));
					} else {
						levels = FactorImpl.createDiscreteLevels(
							newLevels, numDistributionPts);
					}
					levelsStr = FactorImpl.getLevelsString(levels);
					valuesStr = levelsStr;
				} catch (Exception ex) {
				}//try
			}//if (limType != null).

			// The computed attributes are written back only where the factor already had them.
			// Levels and Values are always written.
			if (hasLower) {
				factor.setAttributeValue("Lower", minStr);
			}
			if (hasUpper) {
				factor.setAttributeValue("Upper", maxStr);
			}
			if (hasBaseline) {
				factor.setAttributeValue("Baseline", baseline);
			}//if (baseline)
			if (hasNumLevels) {
				factor.setAttributeValue("# Levels", newNumLevels);
			}//if (numLevels)
			if (hasRelation) {
				factor.setAttributeValue("Relation", relation);
			}//if (relation)
			factor.setAttributeValue("Levels", levelsStr);
			factor.setAttributeValue("Values", valuesStr);
		} catch (VariableException ve) {
			// Only VariableException is wrapped here. DesignDriverException from the conversions
			// above passes through unchanged.
			throw new DesignDriverException(ve,
				new IString(CLASS, 96929,
				"Error updating factor attributes"));
		}
	}

	public static String[] getLevelsFromValues(String[] values, double baseline,
		String relation) throws DesignDriverException
	{
		// Static access to the same values-to-levels conversion that is used when Values is
		// edited.
		return FactorImpl.valuesToLevels(values, baseline, relation);
	}

	/**
	 * @see com.elranex.sdk.designdriver.techniques.
	 *			AbstractDesignTechnique#updateOptionValues(String)
	 *	*.
	 */
	public ValidationResult updateOptionValues(String updateOption)
		throws TechniqueException {
		// The base class validates first. A general call (null) that produces no result leaves the
		// factors alone. Otherwise every factor gets a general refresh, so option values such as #
		// Points reach Levels and Values.
		ValidationResult result = super.
			updateOptionValues(updateOption);
		if (updateOption == null && result == null) {
			return result;
		}//if method called but no issue.
		Iterator it = getFactors().iterator();
		try {
			while (it.hasNext()) {
				Factor factor = (Factor)it.next();
				updateFactorAttributes(null, factor);
			}//while
		} catch (DesignDriverException ex) {
			throw new TechniqueException(ex);
		}//try
		return result;
	}

	/**
	 * Returns a two-dimensional array of the number of factors at each level.
	 * Each element of the returned array is an array of two integers.
	 * The first integer is the number of levels and the second
	 * integer is the number of factors with that many number of levels.
     * @return int[][] Array of integer arrays
	 * @throws TechniqueException
	 */
	protected int[][] getLevelInfo() throws TechniqueException {

		// TreeMap keeps the level counts in ascending order, so the rows of the result are sorted
		// by number of levels.
		TreeMap levelMap = new TreeMap();

		Iterator iterator = getFactors().iterator();
		while (iterator.hasNext()) {
			Factor factor = (Factor)iterator.next();
			try {
				int numOflevels = factor.getNumberOfLevels();

				// Factors that report fewer than one level are left out of the tally.
				if (numOflevels < 1) {
					continue;
				}

				addLevelInfo(numOflevels, levelMap);

			} catch (DesignParameterException ex) {
				throw new TechniqueException(ex, new IString(CLASS,
					64417, "Error getting level information" +
					" for the set of factors"));
			}
		}

		int index = 0;
		Iterator it = levelMap.keySet().iterator();
		// For example, factors with 2, 3 and 2 levels produce {{2, 2}, {3, 1}}.
		int levelInfo[][] = new int[levelMap.size()][2];

		while (it.hasNext()) {
			Integer key = (Integer)it.next();
  			levelInfo[index] [0] = key.intValue();
  			levelInfo[index] [1] = ((Integer)levelMap.get(key)).intValue();
			index++;
		}

		return levelInfo;
	}


    private void addLevelInfo(int numlevels, TreeMap levelMap) {
        // Increments the tally for numlevels, starting at 1 the first time a count is seen.
        final Integer numOflevels = new Integer(numlevels);

        Integer returnInt = null;
        if (levelMap.containsKey(numOflevels)) {
            int intValue = (
                (Integer)levelMap.get(numOflevels)).intValue();
            returnInt = new Integer(intValue + 1);
        }
        else {
            returnInt = new Integer(1);
        }

        levelMap.put(numOflevels, returnInt);
    }

	public int[] getFactorLevelKeys() {
		// The Level Keys option holds whitespace-separated integers, so "1 2 3" becomes {1, 2, 3}.
		// A missing option, empty text or any token that is not an integer yields null.
		if (levelKeys != null) {
			return levelKeys;
		}
		Option levelKeyOpt = getInternalOption(LEVEL_KEYS_OPT);
		if (levelKeyOpt == null) {
			return null;
		}
		String levelKeysStr = null;
		try {
			levelKeysStr = levelKeyOpt.getAsString();
			if (levelKeysStr.length() == 0) {
				return null;
			}
			StringTokenizer toke = new StringTokenizer(levelKeysStr);
			// Parse into a local array so a failed parse is not cached
			int[] keys = new int[toke.countTokens()];
			// The token count is taken before nextElement consumes any tokens, so the loop bound
			// stays fixed.
			int numLevels = toke.countTokens();
			for (int i = 0; i < numLevels; i++) {
				keys[i] = Integer.parseInt((String)toke.nextElement());
			}
			levelKeys = keys;
			return levelKeys;
		} catch (Exception ex) {
			return null;
		}
	}

	public int getFactorLevelStart() {
		// Defaults to 1 when the option is missing or cannot be read as an int.
		Option levelStartOpt = getInternalOption(LEVEL_START_OPT);
		if (levelStartOpt == null) {
			return 1;
		}
		try {
			return levelStartOpt.getAsInt();
		} catch (Exception ex) {
			return 1;
		}
	}


	public boolean generatesValues() {
		// A missing or unreadable option counts as false.
		Option generatesOpt = getOption(GENERATES_VALUES_OPT);
		if (generatesOpt == null) {
			return false;
		}
		try {
			return generatesOpt.getAsBoolean();
		} catch (Exception ex) {
			//Could not get the option's value.
			return false;
		}
	}

	protected void setGeneratesValues(boolean value) throws TechniqueException {
		// Does nothing when the option is absent. Only a failure to set the value is reported.
		Option generatesOpt = getOption(GENERATES_VALUES_OPT);
		if (generatesOpt == null) {
			return;
		}
		try {
			generatesOpt.setValue(value);
		} catch (IException ex) {
			throw new TechniqueException(ex,
				new IString(CLASS, 68433,
				"Error setting \"Generates Values\" option for {0}",	
				this.getName()));
		}
	}

	/**
	 * Returns true if factors should be assigned automatically.
	 */
	public boolean autoAssignFactors() {
		// createInternalOptions gives this property a default of true, while an option that is
		// absent here yields false.
		Option autoAssign = getOption(AUTO_ASSIGN_FACTORS_OPT);
		if (autoAssign == null) {
			return false;
		}
		try {
			return autoAssign.getAsBoolean();
		} catch (Exception ex) {
			//Could not get the option's value.
			return false;
		}
	}

	/**
	 * Gets whether or not to auto generate the DOE matrix.
	 *
	 * @return true if matrix should be autogenerated,
	 *         false otherwise
	 */
	public boolean autoGenerate() {
		Option autoGenerate = getOption(AUTO_MATRIX_OPT);
		if (autoGenerate == null) {
			//If no option exists then default is always to
			//auto generate.
			return true;
		}
		try {
			return autoGenerate.getAsBoolean();
		} catch (Exception ex) {
			//Could not get the option's value.
			return true;
		}
	}


    /**
     * @see com.elranex.sdk.designdriver.techniques.DOETechnique
	 *	#getFactorAssignments().
	 */
	public int[] getFactorAssignments() throws DesignDriverException
	{ 
		return null;
	}

	/**
	 * Generate the template for the design matrix.
	 *	Dimension 1: number of levels
	 *	Dimension 2: number of multiple of that level
     * @return int[][] Array of integer arrays
	 * @throws TechniqueException
	 */
	public int[][] generateDesignMatrixTemplate() throws TechniqueException
	{
		return null;
    }

	/**
	 * Generate the design matrix.
	 *
     * @return String[][] Factor level values
     */
	public String[][] generateDesignMatrix() throws TechniqueException {
		return null;
	}

	public void stopMatrixGeneration() {
		// Only logs an error and does not interrupt any generation in progress.
		SysLog.logError(new IString(CLASS, 48363,
			"DOE technique {0} does not implement stop functionality",
			this.getDisplayName()));
	}


	protected void createInternalOptions() throws Exception {

		// Each property is created only when the plugin lacks it, so values already saved on the
		// plugin are kept. The defaults are Auto-Assign true, Auto-Generate true, Generates Values
		// false, Level Start 1 and an empty Level Keys string.
		if (!getPlugin().hasProperty(AUTO_ASSIGN_FACTORS_OPT)) {
			DtScalarVariable autoAssign = DtModelManager.createScalarVariable(
				AUTO_ASSIGN_FACTORS_OPT, "com.elranex.datatype.Bool",
				Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
			autoAssign.getValueObj().setValue(true);
			getPlugin().addProperty(autoAssign);
		}

		if (!getPlugin().hasProperty(AUTO_MATRIX_OPT)) {
			DtScalarVariable autoMatrix = DtModelManager.createScalarVariable(
				AUTO_MATRIX_OPT, "com.elranex.datatype.Bool",
				Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
			autoMatrix.getValueObj().setValue(true);
			getPlugin().addProperty(autoMatrix);
		}

		if (!getPlugin().hasProperty(STORED_MATRIX_OPT)) {
			// Stored Matrix is a File variable whose handler type is set before the property is
			// added. storeMatrixInFile and loadMatrixFromFile read and write through that
			// handler's streams.
			DtScalarVariable storedMat = DtModelManager.createScalarVariable(
				STORED_MATRIX_OPT, "com.elranex.datatype.File",
				Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
			((FileValueType)storedMat.getValueObj()).
				setHandlerType("com.elranex.plugin.DataHandlerInline");
			getPlugin().addProperty(storedMat);
		}

		if (!getPlugin().hasProperty(GENERATES_VALUES_OPT)) {
			DtScalarVariable genVals = DtModelManager.createScalarVariable(
				GENERATES_VALUES_OPT, "com.elranex.datatype.Bool",
				Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
			genVals.getValueObj().setValue(false);
			getPlugin().addProperty(genVals);
		}

		if (!getPlugin().hasProperty(LEVEL_START_OPT)) {
			DtScalarVariable levelStartVar =
				DtModelManager.createScalarVariable(LEVEL_START_OPT,
				"com.elranex.datatype.Integer", Variable.ROLE_PROPERTY, 
				Variable.MODE_LOCAL, null, null);
			levelStartVar.getValueObj().setValue(1L);
			getPlugin().addProperty(levelStartVar);
		}

		if (!getPlugin().hasProperty(LEVEL_KEYS_OPT)) {
			DtScalarVariable levelKeysVar =
				DtModelManager.createScalarVariable(LEVEL_KEYS_OPT,
				"com.elranex.datatype.String", Variable.ROLE_PROPERTY, 
				Variable.MODE_LOCAL, null, null);
			levelKeysVar.getValueObj().setValue("");
			getPlugin().addProperty(levelKeysVar);
		}

	}



    public void designParameterChanged(DesignParameterChangeEvent event) 
        throws TechniqueException
    {
		if (event.getAttribute() != null) {
        	// Reacts only to events that carry an attribute. The super call bypasses this class's
        	// override, so factors are not refreshed from here.
        	super.updateOptionValues(null);
		}
    }

	public void designParameterSetChanged(DesignParameterSetChangeEvent pdpce)
			throws DesignDriverException {
		// Changes to parameters outside the Factor category are ignored. An event with a null
		// parameter is still handled.
		DesignParameter dp = pdpce.getDesignParameter();
		if (dp != null && !dp.getCategory().equals("Factor")) {
			return;
		}
		super.designParameterSetChanged(pdpce);
		
		// The event source must be a DesignPlan. Outside plan loading, the stored matrix is
		// discarded, file contents included. During loading it is kept, and every factor is then
		// refreshed in both cases.
		DesignPlan plan = (DesignPlan)pdpce.getSource();
		if (!plan.isLoading()) {
			clearStoredMatrix();
		}
		Iterator it = getFactors().iterator();
		while (it.hasNext()) {
			Factor factor = (Factor)it.next();
			updateFactorAttributes(null, factor);
		}//while
    }


	protected boolean linkWithDesignParameters() {
		return true;
	}

	/**
	 * Returns a list of the data types that are supported by this PlanItem.
	 * The user-interface will use this list to prevent users from choosing
	 * Design Parameters that are not of the correct Data Type.  
	 * @param category Design Plan Category for which Data Types must be found.
	 * @throws DesignDriverException Thrown if the information about all the 
	 *         valid Data Types cannot be retrieved.
	 * @return String[] List of the supported Data Types.
	 */
	public String[] getValidDesignParameterDataTypes(String category)
		throws DesignDriverException
	{
		// The same four data types are returned whatever the category.
		String types[] = {
			"com.elranex.datatype.Real",
			"com.elranex.datatype.Integer",
			"com.elranex.datatype.Bool",
			"com.elranex.datatype.String"};
		return types;
	}

	/**
	 * Return a list of the modes that are supported by this PlanItem.
	 * The user-interface will use this list to prevent users from choosing
	 * a Design Parameter or Attribute that has an incompatible mode.
	 * @param category Design Plan Category for which Modes must be found.
	 * @return int List containing the supported Modes.
	 * @throws DesignDriverException Thrown if the supported Modes of the Design 
	 *         Parameter cannot be retrieved.
	 */  
	public int[] getValidDesignParameterModes(String category) 
		throws DesignDriverException
	{
		// The category is matched ignoring case. Any category other than Factor or Response
		// throws.
		if (category.equalsIgnoreCase("Factor")) {
			int validModes[] = {1, 3};
			return validModes;
		}	
		if (category.equalsIgnoreCase("Response")) {
			int validModes[] = {2, 3};
			return validModes;
		}	
		throw new DesignDriverException(
			new IString(CLASS,
			49913, "Invalid Design Parameter category: {0}",
			category));
	}


	public String[][] getStoredMatrix() {
		return storedMatrix;
	}

	public int[][] getStoredMatrixTemplate() {
		return storedTemplate;
	}

	public void storeMatrix(String[][] matrix) throws TechniqueException {
		// The field is set before writing, so the matrix stays in memory even if writing the file
		// throws.
		storedMatrix = matrix;
		storeMatrixInFile(matrix);
	}

	public void storeMatrixTemplate(int[][] matrix) throws TechniqueException {
		// Writes to the same Stored Matrix file as storeMatrix, and loadMatrixFromFile reads a
		// single object back from it.
		storedTemplate = matrix;
		storeMatrixInFile(matrix);
	}


	/**
	 * Writes the matrix to the config string for a file object. Called to
	 * populate the model element's config string so that matricies
	 * will survive model save.
	 */
	private void storeMatrixInFile(Object matrix) throws TechniqueException {
		FileValueType valueType = getMatrixFile();
		// Without a Stored Matrix property, nothing is written and no error is raised.
		if (valueType == null) {
			//no file found
			return;
		}
		try {
			// Uses Java serialization of the whole array. loadMatrixFromFile accepts back only int
			// and String arrays and String.
			ObjectOutputStream oos = new
				ObjectOutputStream(valueType.getHandler().getOutputStream());

			oos.writeObject(matrix);
			oos.close(); 
		} catch (Exception exception) {
			throw new TechniqueException(exception, new IString(
				CLASS, 84116, "Error storing matrix file"));
		}
	}

	/**
	 * Read stored matrix from serialized string and assigns it to the 
	 * class members storedMatrix and storedTemplate.
	 */
	private void loadMatrixFromFile() throws TechniqueException {
		FileValueType valueType = getMatrixFile();
		if (valueType == null) {
			//no file found
			return;
		}
		Object matrix;
		InputStream is = null;
		try {
			is = valueType.getHandler().getInputStream();
			// An available() count of 0 is taken as an empty file, which leaves both fields as
			// they were.
			if (is.available() == 0) {
				//nothing stored
				return;
			}
			// resolveClass accepts only int[][], int[], String[][], String[] and String. Any other
			// class in the stream fails with InvalidClassException, which is wrapped like every
			// other read failure.
			ObjectInputStream ois = new ObjectInputStream(is) {
				protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
				{
					String name = desc.getName();
					if (!name.equals("[[I") && !name.equals("[I") &&
						!name.equals("[[Ljava.lang.String;") &&
						!name.equals("[Ljava.lang.String;") &&
						!name.equals("java.lang.String"))
					{
						throw new InvalidClassException(name,
							"Unexpected stored matrix type");
					}
					return super.resolveClass(desc);
				}
			};
			matrix = ois.readObject();
			ois.close();
			// An int[][] becomes the template. Anything else is cast to String[][], so a stream
			// holding a top-level String or a one-dimensional array fails the cast and is reported
			// as a load error.
			if (matrix instanceof int[][]) {
				storedTemplate = (int[][])matrix;
			} else {
				storedMatrix = (String[][])matrix;
			}
		} catch (Exception ex) {
			throw new TechniqueException(ex, new IString(
				CLASS, 69249, "Error loading " + 
				"stored matrix"));
		} finally {
			// The handler stream is closed here as well, which covers the case where the object
			// stream failed or was never created.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	private FileValueType getMatrixFile() throws TechniqueException {
		DtPlugin plugin = getPlugin();
		FileValueType returnVal = null;
		ScalarVariable file = null;
		try {
			// The design-time plugin property is preferred. The runtime environment is consulted
			// only when the plugin is null or lacks the property.
			if (plugin != null && plugin.hasProperty(STORED_MATRIX_OPT)) {
				//DT
				file = (ScalarVariable)plugin.getProperty(STORED_MATRIX_OPT);
			} else if (runtimeEnv != null && 
				runtimeEnv.hasProperty(STORED_MATRIX_OPT)) 
			{
				//RT
				file = runtimeEnv.getScalarProperty(
					STORED_MATRIX_OPT);
			}
			if (file == null) {
				//file wasn't found
				return null;
			}
			// The property's value must be a FileValueType. Otherwise the ClassCastException is
			// wrapped.
			returnVal = (FileValueType)file.getValueObj();
		} catch (Exception ex) {
			throw new TechniqueException(ex, new IString(
				CLASS, 18913, "Error getting " + 
				"stored matrix file"));
		}
		return returnVal;
	}

	public void clearStoredMatrix() {
		// Memory is cleared first, so both fields end up null even if the file cannot be reached.
		// The file's config is reset only when it holds data, and every error is swallowed.
		storedMatrix = null;
		storedTemplate = null;

		// Clear out the stored matrix file as well
		try {
			FileValueType valueType = getMatrixFile();
			if (valueType == null) {
				//no file found
				return;
			}
			if (valueType.getHandler().getFileSize() > 0) {
				valueType.getHandler().setConfig(null);
			}
		} catch (Exception ex) {
			//Ignore....there's nothing to be done.
		}
	}

	public boolean hasStoredMatrix() {
		return (storedMatrix != null || storedTemplate != null);
	}
	

	/* Populate problem info for the factor */
	public void updateProblemInfo(ProblemInfo info, Factor factor)
	{
		// Update problem info
		try {
			// Only Real and Integer factors get bounds. Levels are converted through Baseline and
			// Relation, and the first and last converted values become the bounds in ascending
			// order, so values 20 and 5 give lower 5 and upper 20.
			String type = factor.getType();
			if ((type.equals("com.elranex.datatype.Real")) ||
				(type.equalsIgnoreCase("com.elranex.datatype.Integer"))) {

				double baseline = factor.getAttribute(
					"Baseline").getAsReal();
				String relation = factor.getAttribute(
					"Relation").getAsString();
				double minVal = 0;
				double maxVal = 0;
				String[] baseRelArr = FactorImpl.levelsToValues(
					factor.getLevelsArray(), baseline, relation);

				minVal = NumberUtils.getDoubleFromString(baseRelArr[0]);
				maxVal = NumberUtils.getDoubleFromString(
					baseRelArr[baseRelArr.length-1]);

				if (minVal < maxVal) {
					info.setLowerBound(minVal);
					info.setUpperBound(maxVal);
				} else {
					info.setLowerBound(maxVal);
					info.setUpperBound(minVal);
				}
			}
		} catch (Exception exception) {
			// Bounds are left unchanged.
		}
	}


	/* (non-Javadoc)
	 * @see com.elranex.sdk.designdriver.techniques.DOETechnique#
	 *		getEstimatedNumberOfDesignPoints(int)
	 */
	public int getEstimatedNumberOfDesignPoints(int numDesParameters)
		throws DesignDriverException
	{
		// Ignores numDesParameters and returns getNumberOfExperiments().
		return getNumberOfExperiments();
	}

}
