/*
 * Builds 3D visual configurations from a three-axis parameter wizard page, one configuration for
 * each combination of one X, one Y and one Z selection. createChooserPage wires the page so that
 * leaving it calls createVisualConfigList. That method reads the three selections, checks the
 * count with shouldAbortNumVisualsTooLarge and fills the inherited visual config list through
 * newVisualConfig. restoreVisualConfig rebuilds one configuration from a saved definition, calling
 * extractVisualConfig before it reads the restored title and per-axis descriptors. initialize runs
 * the superclass setup, then shows or hides the parameter source panel according to the wizard's
 * subflow-view flag.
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
import com.elranex.sdk.visual.wizardpages.ThreeParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

public abstract class AbstractVisual3DEditor
    extends AbstractVisualEditor
{
    private final static transient Class CLASS = AbstractVisual3DEditor.class;
    /**
     * The field initializer runs before the constructor body, so with the only constructor shown
     * this default is always replaced by the subclass's string, which then appears in every
     * generated title.
     */
    private String vizTypeName = ResMgr.getMessage( CLASS, 27891, "3D Editor" );


    /**
     * Constructor provided child classes a string describing the sub type of this 3D visual.
     * @param _vizTypeName a localized string describing the 3D visual sub type.
     */
    public AbstractVisual3DEditor( String _vizTypeName )
    {
        super();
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


                // The page's own next handling runs first, then the config list is rebuilt; the
                // list builder's boolean, false when the visual count is refused, becomes this
                // page's result.
                public boolean goingToNext()
                    throws EWizardException
                {
                    super.goingToNext();
                    return AbstractVisual3DEditor.this.createVisualConfigList();
                }

            };

        // Beans 0, 1 and 2 are treated as the three axis selections, and overlay display is
        // switched off on all three.
        VisualVariableBean xBean = page.getVariableBean( 0 );
        VisualVariableBean yBean = page.getVariableBean( 1 );
        VisualVariableBean zBean = page.getVariableBean( 2 );

        xBean.setShowOverlay( false );
        yBean.setShowOverlay( false );
        zBean.setShowOverlay( false );

        return page;
    }


    /**
     * Exposes the superclass's chooser page under a three-parameter name; the return type is only
     * WizardPage, so a caller needing the three-parameter API must cast it.
     */
    protected WizardPage getThreeParameterChooserPage()
    {
        return super.getParameterChooserPage();
    }


    /**
     * Returns false without building anything when the visual count is refused, otherwise true
     * after adding one config per X, Y, Z triple. Because the list is cleared first, leaving the
     * page again after going back replaces the earlier configs instead of adding to them.
     */
    private boolean createVisualConfigList()
        throws EWizardException
    {
        // Remove any current visualConfigEditors from the list of targets.
        getVisualConfigList().clear();

        // Using convenience methods, get the X, Y and Z parameters selected.
        VariableReference[] xArray = getParameterSelectionDataModel().getXParameterList();
        VariableReference[] yArray = getParameterSelectionDataModel().getYParameterList();
        VariableReference[] zArray = getParameterSelectionDataModel().getZParameterList();

        // The first argument is the number of visuals the triple loop will create, the product of
        // the three counts: 2 X, 3 Y and 1 Z parameters give 6. If any axis is empty the product
        // is 0, so when the check passes the loops add nothing and true is returned.
        if ( shouldAbortNumVisualsTooLarge(
            xArray.length * yArray.length * zArray.length, 1 ) )
        {
            return false;
        }

        // main function of this loop is to add a VisualConfig to the list of
        // configs for each combination of X, Y and Z params
        int newVisualConfigNum = 0;

        // Loop order is X outermost, then Y, then Z, so with X={a,b}, Y={c}, Z={d,e} configs are
        // added as (a,c,d), (a,c,e), (b,c,d), (b,c,e).
        for ( int j = 0; j < xArray.length; j++ )
        {
            for ( int k = 0; k < yArray.length; k++ )
            {
                for ( int i = 0; i < zArray.length; i++ )
                {
                    try
                    {
                        // title of visual
                        newVisualConfigNum++;
                        // Z is placed first in the title, then X and Y. With the default
                        // templates, Z "Temp", X "Time", Y "Depth" and type name "Surface" give
                        // "Surface of Temp vs. Time, Depth". Display names replace full path names
                        // only when showDisplayNames() is true.
                        String varNames =
                                ResMgr.getMessage( CLASS, 83559, "{0} vs. {1}, {2}",
                                                   zArray[i].getFullPathName(),
                                                   xArray[j].getFullPathName(),
                                                   yArray[k].getFullPathName() );
                        if( VariableUtil.showDisplayNames() )
                        {
                            varNames =
                                    ResMgr.getMessage( CLASS, 83559, "{0} vs. {1}, {2}",
                                                       zArray[i].getDisplayName(),
                                                       xArray[j].getDisplayName(),
                                                       yArray[k].getDisplayName() );
                        }

                        String theTitle =
                            ResMgr.getMessage(
                                CLASS, 34285, "{0} of {1}", vizTypeName, varNames );

                        // descriptors for x, y and z variables
                        VariableDescriptor[] x =
                            {convertVariableReferenceToVariableDescriptor(xArray[j])};
                        VariableDescriptor[] y =
                            {convertVariableReferenceToVariableDescriptor(yArray[k])};
                        VariableDescriptor[] z =
                            {convertVariableReferenceToVariableDescriptor(zArray[i])};

                        // Each axis gets a one-element descriptor array, so every config carries
                        // exactly one parameter per axis.
                        VisualConfigEditor editor = newVisualConfig( theTitle, x, y, z );
                        getVisualConfigList().add( editor );
                    }
                    catch ( VariableException ex )
                    {
                        // Any checked exception stops the whole loop and is rethrown as an
                        // EWizardException with a localized message. Configs added before the
                        // failure remain in the list. Only ResultException gets its own message,
                        // naming descriptor creation.
                        throw new EWizardException(
                                ex,
                                new IString( CLASS, 60231,
                                        "Error trying to create visual configuration" ) );
                    }
                    catch ( VisualException ex )
                    {
                        throw new EWizardException(
                                ex,
                                new IString( CLASS, 60231,
                                        "Error trying to create visual configuration" ) );
                    }
                    catch ( DtModelException ex )
                    {
                        throw new EWizardException(
                                ex,
                                new IString( CLASS, 60231,
                                        "Error trying to create visual configuration" ) );
                    }
                    catch ( ResultException ex )
                    {
                        throw new EWizardException(
                                ex,
                                new IString(
                                        CLASS,
                                        40640,
                                        "Error trying to configure visual, " +
                                        "creating VariableDescriptor threw exception" ) );
                    }
                }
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

        // Runs before the restored title and descriptors are read. Keys "0", "1" and "2" are then
        // passed as the X, Y and Z descriptors, matching the axis numbers newVisualConfig uses.
        super.extractVisualConfig( visualDefinition );

        return newVisualConfig( getRestoredTitle(),
                                getRestoredVariableDescriptors( "0" ),
                                getRestoredVariableDescriptors( "1" ),
                                getRestoredVariableDescriptors( "2" ) );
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

        // Each call gets a new config from VisualFactory; the title is set first, then the three
        // loops add parameters axis by axis.
        newVisualConfig = VisualFactory.createVisualConfig3D();

        try
        {
            newVisualConfig.setTitle( title );
        }
        catch ( VisualException ex )
        {
            // A failure is rethrown as a new VisualException with a localized message, passing the
            // original exception along; the same wrapping is repeated for each addParameter call
            // below.
            throw new VisualException( ex,
                new IString( CLASS, 60231, "Error trying to create visual configuration" ) );
        }

        // axis 0 = X, 1 = Y, 2 = Z
        for ( int i = 0; i < _xParams.length; i++ )
        {
            try
            {
                // Descriptors are added in array order, and an empty array leaves that axis
                // without parameters.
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


    public void initialize( EWizard wizard )
        throws EWizardException
    {
        super.initialize( wizard );

        // Sets the parameter source panel to hidden/visible depending on whether
        // or not we're in the subflow view.
        WizardPage page = getParameterChooserPage();
        // The instanceof test alone already rejects null; a page of any other type is left
        // untouched.
        if ( (page != null) && (page instanceof AbstractParameterChooserPage) )
        {
            // Requires the wizard to hold a VisualWizardDataModel under that class's name, since
            // the lookup result is cast and used directly.
            VisualWizardDataModel data = (VisualWizardDataModel)wizard.getDataModel(
                VisualWizardDataModel.class.getName() );
            boolean v = data.isSubflowView();

            ( (AbstractParameterChooserPage)page ).showParameterSourcePanel( v );
        }
    }

}
