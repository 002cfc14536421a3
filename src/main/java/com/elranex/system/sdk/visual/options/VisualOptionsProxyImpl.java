/*
 * Hands out an options object for each kind of visual through the VisualOptionsProxy interface,
 * with one create method per kind. Each create method builds a new implementation instance and
 * returns it under its interface type. The proxy keeps no state, so its methods may be called in
 * any order and any number of times. getName gives a fixed label for the proxy itself.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.sdk.visual.VisualException;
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
import com.elranex.sdk.visual.options.RelationBarGraphVisualOptions;
import com.elranex.sdk.visual.options.Scatter2VisualOptions;
import com.elranex.sdk.visual.options.Scatter3VisualOptions;
import com.elranex.sdk.visual.options.SixSigmaVisualOptions;
import com.elranex.sdk.visual.options.SurfaceVisualOptions;
import com.elranex.sdk.visual.options.TableVisualOptions;
import com.elranex.sdk.visual.options.ValueVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsProxy;

/**
 * The VisualOptionsProxy that VisualOptionsFactory loads by name: it makes
 * the options of every kind of visual, each with its defaults set.
 */
public class VisualOptionsProxyImpl implements VisualOptionsProxy
{
    private static final transient Class CLASS = VisualOptionsProxyImpl.class;

    /**
     * Holds no state, so one instance can serve every caller and separate instances behave the
     * same.
     */
    public VisualOptionsProxyImpl()
    {
    }

    public String getName() throws VisualException
    {
        // The label is a constant, so it is the same on every call, and nothing in this method
        // throws the declared VisualException.
        return "elranex Visual Options";
    }

    /**
     * A new object is built on each call, so changes a caller makes to the options it gets back
     * never reach the options of another caller or of a later call.
     */
    public AreaVisualOptions createAreaOptions() throws VisualException
    {
        return new AreaVisualOptionsImpl();
    }

    /**
     * The area distribution kind has its own create method and options type, separate from the
     * plain area kind above.
     */
    public AreaDistributionVisualOptions createAreaDistributionOptions() throws VisualException
    {
        return new AreaDistributionVisualOptionsImpl();
    }

    public BarGraphVisualOptions createBarGraphOptions() throws VisualException
    {
        return new BarGraphVisualOptionsImpl();
    }

    /**
     * The relation bar graph kind is likewise kept apart from the plain bar graph, each with its
     * own options type.
     */
    public RelationBarGraphVisualOptions createRelationBarGraphOptions() throws VisualException
    {
        return new RelationBarGraphVisualOptionsImpl();
    }

    public HistoryVisualOptions createHistoryOptions() throws VisualException
    {
        return new HistoryVisualOptionsImpl();
    }

    public ParallelCoordinateVisualOptions createParallelCoordinateOptions() throws VisualException
    {
        return new ParallelCoordinateVisualOptionsImpl();
    }

    public LineVisualOptions createLineOptions() throws VisualException
    {
        return new LineVisualOptionsImpl();
    }

    public ValueVisualOptions createValueOptions() throws VisualException
    {
        return new ValueVisualOptionsImpl();
    }

    /**
     * The two- and three-dimensional scatter kinds have separate create methods and separate
     * option types, so asking for one never yields the other.
     */
    public Scatter2VisualOptions createScatter2Options() throws VisualException
    {
        return new Scatter2VisualOptionsImpl();
    }

    public FrequencyVisualOptions createFrequencyOptions() throws VisualException
    {
        return new FrequencyVisualOptionsImpl();
    }

    public CumulativeVisualOptions createCumulativeOptions() throws VisualException
    {
        return new CumulativeVisualOptionsImpl();
    }

    public Scatter3VisualOptions createScatter3Options() throws VisualException
    {
        return new Scatter3VisualOptionsImpl();
    }

    public ParetoVisualOptions createParetoOptions() throws VisualException
    {
        return new ParetoVisualOptionsImpl();
    }

    public ContourVisualOptions createContourOptions() throws VisualException
    {
        return new ContourVisualOptionsImpl();
    }

    public SurfaceVisualOptions createSurfaceOptions() throws VisualException
    {
        return new SurfaceVisualOptionsImpl();
    }

    public PieVisualOptions createPieOptions() throws VisualException
    {
        return new PieVisualOptionsImpl();
    }

    public RadarVisualOptions createRadarOptions() throws VisualException
    {
        return new RadarVisualOptionsImpl();
    }

    /**
     * The matrix kinds (line, two- and three-dimensional scatter, contour, surface) mirror the
     * plain kinds of the same names, each with its own options type and implementation.
     */
    public MatrixLineVisualOptions createMatrixLineOptions() throws VisualException
    {
        return new MatrixLineVisualOptionsImpl();
    }

    public MatrixScatter2VisualOptions createMatrixScatter2Options() throws VisualException
    {
        return new MatrixScatter2VisualOptionsImpl();
    }

    public MatrixScatter3VisualOptions createMatrixScatter3Options() throws VisualException
    {
        return new MatrixScatter3VisualOptionsImpl();
    }

    public MatrixContourVisualOptions createMatrixContourOptions() throws VisualException
    {
        return new MatrixContourVisualOptionsImpl();
    }

    public MatrixSurfaceVisualOptions createMatrixSurfaceOptions() throws VisualException
    {
        return new MatrixSurfaceVisualOptionsImpl();
    }

    /**
     * The grid kinds follow the same five shapes as the matrix kinds above, again each with a
     * separate create method and implementation.
     */
    public GridLineVisualOptions createGridLineOptions() throws VisualException
    {
        return new GridLineVisualOptionsImpl();
    }

    public GridScatter2VisualOptions createGridScatter2Options() throws VisualException
    {
        return new GridScatter2VisualOptionsImpl();
    }

    public GridScatter3VisualOptions createGridScatter3Options() throws VisualException
    {
        return new GridScatter3VisualOptionsImpl();
    }

    public GridContourVisualOptions createGridContourOptions() throws VisualException
    {
        return new GridContourVisualOptionsImpl();
    }

    public GridSurfaceVisualOptions createGridSurfaceOptions() throws VisualException
    {
        return new GridSurfaceVisualOptionsImpl();
    }

    /**
     * Table and image options come from this same proxy as the charts, so a caller needs only this
     * one object for every kind of visual.
     */
    public TableVisualOptions createTableOptions() throws VisualException
    {
        return new TableVisualOptionsImpl();
    }

    public ImageVisualOptions createImageOptions() throws VisualException
    {
        return new ImageVisualOptionsImpl();
    }

    /**
     * Last of the create methods. Adding a kind of visual to VisualOptionsProxy means adding its
     * create method here too, since this class must implement every method of the interface to
     * compile.
     */
    public SixSigmaVisualOptions createSixSigmaOptions() throws VisualException
    {
        return new SixSigmaVisualOptionsImpl();
    }
}
