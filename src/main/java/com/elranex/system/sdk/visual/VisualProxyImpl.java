/*
 * Creates the Visual API objects, and each call returns a new instance. The three configuration
 * methods all build VisualConfigImpl and differ only in the dimension count, 1, 2 or 3, which
 * decides whether the Z axis accepts variables. Series, events and annotations are built directly
 * from the arguments given.
 */
package com.elranex.system.sdk.visual;

import com.elranex.sdk.visual.VisualAnnotation;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualConfig2D;
import com.elranex.sdk.visual.VisualConfig3D;
import com.elranex.sdk.visual.VisualDataModelEvent;
import com.elranex.sdk.visual.VisualEvent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualPalette;
import com.elranex.sdk.visual.VisualProxy;
import com.elranex.sdk.visual.VisualSeries;

import java.awt.Color;
import java.awt.Point;

/**
 * The VisualProxy that VisualFactory loads by name: it makes the visual
 * configurations (one, two and three dimensional), the events, the palette,
 * the data series and the colour annotations of the Visual API.
 */
public class VisualProxyImpl implements VisualProxy
{
    private static final transient Class CLASS = VisualProxyImpl.class;

    /**
     * VisualFactory builds this through its no-argument constructor.
     */
    public VisualProxyImpl()
    {
    }

    public String getName() throws VisualException
    {
        return "elranex Visual";
    }

    public VisualConfig createVisualConfig() throws VisualException
    {
        // With one dimension the Z axis refuses descriptors, and store always writes only the axis
        // with index 0.
        return new VisualConfigImpl(1);
    }

    public VisualConfig2D createVisualConfig2D() throws VisualException
    {
        return new VisualConfigImpl(2);
    }

    public VisualConfig3D createVisualConfig3D() throws VisualException
    {
        return new VisualConfigImpl(3);
    }

    public VisualDataModelEvent createDataModelEvent() throws VisualException
    {
        // An event made here has no source model and reports DATA_CHANGED.
        return new VisualDataModelEventImpl(null, VisualDataModelEventImpl.DATA_CHANGED);
    }

    public VisualEvent createVisualEvent(int id, int modifiers, double[] values, long[] keys,
                                         Point where, int button, Object src) throws VisualException
    {
        // The id becomes the event type, which VisualEventImpl also returns as the click count;
        // the event copies the arrays and the point.
        return new VisualEventImpl(id, modifiers, values, keys, where, button, src);
    }

    public VisualPalette createVisualPalette() throws VisualException
    {
        return new VisualPaletteImpl();
    }

    public VisualSeries createVisualSeries(String id, String displayName, double[][] values, long[] keys,
                                           String[] pointLabels, VisualAnnotation an) throws VisualException
    {
        // The series keeps the value and key arrays it is given, not copies, and its
        // validateValues writes clipped values into them.
        return new VisualSeriesImpl(id, displayName, values, keys, pointLabels, an);
    }

    public VisualAnnotation createColorAnnotation(Color color) throws VisualException
    {
        // A null colour is not rejected here.
        return new ColorAnnotationImpl(color);
    }
}
