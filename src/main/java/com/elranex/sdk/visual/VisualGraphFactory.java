/*
 * Static front for building graph components: each create method and getName fetch a shared
 * VisualGraphProxy through proxy() and hand their arguments straight to the proxy method of the
 * same name. Which graph library draws the charts is therefore decided only by the class named in
 * proxyName. The proxy is created reflectively on first use and then cached. setProxy swaps the
 * name and clears the cache, so the next call of any method loads the new class. Loading failures
 * surface as VisualException from whichever call comes first, and model and options objects pass
 * through unchecked, leaving their validation to the proxy.
 */
package com.elranex.sdk.visual;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.visual.datamodel.AVSDataBean;
import com.elranex.sdk.visual.datamodel.AreaDistributionVisualModel;
import com.elranex.sdk.visual.datamodel.AreaVisualModel;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;
import com.elranex.sdk.visual.datamodel.ContourVisualModel;
import com.elranex.sdk.visual.datamodel.CumulativeVisualModel;
import com.elranex.sdk.visual.datamodel.FrequencyVisualModel;
import com.elranex.sdk.visual.datamodel.GridContourVisualModel;
import com.elranex.sdk.visual.datamodel.GridLineVisualModel;
import com.elranex.sdk.visual.datamodel.GridScatter2VisualModel;
import com.elranex.sdk.visual.datamodel.GridScatter3VisualModel;
import com.elranex.sdk.visual.datamodel.GridSurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.HistoryVisualModel;
import com.elranex.sdk.visual.datamodel.ImageVisualModel;
import com.elranex.sdk.visual.datamodel.LineVisualModel;
import com.elranex.sdk.visual.datamodel.MatrixContourVisualModel;
import com.elranex.sdk.visual.datamodel.MatrixLineVisualModel;
import com.elranex.sdk.visual.datamodel.MatrixScatter2VisualModel;
import com.elranex.sdk.visual.datamodel.MatrixScatter3VisualModel;
import com.elranex.sdk.visual.datamodel.MatrixSurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.ParallelCoordinateVisualModel;
import com.elranex.sdk.visual.datamodel.ParetoVisualModel;
import com.elranex.sdk.visual.datamodel.PieVisualModel;
import com.elranex.sdk.visual.datamodel.RadarVisualModel;
import com.elranex.sdk.visual.datamodel.Scatter2VisualModel;
import com.elranex.sdk.visual.datamodel.Scatter3VisualModel;
import com.elranex.sdk.visual.datamodel.SixSigmaVisualModel;
import com.elranex.sdk.visual.datamodel.SurfaceVisualModel;
import com.elranex.sdk.visual.datamodel.ValueVisualModel;
import com.elranex.sdk.visual.options.AreaDistributionVisualOptions;
import com.elranex.sdk.visual.options.AreaVisualOptions;
import com.elranex.sdk.visual.options.BarGraphVisualOptions;
import com.elranex.sdk.visual.options.ContourVisualOptions;
import com.elranex.sdk.visual.options.CumulativeVisualOptions;
import com.elranex.sdk.visual.options.FrequencyVisualOptions;
import com.elranex.sdk.visual.options.GridContourVisualOptions;
import com.elranex.sdk.visual.options.GridLineVisualOptions;
import com.elranex.sdk.visual.options.GridScatter2VisualOptions;
import com.elranex.sdk.visual.options.GridScatter3VisualOptions;
import com.elranex.sdk.visual.options.GridSurfaceVisualOptions;
import com.elranex.sdk.visual.options.HistoryVisualOptions;
import com.elranex.sdk.visual.options.ImageVisualOptions;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.options.MatrixContourVisualOptions;
import com.elranex.sdk.visual.options.MatrixLineVisualOptions;
import com.elranex.sdk.visual.options.MatrixScatter2VisualOptions;
import com.elranex.sdk.visual.options.MatrixScatter3VisualOptions;
import com.elranex.sdk.visual.options.MatrixSurfaceVisualOptions;
import com.elranex.sdk.visual.options.ParallelCoordinateVisualOptions;
import com.elranex.sdk.visual.options.ParetoVisualOptions;
import com.elranex.sdk.visual.options.PieVisualOptions;
import com.elranex.sdk.visual.options.RadarVisualOptions;
import com.elranex.sdk.visual.options.Scatter2VisualOptions;
import com.elranex.sdk.visual.options.Scatter3VisualOptions;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;
import com.elranex.sdk.visual.options.SurfaceVisualOptions;
import com.elranex.sdk.visual.options.ValueVisualOptions;

