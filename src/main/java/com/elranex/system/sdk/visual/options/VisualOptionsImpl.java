/*
 * Keeps the options of one visual as strings in two maps, one for single values and one for
 * arrays, each backed by a map of defaults that lookups fall back to. Typed getters parse the
 * strings and report an unset or unparsable option as OptionNotSetException; typed setters write
 * the string form. A subclass constructor calls one family method such as twoDDefaults, which
 * fills defaults and registers the options the editor offers, and then adds its own. store writes
 * only the set values to XML and restore swaps them back in, so defaults are never stored.
 * getEditor builds a VisualOptionsEditorPanel that edits a clone.
 */
package com.elranex.system.sdk.visual.options;

import com.elranex.common.i18n.IString;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.exception.XMLException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptionsEditor;
import com.elranex.sdk.visual.options.AbstractVisualOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.ParetoVisualOptions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The options of a visual: a map of named values (the generic options) with
 * typed getters and setters over it, and a default for every option the kind
 * of visual reads. Only values that were set are stored:
 * <pre>
 *   &lt;VisualOptions&gt;&lt;Option key="ShowLegend" value="false"/&gt;
 *     &lt;ArrayOption key="FilteredRuns"&gt;&lt;Item value="3"/&gt;&lt;/ArrayOption&gt;&lt;/VisualOptions&gt;
 * </pre>
 * The typed members of every options interface live here; each kind of
 * options is a subclass that names its interface, sets its defaults and the
 * options its editor offers.
 */
public class VisualOptionsImpl implements AbstractVisualOptions
{
    private static final transient Class CLASS = VisualOptionsImpl.class;

    public static final String XML_ROOT_ELEM = "VisualOptions";

    // keys of the typed options
    public static final String SHOW_INCLUDE_FAILED_RUNS = "ShowIncludeFailedRuns";
    /**
     * These strings are the key attributes that store writes, so changing one strands values
     * already stored under the old text.
     */
    public static final String INCLUDE_FAILED_RUNS = "IncludeFailedRuns";
    public static final String ALL_JOBS_SELECTED = "AllJobsSelected";
    public static final String ALLOW_RUN_GRADE_COLORIZATION = "AllowRunGradeColorization";
    public static final String LEGEND_PLACEMENT = "LegendPlacement";
    public static final String HOVER_EVENTS_ENABLED = "HoverEventsEnabled";
    public static final String FAST_HIGHLIGHTING_ENABLED = "FastHighlightingEnabled";
    public static final String SHOW_LEGEND = "ShowLegend";
    public static final String SHOW_BOUND_LINES = "ShowBoundLines";
    public static final String SHOW_PARAMETER_ON_X_AXIS = "ShowParameterOnXAxis";
    public static final String SHOW_PARAMETER_ON_Y_AXIS = "ShowParameterOnYAxis";
    public static final String QUALIFIED_NAME_REQUIRED = "QualifiedNameRequired";
    public static final String SHOW_VALUES_ON_AXES = "ShowValuesOnAxes";
    public static final String SHOW_GRID_LINES = "ShowGridLines";
    public static final String SHOW_AXIS_BOUNDING_BOX = "ShowAxisBoundingBox";
    public static final String LOGARITHMIC_X_AXIS = "LogarithmicXAxis";
    public static final String SHOW_LOGARITHMIC_X_AXIS = "ShowLogarithmicXAxis";
    public static final String LOGARITHMIC_Y_AXIS = "LogarithmicYAxis";
    public static final String SHOW_LOGARITHMIC_Y_AXIS = "ShowLogarithmicYAxis";
    public static final String ENABLE_AUTO_SCALE_OPTIONS = "EnableAutoScaleOptions";
    public static final String AUTO_SCALE_AXIS = "AutoScaleAxis";
    public static final String BOUNDS_X_AXIS = "BoundsXAxis";
    public static final String BOUNDS_Y_AXIS = "BoundsYAxis";
    public static final String CLIP_TO_Z_RANGE = "ClipToZRange";
    public static final String FITTING_METHOD = "FittingMethod";
    public static final String AVS_DISPLAY_PROPERTIES = "AVSDisplayProperties";
    public static final String FILTERABLE = "Filterable";
    public static final String SORTABLE = "Sortable";
    public static final String SHOW_TITLES = "ShowTitles";
    public static final String LINE_THICKNESS = "LineThickness";
    public static final String SHOW_POINT_SYMBOLS = "ShowPointSymbols";
    public static final String MEAN = "Mean";
    public static final String STANDARD_DEVIATION = "StandardDeviation";
    public static final String AREA_COLOR = "AreaColor";
    public static final String MEAN_LINE_COLOR = "MeanLineColor";
    public static final String STD_DEV_LINE_COLOR = "StdDevLineColor";
    public static final String AUTO_COMPUTE = "AutoCompute";
    public static final String DISCRETE = "Discrete";
    public static final String QUALITY_LEVEL = "QualityLevel";
    public static final String LOWER_BOUND = "LowerBound";
    public static final String UPPER_BOUND = "UpperBound";
    public static final String LOWER_BOUND_LINE_COLOR = "LowerBoundLineColor";
    public static final String UPPER_BOUND_LINE_COLOR = "UpperBoundLineColor";
    /**
     * These two keys share the prefix of the parallel coordinate keys that are built inline
     * further down.
     */
    public static final String USE_GLOBAL_FILTERS = "ParallelCoord-Options-UseGlobalFilters";
    public static final String SUPPRESS_MENU = "ParallelCoord-Options-SuppressMenu";
    public static final String SHOW_ABS_VALUES = "ShowAbsValues";
    public static final String SHOW_REGRESSION = "ShowRegression";
    public static final String MIN_INDEX = "MinIndex";
    public static final String MAX_INDEX = "MaxIndex";
    public static final String MIN_VALUE = "MinValue";
    public static final String MAX_VALUE = "MaxValue";
    public static final String SUM_VALUE = "SumValue";
    public static final String REGRESSION_ORDER = "RegressionOrder";
    public static final String REGRESSION_TERMS = "RegressionTerms";
    public static final String RELATION_TYPE = "RelationType";

