/*
 * Builds 2D graph configurations from the X and Y variables picked on a two-parameter wizard page.
 * The chooser page's goingToNext hook calls createVisualConfigList, which reads the selection data
 * model and refills the inherited visual config list. When Y is overlaid it makes one config per X
 * holding every Y, and otherwise one config per X and Y pair. Each config is built by
 * newVisualConfig, which puts X descriptors on axis 0 and Y descriptors on axis 1, and
 * restoreVisualConfig rebuilds one config the same way from a saved string.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.AbstractVisualEditor;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.wizardpages.AbstractParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.TwoParameterChooserPage;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVisual2DEditor extends AbstractVisualEditor {
    /**
     * Class key passed to ResMgr and IString along with each numeric message id.
     */
    private static final transient Class CLASS=AbstractVisual2DEditor.class;
    /**
     * Default title prefix. The constructor always replaces it with its argument, which goes into
     * every "{0} of {1}" title.
     */
    private String vizTypeName=ResMgr.getMessage(CLASS,30256,"2D Editor");

    public AbstractVisual2DEditor( String vizTypeName ) {
        super();
        this.vizTypeName=vizTypeName;
    }


    
    /**
     * Allows logic for creating the WizardPage to be overridden
     */
    protected WizardPage createChooserPage() {
        // The anonymous page runs the normal page advance first and then builds the configs,
        // returning whatever createVisualConfigList returns.
        WizardPage page = new TwoParameterChooserPage( PARM_CHOOSER_PAGE, priorSelectionSet() ) {
            public boolean goingToNext() throws EWizardException {
                super.goingToNext();
                return AbstractVisual2DEditor.this.createVisualConfigList();
            }
        };
        ( ( TwoParameterChooserPage ) page ).getVariableBean(0).setEnableOverlay(false);
        return page;
    }
    
    protected WizardPage getTwoParameterChooserPage() {
        // Calls the inherited getter directly, bypassing any override of getParameterChooserPage.
        return super.getParameterChooserPage();
    }
    
    protected boolean createVisualConfigList() throws EWizardException {
        VariableReference[] xRefs=getParameterSelectionDataModel().getXParameterList();
        VariableReference[] yRefs=getParameterSelectionDataModel().getYParameterList();
        // The list is emptied before the size check, so an aborted check leaves it empty.
        getVisualConfigList().clear();
        
        boolean isOverlay=getParameterSelectionDataModel().isYOverlaid();
        
        // The size check runs only without overlay, where one config per pair is made, so 2 X and
        // 3 Y pass 6. Overlaid selections skip the check.
        if ( (false==isOverlay) &&
              shouldAbortNumVisualsTooLarge(xRefs.length * yRefs.length,1) ) return false;
        
        for ( int i=0; i < xRefs.length; i++ ) {
            if ( isOverlay ) {
                try {
                    // Overlay mode makes one config per X variable, titled "{vizTypeName} of {x}",
                    // holding that X and all Y variables. For example, X={a,b} and Y={c,d,e} give
                    // 2 configs, each with 1 X and 3 Y.
                    List xParms = new ArrayList();
                    List yParms = new ArrayList();
                    String xName=xRefs[i].getFullPathName();
                    // Display names replace full path names whenever
                    // VariableUtil.showDisplayNames() is true, and the same choice is made for
                    // every title below.
                    if ( VariableUtil.showDisplayNames() ) {
                        xName=xRefs[i].getDisplayName();
                    }
                    String title = ResMgr.getMessage(CLASS,34285,"{0} of {1}", vizTypeName, xName );
                    xParms.add( convertVariableReferenceToVariableDescriptor(xRefs[i]) );
                    for ( int n=0; n < yRefs.length; n++ ) {
                        yParms.add( convertVariableReferenceToVariableDescriptor(yRefs[n]) );
                    }
                    VisualConfigEditor visConfig = newVisualConfig( title, (VariableDescriptor[])xParms.toArray(new VariableDescriptor[0]),
                                                  (VariableDescriptor[])yParms.toArray(new VariableDescriptor[0]) );
                    getVisualConfigList().add( visConfig );
                } catch ( VariableException ex ) {
                    // Any of the four checked exceptions from conversion or config creation ends
                    // the loop, and configs already added for earlier X stay in the list.
                    throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                } catch ( VisualException ex ) {
                    throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                } catch ( ResultException ex ) {
                    throw new EWizardException( ex, new IString(CLASS,40640,"Error trying to configure visual, creating VariableDescriptor threw exception") );
                } catch ( DtModelException ex ) {
                    throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                }
            } else {
                for ( int j=0; j < yRefs.length; j++ ) {
                    try {
                        // Pair mode lists Y before X, for example "c vs. a", which is then wrapped
                        // as "{vizTypeName} of c vs. a". The full-path title is built first and
                        // replaced when display names are on.
                        String title = ResMgr.getMessage( CLASS, 58721, "{0} vs. {1}", yRefs[j].getFullPathName(), xRefs[i].getFullPathName() );
                        if ( VariableUtil.showDisplayNames() ) {
                            title = ResMgr.getMessage( CLASS, 58721, "{0} vs. {1}", yRefs[j].getDisplayName(), xRefs[i].getDisplayName() );   
                        }
                        String configTitle = ResMgr.getMessage( CLASS, 34285, "{0} of {1}", vizTypeName, title );
                        // Each pair config holds exactly one X descriptor on axis 0 and one Y
                        // descriptor on axis 1.
                        VisualConfigEditor visConfig = newVisualConfig( configTitle, new VariableDescriptor[] { convertVariableReferenceToVariableDescriptor(xRefs[i]) },
                                                     new VariableDescriptor[] {convertVariableReferenceToVariableDescriptor(yRefs[j])} );
                        getVisualConfigList().add( visConfig );
                    } catch ( VariableException ex ) {
                        throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                    } catch ( VisualException ex ) {
                        throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                    } catch ( ResultException ex ) {
                        throw new EWizardException( ex, new IString(CLASS,40640,"Error trying to configure visual, creating VariableDescriptor threw exception") );
                    } catch ( DtModelException ex ) {
                        throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
                    }
                }
            }
        }
        // Also reached when no X is selected, which leaves the list empty.
        return true;
    }
    
    /**
     * Create a new VisualConfiguration with the restored title and variable descriptors.
     * @param savedVisual
     * @return A VisualConfiguration with the restored title and variable descriptors
     * @throws VisualException
     */
    public VisualConfigEditor restoreVisualConfig( String savedVisual ) throws VisualException {
        // Must run first, because it loads the saved string that getRestoredTitle and
        // getRestoredVariableDescriptors read.
        super.extractVisualConfig( savedVisual );
        VisualConfigEditor visConfig=null;
        // Descriptors saved under key "0" go to axis 0 and those under "1" go to axis 1, matching
        // newVisualConfig.
        visConfig = newVisualConfig( getRestoredTitle(),
                                    getRestoredVariableDescriptors( "0" ),
                                    getRestoredVariableDescriptors( "1" ) );
        return visConfig;
    }
    
    
    private VisualConfigEditor newVisualConfig( String title, VariableDescriptor[] x, VariableDescriptor[] y ) throws VisualException {
        VisualConfigEditor visConfig = null;
        // Creates a fresh 2D config per call, then sets the title, adds all X on axis 0, and adds
        // all Y on axis 1. Each VisualException from these steps is rethrown wrapped with the same
        // generic message.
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
    
    public void initialize(EWizard controller) throws EWizardException {
        super.initialize(controller);
        WizardPage page = getParameterChooserPage();
        // Only an AbstractParameterChooserPage gets the source panel toggle. The flag comes from
        // the VisualWizardDataModel registered under its class name, and the panel is shown only
        // for subflow views.
        if ( null != page && page instanceof AbstractParameterChooserPage ) {
            boolean isSubflow = ((VisualWizardDataModel)(controller.getDataModel(
                    VisualWizardDataModel.class.getName() ))).isSubflowView();
            ((AbstractParameterChooserPage)page).showParameterSourcePanel( isSubflow );
        }
    }
}