/**
 * Graph factory.
 */
public class VisualGraphFactory
{
    /**
     * Class object used both as the lock guarding proxy and proxyName and as the source class of
     * the localized failure message.
     */
    private static final transient Class CLASS = VisualGraphFactory.class;

    /**
     * Cached proxy shared by all callers; null means the next proxy() call must load proxyName. It
     * is package-private, so code in this package can reach it directly.
     */
    static VisualGraphProxy proxy = null;

    /**
     * Fully qualified name of the default implementation, resolved with Class.forName only while
     * proxy is null, so the class need not be loadable until a graph or name is first requested.
     */
    static String proxyName =
        "com.elranex.common.visual.egraph.sitraka.SitrakaEGraphProxyImpl";


    /**
     * Never instantiated; all access goes through the static methods.
     */
    private VisualGraphFactory()
    {
    }


    /**
     * Returns the cached instance, or loads and caches it. Because proxy is assigned only after a
     * successful load and cast, a failed attempt leaves it null and the next call tries the same
     * name again.
     */
    private static VisualGraphProxy proxy()
        throws VisualException
    {
        // Same lazy scheme as VisualFactory, but with its own lock, cache and name, so changing
        // one factory's proxy leaves the other alone. Only the lookup holds the lock; each create
        // call runs after it is released.
        synchronized (CLASS) {
            // Checked inside the lock, so two threads arriving before the first load create one
            // instance, not two.
            if (proxy == null) {
                try {
                    // newInstance needs a no-argument constructor accessible from here. The cast
                    // sits inside the try, so a class that is not a VisualGraphProxy also ends up
                    // as VisualException rather than an escaping ClassCastException.
                    proxy = (VisualGraphProxy) Class.forName(proxyName).
                        newInstance();
                } catch (Exception e) {
                    // Keeps the original exception as the cause and fills the {0} placeholder with
                    // the class name that failed, so the caller can see which proxyName was bad.
                    throw new VisualException(e,
                        new IString(CLASS, 95776, "\tFailed to create " +
                            "instance for EGraphProxy for class {0}",
                            proxyName));
                }
            }
            // The same instance goes to every caller until setProxy clears it.
            return proxy;
        }
    }


    /**
     * For internal use only.
     * Function to replace the default VisualGraphProxy object with a custom one instead.
     * The proxyName String passed in contains the full path to the custom
     * class that will be instantiated.  When the next call to proxy() is
     * made, this name will be used.
     *
     * @param proxyName The name of the proxy class to use. This must be a
     * fully qualified class name.
     */
    public static void setProxy(final String proxyName)
    {
        // Uses the same lock as proxy(), so a concurrent load never pairs the old name with the
        // new cache state.
        synchronized (CLASS) {
            // The name is not checked here; a missing or unsuitable class shows up only at the
            // next proxy() call, as VisualException.
            VisualGraphFactory.proxyName = proxyName;
            // Clearing the cache forces a fresh instance even when the name is unchanged.
            // Components already returned are not tracked by the factory and are left as they are.
            proxy = null;
        }
    }


    /**
     * Gets the name of the current graph proxy.
     *
     * @return Name of the current graph proxy
     *
     * @exception VisualException Visual runtime exception
     */
    public static String getName ()
        throws VisualException
    {
        // Like every create method, this loads the proxy if needed, so it can throw
        // VisualException on the first call even though it only reads a name.
        return proxy().getName();
    }


    /**
     * Each create method takes a model holding the data and an options object for its look; both
     * reach the proxy untouched, and the proxy builds the returned component.
     */
    public static VisualComponent createAreaGraph(
        final AreaVisualModel model, final AreaVisualOptions options)
        throws VisualException
    {
        return proxy().createAreaGraph(model, options);
    }


    /**
     * Area distribution graphs have their own model and options types, separate from plain area
     * graphs.
     */
    public static VisualComponent createAreaDistributionGraph(
        final AreaDistributionVisualModel model, 
        final AreaDistributionVisualOptions options)
        throws VisualException
    {
        return proxy().createAreaDistributionGraph(model, options);
    }


    /**
     * Multi-axis graphs reuse the line model and options; only the proxy method chosen differs
     * from createLineGraph.
     */
    public static VisualComponent createMultiAxisGraph(
        final LineVisualModel model, final LineVisualOptions options)
        throws VisualException
    {
        return proxy().createMultiAxisGraph(model, options);
    }


