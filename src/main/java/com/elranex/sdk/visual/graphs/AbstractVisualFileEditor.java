package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.DtComponent;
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
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Wizard editor for visuals fed by File parameters. It builds one 2D visual config for each
 * parameter the user picks.
 */
public abstract class AbstractVisualFileEditor
	extends AbstractVisualEditor
{

	
	private static final transient Class CLASS = AbstractVisualFileEditor.class;
    
    /**
     * This default label is always replaced by the constructor argument. It becomes the {0} part
     * of every generated config title.
     */
    private  String vizTypeName = ResMgr.getMessage(CLASS, 
    		41106, "File"); 
    
    
    /**
     * Constructor.
     * @param strVizTypeName  The string is used to set part of the Visual Config name.
     */
    public AbstractVisualFileEditor(String strVizTypeName)
    {
    	vizTypeName = strVizTypeName;
    }
    
    /**
     * Utility method to create a 1-parameter chooser wizard page.
     */
    @Override
    protected WizardPage createChooserPage()
    {
        // create the modified String chooser wizard page.  When we click "Next", it will
        // create the visual configurations.
        WizardPage p = new OneParameterChooserPage(PARM_CHOOSER_PAGE, priorSelectionSet()) {
            // The page advances based on the result of createVisualConfigList, so the config list
            // is rebuilt every time Next is pressed.
            @Override
            public boolean goingToNext() throws EWizardException {
                boolean b = super.goingToNext();
                b = createVisualConfigList();
                return b;
            }
        };
        ((OneParameterChooserPage)p).setShowOnlyFiles(true);		// ONLY query w/ file(s)
        ((OneParameterChooserPage)p).getVariableBean(0).setShowOverlay(false);
        
        return p;
    }
    
    /* (non-Javadoc)
     * @see com.elranex.sdk.visual.AbstractVisualEditor#priorSelectionSet()
     * Overridden here so that second set of parameters won't be restored.  This should
     ** apply to all visuals that only use one set of parameters.
     */
    @Override
    public HashSet[] priorSelectionSet()
    {
    	// Keeps only the set at index 1 as the single entry. For example, [{A}, {B}] becomes
    	// [{B}]. A null array or one holding at most one set is returned unchanged.
    	HashSet[] prevSels = super.priorSelectionSet();
    	if (prevSels != null &&
    		prevSels.length > 1)
    	{
    		HashSet temp = prevSels[1];
    		prevSels = new LinkedHashSet[1];
    		prevSels[0] = temp;
    	}
    	return prevSels;
    }
    
    /**
     * Obtain the string chooser page for this 1-parameter visual.  Use
     * in subclasses to validate any visual-specific guarantees before
     * clicking "Next" (like a certain component count, etc.)
     * 
     * @return  the string chooser wizard page
     */
    protected WizardPage getOneParameterChooserPage()
    {
        return super.getParameterChooserPage();
    }
    
    /**
     * Create a list of visual configs...one for each parameter chosen by the user.
     * 
     * @return false if creation was aborted because too many visuals would be created
     * @throws EWizardException
     */
    protected boolean createVisualConfigList() throws EWizardException
    {
        // The X parameter list holds the File parameters chosen on the one-parameter page.
        VariableReference[] refs = 
            getParameterSelectionDataModel().getXParameterList();
   
        // The list is cleared before the size check, so an aborted attempt leaves no configs from
        // an earlier Next behind.
        getVisualConfigList().clear();
        
        // Make sure that the number of configs that will be created
        // isn't too large.
        if (shouldAbortNumVisualsTooLarge(refs.length, 1))
        	return false;
        
        for(int i = 0; i < refs.length; i++)
        {
            try
            {
            	
            	String title = refs[i].getFullPathName();
                // When display names are turned on, the display name replaces the full path in the
                // title.
                if (VariableUtil.showDisplayNames()) {
                    title = refs[i].getDisplayName();
                }// end if
                // For example, a type name "Image" and parameter "out.dat" give the title "Image
                // of out.dat".
                title = ResMgr.getMessage(CLASS, 34285,
                            "{0} of {1}", vizTypeName, title);
            	
            	VariableDescriptor[] argDescriptors = null;
            	VisualConfigEditor vis = 
                    newVisualConfig(
                    		title, 
                    		new VariableDescriptor[] {
                            convertVariableReferenceToVariableDescriptor(refs[i])
                        }
                    );
                getVisualConfigList().add(vis);
            }
            catch(VariableException e)
            {
                // Any failure ends the loop at once, and configs added for earlier references stay
                // in the list.
                throw new EWizardException(e, 
                		new IString(CLASS, 60231, 
                				"Error trying to create visual configuration"));
            } 
            catch (VisualException e) 
            {
                throw new EWizardException(e, 
                		new IString(CLASS, 60231, 
                				"Error trying to create visual configuration"));
            } 
            catch (DtModelException e) 
            {
                throw new EWizardException(e, 
                		new IString(CLASS, 60231, 
                				"Error trying to create visual configuration"));
            } catch (ResultException e) 
            {
                // Descriptor conversion failures get their own message key, separate from the
                // config creation errors above.
                throw new EWizardException(e, 
                		new IString(CLASS, 40640,
                				"Error trying to configure visual, creating VariableDescriptor threw exception"));
            }
        }
        return true;
        
    }
    
    /**
     * Restore a visual configuration from its stored form.
     *
     * @param config the stored visual configuration
     *
     * @return  the restored visual configuration
     * @throws VisualException if argument is invalid
     */
    @Override
    public VisualConfigEditor restoreVisualConfig(String config)
        throws VisualException
    {

        // Must run before the next line, which reads the restored title and descriptors.
        super.extractVisualConfig(config); 
        
        // Reads only the descriptors stored under "1", the single parameter set this editor
        // creates.
        return newVisualConfig(getRestoredTitle(), getRestoredVariableDescriptors("1"));
    }
    
    /**
     * Create a new 2D visual configuration with the given title, adding
     * each of the given variables to it.
     * 
     * @return  a new visual configuration
     * @throws VisualException  if unable to create the 2D config
     */
    private VisualConfigEditor newVisualConfig(String title, VariableDescriptor[] parms)
        throws VisualException
    {
        // Builds a 2D config with every given parameter in slot 1. Any failure is rethrown with
        // the shared message key.
        VisualConfigEditor vis = null;
        
        vis = VisualFactory.createVisualConfig2D();
        
        try 
        {
            vis.setTitle(title);
        } 
        catch (VisualException e) 
        {
            throw new VisualException(e,
            			new IString(CLASS, 60231, 
            					"Error trying to create visual configuration"));
        }
        
        for (int i = 0 ; i < parms.length; i++)
        {
            try 
            {
                vis.addParameter(parms[i], 1);
            } 
            catch (VisualException e) 
            {
                throw new VisualException(e,
                				new IString(CLASS, 60231, 
                				"Error trying to create visual configuration"));
            }
        }
        
        return vis;
    }
    
    
    
	/* (non-Javadoc)
	 * @see com.elranex.sdk.gui.AbstractWizardHandler#initialize()
	 * Overridden to check whether the component has any parameters
	 ** of type "File".  If there aren't any, an error is shown
	 ** on the parameter chooser page.
	 */
	@Override
	public void initialize(EWizard wizard) throws EWizardException
	{
		// Runs the base setup before the chooser page and data model are inspected below.
		super.initialize(wizard);
		
		// If there is no chooser page, or it is another page type, the File check and source panel
		// setup are skipped entirely.
		WizardPage wp = getParameterChooserPage();
		if (	wp != null &&
				wp instanceof AbstractParameterChooserPage)
		{
			AbstractParameterChooserPage abstractParamChooserPage = (AbstractParameterChooserPage)wp;
			VisualWizardDataModel vwdm = (VisualWizardDataModel)wizard.getDataModel(
					VisualWizardDataModel.class.getName());
			boolean subflowMode = vwdm.isSubflowView();
			
			try
			{
				// search for "File"
				DtComponent comp = vwdm.getComponent();
				// If the component has no File-typed parameter, the page shows an error. Otherwise
				// any earlier error text is cleared.
				if (VariableUtil.filterType(comp.getParameterList(),
						"com.elranex.datatype.File",
						true).size() == 0)
				{
					abstractParamChooserPage.setErrorText(ResMgr.getMessage(
							CLASS,
							62047, 
							"Component ''{0}'' does not have any File parameter to choose from.",
							comp.getName()
					));
				}
				else
				{
					// File parameters exist, so clear any error text
					abstractParamChooserPage.setErrorText(null);
				}
			}
			catch(Exception e)
			{
				// Any failure, including a null component or data model, is reported as a wizard
				// error.
				throw new EWizardException(e,
						new IString(
								CLASS,
								60339,
								"Error determining if component has File parameters."));
			}
			
			// Reached only if the File check did not throw. The source panel is shown only in
			// subflow view.
			abstractParamChooserPage.showParameterSourcePanel(subflowMode);
		}
	}
}
