/*
 * Creates the data model of every kind of visual. Each create method builds a new model over the
 * given result provider and configuration and returns it at once. The proxy keeps no fields that
 * change and holds no reference to the models it returns, so the create methods can be called in
 * any order and any number of times, and each call yields a separate object. Any VisualException
 * thrown by a model's constructor passes straight to the caller. A few interface types are served
 * by more than one class, and one class serves two methods.
 */
package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.datamodel.AreaDistributionVisualModel;
import com.elranex.sdk.visual.datamodel.AreaVisualModel;
import com.elranex.sdk.visual.datamodel.BarGraphVisualModel;
import com.elranex.sdk.visual.datamodel.ContourVisualModel;
import com.elranex.sdk.visual.datamodel.CorrelationGraphVisualModel;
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
import com.elranex.sdk.visual.datamodel.TableVisualModel;
import com.elranex.sdk.visual.datamodel.ValueVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelProxy;

/**
 * The VisualModelProxy that VisualModelFactory loads by name: it makes the
 * data model of every kind of visual over a result provider and a visual
 * configuration. A model reads its data on fetch().
 */
public class VisualModelProxyImpl implements VisualModelProxy
{
    private static final transient Class CLASS = VisualModelProxyImpl.class;

    /**
     * Kept public and without parameters so the proxy can be instantiated by name, which needs a
     * constructor that takes no arguments.
     */
    public VisualModelProxyImpl()
    {
    }

    /**
     * The name is a fixed label that does not depend on any model or configuration; the declared
     * VisualException is never thrown here.
     */
    public String getName() throws VisualException
    {
        return "elranex Visual Models";
    }

    /**
     * Area and area-distribution graphs get separate model classes even though they are created
     * the same way.
     */
    public AreaVisualModel createAreaModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new AreaModelImpl(resultProvider, config);
    }

    public AreaDistributionVisualModel createAreaDistributionModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new AreaDistributionModelImpl(resultProvider, config);
    }

    public HistoryVisualModel createHistoryModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        // History and parallel-coordinate models are created only from the provider and
        // configuration, like every other kind here.
        return new HistoryModelImpl(resultProvider, config);
    }

    public ParallelCoordinateVisualModel createParallelCoordinateModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new ParallelCoordinateModelImpl(resultProvider, config);
    }

    public LineVisualModel createLineModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new LineModelImpl(resultProvider, config);
    }

    /**
     * An array model is handed out through the LineVisualModel interface, so callers treat it as a
     * line model, while ArrayModelImpl decides how its data is read.
     */
    public LineVisualModel createArrayModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new ArrayModelImpl(resultProvider, config);
    }

    public ValueVisualModel createValueModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        // ValueModelImpl builds one series from the last run only: with variables A and B and
        // three runs, its points are (1, A of run 3) and (2, B of run 3). When there are no runs,
        // it adds no series at all.
        return new ValueModelImpl(resultProvider, config);
    }

    public Scatter2VisualModel createScatter2Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new Scatter2ModelImpl(resultProvider, config);
    }

    /**
     * The SDI scatter shares its class with the plain scatter at createScatter2Model, so for the
     * same provider and configuration both methods build the same kind of model.
     */
    public Scatter2VisualModel createSDIScatter2Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new Scatter2ModelImpl(resultProvider, config);
    }

    public BarGraphVisualModel createBarGraphModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new BarGraphModelImpl(resultProvider, config);
    }

    /**
     * The correlation graph is built by CorrelationModelImpl, whose name does not follow the
     * method's name.
     */
    public CorrelationGraphVisualModel createCorrelationGraphModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new CorrelationModelImpl(resultProvider, config);
    }

    /**
     * A relation bar graph is served through the same BarGraphVisualModel interface as
     * createBarGraphModel but by a different class, so the two differ in how they read data and
     * not in the type callers see.
     */
    public BarGraphVisualModel createRelationBarGraphModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new RelationBarModelImpl(resultProvider, config);
    }

    public FrequencyVisualModel createFrequencyModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new FrequencyModelImpl(resultProvider, config);
    }

    public CumulativeVisualModel createCumulativeModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new CumulativeModelImpl(resultProvider, config);
    }

    public Scatter3VisualModel createScatter3Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new Scatter3ModelImpl(resultProvider, config);
    }

    public ParetoVisualModel createParetoModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new ParetoModelImpl(resultProvider, config);
    }

    public ContourVisualModel createContourModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new ContourModelImpl(resultProvider, config);
    }

    /**
     * SurfaceModelImpl only adds the SurfaceVisualModel interface to Points3DModelImpl, so a
     * surface reads its points exactly as that base class does.
     */
    public SurfaceVisualModel createSurfaceModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new SurfaceModelImpl(resultProvider, config);
    }

    public PieVisualModel createPieModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new PieModelImpl(resultProvider, config);
    }

    public RadarVisualModel createRadarModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new RadarModelImpl(resultProvider, config);
    }

    /**
     * The matrix family, from line through surface, has one class per kind, and each is created
     * with no extra setup.
     */
    public MatrixLineVisualModel createMatrixLineModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new MatrixLineModelImpl(resultProvider, config);
    }

    public MatrixScatter2VisualModel createMatrixScatter2Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new MatrixScatter2ModelImpl(resultProvider, config);
    }

    public MatrixScatter3VisualModel createMatrixScatter3Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new MatrixScatter3ModelImpl(resultProvider, config);
    }

    public MatrixContourVisualModel createMatrixContourModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new MatrixContourModelImpl(resultProvider, config);
    }

    public MatrixSurfaceVisualModel createMatrixSurfaceModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new MatrixSurfaceModelImpl(resultProvider, config);
    }

    /**
     * The grid family mirrors the matrix family, again with one class for each kind.
     */
    public GridLineVisualModel createGridLineModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new GridLineModelImpl(resultProvider, config);
    }

    public GridScatter2VisualModel createGridScatter2Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new GridScatter2ModelImpl(resultProvider, config);
    }

    public GridScatter3VisualModel createGridScatter3Model(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new GridScatter3ModelImpl(resultProvider, config);
    }

    public GridContourVisualModel createGridContourModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new GridContourModelImpl(resultProvider, config);
    }

    public GridSurfaceVisualModel createGridSurfaceModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new GridSurfaceModelImpl(resultProvider, config);
    }

    /**
     * TableModelImpl builds its columns, cells, keys, labels and row states into new arrays first
     * and then swaps all five in one synchronized block. Its synchronized getters therefore never
     * see a mix of an old and a new table. When the configuration names no X variables, every
     * result column becomes a table column.
     */
    public TableVisualModel createTableModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new TableModelImpl(resultProvider, config);
    }

    public ImageVisualModel createImageModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        return new ImageModelImpl(resultProvider, config);
    }

    public SixSigmaVisualModel createSixSigmaModel(ResultProvider resultProvider, VisualConfig config) throws VisualException
    {
        // Six-sigma is the last kind and follows the same pattern: a new model on every call.
        return new SixSigmaModelImpl(resultProvider, config);
    }
}