    /**
     * The AVSDataBean is a third argument passed through alongside the contour model and options.
     */
    public static VisualComponent createConstraintOverlayGraph2D(
        final ContourVisualModel model, 
		final ContourVisualOptions options,
        final AVSDataBean bean)
        throws VisualException
    {
        return proxy().createConstraintOverlayGraph2D(model, options, bean);
    }


	/**
	 * 3D counterpart of the overlay above: a surface model and options with the same extra
	 * AVSDataBean argument.
	 */
	public static VisualComponent createConstraintOverlayGraph3D(
	    	final SurfaceVisualModel model, 
			final SurfaceVisualOptions options,
			final AVSDataBean bean)
	    	throws VisualException
	{
		return proxy().createConstraintOverlayGraph3D(model, options, bean);
	}

    /**
     * History model and options go to the proxy's history graph builder.
     */
    public static VisualComponent createHistoryGraph(
        final HistoryVisualModel model, final HistoryVisualOptions options)
        throws VisualException
    {
        return proxy().createHistoryGraph(model, options);
    }


    /**
     * Parallel coordinate model and options are handed straight to the proxy.
     */
    public static VisualComponent createParallelCoordinateGraph(
        final ParallelCoordinateVisualModel model,
        final ParallelCoordinateVisualOptions options)
        throws VisualException
    {
        return proxy().createParallelCoordinateGraph(model, options);
    }


    /**
     * createMultiAxisGraph and createArrayGraph accept exactly the same argument types as this
     * method.
     */
    public static VisualComponent createLineGraph(
        final LineVisualModel model, final LineVisualOptions options)
        throws VisualException
    {
        return proxy().createLineGraph(model, options);
    }


    /**
     * Shares the line model and options types; the proxy alone decides how the result differs from
     * a line graph.
     */
    public static VisualComponent createArrayGraph(
        final LineVisualModel model, final LineVisualOptions options)
        throws VisualException
    {
        return proxy().createArrayGraph(model, options);
    }


    /**
     * Value graph built from its own model and options pair.
     */
    public static VisualComponent createValueGraph(
        final ValueVisualModel model, final ValueVisualOptions options)
        throws VisualException
    {
        return proxy().createValueGraph(model, options);
    }


    /**
     * The 3D form is createScatter3Graph, which takes separate model and options types.
     */
    public static VisualComponent createScatter2Graph(
        final Scatter2VisualModel model, final Scatter2VisualOptions options)
        throws VisualException
    {
        return proxy().createScatter2Graph(model, options);
    }


    /**
     * createCorrelationGraph and createRelationBarGraphModel take the same bar model and options
     * types as this method.
     */
    public static VisualComponent createBarGraph(
        final BarGraphVisualModel model, final BarGraphVisualOptions options)
        throws VisualException
    {
        return proxy().createBarGraph(model, options);
    }


    /**
     * Correlation graph built from the bar graph model and options.
     */
    public static VisualComponent createCorrelationGraph(
        final BarGraphVisualModel model, final BarGraphVisualOptions options)
        throws VisualException
    {
        return proxy().createCorrelationGraph(model, options);
    }


    /**
     * Returns a VisualComponent, like the other create methods, built from the bar graph model and
     * options.
     */
    public static VisualComponent createRelationBarGraphModel(
        final BarGraphVisualModel model, final BarGraphVisualOptions options)
        throws VisualException
    {
        return proxy().createRelationBarGraphModel(model, options);
    }
        

    /**
     * Frequency graph built from its frequency model and options.
     */
    public static VisualComponent createFrequencyGraph(
        final FrequencyVisualModel model, final FrequencyVisualOptions options)
        throws VisualException
    {
        return proxy().createFrequencyGraph(model, options);
    }


    /**
     * Cumulative graph built from its own model and options types.
     */
    public static VisualComponent createCumulativeGraph(
        final CumulativeVisualModel model, final CumulativeVisualOptions options)
        throws VisualException
    {
        return proxy().createCumulativeGraph(model, options);
    }


    /**
     * 3D counterpart of createScatter2Graph.
     */
    public static VisualComponent createScatter3Graph(
        final Scatter3VisualModel model, final Scatter3VisualOptions options)
        throws VisualException
    {
        return proxy().createScatter3Graph(model, options);
    }


    /**
     * Pareto model and options are passed on unchanged.
     */
    public static VisualComponent createParetoGraph(
        final ParetoVisualModel model, final ParetoVisualOptions options)
        throws VisualException
    {
        return proxy().createParetoGraph(model, options);
    }


    /**
     * The same contour types also feed createConstraintOverlayGraph2D.
     */
    public static VisualComponent createContourGraph(
        final ContourVisualModel model, final ContourVisualOptions options)
        throws VisualException
    {
        return proxy().createContourGraph(model, options);
    }


