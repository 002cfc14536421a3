/*
 * Editor for three-dimensional scatter plot visuals: the no-argument constructor passes a
 * localized "3D Scatter Plot" type name to the 3D editor base, and createVisualOptions supplies
 * scatter options from the options factory.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractScatter3GraphEditor extends AbstractVisual3DEditor {
    private static final transient Class CLASS = AbstractScatter3GraphEditor.class;

    public AbstractScatter3GraphEditor() {
        this(ResMgr.getMessage(CLASS, 56282, "3D Scatter Plot"));
    }

    protected AbstractScatter3GraphEditor(String vizTypeName) {
        super(vizTypeName);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createScatter3Options();
    }

}
