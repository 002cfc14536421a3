package com.elranex.sdk.approximation;

import com.elranex.common.encode.Base64;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.AbstractPlugin;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableReference;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The <code>AbstractApproximationTechnique</code> class is an abstract
 * class that can be used as a base class for a
 * <code>ApproximationTechnique</code> implementation.  It provides
 * common functionality.
 *
 */
public abstract class AbstractApproximationTechnique extends AbstractPlugin implements ApproximationTechnique
{
  /**
   * Used as the lookup key for this class's localized messages.
   */
  private static final transient Class CLASS = AbstractApproximationTechnique.class;

  protected DtPlugin plugin = null;
  protected DtApproximation approximation = null;

  /**
   * These are property names looked up in the plugin metamodel or runtime environment, so renaming
   * them breaks attribute lookup.
   */
  public static final String INPUT_ATTRS = "Input Attributes";
  public static final String OUTPUT_ATTRS = "Output Attributes";

  public String getName() {
    return metaModel.getName(); 
  }
  
  public java.util.Collection<Variable> getFileList( RuntimeEnv env, VariableCollection varCollection ) throws SDKException {
    // The default is no files. The returned list is immutable, so callers must not add to it.
    return Collections.emptyList();
  }
  
  /**
   * {@inheritDoc}
   */
  public String getDisplayName()
  {
    try
    {
      // If the display name lookup fails for any reason, the plain name is shown instead.
      return metaModel.getDisplayName();
    }
    catch (Exception ignored)
    {
      return getName();
    }
  }


  /**
   * {@inheritDoc}
   */
  public void configure(DtPlugin dtPlugin, DtApproximation approximation,
                        AssocList inputs, AssocList outputs) throws SDKException
  {
    // Only the plugin and approximation are kept, and inputs and outputs are ignored. Once set,
    // plugin takes precedence over runtimeEnv in getAttributes.
    plugin = dtPlugin;
    this.approximation = approximation;
  }

  /**
   * {@inheritDoc}
   */
  public void transferData(DtPlugin oldDtPlugin, DtPlugin newDtPlugin)
      throws com.elranex.sdk.exception.SDKException
  {
  }

  /**
   * {@inheritDoc}
   */
  public ApproximationPanel getInputParametersPanel()
      throws com.elranex.sdk.gui.EWizardException
  {
    return null;
  }

  /**
   * Builds Attr objects from the named aggregate property. It reads from the configured plugin
   * first, else from the runtime environment. A missing property yields an empty collection, not
   * an error.
   */
  protected Collection getAttributes(String propType) throws SDKException
  {
    Collection attrColl = new ArrayList();
    try
    {
      AggregateVariable attrContainer = null;
      if (plugin != null)
      {
        // If the plugin lacks the property, the runtime environment is not consulted.
        if (!plugin.hasProperty(propType))
        {
          // this plugin does not have this property so return empty collection
          return attrColl;
        }
        attrContainer = (AggregateVariable)plugin.getMetaModel().
                        getProperty(propType);
      }
      else if ((runtimeEnv != null) && (runtimeEnv.hasProperty(propType)))
      {
        attrContainer = (AggregateVariable)
                        runtimeEnv.getMetaModel().getProperty(propType);
      }

      // The container stays null when neither source is available, and the empty collection is
      // returned.
      if (attrContainer != null)
      {
        Iterator iter = attrContainer.getMemberList().iterator();
        while (iter.hasNext())
        {
          // Every member must be a DtScalarVariable; any other type throws ClassCastException.
          DtScalarVariable scalarVar = (DtScalarVariable)iter.next();
          String name = scalarVar.getName();
          Limit limit = scalarVar.getLimit();

          // A missing or non-numeric rank throws NumberFormatException. That is not an IException,
          // so it passes out unwrapped.
          int rank = Integer.parseInt( scalarVar.getViewData(
              "Approximation", "rank" ) );

          Attr attr =
              DtModelManager.createAttr(name,
                                        scalarVar.getType(),
                                        scalarVar.getValueObj(),
                                        rank);
          attr.setDisplayName(scalarVar.getDisplayName());
          attr.setLimit(limit);
          attrColl.add(attr);
        }
      }
    }
    catch (IException ex)
    {
      throw new SDKException(ex);
    }
    return attrColl;
  }

  public Collection getInputAttributes() throws SDKException
  {
    return getAttributes(INPUT_ATTRS);
  }

  public Collection getOutputAttributes() throws SDKException
  {
    return getAttributes(OUTPUT_ATTRS);
  }

  /**
   * {@inheritDoc}
   */
  public void store(DtPlugin dtPlugin, DtApproximation approximation,
                        AssocList inputs, AssocList outputs) throws SDKException
  {
  }

  /**
   * {@inheritDoc}
   */
  public ApproximationPanel getTechniqueOptionsPanel()
      throws EWizardException
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public ApproximationPanel getSamplingOptionsPanel()
      throws com.elranex.sdk.gui.EWizardException
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public ApproximationPanel getErrorSamplingOptionsPanel()
      throws com.elranex.sdk.gui.EWizardException
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public HashMap getErrorAnalysisData(ApproxEnv env) throws com.elranex.sdk.exception.SDKException
  {
    return new HashMap();
  }

