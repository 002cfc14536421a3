package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.io.IOUtil;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.parameters.AttributeImpl;
import com.elranex.frameworks.designdriver.plan.OptimizationPlanResults;
import com.elranex.frameworks.designdriver.utils.DesignDriverUtils;
import com.elranex.frameworks.designdriver.utils.OptApi;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.exceptions.TechniqueTerminationException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignVariable;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.designdriver.parameters.OutputConstraint;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtSubflowFailedException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is the parent class of all the design optimization techniques.
 */
public abstract class AbstractOptimizationTechnique extends AbstractDesignTechnique implements OptimizationTechnique {
	private static final transient Class CLASS = AbstractOptimizationTechnique.class;

	public static final String VIEW_DATA_NAME = "Optimization";
	public static final String VIEW_DATA_DEFAULT = "default";
	public static final String VIEW_DATA_RANK = "rank";
	public static final String VIEW_DATA_LESS_THAN = "lessThan";
	public static final String VIEW_DATA_GREATER_THAN = "greaterThan";

	public static final String DEFAULT_VARIABLE_BOUND = "Default Variable Bound (Abs Val)";

	private HashMap variableAttributes = new HashMap();

	private HashMap constraintAttributes = new HashMap();

	private HashMap objectiveAttributes = new HashMap();

	private HashMap defaultVariableAttributes = new HashMap();

	private HashMap defaultConstraintAttributes = new HashMap();

	private HashMap defaultObjectiveAttributes = new HashMap();
	
	private HashMap variableLessThanAttributes = new HashMap();

	private HashMap constraintLessThanAttributes = new HashMap();

	private HashMap objectiveLessThanAttributes = new HashMap();
	
	private HashMap variableGreaterThanAttributes = new HashMap();

	private HashMap constraintGreaterThanAttributes = new HashMap();

	private HashMap objectiveGreaterThanAttributes = new HashMap();

	// DriverTemplate - true (runs in parallel with other templates)
	// DriverTemplate - false (does not run in parallel with other templates)
	private boolean executesInParallel = true;

	/**
	 * -1 until initialize reads DVTabInsertValueColumnAt.
	 */
	private int dvTabInsertValueColumnAt = -1;
	
	protected String logFileName = "";

	// Stores the Parameters this object puts out.
    private HashMap resultsParameterHash = new HashMap();
    
    private boolean logFileNameConfigured = false;
    
	// the default list of Variables (design parameters)
	protected DesignParameter[] variableList = null;

	// the default list of Outputs (OutputConstraints and Objectives)
	protected DesignParameter[] outputList = null;

	// objMap defines what operation (max/min) is applied to what Output
	// position in the array.
	// indirect maps the outputVals and constrVals to the std obj and constr
	// functions.
	protected int[] objMap = null;

	// Reference to the plan being optimized
	protected OptimizationPlan optPlan = null;

	// constrMap defines what type of each constraint is applied (ALL < x, x <
	// ALL, x == ALL)
	protected Object[][] constrMap = null;

	protected double[] variableLowerBounds = null;

	protected double[] variableUpperBounds = null;

	protected double[] variableLowerBoundsUnscaled = null;

	protected double[] variableUpperBoundsUnscaled = null;
	
	protected double[] variableScaleFactors = null;


	// an array of starting values for behaviors like starting point
	protected double[] startPoint = null;

	// an array for processing allowed values using objects instead of doubles
	// (this is used only if allowedLists are defined on any input parameters)
	protected Object[] allowedValues = null;

    // stores raw unparsed allowed values
    protected String[] allowedVals = null;

    /**
     * This is set once any variable has allowed values. From then on, design points are passed as
     * objects instead of doubles.
     */
    protected boolean discreteVarsUsed = false;

    // holds type names for all the design variables
    protected String[] dvParameterTypeNameList = null;
        
	// holds type codes for all the design variables
    protected int[] dvParameterTypeCodeList = null;    
    
    /**
     * Counts evaluations whose failure flag was non-zero in the current run.
     */
    private int failedRuns = 0;
	
    /**
     * Unlimited unless the "Max Failed Runs" option exists.
     */
    private int maxFailedRuns = Integer.MAX_VALUE;
	
    private double[] variableVals;
    private double[] outputVals;
    private double[] constrVals;
    
    private String techniqueSummary = "";

    private Object[] startPointObjectArray;
    private Object[] variableValsObjectArray;
    
    /**
     * Once true, later preExecute calls skip rebuilding the lists and maps.
     */
    protected boolean preExecuted = false;

    /**
     * Counts evaluations in the current run and is reset by preExecute.
     */
    private int subflowRunCounter;
    
    /**
     * Holds the technique running on the current thread during execute.
     */
    static ThreadLocal threadLocalTechniqueObj = new ThreadLocal();
    static ThreadLocal threadLocalClientData = new ThreadLocal();

    public String getPluginTypeName() {
        return "Optimization Technique";
    }
    
	/**
	 * Only design variables may be String-typed; other categories accept Real and Integer.
	 */
	public String[] getValidDesignParameterDataTypes(String category) throws DesignDriverException {
		if (category.equals("Design Variable")) {
			return new String[]{"com.elranex.datatype.Real","com.elranex.datatype.Integer","com.elranex.datatype.String"};
		} else {
			return new String[]{"com.elranex.datatype.Real","com.elranex.datatype.Integer"};
		}
	}

	public int[] getValidDesignParameterModes(String category) throws DesignDriverException {
		// Design Variable and Output Constraint match case-insensitively, but Objective must match
		// exactly. Any other category throws.
		if (category.equalsIgnoreCase("Design Variable")) {
			return new int[]{3,1};
		} else if (category.equalsIgnoreCase("Output Constraint")) {
			return new int[]{2,3};
		} else if (category.equals("Objective")) {
			return new int[]{2,3};
		} else {
			throw new DesignDriverException(new IString(CLASS, 49913, "Invalid Design Parameter category: {0}", category));
		}
	}
	
	/**
	 * Checks a proposed value against the attribute's own limit on a cloned value, so the
	 * attribute itself is never changed. Unknown attributes are not checked, and a limit error
	 * becomes a validation result naming the parameter.
	 */
	private ValidationResult verifyAttributeLimits(String objectName, Attribute attribute, String attributeName, String attributeValue) throws DesignParameterException {
		if (attribute == null)
			return null;

		try {
			ScalarVariable copy = (ScalarVariable)attribute.getVariable();
			Value value = (Value)copy.getValueObj().clone();
			value.setValue(attributeValue);
			Limit limit = copy.getLimit();
			limit.verify(value);
		}
		catch (VariableException ve) {
			return new ValidationResult(3, null, ve.getMessage() + " (\"" + objectName + "\", " + attribute.getDisplayName() + ")" );
		}
		catch (Exception e) {
			throw new DesignParameterException(e);
		}
		return null;
	}
	
	/**
	 * Only sibling attributes actually present on the parameter are compared, and the first
	 * violated rule is returned. Comparisons are strict, so equal values fail both the "less" and
	 * the "greater" rules.
	 */
	private ValidationResult validateAttributeValue(DesignParameter designParameter, String targetAttribName, String targetAttribValue, HashMap lessThanAttributes, HashMap greaterThanAttributes) throws DesignParameterException {
		try {
			if (lessThanAttributes.containsKey(targetAttribName)) {
				String[] mustBeLessThanAttribs = (String[])lessThanAttributes.get(targetAttribName);
				double targetVal = NumberUtils.getDoubleFromString(targetAttribValue);
				
				for (int i=0; i< mustBeLessThanAttribs.length; i++) {
					if (designParameter.hasAttribute( mustBeLessThanAttribs[i] )) {
						if (targetVal >= designParameter.getAttribute(mustBeLessThanAttribs[i]).getAsReal()) {
							Variable variable = designParameter.getVariableReference().getVariable();
							DtComponent component = null;
							if (variable instanceof DtVariable)
								component = ((DtVariable)variable).getParentComponent();
							String col1 = getBoundDisplayName(targetAttribName);
							String col2 = getBoundDisplayName(mustBeLessThanAttribs[i]);
							return new ValidationResult(3, component, 
									new IString(CLASS, 98812, "{0} must be less than {1} for \"{2}\"", col1, col2, designParameter.getName()));
						}
					}
				}
			}
			
			if (greaterThanAttributes.containsKey(targetAttribName)) {
				String[] mustBeGreaterThanAttribs = (String[])greaterThanAttributes.get(targetAttribName);
				double targetVal = NumberUtils.getDoubleFromString(targetAttribValue);
				
				for (int i=0; i< mustBeGreaterThanAttribs.length; i++) {
					if (designParameter.hasAttribute( mustBeGreaterThanAttribs[i] )) {
						if (targetVal <= designParameter.getAttribute(mustBeGreaterThanAttribs[i]).getAsReal()) {
							Variable variable = designParameter.getVariableReference().getVariable();
							DtComponent component = null;
							if (variable instanceof DtVariable)
								component = ((DtVariable)variable).getParentComponent();
							String col1 = getBoundDisplayName(targetAttribName);
							String col2 = getBoundDisplayName(mustBeGreaterThanAttribs[i]);
							return new ValidationResult(3, component, 
									new IString(CLASS, 197, "{0} must be greater than {1} for \"{2}\"", col1, col2, designParameter.getName()));
						}
					}
				}
			}
			
		} catch (ParseException e) {
			throw new DesignParameterException(e);
		} catch (VariableException e) {
			throw new DesignParameterException(e);
		} catch (DtModelException e) {
			throw new DesignParameterException(e);
		} 
		
		return null;
	}
	
	
	private String getBoundDisplayName(String targetAttribName) {
		String displayName = targetAttribName;
		if (targetAttribName.equals("Lower Bound"))
			displayName = DesignVariable.LOWER_BOUND_LAB;
		else if (targetAttribName.equals("Upper Bound"))
			displayName = DesignVariable.UPPER_BOUND_LAB;
		else if (targetAttribName.equals("Target"))
			displayName = DesignVariable.TARGET_LAB;
		return displayName;
	}


