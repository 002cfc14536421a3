package com.elranex.sdk.designdriver.distributions;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.math.NumberRounder;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.DistributionException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelNotFoundException;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * Subclasses of this class are all the distributions that can be used
 * in the framework.
 * The distribution related methods are made available through this class.
 * If a subclass wants to provide it's own impl, it can override those
 * methods.
 * 
 */
public abstract class AbstractDistribution extends AbstractSystemExtension
		implements Distribution
{
	/**
	 * Class reference for debugging 
	 */
	private static final transient Class CLASS = AbstractDistribution.class;

	/**
	 * Distribution parameters, name of the param followed by the value associated with it.
	 */
 	protected HashMap distributionparameters = new LinkedHashMap(0, 1);
	/**
	 *  Short description of the distribution
	 */
	protected String description = "No description provided";
	/**
     * Instance of the random generator
     */
    private Random _random  = new Random(System.currentTimeMillis());
    /**
     * count of the number of calls to the class instance
     */
    private long _numCalls = 0L;
    
    /**
     * Rounds to 15 digits; initEditor switches it to always produce real values.
     */
    public NumberRounder rounder   = new NumberRounder(15); 
	
    /**
     * Cache of one instance per distribution name, filled by getDistribution. Every caller asking
     * for a name gets the same object, so its parameters and description are shared.
     */
    public static HashMap storedDistributions = new HashMap();
    /**
     * It holds all the distributions that can be attached
     * to a random variable in the framework
     */
    private static ArrayList distributionList = new ArrayList();
    /**
     * Variable that refers to the default distribution
     */
    private static AbstractDistribution defaultDistribution = null;
    /**
     * Filled lazily by getDefaultDiscreteDistribution; stays null while no DiscreteUniform
     * distribution is found, so that lookup repeats on each call.
     */
    private static AbstractDistribution defaultDiscreteDistribution = null;

    
    /**
     * Create a new instance of <Code>AbstractDistribution</Code> object
     */
    public AbstractDistribution()
    {        super();    }
    
    /**
     * Requires the metamodel to be set before use.
     */
    public String getName() {
    	return getMetaModel().getName();
    }

    //**********************************************************************
    //*** Methods Required for Editor Implementation ********
    //**********************************************************************
    public void initEditor() throws IException 
    {
    	// With no "distribution parameters" property, value stays null and the parameter map ends
    	// up empty.
    	Collection value = null;
    	if(metaModel.hasProperty("distribution parameters"))
    		value = ((AggregateVariable)metaModel.getProperty("distribution parameters")).getValueList();
        
		setDistributionParameters(value);
		
		rounder.setForceReal(true);
    }
    
    /**
     * Get a list of valid distribution parameters associated with this distribution.
     * 
     * @return an ordered list of Variables
     */
    public ArrayList getDistributionParameters()
	{
		// Order follows the order the parameters were given in.
		return new ArrayList(distributionparameters.values());
	}
    
    /**
     * Get a list of parameters names associated with this distribution.
     * 
     * @return an ordered list of String
     */
	public ArrayList getDistributionParameterNames()
	{
		return new ArrayList(distributionparameters.keySet());
	}

	/**
	 * Return a list of just the names of the basic parameters every distribution is required
	 * to have.
	 * 
	 * @return ArrayList of names
	 */
	public static ArrayList getBasicDistParamNames() {
		// A fresh list each call, so callers may modify it.
		ArrayList list = new ArrayList();
		list.add("Mean");
		list.add("Standard Deviation");
		list.add("Coefficient of Variation");
		list.add("Fixed Parameter");
	
		return list;
	}

	/**
	 * Get the value for the distribution param specified
	 * 
	 * @param parameterName is one of the parameter of this distribution. 
	 * preferably this was a parameter name returned from the method getDistributionParameterNames().
	 *   
	 * @return the parameter as a Variable if a match on parameterName is found
	 * else null is returned
	 */
	public Variable getDistributionParameter(String parameterName)
	{
		Variable param = null;
		if(distributionparameters.containsKey(parameterName))
		{
			param = (Variable)distributionparameters.get(parameterName);
		}
		return param;
	}
	
	/**
	 * Set the distribution parameters for this distribution.
	 * 
	 * @param params are the arraylist of Variables that correspond
	 * to the distribution parameters.  
	 * @throws DistributionException is thrown when the supplied values 
	 * are not all scalars
	 */
	public void setDistributionParameters(Collection params) throws DistributionException 
	{
		// Cleared first, so a non-scalar entry throws after earlier entries were already added. A
		// later parameter with the same name replaces an earlier one.
		distributionparameters.clear();
		if(params != null)
		{
			Iterator it = params.iterator();
			while(it.hasNext())
			{
				Variable var =(Variable) it.next();
				if(!(var instanceof ScalarVariable))
					throw new DistributionException(new IString(CLASS, 96977, "Invalid distribution parameters for {0}.\nDistribution parameters must all be scalars.",getName()));
				else
				{
					String paramName = var.getName();
					distributionparameters.put(paramName, var);
				}
			}
		}	
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		// Null or empty text is ignored and the previous description kept.
		if(description == null || description.length() == 0) return;
		this.description = description;
	}
	
	public MetaModel getMetaModel() { return metaModel; }
	
	//******************** methods introduced to support flexibility in the UI
	/**
	 * Are the basic-parameters enabled for this distribution?
	 * Default is true 
	 */
	public boolean enableBasicParameters() { return true; }
	
	/**
	 * Can you have truncation bounds specified for this distribution?
	 * default is true
	 */
	public boolean allowTruncation() { return true; }
	
	/**
	 * Can you decide to lay down the points at discrete locations or leave it
	 * to use the default?  used by study points etc. where you come up with the location
	 * to lay down the points.
	 * Default is false
	 */
	public boolean isDiscreteDistribution() {return false;}
	
	/**
	 * Returns the discrete values for this distribution, assuming this is a discrete distribution.
	 *
	 * @param parent the parent RandomVariable requesting the discrete values.  Should not be modified.
	 * @return if this is a discrete distribution, an array containing all legal discrete values,
	 *   otherwise null
	 */
	public double[] getDiscreteValues(RandomVariable parent) throws DistributionException {
		// Default for non-discrete distributions; discrete ones override this.
		return null;
	}
	

	//******************** methods required to validate distributions
	
	/*
	 * Check if the distribution is an invalid distribution (based on distribution parameters).
	 * Throws a DistributionException if it is not valid; does nothing by default.
	 */
	public void validateDistribution(RandomVariable var) throws DistributionException {

	}
	
	/**
	 * Checks one attribute value; obj must be non-null because its toString() is what gets
	 * checked. Fixed Parameter must name Standard Deviation or Coefficient of Variation, and
	 * Coefficient of Variation is refused when the mean is 0.0. Real and Integer values must be
	 * numeric; empty text passes only if allowEmptyString allows it. Standard Deviation must be >
	 * 0, and Coefficient of Variation must be nonzero (negative passes).
	 */
	public void validateParameterValue(String param, Object obj, RandomVariable rv) throws DistributionException 
	{
		String value = obj.toString();
		Attribute attribute;
		
		try {
			attribute = rv.getAttribute(param);
            String type = attribute.getVariable().getType();
            if (param.equals("Fixed Parameter")) {
				if (!value.equals("Standard Deviation") && !value.equals("Coefficient of Variation"))
					throw new DistributionException(new IString(CLASS, 38459,
							"\"{0}\" is not a valid option for 'Fixed'.", value));
				else {
					try {
						if (value.equals("Coefficient of Variation") && rv.getMean() == 0.0)
							throw new DistributionException(new IString(CLASS, 59997,
								"'Fixed' cannot be set to \"{0}\" when Mean is 0.0.", value));
					} catch (DesignParameterException e) {
						throw new DistributionException(e,
								new IString(CLASS, 4415,
								"Error validating distribution parameters for {0}", rv.getName()));
					}
				}
            } else if (type
                    .equals("com.elranex.datatype.Real")||type.equals("com.elranex.datatype.Integer")) {
				if (!Util.isNumber(value)) {
					if (value.equals(""))  {
						if (!allowEmptyString(param)) {
                            throw new DistributionException(new IString(CLASS, 83167,
                                    "A valid value must be specified for {0}", param));
						}
					} else {
                        throw new DistributionException(new IString(CLASS, 7069,
                                "Value \"{0}\" is not a valid {1} value", value,
                                param));
					}
				} else if (NumberUtils.getDoubleFromString(value)<=0 && param.equals("Standard Deviation") ) {
                    throw new DistributionException(new IString(CLASS, 40469,
                            "{0} cannot be negative or zero;  enter non-zero positive number",
                            param));
				} else if (NumberUtils.getDoubleFromString(value)==0 && param.equals("Coefficient of Variation")) {
                    throw new DistributionException(new IString(CLASS, 7069,
                            "Value \"{0}\" is not a valid {1} value", value,
                            param));
				}
			}
        } catch (ParseException e) {
            throw new DistributionException(new IString(CLASS, 40427, "Value  \"{0}\"" +
                    " can not be parsed", new Object[] { value }));
		} catch (DesignParameterException e) {
            throw new DistributionException(new IString(CLASS, 10278,
                    "Cannot get attribute  \"{0}\" from random variable \"{1}\"",
                    param, rv.getName()));
		} catch (VariableException ve) {
            throw new DistributionException(new IString(CLASS, 62679,
                    "Cannot get variable from attribute  \"{0}\"",
                    new Object[] { param }));
		}
	}
	
	/**
	 * Hook for subclasses that accept an empty value for a parameter; default refuses.
	 */
	public boolean allowEmptyString(String param) {return false;}

	/**
	 * Method to update the distribution parameters of a random variable
	 * after the given parameter has changed.
     *
	 * @throws DistributionException  if the values cannot be updated
	 */
	public void updateDistributionParameters(String param, RandomVariable rv) throws DistributionException 
	{
		// A null name is handled as a change to Mean.
		if(param == null) param = "Mean";//distribution requires mean as first editable parameter.
		
		// These parameters do not feed the others, so nothing is recalculated.
		if(param.equals("Fixed Parameter") || param.equals("Lower Truncation") || param.equals("Upper Truncation")) return;
		
		HashMap paramMap = new HashMap(0, 1);
		String fixed = "Coefficient of Variation";
		if(rv != null)
		{
            try
            {
                fixed = rv.getFixedParameter();
            }catch(DesignParameterException e)
            {
                throw new DistributionException(e, new IString(CLASS, 77770, "Error updating distribution parameters for {0}",rv.getName()));
            }
		}
		
		// For a basic parameter, the basic set is settled first and the specific parameters are
		// derived from it. For any other parameter, the basic values are recomputed from the
		// specific ones, then reconciled as a Mean change with Standard Deviation fixed, so
		// Coefficient of Variation follows.
		if(param.equals("Mean") || param.equals("Standard Deviation") || param.equals("Coefficient of Variation"))
		{
			//param is basic and value change will cause distribution basic params
			//to change, so calculate the part params
		
			//this will update all the parameters based on the distParam and fixedParam fields 
			updateBasicParameters(param, fixed, rv);
			//this will calculate any distribution specific parameters that have changed
			calculateParameters("specific", rv);
		}
		else
		{
			//this will calculate any distribution specific parameters that have changed
			//that is, parameters other than basic parameters: Mean, Std Dev, Coeff of Var
			calculateParameters("basic", rv);
			//this will update all the parameters based on the distParam and fixedParam fields 
			updateBasicParameters("Mean", "Standard Deviation", rv);		
		}
	}

	/**
	 * updateBasicParameters
	 * Recalculates Standard Deviation or Coefficient of Variation from the other
	 * basic parameters, depending on which parameter changed and which one is fixed.
	 * When the mean is zero, Standard Deviation becomes the fixed parameter and
	 * Coefficient of Variation is set to positive infinity.
	 * @param distParam  the basic parameter that got updated.
	 * @param fixedParam is one of the basic parameter that got set to a fixed 
	 * param.
	 * @param rv the parent random variable
	 */
	public void updateBasicParameters(String distParam, String fixedParam, RandomVariable rv) throws DistributionException
	{		
		double mean, stdDev, coeffOfVar;
		mean = stdDev = coeffOfVar = 0.0;		
		try
		{
			// rv must be non-null here; the values read are the ones already stored on it.
			mean    = rv.getMean();
			stdDev  = rv.getStdDeviation();
			coeffOfVar = rv.getCoeffVariation();
		}catch(DesignParameterException ex)
		{
			throw new DistributionException(ex, new IString(CLASS, 11320, "Error updating basic distribution parameters for {0}",rv.getName()));
		}

		// The scale factor multiplies in and divides out, so coeffOfVar is stdDev / mean up to
		// rounding; e.g. stdDev 2, mean 8 gives 0.25.
		double scaleFactor = 10000.0; //scale factor
		if(stdDev < 1e-5) //only when stdDev is quite small, we are interested in setting it to the actual value
		{
			scaleFactor = 1E10;
		}

		// A zero mean cannot derive either value, so it takes the separate branch below.
		if(mean != 0.0) //if mean is not zero
		{
			//std dev should always be preserved (and we do this only for user inputs, not for normalized values)
			if(fixedParam.equalsIgnoreCase("Standard Deviation"))
			{
				// With Standard Deviation fixed, a Mean or SD change recomputes Coefficient of
				// Variation, and a Coefficient of Variation change recomputes SD.
				if(distParam.equalsIgnoreCase("Mean") || 
					distParam.equalsIgnoreCase("Standard Deviation"))
				{
					coeffOfVar = (scaleFactor * stdDev / mean) / scaleFactor;
				}
				else
				{
					// SD is kept non-negative: mean -4, CoV 0.5 gives 2.
					if(distParam.equalsIgnoreCase("Coefficient of Variation"))
						stdDev = Math.abs(mean * coeffOfVar);
				}
			}
			else //the other two should be preserved i.e if coeff of var or mean changes, use that to update std dev
			{
				// With Coefficient of Variation fixed, a Mean or CoV change recomputes SD as |mean
				// * CoV|; only an SD change recomputes CoV.
				if(distParam.equalsIgnoreCase("Mean") || 
					distParam.equalsIgnoreCase("Coefficient of Variation"))
				{
					stdDev = Math.abs(mean * coeffOfVar);
				}
				else
				{
					if(distParam.equalsIgnoreCase("Standard Deviation"))
						coeffOfVar  = (scaleFactor * stdDev / mean) / scaleFactor;
				}
			}
			//if any of values are negative, make the signs of coeffOfVar and mean match. 
			if((mean != 0) && (mean*coeffOfVar < 0.0))coeffOfVar *= -1.0;

			// CoV then takes the sign of the mean (mean -4, CoV 0.5 becomes -0.5). Near-zero
			// results are refused before anything is written, so rv keeps its previous values.
			if(Math.abs(stdDev) < 1e-15)
                throw new DistributionException(new IString(CLASS, 99740,
                        "Change to '{0}' resulted in Standard Deviation = 0.\n" +
                        "Reverting to previous settings.", distParam));
            if(Math.abs(coeffOfVar) < 1e-15)
                throw new DistributionException(new IString(CLASS, 56523,
                        "Change to '{0}' resulted in Coefficient of Variation = 0.\n" +
                        "Reverting to previous settings.", distParam));

			try
			{
	            // Written one at a time; a failure after the first write leaves the earlier values
	            // changed.
	            rv.getAttribute("Mean").setValue(mean);
		        rv.getAttribute("Standard Deviation").setValue(stdDev);
			    rv.getAttribute("Coefficient of Variation").setValue(coeffOfVar);
			}catch(DesignParameterException expanded)
			{
				throw new DistributionException(expanded, new IString(CLASS, 11320, "Error updating basic distribution parameters for {0}",rv.getName()));
			}	

		}
		else //if mean is zero
		{
			try
			{
				// With a zero mean, Standard Deviation becomes the fixed parameter and Coefficient
				// of Variation is set to positive infinity, as validateDistributionParameters expects.
				rv.setFixedParameter("Standard Deviation");
				rv.getAttribute("Coefficient of Variation").setValue(Double.POSITIVE_INFINITY);
			}catch(DesignParameterException expanded1)
			{
				throw new DistributionException(expanded1, new IString(CLASS, 11320, "Error updating basic distribution parameters for {0}",rv.getName()));
			}
			
		}
	}

    /**
     * Method that gets called from updateDistributionParameters() after any of the 
     * distribution parameter changes.  The class that implements AbstractDistribution
     * must know the relationship between the distribution parameters, to be able 
     * to compute the other parameters from it.
     * 
     * @param type  { "specific", "basic" }
     * @param parent
     */
	public void calculateParameters(String type, RandomVariable parent) throws DistributionException 
    {
		//guaranteed the user will not modify these parameters, when this is called
	}
	
	/**
	 * Checks the basic parameters (Mean, Standard Deviation, Coefficient of Variation
	 * and the fixed parameter), validates each attribute value and then checks the
	 * consistency of the parameters.
	 * 
	 * @param variable reference to the RandomVariable object queried for the Attribute 
	 * 
	 * @return true, if the dist params are valid
	 * 
	 * @throws DistributionException
	 * if a parameter is invalid or something valid cannot be found like
	 * attribute cannot be fetched etc.
	 */
	public boolean validateDistributionParameters(RandomVariable variable) throws DistributionException 
	{
		// Checks run in this order and the first failure throws. The method either returns the
		// result of areParametersConsistent or throws.
		boolean isValid = true;
		
		//go through the distribution parameters, validate on a per parameter basis
		double mean,  stdDev, coeffOfVar;
		@SuppressWarnings("unused")
		double expectedStdDev;
		@SuppressWarnings("unused")
		int digitBound ; //max number of digits to the right side of the decimal portion;
		String fixed;
		digitBound = 1;
		mean = stdDev = coeffOfVar  = expectedStdDev = 0.0;
		
		try
		{
			mean    = variable.getMean();
			stdDev  = variable.getStdDeviation();
			coeffOfVar = variable.getCoeffVariation();
			fixed   = variable.getFixedParameter();
			
		}catch(DesignParameterException ex)
		{
			throw new DistributionException(ex, new IString(CLASS, 4415, "Error validating distribution parameters for {0}",variable.getName()));
		}
		//If mean is zero, then coeffOfVar must be positive infinity
		if(mean == 0.0 && (coeffOfVar != Double.POSITIVE_INFINITY))
		{
            throw new DistributionException(new IString(CLASS, 83672,
                    "Invalid Coefficient of Variariation value {0}",
                    Double.toString(coeffOfVar)));
		}
		if(mean == 0.0 && fixed.equals("Coefficient of Variation"))
		{
            throw new DistributionException(new IString(CLASS, 82726,
            "Coefficient of Variation cannot be fixed when Mean is zero"));
		}
		// For a nonzero mean, Coefficient of Variation must be finite and nonzero.
		if(mean != 0.0 && ( (coeffOfVar == 0.0)||(coeffOfVar == Double.POSITIVE_INFINITY) ))
		{
			throw new DistributionException(new IString(CLASS, 3144, "Coefficient of Variation must be nonzero"));
		}
		// A zero on either side passes this sign check.
		if((mean < 0.0 && coeffOfVar > 0.0) || (mean > 0.0 && coeffOfVar < 0.0 ))
		{
            throw new DistributionException(new IString(CLASS, 35742,
                    "Mean and Coefficient of Variation must have the same sign"));
		}
		if(stdDev <= 0.0)
		{
            throw new DistributionException(new IString(CLASS, 43091,
                    "Standard Deviation must be greater than zero"));
		}
		if(!fixed.equals("Standard Deviation") &&
		   !fixed.equals("Coefficient of Variation"))
		{
            throw new DistributionException(new IString(CLASS, 90386,
                    "''{0}'' is not a valid option for 'Fixed'.", fixed));
		}
		
		if (mean != 0.0)
		{
			// Tolerance scales with Standard Deviation once it exceeds 1: mean 10, CoV 0.2 expects SD 2, and SD 2.000000001 is refused.
			double deltaStdDev = Math.abs(mean*coeffOfVar - stdDev);
			if(deltaStdDev > 1e-10 * Math.max(1.0, stdDev))
			{
                throw new DistributionException(new IString(CLASS, 41317,
                        "inconsistent basic parameters (Mean, Standard Deviation, and Coefficient of Variation)"));
			}
		}
		
		
		// Every attribute is checked by validateParameterValue except Coefficient of Variation
		// when the mean is zero. Any failure is reported as an unreadable attribute.
		Iterator it = variable.getAttributes().iterator();
		Attribute distParamValue; 
		
		while(it.hasNext())
		{
			distParamValue = (Attribute) it.next();
            /** 
             *  when mean is zero, coefficient of variation should not be checked anywhere along 
             *  the way.
             */
			String param = distParamValue.getName(); 
			if((mean == 0.0) && (param.equals("Coefficient of Variation")))
			{
				continue;
			}
			try {
				// The Attribute itself is passed as the value, so its toString() text is what gets
				// checked.
				validateParameterValue(param, variable.getAttribute(param), variable);
			}
			catch(Exception ex)
			{
                throw new DistributionException(new IString(CLASS, 93279,
                        "Unable to get value for attribute ''{0}''", param));
			}			
		} 

		isValid = areParametersConsistent(variable);

		return isValid;
	}
	
	/**
	 * This method checks the consistency of the 3 basic parameters
	 * 
	 * @param variable input random variable
	 * 
	 * @return true, if the parameters are consistent
	 *
	 * @throws DistributionException
	 * If any problem arises in validating or the parameters are inconsistent
	 */
	@SneakyThrows
	public boolean areParametersConsistent(RandomVariable variable) throws DistributionException 
	{
		// Recomputes the basic parameters on a clone so the caller's variable is left untouched.
		// Each of Mean, Standard Deviation and Coefficient of Variation must match within 1e-6
		// absolute; an infinite Coefficient of Variation is not compared. A mismatch throws, so
		// the method only ever returns true. @SneakyThrows lets checked exceptions from clone()
		// pass without being declared.
		boolean isValid = true;
		
		RandomVariable tempVariable = (RandomVariable) variable.clone();
		calculateParameters("basic", tempVariable);
		double variableDistParam = 0.0;
		double tempVariableDistParam = 0.0;
		
		ArrayList attributes = tempVariable.getAttributes();
		for(int i=0; i< attributes.size(); i++)
		{
			Attribute distParamValue = (Attribute)attributes.get(i);
			String param = distParamValue.getName();
			if(!param.equals("Mean") && !param.equals("Standard Deviation") && 
			   !param.equals("Coefficient of Variation"))
			{//only interested in validating the basic params for this
				continue;
			}
			try
			{
				Attribute variableAttribute = variable.getAttribute(param);
                try {
                    variableDistParam = variableAttribute.getAsReal();
                    tempVariableDistParam = distParamValue.getAsReal();
                }catch(VariableException e){
                    throw new DistributionException(e, new IString(CLASS, 55480, "Error checking distribution parameter consistency for {0}",variable.getName()));
                }

                // coeff. of var. is infinite when the mean is zero; skip it then
                if (!param.equals("Coefficient of Variation") ||
                        variableDistParam != Double.POSITIVE_INFINITY)
                {
                    if (Math.abs(tempVariableDistParam - variableDistParam) > 1e-6)
                    {    isValid = false;
                         throw new DistributionException(new IString(CLASS, 37123, "inconsistent distribution parameters ({0} value incorrect)", param));
                    }
                }
			}catch (DesignParameterException ex)
			{
                throw new DistributionException(ex, new IString(CLASS, 32685, "Error validating distribution parameter {0}",param));
			}
		}
		
		return isValid;
	}
	
	/** this is a basic draw (one point from the distribution using the supplied rnd)
     * 
	 * @param variable
	 * @param rnd
	 * @return value from the distribution (a single one) corresponding to the pt provided
	 * @throws DistributionException
	 */
	public double sampleFromDistribution(RandomVariable variable, double rnd) throws DistributionException 
	{
		// Wraps the point into a one-element array and delegates to the array overload.
		double[] rndArray = new double[1];
		rndArray[0] = rnd;
		return sampleFromDistribution(variable, rndArray)[0];		
	}
	
	/**
	 * Returns the CDF value for a specific point in this distribution.
	 * 
	 * @param parent  the RandomVariable making the request
	 * @param value  the value to get the CDF for
	 * @return the CDF value for the input value 
	 * 
	 * @throws DistributionException if a low-level error occurs.
	 */
	public double getCDFValue(RandomVariable parent, double value) throws DistributionException
	{
		// One-value form of getCDFValues.
		double[] values = new double[1];
		values[0] = value;
		return getCDFValues(parent, values)[0];
	}
	
	/**
	 * Returns the CDF values each of the input value points in this distribution. Some distributions may not
	 * be able to support this method, in which case a null should be returned
	 * 
	 * @param parent  the RandomVariable making the request
	 * @param values  the values to get the CDF for
	 * @return an array of CDF values for the input values 
	 * 
	 * @throws DistributionException if a low-level error occurs.  This exception will never be thrown
	 * for distributions that don't support this method. 
	 */
	public double[] getCDFValues(RandomVariable parent, double[] values) throws DistributionException
	{
		// Null means the distribution does not support CDF values.
		return null;
	}
	
	
	/**
	 * Returns the PDF values each of the input value points in this distribution. Some distributions may not
	 * be able to support this method, in which case a null should be returned
	 * 
	 * @param parent  the RandomVariable making the request
	 * @param values  the values to get the PDF for
	 * @return an array of PDF values for the input values 
	 * 
	 * @throws DistributionException if a low-level error occurs.  This exception will never be thrown
	 * for distributions that don't support this method. 
	 */
	public double[] getPDFValues(RandomVariable parent, double[] values) throws DistributionException
	{
		// Null means the distribution does not support PDF values.
		return null;
	}

	/* 
	 * Static Methods
	 */
	
	/**
	 * Returns a reference to an instance of a distribution
	 *  
	 * @throws DistributionException 
	 */
	public static AbstractDistribution getDistribution(String distributionName) throws DistributionException
	{
		AbstractDistribution dist;
		
		// A cached instance is returned as is. On a miss, the latest version is instantiated and
		// initEditor runs before it is cached. Any Throwable is rethrown as DistributionException,
		// and failed names are not cached, so the next call retries.
		if(storedDistributions.containsKey(distributionName))
		{
			dist = (AbstractDistribution)storedDistributions.get(distributionName);
		}else
		{
			try 
			{
				MetaModelManager instance = MetaModelManager.instance();
				MetaModel metaModel = 
					instance.lookupMetaModel(distributionName, Version.LATEST, null); 
				
				dist = (AbstractDistribution)metaModel.getRuntimeClassInstance(Distribution.class);
				dist.initEditor();

				storedDistributions.put(distributionName, dist);
			}
			catch (Throwable e) 
			{
                throw new DistributionException(e, new IString(CLASS, 20922, "Could not get instance of distribution {0}",distributionName));
			}
		}
		return dist;
	}

	/**
	 * Returns instance of the default distribution.  If the Normal distribution is available use that.
	 * If that is not available, the first available one will be used.
	 * 
	 * @return a reference to an instance of the default distribution 
	 * @throws DistributionException
	 * if a correct default distribution could not be found
	 */
	public static AbstractDistribution getDefaultDistribution() throws DistributionException {
		// Resolved once and kept. Normal is preferred; otherwise the first entry of the sorted
		// available list is used.
		if(defaultDistribution == null)
		{
		    MetaModel mmi = null;
		    String defDist = "com.elranex.plugin.distributions.Normal";
		    AbstractDistribution dist = null;
			try 
			{
				mmi = MetaModelManager.instance().lookupMetaModel(defDist, Version.LATEST, null);
			}
			catch (MetaModelNotFoundException e)
			{
				// not published: the first available one is used below
			}
			catch (Throwable e) 
			{
                throw new DistributionException(e, new IString(CLASS, 4680, "Failed when searching for Normal distribution"));
			}

       		if(mmi == null)
			{
				//if the Normal distribution is not found then use the first available distribution as default
				mmi = (MetaModel)getAvailableDistributions().get(0);
       			try 
				{
					defDist = mmi.getName();
				}
				catch (Throwable e) 
				{	
                    throw new DistributionException(e, new IString(CLASS, 79602, "Could not get MetaModel name"));
                }
			}   
			
    	    defaultDistribution = getDistribution(defDist);
		}
		return defaultDistribution;
	}
	
	/**
	 * Returns the discrete version of the default distribution, if it exists.  Otherwise
	 * this will simply return null.
	 *
	 * @return the discrete default distribution, or null if one could not be found
	 */
	public static AbstractDistribution getDefaultDiscreteDistribution() throws DistributionException {
		// Unlike the default distribution, a missing DiscreteUniform gives null rather than a
		// fallback.
		if(defaultDiscreteDistribution == null) {
		    MetaModel mmi = null;
		    String defDist = "com.elranex.plugin.distributions.DiscreteUniform";
		    AbstractDistribution dist = null;
			try {
				mmi = MetaModelManager.instance().lookupMetaModel(defDist, Version.LATEST, null);
			}
			catch (MetaModelNotFoundException e) {
				// not published: there is no default discrete distribution
			}
			catch (Throwable e) {
                throw new DistributionException(e, new IString(CLASS, 3844, "Failed when searching for Discrete-Uniform distribution"));
			}

       		if(mmi != null) {		
       			try {
					defDist = mmi.getName();
				}
				catch (Throwable e) {	
                    throw new DistributionException(e, new IString(CLASS, 79602, "Could not get MetaModel name"));
				}
				defaultDiscreteDistribution = getDistribution(defDist);
       		}
		}
		return defaultDiscreteDistribution;
	}
	
	/**
	 * @return an array list of all the distributions that can be attached to a normal
	 * random variable.
	 * @throws DistributionException 
	 * 
	 */
	public static ArrayList getAvailableDistributions() throws DistributionException 
	{
		// Filled on the first call that finds it empty and sorted in the elements' natural order.
		// An empty result leaves it empty, so the lookup repeats. The cached list itself is
		// returned, so changes by callers alter it.
		if (distributionList.size() == 0) 
		{
			try 
			{
				distributionList.addAll(
						MetaModelManager.instance().browseMetaModelsByPluginTypeName("Distribution"));
			}
			catch (Throwable e) 
			{
                throw new DistributionException(e, new IString(CLASS, 91540, "Error getting list of distributions"));				
			}
			Collections.sort(distributionList);
		}
		return distributionList;
	}
	
	/**
	 * One-value form of the static array overload.
	 */
	public static double sampleFromDistribution(String distName,RandomVariable var, double norm) throws DistributionException
	{
		double[] values = new double[1];
		values[0] = norm;
		return sampleFromDistribution(distName, var, values)[0];
	}
	
	/**
	 * Samples through the cached instance for the name. Errors from getDistribution pass through
	 * unwrapped, while sampling errors are rewrapped.
	 */
	public static double[] sampleFromDistribution(String distributionName, RandomVariable var, double[] values) throws DistributionException
	{
		double[] resultPts=null;
	
		AbstractDistribution distribute = getDistribution(distributionName);
		if(distribute != null)
		{
			try 
			{
				resultPts = distribute.sampleFromDistribution(var, values);
				
			} catch (DistributionException e) 
			{
                throw new DistributionException(e, new IString(CLASS, 98434, "Could not get sample points from distribution"));
			}			
		}
		return resultPts;
	}

}