  /**
   * {@inheritDoc}
   */
  public String getDisplayCoeffData(AssocList inputs, AssocList outputs, VariableCollection coeff)
      throws com.elranex.sdk.exception.SDKException
  {
    return "";
  }

  /**
   * This method determines whether or not this approximation model has
   * error analysis data.
   *
   * @return boolean whether the approximation model has error data or not
   * @exception com.elranex.sdk.exception.SDKException thrown if the
   * query fails
   */
  public boolean hasErrorAnalysisData(ApproxEnv env) throws com.elranex.sdk.exception.SDKException
  {
    return false;
  }

  /**
   * This method gets all the parm values from the runtime params.
   *
   * @param parms the list of exact evaluation parms
   * @param runtimeParams the runtime params
   * @param parmValues the array values to set
   *
   * @exception com.elranex.sdk.exception.SDKException thrown if the get fails
   */
  protected void getParmValues(AssocList parms,
                               VariableCollection runtimeParams,
                               double[] parmValues)
      throws SDKException
  {
    try
    {
      // parmValues must have at least as many slots as parms, filled in iteration order. Slots
      // beyond the parm count are left untouched, and too few slots throw
      // ArrayIndexOutOfBoundsException, which is not wrapped.
      int index = 0;

      Iterator iter = parms.iterator();
      while(iter.hasNext())
      {
        AssocParm parm = (AssocParm)iter.next();
        VariableReference runtimeRef = parm.getParameterRef();
        VariableReference runtimeVar = runtimeParams.getVariableByRef(runtimeRef);
        parmValues[index++] = runtimeVar.getValueObj().getAsReal();
      }
    }
    catch (IException ex)
    {
      throw new SDKException(ex, new IString(CLASS, 80084,
                                             "Could not get parm values"));
    }
  }

