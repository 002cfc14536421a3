/*
 * Declares the factory contract that turns a data model and an options object into a displayable
 * VisualComponent, with one create method per graph kind. Each method pairs a model type with its
 * matching options type, and every method, getName included, declares VisualException. Some kinds
 * share a pair. Line, multi-axis and array graphs all take the line model and options, and bar,
 * correlation and relation bar graphs all take the bar model and options. The two constraint
 * overlay methods add an AVSDataBean overlay to a contour or surface pair, and getName returns the
 * implementation's name.
 */
package com.elranex.sdk.visual;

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
 * Callers hold only this interface and the VisualComponent it returns, so the model, the options
 * and, for overlays, the extra bean are each call's only inputs.
 */
public interface VisualGraphProxy {

    /**
     * Returns the visual proxy's name.
     *
     * @return
     *          The visual proxy's name.
     * @throws VisualException
     */  
    public String getName() throws VisualException;
   
    /**
     * Creates a functional <code>VisualComponent</code> based on the data
     * model and options passed in.
     * 
     * @param data
     *          The data model to use
     * @param options
     *          The options to use
     * @return
     *          A functional <code>VisualComponent</code>
     * @throws VisualException
     */
    public VisualComponent createAreaGraph(AreaVisualModel data, AreaVisualOptions options) throws VisualException;
    /**
     * Area distribution graph, which has its own model and options types separate from the plain
     * area graph above.
     */
    public VisualComponent createAreaDistributionGraph(AreaDistributionVisualModel data, AreaDistributionVisualOptions options) throws VisualException;
    /**
     * History graph built from the history model and options.
     */
    public VisualComponent createHistoryGraph(HistoryVisualModel data, HistoryVisualOptions options) throws VisualException;
    /**
     * This line declares two methods. The first is a multi-axis graph built from the line model
     * and options. The second is a 2D constraint overlay that draws a contour model and its
     * options with an extra AVSDataBean overlay.
     */
    public VisualComponent createMultiAxisGraph(LineVisualModel data, LineVisualOptions options) throws VisualException;    public VisualComponent createConstraintOverlayGraph2D(ContourVisualModel data, ContourVisualOptions options, AVSDataBean overlay) throws VisualException;
    /**
     * The 3D counterpart of the constraint overlay takes the surface model and options plus the
     * same kind of AVSDataBean overlay.
     */
    public VisualComponent createConstraintOverlayGraph3D(SurfaceVisualModel data, SurfaceVisualOptions options, AVSDataBean overlay) throws VisualException;
    /**
     * Parallel coordinate graph, built from its own model and options pair.
     */
    public VisualComponent createParallelCoordinateGraph(ParallelCoordinateVisualModel data, ParallelCoordinateVisualOptions options) throws VisualException;
    /**
     * Plain line graph; the same LineVisualModel and LineVisualOptions types also feed the
     * multi-axis and array graphs, so one model can be rendered in three ways.
     */
    public VisualComponent createLineGraph(LineVisualModel data, LineVisualOptions options) throws VisualException;
    /**
     * Array graph, built from the line model and options like the line and multi-axis graphs.
     */
    public VisualComponent createArrayGraph(LineVisualModel data, LineVisualOptions options) throws VisualException;
    /**
     * Value graph, built from the value model and options.
     */
    public VisualComponent createValueGraph(ValueVisualModel data, ValueVisualOptions options) throws VisualException;
    /**
     * 2D scatter graph; the 3D scatter below uses separate Scatter3 types.
     */
    public VisualComponent createScatter2Graph(Scatter2VisualModel data, Scatter2VisualOptions options) throws VisualException;
    /**
     * Plain bar graph; its model and options types are reused by the correlation and relation bar
     * methods that follow.
     */
    public VisualComponent createBarGraph(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException;
    /**
     * The correlation graph reuses the bar model and options rather than a type of its own.
     */
    public VisualComponent createCorrelationGraph(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException;
    /**
     * Relation bar graph, a third use of the bar model and options pair.
     */
    public VisualComponent createRelationBarGraphModel(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException;
    /**
     * Frequency graph, built from its own model and options pair.
     */
    public VisualComponent createFrequencyGraph(FrequencyVisualModel data, FrequencyVisualOptions options) throws VisualException;
    /**
     * Cumulative graph, built from its own model and options pair.
     */
    public VisualComponent createCumulativeGraph(CumulativeVisualModel data, CumulativeVisualOptions options) throws VisualException;
    public VisualComponent createScatter3Graph(Scatter3VisualModel data, Scatter3VisualOptions options) throws VisualException;
    /**
     * Pareto graph, built from its own model and options pair.
     */
    public VisualComponent createParetoGraph(ParetoVisualModel data, ParetoVisualOptions options) throws VisualException;
    /**
     * The contour and surface graphs take the same model and options types that the 2D and 3D
     * constraint overlay methods take, without the overlay bean.
     */
    public VisualComponent createContourGraph(ContourVisualModel data, ContourVisualOptions options) throws VisualException;
    public VisualComponent createSurfaceGraph(SurfaceVisualModel data, SurfaceVisualOptions options) throws VisualException;
    /**
     * Pie graph and, below, radar graph, each with its own pair.
     */
    public VisualComponent createPieGraph(PieVisualModel data, PieVisualOptions options) throws VisualException;
    public VisualComponent createRadarGraph(RadarVisualModel data, RadarVisualOptions options) throws VisualException;
    /**
     * First of five matrix variants: line, 2D scatter, 3D scatter, contour and surface. Each has
     * Matrix model and options types distinct from the single-graph ones.
     */
    public VisualComponent createMatrixLineGraph(MatrixLineVisualModel data, MatrixLineVisualOptions options) throws VisualException;
    public VisualComponent createMatrixScatter2Graph(MatrixScatter2VisualModel data, MatrixScatter2VisualOptions options) throws VisualException;
    public VisualComponent createMatrixScatter3Graph(MatrixScatter3VisualModel data, MatrixScatter3VisualOptions options) throws VisualException;
    public VisualComponent createMatrixContourGraph(MatrixContourVisualModel data, MatrixContourVisualOptions options) throws VisualException;
    public VisualComponent createMatrixSurfaceGraph(MatrixSurfaceVisualModel data, MatrixSurfaceVisualOptions options) throws VisualException;
    /**
     * First of five grid variants, mirroring the matrix set with Grid model and options types.
     */
    public VisualComponent createGridLineGraph(GridLineVisualModel data, GridLineVisualOptions options) throws VisualException;
    public VisualComponent createGridScatter2Graph(GridScatter2VisualModel data, GridScatter2VisualOptions options) throws VisualException;
    public VisualComponent createGridScatter3Graph(GridScatter3VisualModel data, GridScatter3VisualOptions options) throws VisualException;
    public VisualComponent createGridContourGraph(GridContourVisualModel data, GridContourVisualOptions options) throws VisualException;
    public VisualComponent createGridSurfaceGraph(GridSurfaceVisualModel data, GridSurfaceVisualOptions options) throws VisualException;
    /**
     * Image graph, built from the image model and options.
     */
    public VisualComponent createImageGraph(ImageVisualModel data, ImageVisualOptions options) throws VisualException;
    /**
     * Six sigma graph, built from its own model and options pair.
     */
    public VisualComponent createSixSigmaGraph(SixSigmaVisualModel data, SixSigmaVisualOptions options) throws VisualException;
}
