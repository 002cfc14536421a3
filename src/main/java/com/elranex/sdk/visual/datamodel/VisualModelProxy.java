/*
 * Contract that VisualModelFactory forwards every call to: one method reporting a name and one
 * builder per kind of visual data model, each taking a ResultProvider with a VisualConfig and
 * allowed to fail with VisualException. The factory creates a single implementation by
 * Class.forName and newInstance, casts it to this type and reuses it, so an implementing class
 * needs a no-argument constructor the factory can reach. The factory's lock covers only finding
 * the instance, not these calls, so these methods can be called from several threads at once.
 */
package com.elranex.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;

/**
 * <p>
 * Title: VisualModelProxy
 * </p>
 * <p>
 * Description: Creates a VisualModel
 * </p>
 * 
 */
public interface VisualModelProxy {

	/**
	 * Reached through VisualModelFactory.getName, which forwards the result unchanged.
	 */
	String getName() throws VisualException;

	AreaVisualModel createAreaModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	AreaDistributionVisualModel createAreaDistributionModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	HistoryVisualModel createHistoryModel(ResultProvider vectorResultProvider,
			VisualConfig config)
            throws VisualException;

	ParallelCoordinateVisualModel createParallelCoordinateModel(
			ResultProvider vectorResultProvider, VisualConfig config)
            throws VisualException;

	LineVisualModel createLineModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Declared to return LineVisualModel, the same type as createLineModel.
	 */
	LineVisualModel createArrayModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	ValueVisualModel createValueModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	Scatter2VisualModel createScatter2Model(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Returns the same Scatter2VisualModel type as createScatter2Model.
	 */
	Scatter2VisualModel createSDIScatter2Model(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Called by VisualModelFactory.createBarModel; the two names differ.
	 */
	BarGraphVisualModel createBarGraphModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	CorrelationGraphVisualModel createCorrelationGraphModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	/**
	 * Shares the BarGraphVisualModel return type with createBarGraphModel.
	 */
	BarGraphVisualModel createRelationBarGraphModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	FrequencyVisualModel createFrequencyModel(
			ResultProvider vectorResultProvider, VisualConfig config)
            throws VisualException;

	/**
	 * The factory passes its argument named vectorResultProvider here as resultProvider.
	 */
	CumulativeVisualModel createCumulativeModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	Scatter3VisualModel createScatter3Model(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Parameter named res; the factory's createParetoModel passes its ResultProvider through to
	 * it.
	 */
	ParetoVisualModel createParetoModel(ResultProvider res, VisualConfig config)
            throws VisualException;

	ContourVisualModel createContourModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	SurfaceVisualModel createSurfaceModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	PieVisualModel createPieModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Parameter named res like createParetoModel; VisualModelFactory.createRadarModel passes its
	 * resultProvider to it.
	 */
	RadarVisualModel createRadarModel(ResultProvider res, VisualConfig config)
			throws VisualException;

	// -----------------------------------------------------------------------
	// Matrix
	// -----------------------------------------------------------------------

	MatrixLineVisualModel createMatrixLineModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	/**
	 * Like createMatrixLineModel above, this and every matrix, grid and specialized builder that
	 * follows is matched one to one by a VisualModelFactory static method of the same name, which
	 * passes both arguments through unchanged.
	 */
	MatrixScatter2VisualModel createMatrixScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	MatrixScatter3VisualModel createMatrixScatter3Model(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	MatrixContourVisualModel createMatrixContourModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	MatrixSurfaceVisualModel createMatrixSurfaceModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	// -----------------------------------------------------------------------
	// Grid
	// -----------------------------------------------------------------------

	GridLineVisualModel createGridLineModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	GridScatter2VisualModel createGridScatter2Model(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	GridScatter3VisualModel createGridScatter3Model(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	GridContourVisualModel createGridContourModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	GridSurfaceVisualModel createGridSurfaceModel(
			ResultProvider resultProvider, VisualConfig config)
            throws VisualException;

	// -----------------------------------------------------------------------
	// Specialized Models
	// -----------------------------------------------------------------------

	TableVisualModel createTableModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	ImageVisualModel createImageModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

	SixSigmaVisualModel createSixSigmaModel(ResultProvider resultProvider,
			VisualConfig config)
            throws VisualException;

}
