/*
 * Value graph editor that keeps the one-dimensional editor's wizard flow unchanged: the
 * no-argument constructor names the type with a localized "Value" label, matching the base
 * default, and createVisualOptions supplies value options from the options factory.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.gui.ComponentEditorWizard;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractValueGraphEditor extends AbstractVisual1DEditor implements ComponentEditorWizard {
    private static final transient Class CLASS = AbstractValueGraphEditor.class;

    public AbstractValueGraphEditor() {
        this(ResMgr.getMessage(CLASS, 56171, "Value"));
    }

    protected AbstractValueGraphEditor(String vizTypeName) {
        super(vizTypeName);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createValueOptions();
    }

}
