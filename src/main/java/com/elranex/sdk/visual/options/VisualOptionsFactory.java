package com.elranex.sdk.visual.options;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.visual.VisualException;

/**
 * This class contains various methods for creating visual options
 * for supported visual types.
 *
 * <p> The methods in this class delegate to a proxy class that is loaded
 * by name, so that the visual options can be implemented in other JAR
 * files. This class does not contain hardcoded references to actual
 * implementations of visual options classes.
 * </p>
 */
public class VisualOptionsFactory
{

   /**
    * Owner class for the localized message created when the proxy cannot be built.
    */
   private static final transient Class CLASS = VisualOptionsFactory.class;

   // this is the proxy created by us (VisualOptionsFactory) to talk
   // to the EW interface for creating all of options for all types of
   // visuals.
   static VisualOptionsProxy proxy = null;

   // the name of the class implementing the EW interface side
   // of things.
   static String proxyName = "com.elranex.system.sdk.visual.options.VisualOptionsProxyImpl";

   /**
    * Private constructor; this class is not instantiated.
    */
   private VisualOptionsFactory()
   {
   }

   /**
    * Get the "proxy" for talking to the EW side of the interface to create
    * options for visuals.  The proxy is created on first use from the
    * class named by proxyName.
    *
    * @return   proxy for talking to 'other' code
    */
   private static VisualOptionsProxy proxy() throws VisualException
   {
      // The lock is the class object, which setProxy also holds. The null check and the creation
      // both happen under it, so concurrent callers build the proxy only once.
      synchronized ( CLASS )
      {
         // The proxy is created on first use, so this class loads without the implementing JAR on
         // the classpath. After that every call reuses the same instance until setProxy discards
         // it.
         if ( proxy == null )
         {
            // instantiate the proxy object for other libraries
            try
            {
               // The named class needs an accessible no-argument constructor and must implement
               // VisualOptionsProxy. A missing class, a failing constructor or a class of the
               // wrong type all throw an Exception here, and that includes the ClassCastException
               // from the cast.
               proxy = (VisualOptionsProxy)Class.forName( proxyName ).newInstance();
            }
            catch ( Exception exc )
            {
               // Every such Exception is wrapped with the class name in the message. proxy is
               // still null at this point, so the next call tries again from scratch. Errors such
               // as NoClassDefFoundError are not Exceptions and pass through unwrapped.
               throw new VisualException(exc,
                     new IString(CLASS,
                           46339,
                           "\tFailed to create instance for VisualOptionsProxy " +
                           "for class {0}", proxyName));
            }
         }
         // Never null here: either the assignment above succeeded or the method has already
         // thrown.
         return proxy;
      }
   }

   /**
    * Sets the proxy class name to something else and discards the
    * current proxy.
    *
    * @param   _proxyName   proxy name to set.
    */
   public static synchronized void setProxy( String _proxyName )
   {
      // The name is stored before the proxy is cleared, so the next proxy() call builds from the
      // new name. The name is not checked here. A bad class name or null only shows up as a
      // VisualException on the next factory call.
      proxyName = _proxyName;
      proxy = null;
   }

   /**
    * This method will return a string representing the
    * library name(s) that have been plugged into VisualOptionsFactory
    * to handle options for GUI visuals.
    *
    * @return   Name of visual options package.
    * @throws VisualException
    */
   public static String getName() throws VisualException
   {
      // Like every public method here, this goes through proxy(). Whichever method is called first
      // may throw VisualException because the proxy cannot be created, not because of the request
      // itself.
      return proxy().getName();
   }

   /**
    * This method will return a new implementation of the
    * AreaVisualOptions interface, without having to load that specific
    * JAR file that contains an implementation.
    *
    * @return a new implementation of the AreaVisualOptions interface
    * @throws VisualException
    */
   public static AreaVisualOptions createAreaOptions() throws VisualException
   {
      // Each create method passes the proxy's result straight through. The factory keeps no
      // options objects, so whether each call gets a fresh instance is up to the proxy.
      return proxy().createAreaOptions();
   }