  /**
   * This method sets all the parm values into the runtime params.
   *
   * @param parms the list of exact evaluation parms
   * @param runtimeParams the runtime params
   * @param parmValues the array values to set
   *
   * @exception com.elranex.sdk.exception.SDKException thrown if the set fails
   */
  protected void setParmValues(AssocList parms, VariableCollection runtimeParams,
                               double[] parmValues)
      throws SDKException
  {
    try
    {
      // Uses the same ordering as getParmValues: parmValues[i] is written to the i-th parm.
      int index = 0;

      Iterator iter = parms.iterator();
      while(iter.hasNext())
      {
        AssocParm parm = (AssocParm)iter.next();
        VariableReference runtimeRef = parm.getParameterRef();
        VariableReference runtimeVar = runtimeParams.getVariableByRef(runtimeRef);
        runtimeVar.getValueObj().setValue(parmValues[index++]);
      }
    }
    catch (IException ex)
    {
      throw new SDKException(ex,new IString(CLASS, 17788,
                                            "Could not set parm values"));
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getNumberOfInitializeRuns(DtPlugin dtPlugin, DtApproximation approximation,
                                       AssocList inputs, AssocList outputs) throws com.elranex.sdk.exception.SDKException
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  public double[][] getInitializationDataPoints(
                    AssocList inputs, AssocList outputs,
                    VariableCollection runtimeParams) throws SDKException
  {
    // Returns an empty array rather than null, so callers can loop over it without a check.
    return new double[0][0];
  }

  /**
   * {@inheritDoc}
   */
  public void executeErrorAnalysis(ApproxEnv env, VariableCollection runtimeParams)
      throws SDKException, RtException
  {
  }

  /**
   * {@inheritDoc}
   */
  public double[][] getErrorAnalysisDataPoints(
                    AssocList inputs, AssocList outputs,
                    VariableCollection runtimeParams)
      throws com.elranex.sdk.exception.SDKException
  {
    return new double[0][0];
  }

  /**
   * {@inheritDoc}
   */
  public void validate(List keys, DtApproximation approximation,
                       AssocList inputs, AssocList outputs,
                       VariableCollection runtimeParams) throws SDKException
  {
  }

  /**
   * Checks the cancel status so that callers can act accordingly.
   *
   * @return integer indicating what to do. Returns 1 if the current thread
   * has been interrupted, otherwise 0, which means continue.
   */
  public int checkCancel()
  {
    // if current thread has been interrupted, we return 1 to
    // indicate the thread must still be cancelled.
    // otherwise, just return default of 0
    if (Thread.currentThread().isInterrupted())
    {
      // isInterrupted does not clear the interrupt flag, so repeated calls keep returning 1.
      return 1;
    }
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  public int getNumberOfCustomWizardPanels() throws
      com.elranex.sdk.gui.EWizardException
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  public ApproximationPanel getCustomWizardPanel(int index) throws
      com.elranex.sdk.gui.EWizardException
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getInitializationPanelMessage() throws
      com.elranex.sdk.gui.EWizardException
  {
    return ResMgr.getMessage(CLASS, 12008, "Approximation is not " +
                "initialized and contains no coefficient data.\n\n" +
                "If you want to initialize your approximation right now, " +
                "click the button below.");
  }

  /**
   * @see com.elranex.sdk.runtime.ApproximationTechnique#initializeApproxStandalone(int,int,double[],int,double[])
   */
  public void initializeApproxStandalone( int ncoeff,
                                          int nparm     , double[] parm,
                                          int nstates   , double[] states )
      throws com.elranex.sdk.exception.SDKException
  {
    // Standalone use is unsupported by default; a subclass must override this to provide it.
    throw new SDKException( new IString( CLASS, 43526, "Method \"initializeApproxStandalone()\" is not implemented for class {0}.", this.getClass().getName() ) );
  }

  /**
   * @see com.elranex.sdk.runtime.ApproximationTechnique#evaluateStandalone(double[],double[],double[])
   */
  public double[] evaluateStandalone( double[] coeff, double[] parm, double[] states )
      throws com.elranex.sdk.exception.SDKException
  {
    throw new SDKException( new IString( CLASS, 63268, "Method \"evaluateStandalone()\" is not implemented for class {0}.", this.getClass().getName() ) );
  }

  /**
   * Converts the encoded double array string to a double array.
   *
   * @param datastring
   *          The encoded double array string
   * @throws SDKException
   *           if the encoded string fails to decode
   * @return The double array
   */
  protected double[] getDoubleArrayFromString(String datastring)
      throws SDKException
  {
    try
    {
      // decode string to bytes
      byte[] data = Base64.decode(datastring);

      // assume data points are not zipped
      InputStream iStream = new ByteArrayInputStream(data);
      // The first eight bytes are probed to detect zipped data. Input shorter than that is
      // rejected as too short.
      byte[] magic = new byte[8];

      // check if data points are actually zipped
      iStream.mark(magic.length);
      // ByteArrayInputStream supports mark and reset, so the probed bytes are read again by the
      // decoder.
      if (iStream.read(magic, 0, magic.length) < magic.length)
        throw new SDKException(new IString(CLASS, 25610,
            "String is too short to contain a double data array."));
      iStream.reset();
      // Zip data begins with the bytes "PK". Data without that signature is read directly as an
      // unzipped serialized stream.
      if (magic[0] == 0x50 && magic[1] == 0x4B)
      {
        // create unzip stream
        ZipInputStream zis = new ZipInputStream(iStream);

        // signal first zip entry
        zis.getNextEntry();

        // check that the unzipped data is long enough
        iStream = new BufferedInputStream(zis);
        iStream.mark(magic.length);
        if (iStream.read(magic, 0, magic.length) < magic.length)
          throw new SDKException(new IString(CLASS, 25610,
              "String is too short to contain a double data array."));
        iStream.reset();
      }

      // convert bytes into double data points
      ObjectInputStream objin = new ObjectInputStream(iStream)
      {
        // Only double[] may be resolved. Any other class named in the stream fails with
        // InvalidClassException, which is reported below as a restore failure.
        protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
        {
          if (!double[].class.getName().equals(desc.getName()))
            throw new InvalidClassException(desc.getName(),
                "Unexpected class in double array data");
          return super.resolveClass(desc);
        }
      };
      double[] dataPoints = (double[]) objin.readObject();

      // clean up
      objin.close();
      iStream.close();

      // deliver data points
      return dataPoints;
    }
    catch (IOException iox)
    {
      // This also covers the class check above, since InvalidClassException is an IOException.
      throw new SDKException(iox, new IString(CLASS, 33190,
          "Failed to restore double array from string"));
    }
    catch (ClassNotFoundException cnfx)
    {
      throw new SDKException(cnfx, new IString(CLASS, 33190,
          "Failed to restore double array from string"));
    }
  }

  /**
   * Stores a double array in an encoded string. The array is first converted
   * into bytes which are then zipped. The bytes are finally encoded into a string.
   *
   * @param doubleArray
   *          The double array to be stored
   * @throws SDKException
   *           if the array fails to be stored
   * @return the encoded double array string
   */
  protected String storeDoubleArrayAsString(double[] doubleArray)
      throws com.elranex.sdk.exception.SDKException
  {
    // The output is the input format of getDoubleArrayFromString: a serialized array in a single
    // zip entry, Base64 encoded. The reader ignores the entry name.
    try
    {
      // setup destination stream
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      ZipOutputStream ozip = new ZipOutputStream(byteStream);
      ZipEntry zipentry = new ZipEntry("compressed");

      // convert datapoints into bytes
      ozip.setLevel(Deflater.BEST_COMPRESSION);
      ozip.putNextEntry(zipentry);
      ObjectOutputStream out = new ObjectOutputStream(ozip);
      out.writeObject(doubleArray);
      // Closing also closes the zip stream and writes its trailing directory. The bytes must be
      // taken only after this, or the archive is incomplete.
      out.close();

      // close destination stream
      byteStream.close();

      // encode zipped data into a string
      return Base64.encode(byteStream.toByteArray());
    }
    catch (IOException iox)
    {
      throw new SDKException(iox, new IString(CLASS, 87666,
          "Failed to store double array as string"));
    }
  }

}