	public ValidationResult validateDesignVariableAttribute(DesignVariable designVariable, String attributeName, String attributeValue) throws DesignParameterException {
		// Checks run in order of cost: the attribute's own limits, then ordering against sibling
		// attributes, then allowed-value format, then the referenced variable's global limits. The
		// first failure is returned.
		ValidationResult result = verifyAttributeLimits(designVariable.getName(), (Attribute)variableAttributes.get(attributeName), attributeName, attributeValue);
		if (result != null)
			return result;
		
		result = validateAttributeValue(designVariable, attributeName, attributeValue, variableLessThanAttributes, variableGreaterThanAttributes);
		if (result != null)
			return result;
		
		String allowedValues = "";		
		String[] allowedValuesEntries = null;
		// Clearing the text removes the attribute instead of storing an empty list.
		if (attributeName.equals("Allowed Values")) {
			if (attributeValue.trim().length() == 0) {
				//empty allowed values should result in the attribute being removed
				if (designVariable.hasAttribute("Allowed Values"))
					return designVariable.removeAttribute("Allowed Values");
				else
					return null;
			}
			//check for the correct format (semi-colon separated list)
			allowedValuesEntries = attributeValue.split(";");
			// At least two entries are needed, for the same reason preExecute rejects a single
			// allowed value.
			if (allowedValuesEntries.length < 2)
				return new ValidationResult(3, null,
						new IString(CLASS, 95061, "Allowed values for \"{0}\" must have at least 2 members separated by semi-colon.", designVariable.getName()) );
			try {
				String varType = designVariable.getVariableReference().getVariable().getType();
				//check for the correct value types
				boolean isReal = varType.equals("com.elranex.datatype.Real");
				boolean isInteger = varType.equals("com.elranex.datatype.Integer");
				// The list is normalized through number parsing for comparison with the global
				// limits. For example, an Integer list "1; 2.0;3" becomes "1; 2; 3", and a Real
				// list "1;2" becomes "1.0; 2.0". String entries are kept untouched apart from the
				// separator.
				for (int i=0; i<allowedValuesEntries.length; i++) {
					if (isReal) {
						if (! NumberUtils.isNumber(allowedValuesEntries[i].trim()))
							return new ValidationResult(3, null,
									new IString(CLASS, 75297, "Allowed values for \"{0}\" must be real numbers separated by semi-colon.", designVariable.getName()) );
						allowedValues+= (NumberUtils.getDoubleFromString(allowedValuesEntries[i]) + "; ");
					} else if (isInteger) {
						if (! NumberUtils.isInteger(allowedValuesEntries[i].trim()))
							return new ValidationResult(3, null,
									new IString(CLASS, 58375, "Allowed values for \"{0}\" must be integer numbers separated by semi-colon.", designVariable.getName()) );
						allowedValues+= ((int)NumberUtils.getDoubleFromString(allowedValuesEntries[i]) + "; ");
					} else {
						allowedValues+= (allowedValuesEntries[i] + "; ");
					}
				}
                if (allowedValues.lastIndexOf(';') > -1)
                    allowedValues = allowedValues.substring(0, allowedValues.lastIndexOf(';'));
			} catch (VariableException e) {
				throw new DesignParameterException(e, new IString(CLASS, 65509, "Failed when validating ALLOWED VALUES attribute"));
			} catch (ParseException e) {
				throw new DesignParameterException(e, new IString(CLASS, 65509, "Failed when validating ALLOWED VALUES attribute"));
			}
		}
			
		
		
		try {
			// Global limits are checked only for scalar references; for any other structure,
			// result is null here and the value is accepted.
			if (designVariable.getVariableReference().getStructure() != Variable.STRUCT_SCALAR)
                return result;
			
			ScalarVariable refVar = (ScalarVariable) designVariable.getVariableReference().getElementVariable();
			Limit refLimit = refVar.getLimit();
			
			if ( refLimit == VariableUtil.LIMITLESS)
				return result;

			// Range limits constrain bounds only. A lower bound below the global lower bound or an
			// upper bound above the global upper bound is rejected.
			if (refLimit.getCategory() == Limit.RANGE) {
				if (attributeName.equals("Lower Bound") && refLimit.getLowerBound() != null) {
					if (NumberUtils.getDoubleFromString(attributeValue) < refLimit.getLowerBound().getAsReal() )
						return new ValidationResult(3, null,
													new IString(CLASS, 1618, "Lower Bound for \"{0}\" violates global parameter limits (Allowed Values = \"{1}\").",
                                                    designVariable.getName(),refLimit.getAsString()) );
				}

				if (attributeName.equals("Upper Bound") && refLimit.getUpperBound() != null) {
					if (NumberUtils.getDoubleFromString(attributeValue) > refLimit.getUpperBound().getAsReal() )
						return new ValidationResult(3, null,
								new IString(CLASS, 84073, "Upper Bound for \"{0}\" violates global parameter limits (Allowed Values = \"{1}\").",
                                designVariable.getName(),refLimit.getAsString()) );
				}
			} else
			if (refLimit.getCategory() == Limit.DISCRETE) {
				// If the normalized text differs from the global list, the raw entries are
				// compared one by one against the formatted global values. Any error during that
				// comparison, such as running out of global values, counts as a mismatch.
				if (attributeName.equals("Allowed Values") && !allowedValues.equals(refLimit.getAsString())) {
					boolean different = true;
					if (allowedValuesEntries != null) {
						try {
							List refVals = refLimit.getAllowedValueList();
							boolean same = true;
							for (int i=0; i<allowedValuesEntries.length; i++) {
								String refVal = ((Value) refVals.get(i)).getAsString(); 
								refVal = NumberUtils.getFormattedString(refVal);												
								if (!allowedValuesEntries[i].trim().equals(refVal)) {
									same = false;
									break;
								}
							}
							different = !same;
						} catch (Exception e){
							//do nothing	
						}			
					}
					if (different)
						return new ValidationResult(3, null,
								new IString(CLASS, 503, "Allowed Values list for \"{0}\" does not match global parameter limits (Allowed Values = \"{1}\").",
                                designVariable.getName(),refLimit.getAsString()) );
				}
				
			}
		} catch (VariableException e) {
			throw new DesignParameterException(e, new IString(CLASS, 4114, "Failed when validating Design Variable attribute"));
		} catch (ParseException e) {
			throw new DesignParameterException(e, new IString(CLASS, 4114, "Failed when validating Design Variable attribute"));
		}

		return result;
	}
	
	public ValidationResult validateConstraintAttribute(OutputConstraint outputConstraint, String attributeName, String attributeValue) throws DesignParameterException {
		ValidationResult result = verifyAttributeLimits(outputConstraint.getName(), (Attribute)constraintAttributes.get(attributeName), attributeName, attributeValue);
		if (result != null)
			return result;
		
		return validateAttributeValue(outputConstraint, attributeName, attributeValue, constraintLessThanAttributes, constraintGreaterThanAttributes);
	}
	
	public ValidationResult validateObjectiveAttribute(Objective objective, String attributeName, String attributeValue) throws DesignParameterException {
		ValidationResult result = verifyAttributeLimits(objective.getName(), (Attribute)objectiveAttributes.get(attributeName), attributeName, attributeValue);
		if (result != null)
			return result;

		return validateAttributeValue(objective, attributeName, attributeValue, objectiveLessThanAttributes, objectiveGreaterThanAttributes);
	}
	

	/**
	 * Initializes the technique from a DtPlugin.
	 *  
	 */
	public void initialize(DtPlugin plugin) throws TechniqueException {
		super.initialize(plugin);

		// Attribute maps are filled here from the plugin definition and again in
		// preExecute(RuntimeEnv) from the runtime metamodel.
		try {
			createAttributes(
					(DtAggregateVariable) plugin.getProperty("DesignVariableAttributes"),
					variableAttributes,
					defaultVariableAttributes,
                    variableLessThanAttributes,
                    variableGreaterThanAttributes,
                    "Variable");
			createAttributes(
					(DtAggregateVariable) plugin.getProperty("ConstraintAttributes"),
					constraintAttributes,
					defaultConstraintAttributes,
                    constraintLessThanAttributes,
                    constraintGreaterThanAttributes,
                    "Constraint");
			createAttributes(
					(DtAggregateVariable) plugin.getProperty("ObjectiveAttributes"),
					objectiveAttributes,
					defaultObjectiveAttributes,
                    objectiveLessThanAttributes,
                    objectiveGreaterThanAttributes,
                    "Objective");
			
			DtScalarVariable executesInParallelScalarVariable = (DtScalarVariable)plugin.getProperty("ExecutesInParallel");
			// A missing ExecutesInParallel, DVTabInsertValueColumnAt or LogMessagesFileName
			// property stops initialization with a TechniqueException.
			executesInParallel = executesInParallelScalarVariable.getValueObj().getAsBoolean();
			
			dvTabInsertValueColumnAt = (int)((DtScalarVariable)plugin.getProperty("DVTabInsertValueColumnAt")).getValueObj().getAsInt();

			logFileName = ((DtScalarVariable)plugin.getProperty("LogMessagesFileName")).getValueObj().getAsString();
		} catch (TechniqueException e) {
			throw e;
		} catch (Exception e) {
			throw new TechniqueException(e, new IString(CLASS, 43709, "Failed to initialize technique from DtPlugin"));
		}
	}

	public boolean executesInParallel() {
		return executesInParallel;
	}
	
	public int getValueColumnPosition() {
		return dvTabInsertValueColumnAt;
	}

	
	public String getTechniqueLogFileName() {
		try {
			// The log name is returned only when "Save Technique Log" is absent or true. An
			// unreadable option falls back to the configured name.
			if (hasOption("Save Technique Log") && !getOption("Save Technique Log").getAsBoolean())
				return "";
		} catch (VariableException e) {
			//ignore if we can't get this option - just return the logfileName
		}
		return logFileName;
	}
	
	
	/**
	 * This overload passes an empty type name. Results are added to the same maps used by
	 * initialize, so entries with the same name replace earlier ones.
	 */
	private void createAttributes(
			DtAggregateVariable dtAttributes,
			HashMap sdkAttributes,
			HashMap defaultAttributes,
            HashMap lessThanAttributes,
            HashMap greaterThanAttributes
	) throws DesignDriverException, VariableException {
		createAttributes( dtAttributes, sdkAttributes, defaultAttributes, lessThanAttributes, greaterThanAttributes, "" );
	}

