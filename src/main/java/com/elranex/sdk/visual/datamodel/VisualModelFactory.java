/*
 * Static entry point that hands out visual data models by forwarding each create call, unchanged,
 * to one shared VisualModelProxy instance. That instance is built lazily by reflection from the
 * class name held in proxyName on the first call that needs it, and is then reused. setProxy
 * replaces the class name and drops the cached instance, so the next call builds an instance of
 * the new class. proxy() and setProxy both lock the VisualModelFactory class object, the first
 * through a synchronized block and the second as a static synchronized method, so a swap and a
 * creation never interleave.
 */
package com.elranex.sdk.visual.datamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;

public class VisualModelFactory {

	/**
	 * Cached implementation, null until the first successful proxy() call and again after
	 * setProxy; within this class it is read and written only while holding the class lock.
	 */
	static VisualModelProxy proxy = null;
	/**
	 * Fully qualified name of the implementation loaded by proxy(); the class must implement
	 * VisualModelProxy and have a no-argument constructor that Class.newInstance can call.
	 */
	static String proxyName = "com.elranex.system.sdk.visual.datamodel.VisualModelProxyImpl";

	/**
	 * Returns the cached implementation, creating it on first use; every public create method and
	 * getName go through here.
	 */
	private static VisualModelProxy proxy() throws VisualException {
		// The null check and the creation run under one lock, taken on the factory class.
		synchronized (VisualModelFactory.class) {
			// If an earlier attempt failed, proxy is still null, so each later call retries the
			// load rather than remembering the failure.
			if (proxy == null) {
				try {
					// ClassNotFoundException, instantiation or access failures, and a
					// ClassCastException from a class that does not implement VisualModelProxy are
					// all Exceptions caught below; Errors such as a failing static initializer are
					// not caught and propagate as they are.
					proxy = (VisualModelProxy) Class.forName(proxyName).newInstance();
				} catch (Exception e) {
					// Wraps the cause in a VisualException whose message is keyed by CLASS and the
					// number and carries the class name that failed to load.
					throw new VisualException(e, new IString(CLASS, 76117,"\tFailed to create instance for VisualModelProxy for class {0}" , proxyName)); //$NON-NLS-1$//$NON-NLS-2$
				}
			}
			return proxy;
		}
	}

	/**
	 * Being static synchronized, this takes the same class lock as proxy(); the name is not
	 * checked here, so a bad name only surfaces as a VisualException on the next create or getName
	 * call.
	 */
	public static synchronized void setProxy(String proxyName) {
		VisualModelFactory.proxyName = proxyName;
		// Clearing the cache forces the next proxy() call to instantiate the newly named class
		// instead of returning the old instance.
		proxy = null;
	}

	/**
	 * Calling this also triggers loading of the implementation if it has not been created yet.
	 */
	public static String getName() throws VisualException {
		return proxy().getName();
	}

	// -----------------------------------------------------------------------
	// Visual Model Factory implementation
	// -----------------------------------------------------------------------

	private VisualModelFactory() {
	}

