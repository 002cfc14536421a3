/*
 * Editor for surface visuals: the no-argument constructor passes a localized "Surface" type name
 * to the 3D editor base, and createVisualOptions supplies surface options from the options
 * factory.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractSurfaceGraphEditor extends AbstractVisual3DEditor {
    private static final transient Class CLASS = AbstractSurfaceGraphEditor.class;

    public AbstractSurfaceGraphEditor() {
        this(ResMgr.getMessage(CLASS, 92462, "Surface"));
    }

    protected AbstractSurfaceGraphEditor(String vizTypeName) {
        super(vizTypeName);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createSurfaceOptions();
    }

}
