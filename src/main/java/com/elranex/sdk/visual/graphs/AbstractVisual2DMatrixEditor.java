/*
 * Builds one 2D matrix configuration from a single list of numeric variables, placing every
 * variable on both axes. The one-parameter chooser page accepts numerics only and hides overlay.
 * Its goingToNext calls createVisualConfigList, which joins the names into the title and passes
 * the descriptors to newVisualConfig. restoreVisualConfig lets the parent handle the saved string
 * and then rebuilds the config from the descriptors stored under key "1".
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
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVisual2DMatrixEditor extends AbstractVisual1DEditor {
    private static final transient Class CLASS=AbstractVisual2DMatrixEditor.class;
    /**
     * Default prefix, always replaced by the constructor argument, which is also passed to the
     * parent.
     */
    private String vizTypeName=ResMgr.getMessage(CLASS,84232,"Matrix");
    
    public AbstractVisual2DMatrixEditor( String vizTypeName ) {
        super( vizTypeName );
        this.vizTypeName=vizTypeName;
    }

    /**
     * Allows logic for creating the WizardPage to be overridden
     */
    protected WizardPage createChooserPage() {
        // goingToNext advances normally and then returns the config list result.
        OneParameterChooserPage page = new OneParameterChooserPage( PARM_CHOOSER_PAGE, priorSelectionSet() ) {
            public boolean goingToNext() throws EWizardException {
                super.goingToNext();
                return AbstractVisual2DMatrixEditor.this.createVisualConfigList();
            }
        };
        // Only numeric variables can be chosen, and the overlay control is hidden.
        page.setNumericsOnly( true );
        page.getVariableBean(0).setShowOverlay(false);
        
        return page;
    }
    
    protected boolean createVisualConfigList() throws EWizardException {
        VariableReference[] xRefs=getParameterSelectionDataModel().getXParameterList();
        // The list is cleared before the size check, so an abort leaves it empty.
        getVisualConfigList().clear();
        
        // One config is made, and n variables form n*n cells, so 3 variables pass 1 and 9.
        if ( shouldAbortNumVisualsTooLarge( 1, xRefs.length * xRefs.length ) ) return false;
        
        try {
            List xParms = new ArrayList();
            StringBuffer title = new StringBuffer();
            // The title is the names joined by ", ", so a, b, c gives "{vizTypeName} of a, b, c".
            for ( int i=0; i < xRefs.length; i++ ) {
                xParms.add( convertVariableReferenceToVariableDescriptor( xRefs[i] ) );
                String varDisplayName=xRefs[i].getFullPathName();
                if ( VariableUtil.showDisplayNames() ) {
                    varDisplayName=xRefs[i].getDisplayName();
                }
                title.append( varDisplayName );
                if ( i < xRefs.length-1 ) title.append(", ");
            }
            VisualConfigEditor visConfig = newVisualConfig(ResMgr.getMessage(CLASS,34285,"{0} of {1}",vizTypeName,title.toString()),
                                                 (VariableDescriptor[])xParms.toArray(new VariableDescriptor[0]) );
            getVisualConfigList().add( visConfig );
            return true;
        } catch ( VariableException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( VisualException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( DtModelException ex ) {
            throw new EWizardException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        } catch ( ResultException ex ) {
            throw new EWizardException( ex, new IString(CLASS,40640,"Error trying to configure visual, creating VariableDescriptor threw exception") );
        }
    }
    
    /**
     * Create a new VisualConfiguration with the restored title and variable descriptors,
     * each descriptor added on both axes.
     * @param savedVisual
     * @return A VisualConfiguration with the restored title and variable descriptors
     * @throws VisualException
     */
    public VisualConfigEditor restoreVisualConfig( String savedVisual ) throws VisualException {
        VisualConfigEditor visConfig=null;
        // The config returned by the parent call is discarded; only the restored state it leaves
        // behind is read.
        super.restoreVisualConfig( savedVisual ); //sets restored title
        // Only descriptors saved under key "1" are used, and newVisualConfig puts each of them on
        // both axes.
        visConfig = newVisualConfig( getRestoredTitle(),
                                    getRestoredVariableDescriptors( "1" ) );
        return visConfig;
    }
    
    private VisualConfigEditor newVisualConfig( String title, VariableDescriptor[] x ) throws VisualException {
        VisualConfigEditor visConfig = null;
        visConfig = VisualFactory.createVisualConfig2D();
        try {
            visConfig.setTitle( title );
        } catch ( VisualException ex ) {
            throw new VisualException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
        }
        // Each descriptor is added to axis 0 and then to axis 1 in the same order, so both axes
        // list the variables identically; for example, a and b give a, b on each axis.
        for ( int n=0; n < x.length; n++ ) {
            try {
                visConfig.addParameter( x[n], 0 );
                visConfig.addParameter( x[n], 1 );
            } catch ( VisualException ex ) {
                throw new VisualException( ex, new IString(CLASS,60231,"Error trying to create visual configuration") );
            }
        }
        return visConfig;
    }
}