	/**
	 * Each create method below passes its ResultProvider and VisualConfig straight through and
	 * returns what the implementation builds; any VisualException from loading the implementation
	 * or from the call itself reaches the caller.
	 */
	public static AreaVisualModel createAreaModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createAreaModel(resultProvider, config);
	}

	public static AreaDistributionVisualModel createAreaDistributionModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createAreaDistributionModel(resultProvider, config);
	}

	public static HistoryVisualModel createHistoryModel(
			ResultProvider vectorResultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createHistoryModel(vectorResultProvider, config);
	}

	public static ParallelCoordinateVisualModel createParallelCoordinateModel(
			ResultProvider vectorResultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createParallelCoordinateModel(vectorResultProvider,
				config);
	}

	public static LineVisualModel createLineModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createLineModel(resultProvider, config);
	}

	/**
	 * Returns a LineVisualModel, the same type as createLineModel, but through the
	 * implementation's separate createArrayModel.
	 */
	public static LineVisualModel createArrayModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createArrayModel(resultProvider, config);
	}
	
	public static ValueVisualModel createValueModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createValueModel(resultProvider, config);
	}

	public static Scatter2VisualModel createScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createScatter2Model(resultProvider, config);
	}

	/**
	 * Shares the Scatter2VisualModel return type with createScatter2Model but calls a distinct
	 * implementation method.
	 */
	public static Scatter2VisualModel createSDIScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createSDIScatter2Model(resultProvider, config);
	}

	public static FrequencyVisualModel createFrequencyModel(
			ResultProvider vectorResultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createFrequencyModel(vectorResultProvider, config);
	}

	/**
	 * The public name differs from the implementation method: this forwards to
	 * createBarGraphModel.
	 */
	public static BarGraphVisualModel createBarModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createBarGraphModel(resultProvider, config);
	}

	public static CorrelationGraphVisualModel createCorrelationGraphModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createCorrelationGraphModel(resultProvider, config);
	}

	/**
	 * Returns the same BarGraphVisualModel type as createBarModel through a separate
	 * implementation method.
	 */
	public static BarGraphVisualModel createRelationBarGraphModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createRelationBarGraphModel(resultProvider, config);
	}

	public static CumulativeVisualModel createCumulativeModel(
			ResultProvider vectorResultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createCumulativeModel(vectorResultProvider, config);
	}

	public static Scatter3VisualModel createScatter3Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createScatter3Model(resultProvider, config);
	}

	public static ParetoVisualModel createParetoModel(ResultProvider res,
			VisualConfig config) throws VisualException {
		return proxy().createParetoModel(res, config);
	}
	
	public static ContourVisualModel createContourModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createContourModel(resultProvider, config);
	}

	public static SurfaceVisualModel createSurfaceModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createSurfaceModel(resultProvider, config);
	}

	public static PieVisualModel createPieModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createPieModel(resultProvider, config);
	}

	public static RadarVisualModel createRadarModel(ResultProvider resultProvider,
			VisualConfig config) throws VisualException {
		return proxy().createRadarModel(resultProvider, config);
	}

	// -----------------------------------------------------------------------
	// Matrix Data Models
	// -----------------------------------------------------------------------

	public static MatrixLineVisualModel createMatrixLineModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createMatrixLineModel(resultProvider, config);
	}

	public static MatrixScatter2VisualModel createMatrixScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createMatrixScatter2Model(resultProvider, config);
	}

	public static MatrixScatter3VisualModel createMatrixScatter3Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createMatrixScatter3Model(resultProvider, config);
	}

	public static MatrixContourVisualModel createMatrixContourModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createMatrixContourModel(resultProvider, config);
	}

	public static MatrixSurfaceVisualModel createMatrixSurfaceModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createMatrixSurfaceModel(resultProvider, config);
	}

	// -----------------------------------------------------------------------
	// Grid Data Models
	// -----------------------------------------------------------------------

	public static GridLineVisualModel createGridLineModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createGridLineModel(resultProvider, config);
	}

	public static GridScatter2VisualModel createGridScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createGridScatter2Model(resultProvider, config);
	}

	public static GridScatter3VisualModel createGridScatter3Model(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createGridScatter3Model(resultProvider, config);
	}

	public static GridContourVisualModel createGridContourModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createGridContourModel(resultProvider, config);
	}

	public static GridSurfaceVisualModel createGridSurfaceModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createGridSurfaceModel(resultProvider, config);
	}

	// -----------------------------------------------------------------------
	// Specialized Models
	// -----------------------------------------------------------------------

	public static TableVisualModel createTableModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createTableModel(resultProvider, config);
	}

	public static ImageVisualModel createImageModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createImageModel(resultProvider, config);
	}

	public static SixSigmaVisualModel createSixSigmaModel(
			ResultProvider resultProvider, VisualConfig config)
			throws VisualException {
		return proxy().createSixSigmaModel(resultProvider, config);
	}
	
	/**
	 * Owner class passed with the message number when the load failure in proxy() is reported.
	 */
	private static final transient Class CLASS = VisualModelFactory.class;
}
