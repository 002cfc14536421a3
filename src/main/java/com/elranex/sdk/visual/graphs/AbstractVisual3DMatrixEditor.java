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
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

import java.util.ArrayList;

/**
 * Base for 3D matrix editors: one visual per Z parameter, with the same selected parameters placed
 * on both the X and Y axes.
 */
public abstract class AbstractVisual3DMatrixEditor
	extends AbstractVisual2DEditor
{
	private final static transient Class CLASS = AbstractVisual3DMatrixEditor.class;

    /**
     * This default is always replaced by the constructor argument, because field initializers run
     * first.
     */
    private String vizTypeName =
        ResMgr.getMessage( CLASS, 84232, "Matrix" );


    /**
     * Constructor provided child classes a string describing the sub type of this 3D visual.
     * @param _vizTypeName a localized string describing the 3D visual sub type.
     */
    public AbstractVisual3DMatrixEditor( String _vizTypeName )
    {
        super( _vizTypeName );
        vizTypeName = _vizTypeName;
    }


    /**
     * @see com.elranex.sdk.visual.AbstractVisualEditor#createChooserPage()
     */
    protected WizardPage createChooserPage()
    {
        // The page has two slots: slot 0 picks the parameters for both the X and Y axes, and slot
        // 1 picks the Z parameters.
        TwoParameterChooserPage page =
            new TwoParameterChooserPage(
                PARM_CHOOSER_PAGE, priorSelectionSet() )
            {
                public boolean goingToNext()
                    throws EWizardException
                {
                    // The superclass result is ignored; moving on depends only on whether the
                    // configs were built.
                    super.goingToNext();
                    return AbstractVisual3DMatrixEditor.this.createVisualConfigList();
                }
            };

        VisualVariableBean xyBean = page.getVariableBean( 0 );
        xyBean.setEnableOverlay( false );
        xyBean.setBorderTitle( ResMgr.getMessage( CLASS, 28426, "X & Y Parameters" ) );

        VisualVariableBean zBean = page.getVariableBean( 1 );
        zBean.setEnableOverlay( false );
        zBean.setBorderTitle( ResMgr.getMessage( CLASS, 78078, "Z Parameter" ) );

        return page;
    }


    /**
     * Protected, unlike the other editors, so subclasses can override how the list is built.
     */
    protected boolean createVisualConfigList()
        throws EWizardException
    {
        // Using convenience methods, get the X and Y params selected.
        VariableReference[] xArray = getParameterSelectionDataModel().getXParameterList();
        // The second chooser slot fills the Y list, which this editor uses as its Z parameters.
        VariableReference[] zArray = getParameterSelectionDataModel().getYParameterList();

        // Each visual pairs every X with every X, so 3 parameters give 9 cells per visual. The
        // list is cleared only after this check passes, so an abort leaves the previous configs in
        // place.
        if ( shouldAbortNumVisualsTooLarge( zArray.length,
                                            xArray.length * xArray.length ) )
        {
            return false;
        }

        // Remove any current visualConfigEditors from the list of targets.
        getVisualConfigList().clear();

        // One visual per Z parameter, each holding all of the X parameters.
        for ( int j = 0; j < zArray.length; j++ )
        {
            try
            {
                // Both lists are rebuilt for every Z, so each X parameter is converted once per
                // visual.
                ArrayList xList = new ArrayList();
                ArrayList zList = new ArrayList();

                // The title is "<type> of <Z name>", using the display name when that setting is
                // on.
                String varName = zArray[j].getFullPathName();
                if( VariableUtil.showDisplayNames() )
                {
                    varName = zArray[j].getDisplayName();
                }
                // Create the title of the graph.
                String theTitle =
                    ResMgr.getMessage( CLASS, 34285, "{0} of {1}", vizTypeName, varName );

                // get array data descriptor.
                zList.add( convertVariableReferenceToVariableDescriptor( zArray[j] ) );

                // get the x values for the body of this graph.
                for ( int i = 0; i < xArray.length; i++ )
                {
                    xList.add( convertVariableReferenceToVariableDescriptor( xArray[i] ) );
                }

                // create the visual config.
                VisualConfigEditor editor = newVisualConfig(
                        theTitle,
                        ( VariableDescriptor[] ) xList.toArray( new VariableDescriptor[0] ),
                        ( VariableDescriptor[] ) zList.toArray( new VariableDescriptor[0] ) );

                // add the new default visual configs to list (they are not yet shown in the UI)
                getVisualConfigList().add( editor );
            }
            catch ( VariableException ex )
            {
                // A failure stops the loop. Configs added for earlier Z parameters stay in the
                // list.
                throw new EWizardException(
                    ex,
                    new IString(
                        CLASS, 60231, "Error trying to create visual configuration" ) );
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
                    new IString( CLASS,
                                 40640,
                                 "Error trying to configure visual, " +
                                 "creating VariableDescriptor threw exception" ) );
            }
        }

        // successfully created all the default visual configs.
        return true;
    }


    /**
     * Extract the basic information from the XML format string and then recreate
     * a working and correctly configured VisualConfig object.
     * @param visualDefinition
     * @return a working recreated visual
     * @throws VisualException
     */
    public VisualConfigEditor restoreVisualConfig( String visualDefinition )
        throws VisualException
    {
        VisualConfigEditor visualConfig = null;

        // The config returned by the superclass call is not used. The result is built from the
        // restored title and the descriptors under keys "0" and "2".
        super.restoreVisualConfig( visualDefinition );

        return newVisualConfig( getRestoredTitle(),
                                getRestoredVariableDescriptors( "0" ),
                                getRestoredVariableDescriptors( "2" ) );
    }


    /**
     * Create the new VisualConfigEditor object.
     * Call the setters on the editor to build it.
     * @param title
     * @param _xParams parameters placed on both the x and y axes
     * @param _yParams parameters placed on the z axis
     * @return a new visual config editor
     * @throws VisualException
     */
    private VisualConfigEditor newVisualConfig( String title,
                                                VariableDescriptor[] _xParams,
                                                VariableDescriptor[] _yParams )
        throws VisualException
    {
        // Descriptors in _xParams go on axis 0 and axis 1, and those in _yParams go on axis 2,
        // each in array order.
        VisualConfigEditor newVisualConfig = null;

        newVisualConfig = VisualFactory.createVisualConfig3D();

        //set the title
        try
        {
            newVisualConfig.setTitle( title );
        }
        catch ( VisualException ex )
        {
            throw new VisualException( ex,
                new IString( CLASS, 60231, "Error trying to create visual configuration" ) );
        }

        // Add parameters to the x (0) and y (1) axes
        for ( int i = 0; i < _xParams.length; i++ )
        {
            try
            {
                // The same parameter goes on both the X and Y axes, which gives the square count
                // used in the size check.
                newVisualConfig.addParameter( _xParams[i], 0 );
                newVisualConfig.addParameter( _xParams[i], 1 );
            }
            catch ( VisualException ex )
            {
                throw new VisualException(
                        ex,
                        new IString( CLASS, 60231,
                                     "Error trying to create visual configuration" ) );
            }
        }

        // Add parameters to the z (2) axis
        for ( int i = 0; i < _yParams.length; i++ )
        {
            try
            {
                newVisualConfig.addParameter( _yParams[i], 2 );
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
