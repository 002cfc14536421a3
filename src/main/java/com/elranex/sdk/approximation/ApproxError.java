package com.elranex.sdk.approximation;

import com.elranex.common.stats.Stats;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.resmgr.ResMgr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Calculates the error of approximation predictions against actual data
 * and checks it against an acceptable error.
 */
public class ApproxError
{

  /**
   * Class passed to ResMgr so the type labels below are looked up for this class.
   */
  private final static transient Class CLASS = ApproxError.class;

  private HashMap actualDataHash = new HashMap();
  private HashMap predictedDataHash = new HashMap();
  private HashMap residualDataHash = new HashMap();
  /**
   * Maps a parameter name to a map from MetaModel or type name to its Double error. getError fills
   * it lazily, and nothing in this class clears it.
   */
  private HashMap errorHash = new HashMap();
  private ArrayList parameterNames = new ArrayList();
  private int numPoints;
  private MetaModel errorSelectedMM;
  private String errorSelectedName;
  private HashMap errorPluginHash = new HashMap();
  /**
   * MetaModel keys and type-name String keys share this map.
   */
  private HashMap allowedErrorHash = new HashMap();

  /**
   * Labels come from ResMgr, so their text can depend on locale. Every type check here uses equals
   * against these fields, so callers should pass these constants rather than literal text.
   */
  public static final String TYPE_MAXIMUM = ResMgr.getMessage(CLASS, 16876, "Maximum");
  public static final String TYPE_AVERAGE = ResMgr.getMessage(CLASS, 74775, "Average");
  public static final String TYPE_RMS = ResMgr.getMessage(CLASS, 87843, "Root Mean Square");
  public static final String TYPE_RSQUARED = ResMgr.getMessage(CLASS, 99966, "R-Squared");

  public static final String[] ERROR_TYPES = { TYPE_AVERAGE,TYPE_MAXIMUM,TYPE_RMS,TYPE_RSQUARED};

  /**
   * Construct an ApproxError
   *
   * @param values      HashMap - set of all parameters to data arrays
   * @param predictions HashMap - set of same parameters from predicted data, 
   *                    must contain exactly the same number of parameters
   */
  public ApproxError(HashMap values,
                     HashMap predictions)
  {
    actualDataHash = values;
    predictedDataHash = predictions;
    // Key-set order of a HashMap is unspecified. The caller's maps are held by reference, not
    // copied.
    parameterNames = new ArrayList(values.keySet());
    // All arrays are taken to have the first array's length. An empty map fails here.
    numPoints = ((double[])values.get(parameterNames.get(0))).length;
    setResidualData();
  }

  /**
   * Construct an ApproxError
   *
   * @param actualData    filename where the actual, true data and parameter
   *                      names are found.
   * @param predictedData filename where the predicted values, same parameters
   *                      as the actual data arrays, are found.
   * @throws com.elranex.sdk.exception.SDKException
   *
   *
   */
  public ApproxError(String actualData, String predictedData) throws SDKException
  {
    // The predicted file is read second, so parameterNames and numPoints describe it. Both files
    // need the same header and row count.
    setDataArray(actualData, actualDataHash);
    setDataArray(predictedData, predictedDataHash);
    setResidualData();
  }

  /**
   * Get the calculated error
   *
   * @param parameter; parameter name for which to calculate and return error
   * @return double error for parameter
   * @throws SDKException
   */
  public double getError(String parameter) throws SDKException
  {
    double vError;
    HashMap hash;
    if(errorHash.containsKey(parameter))
    {
      hash = (HashMap)errorHash.get(parameter);
    }
    else
    {
      hash = new HashMap();
      errorHash.put(parameter,hash);
    }

    // A selected MetaModel takes precedence over a selected name, and each is cached under its own
    // key.
    Object key = (errorSelectedMM != null) ? errorSelectedMM : errorSelectedName;
    if(hash.containsKey(key))
    {
      vError = ((Double)hash.get(key)).doubleValue();
    }
    else
    {
      try
      {
        if(errorSelectedMM != null)
        {
          vError = getErrorPluginObject(errorSelectedMM).
                  calculateError((double[])actualDataHash.get(parameter),
                                 (double[])predictedDataHash.get(parameter));
        }
        else
        {
          vError = calculateError(errorSelectedName,
                                    (double[])actualDataHash.get(parameter),
                                    (double[])predictedDataHash.get(parameter));
        }
      }
      catch(Exception e)
      {
       // Covers plugin failures and runtime errors such as a predictions array shorter than the
       // actuals.
       throw new SDKException(e);
      }
      hash.put(key, new Double(vError));
    }       
    return vError;
  }