   /**
    * This method will return a new implementation of the
    * AreaDistributionVisualOptions interface, without having to load that specific
    * JAR file that contains an implementation.
    *
    * @return a new implementation of the AreaDistributionVisualOptions interface
    * @throws VisualException
    */
   public static AreaDistributionVisualOptions createAreaDistributionOptions() throws VisualException
   {
      return proxy().createAreaDistributionOptions();
   }

   /**
    * This method will return a new implementation of the BarGraphVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the BarGraphVisualOptions interface
    * @throws VisualException
    */
   public static BarGraphVisualOptions createBarGraphOptions() throws VisualException
   {
      return proxy().createBarGraphOptions();
   }

   /**
    * This method will return a new implementation of the RelationBarGraphVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the RelationBarGraphVisualOptions interface
    * @throws VisualException
    */
   public static RelationBarGraphVisualOptions createRelationBarGraphOptions() throws VisualException
   {
      return proxy().createRelationBarGraphOptions();
   }

   /**
    * This method will return a new implementation of the HistoryVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the HistoryVisualOptions interface
    * @throws VisualException
    */
   public static HistoryVisualOptions createHistoryOptions() throws VisualException
   {
      return proxy().createHistoryOptions();
   }

   /**
    * This method will return a new implementation of the ParallelCoordinateVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the ParallelCoordinateVisualOptions interface
    * @throws VisualException
    */
   public static ParallelCoordinateVisualOptions createParallelCoordinateOptions() throws VisualException
   {
      return proxy().createParallelCoordinateOptions();
   }

   /**
    * This method will return a new implementation of the LineVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the LineVisualOptions interface
    * @throws VisualException
    */
   public static LineVisualOptions createLineOptions() throws VisualException
   {
      return proxy().createLineOptions();
   }

   /**
    * This method will return a new implementation of the ValueVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the ValueVisualOptions interface
    * @throws VisualException
    */
   public static ValueVisualOptions createValueOptions() throws VisualException
   {
      return proxy().createValueOptions();
   }

   /**
    * This method will return a new implementation of the Scatter2VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the Scatter2VisualOptions interface
    * @throws VisualException
    */
   public static Scatter2VisualOptions createScatter2Options() throws VisualException
   {
      return proxy().createScatter2Options();
   }

   /**
    * This method will return a new implementation of the FrequencyVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the FrequencyVisualOptions interface
    * @throws VisualException
    */
   public static FrequencyVisualOptions createFrequencyOptions() throws VisualException
   {
      return proxy().createFrequencyOptions();
   }

   /**
    * This method will return a new implementation of the CumulativeVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the CumulativeVisualOptions interface
    * @throws VisualException
    */
   public static CumulativeVisualOptions createCumulativeOptions() throws VisualException
   {
      return proxy().createCumulativeOptions();
   }

   /**
    * This method will return a new implementation of the Scatter3VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the Scatter3VisualOptions interface
    * @throws VisualException
    */
   public static Scatter3VisualOptions createScatter3Options() throws VisualException
   {
      return proxy().createScatter3Options();
   }

   /**
    * This method will return a new implementation of the ParetoVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the ParetoVisualOptions interface
    * @throws VisualException
    */
   public static ParetoVisualOptions createParetoOptions() throws VisualException
   {
      return proxy().createParetoOptions();
   }

   /**
    * This method will return a new implementation of the ContourVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the ContourVisualOptions interface
    * @throws VisualException
    */
   public static ContourVisualOptions createContourOptions() throws VisualException
   {
      return proxy().createContourOptions();
   }

   /**
    * This method will return a new implementation of the SurfaceVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the SurfaceVisualOptions interface
    * @throws VisualException
    */
   public static SurfaceVisualOptions createSurfaceOptions() throws VisualException
   {
      return proxy().createSurfaceOptions();
   }

   /**
    * This method will return a new implementation of the PieVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the PieVisualOptions interface
    * @throws VisualException
    */
   public static PieVisualOptions createPieOptions() throws VisualException
   {
      return proxy().createPieOptions();
   }

