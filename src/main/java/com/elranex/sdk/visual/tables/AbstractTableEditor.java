package com.elranex.sdk.visual.tables;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.visual.AbstractVisualEditor;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.AbstractParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;

import java.util.ArrayList;

/**
 * The creation wizard for Tables.  This class enables the user to
 * select the parameters to put in the table and shows the VisualOptions
 * dialog.  Since the parameters selected are going into a table
 * rather than having their own visual each, this uses a special page in
 * place of the prior one gathering the parameter.
 *
 * <p>The basic unit of operation is referred to in the EW
 * UI as a "visual config".  This editor always creates a single
 * visual config holding all selected parameters.
 *
 */
public abstract class AbstractTableEditor extends AbstractVisualEditor
{


   private static final transient Class CLASS = AbstractTableEditor.class;

   // name of the visual type, taken from the resource manager.
   private String vizTypeName =  ResMgr.getMessage
                                    (CLASS,
                                     85522,
                                     "Table Editor");;

   /**
    * Creates an editor using the default visual type name.
    */
   public AbstractTableEditor()
   {
      // Both constructors end with vizTypeName set to the given name; the field initializer runs
      // first and is always overwritten.
      this(ResMgr.getMessage(
         CLASS, 85522, "Table Editor"));
   }

   /**
    * Creates an editor using the given visual type name.
    *
    * @param visualTypeName name of the visual type
    */
   public AbstractTableEditor(String visualTypeName)
   {
      super();
      vizTypeName = visualTypeName;
   }

   /**
    * Creates the page where the user chooses the parameters
    * to put in the table.
    *
    * @return the parameter chooser page
    */
   @Override
   protected WizardPage createChooserPage()
   {
      // override the title and the transition to the next page
      OneParameterChooserPage opcp = new OneParameterChooserPage(
          PARM_CHOOSER_PAGE, priorSelectionSet())
      {
         @Override
         public String getTitle()
         {
            return ResMgr.getMessage(AbstractTableEditor.CLASS, 7547,
               "Choose Parameter(s) to put in the table");
         }

         @Override
         public boolean goingToNext() throws EWizardException
         {
            super.goingToNext();
            // Only an exception from super.goingToNext stops the transition. The value returned is
            // whatever createVisualConfigList reports, and false means the size check aborted.
            return AbstractTableEditor.this.createVisualConfigList();
         }
      };
      // The overlay option is hidden because every chosen parameter goes into one table. Files are
      // offered as well as parameters.
      opcp.getVariableBean(0).setShowOverlay(false);
      opcp.setShowFiles(true);
      return opcp;
   }

   /**
    * This calls the superclass version directly, bypassing any override of getParameterChooserPage
    * in this class or its subclasses.
    */
   protected WizardPage getOneParameterChooserPage()
   {
      return super.getParameterChooserPage();
   }

   /**
    * Create a VisualOptions object suitable for this type of visual.
    *
    * This type of table always creates an instance of Table Options.
    *
    * @return The VisualOptions implementation for this type of visual.
    */
   @Override
   protected VisualOptions createVisualOptions() throws VisualException
   {
      return VisualOptionsFactory.createTableOptions();
   }

   /**
    * Override the creation of the visual config to only create one visual
    * holding all selected parameters.
    *
    * @return <code>false</code> if too many visuals would be created,
    * <code>true</code> otherwise.
    */
   protected boolean createVisualConfigList() throws EWizardException
   {
      // get the selection set and extract the selected parameters into
      // descriptors to pass into a newVisualConfig().

      VariableReference refs[] = getParameterSelectionDataModel()
                                    .getXParameterList();
      ArrayList descs = new ArrayList();
      try
      {
         // The references are converted in selection order. If any conversion throws, the whole
         // list is abandoned before the config list is touched.
         for ( int i = 0; i < refs.length; i++ )
         {
            descs.add(
               convertVariableReferenceToVariableDescriptor(refs[i]));
         }
      }
      catch (ResultException e)
      {
         throw new EWizardException(e, new IString(CLASS, 28156,
            "Error trying to configure visual, creating VariableDescriptor " +
            "threw exception"));
      }
      // The list is cleared before the size check. If the check aborts, the list is left empty
      // instead of holding a config from an earlier pass.
      getVisualConfigList().clear();

      // make sure we're not trying to create more visuals than we can.
      if ( this.shouldAbortNumVisualsTooLarge( 1, 1 ) ) return false;

      try
      {
         // create the new config with the correct name for the page.
         int configNumber = 0;
         // configNumber starts at 0 and is pre-incremented, so with the default message the one
         // title is always "Table 1". The descriptors keep the order of refs.
         VisualConfigEditor newVC = newVisualConfig(
               ResMgr.getMessage(CLASS, 29006,
                  "Table {0}", new Integer(++configNumber)),
               (VariableDescriptor[])(descs.toArray(new VariableDescriptor[0])));
         getVisualConfigList().add(newVC);
         return true;
      }
      catch (VisualException ve)
      {
         // The VisualException is rewrapped as EWizardException, the checked type the wizard page
         // callers handle.
         throw new EWizardException(ve, new IString(CLASS, 78589,
                                                    "unable to create " +
                                                    "VisualConfig"));
      }
   }

   /**
    * Restoring reuses newVisualConfig, so a restored config has the same shape as a new one: the
    * descriptors stored under "0" all go on axis 0.
    */
   @Override
   public VisualConfigEditor restoreVisualConfig(String vizConfigTag)
      throws VisualException
   {

      // find the core things from the config string
      super.extractVisualConfig(vizConfigTag);

      // restore the title and the variable descriptors.
         return newVisualConfig(getRestoredTitle(),
                                getRestoredVariableDescriptors("0"));
   }

   /**
    * Creates a visual config with the given title holding the given
    * variable descriptors.
    * @throws VisualException
    */
   private VisualConfigEditor newVisualConfig(
      String _title, VariableDescriptor[] desc)
         throws VisualException
   {
      VisualConfigEditor tempCfg;

      tempCfg = (VisualConfigEditor)VisualFactory.createVisualConfig();

      try
      {
         tempCfg.setTitle(_title);
      }
      catch (VisualException e)
      {
         // The same message id serves both the title failure and the parameter failure below.
         throw new VisualException(e, new IString(CLASS, 46390,
            "Error trying to create visual configuration") );
      }
      // Every descriptor goes on axis 0 in array order. An empty array gives a config that has
      // only a title.
      for ( int i = 0; i < desc.length; i++ )
      {
         try
         {
            // every parameter goes on the first axis.
            tempCfg.addParameter(desc[i], 0);
         }
         catch ( VisualException exc )
         {
            throw new VisualException(exc,
               new IString(CLASS, 46390,
               "Error trying to create visual configuration") );
         }
      }
      return tempCfg;
   }

   /**
    * Calls super's initialize, and then shows or hides the parameter
    * source panel depending on whether we are in a subflow view.
    *
    * @param wiz    the wizard using this editor
    */
   @Override
   public void initialize(EWizard wiz) throws EWizardException
   {
      super.initialize(wiz);

      WizardPage pcp = getParameterChooserPage();
      // The source panel is toggled only on AbstractParameterChooserPage pages, and is shown only
      // when the wizard data model reports a subflow view.
      if ( pcp != null && pcp instanceof AbstractParameterChooserPage )
      {
         ((AbstractParameterChooserPage)pcp).showParameterSourcePanel(
            ((VisualWizardDataModel)
            wiz.getDataModel(VisualWizardDataModel.class.getName()))
               .isSubflowView());
      }
   }

}