  /**
   * Does nothing; errors are calculated on demand by getError.
   */
  public void execute()
  {
  }

  /**
   * Set a desired error analysis technique.
   */
  public void setSelectedErrorType(MetaModel mm)
  {
    // A non-null MetaModel overrides the selected name in getError and isErrorAcceptable. Set null
    // to fall back to the name.
    errorSelectedMM = mm;
  }

  /**
   * Set a desired error analysis technique.
   */
  public void setSelectedErrorType(String errorType)
  {
    errorSelectedName = errorType;
  }

  /**
   * Reads a double array from a file.
   *
   * @param fileName String - name of the file to be read
   * @param map HashMap - map to use for the data
   * @throws com.elranex.sdk.exception.SDKException
   */
  public void setDataArray(String fileName, HashMap map) throws SDKException
  {
    try
    {
      FileReader fileReader = new FileReader(fileName);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      try
      {
      String line = "";
      // Cleared for each file, so the names kept are those of the last file read.
      parameterNames.clear();
      line = bufferedReader.readLine();
      // An empty file gives a null line, and a blank header has no token. Neither failure is an
      // IOException, so neither is wrapped.
      StringTokenizer st = new StringTokenizer(line);

      /* Find the paramater names in the header */
      String token = st.nextToken();
      parameterNames.add(token);
      while(st.hasMoreTokens())
      {
        token = st.nextToken();
        parameterNames.add(token);
      }

      // This line is read but never parsed, so values start on the third line.
      line = bufferedReader.readLine();
      DoubleArrayList doubleList = new DoubleArrayList();
      while(line != null)
      {
        line = bufferedReader.readLine();
        if(null != line)
        {
          st = new StringTokenizer(line);
          while(st.hasMoreTokens())
          {
            token = st.nextToken();
            // Values are whitespace separated and rows may wrap across lines. A non-numeric token
            // throws NumberFormatException.
            doubleList.add(Double.parseDouble(token));

          }
        }
        else
        {
          break;
        }
      }
      // Integer division drops a partial row. For example, 7 values under 3 names give 2 points
      // and the seventh value is ignored.
      numPoints = doubleList.size()/parameterNames.size();

      for(int i = 0; i < parameterNames.size(); i++)
      {
        double[] data = new double[numPoints];
        for(int j = 0; j < numPoints; j++)
        {
          // Values are row-major: with 3 names, point 1 of name 2 is at index 1*3+2 = 5.
          data[j] = doubleList.get(j * parameterNames.size() + i);
        }
        map.put(parameterNames.get(i),data);
      }
      }
      finally
      {
        bufferedReader.close();
      }
    }
    catch(FileNotFoundException e)
    {
      throw new SDKException(e);
    }
    catch(IOException e)
    {
       throw new SDKException(e);
    }
  }

  /**
   * Calculate the residual difference between actuals and predicted and fill
   * the result into the residualDataHash.
   **/
  public void setResidualData()
  {
    for(int i=0;i<parameterNames.size();i++)
    {
      double[] values  = new double[numPoints];
      String name = (String)parameterNames.get(i);
      double[] actuals = (double[])actualDataHash.get(name);
      double[] predicts = (double[])predictedDataHash.get(name);
      for(int j=0;j<numPoints;j++)
      {
        // Residual is actual minus predicted, for example 10 - 8 = 2.
        values[j] = actuals[j]-predicts[j];
      }
      residualDataHash.put(name, values);
    }
  }

  /**
   * Return the Map of actual data
   *
   * @return HashMap actualDataHash
   */
  public HashMap getActualData()
  {
    return actualDataHash;
  }

  /**
   * Return the map of predicted data
   *
   * @return HashMap predictedDataHash
   */
  public HashMap getPredictedData()
  {
    return predictedDataHash;
  }

  /**
   * Return the Residual data
   *
   * @return HashMap residualDataHash
   */
  public HashMap getResidualData()
  {
    return residualDataHash;
  }

  /**
   * Return the names of the parameters in the actual
   * and predicted array maps
   *
   * @return ArrayList parameterNames
   */
  public ArrayList getParameterNames()
  {
    return parameterNames;
  }

  /**
   * Get the acceptable error for the given error type
   * as defined by the metamodel.
   *
   * @param mm MetaModel
   * @return double acceptable error (greater)
   */
  public double getAllowedError(MetaModel mm) throws SDKException
  {
    // The default is stored on first read. A value from setAllowedError, before or after, replaces
    // it.
    if(!allowedErrorHash.containsKey(mm))
    {
      ApproxErrorAnalysis ipo = getErrorPluginObject(mm);
      double dDefaultAllowed = ipo.getDefaultAcceptableError();
      setAllowedError(mm, dDefaultAllowed);
    }
    return ((Double)allowedErrorHash.get(mm)).doubleValue();
  }