    /** kinds of the options an editor offers */
    static final int EDIT_BOOLEAN = 0;
    /**
     * The kind picks the widget and the parsing in the editor: EDIT_BOOLEAN gives a check box, and
     * the others a text field, parsed as int or double for the two numeric kinds and copied as
     * text otherwise.
     */
    static final int EDIT_INTEGER = 1;
    static final int EDIT_DOUBLE = 2;
    static final int EDIT_STRING = 3;

    /**
     * Values that were set explicitly; only these are stored, hashed and compared by equals.
     */
    private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String[]> arrayValues = new LinkedHashMap<String, String[]>();
    /**
     * Defaults filled by the constructors; lookups fall back to them, but store, equals and
     * hashCode ignore them.
     */
    private LinkedHashMap<String, String> defaults = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String[]> arrayDefaults = new LinkedHashMap<String, String[]>();
    /** key -> {label, kind} of the options the editor offers, in order */
    private LinkedHashMap<String, Object[]> editable = new LinkedHashMap<String, Object[]>();

    /**
     * Transient and cleared by clone, so each options object builds its own editor.
     */
    private transient VisualOptionsEditorPanel editor;

    /**
     * Runs before any subclass constructor, so these defaults exist for every kind and the
     * colour-by-grade check box is always the first row of the editor.
     */
    public VisualOptionsImpl()
    {
        setDefault(SHOW_INCLUDE_FAILED_RUNS, "false");
        setDefault(INCLUDE_FAILED_RUNS, "false");
        setDefault(ALL_JOBS_SELECTED, "false");
        setDefault(ALLOW_RUN_GRADE_COLORIZATION, "true");
        addEditable(ALLOW_RUN_GRADE_COLORIZATION, ResMgr.getMessage(CLASS, -1, "Colour runs by grade"), EDIT_BOOLEAN);
    }

    //---------------------------------------------------------------- defaults of the families

    /**
     * Defaults of every graph.
     */
    protected void graphDefaults()
    {
        // The placement is an int kept as text and read back by getLegendPlacement.
        setDefault(LEGEND_PLACEMENT, "0");
        setDefault(HOVER_EVENTS_ENABLED, "false");
        setDefault(FAST_HIGHLIGHTING_ENABLED, "false");
        setDefault(SHOW_LEGEND, "true");
        setDefault(SHOW_BOUND_LINES, "true");
        setDefault(SHOW_PARAMETER_ON_X_AXIS, "true");
        setDefault(SHOW_PARAMETER_ON_Y_AXIS, "true");
        setDefault(QUALIFIED_NAME_REQUIRED, "false");
        setDefault(SHOW_VALUES_ON_AXES, "true");
        // The editor's row order follows these calls, not the order of the defaults above.
        addEditable(SHOW_LEGEND, ResMgr.getMessage(CLASS, -1, "Show legend"), EDIT_BOOLEAN);
        addEditable(SHOW_PARAMETER_ON_X_AXIS, ResMgr.getMessage(CLASS, -1, "Show parameter name on the X axis"), EDIT_BOOLEAN);
        addEditable(SHOW_PARAMETER_ON_Y_AXIS, ResMgr.getMessage(CLASS, -1, "Show parameter name on the Y axis"), EDIT_BOOLEAN);
        addEditable(SHOW_VALUES_ON_AXES, ResMgr.getMessage(CLASS, -1, "Show values on the axes"), EDIT_BOOLEAN);
        addEditable(QUALIFIED_NAME_REQUIRED, ResMgr.getMessage(CLASS, -1, "Show qualified names"), EDIT_BOOLEAN);
        addEditable(SHOW_BOUND_LINES, ResMgr.getMessage(CLASS, -1, "Show bound lines"), EDIT_BOOLEAN);
        addEditable(HOVER_EVENTS_ENABLED, ResMgr.getMessage(CLASS, -1, "Highlight points under the mouse"), EDIT_BOOLEAN);
    }

    /**
     * Defaults of the graphs with two axes.
     */
    protected void twoDDefaults()
    {
        // Includes the graph defaults, so a subclass calls only one family method; lineDefaults
        // chains onto this one in the same way.
        graphDefaults();
        setDefault(SHOW_GRID_LINES, "true");
        setDefault(SHOW_AXIS_BOUNDING_BOX, "true");
        setDefault(LOGARITHMIC_X_AXIS, "false");
        setDefault(SHOW_LOGARITHMIC_X_AXIS, "true");
        setDefault(LOGARITHMIC_Y_AXIS, "false");
        setDefault(SHOW_LOGARITHMIC_Y_AXIS, "true");
        // The auto-scale options, the logarithmic display flags and the bounds get defaults but no
        // editor row.
        setDefault(ENABLE_AUTO_SCALE_OPTIONS, "true");
        setDefault(AUTO_SCALE_AXIS, "true");
        // Bounds are array options: getBoundsXAxis returns {0.0, 1.0} until setBoundsXAxis stores
        // a pair.
        setArrayDefault(BOUNDS_X_AXIS, new String[] {"0.0", "1.0"});
        setArrayDefault(BOUNDS_Y_AXIS, new String[] {"0.0", "1.0"});
        addEditable(SHOW_GRID_LINES, ResMgr.getMessage(CLASS, -1, "Show grid lines"), EDIT_BOOLEAN);
        addEditable(SHOW_AXIS_BOUNDING_BOX, ResMgr.getMessage(CLASS, -1, "Show axis bounding box"), EDIT_BOOLEAN);
        addEditable(LOGARITHMIC_X_AXIS, ResMgr.getMessage(CLASS, -1, "Logarithmic X axis"), EDIT_BOOLEAN);
        addEditable(LOGARITHMIC_Y_AXIS, ResMgr.getMessage(CLASS, -1, "Logarithmic Y axis"), EDIT_BOOLEAN);
        addEditable(AUTO_SCALE_AXIS, ResMgr.getMessage(CLASS, -1, "Scale the axes to the data"), EDIT_BOOLEAN);
    }