    /**
     * The same surface types also feed createConstraintOverlayGraph3D.
     */
    public static VisualComponent createSurfaceGraph(
        final SurfaceVisualModel model, final SurfaceVisualOptions options)
        throws VisualException
    {
        return proxy().createSurfaceGraph(model, options);
    }


    /**
     * Pie model and options are passed on unchanged.
     */
    public static VisualComponent createPieGraph(
        final PieVisualModel model, final PieVisualOptions options)
        throws VisualException
    {
        return proxy().createPieGraph(model, options);
    }


    /**
     * Radar model and options are passed on unchanged.
     */
    public static VisualComponent createRadarGraph(
        final RadarVisualModel model, final RadarVisualOptions options)
        throws VisualException
    {
        return proxy().createRadarGraph(model, options);
    }


    /**
     * Each graph of the matrix family (line, 2D and 3D scatter, contour, surface) has a model and
     * options type of its own.
     */
    public static VisualComponent createMatrixLineGraph(
        final MatrixLineVisualModel model, final MatrixLineVisualOptions options)
        throws VisualException
    {
        return proxy().createMatrixLineGraph(model, options);
    }


    /**
     * Matrix form of the 2D scatter graph.
     */
    public static VisualComponent createMatrixScatter2Graph(
        final MatrixScatter2VisualModel model, 
		final MatrixScatter2VisualOptions options)
        throws VisualException
    {
        return proxy().createMatrixScatter2Graph(model, options);
    }


    /**
     * Matrix form of the 3D scatter graph.
     */
    public static VisualComponent createMatrixScatter3Graph(
        final MatrixScatter3VisualModel model, 
		final MatrixScatter3VisualOptions options)
        throws VisualException
    {
        return proxy().createMatrixScatter3Graph(model, options);
    }


    /**
     * Matrix form of the contour graph.
     */
    public static VisualComponent createMatrixContourGraph(
        final MatrixContourVisualModel model, 
		final MatrixContourVisualOptions options)
        throws VisualException
    {
        return proxy().createMatrixContourGraph(model, options);
    }


    /**
     * Matrix form of the surface graph, the last of the matrix family.
     */
    public static VisualComponent createMatrixSurfaceGraph(
        final MatrixSurfaceVisualModel model, 
		final MatrixSurfaceVisualOptions options)
        throws VisualException
    {
        return proxy().createMatrixSurfaceGraph(model, options);
    }


    /**
     * The grid family mirrors the matrix family, again with distinct types for each graph.
     */
    public static VisualComponent createGridLineGraph(
        final GridLineVisualModel model, final GridLineVisualOptions options)
        throws VisualException
    {
        return proxy().createGridLineGraph(model, options);
    }


    /**
     * Grid form of the 2D scatter graph.
     */
    public static VisualComponent createGridScatter2Graph(
        final GridScatter2VisualModel model, 
		final GridScatter2VisualOptions options)
        throws VisualException
    {
        // Grid form of the 3D scatter graph.
        return proxy().createGridScatter2Graph(model, options);
    }


    public static VisualComponent createGridScatter3Graph(
        final GridScatter3VisualModel model, 
		final GridScatter3VisualOptions options)
        throws VisualException
    {
        return proxy().createGridScatter3Graph(model, options);
    }


    /**
     * Grid form of the contour graph.
     */
    public static VisualComponent createGridContourGraph(
        final GridContourVisualModel model, 
		final GridContourVisualOptions options)
        throws VisualException
    {
        return proxy().createGridContourGraph(model, options);
    }


    /**
     * Grid form of the surface graph, the last of the grid family.
     */
    public static VisualComponent createGridSurfaceGraph(
        final GridSurfaceVisualModel model, 
		final GridSurfaceVisualOptions options)
        throws VisualException
    {
        return proxy().createGridSurfaceGraph(model, options);
    }


    /**
     * Image model and options are passed on unchanged.
     */
    public static VisualComponent createImageGraph(
        final ImageVisualModel model, final ImageVisualOptions options)
        throws VisualException
    {
        return proxy().createImageGraph(model, options);
    }


    /**
     * Six sigma model and options are passed on unchanged; like every other method here, this
     * fails with VisualException if the proxy cannot be loaded.
     */
    public static VisualComponent createSixSigmaGraph(
        final SixSigmaVisualModel model, final SixSigmaVisualOptions options)
        throws VisualException
    {
        return proxy().createSixSigmaGraph(model, options);
    }


}
