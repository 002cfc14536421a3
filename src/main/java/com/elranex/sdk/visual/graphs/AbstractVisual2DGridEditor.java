/*
 * Builds a single 2D configuration that holds every selected X and Y variable together, instead of
 * one per pair. Its own chooser page disables overlay on both variable beans and, like the parent,
 * builds the config list from goingToNext. createVisualConfigList composes a comma-separated title
 * from the selections and passes the descriptor arrays to a private newVisualConfig with the same
 * axis layout as the parent's. Restoring a saved visual uses the inherited restoreVisualConfig.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.wizardpages.TwoParameterChooserPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid 2D graph editor: creates a single visual configuration holding all
 * selected X and Y parameters.
 */
public abstract class AbstractVisual2DGridEditor extends AbstractVisual2DEditor {
    /**
     * Separate message key so that this class's message ids resolve against its own class.
     */
    private static final transient Class CLASS=AbstractVisual2DGridEditor.class;
    /**
     * Shadows the parent's private field of the same name, and both are set to the constructor
     * argument.
     */
    private String vizTypeName=ResMgr.getMessage(CLASS,49237,"Grid 2D Editor");
    
    public AbstractVisual2DGridEditor( String vizTypeName ) {
        super(vizTypeName);
        this.vizTypeName=vizTypeName;
    }


    /**
     * Allows logic for creating the WizardPage to be overridden
     */
    protected WizardPage createChooserPage() {
        // Same flow as the parent page: the normal advance runs, then the config list result is
        // returned.
        WizardPage page = new TwoParameterChooserPage( PARM_CHOOSER_PAGE, priorSelectionSet() ) {
            public boolean goingToNext() throws EWizardException {
                super.goingToNext();
                return AbstractVisual2DGridEditor.this.createVisualConfigList();
            }
        };
        ( ( TwoParameterChooserPage ) page ).getVariableBean(0).setEnableOverlay(false);
        ( ( TwoParameterChooserPage ) page ).getVariableBean(1).setEnableOverlay(false);
        return page;
    }
    
    protected boolean createVisualConfigList() throws EWizardException {
        VariableReference[] xRefs=getParameterSelectionDataModel().getXParameterList();
        VariableReference[] yRefs=getParameterSelectionDataModel().getYParameterList();
        
        // Only one config is made, so 1 is passed along with the total of variable pairs; 2 X and
        // 3 Y pass 1 and 6. The check comes before clear, so an abort keeps the previous list.
        if ( shouldAbortNumVisualsTooLarge(1,xRefs.length * yRefs.length) ) return false;
        getVisualConfigList().clear();
        try {
            List xParms = new ArrayList();
            List yParms = new ArrayList();
            StringBuffer title = new StringBuffer();
            // Builds the X half of the title, joining names with ", " and adding none after the
            // last, so a and b give "a, b".
            for ( int i=0; i < xRefs.length; i++ ) {
                xParms.add( convertVariableReferenceToVariableDescriptor( xRefs[i] ) );
                String xDisplayName=xRefs[i].getFullPathName();
                if ( VariableUtil.showDisplayNames() ) {
                    xDisplayName=xRefs[i].getDisplayName();
                }
                title.append( xDisplayName );
                if ( i < xRefs.length-1 ) title.append(", ");
            }
            // The separator comes from ResMgr, and with no X selected the title begins with it.
            title.append( ResMgr.getMessage(CLASS,77086," by ") );
            for ( int i=0; i < yRefs.length; i++ ) {
                yParms.add( convertVariableReferenceToVariableDescriptor(yRefs[i]) );
                String varDisplayName=yRefs[i].getFullPathName();
                if ( VariableUtil.showDisplayNames() ) {
                    varDisplayName=yRefs[i].getDisplayName();
                }
                title.append( varDisplayName );
                if ( i < yRefs.length-1 ) title.append(", ");
            }
            // With X={a,b} and Y={c} the title is "{vizTypeName} of a, b by c". All X descriptors
            // go to axis 0 and all Y descriptors to axis 1.
            VisualConfigEditor visConfig = newVisualConfig(ResMgr.getMessage(CLASS,34285,"{0} of {1}",vizTypeName,title.toString()),
                                                 (VariableDescriptor[])xParms.toArray(new VariableDescriptor[0]),
                                                 (VariableDescriptor[])yParms.toArray(new VariableDescriptor[0]) );
            getVisualConfigList().add( visConfig );
        } catch ( VariableException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( VisualException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( DtModelException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( ResultException ex ) {
            throw new EWizardException( ex, new IString(CLASS,40640,"Error trying to configure visual, creating VariableDescriptor threw exception") );
        }
        return true;
    }
    
    /**
     * Repeats the steps of the parent's private newVisualConfig, which this class cannot call: set
     * the title, add X on axis 0, add Y on axis 1, and rewrap each VisualException.
     */
    private VisualConfigEditor newVisualConfig( String title, VariableDescriptor[] x, VariableDescriptor[] y ) throws VisualException {
        VisualConfigEditor visConfig = null;
        visConfig = VisualFactory.createVisualConfig2D();
        try {
            visConfig.setTitle( title );
        } catch ( VisualException ex ) {
            throw new VisualException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        }
        for ( int n=0; n < x.length; n++ ) {
            try {
                visConfig.addParameter( x[n], 0 );
            } catch ( VisualException ex ) {
                throw new VisualException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
            }
        }
        for ( int n=0; n < y.length; n++ ) {
            try {
                visConfig.addParameter( y[n], 1 );
            } catch ( VisualException ex ) {
                throw new VisualException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
            }
        }
        return visConfig;
    }
    
}