    /**
     * Defaults of the contour and surface graphs.
     */
    protected void grid3DDefaults()
    {
        graphDefaults();
        setDefault(CLIP_TO_Z_RANGE, "false");
        setDefault(FITTING_METHOD, "0");
        setDefault(AVS_DISPLAY_PROPERTIES, "");
        addEditable(CLIP_TO_Z_RANGE, ResMgr.getMessage(CLASS, -1, "Clip to the Z range"), EDIT_BOOLEAN);
    }

    /**
     * Defaults of the line graphs.
     */
    protected void lineDefaults()
    {
        twoDDefaults();
        setDefault(LINE_THICKNESS, "1");
        setDefault(SHOW_POINT_SYMBOLS, "true");
        // Thickness is the only integer field any family offers; a value such as "2.5" in it makes
        // the editor's state invalid.
        addEditable(LINE_THICKNESS, ResMgr.getMessage(CLASS, -1, "Line thickness"), EDIT_INTEGER);
        addEditable(SHOW_POINT_SYMBOLS, ResMgr.getMessage(CLASS, -1, "Show point symbols"), EDIT_BOOLEAN);
    }

    /**
     * Defaults of the tables.
     */
    protected void tableDefaults()
    {
        // Tables start from none of the graph defaults, only the base ones.
        setDefault(FILTERABLE, "true");
        setDefault(SORTABLE, "true");
        setDefault(SHOW_TITLES, "true");
        addEditable(SORTABLE, ResMgr.getMessage(CLASS, -1, "Sortable"), EDIT_BOOLEAN);
        addEditable(FILTERABLE, ResMgr.getMessage(CLASS, -1, "Filterable"), EDIT_BOOLEAN);
        addEditable(SHOW_TITLES, ResMgr.getMessage(CLASS, -1, "Show column titles"), EDIT_BOOLEAN);
    }

    /**
     * Final, so a subclass cannot change what the base constructor calls before subclass fields
     * exist; a second call for the same key replaces the value.
     */
    protected final void setDefault(String key, String value)
    {
        defaults.put(key, value);
    }

    protected final void setArrayDefault(String key, String[] value)
    {
        arrayDefaults.put(key, value);
    }

    protected final void addEditable(String key, String label, int kind)
    {
        // Putting a key again replaces its label and kind but keeps its place, because
        // LinkedHashMap keeps the first insertion order.
        editable.put(key, new Object[] {label, Integer.valueOf(kind)});
    }

    /**
     * The options the editor offers: key -> {label, kind}.
     */
    Map<String, Object[]> getEditableOptions()
    {
        // Returns the live map, not a copy; the editor only reads it.
        return editable;
    }

    //---------------------------------------------------------------- generic options

    public synchronized void setGenericOption(String key, String value)
    {
        // Null removes the set value, so the default, if any, shows through again.
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }

    public synchronized String getGenericOption(String key) throws OptionNotSetException
    {
        // Set value first, then the default; an option with neither throws rather than returning
        // null.
        String v = values.get(key);
        if (v == null)
            v = defaults.get(key);
        if (v == null)
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} is not set.", key));
        return v;
    }

    public synchronized boolean existGenericOption(String key)
    {
        // Counts defaults too, unlike isSet.
        return values.containsKey(key) || defaults.containsKey(key);
    }

    public synchronized void removeGenericOption(String key)
    {
        // Removes only the set value; a default cannot be removed.
        values.remove(key);
    }

    public synchronized void setGenericArrayOption(String key, String[] value)
    {
        // The array is copied on the way in here, and on the way out in getGenericArrayOption, so
        // no caller holds a stored array.
        if (value == null)
            arrayValues.remove(key);
        else
            arrayValues.put(key, value.clone());
    }

    public synchronized String[] getGenericArrayOption(String key) throws OptionNotSetException
    {
        String[] v = arrayValues.get(key);
        if (v == null)
            v = arrayDefaults.get(key);
        if (v == null)
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} is not set.", key));
        return v.clone();
    }

    public synchronized boolean existGenericArrayOption(String key)
    {
        return arrayValues.containsKey(key) || arrayDefaults.containsKey(key);
    }

    public synchronized void removeGenericArrayOption(String key)
    {
        arrayValues.remove(key);
    }

    /**
     * True when the option was given a value (its default does not count).
     */
    protected synchronized boolean isSet(String key)
    {
        // Looks at set values only, so an option that merely has a default reads as unset;
        // hasMinimum, hasMaximum and getMode rely on this.
        return values.containsKey(key) || arrayValues.containsKey(key);
    }

    //---------------------------------------------------------------- typed access

    protected boolean getBoolean(String key) throws OptionNotSetException
    {
        // Boolean.valueOf gives true only for "true" in any case; "yes" or "1" read as false
        // without error.
        return Boolean.valueOf(getGenericOption(key)).booleanValue();
    }

    protected void setBoolean(String key, boolean b)
    {
        setGenericOption(key, String.valueOf(b));
    }

    protected int getInt(String key) throws OptionNotSetException
    {
        String s = getGenericOption(key);
        try
        {
            // Trimmed before parsing, so " 12 " reads as 12; a value like "1.5" is reported with
            // the same exception type as a missing option.
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} is not a whole number: {1}", key, s));
        }
    }

    protected void setInt(String key, int i)
    {
        setGenericOption(key, String.valueOf(i));
    }

    protected double getDouble(String key) throws OptionNotSetException
    {
        String s = getGenericOption(key);
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} is not a number: {1}", key, s));
        }
    }

    protected void setDouble(String key, double d)
    {
        setGenericOption(key, String.valueOf(d));
    }

    protected Color getColor(String key) throws OptionNotSetException
    {
        String s = getGenericOption(key);
        try
        {
            // Colours are kept as the hex of getRGB with alpha, so Color.red is "ffff0000". That
            // is too large for int as a positive number, so it is parsed as a long, 4294901760,
            // and the cast gives -65536, the same ARGB bits, with the alpha kept by the true flag.
            return new Color((int) Long.parseLong(s.trim(), 16), true);
        }
        catch (NumberFormatException e)
        {
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} is not a colour: {1}", key, s));
        }
    }

    protected void setColor(String key, Color c)
    {
        // Null clears the set value, falling back to the default colour where one exists.
        setGenericOption(key, c == null ? null : Integer.toHexString(c.getRGB()));
    }

    /**
     * Uses the same encoding as setColor, for use in setDefault; new Color(0, 140, 0) gives
     * "ff008c00".
     */
    static String colorDefault(Color c)
    {
        return Integer.toHexString(c.getRGB());
    }

    protected double[] getDoubles(String key) throws OptionNotSetException
    {
        // The first unparsable item fails the whole array; an empty stored array gives an empty
        // result.
        String[] s = getGenericArrayOption(key);
        double[] d = new double[s.length];
        try
        {
            for (int i = 0; i < s.length; i++)
                d[i] = Double.parseDouble(s[i].trim());
        }
        catch (NumberFormatException e)
        {
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} holds a value that is not a number.", key));
        }
        return d;
    }

    protected void setDoubles(String key, double[] d)
    {
        String[] s = new String[d.length];
        for (int i = 0; i < d.length; i++)
            s[i] = String.valueOf(d[i]);
        setGenericArrayOption(key, s);
    }

    protected int[] getInts(String key) throws OptionNotSetException
    {
        String[] s = getGenericArrayOption(key);
        int[] r = new int[s.length];
        try
        {
            for (int i = 0; i < s.length; i++)
                r[i] = Integer.parseInt(s[i].trim());
        }
        catch (NumberFormatException e)
        {
            throw new OptionNotSetException(ResMgr.getMessage(CLASS, -1, "The visual option {0} holds a value that is not a whole number.", key));
        }
        return r;
    }

    protected void setInts(String key, int[] v)
    {
        // Null clears the set array instead of storing an empty one.
        if (v == null)
        {
            removeGenericArrayOption(key);
            return;
        }
        String[] s = new String[v.length];
        for (int i = 0; i < v.length; i++)
            s[i] = String.valueOf(v[i]);
        setGenericArrayOption(key, s);
    }

    //---------------------------------------------------------------- VisualOptions

    public boolean getShowIncludeFailedRuns() throws OptionNotSetException { return getBoolean(SHOW_INCLUDE_FAILED_RUNS); }
    /**
     * Each accessor below maps one typed property onto one key, and a getter throws
     * OptionNotSetException when the kind has neither a value nor a default for that key.
     */
    public void setShowIncludeFailedRuns(boolean f) { setBoolean(SHOW_INCLUDE_FAILED_RUNS, f); }
    public boolean getIncludeFailedRuns() throws OptionNotSetException { return getBoolean(INCLUDE_FAILED_RUNS); }
    public void setIncludeFailedRuns(boolean f) { setBoolean(INCLUDE_FAILED_RUNS, f); }
    public boolean getAllJobsSelected() throws OptionNotSetException { return getBoolean(ALL_JOBS_SELECTED); }
    public void setAllJobsSelected(boolean f) { setBoolean(ALL_JOBS_SELECTED, f); }
    public void setAllowRunGradeColorization(boolean b) { setBoolean(ALLOW_RUN_GRADE_COLORIZATION, b); }
    public boolean getAllowRunGradeColorization() throws OptionNotSetException { return getBoolean(ALLOW_RUN_GRADE_COLORIZATION); }

    //---------------------------------------------------------------- graphs

    public void setLegendPlacement(int placement) { setInt(LEGEND_PLACEMENT, placement); }
    /**
     * Stored and parsed as an int, so a non-numeric stored value surfaces as
     * OptionNotSetException.
     */
    public int getLegendPlacement() throws OptionNotSetException { return getInt(LEGEND_PLACEMENT); }
    public void setHoverEventsEnabled(boolean b) { setBoolean(HOVER_EVENTS_ENABLED, b); }
    public boolean isHoverEventsEnabled() throws OptionNotSetException { return getBoolean(HOVER_EVENTS_ENABLED); }
    public void setFastHighlightingEnabled(boolean b) { setBoolean(FAST_HIGHLIGHTING_ENABLED, b); }
    public boolean isFastHighlightingEnabled() throws OptionNotSetException { return getBoolean(FAST_HIGHLIGHTING_ENABLED); }
    public void setShowLegend(boolean show) { setBoolean(SHOW_LEGEND, show); }
    public boolean getShowLegend() throws OptionNotSetException { return getBoolean(SHOW_LEGEND); }
    public void setShowBoundLines(boolean b) { setBoolean(SHOW_BOUND_LINES, b); }
    public boolean getShowBoundLines() throws OptionNotSetException { return getBoolean(SHOW_BOUND_LINES); }
    public void setShowParameterOnXAxis(boolean show) { setBoolean(SHOW_PARAMETER_ON_X_AXIS, show); }
    public boolean getShowParameterOnXAxis() throws OptionNotSetException { return getBoolean(SHOW_PARAMETER_ON_X_AXIS); }
    public void setShowParameterOnYAxis(boolean show) { setBoolean(SHOW_PARAMETER_ON_Y_AXIS, show); }
    public boolean getShowParameterOnYAxis() throws OptionNotSetException { return getBoolean(SHOW_PARAMETER_ON_Y_AXIS); }
    public void setQualifiedNameRequired(boolean b) { setBoolean(QUALIFIED_NAME_REQUIRED, b); }
    public boolean getQualifiedNameRequired() throws OptionNotSetException { return getBoolean(QUALIFIED_NAME_REQUIRED); }
    public void setShowValuesOnAxes(boolean show) { setBoolean(SHOW_VALUES_ON_AXES, show); }
    public boolean getShowValuesOnAxes() throws OptionNotSetException { return getBoolean(SHOW_VALUES_ON_AXES); }

    //---------------------------------------------------------------- 2D graphs

    public void setShowGridLines(boolean b) { setBoolean(SHOW_GRID_LINES, b); }
    public boolean getShowGridLines() throws OptionNotSetException { return getBoolean(SHOW_GRID_LINES); }
    public void setShowAxisBoundingBox(boolean show) { setBoolean(SHOW_AXIS_BOUNDING_BOX, show); }
    public boolean getShowAxisBoundingBox() throws OptionNotSetException { return getBoolean(SHOW_AXIS_BOUNDING_BOX); }
    /**
     * The logarithmic axis flags get editor rows; their Show variants have only defaults.
     */
    public void setLogarithmicXAxis(boolean b) { setBoolean(LOGARITHMIC_X_AXIS, b); }
    public void setShowLogarithmicXAxis(boolean b) { setBoolean(SHOW_LOGARITHMIC_X_AXIS, b); }
    public boolean isShowLogarithmicXAxis() throws OptionNotSetException { return getBoolean(SHOW_LOGARITHMIC_X_AXIS); }
    public boolean isLogarithmicXAxis() throws OptionNotSetException { return getBoolean(LOGARITHMIC_X_AXIS); }
    public void setLogarithmicYAxis(boolean b) { setBoolean(LOGARITHMIC_Y_AXIS, b); }
    public void setShowLogarithmicYAxis(boolean b) { setBoolean(SHOW_LOGARITHMIC_Y_AXIS, b); }
    public boolean isShowLogarithmicYAxis() throws OptionNotSetException { return getBoolean(SHOW_LOGARITHMIC_Y_AXIS); }
    public boolean isLogarithmicYAxis() throws OptionNotSetException { return getBoolean(LOGARITHMIC_Y_AXIS); }
    public void setEnableAutoScaleOptions(boolean b) { setBoolean(ENABLE_AUTO_SCALE_OPTIONS, b); }
    public boolean getEnableAutoScaleOptions() throws OptionNotSetException { return getBoolean(ENABLE_AUTO_SCALE_OPTIONS); }
    public void setAutoScaleAxis(boolean b) { setBoolean(AUTO_SCALE_AXIS, b); }
    public boolean isAutoScaleAxis() throws OptionNotSetException { return getBoolean(AUTO_SCALE_AXIS); }
    /**
     * Each pair is stored as a two-item array option, min then max, and the getter returns it as
     * double[2].
     */
    public void setBoundsXAxis(double minBound, double maxBound) { setDoubles(BOUNDS_X_AXIS, new double[] {minBound, maxBound}); }
    public double[] getBoundsXAxis() throws OptionNotSetException { return getDoubles(BOUNDS_X_AXIS); }
    public void setBoundsYAxis(double minBound, double maxBound) { setDoubles(BOUNDS_Y_AXIS, new double[] {minBound, maxBound}); }
    public double[] getBoundsYAxis() throws OptionNotSetException { return getDoubles(BOUNDS_Y_AXIS); }

    //---------------------------------------------------------------- contour and surface

    public void setClipToZRange(boolean b) { setBoolean(CLIP_TO_Z_RANGE, b); }
    public boolean getClipToZRange() throws OptionNotSetException { return getBoolean(CLIP_TO_Z_RANGE); }
    /**
     * The fitting method is an int kept as text, like the legend placement.
     */
    public void setFittingMethod(int m) { setInt(FITTING_METHOD, m); }
    public int getFittingMethod() throws OptionNotSetException { return getInt(FITTING_METHOD); }
    /**
     * A null argument removes the set value and falls back to the default where grid3DDefaults
     * gave one.
     */
    public void setAVSDisplayProperties(String p) { setGenericOption(AVS_DISPLAY_PROPERTIES, p); }
    public String getAVSDisplayProperties() throws OptionNotSetException { return getGenericOption(AVS_DISPLAY_PROPERTIES); }

    //---------------------------------------------------------------- tables

    public void setFilterable(boolean b) { setBoolean(FILTERABLE, b); }
    /**
     * Defaults for these three come only from tableDefaults; other kinds throw until a value is
     * set.
     */
    public boolean isFilterable() throws OptionNotSetException { return getBoolean(FILTERABLE); }
    public void setSortable(boolean b) { setBoolean(SORTABLE, b); }
    public boolean isSortable() throws OptionNotSetException { return getBoolean(SORTABLE); }
    public void setShowTitles(boolean b) { setBoolean(SHOW_TITLES, b); }
    public boolean isShowTitles() throws OptionNotSetException { return getBoolean(SHOW_TITLES); }

    //---------------------------------------------------------------- lines

    public void setLineThickness(int t) { setInt(LINE_THICKNESS, t); }
    /**
     * Defaults exist only in kinds that call lineDefaults, such as the six sigma options.
     */
    public int getLineThickness() throws OptionNotSetException { return getInt(LINE_THICKNESS); }
    public void setShowPointSymbols(boolean b) { setBoolean(SHOW_POINT_SYMBOLS, b); }
    public boolean getShowPointSymbols() throws OptionNotSetException { return getBoolean(SHOW_POINT_SYMBOLS); }

    //---------------------------------------------------------------- distributions and six sigma

    public void setMean(double mean) { setDouble(MEAN, mean); }
    /**
     * Written with String.valueOf, so NaN round-trips as "NaN" and reads back as Double.NaN.
     */
    public double getMean() throws OptionNotSetException { return getDouble(MEAN); }
    public void setStandardDeviation(double s) { setDouble(STANDARD_DEVIATION, s); }
    public double getStandardDeviation() throws OptionNotSetException { return getDouble(STANDARD_DEVIATION); }
    /**
     * AreaColor, AutoCompute and Discrete get no default from any constructor here, so their
     * getters throw until a value is set.
     */
    public void setAreaColor(Color c) { setColor(AREA_COLOR, c); }
    public Color getAreaColor() throws OptionNotSetException { return getColor(AREA_COLOR); }
    public void setMeanLineColor(Color c) { setColor(MEAN_LINE_COLOR, c); }
    public Color getMeanLineColor() throws OptionNotSetException { return getColor(MEAN_LINE_COLOR); }
    public void setStdDevLineColor(Color c) { setColor(STD_DEV_LINE_COLOR, c); }
    public Color getStdDevLineColor() throws OptionNotSetException { return getColor(STD_DEV_LINE_COLOR); }
    public void setAutoCompute(boolean b) { setBoolean(AUTO_COMPUTE, b); }
    public boolean isAutoCompute() throws OptionNotSetException { return getBoolean(AUTO_COMPUTE); }
    public boolean isDiscrete() throws OptionNotSetException { return getBoolean(DISCRETE); }
    public void setDiscrete(boolean b) { setBoolean(DISCRETE, b); }
    /**
     * The quality level, the limits and their line colours have defaults only in the six sigma
     * options.
     */
    public void setQualityLevel(double level) { setDouble(QUALITY_LEVEL, level); }
    public double getQualityLevel() throws OptionNotSetException { return getDouble(QUALITY_LEVEL); }
    public void setLowerBound(double level) { setDouble(LOWER_BOUND, level); }
    public double getLowerBound() throws OptionNotSetException { return getDouble(LOWER_BOUND); }
    public void setUpperBound(double level) { setDouble(UPPER_BOUND, level); }
    public double getUpperBound() throws OptionNotSetException { return getDouble(UPPER_BOUND); }
    public void setLowerBoundLineColor(Color c) { setColor(LOWER_BOUND_LINE_COLOR, c); }
    public Color getLowerBoundLineColor() throws OptionNotSetException { return getColor(LOWER_BOUND_LINE_COLOR); }
    public void setUpperBoundLineColor(Color c) { setColor(UPPER_BOUND_LINE_COLOR, c); }
    public Color getUpperBoundLineColor() throws OptionNotSetException { return getColor(UPPER_BOUND_LINE_COLOR); }

    //---------------------------------------------------------------- parallel coordinates

    public void setNormalizeData(boolean b) { setBoolean("ParallelCoord-Options-Normalize", b); }
    public boolean isNormalized() throws OptionNotSetException { return getBoolean("ParallelCoord-Options-Normalize"); }

    /**
     * Null removes the stored runs through setInts.
     */
    public void setFilteredRuns(int[] runs) { setInts("ParallelCoord-Options-FilteredRuns", runs); }

    public int[] getFilteredRuns()
    {
        try
        {
            // No default exists for this key, so an unset list, or one with a non-integer item,
            // comes back as an empty array instead of an exception.
            return getInts("ParallelCoord-Options-FilteredRuns");
        }
        catch (OptionNotSetException e)
        {
            return new int[0];
        }
    }

    public void setUseGlobalFilters(boolean b) { setBoolean(USE_GLOBAL_FILTERS, b); }

    /**
     * Falls back to true when neither a value nor a default exists; a stored text other than
     * "true" still reads as false.
     */
    public boolean useGlobalFilters()
    {
        try
        {
            return getBoolean(USE_GLOBAL_FILTERS);
        }
        catch (OptionNotSetException e)
        {
            return true;
        }
    }

    /**
     * The key is built per dimension, so the dimension "Speed" gives
     * "ParallelCoord-Options-Minimum-Speed"; hasMinimum counts only a set value.
     */
    public void setMinimum(String dimension, double value) { setDouble("ParallelCoord-Options-Minimum-" + dimension, value); }
    public double getMinimum(String dimension) throws OptionNotSetException { return getDouble("ParallelCoord-Options-Minimum-" + dimension); }
    public boolean hasMinimum(String dimension) { return isSet("ParallelCoord-Options-Minimum-" + dimension); }
    public void setMaximum(String dimension, double value) { setDouble("ParallelCoord-Options-Maximum-" + dimension, value); }
    public double getMaximum(String dimension) throws OptionNotSetException { return getDouble("ParallelCoord-Options-Maximum-" + dimension); }
    public boolean hasMaximum(String dimension) { return isSet("ParallelCoord-Options-Maximum-" + dimension); }
    public void setSuppressMenu(boolean b) { setBoolean(SUPPRESS_MENU, b); }
    public boolean getSuppressMenu() throws OptionNotSetException { return getBoolean(SUPPRESS_MENU); }

    //---------------------------------------------------------------- pareto

    public void setShowAbsValues(boolean b) { setBoolean(SHOW_ABS_VALUES, b); }
    public boolean isShowAbsValues() throws OptionNotSetException { return getBoolean(SHOW_ABS_VALUES); }
    public void setShowRegression(boolean b) { setBoolean(SHOW_REGRESSION, b); }
    public boolean isShowRegression() throws OptionNotSetException { return getBoolean(SHOW_REGRESSION); }

    /**
     * The index, value and sum limits of a pareto graph exclude one another:
     * setting one kind unsets the others.
     */
    private void clearLimits(String keep1, String keep2)
    {
        // The five limit keys; removal touches set values only.
        String[] all = {MIN_INDEX, MAX_INDEX, MIN_VALUE, MAX_VALUE, SUM_VALUE};
        for (String k : all)
        {
            if (!k.equals(keep1) && !k.equals(keep2))
                removeGenericOption(k);
        }
    }

    public int getMinIndex() throws OptionNotSetException { return getInt(MIN_INDEX); }
    /**
     * Setting either index limit keeps the other index limit and clears the value and sum limits.
     */
    public void setMinIndex(int v) { clearLimits(MIN_INDEX, MAX_INDEX); setInt(MIN_INDEX, v); }
    /**
     * Unsetting removes just this limit and leaves the others as they are.
     */
    public void unsetMinIndex() { removeGenericOption(MIN_INDEX); }
    public int getMaxIndex() throws OptionNotSetException { return getInt(MAX_INDEX); }
    public void setMaxIndex(int v) { clearLimits(MIN_INDEX, MAX_INDEX); setInt(MAX_INDEX, v); }
    public void unsetMaxIndex() { removeGenericOption(MAX_INDEX); }
    public double getMinValue() throws OptionNotSetException { return getDouble(MIN_VALUE); }
    /**
     * setMinValue(2.5) first removes MinIndex, MaxIndex and SumValue, keeps MinValue and MaxValue,
     * then stores "2.5".
     */
    public void setMinValue(double v) { clearLimits(MIN_VALUE, MAX_VALUE); setDouble(MIN_VALUE, v); }
    public void unsetMinValue() { removeGenericOption(MIN_VALUE); }
    public double getMaxValue() throws OptionNotSetException { return getDouble(MAX_VALUE); }
    public void setMaxValue(double v) { clearLimits(MIN_VALUE, MAX_VALUE); setDouble(MAX_VALUE, v); }
    public void unsetMaxValue() { removeGenericOption(MAX_VALUE); }
    public double getSumValue() throws OptionNotSetException { return getDouble(SUM_VALUE); }
    /**
     * Passing SUM_VALUE twice keeps only the sum and clears the other four limits.
     */
    public void setSumValue(double v) { clearLimits(SUM_VALUE, SUM_VALUE); setDouble(SUM_VALUE, v); }
    public void unsetSumValue() { removeGenericOption(SUM_VALUE); }

    /**
     * Which limit a pareto graph applies: the sum, the values or the indexes,
     * or none (MODE_UNSET).
     */
    public int getMode() throws OptionNotSetException
    {
        // Checks run sum first, then values, then indexes, so if restore loads limits of several
        // kinds the sum wins; with MinIndex and SumValue both set the result is SUM_MODE.
        if (isSet(SUM_VALUE))
            return ParetoVisualOptions.SUM_MODE;
        if (isSet(MIN_VALUE) || isSet(MAX_VALUE))
            return ParetoVisualOptions.VALUE_MODE;
        if (isSet(MIN_INDEX) || isSet(MAX_INDEX))
            return ParetoVisualOptions.INDEX_MODE;
        return ParetoVisualOptions.MODE_UNSET;
    }

    public String getRegressionOrder() throws OptionNotSetException { return getGenericOption(REGRESSION_ORDER); }
    public void setRegressionOrder(String order) { setGenericOption(REGRESSION_ORDER, order); }
    /**
     * Unset terms throw, unlike getFilteredRuns.
     */
    public int[] getRegressionTerms() throws OptionNotSetException { return getInts(REGRESSION_TERMS); }
    public void setRegressionTerms(int[] terms) { setInts(REGRESSION_TERMS, terms); }

    //---------------------------------------------------------------- relation bars

    public void setRelationType(int t) { setInt(RELATION_TYPE, t); }

    public int getRelationType()
    {
        try
        {
            return getInt(RELATION_TYPE);
        }
        catch (OptionNotSetException e)
        {
            // Returned when the type is neither set nor defaulted, or is not a whole number.
            return 999;
        }
    }

    //---------------------------------------------------------------- persistence, editor, copies

    public synchronized String store() throws VisualException
    {
        try
        {
            // Builds a fresh DOM document only to serialise the root element as a string.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(XML_ROOT_ELEM);
            doc.appendChild(root);
            // Only set values are written, single options before arrays, each in insertion order;
            // defaults are left out, so a restored object takes whatever defaults its class has at
            // that time.
            for (Map.Entry<String, String> e : values.entrySet())
            {
                Element o = doc.createElement("Option");
                XMLHelper.addAttribute(doc, o, "key", e.getKey());
                XMLHelper.addAttribute(doc, o, "value", e.getValue());
                root.appendChild(o);
            }
            for (Map.Entry<String, String[]> e : arrayValues.entrySet())
            {
                Element o = doc.createElement("ArrayOption");
                XMLHelper.addAttribute(doc, o, "key", e.getKey());
                for (String item : e.getValue())
                {
                    Element i = doc.createElement("Item");
                    XMLHelper.addAttribute(doc, i, "value", item);
                    o.appendChild(i);
                }
                root.appendChild(o);
            }
            return XMLHelper.elementToString(root);
        }
        catch (XMLException e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "Cannot store the visual options."));
        }
        catch (Exception e)
        {
            // XMLHelper errors and any other failure, such as a parser configuration error, are
            // wrapped in the same message.
            throw new VisualException(e, new IString(CLASS, -1, "Cannot store the visual options."));
        }
    }

    /**
     * Replaces the values set by the ones of a stored VisualOptions element;
     * options it does not name fall back to their defaults.
     */
    public synchronized void restore(String state) throws VisualException
    {
        try
        {
            // The empty document only serves as the owner of the parsed element.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = XMLHelper.stringToElement(state, doc);
            // A root other than VisualOptions is rejected before any value is touched.
            if (!XML_ROOT_ELEM.equals(root.getTagName()))
                throw new VisualException(new IString(CLASS, -1, "Stored visual options must be a {0} element, not {1}.",
                    XML_ROOT_ELEM, root.getTagName()));
            LinkedHashMap<String, String> v = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String[]> a = new LinkedHashMap<String, String[]>();
            for (Element o : XMLHelper.getNodeListByName(root, "Option"))
            {
                String key = XMLHelper.getAttribute(o, "key");
                String value = XMLHelper.getAttribute(o, "value");
                // An Option lacking either attribute is skipped without error.
                if (key != null && value != null)
                    v.put(key, value);
            }
            for (Element o : XMLHelper.getNodeListByName(root, "ArrayOption"))
            {
                String key = XMLHelper.getAttribute(o, "key");
                List<String> items = new ArrayList<String>();
                for (Element i : XMLHelper.getNodeListByName(o, "Item"))
                    items.add(XMLHelper.getAttribute(i, "value"));
                // An ArrayOption without a key is dropped; one with no Item children restores as
                // an empty array.
                if (key != null)
                    a.put(key, items.toArray(new String[items.size()]));
            }
            // Both maps are replaced only after the whole input has parsed, so a failed restore
            // leaves the earlier values in place; defaults and editor entries are untouched.
            values = v;
            arrayValues = a;
        }
        catch (VisualException e)
        {
            // Rethrown as it is, so the generic handler below does not rewrap the wrong-root
            // message.
            throw e;
        }
        catch (Exception e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "Cannot restore the visual options."));
        }
    }

    /**
     * The editor of these options; one per options object.
     */
    public synchronized VisualOptionsEditor getEditor() throws VisualException
    {
        // Created on first use and kept, so repeated calls return the same panel; the panel edits
        // a clone, not this object.
        if (editor == null)
            editor = new VisualOptionsEditorPanel(this);
        return editor;
    }

    public synchronized void dispose() throws VisualException
    {
        if (editor != null)
        {
            // The field is cleared before the panel is disposed, so a later getEditor call builds
            // a new panel.
            VisualOptionsEditorPanel e = editor;
            editor = null;
            e.dispose();
        }
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the field references, and each map is then copied so the two objects
        // can be set independently. The String[] arrays inside are shared, but the array accessors
        // copy on set and on get.
        VisualOptionsImpl c = (VisualOptionsImpl) super.clone();
        c.values = new LinkedHashMap<String, String>(values);
        c.arrayValues = new LinkedHashMap<String, String[]>(arrayValues);
        c.defaults = new LinkedHashMap<String, String>(defaults);
        c.arrayDefaults = new LinkedHashMap<String, String[]>(arrayDefaults);
        c.editable = new LinkedHashMap<String, Object[]>(editable);
        // The copy gets its own editor on demand instead of sharing this object's panel.
        c.editor = null;
        return c;
    }

    /**
     * Options are equal when they are of the same kind and hold the same values.
     */
    public synchronized boolean equals(Object o)
    {
        // Requires the exact class, so Pareto options never equal Pie options even with the same
        // values; null fails the instanceof test.
        if (!(o instanceof VisualOptionsImpl) || o.getClass() != getClass())
            return false;
        VisualOptionsImpl other = (VisualOptionsImpl) o;
        // Defaults are ignored, so an object with ShowLegend set to "true" differs from one that
        // relies on the "true" default.
        if (!values.equals(other.values) || !arrayValues.keySet().equals(other.arrayValues.keySet()))
            return false;
        for (Map.Entry<String, String[]> e : arrayValues.entrySet())
        {
            // Arrays are compared by content, because equals on String[] is identity.
            if (!java.util.Arrays.equals(e.getValue(), other.arrayValues.get(e.getKey())))
                return false;
        }
        return true;
    }

    public synchronized int hashCode()
    {
        // Arrays are left out because their hashCode depends on identity; equal objects have equal
        // value maps, so their hashes still match.
        return getClass().hashCode() + values.hashCode();
    }

    public String toString()
    {
        // Shows the class name and the set values only.
        return getClass().getName() + values;
    }
}
