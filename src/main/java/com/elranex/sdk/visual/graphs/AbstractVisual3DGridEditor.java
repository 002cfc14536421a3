/*
 * Builds 3D grid visual configurations from a three-axis parameter page, creating one
 * configuration per selected Z parameter, each holding every selected X and Y parameter.
 * createChooserPage wires the page so that leaving it calls this class's own
 * createVisualConfigList. That method checks the count, builds a shared title text from the X and
 * Y names, then adds one config per Z through newVisualConfig. restoreVisualConfig and initialize
 * are inherited unchanged from AbstractVisual3DEditor.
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
import com.elranex.sdk.visual.wizardpages.ThreeParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

import java.util.ArrayList;

public abstract class AbstractVisual3DGridEditor
    extends AbstractVisual3DEditor
{
    private final static transient Class CLASS = AbstractVisual3DGridEditor.class;

    /**
     * The parent's vizTypeName is private, so this class keeps its own copy; the constructor sets
     * both to the same argument, always replacing this default.
     */
    private String vizTypeName =
        ResMgr.getMessage( CLASS, 35593, "Grid 3D Editor" );


    /**
     * Constructor provided child classes a string describing the sub type of this 3D visual.
     * @param _vizTypeName a localized string describing the 3D visual sub type.
     */
    public AbstractVisual3DGridEditor( String _vizTypeName )
    {
        super( _vizTypeName );
        vizTypeName = _vizTypeName;
    }


    /**
     * @see com.elranex.sdk.visual.AbstractVisualEditor#createChooserPage()
     */
    protected WizardPage createChooserPage()
    {
        ThreeParameterChooserPage page =
            new ThreeParameterChooserPage(
                PARM_CHOOSER_PAGE, priorSelectionSet() )
            {
                public boolean goingToNext()
                    throws EWizardException
                {
                    super.goingToNext();
                    // Qualifying with this class calls the grid list builder declared here;
                    // because createChooserPage is overridden, the parent's per-triple builder is
                    // never wired for grid editors.
                    return AbstractVisual3DGridEditor.this.createVisualConfigList();
                }
            };

        // As in the parent, beans 0 to 2 are the three axis selections, with overlay display
        // switched off on each.
        VisualVariableBean xBean = page.getVariableBean( 0 );
        VisualVariableBean yBean = page.getVariableBean( 1 );
        VisualVariableBean zBean = page.getVariableBean( 2 );

        xBean.setShowOverlay( false );
        yBean.setShowOverlay( false );
        zBean.setShowOverlay( false );

        return page;
    }


    private boolean createVisualConfigList()
        throws EWizardException
    {
        // Remove any current visualConfigEditors from the list of targets.
        getVisualConfigList().clear();

        // Using convenience methods, get the X, Y and Z parameters selected.
        VariableReference[] xArray = getParameterSelectionDataModel().getXParameterList();
        VariableReference[] yArray = getParameterSelectionDataModel().getYParameterList();
        VariableReference[] zArray = getParameterSelectionDataModel().getZParameterList();

        // The first argument is the number of visuals, one per Z, and the second is the product of
        // the X and Y counts: 2 X, 3 Y and 4 Z parameters pass 4 and 6.
        if ( shouldAbortNumVisualsTooLarge( zArray.length,
                                            xArray.length * yArray.length ) )
        {
            return false;
        }

        // One visual per Z parameter, each holding all of the X and Y parameters.
        try
        {
            int newVisualConfigNum = 0;

            // X and Y descriptors are converted once, outside the Z loop, and the same descriptor
            // objects go into every config; each toArray call still yields a new array per config.
            ArrayList xList = new ArrayList();
            ArrayList yList = new ArrayList();
            // Collects the X names, the " by " separator, then the Y names, each list
            // comma-separated, so X={A,B} and Y={C} give "A, B by C". With no X selected the text
            // starts with the separator.
            StringBuffer xStr = new StringBuffer();

            for ( int i = 0; i < xArray.length; i++ )
            {
                xList.add( convertVariableReferenceToVariableDescriptor( xArray[i] ) );
                String varName = xArray[i].getFullPathName();
                if( VariableUtil.showDisplayNames() )
                {
                    varName = xArray[i].getDisplayName();
                }

                xStr.append( varName );
                // The comma is skipped after the last name, so no trailing separator is left.
                if ( i < xArray.length - 1 )
                {
                    xStr.append( ", " );
                }
            }

            xStr.append( ResMgr.getMessage( CLASS, 77086, " by " ) );

            for ( int i = 0; i < yArray.length; i++ )
            {
                yList.add( convertVariableReferenceToVariableDescriptor( yArray[i] ) );
                String varName = yArray[i].getFullPathName();
                if( VariableUtil.showDisplayNames() )
                {
                    varName = yArray[i].getDisplayName();
                }

                // Y names go into the same buffer as the X names, so one text covers both axes.
                xStr.append( varName );
                if ( i < yArray.length - 1 )
                {
                    xStr.append( ", " );
                }
            }

            // With the default templates, Z name "D", type name "Grid" and the text "A, B by C"
            // give "Grid of A, B by C vs. D"; unlike the parent, the Z name comes last.
            for ( int i = 0; i < zArray.length; i++ )
            {
                // Create the title of the graph.
                newVisualConfigNum++;

                String varName = zArray[i].getFullPathName();
                if( VariableUtil.showDisplayNames() )
                {
                    varName = zArray[i].getDisplayName();
                }

                // title of visual
                String varNames =
                        ResMgr.getMessage( CLASS, 58721, "{0} vs. {1}",
                                           xStr.toString(), varName );
                                
                String theTitle =
                    ResMgr.getMessage( CLASS, 34285, "{0} of {1}", vizTypeName, varNames );

                // Only the Z axis changes between configs: each gets all X, all Y and a
                // one-element Z array.
                VisualConfigEditor editor = newVisualConfig( theTitle,
                        ( VariableDescriptor[] ) xList.toArray( new VariableDescriptor[0] ),
                        ( VariableDescriptor[] ) yList.toArray( new VariableDescriptor[0] ),
                        new VariableDescriptor[] {convertVariableReferenceToVariableDescriptor( zArray[i] )} );
                getVisualConfigList().add( editor );
            }
        }
        catch ( VariableException ex )
        {
            // Any checked exception ends the whole build and is rethrown as an EWizardException;
            // configs added for earlier Z parameters stay in the list.
            throw new EWizardException(
                ex,
                new IString( CLASS, 60231,
                    "Error trying to create visual configuration" ) );
        }
        catch ( VisualException ex )
        {
            throw new EWizardException(
                ex,
                new IString(
                    CLASS, 60231, "Error trying to create visual configuration" ) );
        }
        catch ( DtModelException ex )
        {
            throw new EWizardException(
                ex,
                new IString(
                    CLASS, 60231, "Error trying to create visual configuration" ) );
        }
        catch ( ResultException ex )
        {
            throw new EWizardException(
                ex,
                new IString(
                    CLASS, 40640, "Error trying to configure visual, creating VariableDescriptor threw exception" ) );
        }

        // If the count check passed with no Z selected, nothing was added and true is still
        // returned.
        return true;
    }


    /**
     * Create the new VisualConfigEditor object.
     * Call the setters on the editor to build it.
     * @param title
     * @param _xParams
     * @param _yParams
     * @param _zParams
     * @return a new visual config editor
     * @throws VisualException
     */
    private VisualConfigEditor newVisualConfig( String title,
                                                VariableDescriptor[] _xParams,
                                                VariableDescriptor[] _yParams,
                                                VariableDescriptor[] _zParams )
        throws VisualException
    {
        VisualConfigEditor newVisualConfig = null;

        // The parent's newVisualConfig is private, so this class carries its own copy for its list
        // builder, while the inherited restoreVisualConfig still uses the parent's. Both set the
        // title, then add X, Y and Z descriptors on axes 0, 1 and 2.
        newVisualConfig = VisualFactory.createVisualConfig3D();

        try
        {
            newVisualConfig.setTitle( title );
        }
        catch ( VisualException ex )
        {
            throw new VisualException( ex,
                new IString( CLASS, 60231, "Error trying to create visual configuration" ) );
        }

        // axis 0 = X, 1 = Y, 2 = Z
        for ( int i = 0; i < _xParams.length; i++ )
        {
            try
            {
                // Descriptors are added in array order; an empty array leaves its axis without
                // parameters.
                newVisualConfig.addParameter( _xParams[i], 0 );
            }
            catch ( VisualException ex )
            {
                throw new VisualException(
                        ex,
                        new IString( CLASS, 60231,
                                     "Error trying to create visual configuration" ) );
            }
        }

        for ( int i = 0; i < _yParams.length; i++ )
        {
            try
            {
                newVisualConfig.addParameter( _yParams[i], 1 );
            }
            catch ( VisualException ex )
            {
                throw new VisualException(
                        ex,
                        new IString( CLASS, 60231,
                                     "Error trying to create visual configuration" ) );
            }
        }

        for ( int i = 0; i < _zParams.length; i++ )
        {
            try
            {
                newVisualConfig.addParameter( _zParams[i], 2 );
            }
            catch ( VisualException ex )
            {
                throw new VisualException(
                        ex,
                        new IString( CLASS, 60231,
                                     "Error trying to create visual configuration" ) );
            }
        }

        return newVisualConfig;
    }
}