   /**
    * This method will return a new implementation of the RadarVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the RadarVisualOptions interface
    * @throws VisualException
    */
   public static RadarVisualOptions createRadarOptions() throws VisualException
   {
      return proxy().createRadarOptions();
   }

   /**
    * This method will return a new implementation of the MatrixLineVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the MatrixLineVisualOptions interface
    * @throws VisualException
    */
   public static MatrixLineVisualOptions createMatrixLineOptions() throws VisualException
   {
      return proxy().createMatrixLineOptions();
   }

   /**
    * This method will return a new implementation of the MatrixScatter2VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the MatrixScatter2VisualOptions interface
    * @throws VisualException
    */
   public static MatrixScatter2VisualOptions createMatrixScatter2Options() throws VisualException
   {
      return proxy().createMatrixScatter2Options();
   }

   /**
    * This method will return a new implementation of the MatrixScatter3VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the MatrixScatter3VisualOptions interface
    * @throws VisualException
    */
   public static MatrixScatter3VisualOptions createMatrixScatter3Options() throws VisualException
   {
      return proxy().createMatrixScatter3Options();
   }

   /**
    * This method will return a new implementation of the MatrixContourVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the MatrixContourVisualOptions interface
    * @throws VisualException
    */
   public static MatrixContourVisualOptions createMatrixContourOptions() throws VisualException
   {
      return proxy().createMatrixContourOptions();
   }

   /**
    * This method will return a new implementation of the MatrixSurfaceVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the MatrixSurfaceVisualOptions interface
    * @throws VisualException
    */
   public static MatrixSurfaceVisualOptions createMatrixSurfaceOptions() throws VisualException
   {
      return proxy().createMatrixSurfaceOptions();
   }

   /**
    * This method will return a new implementation of the GridLineVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the GridLineVisualOptions interface
    * @throws VisualException
    */
   public static GridLineVisualOptions createGridLineOptions() throws VisualException
   {
      return proxy().createGridLineOptions();
   }

   /**
    * This method will return a new implementation of the GridScatter2VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the GridScatter2VisualOptions interface
    * @throws VisualException
    */
   public static GridScatter2VisualOptions createGridScatter2Options() throws VisualException
   {
      return proxy().createGridScatter2Options();
   }

   /**
    * This method will return a new implementation of the GridScatter3VisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the GridScatter3VisualOptions interface
    * @throws VisualException
    */
   public static GridScatter3VisualOptions createGridScatter3Options() throws VisualException
   {
      return proxy().createGridScatter3Options();
   }

   /**
    * This method will return a new implementation of the GridContourVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the GridContourVisualOptions interface
    * @throws VisualException
    */
   public static GridContourVisualOptions createGridContourOptions() throws VisualException
   {
      return proxy().createGridContourOptions();
   }

   /**
    * This method will return a new implementation of the GridSurfaceVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the GridSurfaceVisualOptions interface
    * @throws VisualException
    */
   public static GridSurfaceVisualOptions createGridSurfaceOptions() throws VisualException
   {
      return proxy().createGridSurfaceOptions();
   }

   /**
    * This method will return a new implementation of the TableVisualOptions interface,
    * without having to load that specific JAR file that contains an implementation.
    *
    * @return a new implementation of the TableVisualOptions interface
    * @throws VisualException
    */
   public static TableVisualOptions createTableOptions() throws VisualException
   {
      return proxy().createTableOptions();
   }

   /**
    * This method will return a new implementation
    * of the ImageVisualOptions interface, without having to load
    * that specific JAR file that contains an implementation.
    *
    * @return the new implementation
    * @throws VisualException
    */
   public static ImageVisualOptions createImageOptions()
      throws VisualException
   {
      return proxy().createImageOptions();
   }

   /**
    * This method will return a new implementation
    * of the SixSigmaVisualOptions interface, without having to load
    * that specific JAR file that contains an implementation.
    *
    * @return the new implementation
    * @throws VisualException
    */
   public static SixSigmaVisualOptions createSixSigmaOptions()
      throws VisualException
   {
      return proxy().createSixSigmaOptions();
   }
}
