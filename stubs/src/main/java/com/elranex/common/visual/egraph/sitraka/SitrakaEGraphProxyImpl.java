/*
 * Stand-in for the graph proxy of the commercial chart library that
 * VisualGraphFactory loads by this class name; that library is not served
 * here. It makes a PlainGraphComponent, a plain Java2D drawing of the data
 * model, for every kind of graph.
 */
package com.elranex.common.visual.egraph.sitraka;

import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphProxy;
import com.elranex.sdk.visual.datamodel.AVSDataBean;
import com.elranex.sdk.visual.datamodel.AreaDistributionVisualModel;
import com.elranex.sdk.visual.options.AreaDistributionVisualOptions;
import com.elranex.sdk.visual.datamodel.AreaVisualModel;
import com.elranex.sdk.visual.options.AreaVisualOptions;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;
import com.elranex.sdk.visual.options.BarGraphVisualOptions;
import com.elranex.sdk.visual.datamodel.ContourVisualModel;
import com.elranex.sdk.visual.options.ContourVisualOptions;
import com.elranex.sdk.visual.datamodel.CumulativeVisualModel;
import com.elranex.sdk.visual.options.CumulativeVisualOptions;
import com.elranex.sdk.visual.datamodel.FrequencyVisualModel;
import com.elranex.sdk.visual.options.FrequencyVisualOptions;
import com.elranex.sdk.visual.datamodel.GridContourVisualModel;
import com.elranex.sdk.visual.options.GridContourVisualOptions;
import com.elranex.sdk.visual.datamodel.GridLineVisualModel;
import com.elranex.sdk.visual.options.GridLineVisualOptions;
import com.elranex.sdk.visual.datamodel.GridScatter2VisualModel;
import com.elranex.sdk.visual.options.GridScatter2VisualOptions;
import com.elranex.sdk.visual.datamodel.GridScatter3VisualModel;
import com.elranex.sdk.visual.options.GridScatter3VisualOptions;
import com.elranex.sdk.visual.datamodel.GridSurfaceVisualModel;
import com.elranex.sdk.visual.options.GridSurfaceVisualOptions;
import com.elranex.sdk.visual.datamodel.HistoryVisualModel;
import com.elranex.sdk.visual.options.HistoryVisualOptions;
import com.elranex.sdk.visual.datamodel.ImageVisualModel;
import com.elranex.sdk.visual.options.ImageVisualOptions;
import com.elranex.sdk.visual.datamodel.LineVisualModel;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixContourVisualModel;
import com.elranex.sdk.visual.options.MatrixContourVisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixLineVisualModel;
import com.elranex.sdk.visual.options.MatrixLineVisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixScatter2VisualModel;
import com.elranex.sdk.visual.options.MatrixScatter2VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixScatter3VisualModel;
import com.elranex.sdk.visual.options.MatrixScatter3VisualOptions;
import com.elranex.sdk.visual.datamodel.MatrixSurfaceVisualModel;
import com.elranex.sdk.visual.options.MatrixSurfaceVisualOptions;
import com.elranex.sdk.visual.datamodel.ParallelCoordinateVisualModel;
import com.elranex.sdk.visual.options.ParallelCoordinateVisualOptions;
import com.elranex.sdk.visual.datamodel.ParetoVisualModel;
import com.elranex.sdk.visual.options.ParetoVisualOptions;
import com.elranex.sdk.visual.datamodel.PieVisualModel;
import com.elranex.sdk.visual.options.PieVisualOptions;
import com.elranex.sdk.visual.datamodel.RadarVisualModel;
import com.elranex.sdk.visual.options.RadarVisualOptions;
import com.elranex.sdk.visual.datamodel.Scatter2VisualModel;
import com.elranex.sdk.visual.options.Scatter2VisualOptions;
import com.elranex.sdk.visual.datamodel.Scatter3VisualModel;
import com.elranex.sdk.visual.options.Scatter3VisualOptions;
import com.elranex.sdk.visual.datamodel.SixSigmaVisualModel;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;
import com.elranex.sdk.visual.datamodel.SurfaceVisualModel;
import com.elranex.sdk.visual.options.SurfaceVisualOptions;
import com.elranex.sdk.visual.datamodel.ValueVisualModel;
import com.elranex.sdk.visual.options.ValueVisualOptions;

/**
 * Each create method returns a new PlainGraphComponent built from its model and options plus a
 * kind constant, and throws nothing of its own. Overlay, matrix and grid variants reuse the
 * constants of plainer graphs: createConstraintOverlayGraph2D passes CONTOUR and
 * createConstraintOverlayGraph3D passes SURFACE, each also handing over the overlay bean. Matrix
 * and grid methods for the same shape share one constant; for example, createMatrixLineGraph and
 * createGridLineGraph both pass GRID_LINE. Multi-axis, array and line graphs each get their own
 * constant even though all three take a LineVisualModel.
 */