  /**
   * Get the acceptable error for the given error type
   * as defined by the internal error analysis selected name.
   *
   * @param errorType String
   * @return double acceptable error (greater)
   */
  public double getAllowedError(String errorType)
  {
    if(!allowedErrorHash.containsKey(errorType))
    {
      double dDefaultAllowed = getDefaultAcceptableError(errorType);
      setAllowedError(errorType, dDefaultAllowed);
    }
    return ((Double)allowedErrorHash.get(errorType)).doubleValue();
  }

  /**
   * Set the acceptable error for the given error type
   * as defined by the metamodel
   *
   * @param mm MetaModel
   * @param acceptable double (greater)
   */
  public void setAllowedError(MetaModel mm, double acceptable)
  {
    allowedErrorHash.put(mm, new Double(acceptable));
  }

  /**
   * Set the acceptable error for the given error type
   * as defined by the internal error analysis selected name.
   *
   * @param errorType String
   * @param acceptable double (greater)
   */
  public void setAllowedError(String errorType, double acceptable)
  {
    allowedErrorHash.put(errorType, new Double(acceptable));
  }

  /**
   * Return the metamodel for the error analysis
   *
   * @return MetaModel
   */
  public MetaModel getErrorSelected()
  {
    return errorSelectedMM;
  }

  /**
   * Return the name of the error analysis selected
   *
   * @return String name
   */
  public String getErrorSelectedName()
  {
    return errorSelectedName;
  }

  private ApproxErrorAnalysis getErrorPluginObject(MetaModel mm) throws SDKException
  {
    if(!errorPluginHash.containsKey(mm))
    {
      try
      {
        ApproxErrorAnalysis ipo = (ApproxErrorAnalysis)
                mm.getRuntimeClassInstance(ApproxErrorAnalysis.class);
        errorPluginHash.put(mm, ipo);
      }
      catch(Exception e)
      {
        throw new SDKException(e);
      }
    }
    return (ApproxErrorAnalysis)errorPluginHash.get(mm);
  }

  /**
   * Return a boolean indicating if the error for the stated parameter
   * is within the acceptable range.
   *
   * @param parameter String
   * @return true if the error is acceptable, false if not.
   * @throws SDKException
   */
  public boolean isErrorAcceptable(String parameter) throws SDKException
  {
    boolean result;
    // The sign is dropped before comparing. getError also creates the plugin entry that is looked
    // up below.
    double error = Math.abs(getError(parameter));
    if(errorSelectedMM != null)
    {
      double allowed = getAllowedError(errorSelectedMM);
      ApproxErrorAnalysis ipo = (ApproxErrorAnalysis)errorPluginHash.get(errorSelectedMM);
      if(!ipo.isErrorAcceptable(error, allowed))
        result = false;
      else
        result = true;
    }
    else
    {
      double allowed = getAllowedError(errorSelectedName);
      if(!isErrorAcceptable(errorSelectedName,error,allowed))
        result = false;
      else
        result = true;
    }
    return result;
  }

