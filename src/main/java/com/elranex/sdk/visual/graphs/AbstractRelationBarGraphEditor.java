/*
 * Wizard support for relation bar graphs. initialize records a path descriptor for the wizard's
 * component, and summaryFinish later uses it to build one visual per configured
 * VisualConfigEditor, each with its own ResultRequestMgr limited to the component's Real and
 * Integer parameters, plus subflow parameters in subflow view. initialize must therefore run
 * before summaryFinish, or compPathDesc is still null when the providers are created.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.ResultRequestMgrFactory;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.path.DtComponentPathDescriptor;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualOptionsEditorPage;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractRelationBarGraphEditor extends AbstractVisual1DEditor
{
	private static final transient Class	CLASS = AbstractRelationBarGraphEditor.class;

	public AbstractRelationBarGraphEditor()
	{
		this(ResMgr.getMessage(CLASS, 53729, "Relation Graph"));
	}

	public AbstractRelationBarGraphEditor(String kind)
	{
		super(kind);
	}
	
	
	/** Configure wizard. 
	 * @throws EWizardException */
	public void initialize(EWizard wizard) 
	throws EWizardException
	{
		// The base setup runs first; the data model is then looked up by the VisualWizardDataModel
		// class name, and any failure, including a failed cast, is rethrown as EWizardException.
		super.initialize(wizard);
		try
		{
			VisualWizardDataModel model = (VisualWizardDataModel)wizard.getDataModel(
											  VisualWizardDataModel.class.getName());
			DtComponent comp =  model.getComponent();
			compPathDesc = new DtComponentPathDescriptor(comp);
		}
		catch(Throwable t)
		{
			throw new EWizardException(t);
		}
	}
	
	
	/**
	 * Set only by initialize and read by summaryFinish when each provider is created.
	 */
	protected DtComponentPathDescriptor compPathDesc;

	/** Create chooser page.  This should not add any visuals to the
	 * wizard data model.
	 */
	protected WizardPage createChooserPage()
	{
		// The cast requires the base class to build a OneParameterChooserPage; the overlay option
		// of its first variable bean is then switched off.
		OneParameterChooserPage page = (OneParameterChooserPage)super.createChooserPage();
		page.getVariableBean(0).setShowOverlay(false);
		
		return page;
	}

	protected VisualOptions createVisualOptions() 
	throws VisualException
	{
		return VisualOptionsFactory.createRelationBarGraphOptions();
	}
	
	
	/** Perform finish operation for summary page. */
	protected void summaryFinish(EWizard wizard) 
	throws EWizardException
	{
		VisualWizardDataModel model = (VisualWizardDataModel)wizard.getDataModel(
										  VisualWizardDataModel.class.getName());
		DtComponent comp = model.getComponent();
		boolean inSubFlow = model.isSubflowView();
		VisualOptions defaultVisOptions = null;

		// Default options come from the options page only when it is a VisualOptionsEditorPage;
		// otherwise newVisual receives null.
		WizardPage optionWizardPage = getOptionsEditorPage();
		if ( optionWizardPage instanceof VisualOptionsEditorPage )
		{
			defaultVisOptions = ((VisualOptionsEditorPage)optionWizardPage).getVisualOptions();
		}

		ArrayList visConfigList = this.getVisualConfigList();
		// Each config in the list becomes a separate visual; if one throws, the loop stops and
		// visuals already added to the model stay there.
		for ( int i=0; i<visConfigList.size(); i++ )
		{
			VisualConfigEditor visualConfigEditor = (VisualConfigEditor)visConfigList.get(i);
			
			try
			{
				Visual newVisual = this.newVisual(comp, defaultVisOptions);

				newVisual.setVisualConfig(visualConfigEditor);

				String activeJob = model.getActiveJob();
				if(activeJob ==null)
				{
					activeJob = "";
				}
								
				boolean itemp = model.isTemplateMode();

				// Collect the component's parameters, plus the subflow parameters in subflow view.
				ArrayList totalParamsAndSubflowParams = new ArrayList();
				ArrayList paramsJustForThisVisual = new ArrayList();
				totalParamsAndSubflowParams.addAll( comp.getParameterList() );
				// A VariableException while reading the subflow parameters is printed, and the
				// visual continues with the component parameters alone.
				try
				{
					if ( inSubFlow )
					{
						totalParamsAndSubflowParams.addAll( comp.getSubFlowParameterList().getList() );
					}
				}
				catch(VariableException vexc){ vexc.printStackTrace();}

				// Keep only the real and integer parameters.
				for ( Iterator iter = totalParamsAndSubflowParams.iterator(); iter.hasNext(); )
				{
					Variable var = (Variable)iter.next();
					String paramType = "";
					try		
					{ 
						paramType = var.getType();
						// Matching is by exact type name: of parameters typed Real, String and
						// Integer, two are kept; a parameter whose type lookup fails is printed
						// and skipped.
						if ((paramType.equals("com.elranex.datatype.Real")) || 
							(paramType.equals("com.elranex.datatype.Integer")))
						{
							paramsJustForThisVisual.add(var);
						}
					}
					catch(VariableException vexc){vexc.printStackTrace();}
				}

				// The provider receives the active job, the descriptor stored by initialize, the
				// filtered parameters and the subflow flag.
				ResultRequestMgr newProvider = ResultRequestMgrFactory
					.createInstanceWithVariables(activeJob, compPathDesc,
												 paramsJustForThisVisual, inSubFlow);
				newVisual.setResultProvider(newProvider);

				// Set mode
				newVisual.setTemplateMode(itemp);
				// In template mode no results are requested, but the visual is still added to the
				// model.
				if (!itemp)
				{
					// make the call to get the asynchronous results before including the visual data.
					newProvider.getAsynchronousResults();
				}
				model.addVisual(newVisual);

			}
			catch (ResultException rexc)
			{
				// All three exception types are wrapped with the same message.
				throw new EWizardException(rexc, new IString(CLASS, 20726, "Error trying to configure visual"));
			}
			catch (VisualException vexc)
			{
				throw new EWizardException(vexc, new IString(CLASS, 20726, "Error trying to configure visual"));
			}
			catch (DtModelException dexc)
			{
				throw new EWizardException(dexc, new IString(CLASS, 20726, "Error trying to configure visual"));
			}
		}
	}	
}