public class SitrakaEGraphProxyImpl implements VisualGraphProxy
{
    public SitrakaEGraphProxyImpl()
    {
    }

    public String getName() throws VisualException
    {
        return "elranex plain graphs";
    }

    public VisualComponent createAreaGraph(AreaVisualModel data, AreaVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.AREA);
    }

    public VisualComponent createAreaDistributionGraph(AreaDistributionVisualModel data, AreaDistributionVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.AREA_DISTRIBUTION);
    }

    public VisualComponent createHistoryGraph(HistoryVisualModel data, HistoryVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.HISTORY);
    }

    public VisualComponent createMultiAxisGraph(LineVisualModel data, LineVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.MULTI_AXIS);
    }

    public VisualComponent createConstraintOverlayGraph2D(ContourVisualModel data, ContourVisualOptions options, AVSDataBean overlay) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.CONTOUR, overlay);
    }

    public VisualComponent createConstraintOverlayGraph3D(SurfaceVisualModel data, SurfaceVisualOptions options, AVSDataBean overlay) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.SURFACE, overlay);
    }

    public VisualComponent createParallelCoordinateGraph(ParallelCoordinateVisualModel data, ParallelCoordinateVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.PARALLEL_COORDINATE);
    }

    public VisualComponent createLineGraph(LineVisualModel data, LineVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.LINE);
    }

    public VisualComponent createArrayGraph(LineVisualModel data, LineVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.ARRAY);
    }

    public VisualComponent createValueGraph(ValueVisualModel data, ValueVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.VALUE);
    }

    public VisualComponent createScatter2Graph(Scatter2VisualModel data, Scatter2VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.SCATTER2);
    }

    public VisualComponent createBarGraph(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.BAR);
    }

    public VisualComponent createCorrelationGraph(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.CORRELATION);
    }

    public VisualComponent createRelationBarGraphModel(BarGraphVisualModel data, BarGraphVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.RELATION_BAR);
    }

    public VisualComponent createFrequencyGraph(FrequencyVisualModel data, FrequencyVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.FREQUENCY);
    }

    public VisualComponent createCumulativeGraph(CumulativeVisualModel data, CumulativeVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.CUMULATIVE);
    }

    public VisualComponent createScatter3Graph(Scatter3VisualModel data, Scatter3VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.SCATTER3);
    }

    public VisualComponent createParetoGraph(ParetoVisualModel data, ParetoVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.PARETO);
    }

    public VisualComponent createContourGraph(ContourVisualModel data, ContourVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.CONTOUR);
    }

    public VisualComponent createSurfaceGraph(SurfaceVisualModel data, SurfaceVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.SURFACE);
    }

    public VisualComponent createPieGraph(PieVisualModel data, PieVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.PIE);
    }

    public VisualComponent createRadarGraph(RadarVisualModel data, RadarVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.RADAR);
    }

    public VisualComponent createMatrixLineGraph(MatrixLineVisualModel data, MatrixLineVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_LINE);
    }

    public VisualComponent createMatrixScatter2Graph(MatrixScatter2VisualModel data, MatrixScatter2VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SCATTER2);
    }

    public VisualComponent createMatrixScatter3Graph(MatrixScatter3VisualModel data, MatrixScatter3VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SCATTER3);
    }

    public VisualComponent createMatrixContourGraph(MatrixContourVisualModel data, MatrixContourVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_CONTOUR);
    }

    public VisualComponent createMatrixSurfaceGraph(MatrixSurfaceVisualModel data, MatrixSurfaceVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SURFACE);
    }

    public VisualComponent createGridLineGraph(GridLineVisualModel data, GridLineVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_LINE);
    }

    public VisualComponent createGridScatter2Graph(GridScatter2VisualModel data, GridScatter2VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SCATTER2);
    }

    public VisualComponent createGridScatter3Graph(GridScatter3VisualModel data, GridScatter3VisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SCATTER3);
    }

    public VisualComponent createGridContourGraph(GridContourVisualModel data, GridContourVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_CONTOUR);
    }

    public VisualComponent createGridSurfaceGraph(GridSurfaceVisualModel data, GridSurfaceVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.GRID_SURFACE);
    }

    public VisualComponent createImageGraph(ImageVisualModel data, ImageVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.IMAGE);
    }

    public VisualComponent createSixSigmaGraph(SixSigmaVisualModel data, SixSigmaVisualOptions options) throws VisualException
    {
        return new PlainGraphComponent(data, options, PlainGraphComponent.SIX_SIGMA);
    }
}
