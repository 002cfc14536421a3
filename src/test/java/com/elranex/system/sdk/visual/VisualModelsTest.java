/*
 * Checks the visual data models over small in-memory result tables, and the numbers they derive,
 * then the options, the config editor and the XML persistors. The static helpers build the shared
 * pieces: results() turns arrays of doubles into a result provider with one row per array,
 * config() puts each group of descriptors on the dimension given by its position, and series()
 * fetches a model before reading one of its series. Each test builds a model from a provider and a
 * config and sets options where it needs them. After a change of options it fetches again, so the
 * values it reads come from the current settings.
 */
package com.elranex.system.sdk.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.frapi.xml.ResultRequestPersistor;
import com.elranex.sdk.frapi.GenericResultProvider;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.JobRetrievalDescriptor;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRequest;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualConfig3D;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualDataModel2D;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.AVSDataBean;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.graphs.AbstractMatrixSurfaceGraphEditor;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.ParetoVisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.system.sdk.visual.datamodel.FrequencyModelImpl;
import com.elranex.system.sdk.visual.datamodel.Points3DModelImpl;
import com.elranex.system.sdk.visual.options.VisualOptionsEditorPanel;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The data models over in-memory results, the options and the persistors the visual jobs rest on.
 */
public class VisualModelsTest
{
    /**
     * Runs once before any test of the class, so every test below works after a standalone logon.
     */
    @BeforeAll
    static void start() throws Exception
    {
        Logon.initStandalone();
    }

    /**
     * a and b are made with mode 1 and y with mode 2. In the Pareto, correlation and effect tests
     * only a and b come out as labelled terms, while y is the variable put on the config's axis.
     */
    static final VariableDescriptor A = generic("a", 1);
    static final VariableDescriptor B = generic("b", 1);
    static final VariableDescriptor Y = generic("y", 2);