    private void createAttributes(
            DtAggregateVariable dtAttributes,
            HashMap sdkAttributes,
            HashMap defaultAttributes,
            HashMap lessThanAttributes,
            HashMap greaterThanAttributes,
            String typeName
    ) throws DesignDriverException, VariableException {
        // Each member is one attribute definition. Its view data controls whether it applies, its
        // default value and its ordering rules against other attributes.
        List list = dtAttributes.getMemberList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            DtScalarVariable dtAttr = (DtScalarVariable) iter.next();

            // Check the rank attribute - "-1 indicates that the attribute is not for this plugin".
            
            try {
            	// check for rank under "Optimization", falling back to "attribute"
	            String rankStr = dtAttr.getViewData(VIEW_DATA_NAME, VIEW_DATA_RANK); 
	            if (rankStr == null) 
	            	rankStr = dtAttr.getViewData("attribute", VIEW_DATA_RANK);
	            if (Integer.parseInt(rankStr) < 0) {
	                continue;
	            }
            }
            catch (Exception e) {
            	// the attribute does not get added when it has no valid rank
            	continue;
            }
            
            String attributeName = dtAttr.getName();
            Attribute attr = new AttributeImpl(dtAttr);
            sdkAttributes.put(attributeName, attr);
            //check default entries and add to defaults hashmap if exists
            try {
                // An attribute with a non-empty default is also listed as required; the isRequired
                // methods test membership in these default maps. The default is written both as
                // the current value and as the default value.
                String defaultValStr = dtAttr.getViewData(VIEW_DATA_NAME, VIEW_DATA_DEFAULT);
                if ((defaultValStr != null) && !defaultValStr.equals("")) {
                    defaultAttributes.put(attributeName, attr);
                    attr.setValue(defaultValStr);
                    attr.getDefaultValue().setValue(defaultValStr);
                }
            } catch (Exception e) {
                // ignore unusable view data
            }
            //check less than entries and add to "less than" hashmap if exists
            try {
                // "|" separates the names of attributes this one must stay strictly below. For
                // example, "Upper Bound|Target" on the lower bound requires lower < upper and
                // lower < target.
                String lessThanStr = dtAttr.getViewData(VIEW_DATA_NAME, VIEW_DATA_LESS_THAN);
                if (lessThanStr != null) {
                    StringTokenizer st = new StringTokenizer(lessThanStr, "|");
                    int tokensCount = st.countTokens();
                    String[] strs = new String[tokensCount];
                    for (int i=0; i<tokensCount; i++)
                        strs[i] = st.nextToken().trim(); 
                    lessThanAttributes.put(attributeName, strs);
                }
            } catch (Exception e) {
                // ignore unusable view data
            }
            //check greater than entries and add to "greater than" hashmap if exists
            try {
                String greaterThanStr = dtAttr.getViewData(VIEW_DATA_NAME, VIEW_DATA_GREATER_THAN);
                if (greaterThanStr != null) {
                    StringTokenizer st = new StringTokenizer(greaterThanStr, "|");
                    int tokensCount = st.countTokens();
                    String[] strs = new String[tokensCount];
                    for (int i=0; i<tokensCount; i++)
                        strs[i] = st.nextToken().trim(); 
                    greaterThanAttributes.put(attributeName, strs);
                }
            } catch (Exception e) {
                // ignore unusable view data
            }
        }
	}

    /**
     * postExecute runs on both success and failure. On failure its own errors are swallowed so the
     * original exception is the one thrown.
     */
    public void execute(OptimizationPlan plan) throws DesignDriverException, RtException {
        // preExecute runs before the thread-local is set, so a failure there skips postExecute and
        // leaves the thread-local untouched.
        preExecute(plan);
        try {
        	// Code running on this thread can reach the running technique through
        	// getThreadLocalTechniqueObject. It is cleared in the finally block, so it is null
        	// outside execute.
        	threadLocalTechniqueObj.set(this);
        	variableVals = executeTechnique(plan);
            postExecute(plan);
        } catch (RtException e) {
            try {
                postExecute(plan);
            } catch (Exception exc) {
                // we've tried to do post-execute actions, ignoring the exception
            }
            throw e;
        } catch (DesignDriverException e) {
            try {
                postExecute(plan);
            } catch (Exception exc) {
                // we've tried to do post-execute actions, ignoring the exception
            }
            throw e;
        } finally {
        	threadLocalTechniqueObj.set(null);
        }
    }
	
    
	public static Object getThreadLocalTechniqueObject() {
    	return (AbstractOptimizationTechnique)threadLocalTechniqueObj.get();
    }
    
    /**
     * setThreadLocalClientData must have been called first on the same thread. Otherwise unboxing
     * the missing Long throws NullPointerException.
     */
    public long getThreadLocalClientData() {
    	return ((Long)threadLocalClientData.get()).longValue();
    }
    
    public void setThreadLocalClientData(long clientData) {
    	threadLocalClientData.set(new Long(clientData));
    }
    
    
	protected abstract double[] executeTechnique(OptimizationPlan plan) throws DesignDriverException, RtException;

	public void preExecute(RuntimeEnv env) throws RtException {
		super.preExecute(env);

		try {
			createAttributes(
					(DtAggregateVariable) env.getMetaModel().getProperty("DesignVariableAttributes"),
					variableAttributes,
					defaultVariableAttributes,
                    variableLessThanAttributes,
                    variableGreaterThanAttributes);
			createAttributes(
					(DtAggregateVariable) env.getMetaModel().getProperty("ConstraintAttributes"),
					constraintAttributes,
					defaultConstraintAttributes,
                    constraintLessThanAttributes,
                    constraintGreaterThanAttributes);
			createAttributes(
					(DtAggregateVariable) env.getMetaModel().getProperty("ObjectiveAttributes"),
					objectiveAttributes,
					defaultObjectiveAttributes,
                    objectiveLessThanAttributes,
                    objectiveGreaterThanAttributes);
			
			// This reloads the log file name from the runtime, replacing the value read in
			// initialize.
			ScalarVariable logFileNameVar = (ScalarVariable)env.getProperty("LogMessagesFileName");
			this.logFileName = logFileNameVar.getValueObj().getAsString();
		} catch (Exception e) {
			throw new RtException(e);
		}
	}

	public ArrayList getDesignParameterAttributes(String parmCategory, DesignPlan plan) {
		if (parmCategory.equals("Design Variable")) {
			return getDesignVariableAttributes((OptimizationPlan)plan);
		} else
		if (parmCategory.equals("Output Constraint")) {
			return getConstraintAttributes((OptimizationPlan)plan);
		} else
		if (parmCategory.equals("Objective")) {
			return getObjectiveAttributes((OptimizationPlan)plan);
		}
		else
			return new ArrayList();
	}
	
	//design Variable Attributes
	public ArrayList getDesignVariableAttributes(OptimizationPlan plan) {
		ArrayList designVariableAttributes = new ArrayList(variableAttributes.values());
		Collections.sort(designVariableAttributes);
		
		//if "Use automatic scaling" option is set, then
		//the design variable attribute "Scale Factor" must be removed from the list
		boolean autoScaleVal = false;
		try {
			autoScaleVal = plan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (Exception e) {
			//plan is null or the element doesn't exist - use default (autoScale = false)
		} 
		// With automatic scaling, variables are mapped by their bounds and scale factors are not
		// used, so the Scale Factor attribute is hidden.
		if (autoScaleVal)
			designVariableAttributes.remove( variableAttributes.get("Scale Factor") );
		
		return designVariableAttributes;
	}

	public Attribute getDesignVariableAttribute(String name) {
		return (Attribute)variableAttributes.get(name);
	}

	public ArrayList getDefaultDesignVariableAttributes() {
		return new ArrayList(defaultVariableAttributes.values());
	}
	
	//	Constraint Attributes
	public ArrayList getConstraintAttributes(OptimizationPlan plan) {
		ArrayList constraintAttributeList = new ArrayList(constraintAttributes.values());
		Collections.sort(constraintAttributeList);
		return constraintAttributeList;
	}

	public Attribute getConstraintAttribute(String name) {
		return (Attribute)constraintAttributes.get(name);
	}

	public ArrayList getDefaultConstraintAttributes() {
		return new ArrayList(defaultConstraintAttributes.values());
	}
	
	//	Objective Attributes
	public ArrayList getObjectiveAttributes(OptimizationPlan plan) {
		ArrayList objectiveAttributeList = new ArrayList(objectiveAttributes.values());
		Collections.sort(objectiveAttributeList);
		return objectiveAttributeList;
	}

	public Attribute getObjectiveAttribute(String name) {
		return (Attribute)objectiveAttributes.get(name);
	}

	public ArrayList getDefaultObjectiveAttributes() {
		return new ArrayList(defaultObjectiveAttributes.values());
	}


	/**
	 * 
	 * @param name the DesignVariable parameter name
	 */
	public boolean isRequiredDesignVariableAttribute( String name ) throws DesignParameterException {
		return defaultVariableAttributes.containsKey(name);
	}

	public boolean isRequiredConstraintAttribute( String name ) throws DesignParameterException {
		return defaultConstraintAttributes.containsKey(name);
	}

	public boolean isRequiredObjectiveAttribute( String name ) throws DesignParameterException {
		return defaultObjectiveAttributes.containsKey(name);
	}

	/**
	 * A null return means the value is accepted. "Penalty Exponent" and "Max Failed Runs" are
	 * parsed with Integer.parseInt, so non-integer text throws NumberFormatException instead of
	 * returning a result.
	 */
	public ValidationResult validateOption( String name, String value ) {
		getOption(name).getType();
		int val;
		double dval;
		ValidationResult vr = new ValidationResult();
		
		if (name.equals("Penalty Base")) {
			try {
				dval = NumberUtils.getDoubleFromString(value);
				if (dval < 0) {
					vr.setMessage(new IString(CLASS, 82607, "\"Penalty Base\" value has to be greater than or equal to 0.0"));
					return vr;
				}
				else
					return null;
			}
			catch (ParseException e) {
				vr.setMessage(new IString(CLASS, -1, "I18n parser error."));
				return vr;
			}
		} else if (name.equals("Penalty Multiplier")) {
			try {
				dval = NumberUtils.getDoubleFromString(value);
				if (dval <= 0) {
					vr.setMessage(new IString(CLASS, 15270, "\"Penalty Multiplier\" value has to be greater than 0.0"));
					return vr;
				}
				else
					return null;
			}
			catch (ParseException e) {
				vr.setMessage(new IString(CLASS, -1, "I18n parser error."));
				return vr;
			}
		} else if (name.equals("Penalty Exponent")) {
			val = Integer.parseInt(value);
			if (val <= 0) {
				vr.setMessage(new IString(CLASS, 93313, "\"Penalty Exponent\" value has to be greater than 0"));
				return vr;
			} else
				return null;
		} else if (name.equals("Max Failed Runs")) {
			val = Integer.parseInt(value);
			if (val < 0) {
				vr.setMessage(new IString(CLASS, 76937, "\"Max Failed Runs\" value has to be greater than or equal to 0"));
				return vr;
			} else
				return null;
        } else if (name.equals("Failed Run Penalty Value")) {
            try {
                dval = NumberUtils.getDoubleFromString(value);
                if (dval < 0) {
                    vr.setMessage(new IString(CLASS, 5489, "\"Failed Run Penalty Value\" has to be greater than or equal to 0.0"));
                    return vr;
                }
                else
                    return null;
            }
            catch (ParseException e) {
                vr.setMessage(new IString(CLASS, -1, "I18n parser error."));
                return vr;
            }
        } else if (name.equals("Failed Run Objective Value")) {
            try {
                dval = NumberUtils.getDoubleFromString(value);
                if (dval < 0) {
                    vr.setMessage(new IString(CLASS, 87432, "\"Failed Run Objective Value\" has to be greater than or equal to 0.0"));
                    return vr;
                }
                else
                    return null;
            }
            catch (ParseException e) {
                vr.setMessage(new IString(CLASS, -1, "I18n parser error."));
                return vr;
            }
		} else if (name.equals(DEFAULT_VARIABLE_BOUND)) {
			try {
				dval = NumberUtils.getDoubleFromString(value);
				if (dval <= 0) {
					vr.setMessage(new IString(CLASS, 64309, "\"Default Variable Bound\" value has to be greater than 0.0"));
					return vr;
				}
				else
					return null;
			}
			catch (ParseException e) {
				vr.setMessage(new IString(CLASS, -1, "I18n parser error."));
				return vr;
			}
		} else if (name.equals("Use fixed random seed") || name.equals("Random seed value")) {
			return null;
		} else {
			// Options without a specific rule are checked against their own limit on a cloned
			// value, leaving the option unchanged.
			try {
				ScalarVariable copy = (ScalarVariable)getOption(name).getVariable();
				Limit limit = copy.getLimit();
				if (limit != null) {
					Value targetVal = (Value)copy.getValueObj().clone();
					targetVal.setValue(value);
					limit.verify(targetVal);
				}
			}
			catch (VariableException ve) {
				return new ValidationResult(3, null, "\"" + getOption(name).getDisplayName() + "\" " + ve.getMessage() );
			}
			catch (CloneNotSupportedException e) {
				//we should not get here - ignore
			}
		}
		return null;
	}
	
	/**
	 * Validates if constraint has at least one of Lower Bound, Upper Bound or Target defined
	 * @param constraintAttributes the constraint attributes
	 * @return true if any bound or the target is defined
	 */
	public boolean isValidConstraintDefinition( HashMap constraintAttributes ) {
		// check for Lower Bound
		if (constraintAttributes.get("Lower Bound") != null) return true;
		// check for Upper Bound
		if (constraintAttributes.get("Upper Bound") != null) return true;
		// check for Target
		if (constraintAttributes.get("Target") != null) return true;
		// the constraint is invalid if it does not contain any bounds or target
		return false;
	}
	
	/**
	 * Method called by most techniques just prior to techinque running.
	 * It collects some information about the optimization plan and makes 
	 * it accessible for methods used by techniques. 
	 * It assumes that conversion from user parameters to array of doubles in 
	 * optimizer will be done in the standard way.
	 * 
	 * @param optPlan
	 */
	public DesignParameter[] preExecute(OptimizationPlan optPlan) throws DesignDriverException, RtException {
		int i;

		// Only the first call after construction builds the variable and output lists, the maps
		// and the type codes. Later calls reuse them and only recompute bounds, the start point,
		// scaling and counters, so the plan's variable set must not change between calls.
		if (!preExecuted)
		{
			this.optPlan = optPlan;
			
			// Variables are sorted so every per-variable array below shares the same index order.
			// All of those arrays are indexed by position in variableList.
			ArrayList tempVarList = new ArrayList(optPlan.getDesignVariables());
			Collections.sort(tempVarList);
			
            // check the allowed values variable attribute and throw DesignDriverException if only one such value is found
            Iterator varIter = optPlan.getDesignVariables().iterator();
            // A single allowed value gives the optimizer nothing to choose. It would also give an
            // index range of 0..0, so it is rejected before any arrays are built.
            while (varIter.hasNext())
            {
                DesignParameter dvar = (DesignParameter)varIter.next();
                if (dvar.hasAttribute("Allowed Values"))
                {
                    Attribute attr;
                    try {
                        attr = dvar.getAttribute("Allowed Values");
                        String[] avals = attr.getAsString().split(";");
                        if (avals.length < 2) 
                            throw new DesignDriverException(new IString(CLASS, 28932, "Design Variable \"{0}\" has only one allowed value and cannot be used in optimization", dvar.getName()));
                    } catch (VariableException e) {
                        throw new DesignDriverException(e, new IString(CLASS, 41629, "Failed when checking allowed values of design variable"));
                    }
                }
            }
            
			variableList = new DesignParameter[tempVarList.size()];
			tempVarList.toArray(variableList);

			outputList = OptApi.getAllConstraintAndObjectiveParms(optPlan);

			constrMap = OptApi.getStdConstraintsMap(optPlan);

			objMap = OptApi.getStdObjectivesMap(optPlan, outputList);
			
			dvParameterTypeCodeList = new int[variableList.length];
			dvParameterTypeNameList = optPlan.getParameterTypes( variableList );
			for (i=0; i<variableList.length; i++) {
				if (dvParameterTypeNameList[i].equals("com.elranex.datatype.Integer"))
					dvParameterTypeCodeList[i] = 1;
			}			
		}
		
		// Missing bounds are filled with ±1e15. These exact values act as sentinels for "no bound"
		// in the auto-scaling check below, so the two must stay in step.
		variableLowerBounds = OptApi.getParameterAttributeAsDoubleArray(optPlan, variableList, "Lower Bound", -1.0E15);
		variableUpperBounds = OptApi.getParameterAttributeAsDoubleArray(optPlan, variableList, "Upper Bound", 1.0E15);
		// The unscaled copies keep design-unit bounds. The scaled arrays are overwritten further
		// down, and later unscaling and penalty checks depend on these copies.
		variableLowerBoundsUnscaled = variableLowerBounds.clone();
        variableUpperBoundsUnscaled = variableUpperBounds.clone(); 

		boolean autoScaleVal = false;
		try {
			autoScaleVal = optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
		}
		
		
		// Integer bounds are tightened inward, so 1.2..7.8 becomes 2..8 and 7, and the optimizer
		// never proposes an integer outside the user's range. This rounding happens only on the
		// first call.
		if (!preExecuted) {
			variableScaleFactors = OptApi.getParameterAttributeAsDoubleArray(optPlan, variableList, "Scale Factor", 1.0);
			for (i=0; i<variableList.length; i++) {
				try {
					if (variableList[i].getType().equals("com.elranex.datatype.Integer")) {
						variableLowerBoundsUnscaled[i] = variableLowerBounds[i] = Math.ceil(variableLowerBounds[i]);
                        variableUpperBoundsUnscaled[i] = variableUpperBounds[i] = Math.floor(variableUpperBounds[i]);
                    }
				}
				catch (Throwable e) {
					throw new DesignDriverException(e, new IString(CLASS, 37134, "Failed to get variable type during execution setup"));
				}
			}
		
			allowedVals = OptApi.getParameterAttributeAsStringArray(optPlan, variableList, "Allowed Values", "");
			
			// if autoScaleVal is true, then confirm that both upper and lower bounds values exist for 
			// every DesignVariable entry with no Allowed Values
			if (autoScaleVal) {
				for (i=0; i<variableLowerBounds.length; i++) {
					if ((variableLowerBounds[i] == -1.0E15) && (allowedVals[i].equals(""))) {
						throw new DesignDriverException(null, new IString(CLASS, 94829, "Failed to specify all design variable lower bounds in Auto Scaling mode"));
					}
				}
				for (i=0; i<variableUpperBounds.length; i++) {
					if ((variableUpperBounds[i] == 1.0E15) && (allowedVals[i].equals(""))) {
						throw new DesignDriverException(null, new IString(CLASS, 82037, "Failed to specify all design variable upper bounds in Auto Scaling mode"));
					}
				}
			}
		}
		
		// This must run after the bounds are read. For variables with allowed values it overwrites
		// both bound arrays with the index range 0..count-1.
		initializeStartingPoint(allowedVals);
		
		// Verify that the value does not violate the bounds
		// The bounds may have been changed or outside Isight and saved again
		// where Isight validation did not show an error but the plan is
		// invalid because one or more DesignVariable values may be outside the bounds
		for (i=0; i<variableList.length; i++) {
			// The start value is clamped in design units, before scaling, so that a plan saved
			// with a value outside its bounds still starts inside them. For example, a start of 12
			// with bounds 0..10 becomes 10.
			if (startPoint[i] > variableUpperBounds[i]) {
				startPoint[i] = variableUpperBounds[i];
			}
			if (startPoint[i] < variableLowerBounds[i]) {
				startPoint[i] = variableLowerBounds[i];
			}
		}
				
		
		// Values are divided by the scale factor, so a start of 50 with scale factor 10 becomes 5
		// and bounds 0..100 become 0..10. Variables with allowed values stay in index space and
		// are never scaled.
		if (!autoScaleVal) {
			// ensure all initial values are "scaled" and bounds are set appropriately
			for (i=0; i<variableList.length; i++) {
				if (allowedVals[i].equals("")) {
					startPoint[i] = startPoint[i]/variableScaleFactors[i];
					variableLowerBounds[i] = variableLowerBoundsUnscaled[i]/variableScaleFactors[i];
					variableUpperBounds[i] = variableUpperBoundsUnscaled[i]/variableScaleFactors[i];
				}
			}
		} else {
			// auto scaling will take place - scale the initial values and bounds
			for (i=0; i<variableList.length; i++) {
				if (allowedVals[i].equals("")) {
					startPoint[i] = (startPoint[i]-variableLowerBoundsUnscaled[i])/(variableUpperBoundsUnscaled[i]-variableLowerBoundsUnscaled[i]); 
					variableLowerBounds[i] = 0.0;
					variableUpperBounds[i] = 1.0;
				} 
			}
		}

		// Failure and run counters restart on every call, so limits apply per run rather than per
		// technique instance.
		failedRuns = 0;
		
		try {
			if (super.hasOption("Max Failed Runs"))
	            maxFailedRuns = super.getOption("Max Failed Runs").getAsInt();
		}
		catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, 38906, "Could not get max failed runs option"));
		}
		
		//convert relative log file name to absolute path
		if (!preExecuted && !(logFileName.equals(""))) {
            //if file name is not null, convert relative path to absolute path
            try {
                String tempDirPath;
                if (runtimeEnv != null) {
                	tempDirPath = this.runtimeEnv.getLocalDir().getCanonicalPath();
                	// The log path must be pure US-ASCII. The runtime working directory is tried
                	// first and then the local temp directory. If neither qualifies, logging is
                	// disabled by clearing the name, and a warning is written only when saving the
                	// log was requested.
                	boolean tempDirANSI =  Charset.forName("US-ASCII").newEncoder().canEncode(tempDirPath);
                	if (!tempDirANSI) {
                		tempDirPath = IOUtil.getLocalTempDirectory().getCanonicalPath();
	                	tempDirANSI =  Charset.forName("US-ASCII").newEncoder().canEncode(tempDirPath);
                	}
                	
                	if (!tempDirANSI)	{	// still not ANSI - leave logFileName empty
                		// log warning only if technique log file was supposed to be saved
                		if (hasOption("Save Technique Log") && getOption("Save Technique Log").getAsBoolean()) {
	                		runtimeEnv.getJobLog().logWarn( new IString(CLASS, 5845, "Technique Log file cannot be saved due to non-ASCII working directory name \"{0}\"", tempDirPath));
	                		runtimeEnv.getJobLog().logWarn( new IString(CLASS, 78266, "To save Technique Log configure Optimization component to use US-ASCII working directory name"));
                		}
                		logFileName = "";
                		
                	} else {
                		logFileName = tempDirPath + File.separator + logFileName;
                	}
                }
                else {
                	// Without a runtime environment the path is resolved once per instance. Here a
                	// non-ASCII temp directory stops execution instead of disabling the log.
                	if (!logFileNameConfigured) {                		
                		tempDirPath = IOUtil.getLocalTempDirectory().getCanonicalPath();
                		boolean tempDirANSI =  Charset.forName("US-ASCII").newEncoder().canEncode(tempDirPath);
	                	if (!tempDirANSI)	{	// still not ANSI - throw exception
	                		throw new DesignDriverException( new IString(CLASS, 12869, "Cannot execute optimization technique due to non-ASCII temp directory name. Configure your temp directory name to use only ASCII (English) characters and re-start Isight."));
	                	}
	                	logFileName = tempDirPath + File.separator + logFileName;
                		logFileNameConfigured = true; 
                	}
                }
            }
            catch (Exception e) {
            	throw new DesignDriverException(e, new IString(CLASS, 60412, "Could not configure log file path"));
            }            
        }
		
		
		techniqueSummary = "";
		preExecuted = true;
		
		// Counts evaluations for the TERMINATE_BY_RUNS internal option and is reset at the start
		// of each run.
		subflowRunCounter = 0;
		
        return outputList;
	}

	/**
	 * Builds the starting point from the current parameter values; variables with
	 * allowed values are represented by the index of their value in the allowed list.
	 * 
	 * @param allowedVals
	 * @throws DesignDriverException
	 */
	private void initializeStartingPoint(String allowedVals[]) throws DesignDriverException {
		// Start values come back as objects: Strings for String-typed variables and Numbers
		// otherwise, which the comparisons below rely on.
		startPointObjectArray = optPlan.getParameterValuesAsObjectArray(variableList);		
		startPoint = new double[variableList.length];

		allowedValues = new Object[allowedVals.length];

		int i, j;
		for (i=0; i<allowedValues.length; i++) {
			String name = variableList[i].getName();
			// A variable without allowed values must have a numeric current value, otherwise
			// execution stops.
			if (allowedVals[i].equals("")) {
				// no allowed values for this variable

				allowedValues[i] = null;

				String numString = startPointObjectArray[i].toString();
				try {
				    startPoint[i] = NumberUtils.getDoubleFromString(numString);
				} catch (ParseException e) {
	                throw new DesignDriverException(new IString(CLASS, 38289, "Variable {0} has non-numeric value but no allowed values defined", name));
				}

			} else {
				// allowed values specified
				StringTokenizer tok = new StringTokenizer(allowedVals[i], ";");
				int tokCount = tok.countTokens();
				Object[] valArray = new Object[tokCount];
				for (j=0; j<tokCount; j++) {
					valArray[j] = tok.nextToken().trim();
					if (!dvParameterTypeNameList[i].equals("com.elranex.datatype.String"))
					{
						try {
							valArray[j] = new Double(NumberUtils.getDoubleFromString( (String)valArray[j] )); 
						}
						catch (ParseException e) {
			                throw new DesignDriverException(new IString(CLASS, 32502, "Non-numeric allowed value {0} for a numeric parameter {1}", valArray[j], name));
						}
					}
				}
				allowedValues[i] = valArray;				
				// The optimizer searches over list positions. Type code 1 forces its values to be
				// rounded to whole indices, and the bounds become 0..count-1. For example, "1;2;5"
				// gives bounds 0..2.
				dvParameterTypeCodeList[i] = 1;

				variableLowerBoundsUnscaled[i] = variableLowerBounds[i] = 0;
                variableUpperBoundsUnscaled[i] = variableUpperBounds[i] = tokCount-1;
				discreteVarsUsed = true;

				
				// The start value is replaced by its position in the list, so a start of 2 in
				// "1;2;5" becomes index 1. Numeric matching uses exact double equality.
				for (j=0; j<tokCount; j++) {
					if (dvParameterTypeNameList[i].equals("com.elranex.datatype.String")) {
						if (startPointObjectArray[i].equals(valArray[j]))
							break;
					} else {
						if ( ((Number)startPointObjectArray[i]).doubleValue() == ((Number)valArray[j]).doubleValue() )
							break;
					}
				}						
				// If no entry matches, the first allowed value (index 0) is used, with a warning
				// only when a runtime environment is available.
				if (j==tokCount) {
					if (runtimeEnv != null)
						runtimeEnv.getJobLog().logWarn(new IString(CLASS, 32010, "Variable {0} initial value {1} is not in the allowed list, value will be adjusted to the first allowed value.", name, startPointObjectArray[i]));
					j=0;
				}
				startPoint[i] = j;
					
			}

		}

	}

	
	/**
	 * Re-evaluates the optimum point if the plan requests it.
	 */
	public void postExecute(OptimizationPlan optPlan) throws DesignDriverException, RtException {
		// Update the plan with the optimum point.
		OptimizationPlanResults opir = (OptimizationPlanResults)optPlan.getPlanResults();

		try
        {
            // The stored best point is evaluated once more only when requested, in the same double
            // or object form used during the run.
            boolean reexecute = optPlan.getExecutionOption("Re-execute optimum point").getAsBoolean();
        
		
            if (reexecute)
			{
				if (opir.getInputVals() != null) {
					if (!discreteVarsUsed) {					
						variableVals = (double[])opir.getInputVals();
						optPlan.evaluateDesignPoint( variableList, variableVals, outputList);
					}
					else {
						variableValsObjectArray = (Object[])opir.getInputVals();
						optPlan.evaluateDesignPoint( variableList, variableValsObjectArray, outputList);
					}
				}
			}
        }
		catch (VariableException ve) {
			throw new DesignDriverException(ve, new IString(CLASS, 65160, "Failed in optimization post-execution actions"));
		}
	}
    

    public boolean isAllowedDesignVariableType(String t) {
        return (t.equals("com.elranex.datatype.Real") || t.equals("com.elranex.datatype.Integer") || t.equals("com.elranex.datatype.String"));
    }

    public boolean isAllowedConstraintType(String t) {
        return (t.equals("com.elranex.datatype.Real") || t.equals("com.elranex.datatype.Integer") || t.equals("com.elranex.datatype.String"));
    }    
    
    public boolean isAllowedObjectiveType(String t) {
        return (t.equals("com.elranex.datatype.Real") || t.equals("com.elranex.datatype.Integer") || t.equals("com.elranex.datatype.String"));
    }    


	/**
	 * Sets an integer value for the named technique option.
	 * 
	 * @param name the option name
	 * @param value value to set for the option
	 * @throws DesignParameterException if the value cannot be set
	 */
	protected void setTechniqueOption(String name, int value) throws DesignParameterException {
		super.getOption(name).setValue(value);
	}

    protected int getTechniqueOptionAsInteger(String name) throws VariableException {
        return super.getOption(name).getAsInt();
    }

    protected double getTechniqueOptionAsDouble(String name) throws VariableException {
        return super.getOption(name).getAsReal();
    }

    protected boolean getTechniqueOptionAsBoolean(String name) throws VariableException {
        return super.getOption(name).getAsBoolean();
    }

    protected String getTechniqueOptionAsString(String name) throws VariableException {
        return super.getOption(name).getAsString();
    }

    
    /**
     * Converts optimizer values to design values: unscales them, rounds integer
     * values and maps allowed-value indices to the allowed values.
     * 
     * @param vals optimizer values, unscaled in place
     * @return design values
     * @throws DesignDriverException
     */
    protected Object[] getProjectedDesignValues(double[] vals) throws DesignDriverException {
    	Object[] result;
    	int j;
		
		boolean autoScaleVal = false;
		try {
			autoScaleVal = this.optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
		}
    	
    	// This converts in place, so the caller's array ends up in design units. Non-auto mode
    	// multiplies by the scale factor; auto mode maps 0..1 back onto the unscaled bounds, so
    	// 0.5 with bounds 10..20 becomes 15. Integer and index variables are then rounded.
    	for (int i=0; i<vals.length; i++) {
			if (allowedVals[i].equals("")) {
				if (!autoScaleVal)
					vals[i] = vals[i]*variableScaleFactors[i];
				else
					vals[i] = vals[i]*(variableUpperBoundsUnscaled[i]-variableLowerBoundsUnscaled[i]) + variableLowerBoundsUnscaled[i];
			}
    		if (dvParameterTypeCodeList[i] == 1) {
    			vals[i] = (double)Math.round(vals[i]);
    		}
    	}
    	
    	result = new Object[vals.length];
        if (!discreteVarsUsed) {
            for (j=0; j<vals.length; j++) {
            	result[j] =vals[j];
            }
        } else {
            // Indices are rounded and clamped into the list, so 2.6 on a three-entry list gives
            // index 2 and -0.4 gives index 0. Out-of-range optimizer values therefore always map
            // to an existing entry.
            for (j=0; j<vals.length; j++) {
                if ( allowedValues[j] != null ) {
                    Object[] vallist = (Object[])allowedValues[j];
                    int valNo = (int)Math.round(vals[j]);
                    if (valNo < 0) valNo = 0;
                    if (valNo >= vallist.length) 
                        valNo = vallist.length-1;
                    
                    result[j] = vallist[valNo];
                } else {
                	result[j] = new Double(vals[j]);
                }
            }
        }
    	return result;
    }
    
    
    public double[] getProjectedOptimizerValues(double[] vals) throws DesignDriverException {
    	double[] result;
    	int i;
		
		boolean autoScaleVal = false;
		try {
			autoScaleVal = this.optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
		}
		
    	// This is the inverse of getProjectedDesignValues and also rewrites the caller's array in
    	// place. For example, 15 with auto-scaling bounds 10..20 becomes 0.5.
    	for (i=0; i<vals.length; i++) {
			if (allowedVals[i].equals("")) {
				if (!autoScaleVal)
					vals[i] = vals[i]/variableScaleFactors[i];
				else
					vals[i] = (vals[i] - variableLowerBoundsUnscaled[i])/(variableUpperBoundsUnscaled[i]-variableLowerBoundsUnscaled[i]);					
			}
    	}    	
    	
    	
    	result = new double[vals.length];
        if (!discreteVarsUsed) {
            for (i=0; i<vals.length; i++) {
            	result[i] =vals[i];
            }
        } else {
            for (i=0; i<vals.length; i++) {
                if ( allowedValues[i] != null ) {
                    Object[] vallist = (Object[])allowedValues[i];
                    // An allowed value is found by exact double equality with each list entry; a
                    // String entry matches by its index. If nothing matches, the result stays 0.0,
                    // which is the first index.
                    for (int j=0; j<vallist.length; j++) {
                        if (vallist[j] instanceof Double ? vals[i] == ((Double)vallist[j]).doubleValue() : vals[i] == j) {
                            result[i] =j;
			                break;
                        }
                    }
                } else {
                    result[i] =vals[i];
                }
            }
        }
    	return result;
    }
    
    
    /**
     * Requests from OptApi evaluation of the Output values corresponding to the
     * given input values.
     * 
     * @param vars
     * @return
     * @throws RtException 
     * @throws DesignDriverException 
     */
	protected double[] evaluateDesignPoint(double[] vars) throws RtException, DesignDriverException  {
        double[] outs;
        
        // Works on a copy so the optimizer's own scaled point is not altered by unscaling or
        // rounding.
        double[] tempVars = new double[vars.length];
        System.arraycopy(vars,0,tempVars,0,vars.length);
        		
		boolean autoScaleVal = false;
		try {
			autoScaleVal = optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
		}
		
    	// This applies the same unscaling and rounding as getProjectedDesignValues, so the
    	// evaluated design matches what projection reports.
    	for (int i=0; i<tempVars.length; i++) {
			if (allowedVals[i].equals("")) {
				if (!autoScaleVal)
					tempVars[i] = tempVars[i]*variableScaleFactors[i];
				else
					tempVars[i] = tempVars[i]*(variableUpperBoundsUnscaled[i]-variableLowerBoundsUnscaled[i]) + variableLowerBoundsUnscaled[i];									
			}
    		if (dvParameterTypeCodeList[i] == 1) {
    			tempVars[i] = (double)Math.round(tempVars[i]);			
 			}
    	}

        if (!discreteVarsUsed) {
            outs = optPlan.evaluateDesignPoint(variableList, tempVars, outputList);
        }
        else {
            Object[] tempValArray = new Object[tempVars.length];
            for (int i = 0; i<tempVars.length; i++ ) {
                if ( allowedValues[i] != null ) {
                    Object[] vallist = (Object[])allowedValues[i];
					// Index values are clamped into the allowed list before lookup, as in
					// getProjectedDesignValues.
					int valNo = (int)Math.round(tempVars[i]);
					if (valNo < 0) valNo = 0;
					if (valNo >= vallist.length) valNo = vallist.length-1;
                    tempValArray[i] = vallist[valNo];
                } else {
                    tempValArray[i] = new Double(tempVars[i]);
                }
            }
            outs = optPlan.evaluateDesignPoint(variableList, tempValArray, outputList);
        }
		// check the last output value for operation failure indication
		if (outs[outs.length-1] != 0.0) {
			failedRuns++;
			if (failedRuns > maxFailedRuns)
				throw new RtSubflowFailedException(new IString( CLASS, 51179, "Number of failed design evaluations exceeded specified maximum"));
		}
        
		// The run counter is checked after the evaluation, so the run that reaches the
		// TERMINATE_BY_RUNS limit is still evaluated and counted before termination is signalled.
		// A missing, unreadable or non-positive value means no limit.
		subflowRunCounter++;

	    if (getInternalOption("TERMINATE_BY_RUNS") != null) {
	        int runsAllowed = -1;
	        try {
                runsAllowed = getInternalOption("TERMINATE_BY_RUNS").getAsInt();
            } catch (Exception e) {
                //ignore - use default runsAllowed = -1
            }
	        
	        if (runsAllowed > 0) {
	            if (subflowRunCounter >= runsAllowed)
	                throw new TechniqueTerminationException("", 1);
	        }
	    }
		return outs;
    }
	
	
	/**
	 * Evaluates a set of design points given as consecutive blocks of 
	 * design variable values in one array. 
	 * 
	 */
	protected double[] evaluateDesignPointSet(double[] vars) throws RtException, DesignDriverException  {
		double[] tempVars;
		double[] outs;

		tempVars = new double[vars.length];
		System.arraycopy(vars,0,tempVars,0,vars.length);

		boolean autoScaleVal = false;
		try {
			autoScaleVal = optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
		}
		
		// if a terminate-by-number-of-runs flag is set, retrieve the max number of runs allowed
	    int runsAllowed = -1;
	    if (getInternalOption("TERMINATE_BY_RUNS") != null) {
            try {
                runsAllowed = getInternalOption("TERMINATE_BY_RUNS").getAsInt();
            } catch (Exception e) {
                //ignore - use default runsAllowed = -1
            }
	    }
	    // The input is a flat array of consecutive design points, each holding one value per
	    // variable in variableList order. With 3 variables, 9 values make 3 points.
	    DoubleArrayList unprocessedPointsList = new DoubleArrayList();
	    
	    // The counter is raised for the first point here and again at the start of each further
	    // point. For example, with 3 variables, 9 values, runsAllowed 2 and a counter starting at
	    // 0, only the first 2 points are collected.
	    subflowRunCounter++;
	    int sVarIndex=0;
	    int allowedIndex = 0;
	    while (sVarIndex < tempVars.length) {
	    	// start of the next design point
	    	if (allowedIndex >= variableList.length) {
		    	allowedIndex = 0;
		    	
		    	// Once the run limit is reached, the remaining points are dropped rather than
		    	// evaluated, and the collected list is shorter than the input.
		    	if (runsAllowed > 0) {
			        if (subflowRunCounter >= runsAllowed)
			            break;
	     	  	}
		    	
		    	subflowRunCounter++;
	    	}
	    	
	    	if (allowedVals[allowedIndex].equals("")) {
	    		if (!autoScaleVal)
	    			tempVars[sVarIndex] = tempVars[sVarIndex]*variableScaleFactors[allowedIndex];
	            else
	            	tempVars[sVarIndex] = tempVars[sVarIndex]*(variableUpperBoundsUnscaled[allowedIndex]-variableLowerBoundsUnscaled[allowedIndex]) + variableLowerBoundsUnscaled[allowedIndex];
	    	}
	    	
	    	if (dvParameterTypeCodeList[allowedIndex] == 1)
	    		tempVars[sVarIndex] = (double)Math.round(tempVars[sVarIndex]);
	    	
	    	unprocessedPointsList.add(tempVars[sVarIndex]);
	    	
	    	sVarIndex++;
	    	allowedIndex++;
	    }
	    	    
	    double[] unprocessedPoints = unprocessedPointsList.toArray();
	    
		// remainingRuns is how many more failures the batch may absorb. The default of "unlimited"
		// is kept at Integer.MAX_VALUE instead of being reduced by earlier failures.
		int remainingRuns = maxFailedRuns - failedRuns;
		if (maxFailedRuns == Integer.MAX_VALUE)
		    remainingRuns = Integer.MAX_VALUE;
		
		if (!discreteVarsUsed) {
			outs = OptApi.evaluateDesignPointSet(optPlan, variableList, unprocessedPoints, outputList, remainingRuns); 
			
			// Termination is signalled only after the collected points have been evaluated, so
			// their outputs are produced before the exception.
			if (runsAllowed > 0) {
                if (subflowRunCounter >= runsAllowed) 
                    throw new TechniqueTerminationException("", 1);
			}
			
	        return outs;
		}
		
		Object[] unprocessedPointsObjects = new Object[unprocessedPoints.length]; 
		   
		sVarIndex=0;
	    allowedIndex = 0;
	    while (sVarIndex < unprocessedPoints.length) {
	    	// This second pass maps index values of discrete variables to their allowed values,
	    	// wrapping per point in the same way as the first pass.
	    	if (allowedIndex >= allowedValues.length) //should be the same as variableList.length
		    	allowedIndex = 0;
	    	
		    if ( allowedValues[allowedIndex] != null ) {
                Object[] vallist = (Object[])allowedValues[allowedIndex];
				
                // Indices are clamped into the list, as in evaluateDesignPoint.
                int valNo = (int)Math.round(unprocessedPoints[sVarIndex]);
				if (valNo < 0) valNo = 0;
				if (valNo >= vallist.length) valNo = vallist.length-1;
				
                unprocessedPointsObjects[sVarIndex] = vallist[valNo];
            } else {
            	unprocessedPointsObjects[sVarIndex] = new Double(unprocessedPoints[sVarIndex]);
            }
		    
	    	sVarIndex++;
	    	allowedIndex++;
	    }
		
		outs = OptApi.evaluateDesignPointSet(optPlan, variableList, unprocessedPointsObjects, outputList, remainingRuns); 
		
        if (runsAllowed > 0) {
            if (subflowRunCounter >= runsAllowed) 
                throw new TechniqueTerminationException("", 1);
        }
        
        return outs;	
	}
	
	
	/**
	 * Requests from OptApi the constraint(s) value(s) 
	 * from given output values. 
	 * 
	 * @param vals array of succesively attained values
	 * of Outputs during the optimization run.
	 * @return array consisting of the latest 
	 * constraint function value(s).
	 */
	public double[] calculateConstraints(double[] vals) throws DesignDriverException {
	    return OptApi.calculateStdConstraintValues(optPlan, outputList, vals, constrMap);
	}

	/**
	 * Requests from OptApi the objective function value 
	 * calculated from the latest iteration of the output 
	 * values. 
	 * 
	 * @param vals (array) latest succesively attained values
	 * of Outputs during the optimization run.
	 * @return double value consisting of the latest 
	 * objective function value
	 */
	public double calculateObjective(double[] vals) throws DesignDriverException {
		return OptApi.calculateStdObjectiveFunction(optPlan, outputList, vals, objMap);
	}

	public double[] calculateObjectives(double[] vals) throws DesignDriverException {
        return OptApi.calculateStdObjectives(optPlan, outputList, vals, objMap);
    }

    
	/**
	 * Requests from OptApi array of scale factors 
	 * from Objective(s) and OutputConstraint(s).
	 * 
	 * @return array consisting of the scale 
	 * factors from the Objectives and 
	 * OutputConstraint(s) in the order in 
	 * which they appear in the assembly. 
	 */
	public double[] getScale() throws DesignDriverException {
		return OptApi.getScaleFactor(outputList);

	}

	/**
	 * Requests from OptApi array of weight factors 
	 * from Objective(s) and OutputConstraint(s).
	 * 
	 * @return array consisting of the weight 
	 * factors from the Objectives and 
	 * OutputConstraint(s) in the order in 
	 * which they appear in the assembly. 
	 */
	public double[] getWeight() throws DesignDriverException {
		return OptApi.getWeightFactor(outputList);
	}

	/**
	 * Returns the objective direction map.
	 * 
	 * @return optimization map 
	 */
	public int[] getDirect() throws DesignDriverException {
		return objMap;
	}	
	
	// penalty without design variable bound checks
	public double calculatePenalty(double[] constrVals) throws DesignDriverException, VariableException {
		return calculatePenalty(constrVals,null);
	}

	/**
	 * Some techniques use it internally with inputs which correspond to scaled inputs (i.e. between 0 and 1)
	 * For auto-scaled techniques it needs to unscale them, hence the 2nd argument should contain, if applicable, 
	 * the values of input variables.
	 */
	protected double calculatePenaltyScaledInputs(double[] constrVals, Object outVals) throws DesignDriverException, VariableException {
		// This converts optimizer-space values back to design units, with the same transform as
		// evaluateDesignPoint, because calculatePenalty compares against unscaled bounds. With
		// auto scaling, 0.5 between bounds 10 and 20 becomes 15. Anything other than a double[]
		// skips the bound penalty entirely.
		if (outVals != null && outVals instanceof double[]) {
			double[] dblOutputs = (double[])outVals;
			// A copy is made so the caller's optimizer-space array is left untouched.
			double[] tempVars = new double[dblOutputs.length];			
			System.arraycopy(dblOutputs,0,tempVars,0,dblOutputs.length);

			boolean autoScaleVal = false;
			try {
				autoScaleVal = optPlan.getExecutionOption("Use automatic scaling").getAsBoolean();
			}
			catch (VariableException e) {
				throw new DesignDriverException(e, new IString(CLASS, 98914, "Failed to get auto-scale option value"));
			}
			
	    	for (int i=0; i<tempVars.length; i++) {
				if (allowedVals[i].equals("")) {
					if (!autoScaleVal)
						tempVars[i] = tempVars[i]*variableScaleFactors[i];
					else
						tempVars[i] = tempVars[i]*(variableUpperBoundsUnscaled[i]-variableLowerBoundsUnscaled[i]) + variableLowerBoundsUnscaled[i];									
				}
	    		if (dvParameterTypeCodeList[i] == 1) {
	    			tempVars[i] = (double)Math.round(tempVars[i]);			
	 			}
	    	}
			return calculatePenalty(constrVals, tempVars);
		} 
		return calculatePenalty(constrVals,null);
	}	
	
    /**
	 * Requests from OptApi the penalty function value 
	 * calculated from the latest iteration of the output 
	 * values. The three static options for penalty
	 * calculation can be set in the appropriate Attribute
	 * panel in Isight UI. 
	 * 
	 * @param constrVals (array) latest succesively attained values
	 * of constraints during the optimization run.
	 * @return double value consisting of the latest 
	 * penalty function value
     * @throws DesignDriverException 
	 */
	public double calculatePenalty(double[] constrVals, Object dupplicateOfDVValues) throws DesignDriverException, VariableException {
        //NOTE - constrVals refers to the arguments that will be values of the 
        //       constraints number of expression elements
        double tolerance = 1e-6;
        
        // These defaults apply only when the technique does not define the option at all.
        double penaltyBase = 0.0;
        double penaltyMult = 1000.0;
        double penaltyExp = 2.0;
        if( super.hasOption( "Penalty Base" ) ) {
            penaltyBase  = super.getOption( "Penalty Base" ).getAsReal();
        }
        if ( super.hasOption( "Penalty Multiplier" ) ) {
            penaltyMult = super.getOption( "Penalty Multiplier" ).getAsReal();
        }
        if ( super.hasOption( "Penalty Exponent" ) ) {
            penaltyExp = super.getOption( "Penalty Exponent" ).getAsReal();
        }

        // OptApi returns the penalty with the base already added. Subtracting the base here leaves
        // only the violation, so input-bound penalties can be summed in before the base is added
        // back once at the end. For example, with base 10, if OptApi returns 15, then 5 is carried
        // forward. A variable at 1.5 with upper bound 1.0, multiplier 1000 and exponent 2 adds
        // 0.5^2*1000 = 250, and the final result is 5 + 250 + 10 = 265.
        double penaltyValue = OptApi.calculatePenaltyFunction( optPlan, constrMap, constrVals, penaltyBase, penaltyMult, penaltyExp );

        // the penalty is returned as the constraint violation + the penalty base
        // in order to distinguish a valid penalty type result from a static 
        // value for infeasible solution and alert the user on the evaluated 
        // design of a potential problem (e.g. zero as a penalty value)
        if (penaltyValue > 0.0)
            penaltyValue = penaltyValue - penaltyBase;
        
        // Penalize for bound violations
        
        // By default the violations of input bounds cause a penalty to the objective.
        // However if an option ("Ignore Input Bound Violations") is specified (and is true), then we will not account 
        // for any DesignVariables that may be outside of their bounds.
        
        boolean ignoreInputBoundsViolations = false;
        // An absent option is treated as false, so bound violations are penalized by default.
        if (getOption("Ignore Input Bound Violations") != null) {
        	if (getOption("Ignore Input Bound Violations").getAsBoolean() )
        		ignoreInputBoundsViolations = true;
        }
        
        // Bound checks compare against the unscaled bounds, so the values passed in must already
        // be in design units. Variables with allowed values are skipped because their values are
        // list indices. A value counts only when it is more than 1e-6 outside its bound.
        if ((dupplicateOfDVValues != null) && (dupplicateOfDVValues instanceof double[]) && !ignoreInputBoundsViolations)
        {
        	double[] dvs = (double[])dupplicateOfDVValues;
            for (int i=0; i<dvs.length; i++) {
                if (allowedValues[i] == null) {
                    if ( dvs[i] < variableLowerBoundsUnscaled[i] - tolerance ) {
                        penaltyValue = penaltyValue + 
                            (Math.pow(Math.abs(dvs[i] - variableLowerBoundsUnscaled[i]), penaltyExp))*penaltyMult;
                    }
                    else if (dvs[i] > variableUpperBoundsUnscaled[i] + tolerance) {
                        penaltyValue = penaltyValue + 
                            (Math.pow(Math.abs(dvs[i]-variableUpperBoundsUnscaled[i]), penaltyExp))*penaltyMult;
                    }
                }
            }
        }

        
        // The base is added back only when some penalty exists, so a design with no violation
        // always scores exactly 0.0, and callers test feasibility against that.
        if (penaltyValue > 0.0)
            penaltyValue = penaltyValue + penaltyBase;
        
        return penaltyValue;
    }


	/**
     * Determines design feasibility between the provided design evaluation (by 
     * comparing the given penalty value for the $penalty attribute) and 
     * the best design found so far (by comparing the given value for the 
     * $objAndPenalty attribute).
     * 
     * @param objValue objective value for the design to be evaluated against 
     *        the best design found so far
     * @param penalty current penalty value obtained through method calculatePenalty()
     *         
     * @return code of the comparison 
     */
    public int calculateDesignFeasibility(double objValue, double penalty) {
        // The result code is 1, plus 6 when the penalty is zero, plus 1 when the design equals the
        // best so far, plus 2 when it beats it. That yields 1 (infeasible, worse), 2 (infeasible,
        // equal), 3 (infeasible, better), 7 (feasible, worse), 8 (feasible, equal) and 9
        // (feasible, better). The comparison uses exact double equality.
        double objAndPenalty = objValue + penalty;
        int result = 1;
        
        double prevBestObjAndPenalty = ((OptimizationPlanResults)optPlan.getPlanResults()).getBestObjectiveAndPenalty();
        
        if (penalty == 0.0)
            result += 6;
        if (objAndPenalty == prevBestObjAndPenalty)
            result += 1;
        if (objAndPenalty < prevBestObjAndPenalty)
            result += 2;
            
        return result;
    }

	/**
     * Appends the current technique summary with content represented by the 
     * string argument. To be used by the technique in the process of
     * executing and consolidating the result summary during an optimization 
     * run.
     * 
     * The method also allows to get a coded string value from a message code by putting 
     * the string in the form "CODE=<msg_code>.
     * 
     * @param text summary text to append
     */
    protected void summaryAppend(String text) 
    {
        // Text such as "CODE=12" is replaced by getCodedTechniqueMsg(12). A non-numeric code
        // throws NumberFormatException.
        if (text.startsWith("CODE="))
            text = getCodedTechniqueMsg(Integer.parseInt(text.substring(text.indexOf('=')+1)));
        
        techniqueSummary += text;
    }
    
    
    /**
     * The method that needs to be implemented by concrete optimization techniques to read a 
     * message  string from a coded value. The string value is only to be used to consolidate 
     * the technique (run) execution summary.
     * 
     * @param code message code
     * @return localized message string obtained from the message code  
     */
    protected String getCodedTechniqueMsg(int code)
    {
        // by default it's an empty string...
        return "";
    }
    
    
	/**
	 * Returns the summary of this optimization technique's run.
	 * 
	 * @return summary results of optimization
	 */
	public String getSummary() throws DesignDriverException {
        
		// Description shown in the optimizer results when the
		// design plan has not been executed yet.
		String notExecutedDescription = "<html><body><h1 align=\"left\"><u>" + ResMgr.getMessage(CLASS, 2101, "Optimization Results") + "</u></h1>" +
											"<i>" + ResMgr.getMessage(CLASS, 46238, "Optimization plan was not executed") + "</i><br>" +
										"</body></html>"; 

		StringBuffer description = new StringBuffer();
        
		// variableVals is set only by execute, so a technique that never ran reports the "not
		// executed" page.
		if (optPlan == null || variableVals == null) {
			return notExecutedDescription;
		}
		
		// This code adds the best designs parameters to the handy variable 
		// used for reference in other components.
		OptimizationPlanResults optPlanResults = (OptimizationPlanResults)optPlan.getPlanResults();
		HashMap resultParameterHash = optPlanResults.getResultParameterHash();		
		// Best inputs are held as doubles, or as objects when any variable has allowed values,
		// matching the form used in evaluation.
		if (!discreteVarsUsed)
		    variableVals = (double[])optPlanResults.getInputVals();
		else
		    variableValsObjectArray = (Object[])optPlanResults.getInputVals();
		    
		outputVals = optPlanResults.getOutputVals();
        constrVals = optPlanResults.getConstraintVals();
		
        double objVal;
        double constrPenaltyVal;
		// Without stored outputs, the objective and penalty are reported as NaN instead of
		// failing.
		if (outputVals != null) {
	        objVal = OptApi.calculateStdObjectiveFunction(optPlan, outputList, outputVals, objMap);
            constrPenaltyVal = OptApi.calculatePenaltyFunction(optPlan, constrMap, constrVals);
		} else {
            // initializing in case output is not available 
            objVal = Double.NaN;
			constrPenaltyVal = Double.NaN;
		}
		
		int runNumber = optPlanResults.getRunCounter();
	
		description.append( "<html><body><h1 align=\"left\"><u>" + 
                ResMgr.getMessage(CLASS, 2101, "Optimization Results") +
                "</u></h1>");
		String timeStamp = String.valueOf(optPlanResults.getStartTime());
		description.append( "<i>" + ResMgr.getMessage(CLASS, 59454, "Started on ") + timeStamp + "</i><br>");
		description.append( "<table cellpadding=2 cellspacing=2 border=0>" );
		
		description.append( "<tbody><tr><td>" + ResMgr.getMessage(CLASS, 1506, "Optimization Technique:") + "</td><td>" );
		try {
		    description.append( super.getDisplayName() + "</td></tr>");
		}
		catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, 2578, "Could not get technique name"));
		}		
		try {
            List optionNames = super.getOptionNames();
            String optionValueStr = null;
            String optionName = null;
            for (int i = 0; i < optionNames.size(); i++) {
                optionName = super.getOption((String)optionNames.get(i)).getDisplayName();
                Option opt = super.getOption((String)optionNames.get(i));
                if (opt.getValueObj() instanceof FileValueType) 
                    try {
                        optionValueStr = ((FileValueType)opt.getValueObj()).getHandler().getResourceName();
                    } catch (Exception e) {
                        optionValueStr = opt.getAsString();
                    }
                else
                    optionValueStr = opt.getAsString();
                    
                description.append( "<tr><td>" + optionName + "</td>" +
                                        "<td> = " +  optionValueStr +
                                        "</td></tr>");
            }

		}
		catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, 397, "Could not get technique options"));
		}		
		description.append( "</tbody></table>");
		
		description.append( "<p><b><u>" + ResMgr.getMessage(CLASS, 48266, "Starting design point:") + "</b></u>" );
		description.append( "<table cellpadding=2 cellspacing=2 border=0>" );

		optPlan.getDesignVariables();
        String rangeBound = "";
        try {
        	for (int i=0; i<variableList.length; i++) {
        		DesignVariable curVar = (DesignVariable)variableList[i];
        		description.append( "<tr><td>" + curVar.getName() + 
                        "</td><td>= " + startPointObjectArray[i] + "</td>" );
        		if (curVar.hasAttribute("Allowed Values")) {
                    rangeBound =  curVar.getAttribute("Allowed Values").getAsString();
                    description.append( "<td>[" + rangeBound + "]</td></tr>");
        		}
                else {
            		boolean startedRange = false;
            		if (curVar.hasAttribute("Lower Bound")) {
            			rangeBound = curVar.getAttribute("Lower Bound").getAsString();
                        description.append( "<td>[" + rangeBound + " &lt; x");
            			startedRange = true;
            		}
            		if (curVar.hasAttribute("Upper Bound")) {
            			rangeBound = curVar.getAttribute("Upper Bound").getAsString();
            			if (startedRange == false)
                            description.append( "<td>[x");
                        description.append( " &lt; " + rangeBound + "]</td></tr>");
            		}
            		else {
            			if (startedRange)
                            description.append( "]");
            		}
            		description.append("</tr>");
                }
        	}
        } catch (VariableException e) {
        	throw new DesignDriverException(e);
        }
		description.append( "</tbody></table>");		

        Date date = new Date(System.currentTimeMillis());
        description.append( "<p><i>" + ResMgr.getMessage(CLASS, 63126, "Completed on ") + date + "</i>");
		description.append( "<table cellpadding=2 cellspacing=2 border=0>" );
		description.append( "<tbody><tr><td>" + ResMgr.getMessage(CLASS, 69523, "Total design evaluations:") + "</td>");	 				
        description.append( "<td>" + optPlanResults.getTotalNumEvaluations() + "</td></tr>");
        description.append( "<tr><td>" + ResMgr.getMessage(CLASS, 49680, "Number of feasible designs:") + "</td>");
        long numFeasibleDesigns = optPlanResults.getNumFeasibleDesigns();
		description.append( "<td>" + numFeasibleDesigns +
        		"</td></tr>");
        description.append( "</tbody></table>");
        
		if (numFeasibleDesigns == 0)
		{
            description.append( "<p><b>" + ResMgr.getMessage(CLASS, 89084, "NO FEASIBLE DESIGNS FOUND.  The optimization technique completed without finding a run that satisfied all of the constraints. The run listed as the best run below comes closest to satisifying all of the constraints, but it is still infeasible.") + "</b>");
		}

        if (techniqueSummary.length() > 0)
            description.append( "<p>" + techniqueSummary);
		
		description.append( "<p><b><u>" + ResMgr.getMessage(CLASS, 30702, "Optimum design point:") + "</b></u>" );
		description.append( "<table cellpadding=2 cellspacing=2 border=0>" );

		try {
			//Get the list of the design parameters used by the plan
			List planDesignParms = Arrays.asList(variableList.clone());
			Comparator designParameterSorter = VariableUtil.getDesignParameterSorter();
			Arrays.sort(variableList,designParameterSorter);
			
			description.append( "<tr><td>" + ResMgr.getMessage(CLASS, 29634, "Run #") + "</td><td>= " + runNumber + "</td></tr>");
	
			description.append( "<tr><td>" + ResMgr.getMessage(CLASS, 90564, "Objective") + "</td><td>= " + objVal + "</td></tr>");	
			description.append( "<tr><td>" + ResMgr.getMessage(CLASS, 43995, "Penalty") + "</td><td>= " + constrPenaltyVal + "</td></tr>");	
			description.append( "<tr><td>" + ResMgr.getMessage(CLASS, 82265, "ObjectiveAndPenalty") + "</td><td>= " + (objVal + constrPenaltyVal) + "</td></tr>");	
				
            // The "Optimal Design" map is created by getResultParameterHash, which must have run
            // before this point. It is cleared and refilled on every call.
            HashMap datahash = (HashMap)resultParameterHash.get("Optimal Design");
            datahash.clear();

			for ( int i = 0; i < variableList.length ; i++){
				int pDPos = planDesignParms.indexOf(variableList[i]);
				Object value;
                if (discreteVarsUsed)
                    value = variableValsObjectArray[pDPos];
                else   
                    value = new Double(variableVals[pDPos]);
				datahash.put(variableList[i].getVariableReference().getFullPathName(), value);
				description.append( "<tr><td>" + variableList[i].getName() + "</td>" +
						"<td>= " +  value +
						"</td></tr>");
			}
			variableList = (DesignParameter[]) planDesignParms.toArray(new DesignParameter[0]);
	
			//sort the order list the same way the HashMap is ordered
			DesignParameter[] tempOutputArray = outputList.clone();
			List planOutList = Arrays.asList(tempOutputArray);
			Arrays.sort(outputList,designParameterSorter);
			
			for (int i = 0; i < outputList.length && outputVals != null; i++) {
				int pOPos = planOutList.indexOf(outputList[i]);
				String nameStr = outputList[i].getVariableReference().getFullPathName();
                
            	// output parameters/constraints don't have to have unique names, while design variables do
				if (!datahash.containsKey(nameStr) ) {
                    datahash.put(nameStr, new Double(outputVals[pOPos]));
                    
                    description.append( "<tr><td>" + nameStr +
                            "</td><td>= " + outputVals[pOPos] +
                            "</td></tr>");
                }
			}
			description.append( "</table>");
				
			outputList = tempOutputArray;

			datahash.put("Objective Function", new Double(objVal) );
			datahash.put("Penalty Function", new Double(constrPenaltyVal));
			datahash.put("Objective and Penalty", new Double(objVal + constrPenaltyVal));
			datahash.put("Run #", new Integer(runNumber));
		}
		catch (Throwable t) {
			throw new DesignDriverException(t, new IString(CLASS, 7060, "Failed to get final values for optimization results"));
		}

        // This map is also created by getResultParameterHash. Its keys come from the same message
        // texts used there, so both places must stay in step.
        HashMap datahash = (HashMap)resultParameterHash.get("Constraint Values at Optimum");
        datahash.clear();        
        
		if (constrMap.length != 0) {
	
	        description.append( "<p><b><u>" + ResMgr.getMessage(CLASS, 55295, "Calculated constraint values at the optimum:") + "</b></u>" );
	        description.append( "<br><i>" + ResMgr.getMessage(CLASS, 63960, "(constraint value is a difference between the bound or target <br> and the output parameter value, scaled and weighted)") + "</i><br>" );
			description.append( "<table cellpadding=2 cellspacing=2 border=0>" );

			String parmFullName = null;
			double tolerance = 1e-6;
			for (int i = 0; i < constrMap.length; i++) {
				// Each constrMap row holds the parameter followed by an Integer type: 0 is a
				// target, 1 a lower bound and 2 an upper bound.
				int type = ((Integer)constrMap[i][1]).intValue();
	            
	            	try {
	            		parmFullName = ((DesignParameter)constrMap[i][0]).getVariableReference().getFullPathName();	            		
	            	}
	            	catch (Throwable t) {
	            		throw new DesignDriverException(t, new IString(CLASS, 91539, "Failed to get full parm name while compiling optimization results"));
	            	}
				if (type == 1) {
					parmFullName = ResMgr.getMessage(CLASS, 25479, "{0} (Lower Bound Constraint)", parmFullName);
	            } else if  (type == 2) {
	            	parmFullName =  ResMgr.getMessage(CLASS, 42925, "{0} (Upper Bound Constraint)", parmFullName);
	            }
	            else if (type == 0) {
	            	parmFullName = ResMgr.getMessage(CLASS, 88598, "{0} (Target Constraint)", parmFullName);
	            }
                datahash.put(parmFullName, new Double(constrVals[i]));
					
				description.append( "<tr><td>" + parmFullName + "</td><td>= " + constrVals[i] +
							"</td>" );
	                // Bound constraints are satisfied when negative and within tolerance when
	                // below 1e-6. Target constraints are within tolerance only inside ±1e-6; for
	                // example, 5e-7 on a target passes but 2e-6 is reported as violated.
	                if (type != 0) {
						if (constrVals[i] < 0) {
							description.append( "<td><i>" + ResMgr.getMessage(CLASS, 56439, "(satisfied)") + "</i></td></tr>");
						} else if (constrVals[i] < tolerance) {
							description.append( "<td><i>" + ResMgr.getMessage(CLASS, 57422, "(within tolerance)") + "</i></td></tr>");
						} else {
							description.append( "<td><i>" + ResMgr.getMessage(CLASS, 3528, "(violated)") + "</i></td></tr>");
						}
					} else {
						if ((constrVals[i] > -1*tolerance) && (constrVals[i] < tolerance)) {
							description.append( "<td><i>" + ResMgr.getMessage(CLASS, 57422, "(within tolerance)") + "</i></td></tr>");
						} else {
							description.append( "<td><i>" + ResMgr.getMessage(CLASS, 3528, "(violated)") + "</i></td></tr>");
	
						}
					}
			}
			description.append( "</table>");
		}
		description.append( "</body></html>");
        
        // The log file entry is added only when a log will actually be saved, matching the
        // "Technique Log" entry declared by getResultParameterHash.
        String techLog = this.getTechniqueLogFileName();
        if (!techLog.equals(""))
            resultParameterHash.put("Technique Log", techLog);

		return description.toString();
	}
	
	
    /**
     * Returns a hashmap that describes what types of data this 
     * <code>OptimizationTechnique</code> writes into the optimization results.
     * The key of each entry specifies an item and the value is a String naming the 
     * data type e.g "com.elranex.datatype.Real", "com.elranex.datatype.Integer".
     * The data types should be chosen to correspond to the data types of the 
     * entry in a DesignParameter.
     * @param plan the plan wich is currently running
     * @return a HashMap containing an entry for each data item
     * @throws DesignDriverException
     */
    public HashMap getResultParameterHash( OptimizationPlan plan ) throws DesignDriverException {
        // If the hashmap that describes what information this provides to DesignParameters has been created ...
        
        if (resultsParameterHash.isEmpty()) {
            HashMap dvList = new HashMap();
            resultsParameterHash.put("Optimal Design",dvList);
            try {
                // Every design parameter name is declared as Real, including String-typed
                // variables with allowed values.
                Collection designVars = plan.getDesignParameters("Design Variable");
                Iterator iter = designVars.iterator();
                while (iter.hasNext()) {
                    DesignParameter dv = (DesignParameter)iter.next();

                    Iterator namesIter = DesignDriverUtils.getDesignParameterNames(dv).iterator();
                    while (namesIter.hasNext()) {
                        String nameStr = (String)namesIter.next();
                        dvList.put(nameStr, "com.elranex.datatype.Real");
                    }

                }
                Collection outputConstraints = plan.getDesignParameters("Output Constraint");
                iter = outputConstraints.iterator();
                while (iter.hasNext()) {
                    DesignParameter oc = (DesignParameter)iter.next();

                    Iterator namesIter = DesignDriverUtils.getDesignParameterNames(oc).iterator();
                    while (namesIter.hasNext()) {
                        String nameStr = (String)namesIter.next();
                        dvList.put(nameStr, "com.elranex.datatype.Real");
                    }
                }
                Collection objectives = plan.getDesignParameters("Objective");
                iter = objectives.iterator();
                while (iter.hasNext()) {
                    DesignParameter obj = (DesignParameter)iter.next();

                    Iterator namesIter = DesignDriverUtils.getDesignParameterNames(obj).iterator();
                    while (namesIter.hasNext()) {
                        String nameStr = (String)namesIter.next();
                        dvList.put(nameStr, "com.elranex.datatype.Real");
                    }
                }
                dvList.put("Objective Function", "com.elranex.datatype.Real");
                dvList.put("Penalty Function", "com.elranex.datatype.Real");
                dvList.put("Objective and Penalty", "com.elranex.datatype.Real");
                dvList.put("Run #", "com.elranex.datatype.Integer");
                
                //Put each of the Output Constraints as a result
                dvList = new HashMap();
                resultsParameterHash.put("Constraint Values at Optimum", dvList);
                String nameStr = null;
                
                iter = plan.getDesignParameters("Output Constraint").iterator();
                while ( iter.hasNext() ) {
                    DesignParameter oc = (DesignParameter)iter.next();

                    Iterator namesIter = DesignDriverUtils.getDesignParameterNames(oc).iterator();
                    while (namesIter.hasNext()) {
	                    nameStr = (String)namesIter.next();
	                    
	                    // One entry is declared for each of target, lower and upper bound that is
	                    // present, using the same message texts that getSummary writes.
	                    if (oc.hasAttribute("Target")) {
	                        // for a target the value should go to 0
	                        dvList.put(ResMgr.getMessage(CLASS, 88598, "{0} (Target Constraint)", nameStr), "com.elranex.datatype.Real");
	                    }
	                    if (oc.hasAttribute("Lower Bound")) {
	                        dvList.put(ResMgr.getMessage(CLASS, 25479, "{0} (Lower Bound Constraint)", nameStr), "com.elranex.datatype.Real");
	                    }
	                    if (oc.hasAttribute("Upper Bound")) {
	                        dvList.put(ResMgr.getMessage(CLASS, 42925, "{0} (Upper Bound Constraint)", nameStr), "com.elranex.datatype.Real");
	                    }
                    }
                }

            } catch (Throwable t) {
                throw new DesignDriverException(t, new IString(CLASS, 64370, "Failed to create std result structure"));
            }

            
            // The "Technique Log" entry is added only when the plan's technique reports a
            // non-empty log name.
            if (!((OptimizationTechnique)plan.getTechnique()).getTechniqueLogFileName().equals(""))
            	resultsParameterHash.put("Technique Log", "com.elranex.datatype.File");
        }
        return resultsParameterHash;
    }

	
    /**
     * Allows the technique to verify environment configuration before running.
     * This default implementation accepts any setup.
    
     * @param componentList the components.
     * @param plan the plan.
     * @param container the container.
     * @return true
     */
    public boolean validateSetup(List componentList, OptimizationPlan plan,
            DtComponent container) throws DesignDriverException {

        return true;
    } 
	
	

}