  /**
   * Helper method to calculate the error of the predictions against
   * the actuals with the named built-in error type.
   *
   * @param errorType String
   * @param actuals double[]
   * @param predictions double[]
   * @return double calculated results
   */
  private double calculateError(String errorType,
                                double[] actuals,
                                double[] predictions)
  {
  double dReturnValue = 0.0;
  // Null arrays give 0.0 for every type, including R-squared.
  if(actuals == null || predictions == null)
  {
    return dReturnValue;
  }
  int numPts = actuals.length;

  // Average Error Technique
  if(errorType.equals(TYPE_AVERAGE))
  {
    double maxParm = Stats.max(actuals);
    double minParm = Stats.min(actuals);

    for (int i=0; i < numPts; i++)
    {
      dReturnValue += Math.abs(actuals[i] - predictions[i]);
    }
    // For actuals {0,10} and predictions {1,8}, the mean error is (1+2)/2 = 1.5, and 1.5 divided
    // by the range 10 gives 0.15. If all actuals are equal, the value is not normalised.
    dReturnValue = dReturnValue/(double)numPts;
    // Normalize by the range of the actuals unless all actuals are the same
    if(maxParm != minParm)
    {
      dReturnValue = dReturnValue/Math.abs(maxParm-minParm);
    }
  }
  // Maximum Error Technique
  else if(errorType.equals(TYPE_MAXIMUM))
  {
    double error;
    double maxParm = Stats.max(actuals);
    double minParm = Stats.min(actuals);

    for (int i=0; i < numPts; i++)
    {
      error = Math.abs(actuals[i] - predictions[i]);
      // Starts from 0.0, so this keeps the largest absolute error. The same example gives 2/10 =
      // 0.2.
      if ( error > dReturnValue )
         dReturnValue = error;
    }
    if(maxParm != minParm)
    {
      dReturnValue = dReturnValue/Math.abs(maxParm-minParm);
    }
  }
  // RMS Error Technique
  else if(errorType.equals(TYPE_RMS))
  {
    double maxParm = Stats.max(actuals);
    double minParm = Stats.min(actuals);

    for (int i=0; i < numPts; i++)
    {
      dReturnValue += ( Math.pow(actuals[i] - predictions[i],2) );
    }
    // The same example gives sqrt((1+4)/2) ≈ 1.58, and 1.58 divided by 10 is about 0.158.
    dReturnValue = Math.sqrt( dReturnValue/(double)numPts );
    if(maxParm != minParm)
    {
      dReturnValue = dReturnValue/Math.abs(maxParm-minParm);
    }
  }
  else if(errorType.equals(TYPE_RSQUARED))
  {
  double dErrorSum     = 0.0;
  double dMeanSum      = 0.0;

  // Stays 1.0 when both sums are zero, meaning constant actuals predicted exactly.
  dReturnValue = 1.0;
  // Get the mean of the actuals ...
  double meanValue     = Stats.mean(actuals);
  for ( int i=0 ; i < numPts ; i++ )
  {
    dMeanSum  += Math.pow((actuals[i]-meanValue),2);
    dErrorSum  += Math.pow((actuals[i]-predictions[i]),2);
  }
  // Treat a negligible variance of the actuals as zero
  if(dMeanSum < 1.0e-15)
  {
    dMeanSum = 0.0;
  }
  // Check for a really bad model
  // if error is greater than than the normal
  // average-based variance
  // then return 0.0
  if(dErrorSum > dMeanSum)
  {
    // A model worse than the mean is clamped to 0.0 instead of going negative. With zero variance,
    // any error lands here.
    dReturnValue = 0.0;
  }
  else if(dMeanSum != 0.0)
  {
    // For actuals {0,10}, the mean is 5, the variance sum is 50 and the error sum is 5, so
    // (50-5)/50 = 0.9.
    dReturnValue = (dMeanSum-dErrorSum)/dMeanSum;
  }
  }

  return dReturnValue;
  }

  // helper method to set the default acceptable error
  private double getDefaultAcceptableError(String errorSelected)
  {
    // Unrecognised type names also get 0.2. For such names calculateError returns 0.0, so they
    // pass.
    double dDefaultAllowed = 0.2;
    if(errorSelected.equals(TYPE_AVERAGE))
    {
      dDefaultAllowed = 0.2;
    }
    else if(errorSelected.equals(TYPE_MAXIMUM))
    {
      dDefaultAllowed = 0.3;
    }
    else if(errorSelected.equals(TYPE_RMS))
    {
      dDefaultAllowed = 0.2;
    }
    else if(errorSelected.equals(TYPE_RSQUARED))
    {
      dDefaultAllowed = 0.9;
    }
    return dDefaultAllowed;
  }

  // helper method to determine if error is acceptable
  private boolean isErrorAcceptable(String errorSelected,
                                    double error,
                                    double allowed)
  {
    boolean result = true;
    // Equality passes for both directions. An R-squared of exactly 0.9 against 0.9 is acceptable.
    if(errorSelected.equals(TYPE_RSQUARED))
    {
      // For r-square the value must be at least the allowed value
      if(error < allowed)
        result = false;
    }
    else
    {
      if(error > allowed)
        result = false;
    }
    return result;
  }

  /**
   * get a text description of the error technique
   */
  public String getErrorTypeDescription(String errorSelected)
  {
    // Unrecognised type names give an empty string.
    String desc = "";
    if(errorSelected.equals(TYPE_AVERAGE))
    {
      desc = "Calculates the average error among all sample points";
    }
    else if(errorSelected.equals(TYPE_MAXIMUM))
    {
      desc = "Calculates the maximum error among all sample points";
    }
    else if(errorSelected.equals(TYPE_RMS))
    {
      desc = "Root Mean Square Error calculation of error of fit to data";
    }
    else if(errorSelected.equals(TYPE_RSQUARED))
    {
      desc = "R-square calculation of error of fit to data";
    }
    return desc;
  }

  public static void main(String[] args)
  {
  }
}
