package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;

import java.awt.Color;
import java.awt.Point;

/**
 * Factory and main but unofficial starting point for the ElranexSDK.Visual API.
 */
public class VisualFactory
{
    /**
     * Passed to IString to build the localized failure message.
     */
    private static final transient Class<VisualFactory> CLASS =
        VisualFactory.class;

    /**
     * Null until first use and again after every setProxy call.
     */
    static VisualProxy proxy = null;
    /**
     * Default implementation, loaded by reflection on first use. It must implement VisualProxy and
     * have an accessible no-argument constructor.
     */
    static String proxyName = "com.elranex.system.sdk.visual.VisualProxyImpl";


    /**
     * Not instantiable; every member is static.
     */
    private VisualFactory()
    {
    }


    private static VisualProxy proxy()
        throws VisualException
    {
        // Lock on the class object so concurrent first callers build only one instance.
        // After setProxy(null), the load attempt below fails and ends in VisualException.
        synchronized (CLASS) {
            if (proxy == null) {
                try {
                    proxy = (VisualProxy) Class.forName(proxyName).
                        newInstance();
                } catch (Exception e) {
                    // A missing class, a class without an accessible no-argument constructor, or
                    // one that is not a VisualProxy all end here. proxy stays null, so the next
                    // call tries again.
                    throw new VisualException(e,
                        new IString(CLASS, 14030, "\tFailed to create " +
                            "instance for VisualProxy for class {0}",
                            proxyName));
                }
            }
            return proxy;
        }
    }


    /**
     * For internal use only.
     * Function to replace the default VisualProxy object with a custom one instead.
     * The proxyName String passed in contains the full path to the custom
     * class that will be instantiated.  When the next call to proxy() is
     * made, this name will be used.
     *
     * @param proxyName The name of the proxy class to use. This must be a
     * fully qualified class name.
     */
    public static void setProxy(final String proxyName)
    {
        synchronized (CLASS) {
            VisualFactory.proxyName = proxyName;
            // Dropping the cached instance makes the next proxy() call load the class named above.
            proxy = null;
        }
    }

     /**
      * Gets the name of the current visual proxy.
      *
      * @return Name of the current visual proxy
      *
      * @exception VisualException Visual runtime exception
      */
     public static String getName ()
         throws VisualException
     {
         // The first call of any method here may load the proxy class, so a bad class name shows
         // up as VisualException.
         return proxy().getName();
     }

     /**
      * Creates a visual configuration.
      *
      * @return The visual configuration object.
      *
      * @exception VisualException Visual runtime exception
      */
     public static VisualConfig createVisualConfig()
         throws VisualException
     {
        return proxy().createVisualConfig();
     }


     /**
      * Creates a 2D visual configuration.
      *
      * @return The 2D visual configuration object.
      *
      * @exception VisualException Visual runtime exception
      */
     public static VisualConfig2D createVisualConfig2D()
         throws VisualException
     {
        return proxy().createVisualConfig2D();
     }


     /**
      * Creates a 3D visual configuration.
      *
      * @return The 3D visual configuration object.
      *
      * @exception VisualException Visual runtime exception
      */
     public static VisualConfig3D createVisualConfig3D()
         throws VisualException
     {
        return proxy().createVisualConfig3D();
     }


    /**
     * Creates a data model change event.
     *
     * @return The data model change event.
     *
     * @exception VisualException Visual runtime exception
     */
    public static VisualDataModelEvent createDataModelEvent()
        throws VisualException
    {
        return proxy().createDataModelEvent();
    }


    /**
     * Creates a visual event.
     *
     * @return The visual event object.
     *
     * @exception VisualException Visual runtime exception
     */
    public static VisualEvent createVisualEvent(
        final int clickCount, final int modKeys, final double[] values,
        final long[] keys, final Point coords, final int xdataIndex,
        final Object dataSource)
        throws VisualException
    {
        // Arguments are handed to the proxy as given; nothing is checked here.
        return proxy().createVisualEvent(
            clickCount, modKeys, values, keys, coords, xdataIndex,
            dataSource);
    }


    /**
     * Creates a default visual palette instance.
     *
     * @return The visual palette instance.
     *
     * @exception VisualException Visual runtime exception
     */
    public static VisualPalette createVisualPalette()
        throws VisualException
    {
        return proxy().createVisualPalette();
    }


    /**
     * Create a new visual series with the given name and data.
     *
     * @param name Series name.
     * @param description Series description.
     * @param values Series data values.
     * @param keys Series keys.
     * @param indexLabels Series index labels.
     * @param anno Series annotations.
     */
    public static VisualSeries createVisualSeries(final String name,
                                                  final String description,
                                                  final double[][] values,
                                                  final long[] keys,
                                                  final String[] indexLabels,
                                                  final VisualAnnotation anno)
        throws VisualException
    {
        return proxy().createVisualSeries(
            name, description, values, keys, indexLabels, anno);
    }


    /**
     * Creates an annotation for the given color.
     *
     * @param color The annotation color.
     * @return The color annotation.
     *
     * @exception VisualException Visual runtime exception
     */
    public static VisualAnnotation createColorAnnotation(final Color color)
        throws VisualException
    {
        return proxy().createColorAnnotation(color);
    }


}