    /**
     * Wraps the checked exception in a RuntimeException so the helper can be used in the static
     * field initialisers above, which cannot throw checked exceptions.
     */
    static VariableDescriptor generic(String name, int mode)
    {
        try {
            return new GenericVariableDescriptor(name, mode, "com.elranex.datatype.Real");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Results with a row per array of values, in the order of the columns. */
    static GenericResultProvider results(VariableDescriptor[] cols, double[]... rows) throws Exception
    {
        // Each array in rows is one row, and its values must follow the order of cols, since a row
        // is handed to addRow position by position.
        GenericResultProvider p = new GenericResultProvider(new ArrayList(Arrays.asList(cols)), "Run");
        for (double[] r : rows) {
            Object[] o = new Object[r.length];
            for (int i = 0; i < r.length; i++)
                o[i] = Double.valueOf(r[i]);
            p.addRow(o, true);
        }
        return p;
    }

    /**
     * The position of each array among the arguments is its dimension index. For example,
     * config(new VariableDescriptor[0], {Y}) leaves dimension 0 empty and puts Y on dimension 1. A
     * 3D config is built even for 2D models.
     */
    static VisualConfigEditor config(VariableDescriptor[]... axes) throws Exception
    {
        VisualConfig3D c = VisualFactory.createVisualConfig3D();
        c.setTitle("t");
        for (int d = 0; d < axes.length; d++)
            for (VariableDescriptor vd : axes[d])
                c.addParameter(vd, d);
        return c;
    }

    /**
     * Fetches before every read, so a test that changes options and calls series() again sees
     * values computed with the new options.
     */
    static VisualSeries series(VisualDataModel2D m, int i) throws Exception
    {
        m.fetch();
        return m.getDataSeries(i);
    }

    /**
     * Nine rows holding 9, 8, ... 1. The range 1..9 is split into three bins of width 8/3, with
     * edges 1, 11/3, 19/3 and 9. The values 1-3, 4-6 and 7-9 fall one triple into each bin, giving
     * counts 3, 3, 3.
     */
    @Test
    void frequencyAndCumulativeDistributionOfAVariable() throws Exception
    {
        double[][] rows = new double[9][];
        for (int i = 0; i < 9; i++)
            rows[i] = new double[] {9 - i};
        GenericResultProvider p = results(new VariableDescriptor[] {Y}, rows);
        VisualConfigEditor c = config(new VariableDescriptor[0], new VariableDescriptor[] {Y});

        FrequencyModelImpl f = (FrequencyModelImpl) VisualModelFactory.createFrequencyModel(p, c);
        VisualSeries bins = series(f, 0);
        assertArrayEquals(new double[] {3, 3, 3}, bins.getValues(1));
        assertArrayEquals(new double[] {1, 11.0 / 3, 19.0 / 3, 9}, f.getBinEdges(), 1e-12);
        // The value 9 sits on the top edge, and the assertion expects it to be counted in bin 2
        // rather than dropped, so that bin holds the keys of 7, 8 and 9.
        assertEquals(3, f.getBinKeys(2).length, "the largest value falls into the last bin");

        // The cumulative series has the sorted values as x. Its y is the fraction of rows up to
        // each value, here 1/9 for the first and 9/9 = 1 for the last.
        VisualSeries cdf = series(VisualModelFactory.createCumulativeModel(p, c), 0);
        assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, cdf.getValues(0));
        assertEquals(1.0 / 9, cdf.getValues(1)[0], 1e-12);
        assertEquals(1.0, cdf.getValues(1)[8], 1e-12);
    }

    @Test
    void paretoCorrelationAndEffectsOfTheFactors() throws Exception
    {
        // y = 3a - b on a 2 x 2 design plus its centre
        GenericResultProvider p = results(new VariableDescriptor[] {A, B, Y},
            new double[] {0, 0, 0}, new double[] {1, 0, 3}, new double[] {0, 1, -1}, new double[] {1, 1, 2},
            new double[] {0.5, 0.5, 1});
        VisualConfigEditor c = config(new VariableDescriptor[0], new VariableDescriptor[] {Y});

        // With a linear fit of y = 3a - b, the terms weigh |3| and |-1|. That gives 3/4 = 75 % and
        // 1/4 = 25 %, and the second series accumulates them to 75 and 100.
        ParetoVisualOptions po = VisualOptionsFactory.createParetoOptions();
        po.setRegressionOrder("Linear");
        VisualDataModel2D pareto = VisualModelFactory.createParetoModel(p, c);
        pareto.setVisualOptions(po);
        VisualSeries bars = series(pareto, 0);
        assertArrayEquals(new String[] {"a", "b"}, bars.getPointLabels());
        assertArrayEquals(new double[] {75, 25}, bars.getValues(1), 1e-9);
        assertArrayEquals(new double[] {75, 100}, pareto.getDataSeries(1).getValues(1), 1e-9);
        // Without absolute values the contribution of b keeps the sign of its coefficient, giving
        // -25.
        po.setShowAbsValues(false);
        assertArrayEquals(new double[] {75, -25}, series(pareto, 0).getValues(1), 1e-9);
        // A limit of one term switches the options to INDEX_MODE, and only the larger term, a, is
        // left.
        po.setMaxIndex(1);
        assertEquals(ParetoVisualOptions.INDEX_MODE, po.getMode());
        assertArrayEquals(new String[] {"a"}, series(pareto, 0).getPointLabels());
        // Setting a sum limit replaces the index limit, which is why getMaxIndex then throws. a
        // alone already reaches 75 % of the 50 % asked for, so the labels stay {"a"}.
        po.setSumValue(50);
        assertThrows(OptionNotSetException.class, po::getMaxIndex, "one kind of limit at a time");
        assertArrayEquals(new String[] {"a"}, series(pareto, 0).getPointLabels());

        // Over the five rows the correlation of a with y is 3 / sqrt(10), about 0.95, and that of
        // b with y is -1 / sqrt(10), about -0.32. The bounds asserted leave room around both.
        VisualSeries r = series(VisualModelFactory.createCorrelationGraphModel(p, c), 0);
        assertArrayEquals(new String[] {"a", "b"}, r.getPointLabels());
        assertTrue(r.getValues(1)[0] > 0.9 && r.getValues(1)[1] < -0.2);
        com.elranex.sdk.visual.options.RelationBarGraphVisualOptions ro = VisualOptionsFactory.createRelationBarGraphOptions();
        ro.setRelationType(com.elranex.sdk.visual.options.RelationBarGraphVisualOptions.RELATION_EFFECT);
        VisualDataModel2D effects = VisualModelFactory.createRelationBarGraphModel(p, c);
        effects.setVisualOptions(ro);
        // The effects asserted are 1.5 and -0.5, half of the coefficients 3 and -1.
        assertArrayEquals(new double[] {1.5, -0.5}, series(effects, 0).getValues(1), 1e-9);
    }

    @Test
    void parallelCoordinatesAndContourGrid() throws Exception
    {
        GenericResultProvider p = results(new VariableDescriptor[] {A, B, Y},
            new double[] {0, 10, 0}, new double[] {1, 10, 1}, new double[] {2, 10, 2},
            new double[] {0, 20, 10}, new double[] {1, 20, 11}, new double[] {2, 20, 12});
        // Builds one series per row, six in all, and scales each variable to its own min..max
        // range.
        VisualDataModel2D pc = VisualModelFactory.createParallelCoordinateModel(p,
            config(new VariableDescriptor[0], new VariableDescriptor[] {A, B, Y}));
        // Series 1 is the row (1, 10, 1). a lies at 0.5 of 0..2, b at 0 of 10..20 and y at 1/12 of
        // 0..12.
        VisualSeries run2 = series(pc, 1);
        assertArrayEquals(new double[] {0.5, 0, 1.0 / 12}, run2.getValues(1), 1e-12);
        assertEquals(6, pc.getNumDataSeries());

        // Puts a on dimension 0, b on 1 and y on 2. The grid gets the distinct a values as x and
        // the b values as y.
        Points3DModelImpl contour = (Points3DModelImpl) VisualModelFactory.createContourModel(p,
            config(new VariableDescriptor[] {A}, new VariableDescriptor[] {B}, new VariableDescriptor[] {Y}));
        contour.fetch();
        AVSDataBean grid = contour.getGrid();
        assertArrayEquals(new double[] {0, 1, 2}, grid.getGridX());
        assertArrayEquals(new double[] {10, 20}, grid.getGridY());
        // surfaceZ is indexed [x][y]: [1][1] is a = 1, b = 20, the row whose y is 11.
        assertEquals(11, grid.getSurfaceZ()[1][1], 1e-12);
        // transform takes the third array given as the new z data, which getData(2) then returns.
        contour.transform(new double[] {0, 1}, new double[] {0, 1}, new double[] {5, 7}, null, null);
        assertArrayEquals(new double[] {5, 7}, contour.getData(2));
    }

    @Test
    void infinitePointsStayMarkedWhenValidatedAgain() throws Exception
    {
        // The y values are -inf, 5 and +inf. Each validateValues call replaces the infinite ones
        // with the bounds it is given (third and fourth argument) and keeps them marked.
        VisualSeriesImpl s = new VisualSeriesImpl("s", null,
            new double[][] {{1, 2, 3}, {Double.NEGATIVE_INFINITY, 5, Double.POSITIVE_INFINITY}}, null, null, null);
        s.validateValues(0, 10, -1, 9, true, true);
        // The second call must replace the marked points again, so the result follows its bounds
        // -2 and 8 and not the -1 and 9 written by the first call.
        s.validateValues(0, 10, -2, 8, true, true);
        assertTrue(s.isNegativeInfinity(0) && s.isPositiveInfinity(2));
        assertArrayEquals(new double[] {-2, 5, 8}, s.getValues(1));
    }

    @Test
    void matrixEditorRestoresTheZParameter() throws Exception
    {
        // a on dimensions 0 and 1 and y on dimension 2. The test expects only y back on Z after
        // the store and restore.
        VisualConfigEditor c = config(new VariableDescriptor[] {A}, new VariableDescriptor[] {A}, new VariableDescriptor[] {Y});
        DocumentImpl doc = new DocumentImpl();
        Element e = doc.createElement("VisualConfig");
        ((VisualConfigImpl) c).store(doc, e);
        // The editor is abstract and needs a body for newVisual. Here it gives null, as the test
        // only restores a config.
        AbstractMatrixSurfaceGraphEditor ed = new AbstractMatrixSurfaceGraphEditor()
        {
            protected com.elranex.sdk.visual.Visual newVisual(DtComponent comp, com.elranex.sdk.visual.VisualOptions o)
            {
                return null;
            }
        };
        VisualConfigEditor back = ed.restoreVisualConfig(com.elranex.common.xml.XMLHelper.elementToString(e));
        assertEquals(Arrays.asList(Y), back.getParameterList(VisualConfig.Z));
    }

    @Test
    void optionsStoreOnlyWhatWasSetAndEditorChecksNumbers() throws Exception
    {
        // Fresh options already report defaults: legend on, hover off and a line thickness of 1.
        LineVisualOptions o = VisualOptionsFactory.createLineOptions();
        assertTrue(o.getShowLegend());
        assertFalse(o.isHoverEventsEnabled());
        assertEquals(1, o.getLineThickness());
        o.setShowLegend(false);
        o.setBoundsXAxis(-1, 2);
        // Only the legend and the x bounds were set, so the stored XML must not name
        // LineThickness, which kept its default.
        String xml = o.store();
        assertFalse(xml.contains("LineThickness"), "defaults are not stored");

        LineVisualOptions back = VisualOptionsFactory.createLineOptions();
        back.restore(xml);
        assertFalse(back.getShowLegend());
        assertArrayEquals(new double[] {-1, 2}, back.getBoundsXAxis());
        // The restored options equal the stored ones, and changing a clone leaves the original as
        // it was.
        assertEquals(o, back);
        LineVisualOptions copy = (LineVisualOptions) back.clone();
        copy.setShowLegend(true);
        assertFalse(back.getShowLegend(), "a clone is independent");
        // XML whose root is not the options' own element is refused with a VisualException.
        assertThrows(VisualException.class, () -> back.restore("<Other/>"));

        // getEditor gives the same panel on each call. After setVisualOptions, its fields change a
        // copy, so back keeps its legend off while edited shows it on.
        VisualOptionsEditorPanel editor = (VisualOptionsEditorPanel) back.getEditor();
        assertTrue(back.getEditor() == editor, "one editor per options object");
        editor.setVisualOptions(back);
        ((JCheckBox) editor.getField("ShowLegend")).setSelected(true);
        ((JTextField) editor.getField("LineThickness")).setText("3");
        LineVisualOptions edited = (LineVisualOptions) editor.getVisualOptions();
        assertTrue(edited.getShowLegend());
        assertEquals(3, edited.getLineThickness());
        assertFalse(back.getShowLegend(), "the editor works on a copy");
        ((JTextField) editor.getField("LineThickness")).setText("thick");
        assertFalse(editor.isValidState());
        assertTrue(editor.getValidationReason().contains("thick"));
    }

    @Test
    void configAndResultRequestPersistRestoredOnAnotherComponent() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "T");
        m.setRootComponent(task);
        task.addParameter(DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null));
        RequestVariableDescriptor x = new RequestVariableDescriptor(task.getParameter("x"), new int[] {2}, 1);

        VisualConfigEditor c = VisualFactory.createVisualConfig2D();
        c.addParameter(x, VisualConfig.X);
        // The second add of the same descriptor is ignored while duplicates are not allowed. Once
        // they are, the third add shows up as a second entry. Adding to Z on this 2D config
        // throws.
        c.addParameter(x, VisualConfig.X);
        assertEquals(1, c.getParameterList(VisualConfig.X).size(), "no duplicate unless allowed");
        assertThrows(VisualException.class, () -> c.addParameter(x, VisualConfig.Z));
        c.setAllowDuplicateVariables(true);
        c.addParameter(x, VisualConfig.X);
        assertEquals(2, c.getParameterList(VisualConfig.X).size());

        // Two job ids, the path of task T and the descriptor x with index 2, requested for the
        // user "someone".
        ResultRequest req = new ResultRequest(new JobRetrievalDescriptor(Arrays.asList("LOCAL_7", "LOCAL_8")),
            new DtComponentPathDescriptor(task), Arrays.asList(x), "someone", false);
        DocumentImpl doc = new DocumentImpl();
        Element parent = doc.createElement("Visual");
        Element stored = (Element) ResultRequestPersistor.store(doc, parent, req, true);

        DtModelManager m2 = DtModelManager.createEmptyModel();
        DtComponent other = DtModelManager.createComponent("com.elranex.component.Task", "Other");
        m2.setRootComponent(other);
        // Restores against another model's root component. The job ids and the variable with its
        // index and full path name come back, while the component path and the model id come from
        // Other and m2. The user id is not "someone".
        ResultRequest back = ResultRequestPersistor.restore(doc, stored, null, new DtComponentPathDescriptor(other),
            null, null, new boolean[0], true);
        assertEquals(Arrays.asList("LOCAL_7", "LOCAL_8"), back.getJobDescriptor().getJobIdList());
        assertEquals("Other", back.getComponentDescriptor().getPathDescriptor().getNamePathString());
        assertEquals(m2.getModelProperties().getModelId(), back.getModelId());
        VariableDescriptor bx = back.getComponentDescriptor().getVariableDescriptorList().get(0);
        assertEquals(x, bx);
        assertArrayEquals(new int[] {2}, bx.getIndexes());
        assertEquals(x.getVariableMetaData().getFullPathName(), bx.getVariableMetaData().getFullPathName());
        assertNotEquals(req.getUserId(), back.getUserId(), "asked for by the current user");

        // The same element restored with the last argument false gives a request with an empty job
        // list.
        ResultRequest invalid = ResultRequestPersistor.restore(doc, stored, null, new DtComponentPathDescriptor(other),
            null, null, new boolean[0], false);
        assertTrue(invalid.getJobDescriptor().getJobIdList().isEmpty(), "an invalid visual asks for no job");
    }
}
